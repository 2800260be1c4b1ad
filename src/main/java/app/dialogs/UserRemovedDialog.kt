/*
 * Shows a non-cancellable notice built from layout_dialog_user_removed, with an ad slot and one
 * confirm button. The confirm button reports through RoomRemovedListener.onRoomRemoved and then
 * closes the dialog. onCreate wires the button before passing nativeContainer to AdManager.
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
import app.callback.RoomRemovedListener
import com.fenteno.digital.hud.gps.app.R

class UserRemovedDialog(
    context: Context,
    private var callBack: RoomRemovedListener
) : Dialog(context) {
    private val mContext = context


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancelling off, back presses and outside taps are ignored, so the listener call
        // cannot be skipped that way.
        setCancelable(false)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_user_removed)
        initViews()
        initNativeAd()
    }

    /**
     * Exceptions from dismiss are caught and dropped; by then the listener has already run.
     */
    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initNativeAd() {
        val nativeAdPlaceHolder = findViewById<LinearLayout>(R.id.nativeContainer)
        AdManager.loadSpeedoNativeAd(mContext, nativeAdPlaceHolder)
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            callBack.onRoomRemoved()
            dismissDialog()
        }
    }
}
