package com.elvitix.hlkradartool.ld2410;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the module's replies and data frames are read. */
@RunWith(RobolectricTestRunner.class)
public class LD2410FramesTest extends LD2410Base {
    /**
     * Collects every ReceiveInfo posted on the default EventBus during one test, in posting order.
     */
    private final List<ReceiveInfo> posted = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistered after each test so this test's instance stops collecting events meant for
        // the next one.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(ReceiveInfo info) {
        posted.add(info);
    }

    private DeviceState state() {
        return DataAnalysisHelper.getInstance(list).getDeviceStateByMAC(MAC);
    }

    @Test
    public void repliesFillTheState() {
        // The last two bytes 2C01 are little-endian 0x012C = 300, the keep time.
        send(reply("6101", "AA080605" + "646464646464646464" + "0A0B0C0D0E0F101112" + "2C01"));
        assertEquals(6, state().getISportDoorNum());
        assertEquals(5, state().getIStaticDoorNum());
        assertEquals(List.of(10, 11, 12, 13, 14, 15, 16, 17, 18), state().getStaticDoorSPLList());
        assertEquals(300, state().getIKeepTime());
        send(reply("A001", "000101020916072400"));
        // Bytes 02 01 give "2.01", and the four bytes 09 16 07 24, read backwards, give
        // "24071609".
        assertEquals("2.01.24071609", state().getStrFirmwareVer());
        // Type 01, then 0xC8 = 200, the light threshold.
        send(reply("AE01", "01C8"));
        assertEquals(200, state().getPhotosensitiveThresholdValue());
        assertEquals("", state().getFrequent());
        send(reply("AE01", "02100100"));
        assertEquals("01", state().getFrequent());
        // Little-endian 0x0019 = 25, kept in tenths as 2.5.
        send(reply("D301", "1900"));
        assertEquals(2.5, state().getDelayTime2410(), 0);
        // Replies are posted with code 2. Data frames are posted with code 0, as in the next test.
        assertEquals(2, posted.get(0).getICode());
        // a failed reply is posted and leaves the state as it was
        send("FDFCFBFA0400D3010100" + "04030201");
        assertFalse(posted.get(posted.size() - 1).getBlParam());
        assertEquals(2.5, state().getDelayTime2410(), 0);
    }

    @Test
    public void dataFramesInEngineeringAndBasicMode() {
        String eng = engineering(3, 0x0123, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[]{9, 8, 7, 6, 5, 4, 3, 2, 1});
        // split over two notifications, after a frame whose tail is wrong
        send("F4F3F2F10D0002AA0100000000000000000055000000000000" + eng.substring(0, 30));
        assertTrue(posted.isEmpty());
        send(eng.substring(30));
        assertEquals(1, posted.size());
        assertEquals(0, posted.get(0).getICode());
        // The posted log is the whole frame as one hex string, joined from both notifications.
        assertEquals(eng, posted.get(0).getStrParamLog());
        assertTrue(state().isProjectEnable());
        assertEquals(3, state().getIPushTargetState());
        assertEquals(0x0123, state().getIPushSearchLength());
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), state().getPushSportCapacityListByProject());
        assertEquals(List.of(9, 8, 7, 6, 5, 4, 3, 2, 1), state().getPushStatiCapacityListByProject());
        assertEquals(0x50, state().getPhotosensitive());
        // State 02, moving 0000, static C800 = 200 cm with energy 3C, and detection 5E01 = 350 cm.
        send(frame("F4F3F2F1", "02AA02000000C8003C5E01" + "5500", "F8F7F6F5"));
        assertFalse(state().isProjectEnable());
        assertEquals(2, state().getIPushTargetState());
        assertEquals(200, state().getIPushStaticTargetLength());
        assertEquals(350, state().getIPushSearchLength());
    }
}
