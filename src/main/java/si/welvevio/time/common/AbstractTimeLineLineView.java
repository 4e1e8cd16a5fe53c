/*
 * Draws a 24-hour horizontal time line. It has a base line in the default colour, coloured
 * segments for completed items, and three circle markers at 6, 12 and 18 hours tinted with the
 * colours around them. Incomplete items appear as diamonds at their start. updateTimeLine turns
 * items into minute ranges, and the protected drawing methods read that list. onFinishInflate
 * sizes the shared constants and builds the marker bitmaps, so drawing depends on it having run. x
 * positions are minutes times _width/1440 plus the left padding.
 */
package si.welvevio.time.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

import si.welvevio.time.api.common.TimeLineItem;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.DrawHelper;

public abstract class AbstractTimeLineLineView extends AbstractTimeLineView implements AbstractTimeLineView.IGetLineItemColor {

    private Paint _circleOutPaint;

    protected RectF _incompleteItemRect = new RectF();
    /**
     * Replaced as a whole list rather than edited, and volatile so a draw on another thread sees
     * the new list.
     */
    protected volatile List<ParsedTimeLineItem> _timeLineItems = new ArrayList<>();

    public AbstractTimeLineLineView(Context context) {
        super(context);
    }

    public AbstractTimeLineLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null array just clears the line. postInvalidate lets this be called off the UI thread; the
     * items are parsed into a new list that then replaces the one a draw may be iterating.
     */
    public void updateTimeLine(TimeLineItem[] timeLineItems) {
        List<ParsedTimeLineItem> parsedItems = new ArrayList<>();
        if (timeLineItems != null) {
            for (TimeLineItem item : timeLineItems) {
                ParsedTimeLineItem timeLineItem = new ParsedTimeLineItem();
                timeLineItem.isCompletedCalculationItem = item.IsCompletedCalculationItem;
                timeLineItem.startTime = convertLocalTimeToMinutes(DateTimeHelper.fromTimeString(item.StartTime));
                timeLineItem.endTime = convertLocalTimeToMinutes(DateTimeHelper.fromTimeString(item.EndTime));

                // An end of 00:00 means midnight at the end of the day: an item from 22:00 to
                // 00:00 becomes 1320 to 1440 minutes.
                if (timeLineItem.endTime == 0) {
                    timeLineItem.endTime = 24 * 60;
                }

                timeLineItem.color = DrawHelper.parseColor(item.Color);
                parsedItems.add(timeLineItem);
            }
        }
        _timeLineItems = parsedItems;

        postInvalidate();
    }


    private Bitmap[] _bitmapsForCanvas;
    private Canvas[] _canvasesOfBitmaps;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        // These are static, so every instance shares them, and the last view to inflate sets them
        // from dp for its resources.
        MAIN_LINE_WIDTH = DrawHelper.dpToPx(3, resources);
        CIRCLE_RADIUS = DrawHelper.dpToPx(5, resources);
        INCOMPLETE_RECT_SIZE = DrawHelper.dpToPx(8, resources);

        // One square bitmap per marker, with sides of twice the radius truncated to int; for
        // example, 10px gives a 20x20 bitmap.
        _bitmapsForCanvas = new Bitmap[] {
                createCircleBitmap(),
                createCircleBitmap(),
                createCircleBitmap()
        };

        _canvasesOfBitmaps = new Canvas[0];

        for(int i = 0; i < 3; i++) {
            Canvas canvas = new Canvas(_bitmapsForCanvas[i]);

            _canvasesOfBitmaps = CommonHelper.addToArray(_canvasesOfBitmaps, canvas);
        }

        _circleOutPaint = createPaint();
        _circleOutPaint.setStyle(Paint.Style.STROKE);
        // A ring drawn at radius 1.25r with width 0.5r covers 1.0r to 1.5r. That reaches the
        // bitmap corners at about 1.41r, so every pixel outside the circle is hit.
        _circleOutPaint.setStrokeWidth(CIRCLE_RADIUS / 2);
        _circleOutPaint.setColor(Color.TRANSPARENT);

        // SRC makes the transparent stroke replace the pixels under it; with normal blending,
        // drawing transparent would change nothing.
        _circleOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private Bitmap createCircleBitmap(){
        return Bitmap.createBitmap(
                ((int)CIRCLE_RADIUS) * 2,
                ((int)CIRCLE_RADIUS) * 2,
                Bitmap.Config.ARGB_8888
        );
    }

    /**
     * Draws the base line first, then the completed segments over it, then the markers on top.
     */
    protected void drawMainTimeLine(Canvas canvas){
        float centerHeight = getCenterHeight();
        float pixelsPerMinute = getPixelsPerMinute();

        _paint.setColor(_defaultColor);
        _paint.setStrokeWidth(MAIN_LINE_WIDTH);
        canvas.drawLine(
                getPaddingLeft(),
                centerHeight,
                _width + getPaddingLeft(),
                centerHeight,
                _paint);

        for (ParsedTimeLineItem item : _timeLineItems) {
            if (item.isCompletedCalculationItem) {
                _paint.setColor(item.color);
                canvas.drawLine(
                        item.startTime * pixelsPerMinute + getPaddingLeft(),
                        centerHeight,
                        item.endTime * pixelsPerMinute + getPaddingLeft(),
                        centerHeight,
                        _paint
                );
            }
        }

        drawCircles(canvas);
    }

