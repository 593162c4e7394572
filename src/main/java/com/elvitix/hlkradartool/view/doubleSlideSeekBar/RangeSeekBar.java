/*
 * Values are floats in leftValue and rightValue, clamped to min..max. positionOf and valueAt map
 * between values and pixels through trackLength, and touches arrive through touchAlong, which a
 * subclass can override to change the track's direction. onTouchEvent picks a thumb on press,
 * moveThumb turns each touch into a snapped value and keeps the order, and onDraw repaints from
 * the shared dragging and draggingLeft flags. The listener hears when a drag starts, at each value
 * change and when it stops.
 */
package com.elvitix.hlkradartool.view.doubleSlideSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvitix.hlkradartool.R;

import java.text.DecimalFormat;

/**
 * A seek bar with two thumbs (range mode: a left and a right value, left never above right) or
 * one (single mode: the left value), drawn on a Canvas and dragged by touch. While a thumb is
 * dragged its value shows above it. Attributes (attrs_seekbar.xml): rsb_mode, rsb_min, rsb_max,
 * rsb_steps (values snap to that many equal steps), rsb_progress_color,
 * rsb_progress_default_color, rsb_progress_height, rsb_thumb_width, rsb_indicator_text_size,
 * rsb_indicator_text_color.
 */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    /**
     * Every check compares with SEEKBAR_MODE_RANGE, so any other mode value acts as single mode.
     */
    private final int mode;
    private final float min, max;
    /**
     * Zero means no snapping: values move continuously.
     */
    private final int steps;
    private float leftValue, rightValue;
    private int progressColor, progressDefaultColor;
    private final float progressHeight, thumbSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecimalFormat indicatorFormat = new DecimalFormat("0.##");
    private OnRangeChangedListener listener;
    /**
     * dragging is true from a press until up or cancel; draggingLeft says which value moves and is
     * always true in single mode.
     */
    private boolean dragging, draggingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, defStyleAttr, 0);
        mode = a.getInt(R.styleable.RangeSeekBar_rsb_mode, SEEKBAR_MODE_RANGE);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        steps = a.getInt(R.styleable.RangeSeekBar_rsb_steps, 0);
        progressColor = a.getColor(R.styleable.RangeSeekBar_rsb_progress_color, 0xFF1E88E5);
        progressDefaultColor = a.getColor(R.styleable.RangeSeekBar_rsb_progress_default_color, 0xFFD7D7D7);
        progressHeight = a.getDimension(R.styleable.RangeSeekBar_rsb_progress_height, 4 * dp);
        thumbSize = a.getDimension(R.styleable.RangeSeekBar_rsb_thumb_width, 22 * dp);
        textPaint.setTextSize(a.getDimension(R.styleable.RangeSeekBar_rsb_indicator_text_size, 12 * dp));
        textPaint.setColor(a.getColor(R.styleable.RangeSeekBar_rsb_indicator_text_color, 0xFF333333));
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Both values start at the ends, so in range mode the bar starts fully covered.
        leftValue = min;
        rightValue = max;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    /** Sets the left (single mode: the only) value. */
    public void setProgress(float value) {
        // Passes the present right value, so only the left one changes; in range mode it is still
        // capped at the right value.
        setProgress(value, rightValue);
    }

    public void setProgress(float leftValue, float rightValue) {
        // The right value is clamped first so the left can be capped against it; with 0..100, (80,
        // 150) gives 80 and 100, and (90, 40) gives 40 and 40. The listener is always told, with
        // isFromUser false.
        this.rightValue = clamp(rightValue);
        this.leftValue = mode == SEEKBAR_MODE_RANGE ? Math.min(clamp(leftValue), this.rightValue) : clamp(leftValue);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.leftValue, this.rightValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    // The bar is laid out along a track: its length runs from min to max, its thickness across.
    // VerticalRangeSeekBar turns the track upright.

    protected int trackLength() {
        return getWidth();
    }

    protected int trackThickness() {
        return getHeight();
    }

    /** Where along the track a touch is. */
    protected float touchAlong(MotionEvent event) {
        return event.getX();
    }

    /** The thickness wrap_content gives: the thumb and room for the value above it. */
    protected int wrapThickness() {
        // The thumb plus room for its enlarged size and three text heights for the value drawn
        // above it.
        return (int) (thumbSize * 1.2f + textPaint.getTextSize() * 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content the length is eight thumb widths.
        setMeasuredDimension(resolveSize((int) (thumbSize * 8), widthMeasureSpec),
                resolveSize(wrapThickness(), heightMeasureSpec));
    }

    /**
     * Each end is inset by 0.6 of the thumb size, the radius of the enlarged thumb, so it is never
     * cut off; track 300 and thumb 20 give start 12, span 276 and value 50 of 0..100 at 150.
     */
    private float positionOf(float value) {
        float start = thumbSize * 0.6f;
        return start + (trackLength() - 2 * start) * (value - min) / (max - min);
    }

    private float valueAt(float along) {
        float start = thumbSize * 0.6f;
        // Touches before the start or past the end clamp to the first or last value.
        float ratio = Math.max(0, Math.min(1, (along - start) / (trackLength() - 2 * start)));
        if (steps > 0) {
            // Rounds to the nearest step; with 4 steps a ratio of 0.6 becomes round(2.4) / 4 =
            // 0.5, so value 50 of 0..100.
            ratio = Math.round(ratio * steps) / (float) steps;
        }
        return min + ratio * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = trackThickness() / 2f;
        float radius = progressHeight / 2;
        float left = positionOf(leftValue);
        float right = positionOf(rightValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressDefaultColor);
        // The grey background runs the whole track and the coloured part is painted over it.
        canvas.drawRoundRect(new RectF(positionOf(min), cy - radius, positionOf(max), cy + radius), radius, radius, paint);
        paint.setColor(progressColor);
        boolean range = mode == SEEKBAR_MODE_RANGE;
        // In range mode the colour runs between the thumbs; in single mode it runs from min to the
        // one thumb.
        canvas.drawRoundRect(new RectF(range ? left : positionOf(min), cy - radius, range ? right : left, cy + radius), radius, radius, paint);
        drawThumb(canvas, left, cy, dragging && draggingLeft);
        if (mode == SEEKBAR_MODE_RANGE) {
            drawThumb(canvas, right, cy, dragging && !draggingLeft);
        }
        if (dragging) {
            float value = draggingLeft ? leftValue : rightValue;
            // Only the thumb being dragged shows its value, set above the track centre by the
            // enlarged thumb radius plus half the text height.
            drawIndicator(canvas, indicatorFormat.format(value), draggingLeft ? left : right, cy - thumbSize * 0.6f - textPaint.getTextSize() / 2);
        }
    }

    private void drawThumb(Canvas canvas, float x, float cy, boolean active) {
        // The dragged thumb is drawn 1.2 times larger, with a coloured ring.
        float r = thumbSize / 2 * (active ? 1.2f : 1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressHeight / 2);
        paint.setColor(active ? progressColor : 0xFFAAAAAA);
        canvas.drawCircle(x, cy, r, paint);
    }

    /** Draws a thumb's value, centred on (x, y) of the track. */
    protected void drawIndicator(Canvas canvas, String text, float x, float y) {
        // Moving the baseline down by a third of the text size puts the text roughly centred on y
        // rather than sitting on it.
        canvas.drawText(text, x, y + textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes no touch, so the events pass on to the views behind it.
            return false;
        }
        float along = touchAlong(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == SEEKBAR_MODE_RANGE) {
                    float toLeft = Math.abs(along - positionOf(leftValue));
                    float toRight = Math.abs(along - positionOf(rightValue));
                    // On one spot, the thumb that can still move toward the touch is taken.
                    draggingLeft = toLeft < toRight || (toLeft == toRight && along < positionOf(leftValue));
                } else {
                    draggingLeft = true;
                }
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // The press itself moves the chosen thumb to the touch point.
                moveThumb(along);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a press in this view started a drag.
                if (dragging) {
                    moveThumb(along);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, draggingLeft);
                    }
                    // Only a real finger lift counts as a click; a cancel ends the drag without
                    // one.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The left value is capped at the right in range mode and the right held at or above the left,
     * so thumbs can meet but not cross. The listener is told only when a value really changes, so
     * a move within one snapped step sends nothing.
     */
    private void moveThumb(float along) {
        float value = valueAt(along);
        float oldLeft = leftValue, oldRight = rightValue;
        if (draggingLeft) {
            leftValue = mode == SEEKBAR_MODE_RANGE ? Math.min(value, rightValue) : value;
        } else {
            rightValue = Math.max(value, leftValue);
        }
        invalidate();
        if (listener != null && (leftValue != oldLeft || rightValue != oldRight)) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }
}
