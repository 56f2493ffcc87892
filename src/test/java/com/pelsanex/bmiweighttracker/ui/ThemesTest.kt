/*
 * Drives the themes screen from the settings screen under Robolectric and checks what tapping a
 * theme tile does. openThemes taps the "themes" entry through SettingsKit, asserts that the
 * started intent targets ThemesActivity, builds that activity from the intent and returns it with
 * its list. Each test then reads rows by adapter position. Row 1 is expected to be free, with no
 * lock icon, and to restart MainActivity in a cleared task. Row 2 is expected to be locked and to
 * open SubscriptionActivity.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.idle
import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.ui.activities.themes.ThemesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.pelsanex.bmiweighttracker.ui.SettingsKit.click
import com.pelsanex.bmiweighttracker.ui.SettingsKit.openSettings

@RunWith(RobolectricTestRunner::class)
class ThemesTest {
    private fun openThemes(): Pair<ThemesActivity, RecyclerView> {
        val (settings, f) = openSettings()
        f.click("themes")
        // nextStartedActivity takes the next intent that settings started. ThemesActivity is built
        // from that intent, not a fresh one, so it sees whatever settings put on it.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(ThemesActivity::class.java.name, intent.component?.className)
        val themes = Robolectric.buildActivity(ThemesActivity::class.java, intent).setup().get()
        idle()
        return themes to themes.findViewById(R.id.themes_list)
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no laid-out holder, and
     * the !! then fails the test. The caller relies on setup and idle() having laid out the row.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun freeThemeRestartsMainWithIt() {
        val (themes, list) = openThemes()
        assertEquals(View.GONE, list.row(1).findViewById<ImageView>(R.id.theme_photo_lock_icon).visibility)
        list.row(1).findViewById<ImageView>(R.id.theme_photo).performClick()
        val next = shadowOf(themes).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The flag check together with isFinishing means the themed main screen must replace the
        // whole task, with no old screen left under it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(themes.isFinishing)

        // Blue reaches the main screen, its tab bar and the record screen.
        fun primary(a: Activity) = TypedValue().also { a.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        val blue = 0xFF1565C0.toInt()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(blue, primary(main))
        val bar = main.findViewById<TabLayout>(R.id.tabs).background as MaterialShapeDrawable
        assertEquals(blue, bar.fillColor!!.defaultColor)
        // AddNewWeight is built without the restart intent, so its blue can't come from that
        // intent's extras.
        assertEquals(blue, primary(Robolectric.buildActivity(AddNewWeight::class.java).setup().get()))
    }

    @Test
    fun lockedThemeOpensSubscription() {
        val (themes, list) = openThemes()
        assertEquals(View.VISIBLE, list.row(2).findViewById<ImageView>(R.id.theme_photo_lock_icon).visibility)
        list.row(2).findViewById<ImageView>(R.id.theme_photo).performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(themes).nextStartedActivity.component?.className)
    }
}
