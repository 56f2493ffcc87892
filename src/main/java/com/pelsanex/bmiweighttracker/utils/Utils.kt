/*
 * Formats weights and heights for display, converting to imperial units when asked, and compares a
 * weight with a category's healthy range for a given height. Weights come in as kilograms and
 * heights as centimetres; getMinWeight and getMaxWeight are also read as kilograms, since
 * getWeightRange converts them with kgToLb. formatToDecimals is the number formatter the other
 * methods share.
 */
package com.pelsanex.bmiweighttracker.utils

import android.app.ActivityManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.model.Category
import java.text.DecimalFormat
import kotlin.math.roundToInt

@Suppress("unused")
object Utils {

    /**
     * The conversion happens before rounding, so 70.0 gives "154.3lb" in imperial and "70.0kg"
     * otherwise.
     */
    fun Double.formatWeight(imperial: Boolean) : String = if (imperial) {
        "${kgToLb().formatToDecimals(1)}lb"
    } else {
        "${formatToDecimals(1)}kg"
    }

    /**
     * Rounded to whole inches, then split into feet and inches: 180 cm is 70.87 in, shown as
     * 5' 11", and 182 cm is 71.65 in, shown as 6' 0".
     */
    fun Double.formatHeight(imperial: Boolean) : String = if (imperial) {
        "${cmToInch().roundToInt() / 12}' ${cmToInch().roundToInt() % 12}\""
    } else {
        "${formatToDecimals(1)}cm"
    }

    /**
     * The difference is taken in kilograms and then converted. For example, a weight of 50 against
     * a minimum of 55 gives "-5.0kg", or "-11.0lb" in imperial. A weight inside the range,
     * including one equal to either bound, gives a check mark.
     */
    fun calculateOffset(category: Category, imperial: Boolean, weight: Double, height: Double) : String = when {
        weight < category.getMinWeight(height) -> "-" + (category.getMinWeight(height) - weight).formatWeight(imperial)
        weight > category.getMaxWeight(height) -> "+" + (weight - category.getMaxWeight(height)).formatWeight(imperial)
        else -> "\u2713"
    }

    /**
     * Uses the same bounds as calculateOffset, so blue means under the range, red means over it
     * and green means inside it.
     */
    fun calculateColor(context: Context, category: Category, weight: Double, height: Double) : Int = ContextCompat.getColor(
        context,
        when {
            weight < category.getMinWeight(height) -> R.color.colorBlue
            weight > category.getMaxWeight(height) -> R.color.colorRed
            else -> R.color.colorGreen
        }
    )

    fun Category.getWeightRange(height: Double, imperial: Boolean): String = if (imperial)
        /**
         * String.format follows the default locale, so the decimal separator here can differ from
         * the '.' that formatToDecimals always uses.
         */
        String.format("%.1f - %.1f lb", getMinWeight(height).kgToLb(), getMaxWeight(height).kgToLb())
    else
        String.format("%.1f - %.1f kg", getMinWeight(height), getMaxWeight(height))

    /**
     * Builds a DecimalFormat pattern: 1 gives "#0.0" and 0 or any negative count gives "#0".
     * Digits are grouped in threes with a space, so 12345.67 with 1 decimal gives "12 345.7".
     */
    fun Double.formatToDecimals(decimals: Int): String = StringBuilder("#0").apply {
        if (decimals > 0) {
            append(".")
        }
        for (i in 0 until decimals) {
            append("0")
        }
    }.let {
        DecimalFormat(it.toString()).apply {
            decimalFormatSymbols = decimalFormatSymbols.apply {
                groupingSeparator = ' '
                decimalSeparator = '.'
            }
            groupingSize = 3
            isGroupingUsed = true
        }.format(this)
    }

    /**
     * Checks whether any running service has the same class name as the given class.
     */
    fun <T> Context.isServiceRunning(service: Class<T>) =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Integer.MAX_VALUE)
            .any { it.service.className == service.name }
}
