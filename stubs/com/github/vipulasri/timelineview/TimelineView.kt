// Stand-in for com.github.vipulasri:timelineview (not served here): the timeline column of a list
// row, a marker with a line above and below it; the first row has no line above, the last none
// below, a single row none at all. Only the members the app calls.
package com.github.vipulasri.timelineview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    object LineType {
        const val NORMAL = 0
        const val START = 1
        const val END = 2
        const val ONLYONE = 3
    }

    companion object {
        /** The line type of the row at [position] in a list of [totalSize] rows. */
        @JvmStatic
        fun getTimeLineViewType(position: Int, totalSize: Int): Int = when {
            totalSize == 1 -> LineType.ONLYONE
            position == 0 -> LineType.START
            position == totalSize - 1 -> LineType.END
            else -> LineType.NORMAL
        }
    }

    private val density = resources.displayMetrics.density
    private val markerSize = (20 * density).toInt()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 2 * density
    }

    var marker: Drawable? = null
        set(value) {
            field = value
            invalidate()
        }

    var showStartLine = true
        private set
    var showEndLine = true
        private set

    /** Shows or hides the line ends for a [LineType]. */
    fun initLine(viewType: Int) {
        showStartLine = viewType == LineType.NORMAL || viewType == LineType.END
        showEndLine = viewType == LineType.NORMAL || viewType == LineType.START
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(markerSize + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(markerSize + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val top = (height - markerSize) / 2f
        val bottom = top + markerSize
        if (showStartLine) canvas.drawLine(centerX, 0f, centerX, top, linePaint)
        if (showEndLine) canvas.drawLine(centerX, bottom, centerX, height.toFloat(), linePaint)
        marker?.let {
            it.setBounds((centerX - markerSize / 2f).toInt(), top.toInt(), (centerX + markerSize / 2f).toInt(), bottom.toInt())
            it.draw(canvas)
        }
    }
}
