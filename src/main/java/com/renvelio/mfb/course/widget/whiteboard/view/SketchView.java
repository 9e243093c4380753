/*
 * Renders a whiteboard as a custom View. Each drawing call (drawGraphical, drawText, drawPath)
 * builds a shape through SketchFunctionFactory, appends it to the record list in curSketchData,
 * and invalidates. onDraw replays the whole list onto an offscreen bitmap, stretches that over the
 * canvas, then draws a pen-cursor icon centred on the last position. drawPath depends on call
 * order: the first point creates a record, later points extend it, and a null point ends the
 * stroke.
 */
package com.renvelio.mfb.course.widget.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchData;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchParamInfo;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;
import com.renvelio.mfb.course.widget.whiteboard.function.BaseSketch;
import com.renvelio.mfb.course.widget.whiteboard.function.DrawAndEraser;
import com.renvelio.mfb.course.widget.whiteboard.function.factory.SketchFunctionFactory;

/**
 * 白板绘图
 *
 */
public class SketchView extends View {
    private final String TAG = SketchView.class.getSimpleName();
    /**
     * Eraser size; onDraw uses it directly as the cursor's half-width, while the stroke size is
     * halved.
     */
    public static final int DEFAULT_ERASER_SIZE = 5;
    private static final int DEFAULT_STROKE_SIZE = 3;
    private float strokeSize = DEFAULT_STROKE_SIZE;
    private float eraserSize = DEFAULT_ERASER_SIZE;
    /**
     * Text size in pixels, converted from 12 dp; passed as the size of text records.
     */
    private int textSize = (int) UnitUtil.dp2px(12);
    /**
     * Last pointer position, where onDraw centres the cursor icon.
     */
    private float curX;
    private float curY;
    private int mWidth;
    private int mHeight;
    /**
     * Colour used for new records and the cursor paint: strokeColor with its alpha forced to 255.
     */
    private int strokeRealColor = Color.BLACK;
    private int strokeColor = Color.BLACK;
    /**
     * Holds the record list, the current stroke type and an optional background bitmap.
     */
    public SketchData curSketchData;
    private Bitmap pointBitmap;
    private Paint pointPaint;
    private Rect mSrcRect;
    /**
     * Divisor for the offscreen bitmap size; at 1 it matches the view, larger values shrink it and
     * drawRecord scales it back up.
     */
    private int drawDensity = 1;

    /**
     * Offscreen bitmap and canvas, created lazily in drawRecord and dropped in erase so the next
     * draw recreates them.
     */
    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    /**
     * True between the first point of a freehand or eraser stroke and the null point that ends it.
     */
    private boolean isPenStarted = false;
    /**
     * Most recently created record; drawPath feeds later points of a stroke to it.
     */
    private BaseSketch baseSketch;

    public SketchView(Context context) {
        this(context, null);
    }

