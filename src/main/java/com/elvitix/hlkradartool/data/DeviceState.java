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
    // Pushed data frames (F4F3F2F1): target state (0 none, 1 motion, 2 static, 3 both, 4 ground-noise
    // check running, 5 done, 6 failed), distances in cm; in engineering mode the energy of each gate
    // and the light value.
    private boolean projectEnable = false;
    private int iPushTargetState = 0;
    private int iPushSportTargetLength = 0;
    private int iPushStaticTargetLength = 0;
    private int iPushSearchLength = 0;
    private int photosensitive = 0;
    private List<Integer> pushSportCapacityListByProject = new ArrayList<>();
    private List<Integer> pushStatiCapacityListByProject = new ArrayList<>();
    // The configuration read (reply 6101): max gates, sensitivity per gate, no-one keep time (s).
    private int iSportDoorNum = 0;
    private int iStaticDoorNum = 0;
    private int iKeepTime = 0;
    private List<Integer> sportDoorSPLList = new ArrayList<>();
    private List<Integer> staticDoorSPLList = new ArrayList<>();
    // Gate spacing (reply AB01) as sent: "0100" = 0.2 m, "0000" = 0.75 m.
    private String strDoorDPI = "";
    // Light sensor (reply AE01): mode 0 off / 1 low / 2 high, threshold 0-255, OUT level "00"/"01" ("" if not sent).
    private int photosensitiveState = 0;
    private int photosensitiveThresholdValue = 0;
    private String frequent = "";
    // Trigger delay in seconds (reply D301).
    private double delayTime2410 = 0;
    // The module's log: switch (B801), length in bytes (B501), entries as hex (AA55).
    private boolean isrizhiopen = false;
    private int isrizhilengh = 0;
    private ArrayList<String> isrizhidata = new ArrayList<>();

    public boolean isProjectEnable() {
        return projectEnable;
    }

    public void setProjectEnable(boolean projectEnable) {
        this.projectEnable = projectEnable;
    }

    public int getIPushTargetState() {
        return iPushTargetState;
    }

    public void setIPushTargetState(int iPushTargetState) {
        this.iPushTargetState = iPushTargetState;
    }

    public int getIPushSportTargetLength() {
        return iPushSportTargetLength;
    }

    public void setIPushSportTargetLength(int iPushSportTargetLength) {
        this.iPushSportTargetLength = iPushSportTargetLength;
    }

    public int getIPushStaticTargetLength() {
        return iPushStaticTargetLength;
    }

    public void setIPushStaticTargetLength(int iPushStaticTargetLength) {
        this.iPushStaticTargetLength = iPushStaticTargetLength;
    }

    public int getIPushSearchLength() {
        return iPushSearchLength;
    }

    public void setIPushSearchLength(int iPushSearchLength) {
        this.iPushSearchLength = iPushSearchLength;
    }

    public int getPhotosensitive() {
        return photosensitive;
    }

    public void setPhotosensitive(int photosensitive) {
        this.photosensitive = photosensitive;
    }

    public List<Integer> getPushSportCapacityListByProject() {
        return pushSportCapacityListByProject;
    }

    public void setPushSportCapacityListByProject(List<Integer> list) {
        this.pushSportCapacityListByProject = list;
    }

    public List<Integer> getPushStatiCapacityListByProject() {
        return pushStatiCapacityListByProject;
    }

    public void setPushStatiCapacityListByProject(List<Integer> list) {
        this.pushStatiCapacityListByProject = list;
    }

    public int getISportDoorNum() {
        return iSportDoorNum;
    }

    public void setISportDoorNum(int iSportDoorNum) {
        this.iSportDoorNum = iSportDoorNum;
    }

    public int getIStaticDoorNum() {
        return iStaticDoorNum;
    }

    public void setIStaticDoorNum(int iStaticDoorNum) {
        this.iStaticDoorNum = iStaticDoorNum;
    }

    public int getIKeepTime() {
        return iKeepTime;
    }

    public void setIKeepTime(int iKeepTime) {
        this.iKeepTime = iKeepTime;
    }

    public List<Integer> getSportDoorSPLList() {
        return sportDoorSPLList;
    }

    public void setSportDoorSPLList(List<Integer> list) {
        this.sportDoorSPLList = list;
    }

    public List<Integer> getStaticDoorSPLList() {
        return staticDoorSPLList;
    }

    public void setStaticDoorSPLList(List<Integer> list) {
        this.staticDoorSPLList = list;
    }

    public String getStrDoorDPI() {
        return strDoorDPI;
    }

    public void setStrDoorDPI(String strDoorDPI) {
        this.strDoorDPI = strDoorDPI;
    }

    public int getPhotosensitiveState() {
        return photosensitiveState;
    }

    public void setPhotosensitiveState(int photosensitiveState) {
        this.photosensitiveState = photosensitiveState;
    }

    public int getPhotosensitiveThresholdValue() {
        return photosensitiveThresholdValue;
    }

    public void setPhotosensitiveThresholdValue(int photosensitiveThresholdValue) {
        this.photosensitiveThresholdValue = photosensitiveThresholdValue;
    }

    public String getFrequent() {
        return frequent;
    }

    public void setFrequent(String frequent) {
        this.frequent = frequent;
    }

    public double getDelayTime2410() {
        return delayTime2410;
    }

    public void setDelayTime2410(double delayTime2410) {
        this.delayTime2410 = delayTime2410;
    }

    public boolean getIsrizhiopen() {
        return isrizhiopen;
    }

    public void setIsrizhiopen(boolean isrizhiopen) {
        this.isrizhiopen = isrizhiopen;
    }

    public int getIsrizhilengh() {
        return isrizhilengh;
    }

    public void setIsrizhilengh(int isrizhilengh) {
        this.isrizhilengh = isrizhilengh;
    }

    public ArrayList<String> getIsrizhidata() {
        return isrizhidata;
    }

    public void setIsrizhidata(ArrayList<String> isrizhidata) {
        this.isrizhidata = isrizhidata;
    }

    // ---- LD2412, LD2411-S, LD2411 (issue 4) ----

    // ---- LD2417, LD2450, LD2450A, LD2451 (issue 5) ----

    // ---- LD2402 / LD2401F, SW01S (issue 6) ----

    // ---- LD2460, LD6002 / LD6004, HMD02 (issue 7) ----

    // ---- Gyro (issue 8) ----

    // ---- Firmware upgrade (issue 9) ----
    /** The firmware version under the name the LD6002 screens read it. */
    public String getFirmwareVersion() {
        return strFirmwareVer;
    }

    // The LD2410 values the module-info upload sends (HttpVolume.uploadModuleInfo).
    /** The gate spacing, as uploaded. */
    public String getStrDoorDPIHttp() {
        return strDoorDPI;
    }

    /** The light-sensor mode, as uploaded. */
    public String getPhotosensitiveStateHttp() {
        return String.valueOf(photosensitiveState);
    }

    /** The parameter level, as uploaded. */
    public String getFrequentHttp() {
        return frequent;
    }
}
