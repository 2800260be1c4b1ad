/*
 * Shows a cancellable intro dialog whose confirm button can record a don't-show-again choice in
 * SavingHelper. The layout is inflated in onCreate before initViews looks up its views. Tapping
 * the detail text ticks the checkbox, and cvAllow reads that checkbox only at the moment it is
 * tapped.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.AppHelper
import app.util.SavingHelper
import com.fenteno.digital.hud.gps.app.R

class ServiceIntroDialog(context: Context) : Dialog(context) {
    private val mContext = context
    private val savingHelper = SavingHelper(mContext)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A back press or an outside tap closes the dialog without changing serviceDialogStatus.
        setCancelable(true)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_service_intro)
        initViews()
    }

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvDetail).setOnClickListener {
            // This always sets the box to checked rather than toggling it, so repeated taps cannot
            // clear it.
            findViewById<CheckBox>(R.id.cbDontShow).isChecked = true
        }
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cbDontShow).isChecked) {
                // don't show again checked
                savingHelper.serviceDialogStatus = false
            }
            dismissDialog()
        }
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            AppHelper.goToPrivacyPolicy(mContext)
        }
    }
}
