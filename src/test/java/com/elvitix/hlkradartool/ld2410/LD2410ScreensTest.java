package com.elvitix.hlkradartool.ld2410;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.activity.GroundNoiseActivity;
import com.elvitix.hlkradartool.activity.SetTemplateActivity;
import com.elvitix.hlkradartool.data.CreateControlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The LD2410 screens, each driven as a person would, with the module stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class LD2410ScreensTest extends LD2410Base {
    private static final String READ = reply("6101", "AA080808" + "1E1E1E1E1E1E1E1E1E" + "141414141414141414" + le(5));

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
        screen.findViewById(R.id.butStart).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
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
    }

    @Test
    public void groundNoiseOffersEngineeringModeWhenItIsOff() {
        GroundNoiseActivity screen = start(Robolectric.buildActivity(GroundNoiseActivity.class,
                new Intent().putExtra("address", MAC)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        int from = module.written.size();
        send(reply("FF01", ""));
        assertEquals(List.of("FDFCFBFA0200620004030201"), writtenSince(from));
    }

    @Test
    public void templateIsAppliedGateByGateThenSpacing() {
        DemoApplication.getInstance().saveValueBySharedPreferences("SAVE_TEMPLATE", "{\"templateList\":[{\"templateName\":\"Hall\","
                + "\"DeviceType\":\"HLK-LD2410B\",\"spaceBetween\":\"0100\",\"keepTime\":\"7\",\"sensingPoint\":\"6\","
                + "\"energyValue\":[{\"Motion\":\"50\",\"Static\":\"40\"},{\"Motion\":\"45.0\",\"Static\":\"35\"}]}]}");
        SetTemplateActivity screen = start(Robolectric.buildActivity(SetTemplateActivity.class, new Intent().putExtra("address", MAC)));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertEquals("Hall", cell(rows, 0, R.id.tvName).getText().toString());
        cell(rows, 0, R.id.tvSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(CreateControlData.Companion.setFromDoorAndKeepTime(6, 7), lastWritten());
        int from = module.written.size();
        send(reply("6001", ""));
        send(reply("6401", ""));
        send(reply("6401", ""));
        assertEquals(List.of(CreateControlData.Companion.setFromDoorSPL(0, 50, 40), CreateControlData.Companion.setFromDoorSPL(1, 45, 35),
                "FDFCFBFA0400AA00010004030201"), writtenSince(from));
    }
}
