/*
 * Dialog for entering the user's name, prefilled from PreferencesRepository on a background
 * coroutine and saved back on next.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NameDialog : InputDialog(R.layout.view_enter_name) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateData()
    }

    private fun updateData() {
        launch(Dispatchers.IO) {
            // The field is left empty when no name is stored. The text is set on Main because it
            // touches views.
            PreferencesRepository.name?.let {
                launch(Dispatchers.Main) {
                    requireView().findViewById<EditText>(R.id.input_name).setText(it)
                }
            }
        }
    }

    override fun onSave() {
        super.onSave()
        PreferencesRepository.name = name
    }

    /**
     * The text is trimmed, so a blank entry is stored as an empty string.
     */
    val name: String
        get() = requireView().findViewById<EditText>(R.id.input_name).text.toString().trim()
}
