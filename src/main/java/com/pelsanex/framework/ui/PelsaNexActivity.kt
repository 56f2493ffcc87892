/*
 * Base activity that applies the stored theme style to every screen and gives a shortcut for
 * logging analytics events.
 */
package com.pelsanex.framework.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelsanex.framework.app.PelsaNexApplication

open class PelsaNexActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must come before super.onCreate so the style applies to the views built
        // afterwards. 0 means no choice was made, so the manifest's theme is kept.
        PelsaNexApplication.instance.currentThemeStyle.takeIf { it != 0 }?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
    }

    fun logEvent(name: String) {
        FirebaseAnalytics.getInstance(this).logEvent(name, null)
    }
}
