// Small stand-in for AVLoadingIndicatorView for this app: a dot circling the centre while shown; not the real library.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    // One turn per second; each drawn frame asks for the next while the view is visible.
    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        double angle = (SystemClock.uptimeMillis() % 1000) * 2 * Math.PI / 1000;
        canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(angle) * r * 0.7f),
                getHeight() / 2f + (float) (Math.sin(angle) * r * 0.7f), r * 0.2f, paint);
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
