/*
 * Shows the food category screen: a toolbar with up navigation and a search action, a two-column
 * staggered grid of Data.foodCategories, and an animated icon ad. onCreate hands a new Database to
 * DatabaseManager as its singleton, then opens and closes it once. Tapping a category, which
 * AdapterCategoryFood handles, or the search action starts SubCategoryActivity with extras.
 */
package com.pelsanex.caloriesinfood.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.pelsanex.caloriesinfood.R
import com.pelsanex.caloriesinfood.data.Data
import com.pelsanex.caloriesinfood.data.Database
import com.pelsanex.caloriesinfood.data.DatabaseManager
import com.pelsanex.caloriesinfood.ui.adapter.AdapterCategoryFood
import com.pelsanex.framework.ads.IconAd
import com.pelsanex.framework.ui.PelsaNexActivity

class MainFoodActivity : PelsaNexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_food)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        this.title = "Calories In Food"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Initialize the singleton
        DatabaseManager.initializeInstance(Database(applicationContext))
        // getInstance is nullable, so these ?. calls do nothing if no instance exists; the
        // open-then-close pair runs on every onCreate, including when the activity is recreated.
        DatabaseManager.getInstance()?.openDatabase()
        DatabaseManager.getInstance()?.closeDatabase()

        // Two vertical spans let items take uneven heights, which AdapterCategoryFood uses by
        // giving position 1 a larger top margin.
        findViewById<RecyclerView>(R.id.recycle_view_categories).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view_categories).adapter =
            AdapterCategoryFood(this, Data.foodCategories)

        with(findViewById<IconAd>(R.id.icon_ad)) {
            setAnimations(
                listOf(
                    com.pelsanex.framework.R.raw.ads_gift_box, com.pelsanex.framework.R.raw.ads_three,
                    com.pelsanex.framework.R.raw.ads_four, com.pelsanex.framework.R.raw.ads_five
                )
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_food, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the search action starts SubCategoryActivity, with title "Food" and no category
        // extra; every item, handled or not, still goes on to the superclass.
        if (item.itemId == R.id.action_search) {
            (Intent(this, SubCategoryActivity::class.java)).run {
                putExtra("title", "Food")
                startActivity(this)
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The up arrow acts like back, and returning true marks the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
