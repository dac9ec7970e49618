// Stand-in for MPAndroidChart (2.x API), which no registry serves: what a bar chart reads from each
// of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /** The part of a bar's slot left empty, in percent. */
    float getBarSpacePercent();

    ValueFormatter getValueFormatter();

    float getValueTextSize();

    int getValueTextColor();

    boolean isDrawValuesEnabled();
}
