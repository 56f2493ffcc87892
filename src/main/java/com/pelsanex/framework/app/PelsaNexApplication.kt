/*
 * Holds the single application instance where framework code can reach it, and stores the chosen
 * theme's style in the "framework" preferences. PelsaNexActivity reads that style as each activity
 * is created.
 */
package com.pelsanex.framework.app

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import com.pelsanex.framework.ui.activities.themes.Theme

open class PelsaNexApplication : Application() {
    companion object {
        /**
         * Set in onCreate. Reading it earlier throws, because it is lateinit.
         */
        lateinit var instance: PelsaNexApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * The style of the chosen theme, or 0 while the manifest's theme stands.
     */
    val currentThemeStyle: Int
        get() = getSharedPreferences("framework", Context.MODE_PRIVATE).getInt("themeStyle", 0)

    /**
     * Only activities created afterwards use the new style, since it is applied as each activity
     * is created.
     */
    fun setCurrentTheme(theme: Theme) {
        getSharedPreferences("framework", Context.MODE_PRIVATE).edit {
            putInt("themeStyle", theme.style)
        }
    }
}
