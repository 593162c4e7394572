package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detection range of a side-mounted module: a filled translucent sector whose centre is the
 * middle of the bottom edge (where the module sits). Angles in degrees, clockwise from the
 * positive x axis, so -90 points straight ahead (up).
 */
public class PiechartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        paint.setColor(Color.parseColor("#80FF0000"));
        paint.setStyle(Paint.Style.FILL);
    }

    private float radius = 0;
    private float startAngle = -90;
    private float sweepAngle = 0;

    public PiechartView(Context context) {
        super(context);
    }

    public PiechartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight();
        Path path = new Path();
        path.moveTo(x, y);
        path.arcTo(new RectF(x - radius, y - radius, x + radius, y + radius), startAngle, sweepAngle, false);
        path.close();
        canvas.drawPath(path, paint);
    }

    /** radius in pixels; the sector runs from startAngle over sweepAngle degrees. Redraws at once. */
    public void setdate(float radius, float startAngle, float sweepAngle) {
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        invalidate();
    }
}
