package com.elvitix.hlkradartool.util.ymodem.Base;

import android.util.Log;

/** The YModem transfer's log. */
public class L {
    public static void f(String msg) {
        Log.d("YModem", msg);
    }
}
