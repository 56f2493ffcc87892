package com.pelsanex.bmiweighttracker.data.model

/**
 * A named text whose value may be null, meaning no value is held.
 */
open class StringPreference(val name: String, val value: String?)
