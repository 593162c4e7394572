/*
 * Robolectric tests drive the LD2411-S control screen and its settings screen by opening a device
 * of that model, checking each frame the app writes with lastWritten, and answering with reply or
 * send. The screens keep a strict order: the first frame written is the FF00 frame, each later
 * command goes out only after the reply to the one before, and the exchange ends with FE00. The
 * first test checks the ranges, presence, distance and chart labels; the second edits the ranges,
 * rejects an oversized keep time and confirms the restart dialog.
 */
package com.elvitix.hlkradartool.ld2412;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.Control2411sActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The LD2411-S screens: live presence and distance, the ranges read, and their settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LD2411sTest extends LD2412Base {
    // max motion 500, min motion 30, max micro-motion 400, min micro-motion 40, keep time 10
    private static final String RANGES = le(500) + le(30) + le(400) + le(40) + le(10);

    /**
     * Casts whatever findViewById returns to TextView, so an id naming another kind of view fails
     * with ClassCastException, and one absent from the screen fails with NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void liveScreenShowsRangesPresenceAndDistance() {
        Activity screen = open("HLK-LD2411-S_1224");
        assertTrue(screen instanceof Control2411sActivity);
        assertEquals("FDFCFBFA0400FF00010004030201", lastWritten());
        send(reply("FF01", "0100"));
        // Each reply code is the command written with 00 turned into 01, so FF01 answers FF00;
        // only after that answer does the screen write its first read, 7300.
        assertEquals("FDFCFBFA0200730004030201", lastWritten());
        send(reply("7301", RANGES));
        // The second value of RANGES, min motion 30, comes first on screen and the first value,
        // max motion 500, second, which gives "30~500".
        assertEquals("30~500", text(screen, R.id.tvSportDoorNum));
        assertEquals("40~400", text(screen, R.id.tvStaticDoorNum));
        assertEquals("10", text(screen, R.id.tvKeepTime));
        assertEquals("FDFCFBFA0200FE0004030201", lastWritten());

        // restoring the defaults ends configuration mode once the module acks them
        screen.findViewById(R.id.tvDefault).performClick();
        send(reply("FF01", "0100"));
        assertEquals("FDFCFBFA0200A20004030201", lastWritten());
        send(reply("A201", ""));
        assertEquals("FDFCFBFA0200FE0004030201", lastWritten());

        // The pushed distance is read low byte first: C8 00 is 0x00C8 = 200, shown as "200".
        send("AAAA01C8005555");
        assertEquals("200", text(screen, R.id.tvLengthValue));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbSport)).isChecked());

        // the value labels 0 to 2 by 0.5 stand whole in the chart, "1.5" too (a character measures 1 px here, at ldpi 0.75 dp)
        Canvas canvas = new Canvas();
        screen.findViewById(R.id.aaChartView).draw(canvas);
        // start stays -1 unless a "1.5" label was drawn, so a missing label also fails; when one
        // was drawn, x minus its measured width must not fall left of the canvas edge.
        float start = -1;
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent label = shadowOf(canvas).getDrawnTextEvent(i);
            if (label.text.equals("1.5")) start = label.x - label.paint.measureText(label.text);
        }
        assertTrue(start >= 0);
    }

    @Test
    public void settingsScreenWritesRangesAndOffersRestart() {
        Activity control = open("HLK-LD2411-S_1224");
        control.findViewById(R.id.tvSet).performClick();
        Activity screen = next(control);
        send(reply("FF01", "0100"));
        assertEquals("FDFCFBFA0200610004030201", lastWritten());
        send(reply("6101", RANGES));
        assertEquals("500", text(screen, R.id.edMaxRangeMotion));

        // a keep time beyond int range is an invalid parameter, and nothing is written
        ((EditText) screen.findViewById(R.id.edKeepTime)).setText("4294967296");
        screen.findViewById(R.id.btnKeepTime).performClick();
        assertEquals(screen.getString(R.string.canshu_bu_hefa), ShadowToast.getTextOfLatestToast());
        // The last frame is still the 6100 read, so the rejected click wrote nothing.
        assertEquals("FDFCFBFA0200610004030201", lastWritten());
        ((EditText) screen.findViewById(R.id.edKeepTime)).setText("10");
        ((EditText) screen.findViewById(R.id.edMinRangeMotion)).setText("60");
        screen.findViewById(R.id.btnKeepTime).performClick();
        // One click writes every range at once in a 6700 frame: the values read, with only min
        // motion changed to 60.
        assertEquals("FDFCFBFA0C006700" + le(500) + le(60) + le(400) + le(40) + le(10) + "04030201", lastWritten());
        send(reply("6701", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The dialog raised after the 6701 ack offers the restart, and confirming it writes A300.
        assertEquals("FDFCFBFA0200A30004030201", lastWritten());
    }
}
