/*
 * Checks whether the GPS provider is enabled and, if not, shows a non-cancelable dialog whose
 * buttons either open the system location settings or cancel. The positive listener keeps the
 * context it was built with so it can launch settings, while the negative listener is a single
 * shared object.
 */
package app.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

class LocationServicesChecker {

    companion object {

        fun checkForLocationServices(mContext: Context) {

            val locationManager: LocationManager =
                    mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Only the GPS provider is checked, so having network-based location alone still
            // triggers the dialog.
            var isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            if (!isGpsEnabled) {
                showLocationAlertDialogToUser(mContext)
            }

        }

        /**
         * Show an alert dialog on location disable
         */
        fun showLocationAlertDialogToUser(mContext: Context) {
            val alertDialogBuilder = AlertDialog.Builder(mContext)

            // Not cancelable, so back or an outside tap won't dismiss it; the user must press one
            // of the buttons.
            alertDialogBuilder.setMessage("Enable Location to use speedometer.")
                    .setCancelable(false)
                    .setPositiveButton(
                            "Enable Location",
                            LocationSettingsClickListener(mContext)
                    )

            alertDialogBuilder.setNegativeButton("Cancel", DialogCancelClickListener)

            var alert = alertDialogBuilder.create()
            // A failure while showing, such as a context with no window, is ignored and the user
            // sees no prompt.
            try {
                alert.show()
            }catch (e:Exception){

            }
        }

        /**Click listener for settings button in alert dialog which is redirecting to location settings
         */
        class LocationSettingsClickListener(mContext: Context) : DialogInterface.OnClickListener {
            val mContext = mContext
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Opens the location source settings screen; the dialog dismisses itself after the
                // button click.
                mContext.startActivity(intent)
            }
        }

        /** click listener for cancel button in alert dialog
         */
        object DialogCancelClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // cancel also dismisses the dialog.
                dialog!!.cancel()
            }
        }
    }
}
