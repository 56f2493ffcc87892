/*
 * Offers to unlock one more level in return for a rewarded ad. init inflates the layout once and
 * gives it to a builder, and show displays the dialog and sets both button listeners on that view.
 * The unlock path hands AdsHelper.showRewardedAd a lambda that raises unlockedLevels and then
 * notifies the caller.
 */
package com.pelsanex.quiz.ui

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.quiz.R
import com.pelsanex.quiz.data.QuizRepository
import com.google.android.material.button.MaterialButton

class UnlockDialog(
    private val activity: Activity
) {
    private val dialogBuilder: AlertDialog.Builder
    private val dialogView: View

    init {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_unlock, null).apply {
            background = ResourcesCompat.getDrawable(resources, R.drawable.background_dialog, context.theme)
        }
        dialogBuilder = AlertDialog.Builder(activity).apply {
            setView(dialogView)
        }
    }

    fun show(onLevelUnlocked: () -> Unit) {
        val dialog = dialogBuilder.show()
        // Clears the window background so that only the drawable set on the view in init shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<MaterialButton>(R.id.unlock_button).setOnClickListener {
            AdsHelper.showRewardedAd(activity) {
                // The count is raised before onLevelUnlocked runs, so the callback sees the new
                // total.
                QuizRepository.unlockedLevels++
                onLevelUnlocked()
            }
            dialog.dismiss()
        }
    }

}
