// Stand-in for eo's BatteryMeterView (not served by any registry): keeps the charge level and the
// charging state, and draws a plain battery: an outline filled up to the level (green while
// charging, grey otherwise).
package eo.view.batterymeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatteryMeterView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Integer chargeLevel;
    private boolean charging;

    public BatteryMeterView(Context context) {
        super(context);
        init();
    }

    public BatteryMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.DKGRAY);
    }

    /** The level in percent, or null when unknown. */
    public Integer getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(Integer chargeLevel) {
        this.chargeLevel = chargeLevel == null ? null : Math.max(0, Math.min(100, chargeLevel));
        invalidate();
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = outlinePaint.getStrokeWidth();
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float capHeight = height / 10;
        canvas.drawRect(width / 3, stroke / 2, width * 2 / 3, capHeight, outlinePaint);
        canvas.drawRect(stroke / 2, capHeight, width - stroke / 2, height - stroke / 2, outlinePaint);
        if (chargeLevel != null) {
            levelPaint.setColor(charging ? Color.GREEN : Color.LTGRAY);
            float bodyHeight = height - capHeight - 2 * stroke;
            float top = height - stroke - bodyHeight * chargeLevel / 100f;
            canvas.drawRect(stroke, top, width - stroke, height - stroke, levelPaint);
        }
    }
}
