/*
 * Draws the GraphData rows as a ring chart, into an off-screen bitmap that is then copied onto the
 * view's canvas. The paints and rectangles are created in onFinishInflate, so the view is meant to
 * be inflated from a layout. onSizeChanged then sizes the bitmap and the three circles.
 * updateGraphData sets the degrees per unit of value, and onDraw sweeps one wedge per row. Each
 * wedge starts where the previous one ended, at 0 degrees (three o'clock). The centre is then cut
 * out to leave a ring.
 */
package si.welvevio.time.summary.calculations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.api.calculations.GraphData;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DrawHelper;
import si.welvevio.time.helpers.WelvevioLog;

public class CalculationsGraphView extends View {

	private final String CLASS_NAME = getClass().getSimpleName();

	private Paint _paint;

	private Paint _paintCenter;

	private Canvas _canvasOfBitmap;

	private Bitmap _bitmapForCanvas;
	/**
	 * A new Matrix is the identity, so the bitmap is drawn at the view's top-left corner with no
	 * scaling.
	 */
	private final Matrix _emptyMatrix = new Matrix();

	private int _width;
	private int _height;

	private RectF _rectOuter, _rectMain, _rectCenter;

	/**
	 * Degrees of sweep per unit of value. It stays zero until updateGraphData runs, and onDraw
	 * draws nothing while it is not positive.
	 */
	private double _anglePerValue = 0.0d;

	private List<GraphData> _graphData = new ArrayList<GraphData>();

	public CalculationsGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalculationsGraphView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		_paint = createPaint();

		_paintCenter = createPaint();
		_paintCenter.setColor(Color.TRANSPARENT);
		_paintCenter.setStyle(Paint.Style.FILL);
		_paintCenter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		_rectCenter = new RectF();
		_rectMain = new RectF();
		_rectOuter = new RectF();
	}

	protected Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		WelvevioLog.v(CLASS_NAME, "width = " + w + " height = " + h);

		_width = w;
		_height = h;

		// The bitmap matches the view's size so it can be copied 1:1 in onDraw; it is rebuilt on
		// every size change.
		_bitmapForCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		_canvasOfBitmap = new Canvas(_bitmapForCanvas);

		// Integer division happens before the float conversion, so a width of 301 gives a radius
		// of 150.0f. Width alone is used because onMeasure measures both sides from the width
		// spec.
		final float radius = _width / 2;

		setRect(_rectOuter, radius);
		// The outer circle is the full radius, the main circle 90% of it and the centre hole 50%.
		// This leaves a faded band between 90% and 100%, outside an opaque ring.
		setRect(_rectMain, radius * .9f);
		setRect(_rectCenter, radius * 0.5f);
	}

	private void setRect(RectF rect, float radius) {
		rect.set(_width / 2 - radius, _height / 2 - radius,
				_width / 2 + radius, _height / 2 + radius);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is measured from the width spec as well, so the view normally comes out
		// square and the circles fit vertically.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void updateGraphData(GraphData[] graphData) {
		_graphData.clear();

		_graphData = CommonHelper.arrayToList(graphData);

		int totalValue = 0;
		for (GraphData graphDataRow : _graphData) {
			totalValue += graphDataRow.Value;
		}

		// With values 1 and 3 the total is 4 and each unit is 90 degrees, so the wedges sweep 0–90
		// and 90–360.
		_anglePerValue = 360.0d / totalValue;

		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap keeps its pixels between draws, so the previous frame must be cleared before
		// the wedges are redrawn.
		_canvasOfBitmap.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (_graphData.size() > 0 && _anglePerValue > 0.0d) {

			float startAngle = 0;

			for (GraphData graphDataRow : _graphData) {
				// The sweep is proportional to the row's value. startAngle accumulates these
				// sweeps, so the wedges together cover the full 360 degrees.
				final float angle = (float) (graphDataRow.Value * _anglePerValue);

				_paint.setColor(DrawHelper.parseColor(graphDataRow.Color));

				// The faded outer wedge is drawn first and the opaque main wedge over it. Only the
				// outer band stays faded.
				_paint.setAlpha(DrawHelper.calculateAlpha(0.2d));
				_canvasOfBitmap.drawArc(_rectOuter, startAngle, angle, true, _paint);

				_paint.setAlpha(DrawHelper.calculateAlpha(1.0d));
				_canvasOfBitmap.drawArc(_rectMain, startAngle, angle, true, _paint);

				startAngle += angle;
			}

			// Transparent paint with SRC mode replaces pixels rather than blending, which punches
			// a clear hole in the bitmap. Done on the off-screen bitmap, the hole shows whatever
			// lies behind the view.
			_canvasOfBitmap.drawArc(_rectCenter, 0, 360, true, _paintCenter);

			canvas.drawBitmap(_bitmapForCanvas, _emptyMatrix, null);
		}
	}
}
