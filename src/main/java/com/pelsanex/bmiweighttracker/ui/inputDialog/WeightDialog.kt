/*
 * Lets the user pick a body weight as a whole number plus one decimal digit, in kilograms or
 * pounds, and always hands the value on in kilograms. Two picker pairs, one per unit, are both
 * written by the weight setter, while the imperial flag only decides which pair is visible and
 * which tab is selected. On creation the tabs are built and metric is shown; then the stored unit
 * and a starting weight are loaded in the background and applied on the main thread.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.view.EditableNumberPicker
import com.pelsanex.bmiweighttracker.utils.kgToLb
import com.pelsanex.bmiweighttracker.utils.lbToKg
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class WeightDialog : InputDialog(R.layout.view_choose_weight) {

    /**
     * Setting this never converts or touches picker values; it only swaps visible layouts and
     * moves the tab. It must run after setupUi has added both tabs, since it selects tab 1 or 0 by
     * index.
     */
    var imperial: Boolean = true
        set(value) {
            field = value

            requireView().findViewById<ConstraintLayout>(R.id.layout_weight_lb).visibility =
                    if (value) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_weight_kg).visibility =
                    if (value) View.INVISIBLE else View.VISIBLE
            // When called from the tab listener that tab is already selected, so selectTab only
            // reaches the empty onTabReselected and does not loop back into this setter.
            requireView().findViewById<TabLayout>(R.id.weight_switch).selectTab(
                    requireView().findViewById<TabLayout>(R.id.weight_switch).getTabAt(
                            if (value) 1 else 0
                    )
            )
        }

    /**
     * setupUi must run before the imperial setter because that setter looks tabs up by index;
     * metric is shown until updateData applies the stored preference.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        imperial = false
        updateData()
    }

    private fun setupUi() {
        requireView().findViewById<TabLayout>(R.id.weight_switch).apply {
            addTab(requireView().findViewById<TabLayout>(R.id.weight_switch).newTab().setText("kg"))
            addTab(requireView().findViewById<TabLayout>(R.id.weight_switch).newTab().setText("lbs"))

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tab 0 -> kg, tab 1 -> lbs
                    imperial = requireView().findViewById<TabLayout>(R.id.weight_switch).selectedTabPosition == 1
                }
            })
        }

        requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_lb_dot).setLast()
        requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_kg_dot).setLast()
    }

    private fun updateData() {
        // The preference and last-record reads run on the IO dispatcher; only the view updates are
        // posted back to Main, since the setters touch views.
        launch(Dispatchers.IO) {
            val imperial = PreferencesRepository.weightImperial
            // With no previous record the dialog starts at 70.0 kg.
            val lastWeight = BmiDataRepository.lastBmiData?.weight ?: 70.0

            launch(Dispatchers.Main) {
                this@WeightDialog.imperial = imperial

                // A "weight" argument, in kilograms, takes priority over the last recorded weight.
                weight = if (arguments?.containsKey("weight") == true) requireArguments().getDouble("weight") else lastWeight
            }
        }
    }

    override fun onSave() {
        super.onSave()
        PreferencesRepository.weightImperial = imperial

        // Only the first matching flag acts, so "save" wins over "saveGoal"; with neither set,
        // only the unit preference is stored.
        when {
            arguments?.getBoolean("save", false) == true -> {
                BmiDataRepository.upsert(
                        BmiData(weight = weight)
                )
            }
            arguments?.getBoolean("saveGoal", false) == true -> {
                PreferencesRepository.goalWeight = weight
            }
        }
    }

    /**
     * The result is in kilograms either way: in pound mode the whole-pound and tenth-pound pickers
     * are each converted and summed, in kilogram mode pickers showing 70 and 5 give 70.5.
     */
    var weight: Double
        get() =
            if (imperial) requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_lb).value.toDouble().lbToKg() +
                    requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_lb_dot).value.toDouble().lbToKg() / 10
            else requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_kg).value +
                    requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_kg_dot).value / 10.0


        set(weight) {
            // Round to tenths first so the whole part and the decimal digit stay consistent
            val lbTenths = (weight.kgToLb() * 10).roundToInt()
            requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_lb).value =
                    lbTenths / 10

            requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_lb_dot).value =
                    lbTenths % 10


            // Both unit pairs are filled on every set, so switching tabs shows the same weight;
            // for example 70.96 kg gives kgTenths 710, so the pickers show 71 and 0 rather than 70
            // and 10.
            val kgTenths = (weight * 10).roundToInt()
            requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_kg).value = kgTenths / 10
            requireView().findViewById<EditableNumberPicker>(R.id.weight_picker_kg_dot).value =
                    kgTenths % 10
        }
}
