package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvitix.hlkradartool.dao.DeviceInfoCache;
import com.elvitix.hlkradartool.dao.DeviceInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {

    @Test
    public void deviceInfoDaoKeepsRenamesAndRefusesMissingNames() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfoDao dao = new DeviceInfoDao(app);
        assertEquals(0, dao.insertSingleData(new DeviceInfoCache("AA:BB:CC:DD:EE:01", "HLK-LD2410B_TEST", "Hall")));
        assertEquals(-1, dao.insertSingleData(new DeviceInfoCache("AA:BB:CC:DD:EE:02", "HLK-LD2410B_TEST", null)));
        dao.closeDb();
        dao = new DeviceInfoDao(app); // the table is there already
        DeviceInfoCache renamed = new DeviceInfoCache("AA:BB:CC:DD:EE:01", "HLK-LD2410B_TEST", "Door");
        renamed.setId(1);
        assertEquals(1, dao.updateData(renamed));
        assertEquals(1, dao.deleteData(renamed));
        assertEquals(0, dao.deleteDeviceData("1"));
    }
}
