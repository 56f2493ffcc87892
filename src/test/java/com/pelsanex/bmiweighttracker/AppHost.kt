/*
 * Follows the app's start in one test: the splash is created, its started intent is captured
 * instead of launched, and that same intent builds MainActivity. Each tab is then selected in turn
 * to check that only its fragment is visible. Home is restored, and the real drawing of the window
 * is saved as a PNG. Idling the main looper after each step runs the posted work, such as fragment
 * changes and coroutines, before the checks.
 */
package com.pelsanex.bmiweighttracker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.fragment.CalculatorFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.HistoryFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.HomeFragment
import com.pelsanex.bmiweighttracker.ui.main.fragment.StatisticsFragment
import com.pelsanex.framework.ui.SplashActivity
import com.pelsanex.quiz.ui.QuizFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start: the manifest's Application is created by Robolectric, the launcher
 * activity is followed to the main screen, each tab is shown, and a screenshot of the main screen
 * is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun launcherOpensMainScreenWithItsTabs() {
        // setup() runs the activity through create, start, resume and visible.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric records the started intent instead of opening the activity, so the target
        // can be checked.
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Built from the captured intent, so MainActivity gets exactly what the splash sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val expected = listOf(
            HomeFragment::class.java, CalculatorFragment::class.java, HistoryFragment::class.java,
            StatisticsFragment::class.java, QuizFragment::class.java
        )
        expected.forEachIndexed { index, type ->
            tabs.getTabAt(index)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            // isVisible is true only for a fragment that is added, not hidden and showing its
            // view, so exactly one fragment should match.
            val shown = main.supportFragmentManager.fragments.filter { it.isVisible }
            assertEquals(listOf(type), shown.map { it.javaClass })
        }
        // Back to Home so the screenshot shows the first tab.
        tabs.getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        val root = main.window.decorView
        // The window already has its laid-out size from setup. With native graphics mode the draw
        // produces real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the tests run in.
        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
