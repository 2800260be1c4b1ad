/*
 * Shares the room link when the share dialog reports a sharing id. The plain-text content is the
 * saved deepLinkingUrlId, sent through the system chooser.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent

import app.callback.SharingIdListener

class ShareLinkCallback(private val listener: InvitationClickListener) : SharingIdListener {
    override fun onSharingIdShared(sharingId: String?) {
        try {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, listener.activity.savingHelper.deepLinkingUrlId)
            }
            listener.activity.startActivity(Intent.createChooser(sendIntent, "Share Link using..."))
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

}
