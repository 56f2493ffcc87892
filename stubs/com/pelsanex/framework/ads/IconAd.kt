// Stand-in for the maker's icon ad view (its ad library isn't served here): it plays one of the
// given Lottie animations as the icon; the ad service sends no ads, so a tap opens nothing.
package com.pelsanex.framework.ads

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class IconAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs) {

    fun setAnimations(rawIds: List<Int>) {
        if (rawIds.isEmpty()) return
        setAnimation(rawIds.random())
        playAnimation()
    }
}
