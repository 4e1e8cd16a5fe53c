/*
 * Custom view that fills a circle using one paint, sized from the dimensions it last received.
 */
package si.welvevio.time.summary.calculations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import si.welvevio.time.helpers.WelvevioLog;

/**
 * Draws the colored circle of a graph legend item. Stays blank until setColor gives it a
 * non-transparent colour.
 */
public class CalculationsGraphLegendIconView extends View {
    /**
     * Used as the log tag, and getSimpleName gives the runtime class name.
     */
    private final String CLASS_NAME = getClass().getSimpleName();
    private Paint _paint;
    private int _width;
    private int _height;

    public CalculationsGraphLegendIconView(Context context) {
        super(context);
    }

    public CalculationsGraphLegendIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The paint is created only here, so setColor and onDraw need the view to have been
        // inflated from XML.
        _paint = createPaint();
    }

    protected Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WelvevioLog.v(CLASS_NAME, "width = " + w + " height = " + h);
        // Kept for onDraw. Both stay 0 until the first layout pass.
        _width = w;
        _height = h;
    }

    public void setColor(int color){
        _paint.setColor(color);
        // postInvalidate schedules a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(_paint.getColor() == Color.TRANSPARENT){
            return;
        }
        // The circle is centred with a radius of half the height, using integer division. A 40 by
        // 25 view gives centre (20, 12) and radius 12.
        canvas.drawCircle(_width / 2, _height / 2, _height / 2, _paint);
    }
}
