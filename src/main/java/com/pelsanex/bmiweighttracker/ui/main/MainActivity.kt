/*
 * Hosts the five main tabs as fragments that are all added to one container once, and switches
 * between them by showing and hiding them instead of replacing them, so each tab keeps its state.
 * After recreation the fragments are found again by their "tab<index>" tags, and the TabLayout
 * selects the one that is still visible. The user's name is read off the main thread for the quiz
 * tab. On a first start a quiz dialog is shown, and its callback can move to the quiz tab.
 */
package com.pelsanex.bmiweighttracker.ui.main

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.QuizDialog
import com.pelsanex.bmiweighttracker.ui.main.fragment.CalculatorFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.HistoryFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.HomeFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.StatisticsFragment
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.quiz.ui.QuizFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : PelsaNexActivity() {
    private val tabTitles = listOf("Home", "Calculator", "History", "Statistics", "Quiz")
    private lateinit var fragments: List<PelsaNexFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Reusing the fragments the FragmentManager restored by tag keeps a recreated activity
        // from stacking a second set on top. Index 4 gives a QuizFragment.
        fragments = tabTitles.indices.map { index ->
            supportFragmentManager.findFragmentByTag("tab$index") as PelsaNexFragment?
                ?: when (index) {
                    0 -> HomeFragment()
                    1 -> CalculatorFragment()
                    2 -> HistoryFragment()
                    3 -> StatisticsFragment()
                    else -> QuizFragment()
                }
        }
        // Only on a first start: after recreation the restored fragments are already added and
        // keep their hidden state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                fragments.forEachIndexed { index, fragment ->
                    add(R.id.fragment_container, fragment, "tab$index")
                    // Only Home starts out visible.
                    if (index != 0) hide(fragment)
                }
            }.commitNow()
        }

        val tabs = findViewById<TabLayout>(R.id.tabs)
        // The selected tab follows whichever fragment is not hidden, so a restored screen selects
        // the tab that was open. The listener is added afterwards, so this first selection does
        // not call showTab.
        tabTitles.forEachIndexed { i, title -> tabs.addTab(tabs.newTab().setText(title), !fragments[i].isHidden) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // The name is read on the IO dispatcher, and the result is set on the quiz fragment only
        // while the activity is at least started. The cast relies on index 4 being the
        // QuizFragment.
        lifecycleScope.launchWhenStarted {
            val name = withContext(Dispatchers.IO) { PreferencesRepository.name }
            (fragments[4] as QuizFragment).setName(name)
        }

        // Shown only on a first start, not after recreation. Selecting tab 4 goes through the tab
        // listener and so through showTab.
        if (savedInstanceState == null) QuizDialog(this).show {
            tabs.getTabAt(4)?.select()
        }
    }

    /**
     * commitNow applies the show and hide at once, so the fragment is visible by the time it is
     * told it was selected.
     */
    private fun showTab(position: Int) {
        supportFragmentManager.beginTransaction().apply {
            fragments.forEachIndexed { index, fragment ->
                if (index == position) show(fragment) else hide(fragment)
            }
        }.commitNow()
        fragments[position].onFragmentSelected()
    }

    /**
     * Called while Home scrolls.
     */
    fun onScrollListener() {
    }

    /**
     * Back in front from another screen (a saved, edited or deleted entry, changed settings): the
     * tabs reload.
     */
    override fun onRestart() {
        super.onRestart()
        // Every tab is told to reload, hidden ones included.
        fragments.forEach { it.onFragmentSelected() }
    }
}
