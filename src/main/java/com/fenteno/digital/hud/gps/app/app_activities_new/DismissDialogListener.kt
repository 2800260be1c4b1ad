/*
 * Shared click listener that simply closes the dialog it belongs to, used for Cancel buttons.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
