/*
 * Shows a quiz prompt dialog unless the user has opted out through the "dontShowQuizDialog" flag
 * in the "prefs" SharedPreferences. The view and builder are made once per QuizDialog, and show
 * wires both buttons each time it runs. Either button stores the opt-out when the checkbox is
 * ticked, and only the quiz button calls onNext.
 */
package com.pelsanex.bmiweighttracker.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import com.pelsanex.bmiweighttracker.R
import com.google.android.material.button.MaterialButton

class QuizDialog(private val context: Context) {
    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_quiz, null).also {
        it.background = ResourcesCompat.getDrawable(
            it.resources,
            R.drawable.background_dialog,
            it.context.theme,
        )
    }
    private val dialogBuilder = AlertDialog.Builder(context).also {
        it.setView(dialogView)
    }

    fun show(onNext: () -> Unit) {
        val dontShowQuizDialog = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            .getBoolean("dontShowQuizDialog", false)
        // Once the flag is true, show returns at once and onNext is never called.
        if (dontShowQuizDialog) return

        val dialog = dialogBuilder.show()
        // Clears the window's default background so that the background_dialog drawable set on the
        // inflated view is what shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener {
            // The flag is only ever set to true here, so leaving the box unticked later writes
            // nothing.
            if (dialogView.findViewById<CheckBox>(R.id.dont_show_again).isChecked)
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit {
                    putBoolean("dontShowQuizDialog", true)
                }
            dialog.dismiss()
        }

        dialogView.findViewById<MaterialButton>(R.id.quiz_button).setOnClickListener {
            if (dialogView.findViewById<CheckBox>(R.id.dont_show_again).isChecked)
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit {
                    putBoolean("dontShowQuizDialog", true)
                }
            onNext.invoke()
            dialog.dismiss()
        }
    }
}
