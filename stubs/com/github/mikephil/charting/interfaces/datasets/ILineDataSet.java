// Stand-in for the MPAndroidChart library (not served here): what LineChart reads of a line data
// set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry whose x is nearest to xValue (of equally near ones, the one nearest closestToY); null when empty. */
    Entry getEntryForXValue(float xValue, float closestToY);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawHorizontalHighlightIndicatorEnabled();

    float getHighlightLineWidth();

    int getHighLightColor();

    float getValueTextSize();

    boolean isDrawFilledEnabled();
}
