/*
 * Shows a list of clocking events, one inflated row per event with time, name and a colored line.
 * Each update first removes the existing LinearLayout rows, then appends one row per event in
 * array order. In offline mode the time is parsed and shortened to a time alone for today's
 * events, and gray is used for the time text and for lines that have no color of their own.
 */
package si.welvevio.time.work;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import si.welvevio.time.R;
import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.DrawHelper;

public class WorkDetailsLayout extends LinearLayout {

    public WorkDetailsLayout(Context context) {
        super(context);
    }

    public WorkDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateClockingEvents(ClockingEvent[] events) {
        // Online mode: the time text is shown as received and no gray is applied.
        this.updateClockingEvents(events, false);
    }

    public void updateClockingEvents(ClockingEvent[] events, boolean isOfflineMode) {
        // Clearing first keeps repeated updates from stacking rows; an empty array leaves the
        // layout with no rows.
        removeAllClockingEvents();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Zero in online mode, where it is never used.
        int offlineColor = isOfflineMode ? getResources().getColor(R.color.text_gray) : 0;

        for(ClockingEvent event : events) {
            // attachToRoot is false so the row can be added explicitly with addView, appending it
            // after existing children.
            View inflatedLayout = inflater.inflate(R.layout.work_details, this, false);
            addView(inflatedLayout);

            TextView timeTextView = (TextView)inflatedLayout.findViewById(R.id.work_details_time);
            if(!isOfflineMode) {
                // A null or blank time shows "-".
                timeTextView.setText(StringUtils.isNotBlank(event.Time) ? event.Time : "-");
            } else {
                timeTextView.setText(getOfflineEventTimeText(event));
            }
            if(isOfflineMode) timeTextView.setTextColor(offlineColor);

            ((TextView)inflatedLayout.findViewById(R.id.work_details_description)).setText(event.EventName);

            View lineView = inflatedLayout.findViewById(R.id.work_details_line);
            // The event's own color wins over offline gray; online with no color leaves the row's
            // inflated background as is.
            if(StringUtils.isNotBlank(event.Color))
                DrawHelper.safeSetBackgroundColor(lineView, DrawHelper.parseColor(event.Color));
            else if(isOfflineMode) {
                DrawHelper.safeSetBackgroundColor(lineView, offlineColor);
            }
        }
    }

    /**
     * For an event today this returns the time only, for any other day the full display date and
     * time.
     */
    private String getOfflineEventTimeText(ClockingEvent event) {
        LocalDateTime dateTime = DateTimeHelper.fromDateTimeString(event.Time);
        if (DateTimeHelper.isToday(dateTime.toLocalDate()))
            return DateTimeHelper.toTimeString(dateTime.toLocalTime());
        return DateTimeHelper.toDisplayDateTimeString(dateTime);
    }

    /**
     * Only LinearLayout children are removed; other child views stay in place.
     */
    private void removeAllClockingEvents() {
        List<View> viewsToRemove = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof LinearLayout)
                viewsToRemove.add(childView);
        }

        // Removal happens after the scan because removing inside the index loop would shift
        // children down: rows at 0 and 1 would become one row at 0 after the first removal, and i
        // = 1 would skip it.
        for (View view : viewsToRemove)
            removeView(view);
    }
}
