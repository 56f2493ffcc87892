/*
 * Shows foods from Database in a RecyclerView, limited to the "category" intent extra when one is
 * given, with NativeAdsWrapperAdapter wrapping the list adapter using the value 5 and a
 * FoodAdHolder. adapterSubCategoryFood.foodList is the shared source: the sort view reorders it in
 * place, and the search box filters it into a second adapter. While the search action is expanded,
 * the RecyclerView shows that second adapter instead of the ad wrapper. Entering grams updates
 * both adapters so whichever is on screen reflects the amount.
 */
package com.pelsanex.caloriesinfood.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.caloriesinfood.R
import com.pelsanex.caloriesinfood.data.Database
import com.pelsanex.caloriesinfood.ui.adapter.AdapterSubCategoryFood
import com.pelsanex.caloriesinfood.ui.adapter.FoodAdHolder
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.ui.views.SortView
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.activity_sub_category.*

class SubCategoryActivity : PelsaNexActivity(), View.OnClickListener {

    // Holds search results and is attached to the RecyclerView only while the search action is
    // expanded.
    private lateinit var adapterSearch: AdapterSubCategoryFood
    private lateinit var adapterSubCategoryFood: AdapterSubCategoryFood
    // Restored as the RecyclerView adapter when search collapses.
    private lateinit var adapterWithAds: RecyclerView.Adapter<RecyclerView.ViewHolder>


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sub_category)
        setSupportActionBar(toolbar)
        title = intent.getStringExtra("title")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        sort_view.setSorts(listOf("Name",
            "Protein",
            "Fat",
            "Carb",
            "Kcal"),R.style.SortStyle
        )
        // isAscending selects ascending order, otherwise descending
        sort_view.setOnSortChangedListener { sortNum, isAscending ->
            adapterSubCategoryFood.foodList = if (isAscending) {
                // Indices follow the order given to setSorts, so 0 is Name and 3 is Carb; index 4
                // or any other value falls through to Kcal.
                when (sortNum) {
                    0 -> adapterSubCategoryFood.foodList.sortedBy { it.name }
                    1 -> adapterSubCategoryFood.foodList.sortedBy { it.proteins }
                    2 -> adapterSubCategoryFood.foodList.sortedBy { it.fat }
                    3 -> adapterSubCategoryFood.foodList.sortedBy { it.carb }
                    else -> adapterSubCategoryFood.foodList.sortedBy { it.kcal }
                }
            } else {
                when (sortNum) {
                    0 -> adapterSubCategoryFood.foodList.sortedByDescending { it.name }
                    1 -> adapterSubCategoryFood.foodList.sortedByDescending { it.proteins }
                    2 -> adapterSubCategoryFood.foodList.sortedByDescending { it.fat }
                    3 -> adapterSubCategoryFood.foodList.sortedByDescending { it.carb }
                    else -> adapterSubCategoryFood.foodList.sortedByDescending { it.kcal }
                }
            }
            // The lambda reads adapterSubCategoryFood only when it runs, so a sort event must not
            // arrive before that field is assigned further down in onCreate.
            adapterSubCategoryFood.notifyDataSetChanged()
        }

        recycle_sub_categories.layoutManager = LinearLayoutManager(this)
        // This notify runs while the list is still empty; the food data is assigned and notified
        // again after the category filter below.
        adapterSubCategoryFood = AdapterSubCategoryFood(this).apply {
            notifyDataSetChanged()
        }
        adapterWithAds = NativeAdsWrapperAdapter(adapterSubCategoryFood, 5,FoodAdHolder()).apply {
            recycle_sub_categories.adapter = this
        }
        calculate_button.setOnClickListener(this)

        adapterSearch = AdapterSubCategoryFood(this)

        val categoryName = intent.getStringExtra("category")
        // With no "category" extra every food stays listed, and onCreateOptionsMenu then opens
        // search straight away.
        adapterSubCategoryFood.foodList = Database.getAll()
        categoryName?.let { category ->
            adapterSubCategoryFood.foodList = adapterSubCategoryFood.foodList.filter {
                it.category == category
            }
        }
        adapterSubCategoryFood.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.calculate_button -> {
                // Blank or non-numeric text such as "abc" parses to null and returns, keeping the
                // previous grams; "150" gives 150.0.
                val grams = input_grams.text.toString().toDoubleOrNull() ?: return
                adapterSubCategoryFood.grams = grams
                adapterSubCategoryFood.notifyDataSetChanged()
                // The search adapter is updated too, so open search results match the new amount.
                adapterSearch.grams = grams
                adapterSearch.notifyDataSetChanged()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // When nothing has focus, a new unattached View supplies the window token.
                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
            }
        }
    }

    override fun onBackPressed() {
        // The interstitial is requested only when the "onCloseInterstitialId" extra is present,
        // and after the normal back handling has run.
        super.onBackPressed()

        intent.getStringExtra("onCloseInterstitialId")?.let {
            AdsHelper.showInterstitial(this, it)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar Up arrow goes through onBackPressed, so it also triggers the interstitial.
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_subcategory, menu)

        val item: MenuItem = menu.findItem(R.id.action_search)

        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                // Swapping the adapter here hides the category list and its ads until search
                // collapses.
                recycle_sub_categories.adapter = adapterSearch
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                recycle_sub_categories.adapter = adapterWithAds
                return true
            }
        })

        // A missing category means this screen was opened for searching, so the search view
        // expands at once.
        if (intent.getStringExtra("category") == null) {
            item.expandActionView()
        }

        val searchView: SearchView =
            MenuItemCompat.getActionView(item) as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String): Boolean {
                // Matches closer to the start of the name come first
                adapterSearch.foodList = if (text.isNotEmpty()) {
                    // Matching is case-insensitive and uses the current, already filtered and
                    // sorted list. For "app", "Apple" (index 0) sorts before "Pineapple" (index
                    // 4). Ties keep the existing sort order because sortedBy is stable.
                    adapterSubCategoryFood.foodList.filter {
                        it.name.contains(text, true)
                    }.sortedBy {
                        it.name.indexOf(text, 0, true)
                    }
                } else {
                    // An empty query clears the results instead of listing every food.
                    emptyList()
                }
                adapterSearch.notifyDataSetChanged()
                return false
            }
        })

        return true
    }
}
