// Small stand-in for hedgehog's RatingBar for this app: shows a rating as filled stars out of 5; not the real library.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RatingBar extends View {

    /**
     * Fixed at five text stars in one colour, and the layout attributes are never read, unlike the
     * library, which takes star count and star images from them.
     */
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float star;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 179, 0));
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        setStar(0);
    }

    // Kept within 0..5 (NaN counts as 0); a fraction fills that part of a star.
    public void setStar(float star) {
        this.star = star > 0 ? Math.min(star, STARS) : 0;
        setContentDescription(this.star + " of " + STARS + " stars");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(paint.getTextSize() * 1.2f);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        float w = paint.measureText("\u2605");
        for (int i = 0; i < STARS; i++) {
            float x = i * cell + (cell - w) / 2f;
            canvas.drawText("\u2606", x, baseline, paint);
            float fill = Math.min(1f, star - i);
            if (fill <= 0) continue;
            canvas.save();
            canvas.clipRect(x, 0, x + w * fill, getHeight());
            canvas.drawText("\u2605", x, baseline, paint);
            canvas.restore();
        }
    }
}
