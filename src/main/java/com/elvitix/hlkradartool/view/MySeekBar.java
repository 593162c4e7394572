/*
 * The constructor reads the styleable attributes, builds a fixed array of points and starts the
 * two indicators on the first and last point. xOf and indexAt map between point indexes and x
 * pixels over the same padded span, so drawing and touch agree. onDraw paints the back line and
 * the dots, then the span between the indicators and the two knobs. A press picks the nearer
 * indicator, each move puts it on the point under the finger, capped by the other indicator, and
 * ACTION_UP reports to the listener. The indicators are shared state changed by both setPos and
 * touch.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvitix.hlkradartool.R;

/**
 * A bar of point_count points, the point at index i marking min + i * per_value, with two round
 * indicators: the left one on the lower point, the right one on the upper. A drag moves the nearer
 * indicator from point to point (never past the other); when it ends, and after setPos, the listener
 * gets both indicators.
 */
public class MySeekBar extends View {

    /**
     * Gets the same two indicator objects each time; each value is read through
     * getPoint().getMark().
     */
    public interface OnSeekFinishListener {
        void seekPos(CircleIndicator leftIndicator, CircleIndicator rightIndicator);
    }

    /**
     * index is the position in the array and drives the x placement; mark is the value shown for
     * it, for example min 0 and per_value 50 give index 3 the mark 150.
     */
    public static class Point {
        private final int index;
        private final int mark;

        Point(int index, int mark) {
            this.index = index;
            this.mark = mark;
        }

        public int getMark() {
            return mark;
        }
    }

    /**
     * point is reassigned in place by setPos and by touch, so a listener that keeps an indicator
     * sees later moves too.
     */
    public static class CircleIndicator {
        private Point point;

        CircleIndicator(Point point) {
            this.point = point;
        }

        public Point getPoint() {
            return point;
        }
    }

    private final Point[] points;
    private final CircleIndicator leftIndicator, rightIndicator;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * The indicator under the current gesture; it is null between gestures, so an ACTION_MOVE
     * without a press before it moves nothing.
     */
    private CircleIndicator dragged;
    private OnSeekFinishListener listener;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekBar);
        int min = a.getInt(R.styleable.MySeekBar_min, 0);
        int perValue = a.getInt(R.styleable.MySeekBar_per_value, 1);
        // Keeping at least two points means points.length - 1 in xOf and indexAt is never zero.
        int count = Math.max(2, a.getInt(R.styleable.MySeekBar_point_count, 11));
        backPaint.setColor(a.getColor(R.styleable.MySeekBar_back_line_color, Color.LTGRAY));
        linePaint.setColor(a.getColor(R.styleable.MySeekBar_indicator_line_color, Color.BLUE));
        indicatorPaint.setColor(a.getColor(R.styleable.MySeekBar_indicator_color, Color.BLUE));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by screen density, so the knob is 10 dp across any screen.
        radius = 10 * density;
        backPaint.setStrokeWidth(4 * density);
        linePaint.setStrokeWidth(4 * density);
        points = new Point[count];
        for (int i = 0; i < count; i++) {
            points[i] = new Point(i, min + i * perValue);
        }
        // The indicators start spanning the whole bar.
        leftIndicator = new CircleIndicator(points[0]);
        rightIndicator = new CircleIndicator(points[count - 1]);
    }

    public void setListener(OnSeekFinishListener listener) {
        this.listener = listener;
    }

    /** Puts the indicators on the points at these indexes. */
    public void setPos(int left, int right) {
        // min and max let swapped arguments still give left at or below right, and clamp pulls
        // out-of-range indexes back into the array, so setPos(15, -2) with 11 points gives left 0
        // and right 10.
        leftIndicator.point = points[clamp(Math.min(left, right))];
        rightIndicator.point = points[clamp(Math.max(left, right))];
        invalidate();
        if (listener != null) {
            listener.seekPos(leftIndicator, rightIndicator);
        }
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(points.length - 1, index));
    }

    /**
     * Spreads the indexes evenly over the width less padding and one radius at each end, so the
     * end knobs are not cut off; width 300, no padding, radius 20 and 11 points give start 20,
     * span 260, and index 5 at x 150.
     */
    private float xOf(int index) {
        float start = getPaddingLeft() + radius;
        float width = getWidth() - getPaddingRight() - radius - start;
        return start + width * index / (points.length - 1);
    }

    /**
     * Inverts xOf and rounds to the nearest point; with the same numbers x 170 gives 150 / 260 *
     * 10 = 5.77, so index 6, and a touch past either end clamps to that end.
     */
    private int indexAt(float x) {
        float start = getPaddingLeft() + radius;
        float width = getWidth() - getPaddingRight() - radius - start;
        return clamp(Math.round((x - start) / width * (points.length - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one knob diameter plus vertical padding; the width takes whatever the
        // parent offers.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The order matters: the back line and dots go first so the active span and the knobs
        // paint over them.
        canvas.drawLine(xOf(0), y, xOf(points.length - 1), y, backPaint);
        for (Point p : points) {
            canvas.drawCircle(xOf(p.index), y, radius / 4, backPaint);
        }
        canvas.drawLine(xOf(leftIndicator.point.index), y, xOf(rightIndicator.point.index), y, linePaint);
        canvas.drawCircle(xOf(leftIndicator.point.index), y, radius, indicatorPaint);
        canvas.drawCircle(xOf(rightIndicator.point.index), y, radius, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked out before the switch, so every action uses the point under the finger.
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie, both knobs sit on the same point; a touch left of it takes the left
                // knob and any other takes the right, so the chosen knob can move toward the
                // finger.
                float toLeft = Math.abs(event.getX() - xOf(leftIndicator.point.index));
                float toRight = Math.abs(event.getX() - xOf(rightIndicator.point.index));
                dragged = toLeft < toRight || (toLeft == toRight && index < leftIndicator.point.index)
                        ? leftIndicator : rightIndicator;
                // fall through: the press itself moves the indicator
            case MotionEvent.ACTION_MOVE:
                // Each indicator is capped by the other's index, so they can meet on one point but
                // never cross.
                if (dragged == leftIndicator) {
                    leftIndicator.point = points[Math.min(index, rightIndicator.point.index)];
                } else if (dragged == rightIndicator) {
                    rightIndicator.point = points[Math.max(index, leftIndicator.point.index)];
                }
                invalidate();
                return true;
            // The listener is told only when the finger lifts, not on each move; ACTION_CANCEL
            // ends the drag without telling it.
            case MotionEvent.ACTION_UP:
                dragged = null;
                performClick();
                if (listener != null) {
                    listener.seekPos(leftIndicator, rightIndicator);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * onTouchEvent calls this on ACTION_UP so the usual click and accessibility handling runs.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
