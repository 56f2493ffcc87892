/*
 * Restyles quiz answer buttons to show a correct, incorrect or neutral state. Check boxes and
 * radio buttons are marked by swapping their left compound drawable, while plain buttons get white
 * text on a result background. reset returns either kind to the neutral background.
 */
package com.pelsanex.quiz.view

import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import com.pelsanex.quiz.R

fun Button.setCorrect(correct: Boolean) {
    if (correct) {
        if (this is CheckBox || this is RadioButton) {
            setBackgroundResource(R.drawable.checkbox_question_correct)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_question_button_correct, 0, 0, 0)
        } else {
            setBackgroundResource(R.drawable.button_question_correct)
            setTextColor(resources.getColor(R.color.color_white))
        }
    } else {
        if (this is CheckBox || this is RadioButton) {
            setBackgroundResource(R.drawable.checkbox_question_incorrect)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_question_button_incorrect, 0, 0, 0)
        } else {
            setBackgroundResource(R.drawable.button_question_incorrect)
            setTextColor(resources.getColor(R.color.color_white))
        }
    }
}

fun Button.reset() {
    // All button kinds share this neutral background; only the left mark or the text color
    // differs.
    setBackgroundResource(R.drawable.checkbox_question)
    if (this is CheckBox || this is RadioButton) {
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_question_button, 0, 0, 0)
    } else {
        setTextColor(resources.getColor(R.color.button_grey))
    }
    // Only check boxes are unchecked here, so radio buttons keep their checked state.
    if (this is CheckBox) {
        isChecked = false
    }
}
