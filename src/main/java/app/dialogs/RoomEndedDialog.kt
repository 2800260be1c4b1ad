/*
 * Shows a notice, which cannot be cancelled, that a room's time has run out, with a native ad
 * underneath. The stated minutes come from AppHelper.PAID_ROOM_TIME when BillingPreferences
 * reports any subscription, and from TRIAL_ROOM_TIME otherwise. The cvAllow card is the dialog's
 * only button: it calls RoomRemovedListener.onRoomRemoved before closing.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.ads.AdManager
import app.ads.BillingPreferences
import app.callback.RoomRemovedListener
import app.util.AppHelper
import com.fenteno.digital.hud.gps.app.R

class RoomEndedDialog(context: Context, private var callBack: RoomRemovedListener) : Dialog(context) {

    private var mContext: Context = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private lateinit var purchaseHelper: BillingPreferences

    private fun initNativeAd() {
        AdManager.loadSpeedoNativeAd(mContext, findViewById<LinearLayout>(R.id.nativeContainer))
    }
    private fun initViews() {
        purchaseHelper = BillingPreferences(mContext)
        // A subscription to any package selects the paid duration.
        if (purchaseHelper.isAnyPackageSubscribed()) {
            findViewById<TextView>(R.id.tvDetails).setText("Room time of ${AppHelper.PAID_ROOM_TIME} minutes has been completed.")
        }else{
            findViewById<TextView>(R.id.tvDetails).setText("Room time of ${AppHelper.TRIAL_ROOM_TIME} minutes has been completed.")
        }
        findViewById<CardView>(R.id.cvAllow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callBack.onRoomRemoved()
                dismissDialog()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot dismiss the dialog, so the only way to close it
        // is cvAllow, which always runs the callback first.
        setCancelable(false)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_room_ended)
        initViews()
        // The ad is loaded after the content view exists, because it needs the nativeContainer
        // view from the layout.
        initNativeAd()
    }
}
