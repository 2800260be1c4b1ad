/*
 * Shows a non-cancelable, untitled dialog with a transparent window background that asks the user
 * to allow a permission. onCreate sets up the window and inflates the layout. initViews then wires
 * the two cards: Allow reports to the PermissionListener and closes, and Cancel only closes.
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
import com.airbnb.lottie.LottieAnimationView
import com.fenteno.digital.hud.gps.app.R

class BackgroundPermissionDialog(context: Context,private var callBack: PermissionListener) : Dialog(context) {

    private var mContext = context


    /**
     * Closes the dialog and swallows any exception dismiss() throws, so the click handler always
     * finishes quietly.
     */
    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initViews() {

        findViewById<LottieAnimationView>(R.id.topAnim).loop(true);

        // The listener is told before the dialog closes. Cancel makes no call, so a refusal never
        // reaches the listener.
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
        setCancelable(false)
        val window = this.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_background_permission)
        initViews()
    }
}
