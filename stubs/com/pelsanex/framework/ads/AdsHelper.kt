// Stand-in for the maker's ad library (the ad service is not here): no ad is ever shown. A
// rewarded ad counts as watched and closed at once, so its reward is granted.
package com.pelsanex.framework.ads

import android.app.Activity

object AdsHelper {
    fun showInterstitial(activity: Activity, placement: String? = null) {
    }

    fun showRewardedAd(activity: Activity, onRewarded: () -> Unit) {
        activity.runOnUiThread(onRewarded)
    }
}
