// Stand-in for MPAndroidChart (2.x API), which no registry serves: turns a value into the text
// drawn for it.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
