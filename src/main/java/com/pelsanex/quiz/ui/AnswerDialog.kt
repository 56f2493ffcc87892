/*
 * Builds an answer-feedback dialog whose look is fixed at construction. isCorrect picks the
 * animation and background, and hasNext picks the next-or-finish button label. show() then
 * displays the dialog and wires that button to the caller's callback.
 */
package com.pelsanex.quiz.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.pelsanex.quiz.R
import com.google.android.material.button.MaterialButton

class AnswerDialog(context: Context, isCorrect: Boolean, hasNext: Boolean) {
    private val dialogView: View
    private val dialogBuilder: AlertDialog.Builder

    init {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_answer, null).apply {
            // INVISIBLE rather than GONE keeps both animations' space in the layout. The view's
            // size therefore does not depend on the answer.
            findViewById<LottieAnimationView>(R.id.anim_answer_true).visibility = if (isCorrect) View.VISIBLE else View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.anim_answer_false).visibility = if (isCorrect) View.INVISIBLE else View.VISIBLE
            background = ResourcesCompat.getDrawable(resources, if (isCorrect) R.drawable.background_true else R.drawable.background_false, context.theme)
            findViewById<MaterialButton>(R.id.next_button).setText(if (hasNext) R.string.next_question else R.string.finish_lesson)
        }
        dialogBuilder = AlertDialog.Builder(context).setView(dialogView)
    }

    fun show(onNext: () -> Unit) {
        val dialog = dialogBuilder.show()
        // A transparent window background leaves only dialogView's own background visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<MaterialButton>(R.id.next_button).setOnClickListener {
            // onNext runs before dismissal, so the caller's work happens while the dialog is still
            // on screen.
            onNext.invoke()
            dialog.dismiss()
        }
    }
}
