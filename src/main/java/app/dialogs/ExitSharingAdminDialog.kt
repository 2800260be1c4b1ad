/*
 * Shows a cancelable exit dialog with three choices. Tapping cvFirstExit reports
 * onExitedWithTerminateRoom, tapping cvSecondExit reports onExitedWithKeepRoom, and tapping
 * cvThirdExit only closes the dialog. onCreate sets the layout and binds the buttons, then
 * AdManager.loadSpeedoNativeAd fills nativeContainer.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import app.ads.AdManager
import app.callback.RoomExitListener
import com.fenteno.digital.hud.gps.app.R

class ExitSharingAdminDialog(context: Context, callBack: RoomExitListener) : Dialog(context) {

    private var mContext: Context = context
    private var callBack: RoomExitListener = callBack

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This dialog can be cancelled with back or an outside tap, which closes it without
        // calling either RoomExitListener method.
        setCancelable(true)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_exit_sharing_admin)
        initViews()
        initNativeAd()
    }

    private fun initNativeAd() {
        AdManager.loadSpeedoNativeAd(mContext, findViewById<LinearLayout>(R.id.nativeContainer))
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvFirstExit).setOnClickListener {
            callBack.onExitedWithTerminateRoom()
            dismissDialog()
        }
        findViewById<CardView>(R.id.cvSecondExit).setOnClickListener {
            callBack.onExitedWithKeepRoom()
            dismissDialog()
        }
        // Closes the dialog without any callback, the same result as cancelling it.
        findViewById<CardView>(R.id.cvThirdExit).setOnClickListener {
            dismissDialog()
        }
    }
}
