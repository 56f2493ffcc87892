package com.pelsanex.bmiweighttracker.app

import androidx.startup.AppInitializer
import com.pelsanex.bmiweighttracker.notifications.AlarmReceiver
import com.pelsanex.bmiweighttracker.notifications.LocalData
import com.pelsanex.bmiweighttracker.notifications.NotificationScheduler
import com.google.firebase.auth.FirebaseAuth
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.quiz.data.QuizRepository
import net.danlew.android.joda.JodaTimeInitializer

class AppController : PelsaNexApplication() {
    companion object {
        lateinit var instance: AppController
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        PelsaNexConfig.firstActivity = MainActivity::class.java
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer::class.java)
        QuizRepository.initialize()
        // initialize() above already reads the quiz progress of a signed-in user.
        synchronizeSignedInUser(withQuizProgress = false)
        // The daily reminder is on at 09:00 by default, so it is set once at the first start
        LocalData(this).takeIf { it.firstOpen == 0 }?.let {
            NotificationScheduler.setReminder(this, AlarmReceiver::class.java, it.firstHour, it.firstMin, 9)
            it.firstOpen = 1
        }
    }

    /**
     * Merges a signed-in user's weights, profile and (unless [withQuizProgress] is false) quiz
     * progress with the remote database; signed out it does nothing. Runs at start and right
     * after a sign-in completes.
     */
    fun synchronizeSignedInUser(withQuizProgress: Boolean = true) {
        if (FirebaseAuth.getInstance().currentUser == null) return
        PreferencesRepository.synchronize()
        BmiDataRepository.synchronize()
        if (withQuizProgress) QuizRepository.initialize()
    }
}
