package com.pelsanex.quiz.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.core.content.edit
import com.pelsanex.quiz.R

object Sounds {
    private const val SOUNDS_PROPERTY = "soundsEnabled"
    fun getSoundsEnabled(context: Context) : Boolean {
        // Sounds count as enabled until a value has been stored.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(
            SOUNDS_PROPERTY, true
        )
    }

    fun setSoundsEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit {
            putBoolean(SOUNDS_PROPERTY, enabled)
        }
    }

    /**
     * Checks the stored flag on every call, so a toggle takes effect on the next sound. Each player
     * is released when its sound ends.
     */
    fun Context.playAnsweredQuestionSound(correct: Boolean) {
        if (getSoundsEnabled(this)) {
            MediaPlayer.create(
                this, if (correct) R.raw.correct else R.raw.wrong
            ).apply { setOnCompletionListener { it.release() } }.start()
        }
    }

    fun Context.playBonusSound() {
        if (getSoundsEnabled(this)) {
            MediaPlayer.create(this, R.raw.bonus).apply { setOnCompletionListener { it.release() } }.start()
        }
    }
}
