/*
 * Schedules, cancels and posts the app's daily reminder. setReminder first cancels any alarm with
 * the same id. It then enables the receiver component and registers a daily inexact repeating
 * alarm. When that alarm fires, the receiver calls showNotification, which builds a back stack to
 * the given activity and posts a notification on a high-importance channel. cancelReminder
 * disables the receiver, so boot broadcasts stop re-arming the alarm until setReminder runs again.
 */
package com.pelsanex.bmiweighttracker.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.pelsanex.bmiweighttracker.R
import java.util.Calendar

object NotificationScheduler {

    /**
     * The request code for the notification's tap intent. It is separate from the alarm ids.
     */
    private const val DAILY_REMINDER_REQUEST_CODE = 100
    fun setReminder(context: Context, cls: Class<*>?, hour: Int, min: Int, alarmId: Int) {
        val now = Calendar.getInstance()
        // Starts from the current date and time, then overwrites hour, minute and second.
        // Milliseconds are left as they are.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = min
        calendar[Calendar.SECOND] = 0

        // cancel already scheduled reminders
        cancelReminder(context, cls, alarmId)
        // Example: at 10:30, asking for 09:00 gives a time earlier than now, so the first trigger
        // moves to 09:00 tomorrow. Asking for 11:00 stays on today.
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1)
        }

        // Enable a receiver
        val receiver = ComponentName(context, cls!!)
        val pm = context.packageManager
        // Enabling the receiver lets it get the alarm and boot broadcasts. DONT_KILL_APP keeps the
        // running process alive while the state changes.
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        )
        val intent: Intent = Intent(context, cls)
        // The alarm is identified by alarmId plus an intent aimed at cls. cancelReminder builds
        // the same pair, which lets it match and remove this alarm.
        val pendingIntent: PendingIntent =
                PendingIntent.getBroadcast(
                        context, alarmId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // RTC_WAKEUP wakes the device at wall-clock time. Because the alarm is inexact, the system
        // may shift each daily firing.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }

    /**
     * Disables the receiver first, then removes the alarm and invalidates the matching
     * PendingIntent so that nothing stays registered under alarmId.
     */
    fun cancelReminder(context: Context, cls: Class<*>?, alarmId: Int) {
        // Disable a receiver
        val receiver = ComponentName(context, cls!!)
        val pm = context.packageManager
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        )
        val intent: Intent = Intent(context, cls)
        // FLAG_IMMUTABLE is only added from API 23. Below that, the plain update flag is used.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(
                    context, alarmId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                    context, alarmId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    fun showNotification(context: Context, cls: Class<*>?, title: String?, content: String?) {
        val soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // CLEAR_TOP reuses an existing instance of the activity if it is already in the task.
        val resultIntent = Intent(context, cls)
        resultIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        // Adds the parent activities declared for cls, so that Back from the opened screen goes up
        // the stack.
        stackBuilder.addParentStack(cls!!)
        stackBuilder.addNextIntent(resultIntent)
        val resultPending: PendingIntent? =
                stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val nm: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = "my_channel_id_wt"
        // Notification channels exist only on API 26 and above. The channel is registered again on
        // every call under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(id, "My Notifications", NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = "Channel description"
            mChannel.enableLights(true)
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)
            nm.createNotificationChannel(mChannel)
        }
        val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, id)
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(resultPending)
        // The id is fixed, so a new reminder replaces one that is still shown instead of stacking
        // up.
        nm.notify(9, mBuilder.build())
    }
}
