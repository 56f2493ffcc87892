package com.pelsanex.bmiweighttracker.ui.base

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * An AppCompatActivity that is a CoroutineScope: coroutines launched in it run on the main thread
 * unless told otherwise, and are cancelled when the activity is destroyed.
 */
abstract class ScopedAppCompatActivity : AppCompatActivity(), CoroutineScope {

    private val job: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
