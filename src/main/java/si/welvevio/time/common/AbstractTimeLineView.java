/*
 * Draws a 24-hour horizontal timeline for subclasses. After inflation it creates an anti-aliased
 * paint and reads a default gray color. On each size change it stores the drawable width (view
 * width minus left and right padding) and the full height. Subclasses call drawSmallHourLines for
 * hour ticks and drawTimeBitmaps for three icons, and pass per-hour colors and vertical offsets
 * through the two callback interfaces. Both helpers read _paint, _width and _height, so they need
 * onFinishInflate and onSizeChanged to have run first.
 */
package si.welvevio.time.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import si.welvevio.time.R;
import si.welvevio.time.helpers.DrawHelper;

public abstract class AbstractTimeLineView extends View {

	protected final String CLASS_NAME = this.getClass().getSimpleName();
	/**
	 * Static, so all instances share it; every onFinishInflate sets it again to 1.33dp converted
	 * to pixels.
	 */
	private static float SMALL_HOUR_LINE_WIDTH;
	
	protected Paint _paint;
	protected int _width, _height;
	protected int _defaultColor;
	
	public AbstractTimeLineView(Context context) {
		super(context);
	}
	
    public AbstractTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override    
    protected void onFinishInflate() {    	
    	super.onFinishInflate();
    	
    	SMALL_HOUR_LINE_WIDTH = DrawHelper.dpToPx(1.33f, getResources());
    	    	
    	_paint = createPaint();
    	_defaultColor = getContext().getResources().getColor(R.color.work_time_line_gray);
    }
    
    protected Paint createPaint() {
    	Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		return paint;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
    	super.onSizeChanged(w, h, oldw, oldh);
    	
        // Width excludes horizontal padding, so every x position adds getPaddingLeft() back;
        // height keeps its padding.
        _width = w - (getPaddingLeft() + getPaddingRight());
        _height = h;        
    }
    
    public interface IGetLineItemColor {
    	Integer getLineItemColor(int hourNumber);
    }
    
    protected void drawSmallHourLines(Canvas canvas, float startY, float endY, IGetLineItemColor getLineItemColor) {
    	_paint.setStrokeWidth(SMALL_HOUR_LINE_WIDTH);

    	// Example: _width 480 gives dxHour 20, so ticks fall at paddingLeft+20, +40 and so on up
    	// to hour 23; hours 0 and 24 are the edges and get no tick.
    	float dxHour = _width / 24.0f;
    	float x = getPaddingLeft() + dxHour;
    	    	    	
    	for (int hour = 1; hour < 24; hour++) {
    		// The callback is asked only for the hours drawn here, and it must return a non-null
    		// Integer because the value is unboxed for setColor.
    		if (hour != 6 && hour != 12 && hour != 18) { //drawing of these three lines is separated
	    		_paint.setColor(getLineItemColor.getLineItemColor(hour));
				canvas.drawLine(x, startY, x, endY, _paint);
    		}
    		x += dxHour;
    	}        	
    }
    
    protected void drawTimeBitmaps(Canvas canvas, Bitmap timeNeedSmallIcon, Bitmap timeNeedMediumIcon, Bitmap timeNeedHighIcon, Matrix matrix, 
    		Paint paint, float paddingDivider, IDrawTimeBitmapMatrixTransform getDyTranslation) {
		drawTimeBitmap(canvas, timeNeedSmallIcon, matrix, paint, paddingDivider, getDyTranslation, 1);
		drawTimeBitmap(canvas, timeNeedMediumIcon, matrix, paint, paddingDivider, getDyTranslation, 2);
		drawTimeBitmap(canvas, timeNeedHighIcon, matrix, paint, paddingDivider, getDyTranslation, 3);
    }
    
    private void drawTimeBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, float paddingDivider, 
    		IDrawTimeBitmapMatrixTransform getDyTranslation, int segmentIndex) {
    	// x is a quarter of the width, so segments 1, 2 and 3 centre the icons at 25%, 50% and
    	// 75%. The scale makes each icon's height _height / paddingDivider; for example _height
    	// 120, divider 4 and bitmap height 60 give scale 0.5 and a 30 px icon.
    	float x = _width / 4.f;
    	float scale = _height / paddingDivider / bitmap.getHeight();
	    	    	
    	matrix.reset();
    	// Moving the bitmap centre to the origin first makes the scale act about the centre, and
    	// the final translate then places that centre at the target point.
    	matrix.preTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
		matrix.postScale(scale, scale);
		// The callback returns the y coordinate for the icon centre from the unscaled height and
		// the scale.
		matrix.postTranslate(x * segmentIndex + getPaddingLeft(), getDyTranslation.getDyTranslation(bitmap.getHeight(), scale));
		canvas.drawBitmap(bitmap, matrix, paint);
    }
    
    public interface IDrawTimeBitmapMatrixTransform {
    	float getDyTranslation(int originalBitmapHeight, float scale);
    }
    
    protected float getCenterHeight() {
    	return _height / 2.f;
    }
}
