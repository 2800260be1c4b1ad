/*
 * Shows a non-cancellable notice with an ad slot and a single confirm button. onCreate removes the
 * title bar and background, inflates the layout, wires the button, then hands the nativeContainer
 * layout to AdManager. Tapping cvAllow calls the RoomRemovedListener first and only then closes
 * the dialog.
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

class RoomRemovedDialog(
    context: Context,
    private var callBack: RoomRemovedListener
) : Dialog(context) {
    private val mContext = context


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been set.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_room_removed)
        initViews()
        initNativeAd()
    }

    /**
     * Any exception thrown by dismiss is caught and dropped, so it does not propagate out of the
     * button's click handler.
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
