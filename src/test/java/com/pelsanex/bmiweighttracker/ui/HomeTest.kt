/*
 * Checks the home tab of MainActivity and the data it shows: a profile built through the name,
 * gender, height and weight dialogs, the BMI category card and gauge, the notice card, and
 * listener cleanup on destroy. Two further tests call logic directly: the category tables of
 * Data.getBMIValue, and the wording and progress bar of HomeFragment.calculateMilestones. UI steps
 * click a view, idle the main looper, locate the dialog with dialogIn and confirm with next;
 * results saved on the IO dispatcher are polled with waitFor. Each test starts from an empty
 * database.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.idle
import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.waitFor
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.Data
import androidx.test.core.app.ApplicationProvider
import com.pelsanex.bmiweighttracker.data.db.AppDatabase
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.inputDialog.GenderDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.HeightDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.InputDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.NameDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.WeightDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.fragment.HomeFragment
import com.pelsanex.bmiweighttracker.ui.view.CustomBmiView
import com.pelsanex.bmiweighttracker.ui.view.EditableNumberPicker
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {


    /** The database is a process-wide singleton that outlives a test: start from an empty one. */
    @Before
    fun emptyDatabase() = io { AppDatabase(ApplicationProvider.getApplicationContext()).clearAllTables() }


    /**
     * Picks the one dialog of type T that is added and not being removed, since a dismissed one
     * can linger in the child fragment list.
     */
    private inline fun <reified T : InputDialog> dialogIn(host: Fragment): T {
        idle()
        return host.childFragmentManager.fragments.filterIsInstance<T>().single { it.isAdded && !it.isRemoving }
    }

    private fun picker(d: InputDialog, id: Int) = d.requireView().findViewById<EditableNumberPicker>(id)
    /**
     * Clicks the dialog's next button and idles, which runs the step that saves and may open the
     * next dialog.
     */
    private fun next(d: InputDialog) { d.requireView().findViewById<View>(R.id.next_button).performClick(); idle() }

    @Test
    fun homeShowsTheProfileEnteredThroughItsDialogs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        idle()
        val home = activity.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        val v = home.requireView()
        fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
        fun shown(id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
        // With an empty database both profile buttons show.
        waitFor("empty profile") { shown(R.id.input_name_button) && shown(R.id.input_height_button) }
        // The greeting depends on the time of day, so any of the four is accepted.
        assertTrue(text(R.id.welcome_message) in listOf("Good Morning", "Good Afternoon", "Good Evening", "Good Night"))

        // name, then gender (the dialog chain from the name button)
        v.findViewById<View>(R.id.input_name_button).performClick()
        val nameDialog = dialogIn<NameDialog>(home)
        // Surrounding spaces are trimmed before the name is shown.
        nameDialog.requireView().findViewById<EditText>(R.id.input_name).setText("  John ")
        next(nameDialog)
        val gender = dialogIn<GenderDialog>(home)
        // Tab 1 of the gender switch gives the "Mr." title.
        gender.requireView().findViewById<TabLayout>(R.id.gender_switch).getTabAt(1)!!.select()
        next(gender)
        waitFor("name shown") { text(R.id.welcome_message_name) == "Mr. John" }
        assertEquals(View.GONE, v.findViewById<View>(R.id.input_name_button).visibility)

        // height in cm, then the same height again in ft/in
        v.findViewById<View>(R.id.input_height_button).performClick()
        var height = dialogIn<HeightDialog>(home)
        // The height dialog opens at 170 in an empty database; picking 180 and the decimal 3 gives
        // 180.3 cm.
        waitFor("height loaded") { picker(height, R.id.height_metric_cm_picker).value == 170 }
        picker(height, R.id.height_metric_cm_picker).value = 180
        picker(height, R.id.height_metric_cm_decimal).value = 3
        next(height)
        waitFor("height stored") { io { PreferencesRepository.height } == 180.3 }
        // Once a height is stored, its button hides and the weight button shows.
        waitFor("weight button") { shown(R.id.input_weight_button) && !shown(R.id.input_height_button) }

        // Shown directly instead of through a button, with the "save" argument set so that
        // confirming stores the values.
        height = HeightDialog().apply { arguments = android.os.Bundle().apply { putBoolean("save", true) } }
        height.show(home.childFragmentManager, "")
        idle()
        waitFor("height reloaded") { picker(height, R.id.height_metric_cm_picker).value == 180 }
        height.requireView().findViewById<TabLayout>(R.id.height_switch).getTabAt(1)!!.select()
        // 180.3 cm is 70.98 in, which is 5 ft 11 in.
        assertEquals(5, picker(height, R.id.height_imperial_ft_picker).value)
        assertEquals(11, picker(height, R.id.height_imperial_in_picker).value)
        next(height)
        waitFor("imperial height stored") { io { PreferencesRepository.heightImperial } }
        // 5' 11" is 180.34 cm, within 0.1 of the metric 180.3.
        assertEquals(180.3, io { PreferencesRepository.height }!!, 0.1)

        // weight through the weight dialog that saves an entry
        val weight = WeightDialog().apply { arguments = android.os.Bundle().apply { putBoolean("save", true) } }
        weight.show(home.childFragmentManager, "")
        idle()
        // The weight dialog opens at 70 in an empty database.
        waitFor("weight loaded") { picker(weight, R.id.weight_picker_kg).value == 70 }
        picker(weight, R.id.weight_picker_kg).value = 85
        picker(weight, R.id.weight_picker_kg_dot).value = 0
        next(weight)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // The card refreshes when the tab is selected again, so each poll leaves and re-enters tab
        // 0 until it shows.
        waitFor("category shown") {
            tabs.getTabAt(1)!!.select(); tabs.getTabAt(0)!!.select(); idle()
            shown(R.id.category_card)
        }
        // 85 kg at 180.34 cm is BMI 26.14: above the 19-24 normal band of a 20-year-old man
        assertEquals("Overweight", text(R.id.category_name))
        // 85 / 1.8034² = 26.14. The 19–24 band gives 19 × 3.2522 = 61.8 kg and 24 × 3.2522 = 78.05
        // kg, so the label begins with +6.9 (85 − 78.05 = 6.95).
        assertEquals("61.8 - 78.1 kg", text(R.id.normal_weight))
        assertTrue(text(R.id.label_value).startsWith("+6.9"))
        assertEquals("Based on weight: 85.0kg", text(R.id.label_current_weight))
        assertTrue(shown(R.id.bmi_graph) && shown(R.id.done_animation) && !shown(R.id.enter_data_button))
        // Runs the gauge animation out, then reads its private shown value by reflection.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val gaugeBmi = CustomBmiView::class.java.getDeclaredField("animatedBmi").apply { isAccessible = true }
        assertEquals(26.14f, gaugeBmi.getFloat(v.findViewById(R.id.bmi_graph)), 0.01f)

        // the notice closes and stays closed
        assertTrue(shown(R.id.message_card))
        v.findViewById<View>(R.id.message_close).performClick()
        // Closing the notice writes canceledNotice1 to the "prefs" shared preferences, which the
        // tab checks when it is shown again.
        assertTrue(activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("canceledNotice1", false))
        tabs.getTabAt(1)!!.select(); tabs.getTabAt(0)!!.select()
        // The short sleep and idle let the reselected tab finish its refresh before the card is
        // checked.
        Thread.sleep(300); idle()
        assertEquals(View.GONE, v.findViewById<View>(R.id.message_card).visibility)

        // The closed screen's tabs leave no preference listener behind.
        main.pause().stop().destroy()
        // After destroy, no registered listener has an owner in the DESTROYED state.
        assertTrue(PreferencesRepository.listeners.none { it.first.lifecycle.currentState == Lifecycle.State.DESTROYED })
    }

    @Test
    fun categoriesAscendWithOneNormalBandShiftedByAgeAndGender() {
        // Checks the table shape for six ages and both genders.
        for (age in listOf(18, 30, 40, 50, 60, 80)) for (male in listOf(true, false)) {
            val c = Data.getBMIValue(age, male)
            // The lowest category has no lower bound, and the highest has no upper bound.
            assertEquals(null, c.first().minBMI)
            assertEquals(null, c.last().maxBMI)
            assertEquals(1, c.count { it.text.contains("normal", true) })
            // Neighbouring categories share their bound, and each band's max lies above its min,
            // with a missing min counting as 0.0.
            c.zipWithNext().forEach { (a, b) -> assertEquals(a.maxBMI, b.minBMI); assertTrue(a.maxBMI!! > (a.minBMI ?: 0.0)) }
        }
        fun normal(age: Int, male: Boolean) = Data.getBMIValue(age, male).single { it.text.contains("normal", true) }.let { it.minBMI to it.maxBMI }
        // Among the sampled bands, a man of 30 sits one point above a man of 20, a woman of 30
        // matches a man of 20, and a man of 70 has 24–29.
        assertEquals(19.0 to 24.0, normal(20, true))
        assertEquals(20.0 to 25.0, normal(30, true))
        assertEquals(19.0 to 24.0, normal(30, false))
        assertEquals(24.0 to 29.0, normal(70, true))
    }

    @Test
    fun milestonesNameTheLargestUnitAndTheNextTarget() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = activity.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        // A fixed end date keeps the counts independent of today.
        val last = DateTime(2024, 6, 15, 12, 0)
        fun milestone(first: DateTime): String {
            home.calculateMilestones(first.toInstant(), last.toInstant())
            return home.requireView().findViewById<TextView>(R.id.tracking_desc).text.toString()
        }
        // Two days back counts as 3 days, so both end dates are included; the next milestone, 5
        // days, is also the bar's max, and 3 is its progress.
        assertEquals("You have been tracking for 3 days. Your next milestone is 5 days.", milestone(last.minusDays(2)))
        val bar = home.requireView().findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals(5, bar.max); assertEquals(3, bar.progress)
        // Nine days is reported as 1 week, the largest whole unit, with 2 weeks as the next
        // milestone.
        assertEquals("You have been tracking for 1 week. Your next milestone is 2 weeks.", milestone(last.minusDays(9)))
        assertEquals("You have been tracking for 2 months. Your next milestone is 3 months.", milestone(last.minusMonths(2)))
        // One year and three months is shown as 1 year, with the months dropped.
        assertEquals("You have been tracking for 1 year. Your next milestone is 2 years.", milestone(last.minusYears(1).minusMonths(3)))
    }
}
