/*
 * Stores device records (MAC, device name, new name) as rows of the DeviceInfo table in a database
 * file under the app's files directory. The constructor opens the file and creates the table if
 * needed, so it must come before any other call. Writes convert a DeviceInfoCache to column values
 * through makeValues, and closeDb ends use of the shared handle.
 */
package com.elvitix.hlkradartool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceInfoDao {
    /**
     * Static, so every instance shares the handle that the latest constructor opened, and closeDb
     * on one instance closes it for all.
     */
    static SQLiteDatabase mDB;
    DBBaseDao mBaseDao;

    public DeviceInfoDao(Context context) {
        mDB = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().getAbsolutePath()
                + "/" + DBContent.DeviceInfo.DB_NAME, null);
        if (mDB != null) {
            mBaseDao = new DBBaseDao(mDB);
        }
        // 检查需要的表，若不存在则创建该表
        if (!mBaseDao.tabIsExist(DBContent.DeviceInfo.DEVICE_INFO)) {
            mDB.execSQL(DBContent.DeviceInfo.getCreateAlarmMessageSQL());
        }
    }

    // 成功返回 0，失败返回 -1
    public int insertSingleData(DeviceInfoCache irData) {
        // Stays -1 if insert throws and becomes 0 once insert returns; the new row ID is not
        // passed back.
        int inserId = -1;
        try {
            mDB.insert(DBContent.DeviceInfo.DEVICE_INFO,
                    null, makeValues(irData));
            inserId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inserId;
    }

    /**
     * ID is not put, so inserts get an autoincremented ID and updates leave the ID unchanged.
     */
    private ContentValues makeValues(DeviceInfoCache deviceInfoAttributes) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBContent.DeviceInfo.DeviceColumns.deviceMAC, deviceInfoAttributes.getMac());
        initialValues.put(DBContent.DeviceInfo.DeviceColumns.deviceName, deviceInfoAttributes.getDeviceName());
        initialValues.put(DBContent.DeviceInfo.DeviceColumns.newName, deviceInfoAttributes.getNewName());
        return initialValues;
    }

    public void closeDb() {
        mDB.close();
    }

    public int updateData(DeviceInfoCache irData) {
        // Matches by ID written inline, e.g. ID 5 gives the clause ID = 5. Returns the number of
        // rows changed and lets exceptions reach the caller.
        return mDB.update(DBContent.DeviceInfo.DEVICE_INFO, makeValues(irData),
                DBContent.DeviceInfo.DeviceColumns.id + " = " + irData.getId(), null);
    }

    public int deleteData(DeviceInfoCache irData) { // 根据id 删除
        int deletCount = -1;
        try {
            deletCount = mDB.delete(DBContent.DeviceInfo.DEVICE_INFO,
                    DBContent.DeviceInfo.DeviceColumns.id + " = ? ", new String[]{irData.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletCount;
    }


    public int deleteDeviceData(String id) { // 根据id 删除
        // Ends as the deleted row count, 0 if no ID matches, or -1 if delete throws; a null id is
        // sent as the text null.
        int deletCount = -1;
        try {
            deletCount = mDB.delete(DBContent.DeviceInfo.DEVICE_INFO,
                    DBContent.DeviceInfo.DeviceColumns.id + " = ? ", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletCount;
    }


    /**
     * 将查询结果的一行转换为 DeviceInfoCache
     */
    private static final SQLiteTemplate.RowMapper<DeviceInfoCache> mRowMapper_MessageData = new SQLiteTemplate.RowMapper<DeviceInfoCache>() {
        public DeviceInfoCache mapRow(Cursor cursor, int rowNum) {
            // Columns are looked up by name, so the query must select all four; the constructor
            // takes no ID, hence the setId call afterwards.
            int id = cursor.getInt(cursor.getColumnIndex(DBContent.DeviceInfo.DeviceColumns.id)); //id
            String deviceMAC = cursor.getString(cursor.getColumnIndex(DBContent.DeviceInfo.DeviceColumns.deviceMAC));
            String deviceName = cursor.getString(cursor.getColumnIndex(DBContent.DeviceInfo.DeviceColumns.deviceName));
            String newName = cursor.getString(cursor.getColumnIndex(DBContent.DeviceInfo.DeviceColumns.newName));
            DeviceInfoCache bean = new DeviceInfoCache(deviceMAC,deviceName,newName);
            bean.setId(id);
            return bean;
        }
    };

}
