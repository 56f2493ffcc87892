/*
 * A named boolean setting whose value may be null.
 */
package com.pelsanex.bmiweighttracker.data.model

open class BooleanPreference(val name: String, val value: Boolean?)
