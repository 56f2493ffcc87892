/*
 * Runs one quiz level. It loads the level's questions and shows them one at a time, putting the
 * correct answer in a random one of four radio slots. It scores each confirmed answer and writes
 * best-score and unlock progress into QuizRepository. onCreate reads the level and its questions,
 * and bindUI wires the listeners before calling nextQuestion. nextQuestion either shows
 * questions[answeredQuestions] or, once all are answered, opens FinishedLessonActivity. After each
 * confirmation, showResult offers both a dialog callback and a next button that lead back to
 * nextQuestion, so answeredQuestions serves as both the score counter and the current-question
 * index.
 */
package com.pelsanex.quiz.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.quiz.R
import com.pelsanex.quiz.data.QuizRepository
import com.pelsanex.quiz.data.model.Question
import com.pelsanex.quiz.utils.Sounds.playAnsweredQuestionSound
import com.pelsanex.quiz.utils.Sounds.playBonusSound
import com.pelsanex.quiz.view.reset
import com.pelsanex.quiz.view.setCorrect
import kotlin.random.Random

class QuestionActivity : PelsaNexActivity() {

    /**
     * Zero-based level index; titles, log events and every QuizRepository value use the one-based
     * level + 1.
     */
    private var level = 0

    /**
     * Count of confirmed answers and also the index of the next question to show; it is changed
     * only through setAnsweredQuestions.
     */
    private var answeredQuestions = 0
    private var correctAnswers = 0
    /**
     * Consecutive correct answers, cleared by any wrong answer; showResult plays the bonus sound
     * on every third in a row.
     */
    private var correctStreak = 0

    /**
     * Index 0..3 of the radio button holding the correct answer, set by setQuestion in the same
     * order as the button lists here.
     */
    private var correctOption = 0

    private lateinit var questions: List<Question>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        level = intent.getIntExtra("level", 0)
        // A null result for this level throws here, so the activity needs a level extra the
        // repository knows.
        questions = QuizRepository.getLevelQuestions(level)!!

