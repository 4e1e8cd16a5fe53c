/*
 * Draws a time line view: after inflation it creates a paint and decodes three hour-marker
 * bitmaps, and each draw pass paints the main line, the small hour lines and the incomplete items,
 * then the bitmaps on top. The parent class's drawing helpers do the work, and this class supplies
 * sizes, a scale of 3 and a transform that sets each bitmap's vertical offset.
 */
package si.welvevio.time.work;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import si.welvevio.time.R;
import si.welvevio.time.common.AbstractTimeLineLineView;
import si.welvevio.time.common.AbstractTimeLineView;

public class TimeLineView extends AbstractTimeLineLineView {
    private Paint _bitmapPaint;

    private Bitmap _time6hBitmap;
    private Bitmap _time12hBitmap;
    private Bitmap _time18hBitmap;

    /**
     * Created once and passed to drawTimeBitmaps on every draw, so no new matrix is made per
     * frame.
     */
    private final Matrix _timeBitmapMatrix = new Matrix();

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The paint and bitmaps are only created here, after inflation, and onDraw passes them
        // straight to drawTimeBitmaps.
        super.onFinishInflate();

        _bitmapPaint = createPaint();

        Resources res = getResources();

        _time6hBitmap  = BitmapFactory.decodeResource(res, R.drawable.time_6h);
        _time12hBitmap = BitmapFactory.decodeResource(res, R.drawable.time_12h);
        _time18hBitmap = BitmapFactory.decodeResource(res, R.drawable.time_18h);
    }

    /**
     * Gives drawTimeBitmaps the vertical translation for a bitmap: the view height less half the
     * bitmap's scaled height.
     */
    private AbstractTimeLineView.IDrawTimeBitmapMatrixTransform drawTimeBitmapMatrixTransformImpl = new AbstractTimeLineView.IDrawTimeBitmapMatrixTransform() {
        @Override
        public float getDyTranslation(int originalBitmapHeight, float scale) {
            // Integer division: height 13 gives 6, so with a scale of 3 the result is _height - 18.
            return _height - (originalBitmapHeight / 2) * scale;
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // draw main line
        drawMainTimeLine(canvas);

        // draw small hour lines
        drawSmallHourLines(canvas, _height / 4, getCenterHeight() - (_height / 8), this);

        // draw incomplete items
        drawIncompleteItems(canvas);

        // Drawn last, so the bitmaps sit over the lines and items already painted, scaled by 3f.
        drawTimeBitmaps(canvas, _time6hBitmap, _time12hBitmap, _time18hBitmap, _timeBitmapMatrix, _bitmapPaint, 3f, drawTimeBitmapMatrixTransformImpl);
    }
}
