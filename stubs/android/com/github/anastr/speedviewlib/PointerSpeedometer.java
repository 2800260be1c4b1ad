// Stand-in for speedviewlib's PointerSpeedometer (not served by any registry): keeps the speed it
// is moved to (animated over the given time) and the unit, and draws a plain gauge: a ring, a
// pointer at speed/100 of the ring's sweep, and the speed and unit as text.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PointerSpeedometer extends View {

    private static final float START_DEGREE = 135f;
    private static final float SWEEP_DEGREE = 270f;
    private static final float FULL_SCALE = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private ValueAnimator speedAnimator;
    private float speed;
    private float currentSpeed;
    private String unit = "Km/h";

    public PointerSpeedometer(Context context) {
        super(context);
        init();
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointerSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.GRAY);
        pointerPaint.setStrokeWidth(4 * density);
        pointerPaint.setColor(Color.RED);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Moves to the speed over moveDuration milliseconds, from wherever the gauge is now. */
    public void speedTo(float speed, long moveDuration) {
        this.speed = speed;
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, speed);
        speedAnimator.setDuration(moveDuration);
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSpeed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        speedAnimator.start();
    }

    /** The speed last moved to. */
    public float getSpeed() {
        return speed;
    }

    /** The speed the gauge shows now (during a move, between the old and the new speed). */
    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float inset = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - size / 2 + inset, cy - size / 2 + inset, cx + size / 2 - inset, cy + size / 2 - inset);
        canvas.drawArc(ring, START_DEGREE, SWEEP_DEGREE, false, ringPaint);
        float fraction = Math.max(0f, Math.min(1f, currentSpeed / FULL_SCALE));
        double angle = Math.toRadians(START_DEGREE + SWEEP_DEGREE * fraction);
        float length = ring.width() / 2 - inset;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), pointerPaint);
        textPaint.setTextSize(size / 6);
        canvas.drawText(String.valueOf((int) currentSpeed), cx, cy + size / 4, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText(unit == null ? "" : unit, cx, cy + size / 4 + size / 9, textPaint);
    }
}
