package com.pelsanex.bmiweighttracker.data

import com.pelsanex.bmiweighttracker.data.model.Category

object Data {

    /**
     * Adult BMI categories in ascending order: the first has no lower bound, the last no upper
     * bound, and exactly one is the "Normal" band.
     *
     * The outer bands are the WHO adult classification (severe thinness < 16, moderate 16-17,
     * mild 17-18.5, pre-obese up to 30, obese class I 30-35, class II 35-40, class III >= 40).
     * The normal band follows the desirable BMI by age of the US National Research Council
     * ("Diet and Health", 1989, table 21-1: 19-24 years 19-24, 25-34 years 20-25, 35-44 years
     * 21-26, 45-54 years 22-27, 55-64 years 23-28, 65 and over 24-29), and for women lies one
     * point lower, as in the German Nutrition Society's ranges (men 20-25, women 19-24).
     * Ages under 19 use the youngest adult band.
     */
    fun getBMIValue(age: Int, male: Boolean): List<Category> {
        val byAge = when {
            age < 25 -> 19.0
            age < 35 -> 20.0
            age < 45 -> 21.0
            age < 55 -> 22.0
            age < 65 -> 23.0
            else -> 24.0
        }
        val normalMin = if (male) byAge else byAge - 1
        val normalMax = normalMin + 5
        return listOf(
            Category("Severe thinness", null, 16.0),
            Category("Moderate thinness", 16.0, 17.0),
            Category("Mild thinness", 17.0, normalMin),
            Category("Normal", normalMin, normalMax),
            Category("Overweight", normalMax, 30.0),
            Category("Obese class I", 30.0, 35.0),
            Category("Obese class II", 35.0, 40.0),
            Category("Obese class III", 40.0, null)
        )
    }
}
