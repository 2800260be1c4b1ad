/*
 * Shows a non-cancelable confirmation from layout_dialog_exit_sharing. Tapping ivDone reports
 * UserExitListener.onUserExited, while tapping ivCancel only closes the dialog. Once the buttons
 * are bound, a native ad is loaded into nativeContainer.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import app.ads.AdManager
import app.callback.UserExitListener
import com.fenteno.digital.hud.gps.app.R

class ExitSharingDialog(context: Context, callBack: UserExitListener) : Dialog(context) {


    private var mContext: Context = context
    private var callBack: UserExitListener = callBack

    /**
     * Wraps dismiss so that any exception it throws does not escape the click handler.
     */
    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the dialog isn't cancelable, the only way to leave it is one of the two image
        // buttons, and only ivDone calls the listener.
        setCancelable(false)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_exit_sharing)
        initViews()
        initNativeAd()
    }

    private fun initNativeAd() {
        AdManager.loadSpeedoNativeAd(mContext, findViewById<LinearLayout>(R.id.nativeContainer))
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            callBack.onUserExited()
            dismissDialog()
        }
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismissDialog()
        }
    }
}
