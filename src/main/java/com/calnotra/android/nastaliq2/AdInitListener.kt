/*
 * Receives the Mobile Ads SDK initialization callback from MainActivity and takes no action on it.
 */
package com.calnotra.android.nastaliq2

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }
}
