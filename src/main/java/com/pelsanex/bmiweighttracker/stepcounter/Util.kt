package com.pelsanex.bmiweighttracker.stepcounter

import java.util.Calendar

object Util {
    /**
     * Today's date as the key of the steps table: local midnight in milliseconds.
     */
    fun getToday(): Long {
        val c = Calendar.getInstance()
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.timeInMillis
    }
}
