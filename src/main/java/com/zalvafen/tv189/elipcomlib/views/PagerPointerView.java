/*
 * Draws a centered row of page dots with the selected one highlighted.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示圆点
 */
public class PagerPointerView extends View {
    private int count;
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerPointerView(Context context) {
        super(context);
    }

    public PagerPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointerCount(int count) {
        this.count = count;
        // A new count resets the selection to the first dot.
        selected = 0;
        invalidate();
    }

    public void selectPointer(int index) {
        selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Dot centers are 4 radii apart; with height 20 and width 100, three dots have radius 5
        // and centers at 30, 50 and 70.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0 to count-1 highlights no dot.
            paint.setColor(i == selected ? Color.parseColor("#FF8A00") : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
