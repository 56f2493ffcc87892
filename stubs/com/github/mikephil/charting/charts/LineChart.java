// Stand-in for the MPAndroidChart library (not served here): a line chart view that draws its data
// sets scaled to the view (line, circles, optional fill and values), y labels on the enabled axes,
// x labels through the x axis' value formatter, and a highlight line on one marked entry. No touch
// gestures; description and legend are only switches (this stand-in draws neither).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data = null;
    private Entry highlighted = null;
    private float phaseY = 1f;
    private boolean pinchZoom = false;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = false;

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public ComponentBase getDescription() { return description; }

    public ComponentBase getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    public LineData getData() { return data; }

    /** Replaces the data; a new data set clears the highlight. */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Marks the entry of the data set nearest to x (nothing when there is none). */
    public void highlightValue(float x, int dataSetIndex) {
        highlighted = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()) {
            highlighted = data.getDataSets().get(dataSetIndex).getEntryForXValue(x, Float.NaN);
        }
        invalidate();
    }

    /** Grows the lines from the bottom of the chart over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    private void textStyle(ComponentBase component) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(component.getTextColor());
        paint.setTextSize(dp(component.getTextSize()));
        paint.setTypeface(component.getTypeface());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textStyle(description);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin()); xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin()); yMax = Math.max(yMax, set.getYMax());
        }
        if (xMax == xMin) { xMin -= 1f; xMax += 1f; }
        if (yMax == yMin) { yMin -= 1f; yMax += 1f; }
        float ySpace = (yMax - yMin) * 0.1f; // 10 % room above and below, as the library's default
        yMin -= ySpace; yMax += ySpace;

        // Label positions: up to 6 on each axis, x ones no closer than the granularity.
        int yCount = 5;
        float[] yValues = new float[yCount];
        String[] yLabels = new String[yCount];
        for (int i = 0; i < yCount; i++) {
            yValues[i] = yMin + (yMax - yMin) * i / (yCount - 1);
            yLabels[i] = axisLeft.getValueFormatter().getFormattedValue(yValues[i]);
        }
        int xCount = Math.min(6, data.getEntryCount());
        float xInterval = xCount > 1 ? (xMax - xMin) / (xCount - 1) : 0f;
        if (xAxis.isGranularityEnabled() && xCount > 1) xInterval = Math.max(xInterval, xAxis.getGranularity());
        if (xCount == 1) { xInterval = 0f; }
        int xLabelCount = xInterval > 0f ? (int) ((xMax - xMin) / xInterval + 1e-3f) + 1 : 1;
        float[] xValues = new float[xLabelCount];
        String[] xLabels = new String[xLabelCount];
        float xLabelExtent = 0f;
        textStyle(xAxis);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        for (int i = 0; i < xLabelCount; i++) {
            xValues[i] = xLabelCount == 1 ? (xMin + xMax) / 2f : xMin + xInterval * i;
            xLabels[i] = xAxis.getValueFormatter().getFormattedValue(xValues[i]);
            float w = paint.measureText(xLabels[i]);
            xLabelExtent = Math.max(xLabelExtent, (float) (Math.abs(w * Math.sin(angle)) + Math.abs(paint.getTextSize() * Math.cos(angle))));
        }

        float left = dp(8), right = dp(8);
        textStyle(axisLeft);
        float yLabelWidth = 0f;
        for (String label : yLabels) yLabelWidth = Math.max(yLabelWidth, paint.measureText(label));
        if (axisLeft.isEnabled()) left += yLabelWidth + dp(4);
        if (axisRight.isEnabled()) right += yLabelWidth + dp(4);
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xBand = xAxis.isEnabled() ? xLabelExtent + dp(4) : 0f;
        RectF content = new RectF(left, dp(8) + (xOnTop ? xBand : 0f), getWidth() - right,
                getHeight() - dp(8) - (xOnTop ? 0f : xBand));
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // Axes: labels, and grid lines where asked for.
        paint.setStrokeWidth(dp(0.5f));
        // Both y axes show the left axis' labels, formatted by its formatter and sized by its
        // widest label; the library gives each axis its own formatter.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            textStyle(axis);
            boolean isLeft = axis == axisLeft;
            paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i < yCount; i++) {
                float y = mapY(yValues[i], yMin, yMax, content);
                canvas.drawText(yLabels[i], isLeft ? content.left - dp(4) : content.right + dp(4),
                        y + paint.getTextSize() / 3f, paint);
                if (axis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                    paint.setColor(axis.getTextColor());
                }
            }
        }
        if (xAxis.isEnabled()) {
            textStyle(xAxis);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xLabelCount; i++) {
                float x = mapX(xValues[i], xMin, xMax, content);
                float anchorY = xOnTop ? content.top - xBand / 2f : content.bottom + xBand / 2f;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, anchorY);
                canvas.drawText(xLabels[i], x, anchorY + paint.getTextSize() / 3f, paint);
                canvas.restore();
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                    paint.setColor(xAxis.getTextColor());
                }
            }
        }

        // Data sets: line (and fill), circles, values; then the highlight.
        for (ILineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) continue;
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mapX(e.getX(), xMin, xMax, content);
                float y = mapY(yMin + (e.getY() - yMin) * phaseY, yMin, yMax, content);
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(mapX(set.getEntryForIndex(count - 1).getX(), xMin, xMax, content), content.bottom);
                fill.lineTo(mapX(set.getEntryForIndex(0).getX(), xMin, xMax, content), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mapX(e.getX(), xMin, xMax, content);
                float y = mapY(yMin + (e.getY() - yMin) * phaseY, yMin, yMax, content);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, paint);
                    }
                }
                // Point values are labelled through the left axis' value formatter in this stub,
                // while the library formats them with the data set's own value formatter.
                if (set.getValueTextSize() > 0f) {
                    paint.setColor(set.getColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(e.getY()), x,
                            y - dp(set.getCircleRadius()) - dp(3), paint);
                }
            }
            if (highlighted != null && containsEntry(set, highlighted)) {
                float x = mapX(highlighted.getX(), xMin, xMax, content);
                float y = mapY(yMin + (highlighted.getY() - yMin) * phaseY, yMin, yMax, content);
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                if (set.isDrawHorizontalHighlightIndicatorEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
        }
    }

    private static boolean containsEntry(ILineDataSet set, Entry entry) {
        for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i) == entry) return true;
        return false;
    }

    private static float mapX(float x, float min, float max, RectF content) {
        return content.left + (x - min) / (max - min) * content.width();
    }

    private static float mapY(float y, float min, float max, RectF content) {
        return content.bottom - (y - min) / (max - min) * content.height();
    }
}
