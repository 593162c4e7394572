package com.elvitix.hlkradartool.activity

import android.view.MotionEvent
import android.view.View

// Consumes every touch event so it never reaches the view below
class Control2417TouchListener : View.OnTouchListener {

    /**
     * Returning true marks every event as handled, so the touched view's own click handling never
     * runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
