/*
 * Keeps the user's profile and unit settings in the local preferences DAO and mirrors each change
 * to the Firebase Realtime Database under data/<uid>/<key>. Getters read the DAO synchronously.
 * Setters hand off to an upsert overload, which runs in a background coroutine, writes locally,
 * notifies registered listeners and then pushes to Firebase if a user is signed in. Listeners are
 * tied to a LifecycleOwner and are called only while it is at least STARTED. synchronize reads the
 * remote node once and, key by key, adopts the remote value or uploads the local one.
 */
package com.pelsanex.bmiweighttracker.data.db

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.data.model.BooleanPreference
import com.pelsanex.bmiweighttracker.data.model.DoublePreference
import com.pelsanex.bmiweighttracker.data.model.IntPreference
import com.pelsanex.bmiweighttracker.data.model.StringPreference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.Years

object PreferencesRepository {
    /**
     * Lazy, so the database is opened on first preference access, and AppController.instance must
     * already be set by then.
     */
    private val preferencesDao by lazy { AppDatabase(AppController.instance).preferencesDao() }
    /**
     * Entries are added and removed by registerListener and by its lifecycle observers, and
     * notifyListeners iterates them on the main dispatcher.
     */
    val listeners = ArrayList<Pair<LifecycleOwner, () -> Unit>>()

    /**
     * When no row is stored, the value falls back to false, meaning metric.
     */
    var heightImperial: Boolean
        get() = preferencesDao.getBooleanPreference("heightImperial") ?: false
        set(value) {
            upsert(BooleanPreference("heightImperial", value))
        }

    var weightImperial: Boolean
        get() = preferencesDao.getBooleanPreference("weightImperial") ?: false
        set(value) {
            upsert(BooleanPreference("weightImperial", value))
        }

    /**
     * Null means unset, and assigning null stores null rather than deleting the row.
     */
    var male: Boolean?
        get() = preferencesDao.getBooleanPreference("male")
        set(value) {
            upsert(BooleanPreference("male", value))
        }

    var name: String?
        get() = preferencesDao.getStringPreference("name")
        set(value) {
            upsert(StringPreference("name", value))
        }

    /**
     * Stored as the ISO text from LocalDate.toString, such as "yyyy-MM-dd", and parsed back with
     * LocalDate.parse.
     */
    var dateOfBirth: LocalDate?
        get() = preferencesDao.getStringPreference("dateOfBirth")?.let { LocalDate.parse(it) }
        set(value) {
            upsert(StringPreference("dateOfBirth", value?.toString()))
        }

    var height: Double?
        get() = preferencesDao.getDoublePreference("height")
        set(value) {
            upsert(DoublePreference("height", value))
        }

    var goalWeight: Double?
        get() = preferencesDao.getDoublePreference("goalWeight")
        set(value) {
            upsert(DoublePreference("goalWeight", value))
        }

    // On the main thread the value is read from shared preferences to avoid a database query
    var stepsGoal: Int
        get() =
            if (Looper.myLooper() == Looper.getMainLooper()) AppController.instance
                .getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("stepsGoal", 6200) else
                    preferencesDao.getIntPreference("stepsGoal") ?: 6200
        set(value) {
            // Both stores are written so the main-thread read path and the DAO read path agree,
            // and both fall back to the same 6200 default.
            upsert(IntPreference("stepsGoal", value))
            AppController.instance
                .getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("stepsGoal", value).apply()
        }

    /**
     * Years.yearsBetween counts whole years only, so a birth date one day short of 24 years ago
     * gives 23.
     */
    val age: Int?
        get() = dateOfBirth?.let { Years.yearsBetween(it, LocalDate.now()).years }

    /**
     * The setter returns before this coroutine runs, so a getter called right after an assignment
     * may still return the old value. Listeners are notified only after the DAO write, so their
     * callbacks read the new value.
     */
    private fun upsert(preference: BooleanPreference) {
        GlobalScope.launch(Dispatchers.IO) {
            preferencesDao.upsert(preference)
            notifyListeners()
            FirebaseAuth.getInstance().currentUser?.uid?.let {
                // Skipped when nobody is signed in, and the Firebase key equals the local
                // preference name.
                FirebaseDatabase.getInstance().getReference("data")
                    .child(it).child(preference.name).setValue(preference.value)
            }
        }
    }

