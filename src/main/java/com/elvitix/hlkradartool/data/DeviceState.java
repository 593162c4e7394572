package com.elvitix.hlkradartool.data;

/**
 * What is known of one module (one MAC): filled by DataAnalysisHelper from the module's replies and
 * data frames, read by the screens.
 */
public class DeviceState {
    private String strMAC;
    private String strFirmwareVer = "";

    public DeviceState(String strMAC) {
        this.strMAC = strMAC;
    }

    public String getStrMAC() {
        return strMAC;
    }

    public String getStrFirmwareVer() {
        return strFirmwareVer;
    }

    public void setStrFirmwareVer(String strFirmwareVer) {
        this.strFirmwareVer = strFirmwareVer;
    }

    // ---- LD2410 / LD2401 / LD2401C (issue 3) ----

    // ---- LD2412, LD2411-S, LD2411 (issue 4) ----

    // ---- LD2417, LD2450, LD2450A, LD2451 (issue 5) ----

    // ---- LD2402 / LD2401F, SW01S (issue 6) ----

    // ---- LD2460, LD6002 / LD6004, HMD02 (issue 7) ----

    // ---- Gyro (issue 8) ----

    // ---- Firmware upgrade (issue 9) ----
}
