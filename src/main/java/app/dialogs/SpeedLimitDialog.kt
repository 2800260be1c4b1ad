/*
 * Asks for a speed limit as a whole number, stores it through SavingHelper and reports it to a
 * SpeedSelectListener. initViews creates the lateinit SavingHelper, so it has to run in onCreate
 * before either button can be tapped. The dialog is not cancellable, so it closes only through
 * ivCancel or a valid ivDone.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import app.callback.SpeedSelectListener
import app.util.SavingHelper
import com.fenteno.digital.hud.gps.app.R

class SpeedLimitDialog(
    context: Context,
    private var callBack: SpeedSelectListener
) : Dialog(context) {
    private lateinit var savingHelper: SavingHelper
    private val mContext = context
    private var speedoMeterUnit = SavingHelper.SPEED_UNIT_KPH


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_speed_limit)
        initViews()
    }

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }


    private fun initViews() {
        savingHelper = SavingHelper(mContext)
        speedoMeterUnit = savingHelper.appSpeedoMeterUnit

        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            setSpeedPreferences()
        }
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismissDialog()
        }
    }

    private fun setSpeedPreferences() {
        // Trimming first lets " 80 " pass. isDigitsOnly then rejects signs and decimals such as
        // "-5" or "60.5", while "0" is accepted.
        val speedLimitString: String = findViewById<EditText>(R.id.etSpeedLimit).text.toString().trim()
        if (speedLimitString.isNotEmpty() && TextUtils.isDigitsOnly(speedLimitString)) {
            // An over-long digit string like "99999999999" makes toInt() throw. The dialog then
            // stays open with nothing saved and asks for a value again.
            try {
                // The limit is stored before the listener is called, and the dialog closes only
                // after both succeed; for "80", both receive 80.
                savingHelper.speedometerSpeedLimit = speedLimitString.trim().toInt()
                callBack.onSpeedSelected(speedLimitString.trim().toInt())
                dismissDialog()
            } catch (ignored: Exception) {
                Toast.makeText(mContext, "Please enter speed limit value.", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Empty or non-digit input keeps the dialog open and shows the same prompt.
            Toast.makeText(mContext, "Please enter speed limit value.", Toast.LENGTH_SHORT).show()
        }
    }
}