    /**
     * Follows the same write, notify and mirror order as the Boolean overload.
     */
    private fun upsert(preference: DoublePreference) {
        GlobalScope.launch(Dispatchers.IO) {
            preferencesDao.upsert(preference)
            notifyListeners()
            FirebaseAuth.getInstance().currentUser?.uid?.let {
                FirebaseDatabase.getInstance().getReference("data")
                    .child(it).child(preference.name).setValue(preference.value)
            }
        }
    }

    private fun upsert(preference: IntPreference) {
        GlobalScope.launch(Dispatchers.IO) {
            preferencesDao.upsert(preference)
            notifyListeners()
            FirebaseAuth.getInstance().currentUser?.uid?.let {
                FirebaseDatabase.getInstance().getReference("data")
                    .child(it).child(preference.name).setValue(preference.value)
            }
        }
    }

    private fun upsert(preference: StringPreference) {
        GlobalScope.launch(Dispatchers.IO) {
            preferencesDao.upsert(preference)
            notifyListeners()
            FirebaseAuth.getInstance().currentUser?.uid?.let {
                FirebaseDatabase.getInstance().getReference("data")
                    .child(it).child(preference.name).setValue(preference.value)
            }
        }
    }

    /**
     * Returns the result of the list add, which is true for each registration.
     * The listener is removed when its owner is destroyed.
     */
    fun registerListener(lifecycleOwner: LifecycleOwner, onUpdate: () -> Unit): Boolean {
        val listener = Pair(lifecycleOwner, onUpdate)
        // This observer is never removed from the lifecycle itself, and on ON_DESTROY it drops the
        // matching Pair, which Pair equality locates.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) listeners.remove(listener)
        })
        return listeners.add(listener)
    }

    private fun notifyListeners() {
        // Runs on Main so callbacks can touch UI. Owners that are created but not started, or
        // stopped, are skipped.
        GlobalScope.launch(Dispatchers.Main) {
            listeners.forEach {
                if (it.first.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                    it.second.invoke()
            }
        }
    }

    fun synchronize() {
        // Does nothing when signed out, and onCancelled ignores read errors, so a failed read
        // leaves both sides unchanged.
        FirebaseAuth.getInstance().currentUser?.uid?.let {
            val reference =
                FirebaseDatabase.getInstance().getReference("data")
                    .child(it)
            reference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Moved to IO because the getters used for uploading query the DAO.
                    GlobalScope.launch(Dispatchers.IO) {
                        // Take remote values where present, otherwise push the local ones
                        snapshot.child("heightImperial").getValue(Boolean::class.java)?.let {
                            heightImperial = it
                        } ?: snapshot.child("heightImperial").ref.setValue(heightImperial)
                        snapshot.child("weightImperial").getValue(Boolean::class.java)?.let {
                            weightImperial = it
                        } ?: snapshot.child("weightImperial").ref.setValue(weightImperial)
                        snapshot.child("male").getValue(Boolean::class.java)?.let {
                            male = it
                        } ?: snapshot.child("male").ref.setValue(male)
                        snapshot.child("name").getValue(String::class.java)?.let {
                            name = it
                        } ?: snapshot.child("name").ref.setValue(name)
                        snapshot.child("dateOfBirth").getValue(String::class.java)?.let {
                            // The remote string is stored as is, without parsing it into a
                            // LocalDate.
                            upsert(StringPreference("dateOfBirth", it))
                        } ?: snapshot.child("dateOfBirth").ref.setValue(dateOfBirth?.toString())
                        snapshot.child("height").getValue(Double::class.java)?.let {
                            height = it
                        } ?: snapshot.child("height").ref.setValue(height)
                        snapshot.child("goalWeight").getValue(Double::class.java)?.let {
                            goalWeight = it
                        } ?: snapshot.child("goalWeight").ref.setValue(goalWeight)
                        notifyListeners()
                    }
                }
            })
        }
    }
}
