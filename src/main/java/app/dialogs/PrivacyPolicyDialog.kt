/*
 * Shows the privacy notice in a cancelable dialog with a "don't show" check box. Tapping the
 * detail text ticks that box. The Allow card writes privacyDialogStatus = false only when the box
 * is ticked and then closes; otherwise the stored status stays as it was. The policy link opens
 * the policy through AppHelper and closes without recording anything.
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

class PrivacyPolicyDialog(context: Context) : Dialog(context) {

    private var mContext = context
    /**
     * Created when the dialog is constructed, so it is ready before any click handler runs.
     */
    private var savingHelper = SavingHelper(mContext)

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvDetail).setOnClickListener {
            // Only ever ticks the box; it never clears it.
            findViewById<CheckBox>(R.id.cbDontShow).isChecked = true
        }
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cbDontShow).isChecked) {
                savingHelper.privacyDialogStatus = false
            }

            dismissDialog()
        }

        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            AppHelper.goToPrivacyPolicy(mContext)
            dismissDialog()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        val window = this.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_privacy_sign_in)
        initViews()
    }
}
