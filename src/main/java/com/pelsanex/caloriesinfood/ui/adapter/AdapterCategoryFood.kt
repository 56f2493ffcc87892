/*
 * Binds each CategoryFood to an item_food card in a grid, showing its title and image. A tap opens
 * SubCategoryActivity with the category, the title and an interstitial id for closing, then asks
 * AdsHelper to show the opening interstitial. The list is fixed at construction, and the item
 * count follows its size. Card margins are set again on every bind because recycled views keep the
 * margins of their last item.
 */
package com.pelsanex.caloriesinfood.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.caloriesinfood.R
import com.pelsanex.caloriesinfood.model.CategoryFood
import com.pelsanex.caloriesinfood.ui.activities.SubCategoryActivity
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.utils.Utils
import com.google.android.material.card.MaterialCardView

class AdapterCategoryFood(
    private val activity: Activity,
    private val foodList: List<CategoryFood>,
) :
    RecyclerView.Adapter<AdapterCategoryFood.ViewHolder>() {

    /**
     * Caches no child views, so each bind looks them up with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.item_food, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        with(foodList[position]) {
            with(viewHolder.itemView.findViewById<TextView>(R.id.title_food)) {
                text = title
            }

            with(viewHolder.itemView.findViewById<ImageView>(R.id.image_food)) {
                setImageResource(imageDrawable)
            }

            // The listener captures this item's values, so a recycled view gets a new listener on
            // each bind.
            viewHolder.itemView.setOnClickListener {
                (Intent(activity, SubCategoryActivity::class.java)).run {
                    putExtra("category", category)
                    putExtra("title", title)
                    putExtra("onCloseInterstitialId", "onFoodCategoryClose")
                    activity.startActivity(this)
                    AdsHelper.showInterstitial(activity, "onFoodCategoryOpen")
                }
            }

            with(viewHolder.itemView.findViewById<MaterialCardView>(R.id.card_view)) {
                val lp = (layoutParams as ViewGroup.MarginLayoutParams)
                // In the two-span grid that MainFoodActivity sets up, position 1 starts the second
                // column, so its top margin of 150 through Utils.toPx offsets the columns, while
                // every other card gets 8. The else branch is needed because a recycled card would
                // otherwise keep the larger margin.
                if (position == 1) lp.topMargin = Utils.toPx(150f, activity).toInt()
                else lp.topMargin = Utils.toPx(8f, activity).toInt()

                lp.bottomMargin = Utils.toPx(8f, activity).toInt()
                lp.marginStart = Utils.toPx(8f, activity).toInt()
                lp.marginEnd = Utils.toPx(8f, activity).toInt()
                // Assigning layoutParams again makes the view request a new layout, so the changed
                // margins take effect.
                layoutParams = lp
            }
        }
    }

    override fun getItemCount(): Int {
        return foodList.size
    }

}
