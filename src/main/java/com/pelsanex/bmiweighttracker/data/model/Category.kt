/*
 * A BMI category's label and bounds, which can be turned back into weights for a given height.
 */
package com.pelsanex.bmiweighttracker.data.model

class Category(var text: String, var minBMI: Double? = null, var maxBMI: Double? = null) {

    fun getMinWeight(height: Double): Double = minBMI!! * height * height / 10000

    fun getMaxWeight(height: Double): Double = maxBMI!! * height * height / 10000
}
