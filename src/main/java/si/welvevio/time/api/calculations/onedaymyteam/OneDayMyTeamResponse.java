/*
 * Response whose only field is an array of TimeLineData entries, named UsersTimeLineData.
 */
package si.welvevio.time.api.calculations.onedaymyteam;

import si.welvevio.time.api.common.TimeLineData;

public class OneDayMyTeamResponse {

    public TimeLineData[] UsersTimeLineData;
}
