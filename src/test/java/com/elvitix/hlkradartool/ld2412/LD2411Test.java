package com.elvitix.hlkradartool.ld2412;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.LD2411Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The LD2411 screen: the two-thumb bar reads and sets the thresholds, the log shows who crosses them. */
@RunWith(RobolectricTestRunner.class)
public class LD2411Test extends LD2412Base {

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at y = 10, inside the 20-pixel-high bar.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void barReadsAndSetsThresholdsAndLogShowsDirection() {
        Activity screen = open("HLK-LD2411_1224");
        assertTrue(screen instanceof LD2411Activity);
        // The screen reads the thresholds (C500) as soon as it opens.
        assertEquals("FDFCFBFA0200C50004030201", lastWritten());
        // Values are in steps of 10 cm: 20 × 10 = 200 upper and 5 × 10 = 50 lower.
        send(reply("C501", le(20) + le(5)));
        assertEquals("Lower threshold: 50", text(screen, R.id.tvLowerLimit));
        assertEquals("Upper threshold: 200", text(screen, R.id.tvUpperLimit));

        // 61 points 10 px apart from x = 10: drag the lower thumb from point 5 to point 10
        View bar = screen.findViewById(R.id.my_seek);
        // A width of 620 gives point n at x = 10 + 10n. Point 5 is at 60, so the touch at 62 picks
        // it, and point 10 is at 110.
        bar.layout(0, 0, 620, 20);
        touch(bar, MotionEvent.ACTION_DOWN, 62);
        touch(bar, MotionEvent.ACTION_MOVE, 110);
        touch(bar, MotionEvent.ACTION_UP, 110);
        assertEquals("Lower threshold: 100", text(screen, R.id.tvLowerLimit));
        // The upper threshold is written first, then the lower.
        assertEquals("FDFCFBFA0600C400" + le(20) + le(10) + "04030201", lastWritten());
        send(reply("C401", ""));
        assertEquals(screen.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
        // the module now keeps 100: the lower thumb back to point 5 writes 50
        touch(bar, MotionEvent.ACTION_DOWN, 110);
        touch(bar, MotionEvent.ACTION_MOVE, 62);
        touch(bar, MotionEvent.ACTION_UP, 62);
        assertEquals("FDFCFBFA0600C400" + le(20) + le(5) + "04030201", lastWritten());

        // The same AAAA…5555 framing the LD2411-S uses.
        send("AAAA02FA005555");
        assertTrue(text(screen, R.id.tvLog).contains("Someone is moving away"));
    }
}
