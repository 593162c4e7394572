/*
 * Drives the LD2460, LD6002, LD6004 and HMD02 screens end to end under Robolectric. Each test
 * grants the Bluetooth and location permissions, lets a RadarModule advertise under a chosen name,
 * taps it in BLEListActivity and builds whichever activity that tap starts. Frames a screen writes
 * are read back from module.written as hex. Replies go in through notifyFrame, so each step pairs
 * an expected write with the reply that should move the screen on. Retry and timeout timers are
 * driven by idling the main looper for set spans. The last two tests skip the screens and
 * subscribe to EventBus to collect the ReceiveInfo events the frame parser posts, looking up
 * DeviceState by MAC.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.ControlBLEActivity;
import com.elvitix.hlkradartool.activity.HMD02Activity;
import com.elvitix.hlkradartool.activity.LD2460Activity;
import com.elvitix.hlkradartool.activity.LD6002Activity;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The LD2460, LD6002 / LD6004 and HMD02 screens, opened from the device list, and their frames. */
@RunWith(RobolectricTestRunner.class)
public class LD2460LD6002HMD02Test {
    private static final String MAC = "AA:BB:CC:DD:EE:07";
    /**
     * Filled only after a test registers this instance with EventBus, so events posted before
     * registration are not collected.
     */
    private final List<ReceiveInfo> received = new ArrayList<>();
    /**
     * Set only by tap, and stop destroys it, so every test must call tap or open first.
     */
    private ActivityController<BLEListActivity> list;
    private RadarModule module;
    /**
     * The activity that text and click look views up in; only open sets it, so tests that call tap
     * alone must not use those helpers.
     */
    private Activity screen;

    @After
    public void stop() {
        // The default bus outlives this test instance, so unregistering keeps a finished test from
        // collecting the next test's events.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        list.destroy();
    }

    @Subscribe
    public void onReceive(ReceiveInfo info) {
        received.add(info);
    }

