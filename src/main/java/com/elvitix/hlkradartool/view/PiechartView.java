package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The detection range of a side-mounted module: the Circleview sector with its centre at the middle of
 * the bottom edge (where the module sits). Nothing shows before setdate.
 */
public class PiechartView extends Circleview {

    {
        // Runs after the Circleview constructor, so zero radius and sweep draw nothing until
        // setdate sets them.
        radius = 0;
        sweepAngle = 0;
    }

    public PiechartView(Context context) {
        super(context);
    }

    public PiechartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin down half the height, so a centre drawn at mid-view lands on the bottom
        // edge.
        canvas.translate(0, getHeight() / 2f);
        super.onDraw(canvas);
    }
}
