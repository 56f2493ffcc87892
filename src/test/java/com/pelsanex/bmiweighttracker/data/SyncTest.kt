/*
 * Drives two-way synchronization between the local Room data and the Firebase Realtime Database
 * for a signed-in user keyed "u1". Each test starts signed out with empty local tables, writes
 * through BmiDataRepository or PreferencesRepository, then triggers sync and polls with waitFor
 * until the remote tree under data/u1 or the local rows show the expected merge. read fetches one
 * remote path, and local lists every stored entry, deleted ones too, in id order; both serve as
 * polling probes.
 */
package com.pelsanex.bmiweighttracker.data

import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.waitFor
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.data.db.AppDatabase
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.quiz.data.QuizRepository
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = ApplicationProvider.getApplicationContext<AppController>()
    private val auth = FirebaseAuth.getInstance()
    private val remote = FirebaseDatabase.getInstance()

    /**
     * Registers a one-shot listener and idles the main looper so the callback runs before
     * returning. result!! throws if no snapshot arrived during that idle, and a cancelled read
     * rethrows the database error.
     */
    private fun read(path: String): DataSnapshot {
        var result: DataSnapshot? = null
        remote.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot }
            override fun onCancelled(error: DatabaseError) = throw error.toException()
        })
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    /**
     * Includes soft-deleted rows and sorts by id, so last() is the entry with the highest local
     * id.
     */
    private fun local() = io { BmiDataRepository.allBmiDataWithDeleted }.sortedBy { it.id }

    @Before
    fun setUp() {
        // Resets remote state, signs out and empties the local tables so no data or signed-in user
        // carries over between tests.
        FirebaseDatabase.resetForTest()
        auth.signOut()
        io { AppDatabase(app).clearAllTables() }
    }

    @After
    fun tearDown() = auth.signOut()

    @Test
    fun weightsMergeBothWays() {
        // The remote paths read below use u1 as the signed-in user's key.
        auth.signInWithCredential(GoogleAuthProvider.getCredential("u1", null))
        // A local entry is pushed and keeps its new key.
        BmiDataRepository.upsert(BmiData(weight = 80.0, dateMillis = 1_000_000))
        // Pushing is asynchronous; the entry counts as pushed once it has a firebaseId.
        waitFor { io { BmiDataRepository.allBmiData }.singleOrNull()?.firebaseId != null }
        val entry = local().single()
        val key = entry.firebaseId!!
        assertEquals(80.0, read("data/u1/days/$key").getValue(BmiData::class.java)!!.weight, 0.0)

        // A remote-only entry arrives with the next free local id.
        val pushed = remote.getReference("data/u1/days").push()
        // The pushed entry claims id 40, yet the local copy gets entry.id + 1, so the remote id is
        // not reused locally; the push key becomes the local firebaseId.
        pushed.setValue(BmiData(id = 40, weight = 70.0, lastEdited = Date(), dateMillis = 2_000_000))
        BmiDataRepository.synchronize()
        waitFor { local().size == 2 }
        val arrived = local().last()
        assertEquals(entry.id + 1, arrived.id)
        assertEquals(pushed.key, arrived.firebaseId)
        assertEquals(70.0, arrived.weight, 0.0)

        // Both sides: a newer local edit replaces the remote copy ...
        BmiDataRepository.upsert(entry.also { it.weight = 82.0 })
        // Polled because the local edit reaches the remote copy asynchronously.
        waitFor { read("data/u1/days/$key").child("weight").getValue(Double::class.java) == 82.0 }
        // ... and a newer remote edit replaces the local one.
        remote.getReference("data/u1/days/$key").setValue(
            BmiData(weight = 83.0, lastEdited = Date(System.currentTimeMillis() + 60_000), dateMillis = 1_000_000)
        )
        // The remote copy's lastEdited lies 60 s in the future, so it is newer than the local
        // edit, and sync must take the remote weight 83.0.
        BmiDataRepository.synchronize()
        waitFor { io { BmiDataRepository.getBmiData(entry.id) }?.weight == 83.0 }
        // The remote edit updates the existing row by key instead of adding a third one.
        assertEquals(2, local().size)

        // A soft deletion travels to the remote copy.
        BmiDataRepository.delete(io { BmiDataRepository.getBmiData(arrived.id)!! })
        // The deleted flag reaches the remote copy; the node itself stays.
        waitFor { read("data/u1/days/${pushed.key}").child("deleted").getValue(Boolean::class.java) == true }
        // Only the first entry is still visible, while local() still counts the soft-deleted one.
        assertEquals(listOf(entry.id), io { BmiDataRepository.allBmiData }.map { it.id })
    }

    @Test
    fun overlappingSyncsPushEachEntryOnce() {
        // Entries stored while signed out carry no firebaseId until a sync pushes them.
        BmiDataRepository.upsert(BmiData(weight = 80.0))
        BmiDataRepository.upsert(BmiData(weight = 81.0))
        waitFor { local().size == 2 }
        auth.signInWithCredential(GoogleAuthProvider.getCredential("u1", null))
        // Two synchronize calls in a row overlap, and each entry must still get exactly one remote
        // node.
        BmiDataRepository.synchronize()
        BmiDataRepository.synchronize()
        waitFor { local().all { it.firebaseId != null } }
        // Keeps idling for about 200 ms after the ids appear, so a late duplicate push would have
        // landed before the key sets are compared.
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        // Equal sets of local firebaseIds and remote child keys mean no remote node lacks a local
        // owner.
        assertEquals(local().map { it.firebaseId }.toSet(), read("data/u1/days").children.map { it.key }.toSet())
    }

    @Test
    fun signedOutStaysLocal_thenSignInMergesProfileAndQuizProgress() {
        // Each write checks for a signed-in user right after it posts its listener call: signing
        // in before the three calls arrive would let a signed-out write reach the remote copy.
        val owner = object : LifecycleOwner {
            // A RESUMED registry makes the listener active at once, so the counter sees every
            // preference write.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        var notified = 0
        // Counts change notifications; reaching 3 shows that all three preference writes have
        // posted their listener calls.
        PreferencesRepository.registerListener(owner) { notified++ }
        PreferencesRepository.height = 170.0
        PreferencesRepository.name = "Ann"
        PreferencesRepository.goalWeight = 65.5
        BmiDataRepository.upsert(BmiData(weight = 75.0))
        waitFor { notified >= 3 && io { PreferencesRepository.height == 170.0 && PreferencesRepository.goalWeight == 65.5 &&
            PreferencesRepository.name == "Ann" &&
            BmiDataRepository.allBmiData.size == 1 } }
        // Nothing written while signed out has reached the remote tree.
        assertFalse(read("data").exists())

        // Seeds remote-only profile and quiz values before sign-in, so the merge below has both
        // sides to reconcile.
        remote.getReference("data/u1/height").setValue(181.5)
        remote.getReference("data/u1/name").setValue("Bob")
        remote.getReference("quiz/progresses/u1/unlockedLevels").setValue(3)
        remote.getReference("quiz/progresses/u1/lastCorrectCount").setValue(7)
        auth.signInWithCredential(GoogleAuthProvider.getCredential("u1", null))
        AppController.instance.synchronizeSignedInUser()

        // Height and name existed on both sides, and the remote values win.
        waitFor { io { PreferencesRepository.height == 181.5 && PreferencesRepository.name == "Bob" } }
        // goalWeight existed only locally and is pushed up.
        waitFor { read("data/u1/goalWeight").getValue(Double::class.java) == 65.5 }
        waitFor { QuizRepository.unlockedLevels == 3 && QuizRepository.lastCorrectCount == 7 }
        // The weight recorded while signed out is pushed now.
        waitFor { read("data/u1/days").children.singleOrNull()?.child("weight")?.getValue(Double::class.java) == 75.0 }
    }
}