    /** Taps the module advertising name in the device list; returns the intent of the screen it opens. */
    private Intent tap(String name) {
        // The three permissions are granted before BLEListActivity is built, so the list starts
        // with them already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule(name, MAC);
        list = Robolectric.buildActivity(BLEListActivity.class).setup();
        // The advertisement is sent after setup, so the list is showing when it arrives; the name
        // given to the module is what the tap routes on.
        module.advertise(-60, new byte[0]);
        DeviceList.tapFirstRow(list.get());
        // Only the started intent is returned; building the activity is left to the caller.
        return shadowOf(list.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(String name, Class<T> type) {
        Intent intent = tap(name);
        // Checks the routing before building, so a wrong screen fails here and not later on a
        // missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        screen = activity;
        View root = activity.getWindow().getDecorView();
        // A 600 by 4000 px layout gives views real sizes, which the LD6002 zone and marker margins
        // depend on; the tall height keeps every row of the long settings screens inside the
        // window.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 4000);
        return activity;
    }

    private void notify(String hex) {
        module.notifyFrame(Utils.hexStringToBytes(hex));
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, which is how the
     * screens' retry and timeout timers are made to fire.
     */
    private void wait(int ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private String lastWritten() {
        // Always the newest write, upper-cased to match the expected strings; this throws if
        // nothing was written yet.
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1)).toUpperCase();
    }

    private long writtenCount(String hex) {
        // Counts every write equal to hex in any letter case, which separates a single send from
        // repeated sends of one frame.
        return module.written.stream().filter(b -> Utils.bytesToHexString(b).equalsIgnoreCase(hex)).count();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted, such as a send or a dialog, before the test
        // looks.
        ShadowLooper.idleMainLooper();
    }

    private void confirmDialog(String... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs show only some of these fields, and values fill the ones present in this order.
        // A two-field dialog takes height then angle, and the range dialog takes range, start
        // angle and end angle.
        int[] fields = {R.id.edanzhuanggaodu, R.id.edanzhuangjiaodu, R.id.edjiancejuli, R.id.edqishijiao, R.id.edzhongzhijiao};
        int v = 0;
        for (int id : fields) {
            // Throws if fewer values are given than fields are present.
            if (dialog.findViewById(id) != null) ((EditText) dialog.findViewById(id)).setText(values[v++]);
        }
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The LD2460 read chain in side mount: version, mount, height and angle, sensitivity, range. */
    private void readLD2460SideMount() {
        // The 16-bit little-endian length counts the whole frame: 0x0010 = 16 bytes, being head 4,
        // command 1, length 2, data 5 and tail 4.
        notify("FDFCFBFA0B1000011805020304030201");
        notify("FDFCFBFA0A0C000104030201");
        // C800 is 200 and DC05 is 1500, shown as 2.00m and 15.00°, so height and angle travel in
        // hundredths.
        notify("FDFCFBFA080F00C800DC0504030201");
        notify("FDFCFBFA140C000204030201");
        // 3C is 60 for range in tenths of a metre, and A8FD is -600, shown as Start angle -60.0,
        // so angles are signed tenths.
        notify("FDFCFBFA1210003CA8FD580204030201");
    }

    @Test
    public void ld2460RepeatsEachReadUntilItsReplyAndShowsTheSettings() {
        LD2460Activity activity = open("HLK-LD2460_TEST", LD2460Activity.class);
        // 400 ms with no reply is enough for the version read to go out three times.
        wait(400);
        assertEquals(3, writtenCount("FDFCFBFA0B0C000104030201"));
        readLD2460SideMount();
        // The count is still three a second later, so each reply stops its read's retries; the
        // range read was answered at once and went out only once.
        wait(1000);
        assertEquals(3, writtenCount("FDFCFBFA0B0C000104030201"));
        assertEquals(1, writtenCount("FDFCFBFA140C000104030201"));
        assertEquals("  V2.3.2405", text(R.id.firmware_version_text));
        assertTrue(((RadioButton) activity.findViewById(R.id.installation_cezhuang_radio)).isChecked());
        assertEquals("2.00m", text(R.id.anzhuanggaodu));
        assertEquals("15.00°", text(R.id.anzhuangjiaodu));
        assertTrue(((RadioButton) activity.findViewById(R.id.sensitivity_middle_radio)).isChecked());
        assertEquals("Start angle: -60.0", text(R.id.tvqishijiao));
        // Side mount shows the pie chart and hides the circle view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.piechart_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.circle_view).getVisibility());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void ld2460ControlsSendTheirFrames() {
        open("HLK-LD2460_TEST", LD2460Activity.class);
        readLD2460SideMount();
        click(R.id.ryanzhuanggaodu);
        // 2.2 m and 10° become 220 = 0x00DC and 1000 = 0x03E8, giving DC00 and E803 in the 07
        // write below.
        confirmDialog("2.2", "10");
        assertEquals("FDFCFBFA070F00DC00E80304030201", lastWritten());
        notify("FDFCFBFA070C000104030201");
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        // The set ack is followed by a fresh 08 height read, so the shown values come back from
        // the module rather than from the dialog.
        assertEquals("FDFCFBFA080C000104030201", lastWritten());
        click(R.id.btseting);
        // 4 m, -30° and 30° are written as 40 = 0x28, -300 = 0xFED4 and 300 = 0x012C, giving 28,
        // D4FE and 2C01.
        confirmDialog("4", "-30", "30");
        assertEquals("FDFCFBFA11100028D4FE2C0104030201", lastWritten());
        click(R.id.sensitivity_higher_radio);
        assertEquals("FDFCFBFA130C000104030201", lastWritten());
        click(R.id.xiugaibotelv);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv112500).performClick();
        // The send is posted, so the looper must run briefly before the write appears.
        wait(10);
        assertEquals("FDFCFBFA0E0C000404030201", lastWritten());
        // The 0E ack alone dismisses the loading dialog.
        notify("FDFCFBFA0E0C000104030201");
        assertFalse(((LD2460Activity) screen).loadingDialog.isShowing());
        click(R.id.reset_detection_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        wait(10);
        assertEquals("FDFCFBFA0D0C000104030201", lastWritten());
        ShadowToast.reset();
        notify("FDFCFBFA0D0C000104030201");
        // A full second after the ack the reset frame is still counted once, so the ack stopped
        // its retries.
        wait(1000);
        assertEquals(1, writtenCount("FDFCFBFA0D0C000104030201"));
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(((LD2460Activity) screen).loadingDialog.isShowing());
        click(R.id.firmware_version_text);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming on the version row starts the LD2460 upgrade screen, with the device MAC and
        // name as extras.
        Intent upgrade = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.elvitix.hlkradartool.activity.LD2460OTAXMODEMUpgradeActivity", upgrade.getComponent().getClassName());
        assertEquals(MAC, upgrade.getStringExtra("strDevMac"));
        assertEquals("HLK-LD2460_TEST", upgrade.getStringExtra("deviceName"));
    }

    @Test
    public void ld2460ReportSwitchAndTargetMarkers() {
        LD2460Activity activity = open("HLK-LD2460_TEST", LD2460Activity.class);
        readLD2460SideMount();
        click(R.id.reset_no_body_state_layout);
        assertEquals("FDFCFBFA060C000104030201", lastWritten());
        // The 06 reply carrying 11 in place of 01 reports that reporting is on, and the button
        // then offers to switch it off.
        notify("FDFCFBFA060C001104030201");
        assertEquals("Turned on", ShadowToast.getTextOfLatestToast());
        assertEquals("Turn reporting off", text(R.id.kaiqitv));
        FrameLayout area = activity.findViewById(R.id.ryjiance2460);
        // Taken before the frame, so the check below counts only the markers the frame adds.
        int views = area.getChildCount();
        // two targets: (-1.5 m, 2.0 m) and (0.5 m, 1.0 m)
        notify("F4F3F2F1041300F1FF140005000A00F8F7F6F5");
        // The markers are added after a delay, so 600 ms is idled before counting.
        wait(600);
        assertEquals(views + 2, area.getChildCount());
    }

    @Test
    public void anEarlierModelWhoseNameHolds6002OpensItsOwnScreen() {
        // A name holding 6002 after another model's prefix still opens ControlBLEActivity, so a
        // 6002 anywhere in the name does not pick the LD6002 screen.
        assertEquals(ControlBLEActivity.class.getName(), tap("HLK-LD2410B_6002").getComponent().getClassName());
    }

    /** Pushes the LD6002 data that starts its read chain and answers it. */
    private void readLD6002() {
        // one target at (1 m, 2 m)
        notify("01000100180A04E9010000000000803F0000004000000000000000000100000000");
        // The target frame alone makes the screen write its next read, checked at once.
        assertEquals("0100000000FFFFFE", lastWritten());
        // Each reply is answered by the next read, so the chain runs in this order.
        notify("0100010004FFFFFB06030700FD");
        assertEquals("01000000040201F915000000EA", lastWritten());
        notify("01000100010A11E501FE");
        notify("01000100040A0DFC1E000000E1");
        // detection area x -1.5..1.5 m, y 0..2 m
        notify("01000100600A0C990000C0BF0000C03F00000000000000400000C0C00000C040" + "00".repeat(72) + "BF");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ld6002ReadsItsSettingsAndDrawsAreasTargetsAndPresence() {
        LD6002Activity activity = open("HLK-LD6002B_TEST", LD6002Activity.class);
        readLD6002();
        assertEquals("V3.7.0", text(R.id.firmware_version_text));
        assertEquals("30", text(R.id.delay_set_value));
        assertTrue(((RadioButton) activity.findViewById(R.id.installation_cezhuang_radio)).isChecked());
        wait(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monitoring_area_text).getVisibility());
        FrameLayout area = activity.findViewById(R.id.installation_layout);
        // Five children after the area and the one target are drawn, with the target marker last.
        assertEquals(5, area.getChildCount());
        // side mount in the 600 px box: 100 px a metre, x from the centre, y from the bottom edge
        FrameLayout.LayoutParams zone = (FrameLayout.LayoutParams) activity.findViewById(R.id.monitoring_area_text).getLayoutParams();
        // x -1.5 m is 150 px left of the 300 px centre, giving 150; the zone top at y 2 m is 200
        // px above the 600 px bottom, giving 400.
        assertEquals(150, zone.leftMargin);
        assertEquals(400, zone.topMargin);
        // the target's 30 px marker centred on (1 m, 2 m)
        FrameLayout.LayoutParams target = (FrameLayout.LayoutParams) area.getChildAt(4).getLayoutParams();
        // The target centre is 400 px across (300 + 100) and 400 px down (600 - 200), so both
        // margins match after the marker's offset.
        assertEquals(384, target.leftMargin);
        assertEquals(384, target.topMargin);
        // A presence frame whose first data byte is 01 tags the coordinate layout "true".
        notify("01000100100A0AEF" + "01000000000000000000000000000000" + "FE");
        assertEquals("true", activity.findViewById(R.id.coordinate_layout).getTag());
    }

    @Test
    public void ld6002SettingWaitsForTheAck() {
        open("HLK-LD6002B_TEST", LD6002Activity.class);
        readLD6002();
        click(R.id.sensitivity_higher_radio);
        assertEquals("01000000040201F90C000000F3", lastWritten());
        wait(1000);
        // With no ack after a second the sensitivity frame has gone out again, hence two.
        assertEquals(2, writtenCount("01000000040201F90C000000F3"));
        notify("01000100000201FC");
        wait(3000);
        // After the 0201 ack no more sends follow, even three seconds later.
        assertEquals(2, writtenCount("01000000040201F90C000000F3"));
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        click(R.id.tvMore);
        // The third item of the More popup opens the area dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item3).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.x_min_edit, R.id.x_max_edit, R.id.y_min_edit, R.id.y_max_edit};
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(fields[i])).setText(new String[]{"-1", "1", "0.5", "2"}[i]);
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        // area 4 (detection): x -1..1, y 0.5..2, z -6..6 m
        assertEquals("010000001C0202E2" + "04000000" + "000080BF0000803F0000003F00000040" + "0000C0C00000C040" + "84", lastWritten());
    }

    @Test
    public void ld6004BaudRowUnfinishedUpgradePromptAndFirmwareRow() {
        LD6002Activity activity = open("HLK-LD6004_TEST", LD6002Activity.class);
        // The baud row is shown for this LD6004 name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.baud_layout).getVisibility());
        click(R.id.baud_layout);
        RecyclerView bauds = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Measured and laid out by hand so its rows exist to click; the fifth row is picked.
        bauds.measure(0, 0);
        bauds.layout(0, 0, 1000, 2000);
        bauds.getChildAt(4).findViewById(R.id.text).performClick();
        assertEquals("01000000010F0FFF04FB", lastWritten());
        // No toast before the ack, so the success message below can only come from the reply.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        notify("01000100000F0FFF");
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());
        // A lone 43 byte brings up the unfinished-upgrade prompt.
        notify("43");
        assertEquals("The upgrade did not finish. Upgrade again?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        click(R.id.firmware_version_linear);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Intent versions = shadowOf(activity).getNextStartedActivity();
        // LD6004 keeps its own firmware type though it shares LD6002Activity.
        assertEquals("LD6004", versions.getStringExtra("LD_TYPE"));
        assertEquals(MAC, versions.getStringExtra("address"));
    }

    @Test
    public void hmd02TriesThreeTimesThenTimesOut() {
        open("HLK-HMD02_TEST", HMD02Activity.class);
        click(R.id.open_text);
        // Seven seconds pass without a toast while the tries are still running.
        wait(7000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        wait(600);
        // By 7.6 s the frame has gone out three times and the timeout toast is shown.
        assertEquals(3, writtenCount("01000000040201F91B000000E4"));
        assertEquals("Sending timed out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hmd02AckStopsTheTries() {
        HMD02Activity activity = open("HLK-HMD02_TEST", HMD02Activity.class);
        click(R.id.open_image);
        // The tag flips at the tap, before any ack.
        assertEquals("true", activity.findViewById(R.id.open_image).getTag());
        notify("01000100000201FC");
        wait(7000);
        // The ack came before any retry, so there was only one send.
        assertEquals(1, writtenCount("01000000040201F91B000000E4"));
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());
        // the 0A14 reply stops them too
        click(R.id.open_image);
        // The second tap sends a different frame, taken from the log instead of spelled out.
        String off = lastWritten();
        notify("01000100000A14E1");
        wait(7000);
        assertEquals(1, writtenCount(off));
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ld2460FramesAreFoundAcrossNotificationsAndJunk() {
        tap("HLK-LD2460_TEST");
        EventBus.getDefault().register(this);
        notify("FDFCFBFA0A0C00");
        // This finishes the split frame, carries a junk AA byte, and starts a 12 frame that is
        // still incomplete, so only one event is posted.
        notify("0104030201AAFDFCFBFA120C0001");
        assertEquals(1, received.size());
        assertEquals("0A", received.get(0).getStrParam());
        assertEquals("01", received.get(0).getDataParam());
        notify("04030201");
        assertEquals("12", received.get(1).getStrParam());
        // The first target frame ends with the command tail 04030201 instead of F8F7F6F5 and is
        // dropped; 0x0F = 15 is the whole frame's length.
        notify("F4F3F2F1040F00F1FF140004030201F4F3F2F1040F00F1FF1400F8F7F6F5");
        DeviceState state = DataAnalysisHelper.getInstance(list.get()).getDeviceStateByMAC(MAC);
        // Three events: 0A, 12 and the good target frame.
        assertEquals(3, received.size());
        assertEquals(-1.5f, state.getTargetLocateList().get(0).getX(), 0.001f);
        assertEquals(2.0f, state.getTargetLocateList().get(0).getY(), 0.001f);
        notify("43");
        // The single 43 byte is posted with code 3 and its own hex as the parameter.
        assertEquals(3, received.get(3).getICode());
        assertEquals("43", received.get(3).getStrParam());
    }

    @Test
    public void tinyFramesNeedBothChecks() {
        tap("HLK-LD6002B_TEST");
        EventBus.getDefault().register(this);
        // a bad header check, a bad data check, then a good frame (sleep time 500 ms)
        notify("01000100040A13E3F40100000A" + "01000100040A13E2F40100000B" + "01000100040A13E2F40100000A");
        DeviceState state = DataAnalysisHelper.getInstance(list.get()).getDeviceStateByMAC(MAC);
        assertEquals(1, received.size());
        assertEquals("0A13", received.get(0).getStrParam());
        assertEquals(500, state.getSleepTime());
        // An empty-data 0201 frame split before its header check FC; these frames are posted with
        // code 1.
        notify("010001000002");
        notify("01FC");
        assertEquals(1, received.get(1).getICode());
        assertEquals("0201", received.get(1).getStrParam());
        notify("43");
        assertEquals(3, received.get(2).getICode());
        assertEquals("43", received.get(2).getStrParam());
    }
}
