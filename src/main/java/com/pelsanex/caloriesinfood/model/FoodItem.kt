/*
 * Holds one food's nutrient values, which AdapterSubCategoryFood treats as amounts per 100 g and
 * scales by its grams setting before showing them.
 */
package com.pelsanex.caloriesinfood.model

class FoodItem {

    var name: String
    var category: String
    var proteins: Double
    var fat: Double
    var carb: Double
    var kcal: Double

    constructor(
        name: String,
        category: String,
        proteins: Double,
        fat: Double,
        carb: Double,
        kcal: Double
    ) {
        this.name = name
        this.category = category
        this.proteins = proteins
        this.fat = fat
        this.carb = carb
        this.kcal = kcal
    }
}
