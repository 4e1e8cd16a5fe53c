package si.welvevio.time.api.requests.manage.edit;

public class ManagePendingRequestsRequest {
    /**
     * The single ApproveAction below applies to every id in this batch.
     */
    public String[] RequestIds;
    public boolean ApproveAction; // true - Approved / false - Rejected action
}
