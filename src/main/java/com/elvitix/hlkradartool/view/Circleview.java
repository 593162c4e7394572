/*
 * Draws one semi-transparent red pie slice centred in the view, and setdate can change its radius
 * and angles at runtime. The defaults give a 60° slice from -100° to -40°, just either side of
 * straight up, since canvas angles run clockwise from the positive x-axis.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circleview extends View {
    float radius = 100; // 半圆的半径
    float startAngle = 0 - 100; // 半圆的起始角度
    float sweepAngle = 60; // 半圆的扫过角度

    public Circleview(Context context) {
        super(context);
    }

    public Circleview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#80FF0000")); // 设置红色
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        float x = getWidth() / 2;
        float y = getHeight() / 2;

        path.moveTo(x, y); // 设置路径起点为圆心
        // With forceMoveTo true the arc starts a new contour at its own start point, and the
        // lineTo and close that follow join its end to the centre and back again, forming the
        // wedge.
        path.arcTo(new RectF(x - radius, y - radius, x + radius, y + radius), startAngle, sweepAngle, true); // 绘制半圆弧
        path.lineTo(x, y); // 连接半圆弧的两个端点与圆心
        path.close(); // 闭合路径

        canvas.drawPath(path, paint); // 绘制带有颜色的半圆
    }

    public void setdate(float radius, float startAngle, float sweepAngle) {
        this.radius = radius; // 半圆的半径
        this.startAngle = startAngle; // 半圆的起始角度
        this.sweepAngle = sweepAngle; // 半圆的扫过角度
        // invalidate schedules onDraw so the new values show.
        invalidate();
    }

}
