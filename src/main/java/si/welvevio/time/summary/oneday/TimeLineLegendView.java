/*
 * Draws a timeline legend: small hour lines in the bottom sixth of the view and three hour-marker
 * bitmaps, using drawing helpers of AbstractTimeLineView. The paint and bitmaps are loaded in
 * onFinishInflate, so they exist only when the view is inflated from a layout. onDraw supplies a
 * single default colour and a vertical offset of half the view height through two callback
 * objects.
 */
package si.welvevio.time.summary.oneday;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import si.welvevio.time.R;
import si.welvevio.time.common.AbstractTimeLineView;

public class TimeLineLegendView extends AbstractTimeLineView {

    private Bitmap _time6hBitmap;
    private Bitmap _time12hBitmap;
    private Bitmap _time18hBitmap;

    private Paint _bitmapPaint;

    /**
     * Final and reused on every draw rather than allocated inside onDraw.
     */
    private final Matrix _timeBitmapMatrix = new Matrix();

    public TimeLineLegendView(Context context) {
        super(context);
    }

    public TimeLineLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Android calls onFinishInflate only after inflating from XML, so a view built with a
        // constructor alone keeps these fields null.
        _bitmapPaint = createPaint();

        Resources resources = getResources();
        _time6hBitmap = BitmapFactory.decodeResource(resources, R.drawable.time_6h);
        _time12hBitmap = BitmapFactory.decodeResource(resources, R.drawable.time_12h);
        _time18hBitmap = BitmapFactory.decodeResource(resources, R.drawable.time_18h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dyOffset = _height/2f;
        // Lines begin at one half plus one third of the height, five sixths of the way down; with
        // _height 60, top is 30 + 20 = 50.
        float top = dyOffset+(_height/3f);
        drawSmallHourLines(canvas, top, _height, getLineItemColorImpl);

        float paddingDivider = 2.5f;
        drawTimeBitmaps(canvas, _time6hBitmap, _time12hBitmap, _time18hBitmap, _timeBitmapMatrix, _bitmapPaint, paddingDivider, drawTimeBitmapMatrixTransformImpl);
    }

    /**
     * Field initialisers run before the constructor body, so both callbacks exist before the first
     * onDraw; this one returns the default colour for every line index.
     */
    private IGetLineItemColor getLineItemColorImpl = new IGetLineItemColor() {
        @Override
        public Integer getLineItemColor(int itemIndex) {
            return _defaultColor;
        }
    };

    private IDrawTimeBitmapMatrixTransform drawTimeBitmapMatrixTransformImpl = new IDrawTimeBitmapMatrixTransform() {
        @Override
        public float getDyTranslation(int originalBitmapHeight, float scale) {
            // Ignores the bitmap's original height and scale, giving every marker the same offset
            // of half the view height.
            return _height /2f;
        }
    };
}
