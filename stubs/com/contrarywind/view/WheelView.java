package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's wheel widget (com.contrarywind.view.WheelView). It draws its
 * items with the selected one centred between two divider lines. A vertical drag scrolls it; on
 * release it snaps to the nearest item at once (no fling, no animation) and tells the listener if
 * the selection changed. setCurrentItem does not call the listener.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private int currentItem;
    private float lineSpacingMultiplier = 1.6f;
    /** Pixels the content is dragged down from the current item; 0 when not dragging. */
    private float dragOffset;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(18);
    }

    /** Replaces the items; the current index is kept if it still fits, else moved to the last item. */
    public void setItems(List<String> items) {
        this.items = items;
        currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Row height as a multiple of the text size. */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centreY = getHeight() / 2f;
        // Fractional index of the item at the centre line while dragging.
        float pos = currentItem - dragOffset / h;
        int selected = Math.round(pos);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int first = Math.max(0, (int) Math.floor(pos) - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, (int) Math.ceil(pos) + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centreY + (i - pos) * h;
            textPaint.setColor(i == selected ? 0xFF2A2A2A : 0xFFA8A8A8);
            canvas.drawText(items.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.drawLine(0, centreY - h / 2, getWidth(), centreY - h / 2, dividerPaint);
        canvas.drawLine(0, centreY + h / 2, getWidth(), centreY + h / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Keep the centre between the first and the last item.
                dragOffset = Math.max((currentItem - (items.size() - 1)) * h, Math.min(currentItem * h, dragOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = Math.max(0, Math.min(items.size() - 1, Math.round(currentItem - dragOffset / h)));
                dragOffset = 0;
                invalidate();
                if (target != currentItem) {
                    currentItem = target;
                    if (listener != null) {
                        listener.onItemSelected(currentItem);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
