/*
 * Drives the firmware screens end to end under Robolectric. A FirmwareServer serving
 * src/test/server is reached through a system property, and a RadarModule is advertised and tapped
 * in the device list. Each later screen is built from the Intent the previous one started. Tests
 * check the bytes the app wrote to the module, answer with notifyFrame, and move the main looper
 * by idling, by `later` or by polling in `await`. Every activity built by `open` is recorded so
 * that `stop` can tear it down, clear the property and stop the server, so `start` must run first
 * in each test.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.ControlBLEActivity;
import com.elvitix.hlkradartool.activity.LD2460OTAXMODEMUpgradeActivity;
import com.elvitix.hlkradartool.activity.NewOTAInfoActivity;
import com.elvitix.hlkradartool.activity.OTAXMODEMUpgradeActivity;
import com.elvitix.hlkradartool.activity.SetParameter2Activity;
import com.elvitix.hlkradartool.activity.VersionInfoActivity;
import com.elvitix.hlkradartool.activity.VersionListActivity;
import com.elvitix.hlkradartool.http.ApiConstant;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.server.FirmwareServer;
import com.elvitix.hlkradartool.tool.ota.ble.BleManager;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.AreaExperienceWindowHint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * One address is used for the module and for every "address" extra, so each screen finds the
     * device that `start` connected.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:09";
    /**
     * Holds every controller built by `open`. A test that destroys a screen early removes it from
     * this list first, so `stop` does not destroy it a second time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Stays null until `start` runs, which is why `stop` checks it.
     */
    private FirmwareServer server;
    private RadarModule module;

    /** The server on src/test/server, and the device list connected to a module advertising name and firmware 2.04.23022511. */
    private BLEListActivity start(String name) throws Exception {
        // Uses the same folder that `serverFile` reads, so the expected bytes come from the very
        // files being served.
        server = new FirmwareServer(new File("src/test/server"));
        // Set before any screen is built so that every screen's requests reach this server; `stop`
        // clears it again.
        System.setProperty(ApiConstant.SERVER_PROPERTY, server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        module = new RadarModule(name, MAC);
        // The list is built before the module advertises, so the advertisement arrives as a row of
        // a screen that already exists.
        BLEListActivity list = open(BLEListActivity.class, new Intent());
        module.advertise(-60, advertisement(0));
        // The first row is the only advertised module; idling runs the work the click posted.
        rows(list.findViewById(R.id.rvDevice)).get(0).performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    @After
    public void stop() {
        // Screens are torn down in the order they were opened, each taken through pause, stop and
        // destroy.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        System.clearProperty(ApiConstant.SERVER_PROPERTY);
        if (server != null) server.stop();
    }

    /** Manufacturer data: upgrade flag, then firmware 2.04.23022511. */
    private static byte[] advertisement(int flags) {
        // Appends the flag as two hex digits to a fixed prefix and fixed firmware bytes. For
        // example, advertisement(1) gives "0AFF000001020411250223", which the upgrade test sends
        // after the reconnect.
        return Utils.hexStringToBytes("0AFF0000" + String.format("%02X", flags) + "020411250223");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the Intent at the screen while keeping its extras, so `openNext` can
        // reuse an Intent captured from another activity; setup() takes the activity to resumed.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        controllers.add(c);
        return c.get();
    }

    private <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks that the started Intent targets the expected class before building it, so a wrong
        // navigation fails here rather than later.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round, then idles the main looper and sleeps 10 ms, so
        // results that background work posts get delivered. It fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
        }
    }

    private static void later(int seconds) {
        // Moves the main looper clock forward and runs every task that becomes due, which covers
        // the screens' delayed steps.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static List<View> rows(RecyclerView list) {
        // A RecyclerView creates its child rows only once it is measured and laid out; 4000 px of
        // height leaves room for every row these tests expect.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        // Only attached children are collected, so off-screen rows would be missing.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View v, int id) {
        View t = v.findViewById(id);
        // A hidden view reads as "", so an assertion of "" holds for a hidden label and for an
        // empty one alike.
        return t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : "";
    }

    private byte[] lastWritten() {
        // Needs at least one write so far; it returns only the latest one.
        return module.written.get(module.written.size() - 1);
    }

    private byte[] serverFile(String name) throws Exception {
        return Files.readAllBytes(new File("src/test/server", name).toPath());
    }

    private VersionListActivity versionList(String type) throws Exception {
        VersionListActivity screen = open(VersionListActivity.class, new Intent().putExtra("address", MAC).putExtra("LD_TYPE", type));
        // Waits until the server's reply has filled the list with at least one row.
        await(() -> rows(screen.findViewById(R.id.rvVersionInfo)).size() > 0);
        return screen;
    }

    @Test
    public void versionListGroupsTheServersFirmwareAndOpensDetails() throws Exception {
        start("HLK-LD2410B_TEST");
        VersionListActivity screen = versionList("2410B");
        // With no version chosen yet, Start only shows a toast.
        screen.findViewById(R.id.btnStart).performClick();
        assertEquals("Please choose a version", ShadowToast.getTextOfLatestToast());
        List<View> rows = rows(screen.findViewById(R.id.rvVersionInfo));
        // The server's files fall into two group rows: official first, early access second.
        assertEquals(2, rows.size());
        assertEquals("Official versions", text(rows.get(0), R.id.tvTitle));
        assertEquals("Version: 2.04.23022511", text(rows.get(0), R.id.tvVersion));
        assertEquals("Current", text(rows.get(0), R.id.dangqian));
        assertEquals("Size: 0.00MB", text(rows.get(0), R.id.tvSize));
        assertEquals("Changes: Faster reports,Lower power", text(rows.get(0), R.id.tvRemark));
        assertEquals("Early-access versions", text(rows.get(1), R.id.tvTitle));
        // The early-access row is not the firmware the module reported, so its "current" label is
        // hidden.
        assertEquals("", text(rows.get(1), R.id.dangqian));

        // tvMore opens the details of that row's version without selecting it.
        rows.get(1).findViewById(R.id.tvMore).performClick();
        VersionInfoActivity info = openNext(screen, VersionInfoActivity.class);
        assertEquals("Device ID: " + MAC, text(info.getWindow().getDecorView(), R.id.tvDevMac));
        assertEquals("Firmware version: 2.05.23051208", text(info.getWindow().getDecorView(), R.id.tvNowVerInfo));
        assertEquals("Early access", text(info.getWindow().getDecorView(), R.id.tvContent));

        // Selecting row 1 before Start makes Start pass that row's firmware code (2) and keep the
        // chosen file in selectVersion.
        rows.get(1).performClick();
        screen.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewOTAInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("firmwareCode", -1));
        assertEquals("LD2410B_2.05.23051208.bin", screen.selectVersion.name);
    }

    @Test
    public void firmwareCodeLooksUpOneFirmware() throws Exception {
        start("HLK-LD2410B_TEST");
        VersionListActivity screen = versionList("2410B");
        // The first code matches no firmware and the second one does. Each round opens the code
        // dialog again and confirms it.
        for (String code : new String[]{"NONE", "B2410"}) {
            screen.findViewById(R.id.tvFirmwareCode).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etRandomNumber)).setText(code);
            dialog.findViewById(R.id.confirm_btn).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        // The matching code answers with a dialog rather than a toast, so the latest toast is
        // still the one from "NONE".
        assertEquals("No firmware has this code", ShadowToast.getTextOfLatestToast());
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvVersions) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The remark's items are joined with "&" here, while the list row above shows them joined
        // with ",".
        assertEquals("1.Latest version: LD2410B_2.04.23022511.bin\n2.Firmware size: 0.00M\n3.Changes: Faster reports&Lower power",
                ((TextView) confirm.findViewById(R.id.tvVersions)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertEquals(NewOTAInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newOtaDownloadsSwitchesReconnectsAndUpgrades() throws Exception {
        start("HLK-LD2410B_TEST");
        NewOTAInfoActivity screen = open(NewOTAInfoActivity.class, new Intent().putExtra("address", MAC)
                .putExtra("verInfo", "2.04.23022511").putExtra("firmwareCode", 55));
        View root = screen.getWindow().getDecorView();
        // The version text appears only after the server has answered the lookup for code 55.
        await(() -> text(root, R.id.tvNewFirmwareVerInfo).equals("Latest version: 2.04.23022511"));
        root.findViewById(R.id.btnStart).performClick();
        RecyclerView steps = root.findViewById(R.id.recyclerView);
        // The third step is the switch to upgrade state; the frame it wrote differs from the one
        // at the end only in the data's first byte, 01 here and 00 when leaving.
        await(() -> rows(steps).size() == 3);
        assertEquals("Switching the module to upgrade state", text(rows(steps).get(2), R.id.text1));
        assertArrayEquals(Utils.hexStringToBytes("FDFCFBFA0400C000010004030201"), lastWritten());

        // The module drops the link and, one second later, advertises again with flag 1, so the
        // screen reconnects and begins sending blocks.
        module.disconnect();
        later(1);
        module.advertise(-60, advertisement(1));
        later(1);
        byte[] firmware = serverFile("LD2410B_2.04.23022511.bin");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Each packet starts with 00 and the block index, and the rest is firmware. Echoing those
        // two bytes acknowledges the packet and brings the next one. Together the payloads must
        // equal the served file.
        for (int block = 0; block <= 3; block++) {
            byte[] packet = lastWritten();
            assertArrayEquals(new byte[]{0, (byte) block}, Arrays.copyOf(packet, 2));
            sent.write(packet, 2, packet.length - 2);
            module.notifyFrame(new byte[]{0, (byte) block});
            // After block 1 is acknowledged, the progress row reads 67%.
            if (block == 1) assertEquals("67%", text(rows(steps).get(4), R.id.tvProgress));
        }
        assertArrayEquals(firmware, sent.toByteArray());
        assertEquals("Leaving upgrade state", text(rows(steps).get(5), R.id.text1));
        // Five seconds later the leave command is written; after five more the last step and the
        // closing dialog appear.
        later(5);
        assertArrayEquals(Utils.hexStringToBytes("FDFCFBFA0400C000000004030201"), lastWritten());
        later(5);
        assertEquals("Upgrade complete", text(rows(steps).get(6), R.id.text1));
        assertEquals("Upgrade complete, back to the device list",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // closed, the screen is no longer told of the link's events
        Object callback = field(screen, "mBleEventCallback");
        // Removed from the list so that `stop` does not destroy it again.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        assertFalse(((List<?>) field(BleManager.getInstance(), "callbacks")).contains(callback));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so the field must be
        // declared there and not in a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void ld6002FirmwareGoesByYModemWithProgressAndSuccess() throws Exception {
        start("HLK-6002B_TEST");
        VersionListActivity list = versionList("LD6002");
        rows(list.findViewById(R.id.rvVersionInfo)).get(0).performClick();
        list.findViewById(R.id.btnStart).performClick();
        OTAXMODEMUpgradeActivity screen = openNext(list, OTAXMODEMUpgradeActivity.class);
        // Waits until the screen's first write equals the given 8-byte command.
        await(() -> !module.written.isEmpty() && Arrays.equals(Utils.hexStringToBytes("01000000003000CE"), lastWritten()));
        // 0x43 ('C') is the YMODEM receiver's request for CRC blocks; the second one brings the
        // header block.
        module.notifyFrame(new byte[]{0x43});
        module.notifyFrame(new byte[]{0x43});
        byte[] header = lastWritten();
        // The header carries the file name, a NUL, the size in decimal and a NUL starting at byte
        // 3; "HLK-6002B_1.2.6.bin" has 19 characters, plus 1, 3 and 1 gives 24.
        assertEquals("HLK-6002B_1.2.6.bin\0" + "300\0", new String(header, 3, 24));
        // ACK followed by 'C' accepts the header and asks for the first data block.
        module.notifyFrame(new byte[]{0x06, 0x43});
        byte[] firmware = serverFile("HLK-6002B_1.2.6.bin");
        ByteArrayOutputStream sent = new ByteArrayOutputStream(), crc = new ByteArrayOutputStream();
        // Each data block is 01, the block number, its complement, 128 data bytes, then two CRC
        // bytes at offsets 131 and 132; each ACK brings the next block.
        for (int block = 1; block <= 3; block++) {
            byte[] packet = lastWritten();
            assertArrayEquals(new byte[]{1, (byte) block, (byte) ~block}, Arrays.copyOf(packet, 3));
            sent.write(packet, 3, 128);
            crc.write(packet, 131, 2);
            module.notifyFrame(new byte[]{0x06});
        }
        // the last block padded with 1A; each block ends with the CRC-16 of its 128 bytes
        byte[] padded = Arrays.copyOf(firmware, 384);
        Arrays.fill(padded, 300, 384, (byte) 0x1A);
        assertArrayEquals(padded, sent.toByteArray());
        assertEquals("D41F9182E1E1", Utils.bytesToHexString(crc.toByteArray()));
        assertEquals("100.0", text(screen.getWindow().getDecorView(), R.id.tvProgress));
        // After the last block's ACK the sender writes EOT (0x04).
        assertArrayEquals(new byte[]{0x04}, lastWritten());
        module.notifyFrame(new byte[]{0x06});
        // Acknowledging EOT brings a closing block numbered 0; its ACK ends the transfer.
        assertEquals(0, lastWritten()[1]);
        module.notifyFrame(new byte[]{0x06});
        ShadowLooper.idleMainLooper();
        assertEquals("Upgrade complete", text(screen.getWindow().getDecorView(), R.id.tvResult));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSuccess).getVisibility());
    }

    @Test
    public void ld2460SendsItsBundledFirmwareAndShowsAFailure() throws Exception {
        start("HLK-LD2460_TEST");
        LD2460OTAXMODEMUpgradeActivity screen = open(LD2460OTAXMODEMUpgradeActivity.class,
                new Intent().putExtra("strDevMac", MAC).putExtra("deviceName", "HLK-LD2460_TEST"));
        // Opening the screen sends this frame at once, before any notification.
        assertArrayEquals(Utils.hexStringToBytes("FDFCFBFA0C0C000104030201"), lastWritten());
        module.notifyFrame(new byte[]{0x43});
        // The header names the file the app bundles: 26 characters, a NUL, "300" and a NUL make
        // the 31 bytes read.
        assertEquals("arrow_app_0929v1.7_add.bin\0" + "300\0", new String(lastWritten(), 3, 31));
        module.notifyFrame(new byte[]{0x06, 0x43});
        // 0x18 (CAN) cancels the transfer, and the screen shows its failure view.
        module.notifyFrame(new byte[]{0x18});
        ShadowLooper.idleMainLooper();
        assertEquals("Upgrade failed", text(screen.getWindow().getDecorView(), R.id.tvResult));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFail).getVisibility());
    }

    @Test
    public void newFirmwarePromptShowsTheServersLatestVersion() throws Exception {
        // The device list from `start` has started ControlBLEActivity, so it is built from that
        // Intent.
        ControlBLEActivity live = openNext(start("HLK-LD2410B_TEST"), ControlBLEActivity.class);
        live.findViewById(R.id.tvSet).performClick();
        live.findViewById(R.id.llSetMove).performClick();
        openNext(live, SetParameter2Activity.class).findViewById(R.id.rlExperience).performClick();
        // Polls until the hint dialog is the latest one, because its text arrives from the server.
        await(() -> ShadowDialog.getLatestDialog() instanceof AreaExperienceWindowHint);
        assertEquals("Firmware version2.04.23022511\nSize: 0.00MB\nNotes: Faster reports&Lower power",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }
}
