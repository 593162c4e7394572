package com.elvitix.hlkradartool.data;

import java.util.ArrayList;
import java.util.List;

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
    // getFirmwareVersion and the LD2410 members below stand here until the LD2410 (issue 3) and
    // LD6002 (issue 7) sections that hold them land; then only the three ...Http getters stay,
    // reading those sections' gate spacing, light-sensor mode and level.
    /** The firmware version under the name the LD6002 screens read it. */
    public String getFirmwareVersion() {
        return strFirmwareVer;
    }

    // The LD2410 values the module-info upload sends (HttpVolume.uploadModuleInfo).
    private List<Integer> sportDoorSPLList = new ArrayList<>();
    private List<Integer> staticDoorSPLList = new ArrayList<>();
    private int iKeepTime;
    private int iSportDoorNum;
    private int photosensitiveThresholdValue;
    private String strDoorDPIHttp = "";
    private String photosensitiveStateHttp = "";
    private String frequentHttp = "";

    /** Motion sensitivity of each gate. */
    public List<Integer> getSportDoorSPLList() {
        return sportDoorSPLList;
    }

    /** Stillness sensitivity of each gate. */
    public List<Integer> getStaticDoorSPLList() {
        return staticDoorSPLList;
    }

    /** Seconds the module keeps reporting presence after the last target. */
    public int getIKeepTime() {
        return iKeepTime;
    }

    public void setIKeepTime(int iKeepTime) {
        this.iKeepTime = iKeepTime;
    }

    /** The farthest motion gate. */
    public int getISportDoorNum() {
        return iSportDoorNum;
    }

    public void setISportDoorNum(int iSportDoorNum) {
        this.iSportDoorNum = iSportDoorNum;
    }

    public int getPhotosensitiveThresholdValue() {
        return photosensitiveThresholdValue;
    }

    public void setPhotosensitiveThresholdValue(int photosensitiveThresholdValue) {
        this.photosensitiveThresholdValue = photosensitiveThresholdValue;
    }

    /** The gate spacing, as uploaded. */
    public String getStrDoorDPIHttp() {
        return strDoorDPIHttp;
    }

    public void setStrDoorDPIHttp(String strDoorDPIHttp) {
        this.strDoorDPIHttp = strDoorDPIHttp;
    }

    /** The light-sensor mode, as uploaded. */
    public String getPhotosensitiveStateHttp() {
        return photosensitiveStateHttp;
    }

    public void setPhotosensitiveStateHttp(String photosensitiveStateHttp) {
        this.photosensitiveStateHttp = photosensitiveStateHttp;
    }

    /** The parameter level, as uploaded. */
    public String getFrequentHttp() {
        return frequentHttp;
    }

    public void setFrequentHttp(String frequentHttp) {
        this.frequentHttp = frequentHttp;
    }
}
