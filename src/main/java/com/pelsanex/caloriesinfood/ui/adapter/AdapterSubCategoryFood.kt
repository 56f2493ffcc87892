/*
 * Lists FoodItem rows with name, protein, fat, carb and kcal, scaled from per-100 g figures to the
 * grams field. Callers replace foodList or change grams through the public vars. Neither
 * assignment notifies the adapter, so the caller must trigger a refresh before rows update. Every
 * bind recalculates all four values.
 */
package com.pelsanex.caloriesinfood.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.caloriesinfood.R
import com.pelsanex.caloriesinfood.model.FoodItem

class AdapterSubCategoryFood(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var foodList: List<FoodItem> = ArrayList()
    /**
     * The default of 100 shows stored values unchanged, since each one is multiplied by grams /
     * 100.
     */
    var grams: Double = 100.0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_sub_category_food, viewGroup, false)
        )
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(foodList[position]) {
            with(holder.itemView.findViewById<TextView>(R.id.name_sub_category)) {
                // grams is a Double, so the label reads like "Name (100.0g)".
                text = name + " (" + grams + "g)"
            }

            with(holder.itemView.findViewById<TextView>(R.id.input_proteins)) {
                // With proteins 12.5 and grams 250, 12.5 * 250 / 100 = 31.25, shown as "31.25".
                // String.format uses the default locale, so the decimal separator may be a comma.
                text = String.format(
                    "%.2f",
                    proteins * grams / 100
                )
            }

            with(holder.itemView.findViewById<TextView>(R.id.input_fat)) {
                text = String.format(
                    "%.2f",
                    fat * grams / 100
                )
            }

            with(holder.itemView.findViewById<TextView>(R.id.input_carb)) {
                text = String.format(
                    "%.2f",
                    carb * grams / 100
                )
            }

            with(holder.itemView.findViewById<TextView>(R.id.input_kcal)) {
                text = String.format(
                    "%.2f",
                    kcal * grams / 100
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return foodList.size
    }

}
