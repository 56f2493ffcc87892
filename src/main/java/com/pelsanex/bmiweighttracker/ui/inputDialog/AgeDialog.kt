/*
 * Edits an age in a text field that starts from the "age" argument, or 30 when it is absent, and
 * is stepped by plus and minus buttons clamped to 1..120.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.pelsanex.bmiweighttracker.R

class AgeDialog : InputDialog(R.layout.view_choose_age) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        requireView().findViewById<EditText>(R.id.result_age).setText((arguments?.getInt("age", 30) ?: 30).toString())
    }

    /**
     * Non-numeric or empty text reads as 30. Typed values are not clamped, so a typed 150 comes
     * back as 150.
     */
    val age get() = requireView().findViewById<EditText>(R.id.result_age).text.toString().toIntOrNull() ?: 30

    private fun setupUi() {
        requireView().findViewById<ImageView>(R.id.plus_button).setOnClickListener {
            // Parses the current text the same way, so an empty field steps to 31, and 120 plus
            // one stays 120.
            requireView().findViewById<EditText>(R.id.result_age).setText((requireView().findViewById<EditText>(R.id.result_age).text.toString().toIntOrNull() ?: 30)
                .plus(1).coerceAtMost(120).toString())
        }
        requireView().findViewById<ImageView>(R.id.minus_button).setOnClickListener {
            // At 1, minus gives 0, which is raised back to 1.
            requireView().findViewById<EditText>(R.id.result_age).setText((requireView().findViewById<EditText>(R.id.result_age).text.toString().toIntOrNull() ?: 30)
                .minus(1).coerceAtLeast(1).toString())
        }
    }
}
