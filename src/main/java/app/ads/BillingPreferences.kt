/*
 * Reads purchase flags from the private "BillingPrefs" shared preferences to tell whether a
 * subscription is active and whether ads should be shown.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences

class BillingPreferences(private var mContext: Context) {

    private var preferences: SharedPreferences = mContext.getSharedPreferences("BillingPrefs",Context.MODE_PRIVATE)

    fun isAnyPackageSubscribed(): Boolean{
        return preferences.getBoolean("id_sub_one_month", false) ||
                preferences.getBoolean("id_sub_six_month", false) ||
                preferences.getBoolean("id_sub_one_year", false)
    }

    fun shouldPutAds(): Boolean{
        // A missing key reads as false, so ads are shown until remove_ads is stored as true.
        return !preferences.getBoolean("remove_ads", false)
    }

}
