package com.elvitix.hlkradartool.view.doubleSlideSeekBar;

/**
 * Told of a RangeSeekBar's values: while they change (isFromUser is false when set by
 * setProgress) and when a thumb's drag starts and stops.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /**
     * isLeft is true for the left thumb, and in single mode it is always true.
     */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
