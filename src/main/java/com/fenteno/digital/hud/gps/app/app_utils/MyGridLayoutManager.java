package com.fenteno.digital.hud.gps.app.app_utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public MyGridLayoutManager(Context context, int i) {
        super(context, i);
    }

    public MyGridLayoutManager(Context context, int i, int i2, boolean z) {
        super(context, i, i2, z);
    }

    /**
     * Returning false turns off predictive item animations, so the RecyclerView does no pre-layout
     * pass for items moving in or out.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
