// Stand-in for MPAndroidChart's PieChart (2.x API), which no registry serves. It draws one slice
// per entry in the data set's colours, starting at the rotation angle and going clockwise, with the
// hole, the transparent circle around it and the centre text; values and slice labels when they are
// turned on. Touch rotation and highlighting are not drawn or handled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    /**
     * This is never read, since the pie takes no touches. In MPAndroidChart it sets how quickly a
     * flung pie slows its spin: 0 stops it at once, and values nearer 1 let it turn longer.
     */
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;
    private Highlight[] highlighted;

    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values drawn as percentages of the total rather than as they are. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    /** 0-255. */
    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** The x labels written on the slices. */
    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    /** null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
        invalidate();
    }

    @Override
    protected boolean isEmpty() {
        PieDataSet set = getData().getDataSet();
        return set == null || set.getEntryCount() == 0;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieData data = getData();
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            int xIndex = set.getEntryForIndex(i).getXIndex();
            labels.add(xIndex < data.getXValCount() ? data.getXVals().get(xIndex) : "");
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieData data = getData();
        PieDataSet set = data.getDataSet();
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (Entry entry : set.getYVals()) {
            total += Math.abs(entry.getVal());
        }
        paint.setStyle(Paint.Style.FILL);
        if (total == 0f) {
            // Nothing to share out: an empty ring in the first colour.
            paint.setColor(set.getColor(0));
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            float angle = rotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getVal()) / total * 360f * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawArc(circle, angle, sweep, true, paint);
                angle += sweep;
            }
        }

        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        // Values and labels sit halfway across the ring.
        float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.65f;
        boolean drawValues = set.isDrawValuesEnabled() && total != 0f;
        if (drawValues || drawSliceText) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float angle = rotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float sweep = total == 0f ? 0f : Math.abs(entry.getVal()) / total * 360f * phaseY;
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(middle));
                float y = cy + (float) (textRadius * Math.sin(middle));
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(set.getValueTextColor());
                if (drawValues) {
                    float value = usePercentValues ? Math.abs(entry.getVal()) / total * 100f : entry.getVal();
                    String text = set.getValueFormatter().getFormattedValue(value) + (usePercentValues ? " %" : "");
                    canvas.drawText(text, x, y, textPaint);
                    y += textPaint.getFontSpacing();
                }
                if (drawSliceText && entry.getXIndex() < data.getXValCount()) {
                    String label = data.getXVals().get(entry.getXIndex());
                    canvas.drawText(label == null ? "" : label, x, y, textPaint);
                }
                angle += sweep;
            }
            textPaint.setColor(Color.BLACK);
        }

        if (drawCenterText && centerText.length() > 0) {
            float innerRadius = drawHole ? radius * holeRadius / 100f : radius;
            int width = Math.max(1, (int) (innerRadius * 2f * 0.8f));
            centerTextPaint.setTextSize(dp(12));
            centerTextPaint.setColor(Color.BLACK);
            StaticLayout layout = new StaticLayout(centerText, centerTextPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
