/*
 * Forwards straight to PelsaNexConfig.firstActivity and finishes itself, so it stays out of the
 * back stack.
 */
package com.pelsanex.framework.ui

import android.content.Intent
import android.os.Bundle
import com.pelsanex.framework.app.PelsaNexConfig

class SplashActivity : PelsaNexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // firstActivity is lateinit, so it must be set before this runs or the access throws.
        startActivity(Intent(this, PelsaNexConfig.firstActivity))
        finish()
    }
}
