/*
 * Keeps quiz questions and player progress for the whole process. Four progress counters live in
 * the "prefs" SharedPreferences file, and each write is copied to Firebase Realtime Database under
 * quiz/progresses/<uid> when a user is signed in. initialize() reads all questions once from
 * quiz/questions, grouped by level, and publishes a summary of the levels through levels. It also
 * reads the remote progress once and merges it with the local values, then notifies the registered
 * listeners. getLevelQuestions returns null until the question read has finished.
 */
package com.pelsanex.quiz.data

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.quiz.data.model.Level
import com.pelsanex.quiz.data.model.Question
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object QuizRepository {
    private val _levels = MutableLiveData<List<Level>>()
    val levels: LiveData<List<Level>> = _levels

    /**
     * Null until the first question snapshot arrives. The outer list is indexed by level from 0,
     * and the inner list keeps that level's questions in snapshot order.
     */
    private var questions: List<List<Question>>? = null
    /**
     * Opened the first time the object is used, so the application instance must already exist by
     * then.
     */
    private val prefs: SharedPreferences = PelsaNexApplication.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    /**
     * The owner is kept with its callback so the callback runs only while that owner is at least
     * STARTED.
     */
    private val listeners = mutableListOf<Pair<LifecycleOwner, () -> Unit>>()

    /**
     * Has no backing field: each read goes to prefs, and each write goes through savePreference to
     * both stores.
     */
    var lastPlayedLevel: Int
        set(value) {
            savePreference("lastPlayedLevel", value)
        }
        get() = prefs.getInt("lastPlayedLevel", 0)

    var lastQuestionCount: Int
        set(value) {
            savePreference("lastQuestionCount", value)
        }
        get() = prefs.getInt("lastQuestionCount", 0)

    var lastCorrectCount: Int
        set(value) {
            savePreference("lastCorrectCount", value)
        }
        get() = prefs.getInt("lastCorrectCount", 0)

    /**
     * Defaults to 1, unlike the other counters, which default to 0.
     */
    var unlockedLevels: Int
        set(value) {
            savePreference("unlockedLevels", value)
        }
        get() = prefs.getInt("unlockedLevels", 1)

    /**
     * The local write uses the KTX edit default, which applies asynchronously. The remote write is
     * fire-and-forget, and signed-out users keep progress only locally. Keys are the same in both
     * stores, which lets initialize read them back by name.
     */
    private fun savePreference(key: String, value: Int) {
        prefs.edit {
            putInt(key, value)
        }
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            val userId = currentUser.uid
            if (userId != null) {
                val db = FirebaseDatabase.getInstance()
                val progressRef = db.getReference("quiz").child("progresses").child(userId)
                progressRef.child(key).setValue(value)
            }
        }
    }

    /**
     * A listener is removed when its owner is destroyed.
     */
    fun registerListener(lifecycleOwner: LifecycleOwner, onUpdate: () -> Unit): Boolean {
        val listener = Pair(lifecycleOwner, onUpdate)
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) listeners.remove(listener)
        })
        // MutableList.add on this list always returns true, so the result carries no information.
        return listeners.add(listener)
    }

    /**
     * Starts two independent single reads with no order between them. Calling it again reads both
     * sources again and posts the levels again.
     */
    fun initialize() {
        val db = FirebaseDatabase.getInstance()
        val questionsRef = db.getReference("quiz").child("questions")
        questionsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Example: two level nodes holding 10 and 8 questions give question lists of sizes
                // 10 and 8, and levels "Nutrition Level 1" with "10 questions" and "Nutrition
                // Level 2" with "8 questions".
                questions = snapshot.children.map { levelSnapshot ->
                    levelSnapshot.children.map { it.getValue(Question::class.java)!! }
                }
                // questions is assigned before the post, so an observer that sees the levels can
                // already get their questions.
                _levels.postValue(buildLevels())
            }

            // On failure questions stays null and levels is never set.
            override fun onCancelled(error: DatabaseError) {
                error.toException().printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(error.toException())
            }
        })

        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            val userId = currentUser.uid
            if (userId != null) {
                val db = FirebaseDatabase.getInstance()
                val progressRef = db.getReference("quiz").child("progresses").child(userId)
                progressRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Each assignment below goes through savePreference, so a value taken from
                        // the remote store is also written back to the same remote key.
                        GlobalScope.launch(Dispatchers.IO) {
                            // A remote value wins when present. When it is absent, the local value
                            // is uploaded. Example: remote unlockedLevels 3 and local 1 gives
                            // local 3; no remote lastPlayedLevel and local 2 sets the remote value
                            // to 2.
                            val lastPlayedLevel = snapshot.child("lastPlayedLevel").getValue(Int::class.java)
                            if (lastPlayedLevel != null) {
                                QuizRepository.lastPlayedLevel = lastPlayedLevel
                            } else {
                                snapshot.child("lastPlayedLevel").ref.setValue(QuizRepository.lastPlayedLevel)
                            }

                            val lastQuestionCount = snapshot.child("lastQuestionCount").getValue(Int::class.java)
                            if (lastQuestionCount != null) {
                                QuizRepository.lastQuestionCount = lastQuestionCount
                            } else {
                                snapshot.child("lastQuestionCount").ref.setValue(QuizRepository.lastQuestionCount)
                            }

                            val lastCorrectCount = snapshot.child("lastCorrectCount").getValue(Int::class.java)
                            if (lastCorrectCount != null) {
                                QuizRepository.lastCorrectCount = lastCorrectCount
                            } else {
                                snapshot.child("lastCorrectCount").ref.setValue(QuizRepository.lastCorrectCount)
                            }

                            val unlockedLevels = snapshot.child("unlockedLevels").getValue(Int::class.java)
                            if (unlockedLevels != null) {
                                QuizRepository.unlockedLevels = unlockedLevels
                            } else {
                                snapshot.child("unlockedLevels").ref.setValue(QuizRepository.unlockedLevels)
                            }

                            // Callbacks run on the main thread, after all four counters are
                            // merged. Owners below STARTED miss this notification and are not told
                            // later.
                            GlobalScope.launch(Dispatchers.Main) {
                                listeners.forEach {
                                    if (it.first.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                        it.second()
                                    }
                                }
                            }
                        }
                    }

                    // Local progress stays as it is, and no listener is called.
                    override fun onCancelled(error: DatabaseError) {
                        error.toException().printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(error.toException())
                    }
                })
            }
        }
    }

    /**
     * Returns an empty list before questions load. Level names count from 1, while the index
     * counts from 0.
     */
    private fun buildLevels(): List<Level> =
        questions?.mapIndexed { index, list -> Level("Nutrition Level ${index + 1}", "${list.size} questions") }
            ?: listOf()

    /**
     * level is a 0-based index. The result is null when questions are not loaded or the index is
     * out of range.
     */
    fun getLevelQuestions(level: Int) = questions?.getOrNull(level)
}
