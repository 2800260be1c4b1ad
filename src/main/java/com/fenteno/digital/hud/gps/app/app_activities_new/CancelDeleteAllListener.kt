/*
 * Cancel handler for the delete-all dialog; it only dismisses it and throws on null.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.DialogInterface

class CancelDeleteAllListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
