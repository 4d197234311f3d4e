package com.torlevex.babysound.lib.soundmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of segments, lit from the left up to the level (0..1): green for low levels,
 * red for high ones, grey when unlit.
 */
public class BarLevelDrawable extends View {

    private static final int SEGMENT_COUNT = 20;
    private static final int HIGH_SEGMENT = 14;  // segments from here on are lit red
    private static final int COLOR_LOW = 0xFF4CAF50;
    private static final int COLOR_HIGH = 0xFFF44336;
    private static final int COLOR_OFF = 0xFF9E9E9E;

    private double mLevel = 0.0;
    private Paint mPaint = new Paint();

    public BarLevelDrawable(Context context) {
        super(context);
    }

    public BarLevelDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(double level) {
        mLevel = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float segmentWidth = (float) getWidth() / SEGMENT_COUNT;
        float gap = segmentWidth / 5;
        int lit = (int) Math.round(mLevel * SEGMENT_COUNT);

        for (int i = 0; i < SEGMENT_COUNT; i++) {
            if (i < lit)
                mPaint.setColor(i < HIGH_SEGMENT ? COLOR_LOW : COLOR_HIGH);
            else
                mPaint.setColor(COLOR_OFF);
            canvas.drawRect(i * segmentWidth, 0, (i + 1) * segmentWidth - gap, getHeight(), mPaint);
        }
    }
}
