/*
 * Lays out one timeline row: a clocking-event icon, a TimeLineView and a day-letter label.
 * onFinishInflate finds the children and prepares two placements for the icon, its inflated one
 * and a centered one. In week mode updateTimeLineData always hands the items to the timeline. In
 * day mode it places the icon left and shows the timeline when there are items, or centers the
 * icon and hides the timeline otherwise. setTimeLineMode must be called before updateTimeLineData
 * for the mode to apply.
 */
package si.welvevio.time.work;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.DrawHelper;

public class TimeLineLayout extends RelativeLayout {
    private final String CLASS_NAME = this.getClass().getSimpleName();

    private ImageView _imageClockingEvent;
    private RelativeLayout.LayoutParams _imageClockingEventLayoutCenter;
    private RelativeLayout.LayoutParams _imageClockingEventLayoutLeft;
    private TimeLineView _timeLineView;
    private TextView _dayTextView;

    private boolean _isWeekView;

    public TimeLineLayout(Context context) {
        super(context);
    }

    public TimeLineLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineLayout(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _imageClockingEvent = (ImageView) findViewById(R.id.work_clocking_event_type_image);

        // The inflated params are kept so the left placement can be restored after the icon has
        // been centered.
        _imageClockingEventLayoutLeft = (RelativeLayout.LayoutParams) _imageClockingEvent.getLayoutParams();

        // A separate wrap-content params object centered in the parent, used when a day has no
        // timeline items.
        _imageClockingEventLayoutCenter = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _imageClockingEventLayoutCenter.addRule(CENTER_IN_PARENT);

        _timeLineView = (TimeLineView) findViewById(R.id.work_timeline);
        _dayTextView = (TextView) findViewById(R.id.work_timeline_day_text);
    }

    public void setTimeLineMode(boolean isWeekView) {
        this._isWeekView = isWeekView;
    }

    public void updateTimeLineData(TimeLineData timeLineData) {
        _imageClockingEvent.setVisibility(View.INVISIBLE);

        DrawHelper.setIconResource(_imageClockingEvent, timeLineData.Icon);

        if (this._isWeekView) {
            // Week mode passes the items even when null or empty, and leaves the icon placement
            // and timeline visibility unchanged.
            this._timeLineView.updateTimeLine(timeLineData.TimeLineItems);
        } else {
            // Example: a day with 0 items centers the icon and makes the timeline invisible,
            // keeping its space. A day with 2 items moves the icon left and draws both.
            if (timeLineData.TimeLineItems != null && timeLineData.TimeLineItems.length > 0) {
                _imageClockingEvent.setLayoutParams(_imageClockingEventLayoutLeft);
                this._timeLineView.setVisibility(View.VISIBLE);
                this._timeLineView.updateTimeLine(timeLineData.TimeLineItems);
            } else {
                _imageClockingEvent.setLayoutParams(_imageClockingEventLayoutCenter);
                this._timeLineView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showDayView(int dayOfWeek) {
        String dayName = DateTimeHelper.localizeDayOfWeek(dayOfWeek);
        // A blank localized name leaves the label untouched, including its visibility.
        if (StringUtils.isNotBlank(dayName)) {
            // Shows only the first character of the localized day name.
            this._dayTextView.setText(dayName.substring(0, 1));
            this._dayTextView.setVisibility(View.VISIBLE);
        }
    }
}
