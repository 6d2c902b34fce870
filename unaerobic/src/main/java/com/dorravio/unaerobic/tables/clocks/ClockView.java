package com.dorravio.unaerobic.tables.clocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial: a ring, filled clockwise from the top by angle (radians, 0 to 2π), red while breathing
 * and blue while holding.
 */
public class ClockView extends View {

    public float angle = 0;
    private boolean hold = false;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(0xFF37474F);
        arc.setStyle(Paint.Style.STROKE);
    }

    /** Redraws the dial, in the colour of the hold dial or of the breathing dial. */
    public void invalidateClock(boolean hold) {
        this.hold = hold;
        invalidate();
    }

    /** The side of the dial, in pixels. */
    public void setDimensions(int px) {
        getLayoutParams().width = px;
        getLayoutParams().height = px;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        arc.setColor(hold ? 0xFF2244FF : 0xFFE31213);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, track);
        canvas.drawArc(bounds, -90, (float) Math.toDegrees(angle), false, arc);
    }
}
