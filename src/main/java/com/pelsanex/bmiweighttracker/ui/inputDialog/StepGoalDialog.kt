/*
 * Dialog for a step goal, using a text field that starts from the stepGoal argument, with plus and
 * minus buttons that step by 100. The value is saved to PreferencesRepository on next. Unlike the
 * other dialogs, it reads no stored value here.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository

class StepGoalDialog : InputDialog(R.layout.view_choose_steps_goal) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        requireView().findViewById<EditText>(R.id.result_steps).setText((arguments?.getInt("stepGoal", 6200) ?: 6200).toString())
    }

    override fun onSave() {
        super.onSave()
        PreferencesRepository.stepsGoal = stepGoal
    }

    /**
     * Empty or non-numeric text, including numbers too large for Int, falls back to 6200.
     */
    val stepGoal: Int
        get() = requireView().findViewById<EditText>(R.id.result_steps).text.toString().toIntOrNull() ?: 6200

    private fun setupUi() {
        requireView().findViewById<ImageView>(R.id.plus_button).setOnClickListener {
            val inputField = requireView().findViewById<EditText>(R.id.result_steps)
            // Unparseable text restarts from 6200, so plus on an empty field gives 6300.
            var currentSteps: Int = inputField.text.toString().toIntOrNull() ?: 6200
            currentSteps += 100
            inputField.setText(currentSteps.toString())
        }
        requireView().findViewById<ImageView>(R.id.minus_button).setOnClickListener {
            val inputField = requireView().findViewById<EditText>(R.id.result_steps)
            var currentSteps: Int = inputField.text.toString().toIntOrNull() ?: 6200
            currentSteps -= 100
            // The value is clamped to at least 1, so 50 minus 100 gives 1, not -50. Plus has no
            // upper bound.
            inputField.setText(currentSteps.coerceAtLeast(1).toString())
        }
    }
}
