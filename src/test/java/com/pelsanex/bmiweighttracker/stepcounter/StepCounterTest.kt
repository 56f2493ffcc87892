/*
 * Exercises the step counter: the SensorListener service, the step Database, the home tab's steps
 * card and the deep-link activity, all against Robolectric's shadow SensorManager. Each test
 * instance registers a fake TYPE_STEP_COUNTER sensor; step sends a cumulative count to every
 * registered listener and idles the main looper. Tests that need counting call grant first,
 * because without ACTIVITY_RECOGNITION and FOREGROUND_SERVICE neither the service nor the home tab
 * registers for the sensor.
 */
package com.pelsanex.bmiweighttracker.stepcounter

import com.pelsanex.bmiweighttracker.idle
import com.pelsanex.bmiweighttracker.waitFor
import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.button.MaterialButton
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.ui.inputDialog.StepGoalDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.fragment.HomeFragment
import com.pelsanex.quiz.view.MaxableProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepCounterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * Added to the shadow manager so that sensor lookups and registrations in the code under test
     * find it.
     */
    private val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { sensors.addSensor(it) }

    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE
    )

    private fun step(count: Float) {
        // A step counter reports a running total, not a delta, so the code under test subtracts
        // its own offsets.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(count)).build())
        idle()
    }

    @Test
    fun serviceCountsOnlyWithPermissions() {
        // Without permissions the started service registers no listener and stops itself.
        val denied = Robolectric.buildService(SensorListener::class.java).create().startCommand(0, 1).get()
        assertFalse(sensors.hasListener(denied))
        assertTrue(shadowOf(denied).isStoppedBySelf)

        grant()
        val service = Robolectric.buildService(SensorListener::class.java).create().startCommand(0, 2).get()
        assertTrue(sensors.hasListener(service, counter))
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The first reading becomes the saved current count, 4000, and today's row stores its
        // negative, -4000, so today's steps are 4000 + (-4000) = 0.
        service.onSensorChanged(SensorEventBuilder.newBuilder(counter, floatArrayOf(4000f)).build())
        val db = Database.getInstance(app)
        assertEquals(4000, db.getCurrentSteps())
        assertEquals(-4000, db.getSteps(Util.getToday()))
        db.close()
    }

    @Test
    fun homeShowsTodaysStepsAgainstTheGoal() {
        grant()
        // setup() runs create, start and resume, and the extra idle lets the home tab attach.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = main.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        val view = home.requireView()
        // With permissions granted the enable button stays hidden and the home tab registers for
        // the sensor itself.
        assertEquals(View.GONE, view.findViewById<MaterialButton>(R.id.counter_enable_button).visibility)
        assertTrue(sensors.hasListener(home, counter))
        // The goal text is filled asynchronously; waiting for it keeps the later text asserts from
        // racing the load.
        waitFor { view.findViewById<TextView>(R.id.goal_steps).text.isNotEmpty() }

        step(1000f)
        step(1250f)
        // 1250 − 1000 = 250: the first reading the tab receives is taken as today's start.
        assertEquals("250", view.findViewById<TextView>(R.id.number_steps).text.toString())
        val bar = view.findViewById<MaxableProgressBar>(R.id.steps_progress)
        assertEquals(250, bar.progress)
        assertEquals("/${bar.max} steps", view.findViewById<TextView>(R.id.goal_steps).text.toString())

        // Clicking the progress bar opens the goal dialog as a child fragment.
        bar.performClick()
        idle()
        val dialog = home.childFragmentManager.fragments.filterIsInstance<StepGoalDialog>().single()
        dialog.requireView().findViewById<ImageView>(R.id.plus_button).performClick()
        // The goal is read after the plus press, so the asserts hold whatever step size the dialog
        // uses.
        val goal = dialog.stepGoal
        dialog.requireView().findViewById<View>(R.id.next_button).performClick()
        idle()
        // Confirming updates both the label and the bar's maximum.
        assertEquals("/$goal steps", view.findViewById<TextView>(R.id.goal_steps).text.toString())
        assertEquals(goal, bar.max)
    }

    @Test
    fun withoutPermissionsTheEnableButtonShows() {
        // No grant call here, so the enable button shows instead.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = main.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        assertEquals(View.VISIBLE, home.requireView().findViewById<MaterialButton>(R.id.counter_enable_button).visibility)
    }

    @Test
    fun deepLinkOpensMainOnlyForStepcounter() {
        grant()
        // A host other than stepcounter neither starts an activity nor finishes.
        val other = Robolectric.buildActivity(
            StepActionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("bmiweighttracker://other"))
        ).setup().get()
        idle()
        assertNull(shadowOf(other).nextStartedActivity)
        assertFalse(other.isFinishing)

        val link = Robolectric.buildActivity(
            StepActionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("bmiweighttracker://stepcounter"))
        ).setup().get()
        idle()
        // The stepcounter host opens MainActivity and finishes the link activity.
        assertEquals(MainActivity::class.java.name, shadowOf(link).nextStartedActivity?.component?.className)
        assertTrue(link.isFinishing)
    }

    @Test
    fun daysKeepTheirStepsAndTodayItsOffset() {
        val db = Database.getInstance(app)
        val today = Util.getToday()
        val yesterday = today - 24 * 60 * 60 * 1000L
        // A day with no row reads as Int.MIN_VALUE, and the current count starts at 0.
        assertEquals(Int.MIN_VALUE, db.getSteps(today))
        assertEquals(0, db.getCurrentSteps())
        // Stores -1000 for yesterday; inserting today with 1800 then adds 1800 to yesterday's row,
        // giving 800, and stores -1800 for today.
        db.insertNewDay(yesterday, 1000)
        db.insertNewDay(today, 1800)
        // A second insert for today changes neither row.
        db.insertNewDay(today, 2500)
        // Yesterday closes with the count at today's start; today keeps its first offset
        assertEquals(800, db.getSteps(yesterday))
        assertEquals(-1800, db.getSteps(today))
        // Only closed days count, so the total is yesterday's 800, while days counts both rows.
        assertEquals(800, db.totalWithoutToday)
        assertEquals(2, db.days)
        // Saving the current steps overwrites, so only the last value, 2300, is kept.
        db.saveCurrentSteps(2100)
        db.saveCurrentSteps(2300)
        assertEquals(2300, db.getCurrentSteps())
        db.close()
    }
}
