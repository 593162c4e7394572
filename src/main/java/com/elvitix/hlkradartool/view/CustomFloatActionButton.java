/*
 * Makes a floating action button draggable, so it follows the finger from where the press began,
 * measured in screen coordinates.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CustomFloatActionButton extends FloatingActionButton {

    private float mStartX;
    private float mStartY;
    private float mLastTouchX;
    private float mLastTouchY;

    public CustomFloatActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because coordinates relative to the view would shift as
        // the view itself moves.
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的坐标和当前对象的坐标
                mLastTouchX = x;
                mLastTouchY = y;
                mStartX = getX();
                mStartY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算移动的距离，并设置新的坐标
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                setX(mStartX + dx);
                setY(mStartY + dy);
                break;
        }
        // Every event is consumed here, and the base class's touch handling is not called.
        return true;
    }
}
