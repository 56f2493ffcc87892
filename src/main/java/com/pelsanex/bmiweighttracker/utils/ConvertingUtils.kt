/*
 * Converts between metric and imperial lengths and weights, each by multiplying or dividing by one
 * fixed factor.
 */
package com.pelsanex.bmiweighttracker.utils

fun Double.kgToLb(): Double = this / 0.45359237

fun Double.cmToInch(): Double = this * 0.3937

fun Double.ftToCm(): Double = this / 0.032808

fun Double.inchToCm(): Double = this / 0.3937

fun Double.lbToKg(): Double = this * 0.45359237

fun Double.stToKg(): Double = this * 6.35029318