    private void drawCircles(Canvas canvas){
        float pixelsPerMinute = getPixelsPerMinute();

        // The number of minutes one radius spans. At 0.5 px per minute and a 10px radius that is
        // 20, so the 6-hour marker samples minutes 340 to 380.
        int circleCompensationMinutes = (int)(CIRCLE_RADIUS / pixelsPerMinute);
        float circlesOffset = _width/4f;
        float centerHeight = _height/2f;

        /*
        * Each circle bitmap is filled with the line colours around its marker
        * (6, 12 and 18 hours) and then cut to a circle by the outer ring.
        * */
        {
            for (int markerIndex = 0; markerIndex < 3; ++markerIndex) {
                Canvas circleCanvas = _canvasesOfBitmaps[markerIndex];

                // Each bitmap is cleared on every draw so colours from the previous line don't
                // linger.
                circleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                float xPos = 0;

                // xPos advances one minute's width per sample, so the strokes span about the
                // bitmap's width: 41 samples at 0.5px cover about 20px.
                for (int minute = (markerIndex+1)*6*60 - circleCompensationMinutes; minute <= (markerIndex+1)*6*60 + circleCompensationMinutes; ++minute, xPos += pixelsPerMinute) {
                    _paint.setColor(getLineItemColorMinute(minute));
                    circleCanvas.drawLine(xPos, 0, xPos + pixelsPerMinute, 2 * CIRCLE_RADIUS, _paint);
                }

                circleCanvas.drawCircle(CIRCLE_RADIUS, CIRCLE_RADIUS, CIRCLE_RADIUS + CIRCLE_RADIUS/4, _circleOutPaint);
            }
        }

        for (int i = 0; i < 3; i++) {
            // The markers sit at a quarter, a half and three quarters of the width, which at
            // _width/1440 px per minute are 360, 720 and 1080 minutes.
            float centerPosX = getPaddingLeft() + circlesOffset * (i+1);

            // The one matrix is reused, so it is reset to keep translations from adding up across
            // markers.
            _circleMatrix.reset();
            _circleMatrix.postTranslate(
                    centerPosX - CIRCLE_RADIUS,
                    centerHeight - CIRCLE_RADIUS);

            canvas.drawBitmap(_bitmapsForCanvas[i], _circleMatrix, null);
        }
    }

    private Matrix _circleMatrix = new Matrix();

    /**
     * Each incomplete item becomes a square INCOMPLETE_RECT_SIZE wide, centred on its start minute
     * and rotated 45 degrees into a diamond.
     */
    protected void drawIncompleteItems(Canvas canvas){
        final float centerHeight = getCenterHeight();
        final float pixelsPerMinute = getPixelsPerMinute();

        for (ParsedTimeLineItem item : _timeLineItems) {
            if (!item.isCompletedCalculationItem) {
                float centerPosX = item.startTime * pixelsPerMinute + getPaddingLeft();

                _incompleteItemRect.set(
                        centerPosX - INCOMPLETE_RECT_SIZE / 2f,
                        centerHeight - INCOMPLETE_RECT_SIZE / 2f,
                        centerPosX + INCOMPLETE_RECT_SIZE / 2f,
                        centerHeight + INCOMPLETE_RECT_SIZE / 2f
                );

                _paint.setColor(item.color);
                float width = getWidth();
                float height = getHeight();
                int bitmapSaveFlags = Canvas.ALL_SAVE_FLAG;

                // restore undoes the rotation, so the next item is not rotated again.
                canvas.saveLayer(0, 0, width, height, null, bitmapSaveFlags);    //one big bitmap is used into which is widely drawn
                canvas.rotate(45, _incompleteItemRect.centerX(), _incompleteItemRect.centerY());
                canvas.drawRect(_incompleteItemRect, _paint);
                canvas.restore();
            }
        }

    }

    /**
     * For example, a 1440px width gives 1 pixel per minute.
     */
    private float getPixelsPerMinute(){
        return _width/(24f*60f);
    }

    @Override
    public Integer getLineItemColor(int hour) {
        return getLineItemColorMinute(hour*60);
    }

    /**
     * The first item whose half-open range holds the minute wins, so list order settles overlaps.
     * An item from 8:00 to 12:00 does not cover minute 720. Incomplete items are matched too, and
     * with no match the default colour is used.
     */
    private Integer getLineItemColorMinute(int totalMinutes) {
        for (ParsedTimeLineItem item : _timeLineItems) {
            boolean matchesItem = item.startTime <= totalMinutes && totalMinutes < item.endTime;

            if (matchesItem) {
                return item.color;
            }
        }

        return _defaultColor;
    }

    protected int convertLocalTimeToMinutes(LocalTime localTime) {
        // Seconds are dropped: 08:30:59 gives 510.
        return localTime.getHourOfDay() * 60 + localTime.getMinuteOfHour();
    }

    protected static float MAIN_LINE_WIDTH;
    protected static float CIRCLE_RADIUS;
    protected static float INCOMPLETE_RECT_SIZE;

    /**
     * Times are minutes from midnight, from 0 to 1440.
     */
    protected class ParsedTimeLineItem {
        public boolean isCompletedCalculationItem;
        public int startTime;
        public int endTime;
        public int color;
    }
}
