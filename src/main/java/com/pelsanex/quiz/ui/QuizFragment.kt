/*
 * Shows the level grid and a card summarising the last played level, read from QuizRepository. The
 * adapter is created before setupUI attaches it to a two-column staggered grid, and the levels
 * LiveData then replaces its list. updateData refreshes the card and the unlocked count on every
 * resume and whenever the repository listener fires. Both the observer and the listener are bound
 * to viewLifecycleOwner.
 */
package com.pelsanex.quiz.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.quiz.R
import com.pelsanex.quiz.data.QuizRepository
import com.pelsanex.quiz.view.MaxableProgressBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView

class QuizFragment : PelsaNexFragment() {

    private lateinit var adapter: AdapterLevelOpen

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_quiz, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before setupUI and the listener, since both touch the lateinit adapter.
        adapter = AdapterLevelOpen(requireActivity())
        setupUI()
        QuizRepository.registerListener(viewLifecycleOwner) {
            updateData()
        }
    }

    private fun setupUI() {
        requireView().findViewById<RecyclerView>(R.id.recycle_view_level).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_level).adapter = adapter
        QuizRepository.levels.observe(viewLifecycleOwner) {
            adapter.levelList = it
            adapter.notifyDataSetChanged()
        }
    }

    fun setName(name: String?) {
        // The name falls back to "Player" when null; calling this without a view throws from
        // requireView.
        requireView().findViewById<MaterialTextView>(R.id.label_name)?.text = "Hi ${name ?: "Player"},"
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on return from QuestionActivity, which writes the values read in updateData.
        updateData()
    }

    private fun updateData() {
        val lastLevel = QuizRepository.lastPlayedLevel
        val lastTotal = QuizRepository.lastQuestionCount
        val lastSuccess = QuizRepository.lastCorrectCount
        val openLevels = QuizRepository.unlockedLevels

        // 0 means no level played yet, since QuestionActivity stores one-based level numbers.
        if (lastLevel == 0) {
            requireView().findViewById<MaterialCardView>(R.id.card_view_last_level).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialTextView>(R.id.question_level).text = "Level $lastLevel"
            requireView().findViewById<MaterialCardView>(R.id.card_view_last_level).visibility =
                View.VISIBLE
            requireView().findViewById<MaxableProgressBar>(R.id.level_success).max = lastTotal
            requireView().findViewById<MaxableProgressBar>(R.id.level_success).progress = lastSuccess
            requireView().findViewById<MaterialTextView>(R.id.question_count).text = "/$lastTotal"
            requireView().findViewById<MaterialTextView>(R.id.number_correct).text = lastSuccess.toString()
            requireView().findViewById<MaterialTextView>(R.id.level_notice).visibility =
                if (!(lastSuccess.toFloat() / lastTotal >= 0.8)) {
                    View.VISIBLE
                } else View.GONE
        }
        // Passes the unlocked count to the adapter and redraws every item, because any level's
        // locked state may have changed.
        adapter.unlockedLevels = openLevels
        adapter.notifyDataSetChanged()
    }
}
