/*
 * Static helpers that launch outside screens from URL or text string resources, check connectivity
 * and label battery states, plus constants and two mutable values shared through the companion.
 * The launch helpers build an Intent and call startActivity on the given context, swallowing
 * failures so a missing handler leaves the user where they are.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import com.fenteno.digital.hud.gps.app.R

class AppHelper {

    companion object {

        /**
         * Opens the privacy policy string resource as a URI with ACTION_VIEW; any exception, such
         * as no app able to view it, is dropped silently.
         */
        fun goToPrivacyPolicy(mContext: Context) {
            try {
                mContext.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(mContext.getString(R.string.privacy_app_string))
                        )
                )
            } catch (e: Exception) {
            }
        }


        fun isNetworkAvailable(mContext: Context): Boolean {
            val connectivityManager =
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A failure while reading the active network is treated as no network, so the method
            // returns false rather than throwing.
            val activeNetworkInfo = try {
                connectivityManager.activeNetworkInfo
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // True only when an active network exists and reports connected; no active network
            // gives false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        fun moreAppsOnPlayStore(mContext: Context) {
            try {
                mContext.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(mContext.getString(R.string.more_app_string))
                        )
                )
            } catch (e: Exception) {
            }

        }

        fun rateOurAppOnPlayStore(mContext: Context) {
            try {
                mContext.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(mContext.getString(R.string.rate_app_string))
                        )
                )
            } catch (e: Exception) {
            }

        }

        fun shareOurApp(mContext: Context) {
            try {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                val shareMessage = mContext.getString(R.string.share_app_string)
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                // The chooser lets the user pick the target app for the plain-text share message
                // each time.
                mContext.startActivity(Intent.createChooser(sendIntent, "Share app using."))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        val TRIAL_ROOM_TIME: Int = 10
        val PAID_ROOM_TIME: Int = 30
        val ROOM_USERS_LIMIT: Int = 5


        /**
         * Mutable companion fields live for the whole process and are shared by every caller, with
         * no synchronisation.
         */
        var roomName = "Sharing Room"

        var hostDetailsFetched = false

        /**
         * Maps BatteryManager status codes to labels; any code outside the five listed, as well as
         * BATTERY_STATUS_UNKNOWN itself, yields "Unknown".
         */
        fun getStatusString(status: Int): String {
            when (status) {
                BatteryManager.BATTERY_STATUS_UNKNOWN -> return "Unknown"
                BatteryManager.BATTERY_STATUS_CHARGING -> return "Charging"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> return "Discharging"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> return "Not Charging"
                BatteryManager.BATTERY_STATUS_FULL -> return "Full"
                else -> return "Unknown"
            }
        }

        /**
         * Each of these string constants has a value equal to its own name.
         */
        val BROADCAST_ACTION = "BROADCAST_ACTION"
        val CHANNEL_NAME = "CHANNEL_NAME"
        val CHANNEL_DESCRIPTION = "CHANNEL_DESCRIPTION"
        val CHANNEL_ID = "CHANNEL_ID"

    }
}
