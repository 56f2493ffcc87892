package com.pelsanex.bmiweighttracker.data.model

/**
 * A named whole number whose value may be null, meaning no value is held.
 */
open class IntPreference(val name: String, val value: Int?)
