/*
 * Binds the level list into cards and marks each row open or locked by comparing its position with
 * unlockedLevels. Tapping an open row starts QuestionActivity with the row's zero-based position
 * as the "level" extra. The first locked row shows an unlock button instead. That button runs
 * UnlockDialog, and its callback starts QuestionActivity for an index taken from QuizRepository.
 */
package com.pelsanex.quiz.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.utils.Utils
import com.pelsanex.quiz.R
import com.pelsanex.quiz.data.QuizRepository
import com.pelsanex.quiz.data.model.Level
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import android.view.View

class AdapterLevelOpen(var activity: Activity) :
    RecyclerView.Adapter<AdapterLevelOpen.ViewHolder>() {
    var levelList: List<Level> = emptyList()
    /**
     * This is the count of open levels starting at index 0. With 3, positions 0–2 are open and
     * position 3 shows the unlock button.
     */
    var unlockedLevels: Int = 1
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_level_open, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val level = levelList[position]
        val isOpen = position < unlockedLevels
        viewHolder.itemView.findViewById<ImageView>(R.id.level_photo_lock_icon).visibility = if (isOpen) View.GONE else View.VISIBLE
        viewHolder.itemView.findViewById<ImageView>(R.id.level_photo_disabled).visibility = if (isOpen) View.GONE else View.VISIBLE
        // Only the first locked level offers the unlock button
        viewHolder.itemView.findViewById<Button>(R.id.unlock_button).visibility = if (position == unlockedLevels) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<MaterialTextView>(R.id.title_level).text = level.titleLevel
        viewHolder.itemView.findViewById<MaterialTextView>(R.id.question_number_level).text = level.questionNumber
        if (isOpen) {
            viewHolder.itemView.setOnClickListener {
                val intent = Intent(activity, QuestionActivity::class.java)
                intent.putExtra("level", position)
                activity.startActivity(intent)
            }
        } else viewHolder.itemView.setOnClickListener(null)
        // The listener is set on every row, but the button is visible only at position ==
        // unlockedLevels.
        viewHolder.itemView.findViewById<Button>(R.id.unlock_button).setOnClickListener {
            UnlockDialog(activity)
                .show {
                    val intent = Intent(activity, QuestionActivity::class.java)
                    // Reads the repository's count at click time, not this adapter's
                    // unlockedLevels field.
                    intent.putExtra("level", QuizRepository.unlockedLevels - 1)
                    activity.startActivity(intent)
                }
        }
        val cardViewLayoutParams =
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.card_view_level).layoutParams as ViewGroup.MarginLayoutParams
        // Position 1 gets a top margin of Utils.toPx(150f) and every other row gets 8f. All four
        // margins are reset on each bind so a recycled holder does not keep position 1's margin.
        cardViewLayoutParams.topMargin = (if (position == 1)
            Utils.toPx(150f, activity) else
            Utils.toPx(8f, activity)).toInt()
        cardViewLayoutParams.bottomMargin = (Utils.toPx(8f, activity)).toInt()
        cardViewLayoutParams.marginStart = (Utils.toPx(8f, activity)).toInt()
        cardViewLayoutParams.marginEnd = (Utils.toPx(8f, activity)).toInt()
        // Reassigning the params makes the card lay out again with the new margins.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.card_view_level).layoutParams =
            cardViewLayoutParams
    }

    override fun getItemCount(): Int = levelList.size
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
