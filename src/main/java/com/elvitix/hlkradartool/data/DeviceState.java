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
}