    public SketchView(Context context, AttributeSet attrs) {
        // initParams runs first because it creates pointPaint; the cursor icon is decoded once,
        // and mSrcRect covers all of it.
        super(context, attrs);
        initParams();
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_live_paint);
        int height = pointBitmap.getHeight();
        int width = pointBitmap.getWidth();
        mSrcRect = new Rect(0, 0, width, height);
        curSketchData = new SketchData();
        invalidate();
    }

    public void initParams() {
        setBackgroundColor(Color.WHITE);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setDither(true);
        // Uses strokeRealColor, black until setStrokeColor runs.
        pointPaint.setColor(strokeRealColor);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public String getStrokeType() {
        return curSketchData.strokeType;
    }

    /**
     * Stored in curSketchData, so the type travels with the data object; onDraw reads it back to
     * size the cursor.
     */
    public void setStrokeType(String strokeType) {
        curSketchData.strokeType = strokeType;
    }

    public void setSketchData(SketchData sketchData) {
        // Replaces the data without a redraw; updateSketchData also invalidates.
        curSketchData = sketchData;
    }

    public void updateSketchData(SketchData sketchData) {
        setSketchData(sketchData);
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        calculColor();
        pointPaint.setColor(strokeRealColor);
    }

    public void calculColor() {
        // Keeps RGB and sets alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
        strokeRealColor = Color.argb(255, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
    }

    public void setSize(float size, String strokeType) {
        // Only the eraser type updates eraserSize; any other type, including null, updates
        // strokeSize.
        if (SketchRecordType.STROKE_TYPE_ERASER.equals(strokeType)) {
            eraserSize = size;
        } else {
            strokeSize = size;
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Removes only the last record, so one call undoes a whole freehand stroke; with an empty list
     * nothing changes and no redraw is requested.
     */
    public void revoke() {
        if (curSketchData != null) {
            if (curSketchData.strokeRecordList.size() > 0) {
                curSketchData.strokeRecordList.remove(curSketchData.strokeRecordList.size() - 1);
                invalidate();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the mode, so the view takes the full size its
        // parent offers.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    public void drawGraphical(String type, SketchPoint startPoint, SketchPoint endPoint) {
        // endPoint must be non-null because it is read here. Each call adds one record drawn with
        // the current stroke size.
        curX = endPoint.getMx();
        curY = endPoint.getMy();
        setStrokeType(type);
        SketchParamInfo sketchParm = SketchFunctionFactory.createSketchParm(type, strokeRealColor, strokeSize, startPoint, endPoint);
        baseSketch = SketchFunctionFactory.createSketch(sketchParm);
        curSketchData.strokeRecordList.add(baseSketch);
        invalidate();
    }

    public void drawText(SketchPoint startPoint, String text) {
        curX = startPoint.getMx();
        curY = startPoint.getMy();
        String type = SketchRecordType.STROKE_TYPE_TEXT;
        setStrokeType(type);
        // textSize is passed as the record size, and the cursor moves to the text's start point.
        SketchParamInfo sketchParm = SketchFunctionFactory.createSketchParm(type, strokeRealColor, textSize, startPoint, text);
        baseSketch = SketchFunctionFactory.createSketch(sketchParm);
        curSketchData.strokeRecordList.add(baseSketch);
        invalidate();
    }

    public void drawPath(String type, SketchPoint point) {
        // A null point ends the current stroke without a redraw.
        if(point == null) {
            isPenStarted = false;
            return;
        }
        curX = point.getMx();
        curY = point.getMy();
        setStrokeType(type);
        // With no stroke in progress, the point starts a new record; the draw type uses strokeSize
        // and any other type uses eraserSize.
        if (!isPenStarted) {
            isPenStarted = true;
            SketchParamInfo sketchParm;
            if(SketchRecordType.STROKE_TYPE_DRAW.equals(type)) {
                sketchParm = SketchFunctionFactory.createSketchParm(type, strokeRealColor, strokeSize, point);
            } else {
                sketchParm = SketchFunctionFactory.createSketchParm(type, strokeRealColor, eraserSize, point);
            }
            baseSketch = SketchFunctionFactory.createSketch(sketchParm);
            curSketchData.strokeRecordList.add(baseSketch);
        } else {
            // Later points are added only when the last record is a DrawAndEraser; otherwise the
            // point just moves the cursor.
            if (baseSketch instanceof DrawAndEraser) {
                ((DrawAndEraser) baseSketch).setPoint(point);
            }
        }
        invalidate();
    }

    /**
     * Moves the cursor only; the records are unchanged.
     */
    public void mouseMove(SketchPoint sketchPoint) {
        curX = sketchPoint.getMx();
        curY = sketchPoint.getMy();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRecord(canvas);

        if (null != curSketchData) {
            float halfStrokeSize;
            // Eraser: the cursor spans twice eraserSize, so size 5 gives a 10-pixel square.
            // Otherwise it spans strokeSize: size 3 at curX 10 gives 8.5 to 11.5, truncated by the
            // int casts to 8 and 11.
            if(SketchRecordType.STROKE_TYPE_ERASER.equals(curSketchData.strokeType)) {
                halfStrokeSize = eraserSize;
            } else {
                halfStrokeSize = strokeSize / 2;
            }
            float left = curX - halfStrokeSize;
            float top = curY - halfStrokeSize;
            float right = curX + halfStrokeSize;
            float bottom = curY + halfStrokeSize;
            Rect mDestRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            canvas.drawBitmap(pointBitmap, mSrcRect, mDestRect, pointPaint);
        }
    }

    /**
     * Each frame clears the offscreen bitmap and redraws every non-null record in list order, so
     * later records paint over earlier ones. The bitmap is then stretched over the whole canvas.
     */
    private void drawRecord(Canvas canvas) {
        if (null != curSketchData) {
            if (tempBitmap == null) {
                // Sized from the view size at creation divided by drawDensity, and kept until
                // erase drops it.
                tempBitmap = Bitmap.createBitmap(this.getWidth() / drawDensity, this.getHeight() / drawDensity, Bitmap.Config.ARGB_4444);
                tempCanvas = new Canvas(tempBitmap);
            }
            clearCanvas(tempCanvas);
            tempCanvas.drawColor(Color.TRANSPARENT);
            for (BaseSketch baseSketch : curSketchData.strokeRecordList) {
                if (baseSketch == null) continue;
                baseSketch.drawSketch(tempCanvas);
            }
            Rect tempSrcRect = new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
            Rect tempDestRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(tempBitmap, tempSrcRect, tempDestRect, null);
        }
    }

    public void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode sets every pixel to transparent whatever the paint's colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Does nothing without data or a list. Otherwise it drops all records and releases the
     * offscreen bitmap, so drawRecord rebuilds it at the current view size.
     */
    public void erase() {
        if (curSketchData != null && curSketchData.strokeRecordList != null) {
            curSketchData.strokeRecordList.clear();
            tempCanvas = null;
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            tempBitmap = null;
            System.gc();
            invalidate();
        }
    }

    public void setBackgroundByBitmap(Bitmap backgroundBM) {
        // Stored in curSketchData for drawBackground to paint.
        curSketchData.backgroundBM = backgroundBM;
        invalidate();
    }

    /**
     * Scales each axis on its own to fill the canvas, so a 500x250 bitmap on a 1000x1000 canvas is
     * scaled 2x across and 4x down. Without a background, the canvas is filled white.
     */
    public void drawBackground(Canvas canvas) {
        if (curSketchData == null || curSketchData.backgroundBM == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale((float) canvas.getWidth() / curSketchData.backgroundBM.getWidth(), (float) canvas.getHeight() / curSketchData.backgroundBM.getHeight());
            canvas.drawBitmap(curSketchData.backgroundBM, matrix, null);
        }
    }

    public void destroyBitmap() {
        if (curSketchData != null && curSketchData.backgroundBM != null) {
            // Only a background not yet recycled is recycled and then its reference cleared.
            if (!curSketchData.backgroundBM.isRecycled()) {
                curSketchData.backgroundBM.recycle();
                curSketchData.backgroundBM = null;
            }
        }
    }
}
