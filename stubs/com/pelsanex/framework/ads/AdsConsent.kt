// Stand-in for the ads consent form of the maker's ad library (the ad service is not here): no
// consent form is ever available, so the settings keep their ads section hidden. Like the
// library's consent check, the answer arrives later on the main thread, not during the call.
package com.pelsanex.framework.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object AdsConsent {
    fun isConsentFormAvailable(activity: Activity, onResult: (available: Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post { onResult(false) }
    }

    fun openConsentForm(activity: Activity) {
    }
}
