package com.pelsanex.framework.ui.activities.themes

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R
import com.pelsanex.framework.ui.PelsaNexActivity

/**
 * The theme picker: a grid of the themes; locked ones (not free, without premium) lead to the
 * subscription screen, the others are applied by restarting at the first activity.
 */
class ThemesActivity : PelsaNexActivity() {

    companion object {
        val themes = listOf(
            Theme(R.drawable.theme_green, true, R.style.AppTheme_Green),
            Theme(R.drawable.theme_blue, true, R.style.AppTheme_Blue),
            Theme(R.drawable.theme_purple, false, R.style.AppTheme_Purple),
            Theme(R.drawable.theme_dark, false, R.style.AppTheme_Dark),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.themes_list).apply {
            layoutManager = GridLayoutManager(this@ThemesActivity, 2)
            adapter = ThemeAdapter(this@ThemesActivity, themes)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
