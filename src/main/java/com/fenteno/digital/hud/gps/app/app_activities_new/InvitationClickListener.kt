/*
 * Opens the share-room dialog when the invitation area is tapped. ShareLinkCallback gets this
 * listener so it can reach the activity.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.view.View

import app.dialogs.ShareRoomLinkDialog

class InvitationClickListener(internal val activity: RoomActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            ShareRoomLinkDialog(activity, ShareLinkCallback(this)).show()
        } catch (e: Exception) {

        }

    }

}
