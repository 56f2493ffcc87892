/*
 * Plays the quiz tab of the main screen end to end: the level list, the question screen, the
 * result screen, the unlock dialog and the startup quiz prompt. QuizRepository's level and score
 * fields carry progress across tests, so @Before signs out of FirebaseAuth and resets them.
 * @Before also collects every ShadowMediaPlayer as it is created, so the tests can check which
 * tone played for each answer. playLevel answers every question by finding the correct text among
 * the four radio buttons, and follow pops each started intent to build the next screen. Main is
 * kept as an ActivityController so that pause and resume can refresh the tab after a level.
 */
package com.pelsanex.quiz

import com.pelsanex.bmiweighttracker.idle
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.quiz.data.QuizRepository
import com.pelsanex.quiz.ui.FinishedLessonActivity
import com.pelsanex.quiz.ui.QuestionActivity
import com.pelsanex.quiz.ui.QuizFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * The four answer radio buttons. playLevel reads their texts instead of assuming which slot
     * holds the correct answer.
     */
    private val answers = listOf(
        R.id.radio_box_answer_one, R.id.radio_box_answer_two,
        R.id.radio_box_answer_three, R.id.radio_box_answer_four
    )

    /**
     * The create listener adds players in creation order, so this list is the tone sequence of the
     * running test. It is an instance field, and JUnit builds a new test instance for each test,
     * so it starts empty every time.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()


    @Before
    fun freshProgress() {
        // The repository object outlives one test's application: start every test from no progress.
        FirebaseAuth.getInstance().signOut()
        // Robolectric's player needs to be told the tones are playable media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // These reset values mean no level played, zero counts and one level unlocked. The first
        // test's checks rely on this state: only row 0 open and the last-level card hidden.
        QuizRepository.lastPlayedLevel = 0
        QuizRepository.lastQuestionCount = 0
        QuizRepository.lastCorrectCount = 0
        QuizRepository.unlockedLevels = 1
    }

    private fun openQuizTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Tab 4 is the quiz tab. The prompt test confirms this by finding QuizFragment visible
        // there.
        main.get().findViewById<TabLayout>(R.id.tabs).getTabAt(4)!!.select()
        idle()
        return main
    }

    private fun levelRows(main: Activity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.recycle_view_level)
        // Every row must be laid out, because the !! fails the test for any position without a
        // holder.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun isLocked(row: View) = row.findViewById<View>(R.id.level_photo_lock_icon).visibility == View.VISIBLE

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next: Intent = shadowOf(from).nextStartedActivity
        // The !! fails the test when the started intent has no explicit component.
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Answers every question of the shown level; [right] says, by question index, whether to pick the correct answer. */
    private fun playLevel(q: QuestionActivity, right: (Int) -> Boolean): FinishedLessonActivity {
        // The level is read from the "level" extra of the intent that opened the question screen,
        // with 0 as the default.
        val level = q.intent.getIntExtra("level", 0)
        val questions = QuizRepository.getLevelQuestions(level)!!
        questions.indices.forEach { i ->
            // The correct slot is random: find it on the screen by the shown answers' texts.
            val shown = q.findViewById<TextView>(R.id.question_text).text.toString()
            // Questions are matched by their text, so the texts within a level must be distinct.
            // first throws if the shown text belongs to no question of the level.
            val question = questions.first { it.question == shown }
            val options = answers.map { q.findViewById<RadioButton>(it) }
            assertEquals(
                setOf(question.correctAnswer, question.answerOne, question.answerTwo, question.answerThree),
                options.map { it.text.toString() }.toSet()
            )
            // When right(i) is true, this picks the button showing the correct answer. When it is
            // false, it picks the first button showing a wrong one.
            val pick = options.first { (it.text.toString() == question.correctAnswer) == right(i) }
            pick.isChecked = true
            q.findViewById<View>(R.id.button_confirm_single).performClick()
            idle()
            // Progress counts confirmed answers: 1 after the first question, 5 after the last of
            // five.
            assertEquals(i + 1, q.findViewById<android.widget.ProgressBar>(R.id.progress_bar).progress)
            assertTrue(options.none { it.isEnabled })
            val dialog = ShadowDialog.getLatestDialog()
            // Each feedback dialog's button reads next_question, except after the last question,
            // where it reads finish_lesson. Tapping that last button must finish the question
            // screen and start FinishedLessonActivity.
            assertEquals(
                q.getString(if (i < questions.size - 1) R.string.next_question else R.string.finish_lesson),
                dialog.findViewById<TextView>(R.id.next_button).text.toString()
            )
            dialog.findViewById<View>(R.id.next_button).performClick()
            idle()
        }
        assertTrue(q.isFinishing)
        return follow(q, FinishedLessonActivity::class.java)
    }

    private fun openLevel(main: Activity, position: Int): QuestionActivity {
        levelRows(main)[position].performClick()
        return follow(main, QuestionActivity::class.java)
    }

    @Test
    fun allCorrectEndsWithFullScoreAndUnlocksLevelTwo_retryOpensSameLevel() {
        val main = openQuizTab()
        val rows = levelRows(main.get())
        // The list holds four levels, and level 1 has 5 questions.
        assertEquals(4, rows.size)
        assertEquals("Nutrition Level 1", rows[0].findViewById<TextView>(R.id.title_level).text.toString())
        assertEquals("5 questions", rows[0].findViewById<TextView>(R.id.question_number_level).text.toString())
        assertFalse(isLocked(rows[0]))
        assertTrue(isLocked(rows[1]))
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.unlock_button).visibility)
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.card_view_last_level).visibility)

        val q = openLevel(main.get(), 0)
        assertEquals("Nutrition Level 1", q.findViewById<TextView>(R.id.title_view).text.toString())
        val done = playLevel(q) { true }
        // Every third correct answer in a row plays the bonus tone instead.
        val (ok, bonus) = R.raw.correct to R.raw.bonus
        // With five right answers, the third gets the bonus tone and the fourth and fifth get the
        // plain one again, so the run of correct answers counts from zero after a bonus.
        assertEquals(listOf(ok, ok, bonus, ok, ok), players.map { it.sourceResId })
        // Each player is released once its tone ends.
        players.forEach { it.invokeCompletionListener() }
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
        assertEquals("1", done.findViewById<TextView>(R.id.level).text.toString())
        assertEquals(done.getString(R.string.correct_count, 5, 5), done.findViewById<TextView>(R.id.score).text.toString())
        // A score of 5 of 5 raises unlockedLevels from 1 to 2.
        assertEquals(2, QuizRepository.unlockedLevels)

        // The tab is expected to show the new progress only after main is paused and resumed.
        main.pause().resume()
        idle()
        assertFalse(isLocked(levelRows(main.get())[1]))
        assertEquals("Level 1", main.get().findViewById<TextView>(R.id.question_level).text.toString())
        assertEquals("5", main.get().findViewById<TextView>(R.id.number_correct).text.toString())
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.level_notice).visibility)

        done.findViewById<View>(R.id.test_again_button).performClick()
        assertTrue(done.isFinishing)
        val again = follow(done, QuestionActivity::class.java)
        assertEquals("Nutrition Level 1", again.findViewById<TextView>(R.id.title_view).text.toString())
        // A worse retry keeps the best result of the level.
        playLevel(again) { it == 0 }
        assertEquals(5, QuizRepository.lastCorrectCount)
    }

    @Test
    fun runUnderEightyPercentStaysLocked_unlockDialogRewardOpensNextLevel_lastLevelHasNoNext() {
        val main = openQuizTab()
        // 3 of 5 is 60 %.
        val done = playLevel(openLevel(main.get(), 0)) { it >= 2 }
        val (no, ok) = R.raw.wrong to R.raw.correct
        // Questions 0 and 1 are wrong and 2 to 4 are right, so the bonus comes on the third right
        // answer in a row. That is the fifth answer, which shows the run starts at the first right
        // answer after the wrong ones.
        assertEquals(listOf(no, no, ok, ok, R.raw.bonus), players.map { it.sourceResId })
        assertEquals(done.getString(R.string.correct_count, 3, 5), done.findViewById<TextView>(R.id.score).text.toString())
        assertEquals(1, QuizRepository.unlockedLevels)
        main.pause().resume()
        idle()
        assertTrue(isLocked(levelRows(main.get())[1]))
        assertEquals("3", main.get().findViewById<TextView>(R.id.number_correct).text.toString())
        // The notice shows when the last run did not unlock the next level.
        assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.level_notice).visibility)

        // Level 1 is the last open one: "next level" asks to unlock through a rewarded ad.
        done.findViewById<View>(R.id.next_level_button).performClick()
        idle()
        val unlock = ShadowDialog.getLatestDialog()
        assertTrue(unlock.isShowing)
        // The count stays at 1 while the dialog is only showing. It rises to 2 only when the
        // dialog's unlock button is tapped, and then the result screen starts level 2 and finishes
        // itself.
        assertEquals(1, QuizRepository.unlockedLevels)
        unlock.findViewById<View>(R.id.unlock_button).performClick()
        idle()
        assertFalse(unlock.isShowing)
        assertEquals(2, QuizRepository.unlockedLevels)
        val next = follow(done, QuestionActivity::class.java)
        assertEquals("Nutrition Level 2", next.findViewById<TextView>(R.id.title_view).text.toString())
        assertTrue(done.isFinishing)

        // The last level that has questions offers no next level.
        QuizRepository.unlockedLevels = 4
        main.pause().resume()
        idle()
        val last = playLevel(openLevel(main.get(), 3)) { true }
        assertEquals("4", last.findViewById<TextView>(R.id.level).text.toString())
        assertEquals(View.GONE, last.findViewById<View>(R.id.next_level_button).visibility)
    }

    @Test
    fun quizPromptOpensQuizTabAndDontShowAgainKeepsItAway() {
        val firstScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = firstScreen.get()
        idle()
        var prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        prompt.findViewById<View>(R.id.quiz_button).performClick()
        idle()
        assertFalse(prompt.isShowing)
        assertEquals(4, first.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        // The quiz button must select tab 4 and leave QuizFragment as the only visible fragment.
        assertEquals(
            listOf(QuizFragment::class.java),
            first.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        )
        // Re-created (e.g. rotated): the shown tab stays the selected one, and no second prompt.
        val dialogs = ShadowDialog.getShownDialogs().size
        firstScreen.recreate()
        idle()
        assertEquals(4, firstScreen.get().findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(
            listOf(QuizFragment::class.java),
            firstScreen.get().supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        )
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // The re-created screen's old quiz tab left no progress listener behind.
        @Suppress("UNCHECKED_CAST")
        val listeners = QuizRepository::class.java.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(null) as List<Pair<LifecycleOwner, () -> Unit>>
        assertTrue(listeners.none { it.first.lifecycle.currentState == Lifecycle.State.DESTROYED })

        // The earlier prompt was answered with the quiz button, not with "don't show again", so a
        // new main screen must show the prompt again.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        prompt.findViewById<CheckBox>(R.id.dont_show_again).isChecked = true
        prompt.findViewById<View>(R.id.cancel_button).performClick()
        idle()
        assertFalse(prompt.isShowing)

        val shown = ShadowDialog.getShownDialogs().size
        // After "don't show again" and cancel, a new main screen must show no dialog at all, which
        // is checked by the unchanged count of shown dialogs.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
