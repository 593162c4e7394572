/*
 * Draws the model set through aa_drawChartWithChartModel and answers touches on it. onDraw
 * collects the values of every visible series and sizes a y range that always includes zero,
 * rounded to a step of 1, 2 or 5 times a power of ten. It then lays out the legend, the axes and
 * one slot per point, and draws each series. onDraw stores the plot's left edge, slot width and
 * point count, and onTouchEvent uses them to turn a finger's x into a slot index. A new index
 * highlights that slot in the next drawing and goes to moveOver, which reports it to callBack.
 */
package com.elvitix.hlkradartool.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws an AAChartModel on a Canvas: a legend of the series names and colours, a y axis with grid
 * lines, an x axis numbered from 0 (one slot per point), and each series as a line, a smooth
 * spline or columns. With touch enabled, the finger picks a slot: its values are shown and
 * callBack is told.
 */
public class AAChartView extends View {

    /**
     * chartViewDidFinishLoad is called as soon as a model is set. That happens before any drawing,
     * because invalidate only schedules onDraw.
     */
    public interface AAChartViewCallBack {
        void chartViewDidFinishLoad(AAChartView aaChartView);

        void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel);
    }

    /**
     * Series with no colour of their own take these, by their index among the visible series; a
     * sixth series wraps back to the first colour.
     */
    private static final int[] PALETTE = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA};

    public AAChartViewCallBack callBack;
    private AAChartModel model;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("0.##");
    private final float dp;
    /** Geometry of the last drawing, for touches. */
    private float plotLeft, slotWidth;
    /**
     * Stays 0 until onDraw has laid out an x axis, and until then touches are passed to the
     * superclass.
     */
    private int pointCount;
    /**
     * -1 means no slot is picked; it is reset when a new model is set and when the finger lifts or
     * the gesture is cancelled.
     */
    private int touchedIndex = -1;

    public AAChartView(Context context) {
        this(context, null);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * dp);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setColor(0xFFDDDDDD);
        gridPaint.setStrokeWidth(dp);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(11 * dp);
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        model = chartModel;
        // Without this reset, a slot picked on the old chart would be highlighted on the new one.
        touchedIndex = -1;
        invalidate();
        if (callBack != null) {
            callBack.chartViewDidFinishLoad(this);
        }
    }

    /** Draws the model, as aa_drawChartWithChartModel does. */
    public void aa_drawChartWithChartModel1(AAChartModel chartModel) {
        aa_drawChartWithChartModel(chartModel);
    }

    /**
     * Gives the drawn model's series their new data, in order (series the array does not reach
     * keep theirs), and redraws. Nothing happens before a model is drawn.
     */
    public void aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray(AASeriesElement[] seriesArray) {
        if (model == null) {
            return;
        }
        AASeriesElement[] drawn = model.getSeries();
        // Pairs series by position up to the shorter of the two arrays. The picked slot is kept,
        // and onDraw only shows it while it is still below the new point count.
        for (int i = 0; i < seriesArray.length && i < drawn.length; i++) {
            drawn[i].data(seriesArray[i].getData());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 300 × 200 dp is what the view asks for when the parent leaves its size open; resolveSize
        // still honours an exact or at-most size.
        setMeasuredDimension(resolveSize((int) (300 * dp), widthMeasureSpec),
                resolveSize((int) (200 * dp), heightMeasureSpec));
    }

    /**
     * Numbers and AADataElement y values give a point; anything else gives null, which onDraw
     * treats as a gap in the line and skips for columns.
     */
    private static Float valueOf(Object item) {
        if (item instanceof Number) {
            return ((Number) item).floatValue();
        }
        if (item instanceof AAOptionsModel.AADataElement) {
            return ((AAOptionsModel.AADataElement) item).y;
        }
        return null;
    }

    private static int colorOf(AASeriesElement series, int i) {
        // A series colour has to be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException.
        return series.color != null ? Color.parseColor(series.color) : PALETTE[i % PALETTE.length];
    }

    /** A step of 1, 2 or 5 times a power of ten, near rough. */
    private static float niceStep(float rough) {
        // rough must be above zero, which onDraw ensures. For example, rough 0.25 gives power 0.1
        // and f 2.5, so the step is 5 × 0.1 = 0.5.
        float power = (float) Math.pow(10, Math.floor(Math.log10(rough)));
        float f = rough / power;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model == null) {
            return;
        }
        List<AASeriesElement> shown = new ArrayList<>();
        List<Float[]> values = new ArrayList<>();
        // Both bounds start at 0, so the range always takes in zero: values from 20 to 30 give an
        // axis from 0 to 30.
        float min = 0, max = 0;
        int n = 0;
        for (AASeriesElement series : model.getSeries()) {
            if (!series.visible) {
                continue;
            }
            Object[] data = series.getData();
            Float[] v = new Float[data.length];
            for (int i = 0; i < data.length; i++) {
                v[i] = valueOf(data[i]);
                if (v[i] != null) {
                    min = Math.min(min, v[i]);
                    max = Math.max(max, v[i]);
                }
            }
            shown.add(series);
            values.add(v);
            n = Math.max(n, v.length);
        }
        // With all values equal, or no values at all, the span becomes 1 so the step and scale
        // stay finite; all zeros give step 0.5 and an axis from 0 to 1.
        if (max == min) {
            max = min + 1;
        }
        // Aims at about four grid intervals. For values from 0 to 30, rough is 7.5, which rounds
        // up to a step of 10, so lo is 0, hi is 30 and the lines fall at 0, 10, 20 and 30.
        float step = niceStep((max - min) / 4);
        float lo = (float) Math.floor(min / step) * step;
        float hi = (float) Math.ceil(max / step) * step;

        float textHeight = textPaint.getTextSize();
        // The legend: a colour square and the name of each named series.
        float legendX = getPaddingLeft();
        float legendY = getPaddingTop() + textHeight;
        for (int s = 0; s < shown.size(); s++) {
            String name = shown.get(s).name;
            if (name == null) {
                continue;
            }
            fillPaint.setColor(colorOf(shown.get(s), s));
            canvas.drawRect(legendX, legendY - textHeight * 0.8f, legendX + textHeight * 0.8f, legendY, fillPaint);
            legendX += textHeight;
            canvas.drawText(name, legendX, legendY, textPaint);
            legendX += textPaint.measureText(name) + textHeight;
        }

        float labelWidth = 0;
        // The half-step margin in the bound keeps rounding drift in the sum from skipping the top
        // line at hi.
        for (float v = lo; v <= hi + step / 2; v += step) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(format.format(v)));
        }
        float left = getPaddingLeft() + labelWidth + 6 * dp;
        float right = getWidth() - getPaddingRight() - 8 * dp;
        float top = legendY + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.6f;
        // When the view is too small, nothing below the legend is drawn and the touch geometry
        // from the last drawing stays as it was.
        if (right <= left || bottom <= top) {
            return;
        }
        float scale = (bottom - top) / (hi - lo);

        // The y axis: grid lines and their values.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v = lo; v <= hi + step / 2; v += step) {
            float y = bottom - (v - lo) * scale;
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(format.format(v), left - 4 * dp, y + textHeight / 3, textPaint);
        }
        // The x axis: slot numbers, spaced so they do not overlap.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Points sit at slot centres, (i + 0.5) slots from the left edge. With no points the whole
        // width is one slot, which avoids a division by zero.
        float slot = n > 0 ? (right - left) / n : right - left;
        // Labels every slot that fits the widest number: with a 5 px slot and a 32 px label plus
        // margin, every = ceil(6.4) = 7, so only 0, 7, 14 and so on are labelled.
        int every = Math.max(1, (int) Math.ceil((textPaint.measureText(String.valueOf(n)) + 6 * dp) / slot));
        for (int i = 0; i < n; i += every) {
            canvas.drawText(String.valueOf(i), left + slot * (i + 0.5f), bottom + textHeight * 1.3f, textPaint);
        }
        canvas.drawLine(left, bottom, right, bottom, gridPaint);
        plotLeft = left;
        slotWidth = slot;
        pointCount = n;

        boolean column = "column".equals(model.chartType);
        boolean spline = "spline".equals(model.chartType);
        // lo is never above 0 and hi is never below 0, so this is the y of the zero line; columns
        // grow up or down from it.
        float base = bottom - (Math.max(lo, Math.min(0, hi)) - lo) * scale;
        for (int s = 0; s < shown.size(); s++) {
            Float[] v = values.get(s);
            int color = colorOf(shown.get(s), s);
            linePaint.setColor(color);
            fillPaint.setColor(color);
            if (column) {
                // The visible series share 70 % of each slot, starting 15 % in, and each bar fills
                // 90 % of its share. With a 30 px slot and 3 series, each share is 7 px.
                float barWidth = slot * 0.7f / shown.size();
                for (int i = 0; i < v.length; i++) {
                    if (v[i] == null) {
                        continue;
                    }
                    float x = left + slot * (i + 0.15f) + barWidth * s;
                    float y = bottom - (v[i] - lo) * scale;
                    canvas.drawRect(x, Math.min(y, base), x + barWidth * 0.9f, Math.max(y, base), fillPaint);
                }
                continue;
            }
            Path path = new Path();
            int i = 0;
            while (i < v.length) {
                // One run of points without a gap.
                int end = i;
                while (end < v.length && v[end] != null) {
                    end++;
                }
                for (int k = i; k < end; k++) {
                    float x = left + slot * (k + 0.5f);
                    float y = bottom - (v[k] - lo) * scale;
                    if (k == i) {
                        path.moveTo(x, y);
                    } else if (spline) {
                        // A cubic through the points, its control points along the neighbours' slopes.
                        float px = left + slot * (k - 0.5f), py = bottom - (v[k - 1] - lo) * scale;
                        float ppy = k - 2 >= i ? bottom - (v[k - 2] - lo) * scale : py;
                        float ny = k + 1 < end ? bottom - (v[k + 1] - lo) * scale : y;
                        path.cubicTo(px + slot / 3, py + (y - ppy) / 6 * (k - 2 >= i ? 1 : 2),
                                x - slot / 3, y - (ny - py) / 6 * (k + 1 < end ? 1 : 2), x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                    // Above 40 slots only the line is drawn, without a dot at each point.
                    if (n <= 40) {
                        canvas.drawCircle(x, y, 2.5f * dp, fillPaint);
                    }
                }
                i = end + 1;
            }
            canvas.drawPath(path, linePaint);
        }

        // The slot the finger is on: a line and the values there.
        if (touchedIndex >= 0 && touchedIndex < n) {
            float x = left + slot * (touchedIndex + 0.5f);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            // On the right half of the plot the text is placed to the left of the line, so it
            // stays inside the view.
            textPaint.setTextAlign(x > (left + right) / 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float y = top + textHeight;
            for (int s = 0; s < shown.size(); s++) {
                Float[] v = values.get(s);
                if (touchedIndex < v.length && v[touchedIndex] != null) {
                    textPaint.setColor(colorOf(shown.get(s), s));
                    // A series without a name shows only its value.
                    String name = shown.get(s).name == null ? "" : shown.get(s).name + ": ";
                    canvas.drawText(name + format.format(v[touchedIndex]), x, y, textPaint);
                    y += textHeight * 1.2f;
                }
            }
            // textPaint is shared with the axes and the legend, so its colour and alignment go
            // back to the defaults after this block.
            textPaint.setColor(0xFF666666);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the superclass when there is no model, when touch is turned off, or before
        // a drawing with points.
        if (model == null || !model.touchEventEnabled || pointCount == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamped to the slots: with plotLeft 40 and slotWidth 20, an x of 95 gives 55 /
                // 20 = 2.75, so slot 2; a finger left of the plot gives 0.
                int index = Math.max(0, Math.min(pointCount - 1, (int) ((event.getX() - plotLeft) / slotWidth)));
                // A move that stays within one slot neither redraws nor calls the callback again.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    moveOver(index);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The click is reported on lift for accessibility, and the case then falls through
                // to clear the highlight, just as a cancel does.
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Tells callBack the first drawn series' point at index. */
    private void moveOver(int index) {
        // Only the first visible series that has a point at index is reported, in model order; its
        // y is null when that point is a gap.
        if (callBack == null) {
            return;
        }
        for (AASeriesElement series : model.getSeries()) {
            Object[] data = series.getData();
            if (series.visible && index < data.length) {
                AAMoveOverEventMessageModel message = new AAMoveOverEventMessageModel();
                message.name = series.name;
                message.index = index;
                message.y = valueOf(data[index]);
                callBack.chartViewMoveOverEventMessage(this, message);
                return;
            }
        }
    }
}
