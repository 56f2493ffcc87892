/*
 * Draws a half-circle BMI gauge along the bottom edge of the view: three white arc bands, a
 * triangular notch cut out of them to mark the current position, category labels, boundary values
 * and the BMI number in the middle. setItems must run first, because it supplies the four boundary
 * BMIs that setBmi uses to map a value to a position. setBmi then animates both the number and the
 * notch, and each animation frame calls invalidate so onDraw repaints from the animated fields.
 * clear resets the fields to values that make onDraw hide the notch, the number and the boundary
 * labels.
 */
package com.pelsanex.bmiweighttracker.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.model.Category

class CustomBmiView(context: Context?, attributes: AttributeSet) : View(context, attributes) {

    /**
     * Holds four ascending BMI boundaries: gauge start, normal min, normal max and gauge end.
     * setBmi indexes all four, so it fails with an index error while this list is still empty.
     */
    private var graphPoints: List<Double> = emptyList()
    private var animatedBmi = 0f
    /**
     * Notch position from 0 (left end) to 1 (right end); clear sets it to -1, which onDraw treats
     * as no notch.
     */
    private var animatedScale = 0.5f
    private var animatorBmi: ValueAnimator? = null
    /**
     * Current stroke widths of the three arcs, in segment order, each animated by the matching
     * entry in animators.
     */
    private val strokes = arrayListOf(120f, 120f, 120f)
    private var animatorScale: ValueAnimator? = null
    private val animators = arrayListOf<ValueAnimator?>(null, null, null)
    private var currentSegment = 1

    /**
     * Throws if the list is empty, if no category text contains "normal" in any letter case, or if
     * a needed bound is null. The first and last categories fall back to their other bound when
     * the outer one is null.
     */
    fun setItems(items: List<Category>) {
        val points = listOf(
            items.first().minBMI ?: items.first().maxBMI!!,
            items.firstOrNull { it.text.contains("normal", true) }!!.minBMI!!,
            items.firstOrNull { it.text.contains("normal", true) }!!.maxBMI!!,
            items.last().maxBMI ?: items.last().minBMI!!,
        )
        graphPoints = points
        invalidate()
    }

    /**
     * Only a change of segment restarts the stroke animations, and each running animator is
     * cancelled first so two never write the same stroke.
     */
    private fun setCurrentSegment(value: Int) {
        if (currentSegment != value) {
            for (i in 0..2) {
                animators[i]?.cancel()
                // Every stroke animates from its current width back to 120, over 300 ms.
                val animator = ValueAnimator.ofFloat(strokes[i], 120f)
                animator.duration = 300
                animator.start()
                animator.addUpdateListener { animation ->
                    strokes[i] = animation.animatedValue as Float
                    invalidate()
                }
                animators[i] = animator
            }
        }
        currentSegment = value
    }

