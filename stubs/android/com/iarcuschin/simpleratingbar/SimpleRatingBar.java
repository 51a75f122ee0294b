// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar, not served by Maven): five stars
// filled up to the rating; touching the bar sets the rating to the touched star, 1 to 5.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int STARS = 5;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of the layout's srb_ attributes, so the star count, colours, size and
     * starting rating stay fixed (five stars, amber, 32dp cells, rating 0), where the library
     * takes them from XML.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        borderPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    /**
     * No rating-change listener exists in this stub, so the library's setOnRatingBarChangeListener
     * has no counterpart and nothing is told when the rating changes.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(cell * STARS, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    private float cellSize() {
        return Math.min(getWidth() / (float) STARS, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        float outer = cell * 0.45f;
        float inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cell / 2 + (float) (r * Math.cos(angle));
            float y = cell / 2 + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        for (int i = 0; i < STARS; i++) {
            float filled = Math.max(0, Math.min(1, rating - i));
            canvas.save();
            canvas.translate(i * cell, 0);
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(0, 0, cell * filled, cell);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(star, borderPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float cell = cellSize();
        int action = event.getActionMasked();
        if (cell > 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            setRating(Math.max(1, Math.min(STARS, (int) (event.getX() / cell) + 1)));
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
