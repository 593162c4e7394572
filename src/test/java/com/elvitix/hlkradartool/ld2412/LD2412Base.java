package com.elvitix.hlkradartool.ld2412;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elvitix.hlkradartool.DeviceList;
import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A module stand-in with the given name, tapped in the device list; frames as the module sends them. */
abstract class LD2412Base {
    static final String MAC = "A4:C1:38:12:24:12";
    RadarModule module;
    BLEListActivity list;
    /**
     * Screens still started go here, and screens paused by next go in paused, so close ends each
     * one once.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ActivityController<?>> paused = new ArrayList<>();

    /** Taps the module (firmware 1.26.24052016) in the list; returns the screen the tap opens. */
    Activity open(String name) {
        // The permissions are granted before the list is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule(name, MAC);
        list = start(Robolectric.buildActivity(BLEListActivity.class));
        module.advertise(-50, Utils.hexStringToBytes("0AFF000000012616200524"));
        DeviceList.tapFirstRow(list);
        return next(list);
    }

    @After
    public void close() {
        // Newest first, so a screen ends before the one that opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // These were paused in next, so they go straight to stop.
        for (ActivityController<?> c : paused) {
            c.stop().destroy();
        }
        // FileProvider keeps the roots it found, in this test's own files folder, for the tests after it
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than leaving the cached roots for the next
            // one.
            throw new AssertionError(e);
        }
    }

    <T extends Activity> T start(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    /** The screen the activity opened last, started with the Intent it gave; the opener is paused. */
    Activity next(Activity from) {
        // Null if the activity started nothing, which fails on the next call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        for (ActivityController<?> c : screens) {
            if (c.get() == from) {
                // Removing while iterating is only safe because the loop breaks at once.
                screens.remove(c);
                paused.add(c.pause());
                break;
            }
        }
        try {
            return start(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A reply: head, length, word (e.g. "1201"), status (0000 ok), data, tail. */
    static String reply(String word, String data) {
        // Status 0000 means success. The length counts word, status and data, so reply("FF01",
        // "0100") gives FDFCFBFA 0600 FF01 0000 0100 04030201.
        return frame("FDFCFBFA", word + "0000" + data, "04030201");
    }

    static String frame(String head, String payload, String tail) {
        // payload must have an even number of hex digits. The length is its byte count,
        // little-endian.
        return head + le(payload.length() / 2) + payload + tail;
    }

    static String le(int v) {
        // Low byte first, low 16 bits only: le(300) = "2C01" and le(-1) = "FFFF".
        return String.format("%02X%02X", v & 0xFF, (v >> 8) & 0xFF);
    }

    void send(String hex) {
        module.notifyFrame(Utils.hexStringToBytes(hex));
    }

    String lastWritten() {
        // Runs pending main-thread work so writes posted there are counted. It throws if nothing
        // was ever written.
        ShadowLooper.idleMainLooper();
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1));
    }
}
