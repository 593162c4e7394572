/*
 * The touch override lets a press through only when it lands on the thumb while the bar is not
 * clickable; a clickable bar gets the normal SeekBar handling. setProgressChangedCallback wraps
 * one callback in a standard OnSeekBarChangeListener and passes each of the three events straight
 * on, and since a SeekBar holds one such listener, a later call replaces the earlier callback.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar whose thumb can be dragged but whose track does not jump to a tap while it is not
 * clickable; its changes go to one ValidateSeekBarCallBack.
 */
public class NoClickSeekBar extends SeekBar {

    public interface ValidateSeekBarCallBack {
        void onProgressChangedCallBack(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouchCallBack(SeekBar seekBar);

        void onStopTrackingTouchCallBack(SeekBar seekBar);
    }

    public NoClickSeekBar(Context context) {
        super(context);
    }

    public NoClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressChangedCallback(final ValidateSeekBarCallBack callBack) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callBack.onProgressChangedCallBack(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                callBack.onStartTrackingTouchCallBack(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callBack.onStopTrackingTouchCallBack(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is filtered: returning false on ACTION_DOWN means the view gets none of
        // the rest of that gesture, so later moves of a missed press never reach the bar.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isClickable()) {
            // The thumb's bounds are relative to the padded track.
            Rect thumb = new Rect(getThumb().getBounds());
            // Shifting by the left padding less the thumb offset, and by the top padding, puts the
            // rectangle in view coordinates so it can be compared with getX and getY.
            thumb.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            if (!thumb.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
