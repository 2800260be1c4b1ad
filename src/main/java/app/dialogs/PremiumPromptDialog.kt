/*
 * Shows a cancelable, untitled dialog that promotes the subscription offer. Its single wired card
 * opens AppSubscriptionsActivity and then closes the dialog. The only other ways out are back
 * press and outside taps, which setCancelable(true) allows.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.cardview.widget.CardView
import app.core.ResourceIds
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSubscriptionsActivity

class PremiumPromptDialog(context: Context) : Dialog(context) {

    private var mContext = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        findViewById<CardView>(ResourceIds.cvAllow).setOnClickListener {
            // The activity is started before dismissing, so the context is used while the dialog
            // is still showing.
            moveToPremiumActivity()
            dismissDialog()
        }
    }
    private fun moveToPremiumActivity() {
        // Built from the context passed to the constructor, with no flags or extras added.
        val intent = Intent(mContext, AppSubscriptionsActivity::class.java)
        mContext.startActivity(intent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        val window = this.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_in_app)
        initViews()
    }
}
