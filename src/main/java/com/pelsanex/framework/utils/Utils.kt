/*
 * Small helpers shared by the screens: converting dp to pixels, showing the keyboard for a field,
 * and opening the maker's store page.
 */
package com.pelsanex.framework.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.pelsanex.framework.R

object Utils {
    /**
     * Uses the screen density: at density 2, 16 dp becomes 32 px.
     */
    fun toPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun showKeyboard(editText: EditText, context: Context) {
        // The field is focused first, because the keyboard is shown for the view that has focus.
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Opens the maker's page in the app store.
     */
    fun openPlayAccount(context: Context) {
        // NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_account_url)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
