/*
 * Cancel handler for the single-item delete dialog; it only dismisses it and throws on null.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.DialogInterface

class CancelDeleteItemListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
