// Stand-in for the showcase library's GuideView (smartdevelop.ir.eram.showcaseviewlib, not served
// by any registry): an overlay added over the activity's window that dims everything but the
// target view and shows a title and content text beside it; a tap anywhere dismisses it and tells
// the guide listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's GuideView, this stub draws no indicator line or circle and plays no show or
 * dismiss animation. The target is left undimmed only as a plain rectangle.
 */
public class GuideView extends FrameLayout {

    /** Where the message goes: auto puts it below the target, or above when the target is low. */
    public enum Gravity {
        /**
         * Each enum here has just one value, while the library's enums have more, such as a centre
         * gravity and other dismiss types.
         */
        auto
    }

    /** What dismisses the guide: anywhere means any tap. */
    public enum DismissType {
        anywhere
    }

    public interface GuideListener {
        void onDismiss(View view);
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private Gravity gravity;
        private DismissType dismissType;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            GuideView guideView = new GuideView(context, targetView);
            if (gravity != null) {
                guideView.gravity = gravity;
            }
            if (dismissType != null) {
                guideView.dismissType = dismissType;
            }
            guideView.guideListener = guideListener;
            return guideView;
        }
    }

    private final View target;
    private final LinearLayout messageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Paint dimPaint = new Paint();
    private final Rect targetRect = new Rect();
    private Gravity gravity = Gravity.auto;
    private DismissType dismissType = DismissType.anywhere;
    private GuideListener guideListener;
    private boolean showing;

    private GuideView(Context context, View target) {
        super(context);
        this.target = target;
        setWillNotDraw(false);
        dimPaint.setColor(Color.argb(0xB3, 0, 0, 0));

        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        messageView = new LinearLayout(context);
        messageView.setOrientation(LinearLayout.VERTICAL);
        messageView.setBackgroundColor(Color.WHITE);
        messageView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setVisibility(GONE);
        messageView.addView(titleView);
        messageView.addView(contentView);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContentText(String contentText) {
        contentView.setText(contentText);
        contentView.setVisibility(VISIBLE);
    }

    public void setTitleTextSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setContentTextSize(int size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Adds the guide over the whole window of the activity it was built with. */
    public void show() {
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
        showing = true;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (guideListener != null) {
            guideListener.onDismiss(target);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissType == DismissType.anywhere) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(other);
        targetRect.set(other[0] - own[0], other[1] - own[1],
                other[0] - own[0] + target.getWidth(), other[1] - own[1] + target.getHeight());
        float x = Math.max(0, Math.min(targetRect.left, getWidth() - messageView.getWidth()));
        boolean below = gravity == Gravity.auto && targetRect.centerY() < getHeight() / 2;
        float y = below ? targetRect.bottom : targetRect.top - messageView.getHeight();
        messageView.setX(x);
        messageView.setY(Math.max(0, y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, targetRect.top, dimPaint);
        canvas.drawRect(0, targetRect.bottom, width, height, dimPaint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect.right, targetRect.top, width, targetRect.bottom, dimPaint);
    }
}
