// Stand-in for MPAndroidChart's BarChart (2.x API), which no registry serves. It draws one slot
// per x label, each data set's bar side by side in it, the values above the bars, the left axis
// labels and the x labels. When the x axis is zoomed (getViewPortHandler().refresh with an x
// scale above 1) the slots widen and a horizontal drag pans them, if dragging is enabled. The
// right axis, borders, pinch zoom and highlighting are not drawn or handled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat axisFormat = new DecimalFormat("###,###,##0.#");

    private boolean dragEnabled = true;
    private boolean drawBarShadow;
    /**
     * This is stored and never read. In MPAndroidChart, turning it off stops zooming by pinch or
     * double tap. Here no gesture zooms at all, and the x scale changes only through
     * getViewPortHandler().refresh.
     */
    private boolean scaleEnabled = true;
    /**
     * This is never read. In MPAndroidChart it makes a pinch scale both axes together.
     */
    private boolean pinchZoom;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground = true;
    private float borderWidth = 1f;

    private float lastTouchX;
    private float lastTouchY;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** A grey bar from each bar's top to the top of the chart. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Values above the bars, or inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** Values are drawn only while no more bars than this are in view. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    @Override
    protected boolean isEmpty() {
        BarData data = getData();
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (IBarDataSet set : getData().getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        BarData data = getData();
        // The value range: from 0 (or the axis minimum) to the largest value plus the top space.
        float min = 0f;
        float max = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        if (axisLeft.getAxisMinValue() != null) {
            min = axisLeft.getAxisMinValue();
        }
        max += (max - min) * axisLeft.getSpaceTop() / 100f;
        if (max <= min) {
            max = min + 1f;
        }

        textPaint.setTextSize(dp(10));
        float labelHeight = textPaint.getFontSpacing();
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= labelHeight + dp(4);
            } else {
                content.top += labelHeight + dp(4);
            }
        }
        int labelCount = Math.max(2, axisLeft.getLabelCount());
        if (axisLeft.isEnabled()) {
            float labelWidth = 0;
            for (int i = 0; i < labelCount; i++) {
                String label = axisFormat.format(axisValue(min, max, labelCount, i));
                labelWidth = Math.max(labelWidth, textPaint.measureText(label));
            }
            content.left += labelWidth + dp(6);
            // Room for the top label, which is centred on the top line.
            content.top += labelHeight / 2f;
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(1));
        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.GRAY);
            for (int i = 0; i < labelCount; i++) {
                float value = axisValue(min, max, labelCount, i);
                float y = toPixelY(content, min, max, value);
                float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(axisFormat.format(value), content.left - dp(4), baseline, textPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }

        viewPortHandler.setContentWidth(content.width());
        int slots = data.getXValCount();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                slots = Math.max(slots, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        float slotWidth = content.width() * viewPortHandler.getScaleX() / slots;
        float startX = content.left + viewPortHandler.getTransX();
        int setCount = data.getDataSetCount();
        boolean drawValues = slots / viewPortHandler.getScaleX() <= maxVisibleValueCount;
        float base = toPixelY(content, min, max, Math.max(min, 0f));

        canvas.save();
        canvas.clipRect(content.left, content.top - labelHeight, content.right, content.bottom + labelHeight + dp(4));
        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            float barWidth = slotWidth * (1f - set.getBarSpacePercent() / 100f) / setCount;
            float groupLeft = slotWidth * set.getBarSpacePercent() / 200f;
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = startX + entry.getXIndex() * slotWidth + groupLeft + s * barWidth;
                float right = left + barWidth;
                if (right < content.left || left > content.right) {
                    continue;
                }
                float top = toPixelY(content, min, max, entry.getVal() * phaseY);
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (drawValues && set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter().getFormattedValue(entry.getVal());
                    float barTop = Math.min(top, base);
                    float y = drawValueAboveBar ? barTop - dp(3) : barTop + textPaint.getTextSize() + dp(2);
                    canvas.drawText(text, (left + right) / 2f, y, textPaint);
                }
            }
        }
        textPaint.setColor(Color.BLACK);

        if (xAxis.isEnabled()) {
            List<String> xVals = data.getXVals();
            textPaint.setTextSize(dp(10));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Every step-th label, so that labels keep spaceBetweenLabels characters apart.
            float widest = 0;
            for (String label : xVals) {
                widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
            }
            float needed = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
            int step = Math.max(1, (int) Math.ceil(needed / slotWidth));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + dp(4) - textPaint.ascent()
                    : content.top - dp(4) - textPaint.descent();
            paint.setColor(Color.GRAY);
            for (int i = 0; i < xVals.size(); i += step) {
                float x = startX + (i + 0.5f) * slotWidth;
                canvas.drawText(xVals.get(i) == null ? "" : xVals.get(i), x, y, textPaint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, base, content.right, base, paint);
        }
        canvas.restore();
    }

    private static float axisValue(float min, float max, int count, int i) {
        return min + (max - min) * i / (count - 1);
    }

    private static float toPixelY(RectF content, float min, float max, float value) {
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    /** A horizontal drag pans a zoomed x axis. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || viewPortHandler.getScaleX() <= 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                if (Math.abs(dx) > Math.abs(event.getY() - lastTouchY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                viewPortHandler.translateX(dx);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
