/*
 * Draws the lower half of a disc from eighteen 10° wedges spanning 0° to 180°. Each wedge has a
 * translucent white outline, and the middle fourteen are filled blue. Thirty concentric
 * half-circle outlines are drawn over them. Paints and paths are created once in init and reused
 * on each draw, with each path reset before reuse.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomHalfCircleView extends View {

    private Paint backgroundPaint;
    private Paint borderPaint;
    private Path path1;
    private Path path2;

    public CustomHalfCircleView(Context context) {
        super(context);
        init();
    }

    public CustomHalfCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomHalfCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff73aac6);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(0x80ffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        path1 = new Path();
        path2 = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // 绘制扇形区域的边框
        path1.reset();
        path1.arcTo(new RectF(centerX - centerY, centerY - centerY, centerX + centerY, centerY + centerY), 0, 180, false);

        // Canvas angles run clockwise from the positive x-axis, so 0° to 180° in 10° steps covers
        // the lower half, with each wedge's radius set to centerX, half the width.
        for (int i = 0; i < 18; i++) {
            float startX = (float) (centerX + centerX * Math.cos(Math.toRadians(i * 10)));
            float startY = (float) (centerY + centerX * Math.sin(Math.toRadians(i * 10)));
            path1.reset();
            path1.moveTo(centerX, centerY);
            path1.lineTo(startX, startY);
            path1.arcTo(new RectF(centerX - centerX, centerY - centerX, centerX + centerX, centerY + centerX), i * 10, 10, false);
            path1.lineTo(centerX, centerY);
            canvas.drawPath(path1, borderPaint);
            // Only i from 2 to 15, angles 20° to 160°, are filled, so the two outer wedges on each
            // side keep just their outline.
            if (i > 1 && i < 16)
                canvas.drawPath(path1, backgroundPaint);
        }

        // 绘制同心圆弧形边框
        int numArcs = 30;
        for (int i = numArcs; i > 0; i--) {
            // Integer division sets the step. With a height of 600, centerY is 300 and the step is
            // 10, so i from 30 down to 1 gives radii 0 to 290. When centerY is below 30 the step
            // is 0 and every arc has radius centerY.
            int radius = centerY - (centerY / numArcs * i);
            path2.reset();
            path2.arcTo(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), 0, 180, false);
            canvas.drawPath(path2, borderPaint);
        }
    }
}
