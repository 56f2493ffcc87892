package com.pelsanex.bmiweighttracker.ui.base

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * An AppCompatActivity that is a CoroutineScope: coroutines launched in it run on the main thread
 * unless told otherwise, and are cancelled when the activity is destroyed.
 */
abstract class ScopedAppCompatActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
