/*
 * Receives two kinds of broadcast. A boot-completed broadcast re-arms the daily reminder from
 * LocalData's saved hour and minute using alarm id 9. Any other intent reaching it, such as the
 * alarm firing, posts a notification. That notification opens SplashActivity and shows a randomly
 * chosen line from notification_texts.
 */
package com.pelsanex.bmiweighttracker.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.framework.ui.SplashActivity

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The action is null for the alarm's own explicit intent, so that case falls through to
        // the notification.
        if (intent.action != null
                && intent.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
            val localData = LocalData(context)
            // Set the alarm here.
            NotificationScheduler.setReminder(
                    context, AlarmReceiver::class.java,
                    localData.firstHour, localData.firstMin, 9
            )
            // Returning here means that a boot broadcast never shows a notification.
            return
        }
        NotificationScheduler.showNotification(
                context, SplashActivity::class.java,
                context.resources.getString(R.string.app_name),
                context.resources.getStringArray(R.array.notification_texts).random()
        )
    }
}
