/*
 * Walks the food section from the home screen's calories card: the category grid, one category's
 * food list with its sort bar and grams field, and search from the grid's menu. follow pops each
 * started intent and builds the target activity from it, which chains the screens. The row readers
 * force a tall layout so that every adapter item becomes a child view. rows keeps only children
 * that have a name label, so the checks cover food rows alone while the adapter's itemCount still
 * counts the other rows. Category titles are checked against Data.foodCategories, while food names
 * and values are written out literally.
 */
package com.pelsanex.caloriesinfood

import com.pelsanex.bmiweighttracker.idle
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.caloriesinfood.data.Data
import com.pelsanex.caloriesinfood.ui.activities.MainFoodActivity
import com.pelsanex.caloriesinfood.ui.activities.SubCategoryActivity
import com.pelsanex.framework.ui.views.SortView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodTest {


    /** Lays the list out tall enough for every row, so all rows are views to read. */
    private fun laidOut(rv: RecyclerView): List<View> {
        // Both specs are EXACTLY, so the list takes 480 by 40000 px and can create a view for
        // every item up to that height. Rows that together exceed 40000 px would be cut off, and
        // the helpers would then see fewer rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 40000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The food rows on screen: name label and the four values, ad rows left out. */
    private fun rows(a: Activity): List<List<String>> =
        laidOut(a.findViewById(R.id.recycle_sub_categories)).mapNotNull { row ->
            row.findViewById<TextView>(R.id.name_sub_category)?.let {
                // The texts come out in this order: name, proteins, fat, carbs, kcal. The tests
                // index 0 for the name and 4 for kcal.
                listOf(R.id.name_sub_category, R.id.input_proteins, R.id.input_fat, R.id.input_carb,
                    R.id.input_kcal).map { id -> row.findViewById<TextView>(id).text.toString() }
            }
        }

    private inline fun <reified T : Activity> follow(from: Activity): T {
        // nextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        val next: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, next.component?.className)
        return Robolectric.buildActivity(T::class.java, next).setup().get().also { idle() }
    }

    /** Home's calories card, then the category grid. */
    private fun openGrid(): MainFoodActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.calories_food).performClick()
        return follow(main)
    }

    private fun openCategory(title: String): SubCategoryActivity {
        val grid = openGrid()
        // An unknown title gives -1. findViewHolderForAdapterPosition(-1) then gives null, and the
        // !! fails the test.
        val index = Data.foodCategories.indexOfFirst { it.title == title }
        // The grid is laid out first so that the tile at index has a view holder to click.
        laidOut(grid.findViewById(R.id.recycle_view_categories))
        grid.findViewById<RecyclerView>(R.id.recycle_view_categories)
            .findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // The opened screen's title must equal the tapped category's title, which proves the tap
        // opened the right category.
        return follow<SubCategoryActivity>(grid).also { assertEquals(title, it.title) }
    }

    @Test
    fun gridShowsCategoriesAndACategoryOnlyItsFoodsSortedByTheChosenColumn() {
        val grid = openGrid()
        val titles = laidOut(grid.findViewById(R.id.recycle_view_categories))
            .map { it.findViewById<TextView>(R.id.title_food).text.toString() }
        assertEquals(24, Data.foodCategories.size)
        assertEquals(Data.foodCategories.map { it.title }, titles)

        // seven fruits: the ad row after the fifth neither hides nor shifts a food row
        val fruits = openCategory("Fruits and Fruit Juices")
        val names = listOf("Apples, raw, with skin", "Pineapple, raw, all varieties", "Bananas, raw",
            "Applesauce, canned, unsweetened", "Apple juice, canned or bottled, unsweetened",
            "Oranges, raw, all commercial varieties", "Grapes, red or green (European type), raw")
        assertEquals(names.map { "$it (100.0g)" }, rows(fruits).map { it[0] })
        // itemCount counts the ad row but rows() does not: 7 foods plus 1 ad row gives 8.
        assertEquals(8, fruits.findViewById<RecyclerView>(R.id.recycle_sub_categories).adapter!!.itemCount)

        val sorts = fruits.findViewById<SortView>(R.id.sort_view)
        // Child 4 is the kcal column, matching index 4 of rows(). Repeated taps cycle through the
        // orders: the first tap gives ascending (42 first), the second descending (89 first), and
        // the third ascending again (42 first).
        sorts.getChildAt(4).performClick()
        assertEquals(listOf("42.00", "46.00", "47.00", "50.00", "52.00", "69.00", "89.00"), rows(fruits).map { it[4] })
        sorts.getChildAt(4).performClick()
        assertEquals(listOf("89.00", "69.00", "52.00", "50.00", "47.00", "46.00", "42.00"), rows(fruits).map { it[4] })
        // Bananas has the most kcal, 89.00, so it leads the descending order.
        assertEquals("Bananas, raw (100.0g)", rows(fruits)[0][0])
        sorts.getChildAt(4).performClick()
        assertEquals("42.00", rows(fruits)[0][4])

        // by name, the second tap flips to Z..A
        sorts.getChildAt(0).performClick(); sorts.getChildAt(0).performClick()
        // sortedDescending uses plain String order, which is case-sensitive. The app's Z..A order
        // must match it for these seven names.
        assertEquals(names.sortedDescending().map { "$it (100.0g)" }, rows(fruits).map { it[0] })
    }

    @Test
    fun gramsRescaleEveryRowAndBadInputLeavesTheList() {
        val beef = openCategory("Beef Products")
        val grams = beef.findViewById<EditText>(R.id.input_grams)
        fun calculate(text: String) {
            grams.setText(text)
            beef.findViewById<View>(R.id.calculate_button).performClick()
            idle()
        }
        // Every value scales by grams / 100. At 250 g the factor is 2.5: the 90% lean beef goes
        // from 20 protein, 10 fat and 176 kcal per 100 g to 50.00, 25.00 and 440.00. Its label
        // becomes "(250.0g)".
        calculate("250")
        val scaled = rows(beef)
        assertEquals(
            listOf(
                listOf("Beef, ground, 90% lean meat / 10% fat, raw (250.0g)", "50.00", "25.00", "0.00", "440.00"),
                listOf("Beef, ground, 80% lean meat / 20% fat, raw (250.0g)", "42.93", "50.00", "0.00", "635.00")
            ),
            scaled
        )
        // Empty and non-numeric input must both leave the list exactly as it was at 250 g, neither
        // reset to 100 g nor cleared.
        calculate("")
        assertEquals(scaled, rows(beef))
        calculate("abc")
        assertEquals(scaled, rows(beef))
    }

    @Test
    fun searchFromTheMenuPutsNamesStartingWithTheQueryFirst() {
        val grid = openGrid()
        // performIdentifierAction runs the search item as if it were tapped. The test then expects
        // a SubCategoryActivity titled "Food".
        grid.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        val search = follow<SubCategoryActivity>(grid)
        assertEquals("Food", search.title)

        val item = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        assertEquals(true, item.isActionViewExpanded)
        val view = item.actionView as SearchView
        // With submit false, only the query text changes, so the list must already filter on text
        // change. "app" matches case-insensitively. Apples, Applesauce and Apple juice start with
        // it and come first, in the order they have in the fruit list. Pineapple and Pie, which
        // contain it later in the name, come after.
        view.setQuery("app", false)
        assertEquals(
            listOf("Apples, raw, with skin", "Applesauce, canned, unsweetened",
                "Apple juice, canned or bottled, unsweetened", "Pineapple, raw, all varieties",
                "Pie, apple, commercially prepared, enriched flour").map { "$it (100.0g)" },
            rows(search).map { it[0] }
        )
        view.setQuery("", false)
        // An empty query shows no rows, not the whole food list.
        assertEquals(emptyList<List<String>>(), rows(search))
    }
}
