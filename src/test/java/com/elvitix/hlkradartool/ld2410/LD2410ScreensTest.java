/*
 * Robolectric tests that drive the LD2410 screens through taps and dialogs, the way a user would.
 * Each test pushes module frames with send(), built by reply() and engineering(), and checks the
 * hex frames the screens write back, taken from module.written or writtenSince(from). Most tests
 * start from live() or parameters(), which open the live screen and then the parameter screen.
 * Each helper answers with an FF01 acknowledgement and then the READ configuration. Many writes go
 * out only after the acknowledgement of the previous write, so the tests send acks one at a time.
 */
package com.elvitix.hlkradartool.ld2410;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.ControlBLEActivity;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.activity.GroundNoiseActivity;
import com.elvitix.hlkradartool.activity.RizhiActivity;
import com.elvitix.hlkradartool.activity.SetParameter2Activity;
import com.elvitix.hlkradartool.activity.SetTemplateActivity;
import com.elvitix.hlkradartool.http.ApiConstant;
import com.elvitix.hlkradartool.server.FirmwareServer;
import com.elvitix.hlkradartool.view.Logdailog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The LD2410 screens, each driven as a person would, with the module stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class LD2410ScreensTest extends LD2410Base {
    /**
     * Configuration read reply (command 0x0161). It carries nine motion values of 0x1E (30), nine
     * static values of 0x14 (20), and le(5). The tests later see these as keep time "5", gate
     * count "8", gate editor values 30/20 and detectMotion "30,…".
     */
    private static final String READ = reply("6101", "AA080808" + "1E1E1E1E1E1E1E1E1E" + "141414141414141414" + le(5));

    /**
     * A RecyclerView creates no child views until it is measured and laid out. The 1000×4000 box
     * gives the rows room to exist, so getChildAt(row) can return them. A row index past the
     * laid-out children yields null.
     */
    private static TextView cell(RecyclerView rows, int row, int id) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows.getChildAt(row).findViewById(id);
    }

    @Test
    public void groundNoiseCheckShowsMinMaxAverageAndCopies() {
        send(READ);
        send(engineering(0, 0, new int[9], new int[9]));
        GroundNoiseActivity screen = start(Robolectric.buildActivity(GroundNoiseActivity.class,
                new Intent().putExtra("address", MAC).putExtra("devName", module.name)));
        ((EditText) screen.findViewById(R.id.etDelayed)).setText("0");
        ((EditText) screen.findViewById(R.id.etCheckTime)).setText("2");
        // The delay is 0 and the check time is 2 s, so the collection window opens at once and
        // closes before the 3-second idle below ends.
        screen.findViewById(R.id.butStart).performClick();
        ShadowLooper.idleMainLooper();
        // Two samples for gate 0: motion 10 then 30, and static 5 then 8. The expected results are
        // min 10, max 30, average (10+30)/2 = 20.0 and static max 8.
        send(engineering(1, 100, new int[]{10, 20, 0, 0, 0, 0, 0, 0, 0}, new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0}));
        send(engineering(1, 100, new int[]{30, 25, 0, 0, 0, 0, 0, 0, 0}, new int[]{8, 0, 0, 0, 0, 0, 0, 0, 0}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("10", cell(rows, 0, R.id.tvMovementMin).getText().toString());
        assertEquals("30", cell(rows, 0, R.id.tvMovementMax).getText().toString());
        assertEquals("20.0", cell(rows, 0, R.id.tvMovementAverage).getText().toString());
        assertEquals("8", cell(rows, 0, R.id.tvStaticMax).getText().toString());
        screen.findViewById(R.id.butCopy).performClick();
        String copied = ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith("data=[{\"Gate\":\"0\",\"Motion min\":\"10\",\"Motion max\":\"30\",\"Motion average\":\"20.0\""));
        int from = module.written.size();
        // The one-tap set writes nine per-gate frames (command 0x0064, length 0x14) and then a
        // 0x00FE frame. Each gate frame holds word 0 with the gate number, word 1 with the motion
        // value and word 2 with the static value. Each value is a 4-byte little-endian number.
        screen.findViewById(R.id.butyijianshezhi).performClick();
        List<String> sent = writtenSince(from);
        assertEquals(10, sent.size());
        // gate 0: motion average 20, static average 6.5 (rounded half to even, as shown)
        assertEquals("FDFCFBFA14006400" + "000000000000010014000000020006000000" + "04030201", sent.get(0));
        // Gate 8 never got a non-zero sample, so its frame carries motion 0 and static 0.
        assertEquals("FDFCFBFA14006400" + "000008000000010000000000020000000000" + "04030201", sent.get(8));
        assertEquals("FDFCFBFA0200FE0004030201", sent.get(9));
        assertEquals(screen.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groundNoiseOffersEngineeringModeWhenItIsOff() {
        // A pushed frame under the F4F3F2F1 header, which the test name treats as engineering mode
        // being off. It makes the screen open the confirmation dialog clicked below.
        send(frame("F4F3F2F1", "02AA00000000000000000055" + "00", "F8F7F6F5"));
        GroundNoiseActivity screen = start(Robolectric.buildActivity(GroundNoiseActivity.class,
                new Intent().putExtra("address", MAC)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        int from = module.written.size();
        send(reply("FF01", ""));
        // After the confirm and the FF01 acknowledgement, exactly one frame goes out: command
        // 0x0062.
        assertEquals(List.of("FDFCFBFA0200620004030201"), writtenSince(from));
        // left and come back to, then closed: the screen no longer keeps the device awake
        screens.remove(screens.size() - 1).pause().resume().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void templateIsAppliedGateByGateThenSpacing() {
        // The stored template has two gates. The second motion value "45.0" is a decimal string,
        // and it still becomes the integer 0x2D (45) in the gate frame.
        DemoApplication.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", "{\"templateList\":[{\"templateName\":\"Hall\","
                + "\"DeviceType\":\"HLK-LD2410B\",\"spaceBetween\":\"0100\",\"keepTime\":\"7\",\"sensingPoint\":\"6\","
                + "\"energyValue\":[{\"Motion\":\"50\",\"Static\":\"40\"},{\"Motion\":\"45.0\",\"Static\":\"35\"}]}]}");
        SetTemplateActivity screen = start(Robolectric.buildActivity(SetTemplateActivity.class, new Intent().putExtra("address", MAC)));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertEquals("Hall", cell(rows, 0, R.id.tvName).getText().toString());
        cell(rows, 0, R.id.tvSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The first write is command 0x0060 with words 0, 1 and 2 set to 6, 6 and 7. These match
        // sensingPoint 6 and keepTime 7 from the template.
        assertEquals("FDFCFBFA14006000" + "000006000000010006000000020007000000" + "04030201", lastWritten());
        int from = module.written.size();
        // The 0x0160 ack triggers gate 0 (motion 0x32=50, static 0x28=40). The first 0x0164 ack
        // triggers gate 1 (0x2D=45, 0x23=35). The second triggers the spacing frame 0x00AA with
        // value 0x0001 from spaceBetween "0100".
        send(reply("6001", ""));
        send(reply("6401", ""));
        send(reply("6401", ""));
        assertEquals(List.of("FDFCFBFA14006400" + "000000000000010032000000020028000000" + "04030201",
                "FDFCFBFA14006400" + "00000100000001002D000000020023000000" + "04030201",
                "FDFCFBFA0400AA00010004030201"), writtenSince(from));
    }

    /**
     * Opens the live screen from the list screen. It then answers the screen's first request with
     * FF01 and its read with READ, so the screen starts with known values.
     */
    private ControlBLEActivity live() {
        ControlBLEActivity screen = next(list, ControlBLEActivity.class);
        send(reply("FF01", ""));
        send(READ);
        return screen;
    }

    @Test
    public void liveScreenShowsPushedFrame() {
        ControlBLEActivity screen = live();
        // State 2 with distance 250 is shown as 2.50 and selects the static radio button. An
        // engineering frame also switches on the engineering toggle.
        send(engineering(2, 250, new int[9], new int[9]));
        assertEquals("2.50", ((TextView) screen.findViewById(R.id.tvLengthValue)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbStatic)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.swProject)).isChecked());
    }

    @Test
    public void readConfigurationShowsItThenAsksVersionAndCloses() {
        ControlBLEActivity screen = live();
        assertEquals("5", ((TextView) screen.findViewById(R.id.tvKeepTime)).getText().toString());
        assertEquals("8", ((TextView) screen.findViewById(R.id.tvSportDoorNum)).getText().toString());
        // Once READ is shown, the screen asks for the version (0x00A0). Replying to that leads to
        // the 0x00FE frame.
        assertEquals("FDFCFBFA0200A00004030201", lastWritten());
        send(reply("A001", "000101020916072400"));
        assertEquals("FDFCFBFA0200FE0004030201", lastWritten());
    }

    @Test
    public void gateEditorWritesEachGateOnItsAck() {
        ControlBLEActivity screen = live();
        screen.findViewById(R.id.tvseting01).performClick();
        int from = module.written.size();
        // Saving first writes 0x00FF with value 0x0001. The nine gate frames follow one per 0x0164
        // ack, and then a 0x0061 read, for 11 frames in all.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgsave).performClick();
        send(reply("FF01", ""));
        for (int i = 0; i < 9; i++) send(reply("6401", ""));
        List<String> sent = writtenSince(from);
        assertEquals("FDFCFBFA0400FF00010004030201", sent.get(0));
        // gate i, motion 30, static 20
        for (int i = 0; i < 9; i++) assertEquals("FDFCFBFA14006400" + "00000" + i + "000000" + "01001E000000" + "020014000000" + "04030201", sent.get(i + 1));
        assertEquals("FDFCFBFA0200610004030201", sent.get(10));
        assertEquals(11, sent.size());
    }

    @Test
    public void detectionLogIsSavedAndShared() throws Exception {
        ControlBLEActivity screen = live();
        String moving = engineering(1, 185, new int[]{90, 10, 0, 0, 0, 0, 0, 0, 0}, new int[9]);
        // the moving target at 1.85 m, the static one at 2.10 m
        send(moving.substring(0, 24) + le(210) + moving.substring(28));
        screen.findViewById(R.id.tvSaveLog).performClick();
        android.app.Dialog log = ShadowDialog.getLatestDialog();
        // saved before the sheet has laid out any row
        log.findViewById(R.id.save).performClick();
        // Saving starts a share chooser. Its EXTRA_TITLE is the file name inside the app cache
        // directory, which lets the test read the saved text back.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(DemoApplication.getAppCacheDirPath(), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(Files.readString(file.toPath()).contains("1.85m"));
        RecyclerView rows = log.findViewById(R.id.recyclerView);
        // Row 0 holds gate 0 with its moving energy 90 in parentheses, plus the trailing space.
        assertEquals("0:30(90) ", cell(rows, 0, R.id.sportValueList).getText().toString());
        assertEquals("1.85 m", cell(rows, 0, R.id.distance_text).getText().toString());
    }

    /**
     * Reaches the parameter screen through the settings and motion entries of the live screen. The
     * new screen gets its own FF01 ack and READ reply.
     */
    private SetParameter2Activity parameters() {
        ControlBLEActivity live = live();
        live.findViewById(R.id.tvSet).performClick();
        live.findViewById(R.id.llSetMove).performClick();
        SetParameter2Activity screen = next(live, SetParameter2Activity.class);
        send(reply("FF01", ""));
        send(READ);
        return screen;
    }

    @Test
    public void gateSpacingWritesItsFrameAndItsAckOffersRestart() {
        SetParameter2Activity screen = parameters();
        screen.findViewById(R.id.lyttancejianju).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ttvtance1).performClick();
        // Choosing the first spacing option writes command 0x00AA with value 0x0001. Its 0x01AA
        // ack opens a dialog whose confirm writes 0x00A3.
        assertEquals("FDFCFBFA0400AA00010004030201", lastWritten());
        send(reply("AA01", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("FDFCFBFA0200A30004030201", lastWritten());
        screen.findViewById(R.id.llVersion).performClick();
        assertEquals("2410", shadowOf(screen).getNextStartedActivity().getStringExtra("LD_TYPE"));
    }

    @Test
    public void releasedGateSliderSavesTheAveragesThatAverageWrites() {
        SetParameter2Activity screen = parameters();
        send(engineering(1, 100, new int[]{20, 0, 0, 0, 0, 0, 0, 0, 0}, new int[9]));
        SeekBar slider = screen.findViewById(R.id.seekBarNum);
        // The test calls the listener's onStopTrackingTouch directly, as if the user released the
        // slider. That triggers the averaging of the engineering frame sent just before.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        screen.findViewById(R.id.butAverage).performClick();
        // Only one sample exists, so gate 0 saves motion 20 (0x14) and static 0.
        assertEquals("FDFCFBFA14006400" + "000000000000010014000000020000000000" + "04030201", lastWritten());
    }

    @Test
    public void firstConnectUploadsTheModuleInfoOnceADay() throws Exception {
        String upload = "/photoServer/apiv2/addRadarLog";
        // A local HTTP server serves files from src/test/server and records each posted JSON body
        // by path. The system property points the app's API at it.
        FirmwareServer server = new FirmwareServer(new File("src/test/server"));
        System.setProperty(ApiConstant.SERVER_PROPERTY, server.url());
        try {
            ControlBLEActivity live = live();
            for (int i = 0; i < 2; i++) {
                live.findViewById(R.id.llSetMove).performClick();
                next(live, SetParameter2Activity.class);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                // The loop polls for the upload for up to 100 × 50 ms = 5 s, because the post runs
                // off the main looper.
                for (int t = 0; t < 100 && !server.received.containsKey(upload); t++) Thread.sleep(50);
            }
            // The extra wait gives a second upload time to arrive. The assertion of exactly one
            // then shows that the second visit did not post again.
            Thread.sleep(300);
            assertEquals(1, server.received.getOrDefault(upload, List.of()).size());
            var posted = server.received.get(upload).get(0);
            assertEquals("HLK-LD2410B_5A21", posted.get("devBleName").getAsString());
            assertEquals("2.44.24073109", posted.get("firmwareVersion").getAsString());
            assertEquals("30,30,30,30,30,30,30,30,30", posted.get("detectMotion").getAsString());
            assertEquals("5", posted.get("unDuration").getAsString());
        } finally {
            // The property is cleared and the server stopped even on failure, so later tests use
            // the normal server address.
            System.clearProperty(ApiConstant.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void moduleLogIsReadAndListed() {
        SetParameter2Activity screen = parameters();
        screen.findViewById(R.id.imgswitch).performClick();
        // The switch writes 0x00B8 with value 0x0001. The later log screen requests 0x00B5, and
        // the 0x2C00 reply makes it request 0x00B6 with that same 0x002C echoed back.
        assertEquals("FDFCFBFA0400B800010004030201", lastWritten());
        send(reply("B801", "0100"));
        screen.findViewById(R.id.llguacejilu).performClick();
        RizhiActivity log = next(screen, RizhiActivity.class);
        assertEquals("FDFCFBFA0200B50004030201", lastWritten());
        send(reply("B501", "2C00"));
        assertEquals("FDFCFBFA0400B6002C0004030201", lastWritten());
        String entry = "00019600" + "5A0A00000000000000" + "000000000000000000";
        // Two 18-byte entries. Their first four bytes differ: the first entry has 00 with distance
        // 0x0096 (150), and the second has 01 02 with distance 0x00C8 (200), shown as "200cm".
        // Each entry's nine-byte block gives the nine chart points asserted below.
        send(reply("AA55", entry + entry.replace("00019600", "0102C800")));
        RecyclerView rows = log.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(log.getString(R.string.yundongmubiao), cell(rows, 0, R.id.tvname).getText().toString());
        assertEquals("200cm", cell(rows, 1, R.id.tvjuli).getText().toString());
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertEquals(9, ((Logdailog) ShadowDialog.getLatestDialog()).aaChartModel1.getSeries()[0].getData().length);
        // Clearing the log writes a single 0x00B7 frame.
        log.findViewById(R.id.tvclearlog).performClick();
        assertEquals("FDFCFBFA0200B70004030201", lastWritten());
    }
}
