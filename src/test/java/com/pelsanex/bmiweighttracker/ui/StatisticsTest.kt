/*
 * Robolectric tests for the Statistics tab of MainActivity, covering the change, average, and goal
 * values, the chart period, and the premium gate on longer periods. Entries are added straight to
 * BmiDataRepository, then the tab is opened, then its views are polled with a local waitFor. This
 * is needed because the repository and the tab update off the main thread. The tab fragment is
 * looked up again on every access through the tab property, so it follows whichever activity
 * openTab last built.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.clearWeights
import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.storedWeights
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.inputDialog.DateDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.InputDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.WeightDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.fragment.StatisticsFragment
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import java.time.Duration
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private lateinit var activity: MainActivity
    /**
     * Looked up on each use, so the fragment is the one in the latest activity.
     */
    private val tab get() = activity.supportFragmentManager.findFragmentByTag("tab3") as StatisticsFragment
    private fun <T : View> v(id: Int): T = tab.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Null when the chart has no data set; 0 when the data set holds no entries.
     */
    private val chartEntries get() = v<LineChart>(R.id.line_chart).data?.entryCount

    /**
     * Polls for up to 10 s, advancing the main looper 50 ms and sleeping 10 ms each round so
     * background work can finish. It then asserts the condition with the given message.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(what, cond())
    }

    /**
     * Days are converted at 86,400,000 ms each; for example, 10 days ago is 864,000,000 ms before
     * now.
     */
    private fun add(kg: Double, daysAgo: Int) = BmiDataRepository.upsert(
        BmiData(weight = kg, dateMillis = System.currentTimeMillis() - daysAgo * 86_400_000L)
    )

    /**
     * Tab index 3 holds the fragment tagged "tab3".
     */
    private fun openTab() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reified so the type check works at runtime; it waits until the dialog's view exists before
     * returning it.
     */
    private inline fun <reified D : InputDialog> dialogOf(): D {
        waitFor("dialog shown") { tab.childFragmentManager.fragments.any { it is D && it.view != null } }
        return tab.childFragmentManager.fragments.filterIsInstance<D>().first()
    }

    @Before
    fun clearEntries() = clearWeights()

    @After
    fun unpaid() = SubscriptionHelper.setPremiumForTest(false)

    @Test
    fun statisticsTabShowsChartChangeAndGoal() {
        add(80.0, 10)
        waitFor("first entry stored") { storedWeights().size == 1 }
        openTab()
        waitFor("start weight shown") { text(R.id.start_weight) == "80.0kg" }
        assertEquals(View.GONE, v<View>(R.id.change_card).visibility)
        assertEquals(0, chartEntries) // a week holds no 10-day-old entry

        add(79.5, 6)
        add(79.0, 0)
        // The 7-day window holds 79.5 from 6 days ago and 79.0 from today: 79.0 − 79.5 = −0.5 kg.
        waitFor("change shown") { text(R.id.value_past_days) == "-0.5kg" }
        assertEquals(View.VISIBLE, v<View>(R.id.change_card).visibility)
        assertEquals("7", text(R.id.track_past_days))
        assertEquals("-0.5kg", text(R.id.value_average_days))
        assertEquals("79.0kg", text(R.id.current_weight))
        assertEquals(2, chartEntries)

        // 2 days back through the date dialog: only today's entry is in the window.
        v<View>(R.id.track_past_days).performClick()
        val dateDialog = dialogOf<DateDialog>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        dateDialog.requireView().findViewById<SingleDateAndTimePicker>(R.id.picker)
            .selectDate(LocalDate.now().minusDays(2).toDateTimeAtStartOfDay().toGregorianCalendar())
        dateDialog.requireView().findViewById<View>(R.id.next_button).performClick()
        // A 2-day window holds only today's entry, so the change is 0.0 kg and the average shows
        // N/A.
        waitFor("2-day change") { text(R.id.value_past_days) == "0.0kg" }
        assertEquals("2", text(R.id.track_past_days))
        assertEquals("N/A", text(R.id.value_average_days))

        // With no goal stored, the goal shows "Set".
        assertEquals("Set", text(R.id.goal_weight))
        v<View>(R.id.edit_goal_layout).performClick()
        val weightDialog = dialogOf<WeightDialog>()
        // The dialog starts from the last weight, 79.0, before the goal is changed.
        waitFor("last weight loaded") { weightDialog.weight == 79.0 }
        weightDialog.weight = 72.0
        weightDialog.requireView().findViewById<View>(R.id.next_button).performClick()
        waitFor("goal shown") { text(R.id.goal_weight) == "72.0kg" }
        assertEquals(72.0, io { PreferencesRepository.goalWeight }!!, 0.001)

        // Spinner position 2 covers a month, which holds all three entries including the
        // 10-day-old one.
        v<Spinner>(R.id.statistics_spinner).setSelection(2)
        waitFor("a month holds all three") { chartEntries == 3 }
    }

    @Test
    fun longPeriodsNeedPremium() {
        openTab()
        val spinner = v<Spinner>(R.id.statistics_spinner)
        // Without premium, position 3 opens SubscriptionActivity, the spinner falls back to 2, and
        // 2 is saved as lastStatisticsPeriod.
        spinner.setSelection(3)
        waitFor("back to a month") { spinner.selectedItemPosition == 2 }
        assertEquals(SubscriptionActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        val prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        assertEquals(2, prefs.getInt("lastStatisticsPeriod", -1))

        SubscriptionHelper.setPremiumForTest(true)
        // With premium, position 6 is kept and saved, and nothing is started.
        spinner.setSelection(6)
        waitFor("all time kept") { prefs.getInt("lastStatisticsPeriod", -1) == 6 }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
