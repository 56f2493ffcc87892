/*
 * Holds a fixed, ordered list of food categories. Each entry pairs a four-digit code string with a
 * display name and a drawable resource for its icon.
 */
package com.pelsanex.caloriesinfood.data

import com.pelsanex.caloriesinfood.R
import com.pelsanex.caloriesinfood.model.CategoryFood

@Suppress("unused")
object Data {

    /**
     * The codes are strings so that leading zeros, as in "0100", are kept. They rise by 100 up to
     * "2200" and then jump to "2500" and "3500", so a category's position in the list cannot be
     * worked out from its code. There are 24 entries, and the list keeps the order written here.
     */
    val foodCategories: List<CategoryFood> = listOf(
        CategoryFood("0100", "Dairy and Egg Products", R.drawable.onediaryandegg),
        CategoryFood("0200", "Spices and Herbs", R.drawable.twospicesandherbs),
        CategoryFood("0300", "Baby Foods", R.drawable.threebabyfood),
        CategoryFood("0400", "Fats and Oils", R.drawable.fourfatsadnoils),
        CategoryFood("0500", "Poultry Products", R.drawable.fivepoultryproduct),
        CategoryFood("0600", "Soups, Sauces, and Gravies", R.drawable.sixsoup),
        CategoryFood("0700", "Sausages and Luncheon Meats", R.drawable.sevensausages),
        CategoryFood("0800", "Breakfast Cereals", R.drawable.eightcereals),
        CategoryFood("0900", "Fruits and Fruit Juices", R.drawable.ninefruits),
        CategoryFood("1000", "Pork Products", R.drawable.tenporkproducts),
        CategoryFood("1100", "Vegetables and Vegetable Products", R.drawable.elevenvegetables),
        CategoryFood("1200", "Nut and Seed Products", R.drawable.twelvenutproducts),
        CategoryFood("1300", "Beef Products", R.drawable.thirteenbeefproducts),
        CategoryFood("1400", "Beverages", R.drawable.fifteenbeverages),
        CategoryFood("1500", "Finfish and Shellfish Products", R.drawable.sixteenfish),
        CategoryFood("1600", "Legumes and Legume Products", R.drawable.seventeenlegumes),
        CategoryFood("1700", "Lamb, Veal, and Game Products", R.drawable.eighteenlamandveal),
        CategoryFood("1800", "Baked Products", R.drawable.twentybaked),
        CategoryFood("1900", "Sweets", R.drawable.twonesweets),
        CategoryFood("2000", "Cereal Grains and Pasta", R.drawable.twtwocerealgrainsandpasta),
        CategoryFood("2100", "Fast Foods", R.drawable.twthreefastfood),
        CategoryFood("2200", "Meals, Entrees, and Sidedishes", R.drawable.twfourmealsentrees),
        CategoryFood("2500", "Snacks", R.drawable.twfivesnacks),
        CategoryFood("3500", "Ethnic Foods", R.drawable.twfiveethnic)
    )
}
