/*
 * Robolectric tests drive the LD2412 control screen and its parameter screen: after each click or
 * pushed frame they check the last frame the app wrote or the text it shows. openAndRead answers
 * the read chain that most tests start from, and engineering builds the pushed frames whose gate
 * energies are compared with GATES. Every outgoing frame shown starts with FDFCFBFA, then a
 * two-byte length that counts the bytes up to the tail 04030201, then a command; the reply to a
 * command ending in 00 carries the same code ending in 01.
 */
package com.elvitix.hlkradartool.ld2412;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.Control2412Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The LD2412 screens, with the module stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class LD2412Test extends LD2412Base {
    /**
     * Fourteen bytes, one per gate, used both as the sensitivity tables sent in the 13 and 14
     * replies and as gate energies in engineering frames; the first byte, 3C, is the gate-0 value
     * that the live test exceeds.
     */
    private static final String GATES = "3C3C32281E1E1E1E1E1E1E1E1E1E";

    /** An engineering-mode frame, 14 gates: state, moving distance (cm), a static one at 1.20 m, gate energies, light. */
    static String engineering(int state, int distance, String motion, String still, int light) {
        // %02X gives two uppercase hex digits, so state 1 becomes "01" and light 80 becomes "50";
        // a value above 255 would give more digits and shift every later field.
        return frame("F4F3F2F1", "01AA" + String.format("%02X", state) + le(distance) + "32" + le(120) + "28"
                + "0D0D" + motion + still + String.format("%02X", light) + "005500", "F8F7F6F5");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the LD2412 screen and answers its read chain: 12, 13, 14, 11. */
    private Activity openAndRead() {
        Activity screen = open("HLK-LD2412_2412");
        assertTrue(screen instanceof Control2412Activity);
        assertEquals("FDFCFBFA0400FF00010004030201", lastWritten());
        send(reply("FF01", "0100"));
        assertEquals("FDFCFBFA0200120004030201", lastWritten());
        send(reply("1201", "010E" + le(5) + "01"));
        assertEquals("FDFCFBFA0200130004030201", lastWritten());
        send(reply("1301", GATES));
        // The 14 reply follows the 13 reply with no check between them, so what the screen writes
        // there goes unchecked; only the 1100 request after it is asserted.
        send(reply("1401", GATES));
        assertEquals("FDFCFBFA0200110004030201", lastWritten());
        send(reply("1101", "030000000000"));
        // After the last read reply the screen writes FE00, so every test built on this starts
        // once the read chain has ended.
        assertEquals("FDFCFBFA0200FE0004030201", lastWritten());
        return screen;
    }

    @Test
    public void liveScreenShowsSettingsAndPushedTarget() {
        Activity screen = openAndRead();
        assertEquals("5s", text(screen, R.id.tvKeepTime));
        assertEquals("1", text(screen, R.id.tvSportDoorNum));
        assertEquals("13", text(screen, R.id.tvStaticDoorNum));
        assertEquals(screen.getString(R.string.di_ping), text(screen, R.id.tvLevel));
        assertEquals("0.2m", text(screen, R.id.tvDistanceDoor));

        // The motion energies are GATES with gate 0 raised from 3C to 50; a distance of 235 cm
        // reads as "2.35" m, and light 80 is sent as 50 and shown as "80".
        send(engineering(1, 235, "50" + GATES.substring(2), GATES, 80));
        assertEquals("2.35", text(screen, R.id.tvLengthValue));
        assertEquals("80", text(screen, R.id.tvLPValue));
        // The incoming engineering frame alone ticks the box; this test never clicks it.
        assertTrue(((CheckBox) screen.findViewById(R.id.cbProject)).isChecked());

        // the gate 0 energy (0x50) passed its sensitivity (0x3C) as someone came: one log entry, saved and shared
        screen.findViewById(R.id.tvSaveLog).performClick();
        // Runs the work that the click posted to the main looper, so the log dialog is showing
        // before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog log = ShadowDialog.getLatestDialog();
        assertEquals("2.35 m", ((TextView) log.findViewById(R.id.distance_text)).getText().toString());
        log.findViewById(R.id.save).performClick();
        assertTrue(text(screen, R.id.tvLogTip).startsWith(screen.getString(R.string.yibaocunzhi)));
        // Saving also starts a chooser intent for sharing, and getNextStartedActivity takes it off
        // the shadow's queue.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void engineeringModeFactoryResetAndGroundNoise() {
        Activity screen = openAndRead();
        screen.findViewById(R.id.cbProject).performClick();
        send(reply("FF01", "0100"));
        // Ticking cbProject goes through the FF00/FF01 exchange first and only then writes 6200;
        // the toast comes with the 6201 ack.
        assertEquals("FDFCFBFA0200620004030201", lastWritten());
        send(reply("6201", ""));
        assertEquals(screen.getString(R.string.gongcheng_moshi_yi_dakai), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tvDefault).performClick();
        send(reply("FF01", "0100"));
        assertEquals("FDFCFBFA0200A20004030201", lastWritten());
        send(reply("A201", ""));
        // Here the dialog that confirms into A300 follows the A201 ack of the default reset, not a
        // parameter write.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("FDFCFBFA0200A30004030201", lastWritten());

        screen.findViewById(R.id.float_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming the float_button dialog starts a new FF00 exchange and, after its reply,
        // writes 0B00.
        assertEquals("FDFCFBFA0400FF00010004030201", lastWritten());
        send(reply("FF01", "0100"));
        assertEquals("FDFCFBFA02000B0004030201", lastWritten());
        send(engineering(4, 0, GATES, GATES, 0));
        // A state-4 frame with zero distance and energies shows the dizao_jiance_daojishi3 text
        // where a distance would be.
        assertEquals(screen.getString(R.string.dizao_jiance_daojishi3), text(screen, R.id.tvLengthValue));
    }

    @Test
    public void chartSwitchesWaitForTheGateReply() {
        Activity screen = open("HLK-LD2412_2412");
        screen.findViewById(R.id.tvSelect01).performClick();
        screen.findViewById(R.id.tvSelect02).performClick();
        // Neither chart switch writes while the FF00 frame from opening is unanswered, so the last
        // frame is still that one.
        assertEquals("FDFCFBFA0400FF00010004030201", lastWritten());
    }

    @Test
    public void parameterScreenWritesEachSetting() {
        Activity control = openAndRead();
        control.findViewById(R.id.tvSet).performClick();
        Activity screen = next(control);
        // Advances the main looper one second of fake time so that work the screen scheduled on it
        // runs before the 1C00 read is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("FDFCFBFA02001C0004030201", lastWritten());
        send(reply("1C01", "0164"));
        // The byte after 01 in the reply is 0x64 = 100, shown in decimal.
        assertEquals("100", text(screen, R.id.tvPhotosensitive));

        screen.findViewById(R.id.band_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baud_3).performClick();
        // baud_3 puts 0300 after the A100 command, and the length 0400 counts the four bytes A1 00
        // 03 00.
        assertEquals("FDFCFBFA0400A100030004030201", lastWritten());

        screen.findViewById(R.id.radioButton05).performClick();
        assertEquals("FDFCFBFA0800010001000000000004030201", lastWritten());

        screen.findViewById(R.id.photosensitiveLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(200);
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Seek bar progress 200 is written as C8 (0xC8 = 200) at the end of the 0C00 frame.
        assertEquals("FDFCFBFA04000C0001C804030201", lastWritten());

        screen.findViewById(R.id.tvseting01).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgsave).performClick();
        // The saved table is GATES with its first byte, 3C, replaced by 00; the length 1000 is 16,
        // which is 2 command bytes plus 14 gate bytes.
        assertEquals("FDFCFBFA10000300" + "00" + GATES.substring(2) + "04030201", lastWritten());

        screen.findViewById(R.id.rlKeepTime).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.areaName)).setText("30");
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Keep time 30 is written as 1E00 (0x1E = 30), between 010E, the same bytes the read
        // returned, and a final 01; the length 0700 counts those 7 bytes with the 0200 command.
        assertEquals("FDFCFBFA07000200010E1E000104030201", lastWritten());
        send(reply("0201", ""));
        assertEquals(screen.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
        // A successful write is followed by a fresh 1200 read.
        assertEquals("FDFCFBFA0200120004030201", lastWritten());
        // the read shows the module's 0.2 m again and writes nothing
        send(reply("1201", "010E" + le(30) + "01"));
        assertEquals("FDFCFBFA0200120004030201", lastWritten());
    }
}
