/*
 * Bottom-sheet dialog that edits a height either as centimetres with one decimal or as feet and
 * inches, chosen by a two-tab switch. The imperial flag decides which picker group is shown and
 * which tab is selected, and height converts between the groups, always giving centimetres. The
 * stored unit and height are loaded off the main thread after the UI is built, and onSave writes
 * them back.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.view.EditableNumberPicker
import com.pelsanex.bmiweighttracker.utils.cmToInch
import com.pelsanex.bmiweighttracker.utils.inchToCm
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HeightDialog : InputDialog(R.layout.view_choose_height) {

    /**
     * Tab 0 is metric and tab 1 is imperial, matching the order setupUi adds them. The metric
     * group is made invisible rather than gone, so it keeps its space. The setter touches the
     * view, so it must not be set before the view exists.
     */
    var imperial = true
        set(value) {
            field = value
            requireView().findViewById<LinearLayout>(R.id.layout_height_imperial).isVisible = value
            requireView().findViewById<LinearLayout>(R.id.layout_height).isInvisible = value
            requireView().findViewById<TabLayout>(R.id.height_switch)
                .selectTab(
                    requireView().findViewById<TabLayout>(R.id.height_switch)
                        .getTabAt(if (value) 1 else 0)
                )
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        // This must follow setupUi, because the setter selects a tab that only exists once it has
        // been added. Metric is shown until the stored unit arrives.
        imperial = false
        updateData()
    }

    private fun setupUi() {
        requireView().findViewById<TabLayout>(R.id.height_switch).apply {
            addTab(newTab().setText("cm"))
            addTab(newTab().setText("ft,in"))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Setting imperial reselects this same tab, which only reaches the empty
                    // onTabReselected, so no loop arises.
                    imperial =
                        requireView().findViewById<TabLayout>(R.id.height_switch).selectedTabPosition == 1
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }
        requireView().findViewById<EditableNumberPicker>(R.id.height_imperial_in_picker).setLast()
        requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_decimal).setLast()
    }

    private fun updateData() {
        launch(Dispatchers.IO) {
            val global = PreferencesRepository.heightImperial
            val savedHeight = PreferencesRepository.height ?: 170.0

            launch(Dispatchers.Main) {
                // The height setter fills both picker groups, so the loaded value is shown in
                // whichever unit is active.
                imperial = global
                // A height passed in the arguments takes precedence over the stored one
                height = arguments?.takeIf { it.containsKey("height") }?.getDouble("height") ?: savedHeight
            }
        }
    }

    override fun onSave() {
        super.onSave()
        PreferencesRepository.heightImperial = imperial

        // The unit choice is always stored, but the height is stored only when the caller passed
        // save = true.
        if (arguments?.getBoolean("save", false) == true) {
            PreferencesRepository.height = height
        }
    }

    /**
     * Imperial takes feet * 12 plus inches, so 5 ft 7 in gives 67 inches, then applies inchToCm.
     * Metric adds the tenths picker, so 170 and 5 give 170.5.
     */
    var height: Double
        get() = if(imperial) {
            (requireView().findViewById<EditableNumberPicker>(R.id.height_imperial_ft_picker).value * 12 +
                    requireView().findViewById<EditableNumberPicker>(R.id.height_imperial_in_picker).value).toDouble().inchToCm()
        } else {
            (requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_picker).value +
                    requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_decimal).value.toDouble() / 10)
        }
        /**
         * The value is rounded to whole inches and to tenths of a cm before splitting. For
         * example, 170.0 becomes 1700 tenths, giving 170 cm and 0.
         */
        private set(value) {
            requireView().findViewById<EditableNumberPicker>(R.id.height_imperial_ft_picker).value = value.cmToInch().roundToInt() / 12
            requireView().findViewById<EditableNumberPicker>(R.id.height_imperial_in_picker).value = value.cmToInch().roundToInt() % 12
            requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_picker).value = (value * 10).roundToInt() / 10
            requireView().findViewById<EditableNumberPicker>(R.id.height_metric_cm_decimal).value = (value * 10).roundToInt() % 10
        }
}
