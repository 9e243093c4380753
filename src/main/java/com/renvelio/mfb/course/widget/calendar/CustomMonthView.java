/*
 * Draws each day cell of a month grid for the haibin CalendarView, which calls the three draw
 * hooks with the cell's top-left corner x, y. A selected day gets a filled circle in the library's
 * selected paint. A day with a scheme gets a small dot near the cell bottom. The day number is
 * drawn raised by a sixth of the cell height, and today shows 今 inside a stroked ring. mRadius is
 * set only in onPreviewHook, so it is 0 until the library calls that hook.
 */
package com.renvelio.mfb.course.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.utils.UnitUtil;

/**
 * 自定义月视图
 */
public class CustomMonthView extends MonthView {

    /**
     * 有标记时底部小红点画笔
     */
    private Paint mPointPaint = new Paint();

    /**
     * Stroked 1dp ring used only to circle the current day when it is not selected.
     */
    private Paint mRingPointPaint = new Paint();

    /**
     * 小红点的半径
     */
    private float mPointRadius;

    /**
     * 选中时的半径
     */
    private int mRadius;

    /**
     * 小红点的padding
     */
    private int mPadding;

    public CustomMonthView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        mRingPointPaint.setAntiAlias(true);
        mRingPointPaint.setStyle(Paint.Style.STROKE);
        mRingPointPaint.setStrokeWidth(UnitUtil.dp2px(1));
        mRingPointPaint.setColor(getResources().getColor(R.color.color_FB4B09));

        mPadding = (int) UnitUtil.dp2px(2);
        mPointRadius = UnitUtil.dp2px(2.5f);
    }

    @Override
    protected void onPreviewHook() {
        mRadius = (int) UnitUtil.dp2px(10);
    }

    /**
     * 绘制选中状态
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // The centre is lifted by half the radius: with mRadius 10dp, it sits 5dp above the cell
        // middle, to line up with the raised text.
        canvas.drawCircle(cx, cy - mRadius / 2, mRadius, mSelectedPaint);
        return true;
    }

    /**
     * 绘制标记的事件
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // Replaces the red set in the constructor on every call, so scheme dots always use the
        // color_FB4B09 resource.
        mPointPaint.setColor(getResources().getColor(R.color.color_FB4B09));
        // With mPadding at 2dp, the dot's centre sits 6dp above the cell bottom, with a 2.5dp
        // radius.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
    }

    /**
     * 绘制文本
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Raising the baseline by mItemHeight / 6 moves the number up to leave room for the scheme
        // dot below.
        int top = y - mItemHeight / 6;
        String dayText = String.valueOf(calendar.getDay());
        if (calendar.isCurrentDay()) {
            dayText = "今";
        }
        if (isSelected) {
            canvas.drawText(dayText, cx, mTextBaseLine + top, mSelectTextPaint);
        } else if (calendar.isCurrentDay()) {
            canvas.drawText(dayText, cx, mTextBaseLine + top, mCurDayTextPaint);
            // The ring has a 9dp radius, and its centre is lifted by half that (integer pixels),
            // in the same way as the selected circle.
            int pointSize = (int) UnitUtil.dp2px(9);
            canvas.drawCircle(cx, cy - pointSize / 2, pointSize, mRingPointPaint);
        } else {
            canvas.drawText(dayText, cx, mTextBaseLine + top, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
