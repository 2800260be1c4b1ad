/*
 * GridLayoutManager that passes each constructor straight to its parent and changes only one
 * behaviour: it turns off predictive item animations.
 */
package com.fenteno.digital.hud.gps.app.app_utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations rely
     * on, so item changes animate from the final layout only.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
