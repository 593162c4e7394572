package com.elvitix.hlkradartool.ld2412;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the replies and data frames of the LD2412 and LD2411-S are read into the module's state. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest extends LD2412Base {

    private DeviceState state() {
        return DataAnalysisHelper.getInstance(RuntimeEnvironment.getApplication()).getDeviceStateByMAC(MAC);
    }

    @Test
    public void ld2412RepliesAndFrames() {
        open("HLK-LD2412_2412");
        // 26 then 01 give "1.26", and 16 20 05 24, read backwards, give "24052016".
        send(reply("A001", "0000" + "26" + "01" + "16200524"));
        assertEquals("1.26.24052016", state().getStrFirmwareVer());
        send(reply("1101", "010000000000"));
        // A first byte of 01 reads as 0.5 m per gate, and 00 as 0.75.
        assertEquals(0.5, state().getDistanceDoor(), 0);
        send(reply("1101", "000000000000"));
        assertEquals(0.75, state().getDistanceDoor(), 0);
        // a failed reply is posted but not kept
        send(reply("1201", "010E" + le(5) + "01"));
        // Status 0100 marks the reply as failed, so the 9 is dropped and keep time stays 5.
        send(frame("FDFCFBFA", "1201" + "0100" + "020A" + le(9) + "00", "04030201"));
        assertEquals(5, state().getIKeepTime());
        // a basic frame: engineering mode off, the target kept
        send(frame("F4F3F2F1", "02AA02" + le(0) + "00" + le(150) + "32" + "5500", "F8F7F6F5"));
        assertFalse(state().isProjectEnable());
        assertEquals(2, state().getIPushTargetState());
        assertEquals(150, state().getIPushStaticTargetLength());
    }

    @Test
    public void ld2411sFramesAreCutFromTheStream() {
        open("HLK-LD2411-S_1224");
        // junk, then a static target at 1.00 m
        send("0102AAAA0264005555");
        assertEquals(2, state().getType2411s());
        assertEquals(100, state().getDistance2411s());
    }
}
