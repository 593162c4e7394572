package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.LD2402.SetParameter2402Activity;
import com.elvitix.hlkradartool.activity.LD2402.Template2402Activity;
import com.elvitix.hlkradartool.activity.SW01S.SW01SActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** LD2402 / LD2401F and SW01S screens, opened from the device list, with the module stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class LD2402Test {
    /**
     * The first frame each screen writes once connected: body FF00 0100.
     */
    private static final String ENABLE = "FDFCFBFA0400FF00010004030201";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ReceiveInfo> received = new ArrayList<>();
    private RadarModule module;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Only the front screen is still resumed; start already paused and stopped the ones
        // behind, so each is only destroyed.
        screens.get(screens.size() - 1).pause().stop();
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
    }

    @Subscribe
    public void onReceive(ReceiveInfo info) {
        received.add(info);
    }

    /** Taps the module advertising name in the device list; the screen it opens, started. */
    private <T extends Activity> T openFromList(String name, String mac, Class<T> screen) {
        // A new module per call, so its written list holds only this test's frames.
        module = new RadarModule(name, mac);
        ActivityController<BLEListActivity> list = Robolectric.buildActivity(BLEListActivity.class).setup();
        screens.add(list);
        module.advertise(-60, new byte[0]);
        DeviceList.tapFirstRow(list.get());
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Starts screen over the one in front, which goes to the background. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The current front screen goes through pause and stop first, as when another activity
        // covers it.
        screens.get(screens.size() - 1).pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The module answers word (status ok or failed) with data. */
    private void reply(String word, boolean ok, String data) {
        // For example, word 0801, ok, data 1E000000 gives body 08010000 1E000000, which is 8
        // bytes.
        String body = word + (ok ? "0000" : "0100") + data;
        int n = body.length() / 2;
        // The length goes low byte first, then n >> 8, so 8 becomes 0800.
        module.notifyFrame(Utils.hexStringToBytes("FDFCFBFA" + String.format("%02X%02X", n & 0xFF, n >> 8) + body + "04030201"));
    }

    /** Answers the ten reads of all parameters: delay, distance, then 8 reads of 4 gate thresholds (first, then rest). */
    private void replyAllReads(String delay, String distance, String first, String rest) {
        reply("0801", true, delay);
        reply("0801", true, distance);
        // Gate thresholds come four per reply: the first reply carries first, and the other seven
        // carry rest.
        for (int i = 0; i < 8; i++) reply("0801", true, i == 0 ? first : rest);
    }

    private String lastWritten() {
        return Utils.bytesToHexString(module.written.get(module.written.size() - 1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void parameterScreenReadsAndWritesThresholds() {
        SetParameter2402Activity screen = openFromList("HLK-LD2402_TEST", "AA:BB:CC:02:00:01", SetParameter2402Activity.class);
        // Opening the screen has already connected and written the enable frame.
        assertEquals(ENABLE, lastWritten());
        // the chart switches wait for the gate values
        screen.findViewById(R.id.tvSwitch1).performClick();
        screen.findViewById(R.id.tvSwitch2).performClick();
        // The enable ack starts the chain of reads, the first being word 0800 with 0400.
        reply("FF01", true, "");
        assertEquals("FDFCFBFA04000800040004030201", lastWritten());
        // 30 s, 5.5 m, every gate 10^(30/10) = 1000
        replyAllReads("1E000000", "37000000", "E8030000E8030000E8030000E8030000", "E8030000E8030000E8030000E8030000");
        // 1E000000 read little-endian is 30, shown in seconds; 37000000 is 55, shown as 5.5 m.
        assertEquals("30s", text(screen, R.id.target_delay_time_text));
        assertEquals("5.5m", text(screen, R.id.tvtancedianshuliang));
        // With all ten answers in, the screen writes D300 next.
        assertEquals("FDFCFBFA0200D30004030201", lastWritten());
        reply("D301", true, "0500");
        assertEquals("115200", text(screen, R.id.tvBaud));
        reply("D401", true, "0300");
        // D401 with data 0300 selects the medium image.
        assertEquals(R.drawable.medium_select_image,
                shadowOf(((ImageView) screen.findViewById(R.id.imgMedium)).getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.tvSet1).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        // Each gate read 1000, which the editor shows as 10 times log10(1000), 30.0.
        assertEquals("30.0", ((TextView) editor.findViewById(R.id.tvSeekBar0)).getText().toString());
        editor.findViewById(R.id.imgSave).performClick();
        // Saving writes 0x1A = 26 body bytes: word 0700, then four pairs of a two-byte id (0010 to
        // 0013) and a four-byte value of 1000.
        assertEquals("FDFCFBFA1A0007001000E80300001100E80300001200E80300001300E803000004030201", lastWritten());
        reply("0701", false, "");
        // A failing status on the 0701 ack gives a toast naming the word.
        assertEquals("0701 setting failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thresholdGenerationShowsProgressThenResult() {
        SetParameter2402Activity screen = openFromList("HLK-LD2401F_TEST", "AA:BB:CC:02:00:02", SetParameter2402Activity.class);
        screen.findViewById(R.id.generate_threshold_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sport_edit)).setText("3");
        ((EditText) dialog.findViewById(R.id.static_edit)).setText("4");
        dialog.findViewById(R.id.start_text).performClick();
        // The body is 8 bytes: word 0900 and three two-byte values built from the 3 and 4 typed
        // in.
        assertEquals("FDFCFBFA080009001E001400280004030201", lastWritten());
        reply("0A01", true, "2800");
        // Progress replies carry the percentage: 2800 is 40.
        assertEquals("Progress: 40%", ((TextView) dialog.findViewById(R.id.brightness_progress)).getText().toString());
        reply("0A01", true, "6400");
        // 6400, that is 100, ends the progress, and the screen writes 1400.
        assertEquals("FDFCFBFA0200140004030201", lastWritten());
        reply("1401", false, "");
        // A failed 1401 closes the progress dialog and opens a result dialog with the failure
        // text; a later ok ack opens one with the success text.
        assertFalse(dialog.isShowing());
        assertEquals("Threshold generation failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.set_state_text)).getText().toString());
        reply("1401", true, "");
        assertEquals("Thresholds generated", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.set_state_text)).getText().toString());
    }

    @Test
    public void templateScreenAppliesAndRenames() {
        SetParameter2402Activity parameters = openFromList("HLK-LD2402_TEST", "AA:BB:CC:02:00:03", SetParameter2402Activity.class);
        reply("FF01", true, "");
        // Delay 0A (10) and distance 19 (25) are the values the template saved below takes.
        replyAllReads("0A000000", "19000000", "E8030000E8030000E8030000E8030000", "E8030000E8030000E8030000E8030000");
        parameters.findViewById(R.id.tvSaveTemplate).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etName)).setText("Hall");
        name.findViewById(R.id.confirm_btn).performClick();
        parameters.findViewById(R.id.butTemplateManage).performClick();
        Template2402Activity screen = start(Template2402Activity.class, shadowOf(parameters).getNextStartedActivity());

        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Hall", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.tvSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Applying writes one value per frame and waits for each 0701 ack: first id 0004 with 10,
        // then id 0001 with 25.
        assertEquals("FDFCFBFA0800070004000A00000004030201", lastWritten());
        reply("0701", true, "");
        assertEquals("FDFCFBFA0800070001001900000004030201", lastWritten());
        // a failed read in the chain ends the wait
        assertTrue(screen.getLoadingDialog().isShowing());
        reply("0801", false, "");
        assertFalse(screen.getLoadingDialog().isShowing());

        rows.getChildAt(0).findViewById(R.id.tvEdit).performClick();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        // The first entry of the edit menu opens the rename dialog.
        menu.getChildAt(0).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText("Office");
        rename.findViewById(R.id.confirm_btn).performClick();
        // The list is laid out again so the row is rebound with the new name.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Office", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void sw01sShowsPresenceLightAndPreset() {
        SW01SActivity screen = openFromList("HLK-SW01S_TEST", "AA:BB:CC:02:00:04", SW01SActivity.class);
        reply("FF01", true, "");
        // After the enable ack, the SW01S screen writes word 1200 and starts the reads only once
        // 1201 arrives.
        assertEquals("FDFCFBFA0800120000000400000004030201", lastWritten());
        reply("1201", true, "");
        // the low preset's motion thresholds: 50 47 38 34 dB, then 33 dB
        replyAllReads("3C000000", "32000000", "A0860100C6C30000A5180000CF090000", "CB070000CB070000CB070000CB070000");
        assertEquals("60s", text(screen, R.id.target_delay_time_text));
        // Thresholds matching the low preset mark the low sensitivity option in blue.
        assertEquals(screen.getColor(R.color.text_blue), ((TextView) screen.findViewById(R.id.tvLowSensitivity)).getCurrentTextColor());
        assertEquals("FDFCFBFA0200AE0004030201", lastWritten());
        // AE01 with data 01 3200 checks the low photosensitive option and shows 0x32, which is 50.
        reply("AE01", true, "013200");
        assertTrue(((RadioButton) screen.findViewById(R.id.rbPhotosensitiveLow)).isChecked());
        assertEquals("50", text(screen, R.id.tvguangming));

        // moving, 150 cm, light 128
        module.notifyFrame(Utils.hexStringToBytes("F4F3F2F10400019600" + "80" + "F8F7F6F5"));
        // The data frame has header F4F3F2F1, length 4, state 01, distance 0096 = 150 cm shown as
        // 1.5, light 0x80 = 128 and tail F8F7F6F5.
        assertEquals("1.5", text(screen, R.id.tvLengthValue));
        assertEquals("128", text(screen, R.id.tvPhotosensitiveValue));

        screen.findViewById(R.id.llHighSensitivity).performClick();
        // Choosing a preset writes the enable frame again; the thresholds go out only after its
        // ack.
        assertEquals(ENABLE, lastWritten());
        reply("FF01", true, "");
        // The high preset sends gate values A0860100, C6C30000, A5180000 and 1A030000 under ids
        // 0010 to 0013.
        assertEquals("FDFCFBFA1A0007001000A08601001100C6C300001200A518000013001A03000004030201", lastWritten());
        reply("0701", false, "");
        assertEquals("0701 setting failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataFrameWithoutLightIsReadAndTooShortOneDropped() {
        openFromList("HLK-LD2402_TEST", "AA:BB:CC:02:00:05", SetParameter2402Activity.class);
        // Drops events posted while the screen opened, so only the two data frames count.
        received.clear();
        // Length 3 holds state 02 and distance 6400 with no light byte, which is still read.
        module.notifyFrame(Utils.hexStringToBytes("F4F3F2F103000264" + "00F8F7F6F5"));
        // Length 2 leaves only one byte after the state, too few for the two-byte distance, so
        // this frame is dropped.
        module.notifyFrame(Utils.hexStringToBytes("F4F3F2F1020002" + "64F8F7F6F5"));
        assertEquals(1, received.size());
        // Data frames are posted with code 0.
        assertEquals(0, received.get(0).getICode());
    }
}
