/*
 * Robolectric tests for the settings screen, the daily reminder alarm, and sign-in. SettingsKit
 * opens SettingsActivity and clicks preference rows through the list adapter; SettingsTest adds a
 * dialog helper on top of it. Results are checked in three places: the preference summaries and
 * titles, PreferencesRepository values read through io, and the shadow AlarmManager and
 * NotificationManager. Premium is switched off and Firebase is signed out after each test, since
 * the sign-in test changes both.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.idle
import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.waitFor
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.test.core.app.ApplicationProvider
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.notifications.AlarmReceiver
import com.pelsanex.bmiweighttracker.notifications.NotificationScheduler
import com.pelsanex.bmiweighttracker.ui.activities.SettingsActivity
import com.pelsanex.bmiweighttracker.ui.inputDialog.InputDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.view.EditableNumberPicker
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import java.util.Calendar
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.pelsanex.bmiweighttracker.ui.SettingsKit.click
import com.pelsanex.bmiweighttracker.ui.SettingsKit.openSettings

/** Shared by the settings-area tests: driving the settings screen and waiting on its work. */
object SettingsKit {

    /** Clicks the preference's row in the settings list, as a user does. */
    fun PreferenceFragmentCompat.click(key: String) {
        // Idles first so pending list updates land before the row's position is looked up.
        idle()
        // The preference adapter maps the key to a row position; scrolling there lays out the row
        // so its view holder is not null.
        val pos = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        listView.scrollToPosition(pos)
        idle()
        listView.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    /**
     * Returns the activity together with the preference fragment hosted in R.id.settings. It waits
     * until the steps goal summary is set, taken as the stored values having loaded.
     */
    fun openSettings(): Pair<SettingsActivity, PreferenceFragmentCompat> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val f = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        waitFor { f.findPreference<Preference>("input_steps_goal")?.summary != null }
        return activity to f
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Application context shared by the alarm and notification checks.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each read returns the shadow AlarmManager's current alarms rather than a
     * snapshot.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @After
    fun reset() {
        SubscriptionHelper.setPremiumForTest(false)
        FirebaseAuth.getInstance().signOut()
    }

    /** Opens the preference's dialog, lets its stored values load, edits it, and taps next. */
    private fun PreferenceFragmentCompat.dialog(key: String, edit: (InputDialog) -> Unit) {
        click(key)
        // The newest child fragment is taken to be the dialog the click just opened.
        val d = childFragmentManager.fragments.last() as InputDialog
        // About 200 ms of sleeping and idling lets the dialog's stored values load before the edit
        // overwrites them.
        repeat(20) { Thread.sleep(10); idle() }
        edit(d)
        // The edit is applied only once next is tapped.
        d.requireView().findViewById<android.view.View>(R.id.next_button).performClick()
        idle()
    }

    @Test
    fun unitsAndProfileAreStoredAndShown() {
        // Settings opens over Home, which shows the last weight; back on Home, it is in the new unit.
        BmiDataRepository.upsert(BmiData(weight = 80.0))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get().supportFragmentManager.findFragmentByTag("tab0")!!.requireView()
        fun basedOn() = home.findViewById<TextView>(R.id.label_current_weight).text.toString()
        waitFor { basedOn().startsWith("Based on weight") }
        main.pause().stop()
        val (_, f) = openSettings()
        val weight = f.findPreference<Preference>("weight_imperial")!!
        // The current unit is read from the title rather than assumed, so the toggle is checked in
        // either direction.
        val wasImperial = weight.title!!.contains("Imperial")
        f.click("weight_imperial")
        assertEquals(if (wasImperial) "Weight - Metric system" else "Weight - Imperial system", weight.title)
        waitFor { io { PreferencesRepository.weightImperial } == !wasImperial }
        main.restart().resume()
        // 80 kg × 2.20462 ≈ 176.37, shown as 176.4 lb once imperial is on.
        waitFor { basedOn() == "Based on weight: " + if (wasImperial) "80.0kg" else "176.4lb" }

        // One tap on plus changes the goal; the new value is read from the summary and must match
        // what was stored.
        f.dialog("input_steps_goal") { it.requireView().findViewById<ImageView>(R.id.plus_button).performClick() }
        val goal = f.findPreference<Preference>("input_steps_goal")!!.summary.toString().toInt()
        waitFor { io { PreferencesRepository.stepsGoal } == goal }

        // The name is stored and shown trimmed: " Ana " becomes "Ana".
        f.dialog("input_name") { it.requireView().findViewById<EditText>(R.id.input_name).setText(" Ana ") }
        assertEquals("Ana", f.findPreference<Preference>("input_name")!!.summary)
        waitFor { io { PreferencesRepository.name } == "Ana" }

        f.dialog("gender") {
            val tabs = it.requireView().findViewById<TabLayout>(R.id.gender_switch)
            // Tab 0 of the gender switch stores male as false and shows "Female".
            tabs.getTabAt(0)!!.select()
        }
        assertEquals("Female", f.findPreference<Preference>("gender")!!.summary)
        waitFor { io { PreferencesRepository.male } == false }

        f.dialog("input_date_of_birth") {
            it.requireView().findViewById<SingleDateAndTimePicker>(R.id.picker)
                .selectDate(Calendar.getInstance().apply { set(1990, Calendar.MAY, 15) })
        }
        assertEquals("15 May 1990", f.findPreference<Preference>("input_date_of_birth")!!.summary)
        waitFor { io { PreferencesRepository.dateOfBirth } == LocalDate(1990, 5, 15) }

        f.dialog("input_height") {
            // Tab 0 selects the metric pickers; 181 cm plus decimal 5 gives 181.5.
            it.requireView().findViewById<TabLayout>(R.id.height_switch).getTabAt(0)!!.select()
            it.requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_picker).value = 181
            it.requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_decimal).value = 5
        }
        assertEquals("181.5cm", f.findPreference<Preference>("input_height")!!.summary)
        waitFor { io { PreferencesRepository.height } == 181.5 }