    /**
     * Both animations start from the current animated values, so a new call made mid-animation
     * continues smoothly instead of jumping.
     */
    fun setBmi(bmi: Float) {
        animatorBmi?.cancel()
        animatorBmi = ValueAnimator.ofFloat(animatedBmi, bmi).apply {
            duration = 1000
            start()
            addUpdateListener { animation ->
                animatedBmi = animation.animatedValue as Float
                invalidate()
            }
        }
        // Maps the BMI piecewise-linearly so each of the three ranges takes one third of the dial,
        // whatever its BMI width. For example, with boundaries 16, 18.5, 25 and 40, a BMI of 22
        // gives 1/3 + 3.5/6.5/3 ≈ 0.51. Values outside the outer bounds pin to 0 or 1.
        val progress = when {
            bmi < graphPoints[0] -> {
                0.0
            }
            bmi < graphPoints[1] -> {
                (bmi - graphPoints[0]) / (graphPoints[1] - graphPoints[0]) / 3
            }
            bmi < graphPoints[2] -> {
                1.0 / 3 + (bmi - graphPoints[1]) / (graphPoints[2] - graphPoints[1]) / 3
            }
            bmi < graphPoints[3] -> {
                2.0 / 3 + (bmi - graphPoints[2]) / (graphPoints[3] - graphPoints[2]) / 3
            }
            else -> {
                1.0
            }
        }.toFloat()
        animatorScale?.cancel()
        animatorScale = ValueAnimator.ofFloat(animatedScale, progress).apply {
            duration = 1000
            start()
            addUpdateListener { animation ->
                animatedScale = animation.animatedValue as Float
                // The segment follows the animated position, not the target, so the stroke
                // animation fires as the notch crosses a third of the dial.
                val segment =
                    if (animatedScale < 1f / 3) {
                        0
                    } else if (animatedScale >= 1f / 3 && animatedScale <= 2f / 3) {
                        1
                    } else {
                        2
                    }
                setCurrentSegment(segment)
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Create an offscreen bitmap and its Canvas
        val offscreenBitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val offscreenCanvas = Canvas(offscreenBitmap)

        // Calculate center and radius; the gauge is a half circle centered on the bottom edge
        val centerX = width / 2f
        // This equals height, so the circle's centre sits on the bottom edge and only its upper
        // half is visible.
        val centerY = height * 2f / 2f
        // The radius fits the smaller of the width and twice the height; for example, a 1000 by
        // 400 view gives 800 / 2.5 = 320.
        val radius = if (width > height * 2f) height * 2f / 2.5f else width / 2.5f

        // Draw the speedometer on the offscreen bitmap
        drawSegment(offscreenCanvas, strokes[0], Color.WHITE, 180f, 59f)
        drawSegment(offscreenCanvas, strokes[1], Color.WHITE, 241f, 58f)
        drawSegment(offscreenCanvas, strokes[2], Color.WHITE, 301f, 59f)

        // Skipped after clear sets the scale to -1.
        if (animatedScale >= 0) {
            // Draw the triangle as a cutout
            val paint = Paint().apply {
                color = Color.TRANSPARENT
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) // This ensures that the drawn triangle will cut a hole from the speedometer.
                isAntiAlias = true
            }

            val triangleSize = 60
            // Fixed y position of the triangle's centre, in pixels, independent of the view size.
            val trianglePoint = 135f
            offscreenCanvas.save()
            // Rotates the triangle, which is drawn above the centre, by between -90° and +90°
            // around the gauge centre. Clamping to 0.02–0.98 keeps it off the ends: 0 turns it
            // -86.4°, and 0.5 leaves it upright at the top.
            offscreenCanvas.rotate(
                (180f * (animatedScale.coerceAtLeast(0.02f)
                    .coerceAtMost(.98f))) - 90f, centerX, centerY
            )
            drawTriangle(
                offscreenCanvas, paint,
                centerX, trianglePoint, triangleSize
            )
            offscreenCanvas.restore()
        }

        // Draw the offscreen bitmap onto the main canvas
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, Paint())

        val textPaint = Paint().apply {
            textAlign = Paint.Align.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.keepcalm)
            textSize = 35f
            isAntiAlias = true
        }
        val tSize = 0.95f
        val path = Path().apply {
            addCircle(centerX, centerY, radius * tSize, Path.Direction.CW)
        }
        // Rotations accumulate, so the three labels sit 30°, 90° and 150° round from the path's
        // start, 60° apart, all drawn at offset 0.
        canvas.save()

        canvas.rotate(30f, centerX, centerY)
        textPaint.color = ContextCompat.getColor(context, R.color.colorBlue)
        canvas.drawTextOnPath("Underweight", path, 0f, 0f, textPaint)

        canvas.rotate(60f, centerX, centerY)
        textPaint.color = ContextCompat.getColor(context, R.color.colorGreen)
        canvas.drawTextOnPath("Normal", path, 0f, 0f, textPaint)

        canvas.rotate(60f, centerX, centerY)
        textPaint.color = ContextCompat.getColor(context, R.color.colorRed)
        canvas.drawTextOnPath("Overweight", path, 0f, 0f, textPaint)
        canvas.restore()

