package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Filled by onReceive in posting order; tests assert on its size and entries.
     */
    private final List<ReceiveInfo> received = new ArrayList<>();
    private ActivityController<BLEListActivity> controller;
    private BLEListActivity activity;
    private RadarModule module;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule("HLK-LD2410B_TEST", "AA:BB:CC:DD:EE:01");
        controller = Robolectric.buildActivity(BLEListActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Subscribe
    public void onReceive(ReceiveInfo info) {
        received.add(info);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.rvDevice);
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out each time before rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String rowText(int id) {
        return ((TextView) list().getChildAt(0).findViewById(id)).getText().toString();
    }

    private void connect() {
        module.advertise(-60, new byte[0]);
        list().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsAdvertisedModule() {
        module.advertise(-60, new byte[0]);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("HLK-LD2410B_TEST", rowText(R.id.tvName));
        assertEquals("AA:BB:CC:DD:EE:01", rowText(R.id.tvMac));
        assertEquals("-60 dBm", rowText(R.id.tvSignal));
    }

    @Test
    public void tapConnectsAndTurnsNotificationsOn() {
        connect();
        assertTrue(module.isConnected());
        assertEquals("AA:BB:CC:DD:EE:01", DemoApplication.getInstance().nowSelectDevice.getMACAddress());
        // This is one complete frame: header FDFCFBFA, body length 4 as little-endian 0400, body
        // FE01 0000 and tail 04030201. It arrives as a single event.
        module.notifyFrame(Utils.hexStringToBytes("FDFCFBFA0400FE01000004030201"));
        assertEquals(1, received.size());
    }

    @Test
    public void repliesArePostedAsReceiveInfo() {
        connect();
        // a query reply, split over two notifications, then an acknowledged set command that failed
        module.notifyFrame(Utils.hexStringToBytes("AAFDFCFBFA0C00A0010000000102"));
        // The first part has a stray AA before the header and only 7 of the 12 body bytes
        // announced by 0C00, so nothing is posted yet.
        assertEquals(0, received.size());
        // The remaining 5 body bytes and the tail finish the first frame, and a whole second frame
        // follows in the same notification, so both are posted in arrival order.
        module.notifyFrame(Utils.hexStringToBytes("030405060704030201FDFCFBFA0400A101010004030201"));
        assertEquals(2, received.size());
        assertEquals(2, received.get(0).getICode());
        assertEquals("A001", received.get(0).getStrParam());
        assertTrue(received.get(0).getBlParam());
        assertEquals("AA:BB:CC:DD:EE:01", received.get(0).getStrMac());
        assertEquals(1, received.get(1).getICode());
        assertEquals("A101", received.get(1).getStrParam());
        // Status 0100 after A101 reads as false, where 0000 in the first reply gave true.
        assertEquals(false, received.get(1).getBlParam());
    }

    @Test
    public void lostConnectionSendsBleDisconnect() {
        connect();
        List<String> macs = new ArrayList<>();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                macs.add(intent.getStringExtra("mac"));
            }
        }, new IntentFilter("BLEDisconnect"), Context.RECEIVER_NOT_EXPORTED);
        module.disconnect();
        // Disconnecting must send exactly one broadcast, carrying the connected MAC.
        assertEquals(List.of("AA:BB:CC:DD:EE:01"), macs);
    }

    @Test
    public void renameShowsInTheList() {
        module.advertise(-60, new byte[0]);
        list().getChildAt(0).findViewById(R.id.imgEditName).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(" Hall ");
        // The typed name has spaces around it; the row must show it trimmed.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals("Hall", rowText(R.id.tvName));
    }
}
