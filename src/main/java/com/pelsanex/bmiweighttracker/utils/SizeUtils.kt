/*
 * Converts dp and sp sizes to pixels using the display metrics of the given context.
 */
package com.pelsanex.bmiweighttracker.utils

import android.content.Context
import android.util.TypedValue

object SizeUtils {

    fun dp2px(context: Context, dpVal: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal.toFloat(), context.resources.displayMetrics
        )
    }

    /**
     * Unlike dp, an sp value also scales with the user's font size setting, so two equal inputs
     * can give different pixel values.
     */
    fun sp2px(context: Context, spVal: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spVal.toFloat(), context.resources.displayMetrics
        )
    }
}
