/*
 * A named double setting whose value may be null.
 */
package com.pelsanex.bmiweighttracker.data.model

open class DoublePreference(val name: String, val value: Double?)
