/*
 * Turns the horizontal RangeSeekBar upright by swapping width and height at each stage. Measuring
 * passes the specs crosswise and swaps the result back. The track length comes from the height and
 * touches are read along the vertical axis. Drawing rotates the canvas a quarter turn, so the base
 * class draws its horizontal layout. DIRECTION_LEFT rotates by -90 and runs the track from the
 * bottom up, while DIRECTION_RIGHT rotates by 90 and runs it from the top down. Indicator text is
 * turned back around its own anchor.
 */
package com.elvitix.hlkradartool.view.doubleSlideSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvitix.hlkradartool.R;

/**
 * An upright RangeSeekBar. rsb_orientation "left" (the default) puts min at the bottom, "right"
 * puts min at the top. The value shown while dragging stays upright.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    private final int orientation;

    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalRangeSeekBar, defStyleAttr, 0);
        orientation = a.getInt(R.styleable.VerticalRangeSeekBar_rsb_orientation, DIRECTION_LEFT);
        a.recycle();
    }

    @Override
    protected int trackLength() {
        return getHeight();
    }

    @Override
    protected int trackThickness() {
        return getWidth();
    }

    @Override
    protected float touchAlong(MotionEvent event) {
        // Gives the distance along the track from its start: with LEFT on a 400 px tall view, a
        // touch at y 100 gives 300, measured up from the bottom.
        return orientation == DIRECTION_LEFT ? getHeight() - event.getY() : event.getY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures as if the view lay flat, so the height spec goes in as its width; the
        // swap afterwards hands the real view those sizes the other way round.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (orientation == DIRECTION_LEFT) {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        } else {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void drawIndicator(Canvas canvas, String text, float x, float y) {
        canvas.save();
        canvas.rotate(orientation == DIRECTION_LEFT ? 90 : -90, x, y);
        super.drawIndicator(canvas, text, x, y);
        canvas.restore();
    }
}
