package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.TuoluoyiActivity;
import com.elvitix.hlkradartool.activity.TuoluoyiSetActivity;
import com.elvitix.hlkradartool.gl.MyGLScene;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GyroTest {
    private RadarModule module;
    private BLEListActivity list;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule("WT901BLE_TEST", "AA:BB:CC:DD:EE:08");
        list = Robolectric.buildActivity(BLEListActivity.class).setup().get();
    }

    /** FAFB, length, command and data, sum of command and data, FCFD. */
    private static String frame(String body) {
        int sum = 0;
        for (byte b : Utils.hexStringToBytes(body)) {
            sum += b & 0xFF;
        }
        return "FAFB" + String.format("%02X", body.length() / 2 + 1) + body + String.format("%02X", sum & 0xFF) + "FCFD";
    }

    private void notify(String hex) {
        module.notifyFrame(Utils.hexStringToBytes(hex));
        ShadowLooper.idleMainLooper();
    }

    private String lastWritten() {
        ShadowLooper.idleMainLooper();
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1)).toUpperCase();
    }

    /** Taps the module in the list (advertising firmware 1.30.23020208) and opens the screen the tap starts. */
    private TuoluoyiActivity openLiveScreen() {
        module.advertise(-60, Utils.hexStringToBytes("0AFF000000013008020223"));
        DeviceList.tapFirstRow(list);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TuoluoyiActivity.class, intent).setup().get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void liveValuesFromFrames() {
        TuoluoyiActivity screen = openLiveScreen();
        assertEquals("WT901BLE_TEST", text(screen, R.id.title_name));
        assertEquals("FAFB0319011AFCFD", lastWritten());
        // configuration: acceleration and quaternion subscribed (mask 11)
        notify(frame("19110603" + "01"));
        assertEquals("FAFB03100111FCFD", lastWritten());
        // flag 0C: ten axes, magnetic level 3; ax 0.75 g, ay 1 g, az -0.5 g; quaternion 0.5 each
        notify(frame("610C" + "0006000800FC" + "0040004000400040"));
        assertEquals("0.750g", text(screen, R.id.tvjiasudu1));
        assertEquals("-0.500g", text(screen, R.id.tvjiasudu3));
        assertEquals("1.346g", text(screen, R.id.tvjiasudu4));
        assertEquals("--", text(screen, R.id.tvjiaosudu1));
        assertEquals("0.5", text(screen, R.id.tvsiyuansu3));
        assertEquals("Calibrated", text(screen, R.id.tvchangzhuangzhuangtai));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_info).getVisibility());
        // the quaternion (0.5, 0.5, 0.5, 0.5) turns x onto y
        float[] m = ((MyGLScene) screen.findViewById(R.id.mygl)).modelMatrix();
        assertEquals(0f, m[0], 1e-6);
        assertEquals(1f, m[1], 1e-6);
        notify(frame("71" + "3001" + "08020223"));
        assertEquals("V1.30.23020208", text(screen, R.id.tvversion));
        // height only (mask 80), below the reference level: FFFFFC5C is -932, -1.0 m
        notify(frame("1980060301"));
        notify(frame("610C" + "5CFCFFFF"));
        assertEquals("-1.0M", text(screen, R.id.tvcenggao));
    }

    @Test
    public void settingsCommandsWritten() {
        TuoluoyiActivity live = openLiveScreen();
        live.findViewById(R.id.seting).performClick();
        TuoluoyiSetActivity set = next(live, TuoluoyiSetActivity.class);
        assertEquals("FAFB0319011AFCFD", lastWritten());
        // mask F7 (all but the magnetic field), 10 Hz, 115200 bps, reporting on
        notify(frame("19F7060601"));
        assertEquals("10Hz", text(set, R.id.tvshangbaopinlv));
        assertEquals("115200bps", text(set, R.id.tvbotelv));
        assertEquals("On", text(set, R.id.tvshujushangbaokaiguan));

        set.findViewById(R.id.rybotelv).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.tv_230400);
        assertEquals("FAFB0318071FFCFD", lastWritten());
        // subscribing the magnetic field too makes FF; the sum 1F+FF is sent as its low byte
        set.findViewById(R.id.rydingyue).performClick();
        Dialog subscription = ShadowDialog.getLatestDialog();
        tap(subscription, R.id.lycichang);
        tap(subscription, R.id.confirm_btn);
        assertEquals("FAFB031FFF1EFCFD", lastWritten());
        // the acceleration calibration's ack, then the configuration is read again
        set.findViewById(R.id.ryjiasudujiaozhun).performClick();
        assertEquals("FAFB031C011DFCFD", lastWritten());
        notify(frame("1C01"));
        assertEquals("Acceleration calibrated", ShadowToast.getTextOfLatestToast());
        assertEquals("FAFB0319011AFCFD", lastWritten());
    }

    @Test
    public void sixAxisInstallDirectionAndMagneticCalibration() {
        openLiveScreen();
        TuoluoyiSetActivity set = Robolectric.buildActivity(TuoluoyiSetActivity.class, new Intent()
                .putExtra("address", module.mac).putExtra("version", "V1.30.23020208").putExtra("shizhou", 6)).setup().get();
        notify(frame("1911060600"));
        // on six axes the first configuration asks for the algorithm, which answers with the direction
        assertEquals("FAFB03140115FCFD", lastWritten());
        notify(frame("1400"));
        assertEquals("Horizontal", text(set, R.id.tvanzhuangfangxiang));
        // a later configuration (each setting reply reads it again) does not ask again
        notify(frame("1911060600"));
        assertEquals(1, module.written.stream().filter(b -> Utils.bytesToHexString(b).equalsIgnoreCase("FAFB03140115FCFD")).count());
        set.findViewById(R.id.ryanzhuangfangxiang).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.tv_vertical);
        assertEquals("FAFB03150116FCFD", lastWritten());
        // the module acks the calibration start: the countdown opens; leaving it finishes the calibration
        notify(frame("1D01"));
        tap(ShadowDialog.getLatestDialog(), R.id.cancel);
        assertEquals("FAFB031E011FFCFD", lastWritten());
    }

    @Test
    public void framesAreCutCheckedAndSortedByCommand() {
        openLiveScreen();
        List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter("WT_DATA_HUOQUPEIZHI");
        filter.addAction("WT_DATA_CANSHUSHEZHI");
        list.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction() + " " + intent.getStringExtra(intent.getAction()));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // noise, a frame with a wrong sum, a reply to an unknown command (10), then an ack split in two
        notify("0FAFB0FAFB03120114FCFD" + "FAFB03100111FCFD" + "FAFB0312");
        assertEquals(0, got.size());
        notify("0113FCFD" + "FAFB06190F060601");
        assertEquals(List.of("WT_DATA_CANSHUSHEZHI FAFB03120113FCFD"), got);
        notify("35FCFD");
        assertEquals("WT_DATA_HUOQUPEIZHI FAFB06190F06060135FCFD", got.get(1));
    }
}
