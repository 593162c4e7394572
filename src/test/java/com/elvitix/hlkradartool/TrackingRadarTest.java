/*
 * Opens each tracking radar's screen from the device list, with a RadarModule named for the model.
 * Each test checks the exact hex the screen writes and what it shows after the frames it is fed.
 * `notify` and `click` idle the main looper so that posted UI work is finished before assertions,
 * and `written(n)` reads the n-th write counted back from the latest. `screen` holds the activity
 * `started` built last, so `text` and `click` act on it. The last test calls DeviceState directly,
 * with no activity.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.BaseActivity;
import com.elvitix.hlkradartool.data.DeviceState;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The LD2417, LD2450, LD2450A and LD2451 screens, from the device list, with the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRadarTest {
    /**
     * Replaced by each `open`, so a second `open` in one test talks to a new module.
     */
    private RadarModule module;
    /**
     * Reassigned by each `started`; after a page opens from the main screen, helpers act on that
     * page.
     */
    private Activity screen;

    /** The device list with one module advertising name; a tap opens its screen. */
    private <T extends Activity> T open(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule(name, "AA:BB:CC:DD:EE:05");
        BLEListActivity list = Robolectric.buildActivity(BLEListActivity.class).setup().get();
        // Empty manufacturer data: only the name tells the list which model this is.
        module.advertise(-60, new byte[0]);
        DeviceList.tapFirstRow(list);
        return started(list);
    }

    /** Builds the screen that from last started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Builds whatever class the Intent names, using that Intent so its extras arrive. A
            // missing class becomes an AssertionError.
            screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return (T) screen;
    }

    private void notify(String hex) {
        // The whole hex string arrives as a single notification; a frame split across calls must
        // be joined by the screen.
        module.notifyFrame(Utils.hexStringToBytes(hex));
        ShadowLooper.idleMainLooper();
    }

    private String written(int fromEnd) {
        // Idles first so that writes posted to the main looper are counted; fromEnd 0 is the
        // latest write, 1 the one before.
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

    /**
     * The module's reply with word FF01 and status 0000, laid out as head FDFCFBFA, length 0400 (4
     * bytes), FF01 0000, then tail 04030201. The screens wait for it after each FF00 write.
     */
    private static final String FF01 = "FDFCFBFA0400FF01000004030201";

    @Test
    public void ld2450ShowsTargetsAndSwitchesToMultipleTargets() {
        open("HLK-LD2450_TEST");
        // Opening the screen writes FF00 first; only the FF01 reply leads to the A000 request.
        assertEquals("FDFCFBFA0400FF00010004030201", written(0));
        notify(FF01);
        assertEquals("FDFCFBFA0200A00004030201", written(0));
        notify("FDFCFBFA0C00A0010000" + "0000" + "0201" + "16150922" + "04030201");
        // The bytes 16 15 09 22 are shown in reverse order after "V1.02.".
        assertEquals("V1.02.22091516", text(R.id.version_text));
        // After one second the screen starts another exchange, and replying FF01 brings the C100
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        notify(FF01);
        assertEquals("FDFCFBFA0200C10004030201", written(0));
        // no zone filter: config mode ends (FE00), and its ack ends the exchange
        notify("FDFCFBFA1E00C1010000" + "0".repeat(52) + "04030201");
        assertEquals("FDFCFBFA0200FE0004030201", written(0));
        assertEquals("FDFCFBFA0200C10004030201", written(1));
        int count = module.written.size();
        notify("FDFCFBFA0400FE01000004030201");
        // The FE01 reply leads to no further write.
        assertEquals(count, module.written.size());
        // target 1 at x -782 mm, y 1713 mm, -16 cm/s; targets 2 and 3 absent
        notify("AAFF03000E03B18610006801" + "0".repeat(32) + "55CC");
        // 1.88 m is the distance from (-782, 1713): the square root of 611524 + 2934369 is 1883
        // mm. 24.54° is atan(782 / 1713), and -16 cm/s shows as -0.16.
        assertEquals("1.88m", text(R.id.target_1_juli_param));
        assertEquals("24.54°", text(R.id.target_1_jiaodu_param));
        assertEquals("-0.16m/s°", text(R.id.target_1_sudu_param));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.move_image1).getVisibility());
        assertEquals("--m", text(R.id.target_2_juli_param));
        // the switch shows single-target mode: a tap asks for several targets
        click(R.id.multi_switch);
        notify(FF01);
        // The 8000 request follows the FF01 reply.
        assertEquals("FDFCFBFA0200800004030201", written(0));
    }

    @Test
    public void ld2450ZonesAreReadAndWritten() {
        Activity control = open("HLK-LD2450_TEST");
        click(R.id.tvMore);
        started(control);
        notify(FF01);
        // Opening the zone page starts with FF00, and FF01 brings the C100 read.
        assertEquals("FDFCFBFA0200C10004030201", written(0));
        // mode 1, zone 1 from (-1600, 400) to (1600, 3600) mm
        String zone = "C0F9" + "9001" + "4006" + "100E";
        notify("FDFCFBFA1E00C10100000100" + zone + "0".repeat(32) + "04030201");
        // Mode 1 shows as the second radio button.
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButton_2)).isChecked());
        assertTrue(((MySwitch) screen.findViewById(R.id.area_switch_1)).isChecked());
        // The height 3.2 m is 3600 - 400 mm.
        assertTrue(text(R.id.area_text_1).endsWith("y:0.4m,w:3.2m,h:3.2m)"));
        // zone 1 dragged 10 px (8000 mm over the 300 px field: 266.7 mm) to the right
        String before = text(R.id.area_text_1);
        // The first child of drag_view is zone 1's box; its number label must fill the whole box.
        View box = ((android.view.ViewGroup) screen.findViewById(R.id.drag_view)).getChildAt(0);
        View number = box.findViewById(R.id.move_text);
        assertEquals(box.getWidth() + "x" + box.getHeight(), number.getWidth() + "x" + number.getHeight());
        // Down at x 50, move to 60 and up at 60 drags the box 10 px to the right, with y fixed at
        // 50.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 50, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(!before.equals(text(R.id.area_text_1)));
        click(R.id.submit_text);
        notify(FF01);
        // The new x values are truncated: -1600 + 266.7 gives -1333 (CBFA), and 1600 + 266.7 gives
        // 1866 (4A07). The y values are unchanged, and 0100 keeps mode 1.
        assertEquals("FDFCFBFA1C00C2000100" + "CBFA9001" + "4A07100E" + "0".repeat(32) + "04030201", written(0));
    }

    @Test
    public void ld2450aShowsGesturesAndSetsThresholds() {
        open("HLK-LD2450A_TEST");
        // The screen sends this frame as soon as it opens.
        assertEquals("AA0BB1C60000000000" + "7C" + "55", written(0));
        // 1.50 m, left wave, thresholds 30 / 40 / 50, wave speed 20 cm/s
        String body = "0EB001" + "9601001E14280032";
        notify("AA" + body + "38" + "55");
        assertEquals("1.50m", text(R.id.distance_value));
        assertEquals("Left wave--1times", text(R.id.gesture_state));
        // The log ends with the raw frame in hex and a newline.
        assertTrue(text(R.id.message_text).endsWith("AA" + body + "38" + "55\n"));
        // The first threshold, 1E (30), is shown as the wave distance.
        assertEquals("30cm/s", text(R.id.wave_distance_value));
        // the version reply: major 0x0A, then minor and build as hex digits
        notify("AA0BB1C6" + "0A02030405" + "76" + "55");
        // 0x0A prints as decimal 10; 02, 03, 04 and 05 print as hex digits.
        assertEquals("10.02.030405", text(R.id.version_text));
        click(R.id.wave_distance_value);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.my_seek)).setProgress(45);
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Seek position 45 is written as 2D.
        assertEquals("AA0BB1C2002D000000" + "55" + "55", written(0));
        click(R.id.select_baud);
        ShadowDialog.getLatestDialog().findViewById(R.id.baud_5).performClick();
        // The fifth baud choice is written as 0480.
        assertEquals("AA0BB1C10480000000" + "FF" + "55", written(0));
    }

    @Test
    public void ld2451ShowsTargetsAndAlertAndRestarts() {
        open("HLK-LD2451_TEST");
        // two targets: 10° at 20 m coming nearer at 36 km/h, -5° at 45 m going away at 50 km/h
        notify("F4F3F2F10C00" + "0201" + "8A14012450" + "7B2D003240" + "F8F7F6F5");
        RecyclerView rv = screen.findViewById(R.id.recyclerViewmubiao);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 is the second target: 45.0 m at -5°.
        assertEquals(":45.0m", ((TextView) rv.getChildAt(1).findViewById(R.id.tvjuli)).getText().toString());
        assertEquals(":-5°", ((TextView) rv.getChildAt(1).findViewById(R.id.tvjiaodu)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.move_image2).getVisibility());
        // With targets present, the alert image is set from the hongsegaojing drawable.
        assertEquals(R.drawable.hongsegaojing, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.imggaojing)).getDrawable()).getCreatedFromResId());
        // no target: the markers and the list are cleared
        notify("F4F3F2F10200" + "0000" + "F8F7F6F5");
        assertEquals(View.GONE, screen.findViewById(R.id.move_image1).getVisibility());
        assertEquals(0, rv.getAdapter().getItemCount());
        click(R.id.restart_module_linear);
        // Restart first writes FF00, and the FF01 reply brings A300.
        assertEquals("FDFCFBFA0400FF00010004030201", written(0));
        notify(FF01);
        assertEquals("FDFCFBFA0200A30004030201", written(0));
    }

    @Test
    public void ld2451ParametersAreReadAndSet() {
        Activity control = open("HLK-LD2451_TEST");
        click(R.id.tvMore);
        started(control);
        assertEquals("FDFCFBFA0400FF00010004030201", written(0));
        notify(FF01);
        // The page requests 1200 once FF01 arrives.
        assertEquals("FDFCFBFA0200120004030201", written(0));
        // 50 m, both directions, 10 km/h, 3 s
        notify("FDFCFBFA0800120100003202" + "0A03" + "04030201");
        assertEquals("50m", text(R.id.tvjuli));
        assertEquals("Coming nearer and going away", text(R.id.tvfangxiang));
        // The 1201 reply leads straight to the 1300 request.
        assertEquals("FDFCFBFA0200130004030201", written(0));
        notify("FDFCFBFA08001301000005" + "1400" + "0004030201");
        // 1400 is 20 little-endian.
        assertEquals("20", text(R.id.tvxinzaoyu));
        notify("FDFCFBFA0C00A0010000" + "0000" + "0201" + "16150922" + "04030201");
        assertEquals("V1.02.22091516", text(R.id.tvVersionInfo));
        // the main screen: major, minor and the build's top byte (0x22)
        assertEquals("V1.2.34", ((TextView) control.findViewById(R.id.tvVersion)).getText().toString());
        click(R.id.lyxinzaoyubi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.areaName)).setText("30");
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The typed 30 is written as 1E after 05.
        assertEquals("FDFCFBFA06000300" + "05" + "1E" + "000004030201", written(0));
    }

    @Test
    public void ld2417ShowsTargetsAndSetsParameters() throws InterruptedException {
        open("HLK-LD2417_TEST");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms the screen reads six parameters: word 7100 with indices 0 to 5, 14 bytes in
        // all.
        assertEquals("FDFCFBFA0E00710000000100020003000400050004030201", written(0));
        // 70 m, 8 km/h, 60, 22, 5, 4 (in hundredths)
        // the reply and the target frame below each come in two notifications
        notify("FDFCFBFA1C0071010000" + "581B0000" + "20030000" + "70170000");
        notify("98080000" + "F4010000" + "90010000" + "04030201");
        // Each value is four bytes little-endian in hundredths: 581B0000 is 7000 and shows 70;
        // 90010000 is 400 and shows 4.
        assertEquals("70", text(R.id.edzuiyuanjuli));
        assertEquals("4", text(R.id.edxishu4));
        // The full reply is followed by a write with word 0000.
        assertEquals("FDFCFBFA0200000004030201", written(0));
        // one target: number 1, left lane, 25.5 m, 60 km/h
        notify("AAAA01" + "0101F6");
        notify("09701755" + "55");
        // the screen reads it on its own thread, then shows it on the main one
        for (int i = 0; i < 300 && screen.findViewById(R.id.lymb1).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals("25.5m", text(R.id.tvjuli1));
        assertEquals("60.0km/h", text(R.id.tvsudu1));
        assertEquals("Left", text(R.id.tvfudu1));
        ((EditText) screen.findViewById(R.id.edzuiyuanjuli)).setText("80");
        click(R.id.tvyijanshezhi);
        // Setting starts with FF00, whose data differs from the one at opening.
        assertEquals("FDFCFBFA0400FF00030004030201", written(0));
        notify("FDFCFBFA0400FF01000004030201");
        // The write comes 300 ms after the ack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // index and value (x100, 4 bytes little-endian) of each parameter: 80 m, then the values read
        assertEquals("FDFCFBFA2600700000" + "00401F0000" + "010020030000" + "020070170000" + "030098080000"
                + "0400F4010000" + "050090010000" + "04030201", written(0));
    }

    @Test
    public void ld2417BaudAndFactoryResetRepliesCloseTheDialog() {
        BaseActivity control = open("HLK-LD2417_TEST");
        click(R.id.tvbotelv);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv9600).performClick();
        assertEquals("FDFCFBFA0400FF00030004030201", written(0));
        notify("FDFCFBFA0400FF01000004030201");
        // The 9600 choice is written as A100 with data 0100 after the FF01 ack.
        assertEquals("FDFCFBFA0400A100010004030201", written(0));
        notify("FDFCFBFA0400A101000004030201");
        // A101 with status 0000 closes the loading dialog and shows the success text.
        assertFalse(control.getLoadingDialog().isShowing());
        assertEquals(control.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
        // a rate code typed into the dialog
        click(R.id.tvbotelv);
        Dialog baud = ShadowDialog.getLatestDialog();
        ((EditText) baud.findViewById(R.id.areaName)).setText("2");
        baud.findViewById(R.id.confirm_btn).performClick();
        notify("FDFCFBFA0400FF01000004030201");
        // The typed code 2 becomes data 0200.
        assertEquals("FDFCFBFA0400A100020004030201", written(0));
        click(R.id.tvreset);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        notify("FDFCFBFA0400FF01000004030201");
        assertEquals("FDFCFBFA0200A20004030201", written(0));
        // The reset request keeps the loading dialog open until its reply.
        assertTrue(control.getLoadingDialog().isShowing());
        // Status 0100 in the A201 reply is a failure: the dialog closes and the failure text
        // shows.
        notify("FDFCFBFA0400A201010004030201");
        assertFalse(control.getLoadingDialog().isShowing());
        assertEquals(control.getString(R.string.shezhi_shibai), ShadowToast.getTextOfLatestToast());
        // a reset that succeeds shows the factory values
        click(R.id.tvreset);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        notify("FDFCFBFA0400FF01000004030201");
        notify("FDFCFBFA0400A201000004030201");
        assertEquals("70", text(R.id.edzuiyuanjuli));
        assertEquals("4", text(R.id.edxishu4));
        // After a successful reset the screen writes FE00, the frame that ends config mode.
        assertEquals("FDFCFBFA0200FE0004030201", written(0));
    }

    @Test
    public void splitAndDamagedFramesAreReadOnce() {
        open("HLK-LD2450_TEST");
        String frame = "AAFF03000E03B18610006801" + "0".repeat(32) + "55CC";
        // The first 40 hex characters (20 bytes) alone show nothing; the target appears once the
        // rest arrives.
        notify(frame.substring(0, 40));
        assertEquals("", text(R.id.target_1_juli_param));
        notify(frame.substring(40));
        assertEquals("1.88m", text(R.id.target_1_juli_param));
        // A second `open` replaces `module` and `screen`, so the following notifications go to the
        // LD2450A screen.
        open("HLK-LD2450A_TEST");
        String body = "0EB001" + "9601001E14280032";
        // a frame with a wrong check byte, then a good one
        notify("AA" + body + "00" + "55" + "AA" + body + "38" + "55");
        assertEquals("Left wave--1times", text(R.id.gesture_state));
    }

    @Test
    public void zoneTargetAndReplyRules() {
        DeviceState state = new DeviceState("M");
        // a zone from 100 px left of the centre (160 px) to 100 px right of it, 26 mm a pixel
        String zone = state.getSingleCoordinateFiltrationStringToModule(new int[]{60, 10, 260, 110}, 26, 160);
        // x1 = (60 - 160) × 26 = -2600, written as D8F5; y1 = 10 × 26 = 260 (0401); x2 = 2600
        // (280A); y2 = 110 × 26 = 2860 (2C0B).
        assertEquals("D8F50401280A2C0B", zone);
        // Parsing the string back gives the same four millimetre values.
        assertArrayEquals(new int[]{-2600, 260, 2600, 2860}, state.getCoordinateFiltration(zone));
        // top bit set = positive x; target 2 absent, target 3 present
        Map<Integer, List<Double>> targets = state.analysisAreaCoordinate(10, 160,
                "AAFF0300" + "0E83B18600006801" + "0".repeat(16) + "0000E80300000000" + "55CC");
        // Target 2's eight zero bytes mark it absent, so only keys 1 and 3 exist.
        assertEquals(Set.of(1, 3), targets.keySet());
        // 0E83 read as 0x830E has the top bit set, so x is +782, and 782 / 10 gives 78.2.
        assertEquals(78.2, targets.get(1).get(3), 1e-9);
        // Target 3's only nonzero value, E803 (1000), has the top bit clear, so it reads as
        // negative, -1000 / 10.
        assertEquals(-100.0, targets.get(3).get(4), 1e-9);
        // a failed reply changes nothing; 9101 with mode 2 = several targets
        state.analysisTrackingReply("FDFCFBFA1E00C1010100" + "0100" + "0".repeat(48) + "04030201");
        assertEquals(0, state.getFiltrationMode());
        state.analysisTrackingReply("FDFCFBFA0600910100000200" + "04030201");
        assertTrue(state.isMultipleTarget());
    }
}
