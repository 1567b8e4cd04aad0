/*
 * Paints the pie with plain Canvas arcs and drives animateY with a ValueAnimator. There is no
 * setOnChartGestureListener, so MPAndroidChart's gesture callbacks (long press, double tap, fling)
 * have no counterpart here.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Small replacement for MPAndroidChart's PieChart (3.0.x), as CallHistoryReportActivity uses it: draws
 * the slices of its PieData (colours, slice space, hole and transparent ring), grows them in with
 * animateY, rotates by drag and selects a slice by tap. The report switches the legend, entry labels
 * and values off, so none of them is drawn. Sizes are in dp, radii in percent of the pie's radius,
 * angles in degrees clockwise from 3 o'clock.
 */
public class PieChart extends View {

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;

    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private String noDataText = "No chart data available.";
    private float phase = 1f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF oval = new RectF();

    private float touchStartAngle, rotationAtTouch;
    private boolean dragging;

    /**
     * Only this two-argument layout constructor exists. MPAndroidChart's PieChart also has
     * PieChart(Context) and PieChart(Context, AttributeSet, int).
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.rgb(247, 189, 51));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(dp(12f));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /** A drag only turns the pie while the finger moves; it keeps no momentum to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    // The centre text's style: no centre text is set here, so the hole stays empty.
    public void setCenterTextTypeface(Typeface typeface) {
    }

    public void setCenterTextSize(float sizeDp) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // The entry labels' style: the report switches them off, so none is drawn.
    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTypeface(Typeface typeface) {
    }

    public void setEntryLabelTextSize(float sizeDp) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /** Values are written as given; the report does not ask for percents. */
    public void setUsePercentValues(boolean enabled) {
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** Highlights the given slices (only the first counts); null clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        highlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    /** Grows the slices in from nothing over the given time. */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return easing.getInterpolation(input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float radius() {
        float shift = data == null ? 0f : dp(data.getDataSet().getSelectionShift());
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        content.set(dp(offsetLeft), dp(offsetTop), getWidth() - dp(offsetRight), getHeight() - dp(offsetBottom));
        IPieDataSet set = data.getDataSet();
        float total = data.getYValueSum();
        float r = radius();
        float cx = content.centerX(), cy = content.centerY();
        float holeR = drawHole ? r * holeRadius / 100f : 0f;

        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = total > 0f ? set.getEntryForIndex(i).getValue() / total * 360f * phase : 0f;
            float gap = r > 0f ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0f;
            if (sweep > gap) {
                float outer = isHighlighted(i) ? r + dp(set.getSelectionShift()) : r;
                oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                slicePaint.setColor(holeColor);
                // The ring takes the hole colour at alpha 100. MPAndroidChart paints it white at
                // alpha 105 unless told otherwise.
                slicePaint.setAlpha(100);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, slicePaint);
            }
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeR, slicePaint);
        }
    }

    private boolean isHighlighted(int index) {
        return highlight != null && (int) highlight.getX() == index;
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - content.centerY(), x - content.centerX()));
    }

    /** The slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        float distance = (float) Math.hypot(x - content.centerX(), y - content.centerY());
        float r = radius();
        float total = data.getYValueSum();
        if (distance > r || (drawHole && distance < r * holeRadius / 100f) || total <= 0f) {
            return -1;
        }
        float angle = ((touchAngle(x, y) - rotationAngle) % 360f + 360f) % 360f;
        IPieDataSet set = data.getDataSet();
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += set.getEntryForIndex(i).getValue() / total * 360f;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = touchAngle(event.getX(), event.getY());
                rotationAtTouch = rotationAngle;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float turned = touchAngle(event.getX(), event.getY()) - touchStartAngle;
                if (rotationEnabled && (dragging || Math.abs(turned) > 5f)) {
                    dragging = true;
                    rotationAngle = rotationAtTouch + turned;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTap) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        int index = sliceAt(x, y);
        if (index < 0 || isHighlighted(index)) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            PieEntry entry = data.getDataSet().getEntryForIndex(index);
            Highlight h = new Highlight(index);
            highlightValues(new Highlight[]{h});
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, h);
            }
        }
    }
}
