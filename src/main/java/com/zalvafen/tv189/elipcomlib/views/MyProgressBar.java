/*
 * A horizontal progress bar that draws a white label centered over the bar after the normal
 * drawing.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 中间带文字的横向进度条
 */
public class MyProgressBar extends ProgressBar {
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        // Defaults to the horizontal style when inflated without one.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
        // 14 sp, scaled by the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
    }

    public synchronized void setText(String text) {
        // Null becomes empty so that onDraw can measure it.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text 40 px wide in a 200 px view starts at x 80; a baseline at half of the height plus
        // the text height centers the glyphs vertically.
        canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
    }
}
