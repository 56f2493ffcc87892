/*
 * Keeps BMI entries in the local Room table and mirrors them to a per-user node in Firebase
 * Realtime Database. Reads go straight to the DAO. Upsert and delete stamp the edit time, write on
 * the IO dispatcher, then call synchronize. Synchronize reads the user's remote entries once and
 * merges the two sides by Firebase key and edit time. It then writes remote winners locally and
 * pushes local winners back.
 */
package com.pelsanex.bmiweighttracker.data.db

import androidx.lifecycle.LiveData
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BmiDataRepository {

    /**
     * Lazy, so the shared database is opened on first use.
     */
    private val bmiDataDao by lazy { AppDatabase(AppController.instance).bmiDataDao() }
    val allBmiDataLive: LiveData<List<BmiData>> get() = bmiDataDao.allBmiDataLive()
    val allBmiData get() = bmiDataDao.allBmiData()
    val allBmiDataWithDeleted get() = bmiDataDao.allBmiDataWithDeleted()
    val startBmiData get() = bmiDataDao.startBmiData()
    val lastBmiData get() = bmiDataDao.lastBmiData()

    fun getBmiData(id: Int) = bmiDataDao.getBmiData(id)
    fun insertAll(bmiData: List<BmiData>) = bmiDataDao.insertAll(bmiData)
    /**
     * An insert with IGNORE returns -1 when the row already exists, and the code then falls back
     * to an update. A fresh insert logs an analytics event while the non-deleted count is below 6.
     */
    fun upsert(bmiData: BmiData) {
        bmiData.lastEdited = Date()
        GlobalScope.launch(Dispatchers.IO) {
            if (bmiDataDao.insert(bmiData) == -1L) {
                bmiDataDao.update(bmiData)
            } else {
                val count = bmiDataDao.getCount()
                if (count < 6) {
                    FirebaseAnalytics.getInstance(AppController.instance).logEvent("recorded_weight_$count", null)
                }
            }
            synchronize()
        }
    }

    /**
     * Soft delete: the row is kept with its deleted flag set so that the sync can carry the
     * deletion to the remote copy.
     */
    fun delete(bmiData: BmiData) {
        bmiData.lastEdited = Date()
        bmiData.deleted = true
        GlobalScope.launch(Dispatchers.IO) {
            bmiDataDao.update(bmiData)
            synchronize()
        }
    }

    /**
     * Merges run one at a time, so a second run sees the push keys that the first stored and no
     * unsent row is pushed twice.
     */
    private val syncDispatcher = Dispatchers.IO.limitedParallelism(1)

    fun synchronize() {
        // Nothing is synced without a signed-in user.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val db = FirebaseDatabase.getInstance().getReference("data").child(uid)

        db.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    GlobalScope.launch(syncDispatcher) {

                        val firebase = snapshot.child("days").children.mapNotNull {
                            val bmiData = it.getValue(BmiData::class.java)
                            bmiData?.firebaseId = it.key
                            bmiData
                        }
                        val local = allBmiDataWithDeleted
                        // Fills a missing edit time with the current time so that the !!
                        // comparisons below cannot throw.
                        local.forEach { it.lastEdited = it.lastEdited ?: Date() }

                        // Remote entries unknown locally get fresh local ids after the current maximum
                        val maxId = local.maxByOrNull { it.id }?.id ?: 0
                        // For example, with a local maximum id of 7, two remote-only entries
                        // become ids 8 and 9.
                        val newLocal = firebase.filter { data ->
                            local.none { it.firebaseId == data.firebaseId }
                        }.mapIndexed { index, data ->
                            data.id = index + maxId + 1
                            data
                        }.toMutableList()

                        // Local rows with no Firebase key, or with a key the remote no longer has,
                        // are pushed.
                        val newFirebase = local.filter { data ->
                            firebase.none { it.firebaseId == data.firebaseId }
                        }.toMutableList()
                        // For entries on both sides the most recently edited copy wins
                        firebase.forEach { firebaseData ->
                            val localData = local.find { it.firebaseId == firebaseData.firebaseId }
                            when {
                                localData == null -> {}
                                localData.lastEdited!! > firebaseData.lastEdited -> {
                                    newFirebase.add(localData)
                                }
                                localData.lastEdited!! < firebaseData.lastEdited -> {
                                    // Gives the remote winner the local id so that the REPLACE in
                                    // insertAll overwrites that row instead of adding one.
                                    newLocal.add(firebaseData.also { it.id = localData.id })
                                }
                                else -> {}
                            }
                        }
                        insertAll(newLocal)
                        // A row without a key gets a new push key, stored on the row before
                        // writing. The insertAll after the loop saves those keys locally so that
                        // the next run does not push the row again.
                        newFirebase.forEach {
                            val ref = it.firebaseId?.let { id -> snapshot.child("days").ref.child(id) }
                                ?: snapshot.child("days").ref.push().also { ref ->
                                    it.firebaseId = ref.key
                                }
                            ref.setValue(it)
                        }
                        insertAll(newFirebase)
                    }
                }

                // A failed or cancelled read leaves both sides unchanged.
                override fun onCancelled(error: DatabaseError) {
                }
            }
        )
    }
}
