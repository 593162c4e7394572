/*
 * Gives LD2410B tests a module named HLK-LD2410B_5A21, connected by tapping it in the device list
 * before each test; after each test, every screen it started is destroyed, newest first.
 * Subclasses build the frames they expect or send with `reply`, `engineering`, `frame` and `le`,
 * deliver them with `send`, and read the app's writes with `lastWritten` and `writtenSince`.
 */
package com.elvitix.hlkradartool.ld2410;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elvitix.hlkradartool.DeviceList;
import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** An LD2410B module stand-in, connected from the device list; frames as the module sends them. */
public abstract class LD2410Base {
    static final String MAC = "A4:C1:38:5A:21:07";
    RadarModule module;
    BLEListActivity list;
    /**
     * Every controller started through `start`, the device list included, in the order it was
     * built.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void connect() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule("HLK-LD2410B_5A21", MAC);
        // Started through `start` so that `close` destroys the list too.
        list = start(Robolectric.buildActivity(BLEListActivity.class));
        // manufacturer data: company 0000, flags 00, firmware 2.44.24073109
        module.advertise(-50, Utils.hexStringToBytes("0AFF000000024409310724"));
        DeviceList.tapFirstRow(list);
    }

    @After
    public void close() {
        // Walks backwards so that screens opened later are destroyed before the ones that opened
        // them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> T start(ActivityController<T> controller) {
        // Recorded before setup, so a screen whose setup throws is still torn down.
        screens.add(controller);
        return controller.setup().get();
    }

    /** The screen the activity opened last, started with the Intent it gave. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The Intent already names its component and carries the extras; the cast only fixes the
        // generic type.
        return start((ActivityController<T>) Robolectric.buildActivity(screen, intent));
    }

    /** A reply: head, length, word (e.g. "6101"), status 0000, data, tail. */
    static String reply(String word, String data) {
        // For example, reply("FF01", "") gives payload "FF010000", 4 bytes, so the frame is
        // "FDFCFBFA0400FF01000004030201".
        return frame("FDFCFBFA", word + "0000" + data, "04030201");
    }

    /** An engineering-mode data frame, 9 gates, light value 80. */
    static String engineering(int state, int distance, int[] motion, int[] still) {
        // Each distance is written little-endian three times, with bytes 32 and 28 between; gate
        // values use %02X, so each must fit in 0 to 255 to stay one byte.
        StringBuilder d = new StringBuilder("01AA").append(String.format("%02X", state))
                .append(le(distance)).append("32").append(le(distance)).append("28").append(le(distance)).append("0808");
        for (int e : motion) d.append(String.format("%02X", e));
        for (int e : still) d.append(String.format("%02X", e));
        return frame("F4F3F2F1", d.append("50005500").toString(), "F8F7F6F5");
    }

    static String frame(String head, String payload, String tail) {
        // The length is the payload's byte count, half its hex characters, written little-endian,
        // so the payload needs an even number of hex digits.
        return head + le(payload.length() / 2) + payload + tail;
    }

    static String le(int v) {
        // Low byte first, 16 bits only: le(300) is "2C01", and higher bits are dropped.
        return String.format("%02X%02X", v & 0xFF, (v >> 8) & 0xFF);
    }

    void send(String hex) {
        // No looper idling here; `lastWritten` and `writtenSince` idle before reading.
        module.notifyFrame(Utils.hexStringToBytes(hex));
    }

    String lastWritten() {
        // Idles first so that replies the app posts to the main looper are written before the
        // lookup.
        ShadowLooper.idleMainLooper();
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1));
    }

    List<String> writtenSince(int from) {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        // Starts at index `from`, so passing the count taken before a step returns only that
        // step's writes; if `from` is at or past the end, the list is empty.
        for (int i = from; i < module.written.size(); i++) out.add(Utils.bytesToHexString(module.written.get(i)));
        return out;
    }
}
