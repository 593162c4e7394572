package com.elvitix.hlkradartool.dao;

/**
 * One row of the DeviceInfo table: a module's MAC, its advertised name and the name the user gave it.
 */
public class DeviceInfoCache {
    /**
     * Not set by the constructor: 0 until setId is called. The other fields are fixed once built.
     */
    private int id;
    private final String mac;
    private final String deviceName;
    private final String newName;

    public DeviceInfoCache(String mac, String deviceName, String newName) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.newName = newName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNewName() {
        return newName;
    }
}
