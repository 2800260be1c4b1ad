/*
 * Shows the stored deep-link id with actions to confirm, cancel, copy it or share the app. The
 * confirm and copy actions read ServerPrefsHelper.deepLinkingUrlId when they are tapped. The
 * tvDetails2 label is filled only once, in initViews, and keeps the value from when the dialog was
 * created. Confirming passes the id to the SharingIdListener before the dialog closes.
 */
package app.dialogs

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import app.callback.SharingIdListener
import app.util.AppHelper
import app.util.ServerPrefsHelper
import com.fenteno.digital.hud.gps.app.R

class ShareRoomLinkDialog(
    context: Context,
    private var callBack: SharingIdListener
) : Dialog(context) {
    private val mContext = context
    private val serverPrefsHelper = ServerPrefsHelper(mContext)
    private var clipboardManager: ClipboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_share_room_link)
        initViews()
    }

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    private fun initViews() {
        // The clipboard service is fetched once here and kept for the copy handler, which checks
        // it for null before using it.
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            callBack.onSharingIdShared(serverPrefsHelper.deepLinkingUrlId)
            dismissDialog()
        }
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismissDialog()
        }
        findViewById<ImageView>(R.id.ivDetails2).setOnClickListener {
            // Copying is skipped when the id equals "none"; in that case the tap does nothing and
            // no toast appears.
            if (serverPrefsHelper.deepLinkingUrlId != "none"
                && clipboardManager != null
            ) {
                Log.d("dsafsad", serverPrefsHelper.deepLinkingUrlId.toString())
                clipboardManager!!.text = serverPrefsHelper.deepLinkingUrlId
                Toast.makeText(mContext, "Link Copied to clipboard.", Toast.LENGTH_SHORT).show()
            }
        }
       findViewById<CardView>(R.id.cvShareApp).setOnClickListener {
            AppHelper.shareOurApp(mContext)
        }
        // This is set once per onCreate, so a later change to the stored id shows up only in the
        // copy and confirm actions.
        findViewById<TextView>(R.id.tvDetails2).text = serverPrefsHelper.deepLinkingUrlId
    }
}