        logEvent("level_${level + 1}_started")
        bindUI()
    }

    private fun bindUI() {
        findViewById<TextView>(R.id.title_view).text = "Nutrition Level ${level + 1}"

        findViewById<ProgressBar>(R.id.progress_bar).max = questions.size
        setAnsweredQuestions(0)


        // Only a checked option is scored; with none checked, tapping confirm changes nothing.
        findViewById<Button>(R.id.button_confirm_single).setOnClickListener {
            listOf<RadioButton>(
                findViewById(R.id.radio_box_answer_one),
                findViewById(R.id.radio_box_answer_two),
                findViewById(R.id.radio_box_answer_three),
                findViewById(R.id.radio_box_answer_four),
            ).forEachIndexed { i, option ->
                if (option.isChecked) {
                    val isCorrect = i == correctOption
                    if (isCorrect) {
                        correctAnswers++
                        correctStreak++
                    } else {
                        correctStreak = 0
                    }
                    // Counted before the repository and result steps, so they see totals that
                    // include this answer.
                    setAnsweredQuestions(answeredQuestions + 1)
                    when {
                        // First time reaching this level: record it with the running counts, e.g.
                        // lastPlayedLevel 2 while playing index 2 stores level 3.
                        QuizRepository.lastPlayedLevel < level + 1 -> {
                            QuizRepository.lastPlayedLevel = level + 1
                            QuizRepository.lastQuestionCount = questions.size
                            QuizRepository.lastCorrectCount = correctAnswers
                        }
                        // Replaying the same level only overwrites the stored score when the
                        // running correct count beats it, checked after every answer.
                        QuizRepository.lastPlayedLevel == level + 1 -> {
                            if (QuizRepository.lastCorrectCount < correctAnswers) {
                                QuizRepository.lastQuestionCount =
                                    questions.size
                                QuizRepository.lastCorrectCount = correctAnswers
                            }
                        }
                    }
                    // Unlocking can happen mid-level because the ratio uses the full question
                    // count, e.g. with 10 questions the 8th correct answer reaches 0.8 and unlocks
                    // level + 2.
                    if (QuizRepository.unlockedLevels < level + 2) {
                        if (correctAnswers.toFloat() / questions.size >= 0.8) {
                            QuizRepository.unlockedLevels = level + 2
                        }
                    }
                    showResult(isCorrect)
                    option.setCorrect(isCorrect)
                    listOf<RadioButton>(
                        findViewById(R.id.radio_box_answer_one),
                        findViewById(R.id.radio_box_answer_two),
                        findViewById(R.id.radio_box_answer_three),
                        findViewById(R.id.radio_box_answer_four),
                    ).forEach {
                        // Options stay disabled so the choice cannot change until reset re-enables
                        // them for the next question.
                        it.isEnabled = false
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        // answeredQuestions is 0 here, so this shows the first question.
        nextQuestion()
    }

    private fun reset() {
        findViewById<Button>(R.id.next_button).visibility = View.GONE
        findViewById<RadioGroup>(R.id.radio_group).clearCheck()
        listOf<RadioButton>(
            findViewById(R.id.radio_box_answer_one),
            findViewById(R.id.radio_box_answer_two),
            findViewById(R.id.radio_box_answer_three),
            findViewById(R.id.radio_box_answer_four),
        ).forEach { option ->
            option.reset()
            // Re-enables the options that the confirm handler disabled after the previous answer.
            option.isEnabled = true
        }
    }

    private fun setAnsweredQuestions(value: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).progress = value
        findViewById<ProgressBar>(R.id.progress_bar).requestLayout()
        // The streak message spans at least the filled part of the progress bar
        findViewById<TextView>(R.id.streak_message_view).measure(0, 0)
        // Multiplying before dividing keeps integer precision, e.g. a 300px bar with 3 of 10
        // answered gives 90, and the message gets max(natural width, 90).
        findViewById<TextView>(R.id.streak_message_view).layoutParams.width =
            findViewById<TextView>(R.id.streak_message_view).measuredWidth.coerceAtLeast(
                findViewById<ProgressBar>(R.id.progress_bar).measuredWidth * findViewById<ProgressBar>(
                    R.id.progress_bar
                ).progress / findViewById<ProgressBar>(
                    R.id.progress_bar
                ).max
            )
        findViewById<TextView>(R.id.streak_message_view).invalidate()
        findViewById<ProgressBar>(R.id.progress_bar).requestLayout()
        // Stored last, so the width above reads the bar's progress rather than this field.
        answeredQuestions = value
    }

    private fun nextQuestion() {
        // Every question answered: hand the results to the finish screen instead of indexing past
        // the list.
        if (answeredQuestions == questions.size) {
            val intent = Intent(this, FinishedLessonActivity::class.java)
            intent.putExtra("level", level + 1)
            intent.putExtra("score", correctAnswers)
            intent.putExtra("questionCount", questions.size)
            startActivity(intent)
            logEvent("level_${level + 1}_completed")
            // Same 80% threshold used for unlocking the next level.
            if (correctAnswers.toFloat() / questions.size >= 0.8) {
                logEvent("level_${level + 1}_passed")
            }
            // Closing this activity means Back from the finish screen does not return to a
            // completed quiz.
            finish()
        } else {
            setQuestion(questions[answeredQuestions])
            findViewById<Button>(R.id.button_confirm_single).visibility = View.VISIBLE
            findViewById<Button>(R.id.next_button).visibility = View.GONE
        }
    }

    private fun setQuestion(question: Question) {
        reset()
        findViewById<TextView>(R.id.question_text).text = question.question

        // Any of 0..3 inclusive, matching the four insert positions of the three-item list.
        correctOption = Random.nextInt(4)

        val possibleAnswers = mutableListOf(
            question.answerOne,
            question.answerTwo,
            question.answerThree,
        )
        // Example: if correctOption is 2, the shuffled wrong answers end up at slots 0, 1 and 3
        // with the correct one at 2.
        possibleAnswers.shuffle()
        // The correct answer goes to a random slot among the shuffled wrong ones
        possibleAnswers.add(correctOption, question.correctAnswer)
        possibleAnswers.zip(
            listOf<RadioButton>(
                findViewById(R.id.radio_box_answer_one),
                findViewById(R.id.radio_box_answer_two),
                findViewById(R.id.radio_box_answer_three),
                findViewById(R.id.radio_box_answer_four),
            )
        )
            .forEach { option ->
                if (option.first != null) {
                    option.second.text = option.first
                    option.second.visibility = if (option.first.isNullOrBlank()) {
                        View.GONE
                    } else View.VISIBLE
                }
            }
    }

    private fun showResult(correct: Boolean) {
        // Streaks of 3, 6, 9 and so on play the bonus sound in place of the normal correct sound.
        if (correctStreak > 0 && correctStreak % 3 == 0) {
            playBonusSound()
        } else {
            playAnsweredQuestionSound(correct)
        }
        // The third argument is true while questions remain, the same test that picks the
        // next-button label below.
        AnswerDialog(
            this, correct, answeredQuestions != questions.size
        ).show {
            // Both this callback and the next button lead into nextQuestion.
            nextQuestion()
        }
        findViewById<Button>(R.id.button_confirm_single).visibility = View.GONE
        findViewById<Button>(R.id.next_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.next_button).setText(
            if (answeredQuestions != questions.size) {
                R.string.next_question
            } else R.string.finish_lesson
        )
        findViewById<Button>(R.id.next_button).setOnClickListener {
            nextQuestion()
        }
    }
}
