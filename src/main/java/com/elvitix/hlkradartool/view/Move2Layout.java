package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvitix.hlkradartool.callback.DrawViewCallback;
import com.elvitix.hlkradartool.data.ReceiveInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * One zone box inside a Drag2View. When it can move, a finger drags it, or, when its size is not
 * fixed, a finger on its bottom-right corner resizes it (never below its minimum size); it stays
 * inside the field. When the finger lifts, the screen is told which box changed: its DrawViewCallback,
 * and a ReceiveInfo with iCode -1 and key = identity on EventBus.
 */
public class Move2Layout extends RelativeLayout {
    private static final int CORNER = 30;
    private final boolean canMove;
    private boolean fixedSize;
    private int identity;
    private int minWidth, minHeight;
    private int viewWidth, viewHeight;
    private float lastX, lastY;
    private boolean resizing, moved;

    public Move2Layout(Context context, boolean canMove) {
        super(context);
        this.canMove = canMove;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /** The size of the field the box must stay in. */
    public void setViewWidthHeight(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                resizing = !fixedSize && event.getX() > getWidth() - CORNER && event.getY() > getHeight() - CORNER;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX), dy = (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (resizing) {
                    place(getLeft(), getTop(), getWidth() + dx, getHeight() + dy);
                } else {
                    place(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
                }
                moved = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    if (getContext() instanceof DrawViewCallback) {
                        ((DrawViewCallback) getContext()).moveCallback(identity);
                    }
                    ReceiveInfo info = new ReceiveInfo();
                    info.setICode(-1);
                    info.setKey(identity);
                    EventBus.getDefault().post(info);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Puts the box at left/top with the given size, kept inside the field and above its minimum size. */
    private void place(int left, int top, int width, int height) {
        int fieldWidth = viewWidth > 0 ? viewWidth : ((android.view.View) getParent()).getWidth();
        int fieldHeight = viewHeight > 0 ? viewHeight : ((android.view.View) getParent()).getHeight();
        if (resizing) {
            width = Math.max(minWidth, Math.min(width, fieldWidth - left));
            height = Math.max(minHeight, Math.min(height, fieldHeight - top));
        }
        left = Math.max(0, Math.min(left, fieldWidth - width));
        top = Math.max(0, Math.min(top, fieldHeight - height));
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(left, top, 0, 0);
        setLayoutParams(params);
        // laid out now, so the box's edges read right before the next layout pass
        layout(left, top, left + width, top + height);
    }
}
