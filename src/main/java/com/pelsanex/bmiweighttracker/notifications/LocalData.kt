/*
 * Persists reminder settings in a private SharedPreferences file. Every setter writes
 * synchronously with commit through one shared editor, and every getter reads the file directly.
 * With nothing stored, the reminder is on, set for 09:00, and firstOpen is 0.
 */
package com.pelsanex.bmiweighttracker.notifications

import android.content.Context
import android.content.SharedPreferences

class LocalData(context: Context) {

    companion object {
        /**
         * This is the preference file name, so renaming it loses the saved settings.
         */
        private const val APP_SHARED_PREFS = "RemindMePref" //  Name of the file -.xml
        private const val reminderStatus = "reminderStatus"
        private const val hour = "firstHour"
        private const val min = "firstMin"
        private const val first = "firstOpen"
    }

    private val appSharedPrefs: SharedPreferences = context.getSharedPreferences(
            APP_SHARED_PREFS,
            Context.MODE_PRIVATE
    )
    private val prefsEditor: SharedPreferences.Editor = appSharedPrefs.edit()

    /**
     * LocalData.reminderStatus names the key constant. A bare reminderStatus here would refer to
     * this property itself.
     */
    var reminderStatus: Boolean
        get() = appSharedPrefs.getBoolean(LocalData.reminderStatus, true)
        set(status) {
            prefsEditor.putBoolean(LocalData.reminderStatus, status)
            prefsEditor.commit()
        }

    var firstHour: Int
        get() = appSharedPrefs.getInt(hour, 9)
        set(hour) {
            prefsEditor.putInt(LocalData.hour, hour)
            prefsEditor.commit()
        }

    var firstMin: Int
        get() = appSharedPrefs.getInt(min, 0)
        set(minutes) {
            prefsEditor.putInt(min, minutes)
            prefsEditor.commit()
        }

    var firstOpen: Int
        get() = appSharedPrefs.getInt(first, 0)
        set(isFirst) {
            prefsEditor.putInt(LocalData.first, isFirst)
            prefsEditor.commit()
        }

}
