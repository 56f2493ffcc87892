// Stand-in for the maker's billing library (not served): no purchase can be made here, so premium
// is false. Only a test's own call to setPremiumForTest changes that.
package com.pelsanex.framework.subscription

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object SubscriptionHelper {
    private val _premiumStatus = MutableLiveData(false)
    val premiumStatus: LiveData<Boolean> = _premiumStatus

    fun hasPremium(): Boolean = _premiumStatus.value == true

    @VisibleForTesting
    fun setPremiumForTest(premium: Boolean) {
        _premiumStatus.value = premium
    }
}
