package com.elvitix.hlkradartool;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

/** The device list as a user meets it in the tests. */
public final class DeviceList {
    private DeviceList() {
    }

    /** Lays out the list and taps its first row, the module advertising; the connection then runs. */
    public static void tapFirstRow(Activity list) {
        RecyclerView rows = list.findViewById(R.id.rvDevice);
        // Both specs are size 0 with mode UNSPECIFIED. The fixed layout below is what gives the
        // list room to create rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        // Runs the connection work that the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }
}
