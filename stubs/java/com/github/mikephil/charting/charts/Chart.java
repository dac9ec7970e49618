// Stand-in for MPAndroidChart (2.x API), which no registry serves: what the charts share. A chart
// holds its data and settings and draws them in onDraw: the description at the bottom right, the
// legend, then the chart itself (subclasses) in what space is left.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends View {

    private T data;
    private String description = "Description";
    private final Legend legend = new Legend();
    private boolean highlightPerTapEnabled = true;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private ValueAnimator animator;

    /** 0..1 while animateY runs: how much of each value is drawn. */
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drawn at the bottom right; an empty text draws nothing. */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /** Grows the values from 0 to their size over durationMillis, at an even pace. */
    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
        if (description != null && description.length() > 0) {
            textPaint.setTextSize(dp(9));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, content.bottom - textPaint.descent(), textPaint);
            content.bottom -= textPaint.getFontSpacing();
        }
        if (data == null || isEmpty()) {
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", content.centerX(), content.centerY(), textPaint);
            return;
        }
        if (legend.isEnabled()) {
            List<String> labels = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            collectLegendEntries(labels, colors);
            drawLegend(canvas, content, labels, colors);
        }
        drawChart(canvas, content);
    }

    /** Whether the data holds nothing to draw. */
    protected abstract boolean isEmpty();

    /** Adds one label and colour per legend entry. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);

    /** Draws the chart into content, the space the description and legend left. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** Draws the legend at its position and takes the space it uses off content. */
    private void drawLegend(Canvas canvas, RectF content, List<String> labels, List<Integer> colors) {
        if (labels.isEmpty()) {
            return;
        }
        float formSize = dp(legend.getFormSize());
        float formGap = dp(4);
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(formSize, textPaint.getFontSpacing());
        if (legend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART) {
            float width = 0;
            for (String label : labels) {
                width = Math.max(width, formSize + formGap + textPaint.measureText(label == null ? "" : label));
            }
            float step = lineHeight + dp(legend.getYEntrySpace());
            float y = content.centerY() - step * labels.size() / 2f + dp(legend.getYOffset());
            for (int i = 0; i < labels.size(); i++) {
                drawLegendEntry(canvas, content.left, y + i * step, lineHeight, labels.get(i), colors.get(i));
            }
            content.left += width + dp(legend.getXEntrySpace());
        } else {
            float y = content.bottom - dp(legend.getYOffset()) - lineHeight;
            float x = content.left;
            for (int i = 0; i < labels.size(); i++) {
                x = drawLegendEntry(canvas, x, y, lineHeight, labels.get(i), colors.get(i)) + dp(legend.getXEntrySpace());
            }
            content.bottom = y - dp(legend.getYOffset());
        }
    }

    /** Draws one entry in a line starting at (x, top); returns where it ends on the right. */
    private float drawLegendEntry(Canvas canvas, float x, float top, float lineHeight, String label, int color) {
        float formSize = dp(legend.getFormSize());
        float centerY = top + lineHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (legend.getForm() == Legend.LegendForm.CIRCLE) {
            canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, paint);
        } else {
            canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, paint);
        }
        x += formSize + dp(4);
        String text = label == null ? "" : label;
        canvas.drawText(text, x, centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        return x + textPaint.measureText(text);
    }
}
