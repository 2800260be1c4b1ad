/*
 * Asks the user to rate the app in a cancelable, untitled dialog with a transparent background.
 * The Allow card hands off to AppHelper.rateOurAppOnPlayStore and then closes. Cancel, back press
 * or an outside tap close it with no other action.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.cardview.widget.CardView
import app.util.AppHelper
import com.fenteno.digital.hud.gps.app.R

class RateAppDialog(context: Context) : Dialog(context) {

    private var mContext = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            // Nothing is recorded after either choice, so this class keeps no memory of whether
            // the user rated.
            AppHelper.rateOurAppOnPlayStore(mContext)
            dismissDialog()
        }
        findViewById<CardView>(R.id.cvCancel).setOnClickListener {
            dismissDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        val window = this.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_rate_app)
        initViews()
    }
}
