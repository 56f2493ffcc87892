package com.pelsanex.bmiweighttracker.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * The weight ruler: a horizontal scale with a tick every 0.1, a long tick at every whole value and
 * a label every 5; the value under the centre line is the current one. Dragging sideways changes
 * the value and calls the listener; scrollToValue moves the scale without calling it.
 */
class RulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val minValue = 1f
    private val maxValue = 300f
    private val density = resources.displayMetrics.density
    // Width on screen of one whole unit (ten ticks of 0.1).
    private val unitWidth = 60f * density

    var value = 70f
        private set

    private var listener: ((Float) -> Unit)? = null
    private var lastX = 0f
    // The unrounded value while dragging, so small moves add up.
    private var dragValue = 0f

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 1.5f * density
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x2E, 0x7D, 0x32)
        strokeWidth = 3f * density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 12f * density
        textAlign = Paint.Align.CENTER
    }

    init {
        // Focusable, so that AddNewWeight can move focus here from the text fields.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setOnValueChangedListener(listener: (Float) -> Unit) {
        this.listener = listener
    }

    fun scrollToValue(newValue: Float) {
        value = round(newValue.coerceIn(minValue, maxValue))
        invalidate()
    }

    private fun round(v: Float) = (v * 10).roundToInt() / 10f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((64 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val h = height.toFloat()
        // Tenths of the unit visible on either side of the centre.
        val halfSpan = (centerX / unitWidth * 10).toInt() + 1
        val centerTenth = (value * 10).roundToInt()
        for (tenth in centerTenth - halfSpan..centerTenth + halfSpan) {
            if (tenth < minValue * 10 || tenth > maxValue * 10) continue
            val x = centerX + (tenth / 10f - value) * unitWidth
            val length = when {
                tenth % 50 == 0 -> h * 0.5f
                tenth % 10 == 0 -> h * 0.35f
                else -> h * 0.2f
            }
            canvas.drawLine(x, 0f, x, length, tickPaint)
            if (tenth % 50 == 0) {
                canvas.drawText((tenth / 10).toString(), x, h - 4 * density, textPaint)
            }
        }
        canvas.drawLine(centerX, 0f, centerX, h * 0.6f, indicatorPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                dragValue = value
                parent?.requestDisallowInterceptTouchEvent(true)
                requestFocus()
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging to the left brings higher values under the centre line.
                dragValue = (dragValue - (event.x - lastX) / unitWidth).coerceIn(minValue, maxValue)
                lastX = event.x
                val newValue = round(dragValue)
                if (newValue != value) {
                    value = newValue
                    invalidate()
                    listener?.invoke(value)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }
}