        // Re-created (e.g. rotated), the screen shows the stored profile again.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().recreate().get()
        val restored = again.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        waitFor { restored.findPreference<Preference>("input_name")?.summary == "Ana" }
    }

    @Test
    fun reminderSwitchCancelsAndTimeReschedules() {
        // Armed once at the first start, at 09:00
        assertEquals(1, alarms.size)
        // The trigger time is read in the local time zone, so the hour compares with the 09:00
        // setting.
        assertEquals(9, Calendar.getInstance().apply { timeInMillis = alarms[0].triggerAtMs }[Calendar.HOUR_OF_DAY])

        val (_, f) = openSettings()
        val switch = f.findPreference<SwitchPreferenceCompat>("notification")!!
        val time = f.findPreference<Preference>("time")!!
        assertTrue(switch.isChecked)
        f.click("notification")
        assertFalse(switch.isChecked)
        assertFalse(time.isEnabled)
        // Turning the switch off cancels the alarm and disables the time row.
        assertTrue(alarms.isEmpty())

        f.click("notification")
        assertTrue(time.isEnabled)
        // Turning it back on re-arms the alarm at 09:00.
        assertEquals(9, Calendar.getInstance().apply { timeInMillis = alarms.single().triggerAtMs }[Calendar.HOUR_OF_DAY])
        f.click("time")
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 07:30 is shown as "07:30 AM", and the alarm is rescheduled to that time, repeating every
        // day.
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { time.title == "07:30 AM" }
        val at = Calendar.getInstance().apply { timeInMillis = alarms.single().triggerAtMs }
        assertEquals(7, at[Calendar.HOUR_OF_DAY])
        assertEquals(30, at[Calendar.MINUTE])
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.single().intervalMs)
    }

    @Test
    fun alarmPostsNotificationAndBootRearms() {
        // An intent aimed at the receiver posts one notification titled with the app name, its
        // text drawn from notification_texts.
        AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java))
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT) in app.resources.getStringArray(R.array.notification_texts))

        // Once the reminder is cancelled, a boot-completed broadcast must schedule it again at
        // 09:00.
        NotificationScheduler.cancelReminder(app, AlarmReceiver::class.java, 9)
        assertTrue(alarms.isEmpty())
        AlarmReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(9, Calendar.getInstance().apply { timeInMillis = alarms.single().triggerAtMs }[Calendar.HOUR_OF_DAY])
    }

    @Test
    fun signInNeedsPremiumAndItsResultSignsIn() {
        val (activity, f) = openSettings()
        // No consent form here, so no ads section
        assertFalse(f.findPreference<Preference>("ads_category")!!.isVisible)
        f.click("login")
        // Without premium, login opens SubscriptionActivity instead of sign-in.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Clears the started-intent queue so later reads only see what follows.
        shadowOf(activity).clearNextStartedActivities()
        SubscriptionHelper.setPremiumForTest(true)
        idle()
        // With premium on, the get-premium row is hidden.
        assertFalse(f.findPreference<Preference>("get_premium")!!.isVisible)
        f.click("login")
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // With premium, login starts the sign-in flow for a result.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, cancelled.intent.action)
        // A cancelled sign-in changes nothing.
        shadowOf(activity).receiveResult(cancelled.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertTrue(f.findPreference<Preference>("login")!!.isVisible)
        f.click("login")
        val request = shadowOf(activity).nextStartedActivityForResult
        // A successful result carrying the token "user-1" signs in with that uid and swaps login
        // for logout.
        shadowOf(activity).receiveResult(
            request.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "user-1")
        )
        idle()
        assertEquals("user-1", FirebaseAuth.getInstance().currentUser?.uid)
        assertFalse(f.findPreference<Preference>("login")!!.isVisible)
        assertTrue(f.findPreference<Preference>("logout")!!.isVisible)

        // Logout signs out right away and shows login again.
        f.click("logout")
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertTrue(f.findPreference<Preference>("login")!!.isVisible)
    }
}
