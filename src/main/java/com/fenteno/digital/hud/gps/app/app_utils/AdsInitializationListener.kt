/*
 * Implements the Mobile Ads initialization callback, but does nothing with the completion status.
 */
package com.fenteno.digital.hud.gps.app.app_utils

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdsInitializationListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
}
