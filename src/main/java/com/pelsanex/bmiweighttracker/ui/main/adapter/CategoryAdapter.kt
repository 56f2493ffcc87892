/*
 * Renders a list of BMI categories and highlights the one whose range holds the current BMI. The
 * caller sets items and currentBmi, and each bind reads both. A row shows its name and lower
 * bound. A row that holds the BMI is bolded and shows its icon. Both are tinted by comparing the
 * BMI against the category whose text contains "normal".
 */
package com.pelsanex.bmiweighttracker.ui.main.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.model.Category

class CategoryAdapter(private val context:Context) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * These are plain properties, so assigning items or currentBmi does not refresh any row by
     * itself. New values take effect on the next bind.
     */
    var items: List<Category> = emptyList()
    var currentBmi: Double = 0.0

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = items[position]
        holder.itemView.findViewById<TextView>(R.id.name_category).text = category.text
        // INVISIBLE still takes layout space, unlike the GONE used for the value view below.
        holder.itemView.findViewById<View>(R.id.separator).visibility =
            if (category.minBMI == null) View.INVISIBLE else View.VISIBLE
        if (category.minBMI == null) {
            holder.itemView.findViewById<TextView>(R.id.value_category).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.value_category).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.value_category).text =
                category.minBMI.toString()
        }

        // Check if current BMI is within the category range
        if ((category.minBMI != null && !(currentBmi > category.minBMI!!)) ||
            (category.maxBMI != null && !(currentBmi <= category.maxBMI!!))
        ) {
            // The range tested is (minBMI, maxBMI], and a null bound is open. With 18.5 and 25, a
            // BMI of 18.5 lands here but 25.0 does not. Colour, weight and icon are reset because
            // a recycled holder may still carry a highlight.
            holder.itemView.findViewById<TextView>(R.id.name_category).setTextColor(Color.argb(255, 20, 20, 20))
            holder.itemView.findViewById<TextView>(R.id.name_category).setTypeface(null, Typeface.NORMAL)
            holder.itemView.findViewById<ImageView>(R.id.select_icon).visibility = View.GONE
            return
        }

        // Update text color and visibility
        holder.itemView.findViewById<ImageView>(R.id.select_icon).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.name_category).setTypeface(holder.itemView.findViewById<TextView>(R.id.name_category).typeface, Typeface.BOLD)



        // Handle different BMI ranges
        var newTextColor: Int
        // This needs a category whose text contains "normal" in any case, with both bounds set;
        // otherwise first or !! throws. A BMI below that minimum gives blue, above its maximum
        // gives red, and anything else gives green.
        if (currentBmi < items.first { it.text.contains("normal", true)  }.minBMI!!) {
            newTextColor = context.resources.getColor(R.color.colorBlue)
        } else if (currentBmi > items.first { it.text.contains("normal", true) }.maxBMI!!) {
            newTextColor = context.resources.getColor(R.color.colorRed)
        }else{
            newTextColor = context.resources.getColor(R.color.colorGreen)
        }

        // Update text color
        holder.itemView.findViewById<TextView>(R.id.name_category).setTextColor(newTextColor)
        holder.itemView.findViewById<ImageView>(R.id.select_icon).imageTintList = ColorStateList.valueOf(newTextColor)
    }

    override fun getItemCount(): Int = items.size
}
