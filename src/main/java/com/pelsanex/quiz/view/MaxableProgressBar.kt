package com.pelsanex.quiz.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class MaxableProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    /**
     * Unclamped last request: setProgress(150) under max 100 shows 100 but keeps 150, so
     * setMax(200) later shows 150.
     */
    var realProgress = 0

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        this.realProgress = progress
    }

    // Re-applies the last requested progress, which may have been clamped by the previous max
    override fun setMax(max: Int) {
        super.setMax(max)
        super.setProgress(realProgress)
    }
}
