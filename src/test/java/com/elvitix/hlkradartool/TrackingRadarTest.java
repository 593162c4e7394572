package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.MySwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The LD2417, LD2450, LD2450A and LD2451 screens, from the device list, with the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRadarTest {
    private RadarModule module;
    private Activity screen;

    /** The device list with one module advertising name; a tap opens its screen. */
    private <T extends Activity> T open(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule(name, "AA:BB:CC:DD:EE:05");
        BLEListActivity list = Robolectric.buildActivity(BLEListActivity.class).setup().get();
        module.advertise(-60, new byte[0]);
        RecyclerView rv = list.findViewById(R.id.rvDevice);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return started(list);
    }

    /** Builds the screen that from last started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return (T) screen;
    }

    private void notify(String hex) {
        module.notifyFrame(Utils.hexStringToBytes(hex));
        ShadowLooper.idleMainLooper();
    }

    private String written(int fromEnd) {
        ShadowLooper.idleMainLooper();
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1 - fromEnd));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static final String FF01 = "FDFCFBFA0400FF01000004030201";

    @Test
    public void ld2450ShowsTargetsAndSwitchesToMultipleTargets() {
        open("HLK-LD2450_TEST");
        assertEquals("FDFCFBFA0400FF00010004030201", written(0));
        notify(FF01);
        assertEquals("FDFCFBFA0200A00004030201", written(0));
        // target 1 at x -782 mm, y 1713 mm, -16 cm/s; targets 2 and 3 absent
        notify("AAFF03000E03B18610006801" + "0".repeat(32) + "55CC");
        assertEquals("1.88m", text(R.id.target_1_juli_param));
        assertEquals("24.54°", text(R.id.target_1_jiaodu_param));
        assertEquals("-0.16m/s°", text(R.id.target_1_sudu_param));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.move_image1).getVisibility());
        assertEquals("--m", text(R.id.target_2_juli_param));
        // the switch shows single-target mode: a tap asks for several targets
        click(R.id.multi_switch);
        notify(FF01);
        assertEquals("FDFCFBFA0200800004030201", written(0));
    }

    @Test
    public void ld2450ZonesAreReadAndWritten() {
        Activity control = open("HLK-LD2450_TEST");
        click(R.id.tvMore);
        started(control);
        notify(FF01);
        assertEquals("FDFCFBFA0200C10004030201", written(0));
        // mode 1, zone 1 from (-1300, 260) to (1300, 2860) mm
        String zone = "ECFA" + "0401" + "1405" + "2C0B";
        notify("FDFCFBFA1E00C10100000100" + zone + "0".repeat(32) + "04030201");
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButton_2)).isChecked());
        assertTrue(((MySwitch) screen.findViewById(R.id.area_switch_1)).isChecked());
        assertTrue(text(R.id.area_text_1).endsWith("y:0.3m,w:2.6m,h:2.6m)"));
        click(R.id.submit_text);
        notify(FF01);
        assertEquals("FDFCFBFA1C00C2000100" + zone + "0".repeat(32) + "04030201", written(0));
    }

    @Test
    public void ld2450aShowsGesturesAndSetsThresholds() {
        open("HLK-LD2450A_TEST");
        assertEquals("AA0BB1C60000000000" + Utils.getBCC("0BB1C60000000000") + "55", written(0));
        // 1.50 m, left wave, thresholds 30 / 40 / 50, wave speed 20 cm/s
        String body = "0EB001" + "9601001E14280032";
        notify("AA" + body + Utils.getBCC(body) + "55");
        assertEquals("1.50m", text(R.id.distance_value));
        assertEquals("Left wave--1times", text(R.id.gesture_state));
        assertEquals("30cm/s", text(R.id.wave_distance_value));
        click(R.id.wave_distance_value);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.my_seek)).setProgress(45);
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals("AA0BB1C2002D000000" + Utils.getBCC("0BB1C2002D000000") + "55", written(0));
    }
}
