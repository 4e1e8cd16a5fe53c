/*
 * Draws a compact timeline row: the main timeline from AbstractTimeLineLineView, then the
 * incomplete items.
 */
package si.welvevio.time.summary.oneday;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import si.welvevio.time.common.AbstractTimeLineLineView;

public class TimeLineLiteView extends AbstractTimeLineLineView {

    public TimeLineLiteView(Context context) {
        super(context);
    }

    public TimeLineLiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMainTimeLine(canvas);
        // Drawn second, so incomplete items are painted over the main timeline.
        drawIncompleteItems(canvas);
    }
}
