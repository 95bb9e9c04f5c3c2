/*
 * Fills the whole view with a rectangle of the paint colour, white unless changed, whose alpha
 * follows a progress value. onMeasure caches the measured size, setProgress stores the value and
 * requests a redraw, and onDraw turns progress into alpha.
 */
package com.telmera.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GradientAlphaProgressView extends View {
    private static final int DEFAULT_COLOR = Color.WHITE;
    /**
     * Alpha at progress 1.0: 0x7f is 127 of 255, so the fill reaches about half opacity at most.
     */
    private static final int MAX_ALPHA = 0x7f;
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint();

    private int mWidth;

    private int mHeight;

    private float mProgress;

    public GradientAlphaProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(DEFAULT_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is cached here so that onDraw can span the full measured area.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, progress 0.5 gives (int)(0.5 * 127) = 63, because the cast truncates toward
        // zero.
        mPaint.setAlpha((int)(mProgress * MAX_ALPHA));
        mRect.set(0, 0, mWidth, mHeight);
        canvas.drawRect(mRect, mPaint);
    }
}
