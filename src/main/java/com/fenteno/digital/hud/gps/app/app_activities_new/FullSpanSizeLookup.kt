/*
 * Span lookup that gives every item both columns of a two-column grid, one item per row.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import androidx.recyclerview.widget.GridLayoutManager

class FullSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return 2
    }
}
