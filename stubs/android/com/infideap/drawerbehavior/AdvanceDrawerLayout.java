// Stand-in for infideap's AdvanceDrawerLayout (not served by any registry): an AndroidX
// DrawerLayout that records which drawer gets the custom behaviour and the contrast threshold;
// the drawers open and close as a plain DrawerLayout's, without the library's scaled content.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashSet;
import java.util.Set;

public class AdvanceDrawerLayout extends DrawerLayout {

    private final Set<Integer> customBehaviorGravities = new HashSet<>();
    private float contrastThreshold;

    public AdvanceDrawerLayout(Context context) {
        super(context);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void useCustomBehavior(int gravity) {
        customBehaviorGravities.add(gravity);
    }

    public void setContrastThreshold(float contrastThreshold) {
        this.contrastThreshold = contrastThreshold;
    }
}
