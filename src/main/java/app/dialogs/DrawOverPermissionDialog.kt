/*
 * Presents the draw-over permission prompt in an untitled, transparent-backed dialog that back
 * press and outside taps cannot close. The two cards end it: Allow calls onPermissionsGranted on
 * the listener and then dismisses, and Cancel dismisses without any callback.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.cardview.widget.CardView
import app.callback.PermissionListener
import com.fenteno.digital.hud.gps.app.R

class DrawOverPermissionDialog(context: Context, private var callBack: PermissionListener)
    : Dialog(context) {

    private var mContext = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            callBack.onPermissionsGranted()
            dismissDialog()
        }
        findViewById<CardView>(R.id.cvCancel).setOnClickListener {
            dismissDialog()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancel turned off, the user can leave only through the two cards.
        setCancelable(false)
        val window = this.window
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_draw_over_permission)
        initViews()
    }
}
