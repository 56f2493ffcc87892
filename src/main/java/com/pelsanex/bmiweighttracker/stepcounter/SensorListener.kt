package com.pelsanex.bmiweighttracker.stepcounter

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.pelsanex.bmiweighttracker.R

/**
 * Counts steps in the background: listens to the step-counter sensor and stores its count since
 * boot (Database.saveCurrentSteps), starting a new day (Database.insertNewDay) at the first
 * reading of a day. Runs as a foreground service with an ongoing notification of today's steps.
 */
class SensorListener : Service(), SensorEventListener {

    companion object {
        const val NOTIFICATION_ID = 1
        /** The count is saved when it has grown by this much since the last save ... */
        private const val SAVE_OFFSET_STEPS = 100
        /** ... or when this much time has passed. */
        private const val SAVE_OFFSET_TIME = 60 * 60 * 1000L

        /**
         * The step-counter permissions: FOREGROUND_SERVICE from P on, ACTIVITY_RECOGNITION from Q
         * on.
         */
        fun hasPermissions(context: Context): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE) ==
                    PackageManager.PERMISSION_GRANTED) &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) ==
                            PackageManager.PERMISSION_GRANTED)
    }

    private var steps = 0
    private var lastSaveSteps = 0
    private var lastSaveTime = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must show its notification at once
        startForeground(NOTIFICATION_ID, buildNotification())
        if (!hasPermissions(this)) {
            // Nothing to count until the step-counter permissions are granted
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        registerSensor()
        return START_STICKY
    }

    private fun registerSensor() {
        val sm = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sm.unregisterListener(this)
        val sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return
        // Batched delivery (up to a minute) is enough for a background count
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, 60 * 1000 * 1000)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.values[0] > Int.MAX_VALUE || event.values[0] == 0f) {
            return
        }
        steps = event.values[0].toInt()
        if (steps > lastSaveSteps + SAVE_OFFSET_STEPS ||
            System.currentTimeMillis() > lastSaveTime + SAVE_OFFSET_TIME
        ) {
            save()
        }
    }

    private fun save() {
        val db = Database.getInstance(this)
        if (db.getSteps(Util.getToday()) == Int.MIN_VALUE) {
            db.insertNewDay(Util.getToday(), steps)
        }
        db.saveCurrentSteps(steps)
        db.close()
        lastSaveSteps = steps
        lastSaveTime = System.currentTimeMillis()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        if (steps > 0) {
            val db = Database.getInstance(this)
            db.saveCurrentSteps(steps)
            db.close()
        }
    }

    private fun buildNotification(): Notification {
        val db = Database.getInstance(this)
        val offset = db.getSteps(Util.getToday())
        val current = db.getCurrentSteps()
        db.close()
        val today = if (offset == Int.MIN_VALUE) 0 else (offset + current).coerceAtLeast(0)
        val open = packageManager.getLaunchIntentForPackage(packageName)
        return API26Wrapper.getNotificationBuilder(this)
            .setContentTitle(getString(R.string.steps_today, today))
            .setContentText(getString(R.string.step_counter_running))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setShowWhen(false)
            .setPriority(Notification.PRIORITY_MIN)
            .apply {
                if (open != null) setContentIntent(
                    PendingIntent.getActivity(this@SensorListener, 0, open, PendingIntent.FLAG_IMMUTABLE)
                )
            }
            .build()
    }
}
