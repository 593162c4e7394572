/*
 * Holds the string constants for the app's SQLite storage: the database file name, the DeviceInfo
 * table and column names, and the CREATE TABLE statement built from them, which DeviceInfoDao runs
 * when the table is missing.
 */
package com.elvitix.hlkradartool.dao;

/**
 * 数据库相关的常量。
 *
 */
public class DBContent {

    public static final String ACTION_NUMBER_KEY = "ACTION_NUMBER_KEY";
    public static final String ACTION_NAME_KEY = "ACTION_NAME_KEY";
    public static final String ACTION_SWITCH_KEY = "ACTION_SWITCH_KEY";

    /**
     * 设备信息表。字段：ID/deviceMAC/deviceName/newName
     */
    public static class DeviceInfo {
        public static final String DB_NAME = "HLK_RADAR.db";  //数据库名称
        // 设备信息的 表名
        public final static String DEVICE_INFO = "DeviceInfo";

        // 设备信息表 的 字段
        public static class DeviceColumns {
            public static final String id = "ID";
            public static final String deviceMAC = "deviceMAC";
            public static final String deviceName = "deviceName" ;
            public static final String newName = "newName" ;
        }

        /**
         * Builds, for example, CREATE TABLE DeviceInfo('ID' INTEGER PRIMARY KEY AUTOINCREMENT
         * ,'deviceMAC' TEXT NOT NULL, ...). It has no IF NOT EXISTS, so run it only when the table
         * is absent. The three text columns reject null.
         */
        public static String getCreateAlarmMessageSQL() {

            return new StringBuilder().append("CREATE TABLE ").append(DEVICE_INFO)
                    .append("('").append(DeviceColumns.id).append("' INTEGER PRIMARY KEY AUTOINCREMENT ,")
                    .append("'").append(DeviceColumns.deviceMAC).append("' TEXT NOT NULL, ")
                    .append("'").append(DeviceColumns.deviceName).append("' TEXT NOT NULL, ")
                    .append("'").append(DeviceColumns.newName).append("' TEXT NOT NULL ")
                    .append(")").toString();
        }

    }

}
