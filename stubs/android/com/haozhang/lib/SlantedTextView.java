// Stand-in for SlantedTextView (com.haozhang.lib, not served by Maven): a coloured band slanted
// across the view, with the layout's android:text on it when there is one.
package com.haozhang.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SlantedTextView extends View {

    /** Mode 0 slants the band the other way, for right-to-left languages. */
    private static final int MODE_DEFAULT = 1;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;
    private int mode = MODE_DEFAULT;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
        bandPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public SlantedTextView setMode(int mode) {
        this.mode = mode;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = Math.max(textPaint.getTextSize(), getHeight() / 6f);
        canvas.save();
        // Every mode except 0 gets the same -45 degree band across the centre here, whereas the
        // library's modes also place its band at different corners of the view.
        canvas.rotate(mode == 0 ? 45 : -45, cx, cy);
        canvas.drawRect(-getWidth(), cy - half, 2 * getWidth(), cy + half, bandPaint);
        if (text != null) {
            float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(text, 0, text.length(), cx, baseline, textPaint);
        }
        canvas.restore();
    }
}
