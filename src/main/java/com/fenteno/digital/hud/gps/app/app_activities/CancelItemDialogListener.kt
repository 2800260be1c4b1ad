/*
 * Listener for the Cancel button on the single-trip delete dialog; it dismisses that dialog.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.content.DialogInterface

class CancelItemDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
