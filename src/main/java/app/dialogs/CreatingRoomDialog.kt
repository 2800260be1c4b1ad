/*
 * Shows a dialog from layout_dialog_creating_room that can't be cancelled and has no title.
 * Because back presses and outside taps can't close it, the owner must call the public
 * dismissDialog, which ignores any exception from dismiss.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.fenteno.digital.hud.gps.app.R

class CreatingRoomDialog(context: Context) : Dialog(context) {

    private var mContext: Context = context

    fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_creating_room)
        initViews()
    }

    private fun initViews() {

    }
}
