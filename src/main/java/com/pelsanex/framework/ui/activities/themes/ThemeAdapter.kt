/*
 * Shows each theme's image in a RecyclerView, with lock and dimming overlays on themes the user
 * cannot use: a theme is usable when it is free or the user has premium. Tapping a usable theme
 * stores it as the current theme and restarts the configured first activity in a fresh task.
 * Tapping a locked theme opens the subscription screen instead. Both paths finish the hosting
 * activity.
 */
package com.pelsanex.framework.ui.activities.themes

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity

class ThemeAdapter(private val activity: Activity, private val themes: List<Theme>) :
    RecyclerView.Adapter<ThemeAdapter.ViewHolder>() {
    /**
     * Holds no view references, so each bind looks up the image and overlay views by id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_theme, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val theme = themes[position]
        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo).setImageResource(theme.themeImage)

        // Premium status is read at bind time, so a change shows only after the row is rebound,
        // and the click listener below keeps this bind's value.
        val enabled = theme.free || SubscriptionHelper.hasPremium()
        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo_lock_icon).visibility =
            if (enabled) {
                View.GONE
            } else {
                View.VISIBLE
            }
        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo_disabled).visibility =
            if (enabled) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // The listener is replaced on every bind, so a recycled view never keeps the previous
        // theme's closure.
        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo).setOnClickListener {
            if (enabled) {
                PelsaNexApplication.instance.setCurrentTheme(theme)

                val intent = Intent(activity, PelsaNexConfig.firstActivity)
                // NEW_TASK with CLEAR_TASK empties the current task, so no activity opened before
                // the theme change stays in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            } else {
                // Finishing here means leaving the subscription screen does not come back to this
                // list.
                val intent = Intent(activity, SubscriptionActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    override fun getItemCount() = themes.size
}
