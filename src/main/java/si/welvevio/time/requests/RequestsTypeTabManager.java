/*
 * Runs three request-type tabs (pending, approved and denied), each tagged with its request-state
 * constant. A tap reads the tag back and calls selectTab, which records the type, notifies the
 * listener and then shows only the matching tab's indicator. The constructor selects pending, so
 * the listener is called once before this object is returned.
 */
package si.welvevio.time.requests;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import si.welvevio.time.R;
import si.welvevio.time.consts.Consts;

public class RequestsTypeTabManager {

    private final TextView _btnPending;
    private final TextView _btnApproved;
    private final TextView _btnDenied;
    private final ImageView _imgPending;
    private final ImageView _imgApproved;
    private final ImageView _imgDenied;
    private final OnRequestsTypeTabChangedListener _onRequestsTypeTabChangedListener;
    /**
     * Holds the last type passed to selectTab, starting with pending.
     */
    private int _currentSelection;

    public RequestsTypeTabManager(OnRequestsTypeTabChangedListener listener, View layout) {
        _onRequestsTypeTabChangedListener = listener;
        _btnPending = (TextView) layout.findViewById(R.id.request_type_pending);
        _btnApproved = (TextView) layout.findViewById(R.id.request_type_approved);
        _btnDenied = (TextView) layout.findViewById(R.id.request_type_denied);
        _imgPending = (ImageView) layout.findViewById(R.id.request_type_pending_indicator);
        _imgApproved = (ImageView) layout.findViewById(R.id.request_type_approved_indicator);
        _imgDenied = (ImageView) layout.findViewById(R.id.request_type_denied_indicator);
        // The tags are boxed Integers, which is the type the click handler casts back to.
        _btnPending.setTag(Consts.ApiRequestsConsts.PENDING);
        _btnApproved.setTag(Consts.ApiRequestsConsts.APPROVED);
        _btnDenied.setTag(Consts.ApiRequestsConsts.DENIED);

        _btnPending.setOnClickListener(onBtnClickListener);
        _btnApproved.setOnClickListener(onBtnClickListener);
        _btnDenied.setOnClickListener(onBtnClickListener);

        selectTab(Consts.ApiRequestsConsts.PENDING);
    }

    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three tabs share this handler; the view's tag alone tells which type was tapped.
            Integer type = (Integer) v.getTag();
            selectTab(type);
        }
    };

    public void selectTab(int type) {
        _currentSelection = type;
        // The listener is notified first, before the indicators change, and repeated taps on the
        // current tab still notify it.
        _onRequestsTypeTabChangedListener.onRequestsTypeTabChanged(type);
        // Indicators that don't match are made INVISIBLE, which keeps their layout space; a type
        // that matches none of the three hides all of them.
        int pendingIndicatorVisibility = type == Consts.ApiRequestsConsts.PENDING ? View.VISIBLE : View.INVISIBLE;
        int approvedIndicatorVisibility = type == Consts.ApiRequestsConsts.APPROVED ? View.VISIBLE : View.INVISIBLE;
        int deniedIndicatorVisibility = type == Consts.ApiRequestsConsts.DENIED ? View.VISIBLE : View.INVISIBLE;

        _imgPending.setVisibility(pendingIndicatorVisibility);
        _imgApproved.setVisibility(approvedIndicatorVisibility);
        _imgDenied.setVisibility(deniedIndicatorVisibility);
    }

    public int getCurrentSelection() {
        return _currentSelection;
    }

    public interface OnRequestsTypeTabChangedListener {
        void onRequestsTypeTabChanged(int type);
    }
}
