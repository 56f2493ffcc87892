/*
 * Shows a lesson's result from the "level", "score" and "questionCount" extras, each defaulting to
 * 0 when absent. It offers retry, close and next-level actions, and every action leaves through
 * finish(). Retry and next start QuestionActivity with an index derived from "level". Moving into
 * the first locked level goes through UnlockDialog first.
 */
package com.pelsanex.quiz.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.quiz.R
import com.pelsanex.quiz.data.QuizRepository

class FinishedLessonActivity : PelsaNexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finished_lesson)
        bindUI()
    }

    private fun bindUI() {
        val level = intent.getIntExtra("level", 0)
        findViewById<TextView>(R.id.level).text = level.toString()
        findViewById<TextView>(R.id.score).text = getString(R.string.correct_count, intent.getIntExtra("score", 0), intent.getIntExtra("questionCount", 0))
        findViewById<TextView>(R.id.test_again_button).setOnClickListener {
            finish()
            val intent = Intent(this, QuestionActivity::class.java)
            // The "level" extra is treated as one past the index just played. With level 3, retry
            // restarts index 2 and next opens index 3.
            intent.putExtra("level", level - 1)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.close_button).setOnClickListener { finish() }
        // Next level is offered only while the next level (index level) has questions.
        findViewById<TextView>(R.id.next_level_button).isVisible = QuizRepository.getLevelQuestions(level) != null
        findViewById<TextView>(R.id.next_level_button).setOnClickListener {
            // When level equals unlockedLevels, the next index is the first locked one. That is
            // the same row the adapter gives an unlock button.
            if (level == QuizRepository.unlockedLevels) {
                UnlockDialog(this).show {
                    val intent = Intent(this, QuestionActivity::class.java)
                    intent.putExtra("level", level)
                    startActivity(intent)
                    finish()
                }
            } else {
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("level", level)
                startActivity(intent)
                // Only this direct path shows an interstitial, after starting the next level.
                AdsHelper.showInterstitial(this)
                finish()
            }
        }
    }
}
