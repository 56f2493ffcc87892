package com.pelsanex.bmiweighttracker

import android.os.Looper
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's queued work. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs [read] on the IO dispatcher, as the app's repositories expect, and returns its result. */
fun <T> io(read: () -> T): T = runBlocking(Dispatchers.IO) { read() }

/** Idles the main looper until [check] holds (IO work runs on real threads), at most 10 s. */
fun waitFor(what: String = "condition", check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (check()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** The stored weights that are not deleted. */
fun storedWeights() = io { BmiDataRepository.allBmiData }

/** Soft-deletes every stored weight: the repository's database outlives a test. */
fun clearWeights() {
    storedWeights().forEach { BmiDataRepository.delete(it) }
    waitFor("entries cleared") { storedWeights().isEmpty() }
}
