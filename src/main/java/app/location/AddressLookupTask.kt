package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import android.util.Log
import com.google.android.gms.maps.model.LatLng

/**
 * This AysncTask will convert current Lat long to the Text address. It will notify the user by failed and successful-
 * callbacks.
 * @property mContext reference of context to be used for information in the task.
 * @property latLng And LatLng object corroseponding to the current location.
 * @property callBack A call of interface type to callback the user if the location is found (or) not.
 */
class AddressLookupTask(
        private val mContext: Context,
        private val latLng: LatLng,
        private val callBack: AddressCallback
) : AsyncTask<Void?, Void?, String?>() {
    private val TAG = "AddressAsynchTask:"

    /**
     * This interface will be used to communicate the status of the address-lookup task.
     */
    interface AddressCallback {

        /**
         * This is to inform user that the address-lookup was successful.
         * @param address Address in the text format.
         */
        fun onSuccessLocationFetched(address: String?)

        /**
         * This is to inform the user that the address lookup was failed.
         */
        fun onFailedLocationFetched()
    }

    @SuppressLint("LogNotTimber")
    override fun doInBackground(vararg params: Void?): String {

        val geocoder = Geocoder(mContext)
        var addresses: List<Address>? = null
        // Without a geocoder backend the lookup is skipped and the placeholder text is returned.
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one result. Any exception here, including from the cast, is
                // swallowed and falls through to the placeholder.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1) as ArrayList<Address>
                return if (addresses!!.size > 0) {
                    addresses[0].getAddressLine(0)
                } else {
                    "User Location"
                }

            } catch (e: Exception) {
            }
        }
        return "User Location"
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // doInBackground never returns null, so only the success callback runs, possibly with the
        // placeholder text instead of an address.
        if (result != null) {
            Log.d(TAG, " onSuccessLocationFetched $result")
            callBack.onSuccessLocationFetched(result)
        } else {
            Log.d(TAG, " onFailedLocationFetched ")
            callBack.onFailedLocationFetched()
        }
    }

}
