/*
 * Passes a screen touch to a capture component, which returns a boolean in the way Android touch
 * handlers do.
 */
package com.elvitix.hlkradartool.util.zxing;

import android.view.MotionEvent;

public interface CaptureTouchEvent {

    boolean onTouchEvent(MotionEvent event);

}
