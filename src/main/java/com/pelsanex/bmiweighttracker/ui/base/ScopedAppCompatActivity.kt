package com.pelsanex.bmiweighttracker.ui.base

import com.pelsanex.framework.ui.PelsaNexActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A PelsaNexActivity (so the chosen theme applies) that is a CoroutineScope: coroutines launched
 * in it run on the main thread unless told otherwise, and are cancelled when the activity is
 * destroyed.
 */
abstract class ScopedAppCompatActivity : PelsaNexActivity(), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
