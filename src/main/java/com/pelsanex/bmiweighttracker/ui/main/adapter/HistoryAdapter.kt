/*
 * Shows weight history entries as a timeline. Each row has a date, a formatted weight, an optional
 * note and the change from the entry at the next position. The line shape comes from a view type
 * computed from position and item count. Tapping a row opens AddNewWeight for that entry's id. The
 * activity supplies the inflater, the resources and the launch of the edit screen.
 */
package com.pelsanex.bmiweighttracker.ui.main.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.utils.Utils.formatWeight
import com.github.vipulasri.timelineview.TimelineView
import com.google.android.material.textview.MaterialTextView

import net.danlew.android.joda.DateUtils

import org.joda.time.DateTime
import org.joda.time.Period

class HistoryAdapter(
    var activity: Activity,
    var items: List<BmiData> = emptyList(),
    var weightImperial: Boolean = false,

    ) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_history_bmi, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Lets TimelineView pick a line type from where position falls within itemCount.
        // onBindViewHolder passes this same value to initLine.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val data = items[position]

        holder.itemView.findViewById<TimelineView>(R.id.timeline).initLine(getItemViewType(position))

        holder.itemView.findViewById<MaterialTextView>(R.id.history_date).text =
            if (DateUtils.isToday(data.date)) {
                data.formattedTime
            } else {
                // Outside today, the date is moved back by the time left until the start of
                // tomorrow before the relative span is taken. At 15:00 that is 9 hours, so an
                // entry from 20:00 yesterday is measured as if made at 11:00 yesterday.
                DateUtils.getRelativeTimeSpanString(activity, data.date.withDurationAdded(
                    Period(DateTime.now(), DateTime.now().withTimeAtStartOfDay().plusDays(1)).toStandardDuration(),
                    -1
                ), DateUtils.FORMAT_ABBREV_RELATIVE)
            }

        holder.itemView.findViewById<TextView>(R.id.history_weight).text =
            data.weight.formatWeight(weightImperial)

        // A null or blank note counts as no note and takes the run branch, which shows the no-note
        // label and the inactive marker. Both branches set all three text views so a recycled row
        // keeps nothing from its previous entry.
        data.note?.takeIf { it.isNotBlank() }?.let { note ->
            holder.itemView.findViewById<TextView>(R.id.no_note).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.note_label).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.note_view).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.note_view).text = note
            holder.itemView.findViewById<TimelineView>(R.id.timeline).marker =
                activity.resources.getDrawable(R.drawable.ic_marker_active)
        } ?: run {
            holder.itemView.findViewById<TextView>(R.id.no_note).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.note_label).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.note_view).visibility = View.GONE
            holder.itemView.findViewById<TimelineView>(R.id.timeline).marker =
                activity.resources.getDrawable(R.drawable.ic_marker_inactive)
        }

        // The change is this weight minus the one at the next position, so the last row skips this
        // block. A change below 0.01 in magnitude is hidden. Otherwise a positive value gets a
        // leading "+": 70.5 minus 70.0 shows as a plus followed by the formatted 0.5.
        items.getOrNull(position + 1)?.let { nextData ->
            val weightDifference = data.weight - nextData.weight
            val formattedDiff = weightDifference.formatWeight(weightImperial)
            if (Math.abs(weightDifference) < 0.01) {
                holder.itemView.findViewById<TextView>(R.id.weight_change).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.weight_change).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.weight_change).text =
                    if (!formattedDiff.startsWith("-")) "+$formattedDiff" else formattedDiff
            }
        }


        holder.itemView.findViewById<CardView>(R.id.tracking_card).setOnClickListener {
            val intent = Intent(activity, AddNewWeight::class.java)
            intent.putExtra("id", data.id)
            // The entry is passed by id under the "id" extra. The result returns to the activity's
            // onActivityResult with request code 10.
            activity.startActivityForResult(intent, 10)
        }
    }

    override fun getItemCount(): Int = items.size



}
