/*
 * Counts down, logging the remaining whole seconds under the activity's TAG on each tick, then
 * hides the activity's imggaojing view on finish.
 */
package com.elvitix.hlkradartool.activity

import android.os.CountDownTimer
import android.util.Log
import android.view.View

class Control2451GaojingTimer(
    millisInFuture: Long,
    private val activity: Control2451Activity,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 2999 ms logs as 2.
        val l = millisUntilFinished / 1000
        Log.e(activity.TAG, "onTick: $l")
    }

    override fun onFinish() {
        activity.imggaojing.visibility = View.GONE
    }
}