        // Set up text paint
        val textPaintBmi = Paint().apply {
            color = Color.WHITE
            textSize = 80f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
            typeface = ResourcesCompat.getFont(context, R.font.keepcalm)
        }
        if (animatedBmi > 0) {
            // Shows two decimals once a positive BMI has been set; 0, or the -1 left by clear,
            // shows the "BMI" caption instead.
            canvas.drawText("%.2f".format(animatedBmi), centerX, centerY - 10, textPaintBmi)
        } else {
            canvas.drawText("BMI", centerX, centerY - 10, textPaintBmi)
        }
        val textPaint2 = Paint()
        // Boundary labels stay hidden until setItems supplies a positive first boundary; the zeros
        // left by clear also hide them.
        if (graphPoints.isNotEmpty() && graphPoints[0] > 0) {

            // Set up paint for text
            textPaint2.apply {
                color = Color.WHITE
                typeface = ResourcesCompat.getFont(context, R.font.keepcalm)
                textSize = 25f
                isAntiAlias = true
            }

            val pathTextSize = 95f
            val path2 = Path().apply {
                // A smaller circle, 95 px inside the arc radius, so the numbers sit inside the
                // bands.
                addCircle(centerX, centerY, radius - pathTextSize, Path.Direction.CW)
            }
            canvas.save()

            textPaint2.textAlign = Paint.Align.LEFT
            // Cumulative angles are 180°, 60°, 120° and 360°. The alignment changes decide whether
            // each number starts at, centres on or ends at the rotated start point.
            canvas.rotate(180f, centerX, centerY)
            canvas.drawTextOnPath("%.2f".format(graphPoints[0]), path2, 0f, 0f, textPaint2)

            textPaint2.textAlign = Paint.Align.CENTER
            canvas.rotate(-120f, centerX, centerY)
            canvas.drawTextOnPath("%.2f".format(graphPoints[1]), path2, 0f, 0f, textPaint2)

            textPaint2.textAlign = Paint.Align.CENTER
            canvas.rotate(60f, centerX, centerY)
            canvas.drawTextOnPath("%.2f".format(graphPoints[2]), path2, 0f, 0f, textPaint2)

            textPaint2.textAlign = Paint.Align.RIGHT
            canvas.rotate(240f, centerX, centerY)
            canvas.drawTextOnPath("%.2f".format(graphPoints[3]), path2, 0f, 0f, textPaint2)

            canvas.restore()
        }
    }

    /**
     * Recomputes the same centre and radius as onDraw, so both formulas must change together or
     * the arcs drift away from the notch and labels. The stroke straddles the radius, half inside
     * and half outside.
     */
    private fun drawSegment(canvas: Canvas, strokeWidth: Float, color: Int, start: Float, size: Float) {
        val centerX = width / 2f
        val centerY = height * 2f / 2f
        val radius = if (width > height * 2f) height * 2f / 2.5f else width / 2.5f
        val segmentPaint = Paint().apply {
            this.color = color
            this.strokeWidth = strokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        canvas.drawArc(
            RectF().apply {
                set(
                    centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius
                )
            },
            start, size, false, segmentPaint
        )
    }

    private fun drawTriangle(
        canvas: Canvas, paint: Paint?,
        centerX: Float, centerY: Float, size: Int
    ) {
        // Integer division: 60 gives 30, and an odd size loses half a pixel.
        val halfSize = size / 2
        val path = Path().apply {
            moveTo(centerX, centerY - halfSize) // Top point
            lineTo(centerX - halfSize, centerY + halfSize) // Bottom left
            lineTo(centerX + halfSize, centerY + halfSize) // Bottom right
            lineTo(centerX, centerY - halfSize) // Back to top
            close()
        }
        // Throws if paint is null.
        canvas.drawPath(path, paint!!)
    }

    /**
     * Leaves four zeros rather than an empty list, so setBmi's indexing still works; any BMI then
     * maps to 0 if negative and to 1 otherwise. Stroke animators are not cancelled here.
     */
    fun clear() {
        graphPoints = listOf(0.0, 0.0, 0.0, 0.0)
        animatorBmi?.cancel()
        animatorScale?.cancel()
        animatedBmi = -1f
        animatedScale = -1f
        invalidate()
    }

}
