/*
 * Animates an icon between selected and unselected: it scales the icon up or back over 500 ms and
 * tints its drawable in the matching colour.
 */
package com.pelsanex.bmiweighttracker.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelsanex.bmiweighttracker.R

fun ImageView.animateSelect(selected: Boolean) {

    // 1.2 enlarges the icon by 20%, and 1.0 returns it to its natural size.
    val scale = if (selected) 1.2f else 1.0f

    val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", scale)
    val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scale)
    scaleXAnimator.duration = 500
    scaleYAnimator.duration = 500

    val animatorSet = AnimatorSet()
    // Both axes run together, so the icon keeps its aspect ratio while it scales.
    animatorSet.play(scaleXAnimator).with(scaleYAnimator)
    animatorSet.start()

    val color = ContextCompat.getColor(context,
        if (selected) R.color.icon_color else R.color.background_icon)

    // The tint changes at once and is not animated.
    drawable.setTint(color)
}
