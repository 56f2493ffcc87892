package com.pelsanex.bmiweighttracker.stepcounter

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat

/**
 * The calls that differ from Android O (API 26) on.
 */
object API26Wrapper {
    const val NOTIFICATION_CHANNEL_ID = "Notification"

    fun startForegroundService(context: Context?, intent: Intent) {
        val c = requireNotNull(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c.startForegroundService(intent)
        } else {
            c.startService(intent)
        }
    }

    /**
     * A builder on the low-importance channel of the step counter's ongoing notification; the
     * channel is created first from O on.
     */
    fun getNotificationBuilder(context: Context): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, "Step counter", NotificationManager.IMPORTANCE_MIN
            )
            channel.importance = NotificationManager.IMPORTANCE_MIN
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setBypassDnd(false)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
    }

    /**
     * Opens the system notification settings of the app (from O on; before O its app details).
     */
    fun launchNotificationSettings(activity: Activity) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        }
        activity.startActivity(intent)
    }
}
