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
    // LD2412: gate size in metres (reply 1101), OUT pin level when someone is there ("01" low, reply 1201),
    // light value (engineering data frame).
    private double distanceDoor = 0.75;
    private String existsPersonConfig = "00";
    private int LPValue;
    // LD2411-S: the pushed distance (cm) and target type (0 none, 1 moving, 2 static); the motion and
    // micro-motion ranges (cm), replies 7301 / 6101.
    private int distance2411s;
    private int type2411s;
    private int minRangeMotion, maxRangeMotion, minTinyMotion, maxTinyMotion;
    // LD2411: the lower and upper threshold (reply C501), the result of setting them (C401), and the
    // direction the module last reported (true = moving away).
    private int lowerLimit, upperLimit;
    private boolean thresholdState;
    private boolean initiativeThresholdState;

    public double getDistanceDoor() {
        return distanceDoor;
    }

    public void setDistanceDoor(double distanceDoor) {
        this.distanceDoor = distanceDoor;
    }

    public String getExistsPersonConfig() {
        return existsPersonConfig;
    }

    public void setExistsPersonConfig(String existsPersonConfig) {
        this.existsPersonConfig = existsPersonConfig;
    }

    public int getLPValue() {
        return LPValue;
    }

    public void setLPValue(int LPValue) {
        this.LPValue = LPValue;
    }

    public int getDistance2411s() {
        return distance2411s;
    }

    public void setDistance2411s(int distance2411s) {
        this.distance2411s = distance2411s;
    }

    public int getType2411s() {
        return type2411s;
    }

    public void setType2411s(int type2411s) {
        this.type2411s = type2411s;
    }

    public int getMinRangeMotion() {
        return minRangeMotion;
    }

    public void setMinRangeMotion(int minRangeMotion) {
        this.minRangeMotion = minRangeMotion;
    }

    public int getMaxRangeMotion() {
        return maxRangeMotion;
    }

    public void setMaxRangeMotion(int maxRangeMotion) {
        this.maxRangeMotion = maxRangeMotion;
    }

    public int getMinTinyMotion() {
        return minTinyMotion;
    }

    public void setMinTinyMotion(int minTinyMotion) {
        this.minTinyMotion = minTinyMotion;
    }

    public int getMaxTinyMotion() {
        return maxTinyMotion;
    }

    public void setMaxTinyMotion(int maxTinyMotion) {
        this.maxTinyMotion = maxTinyMotion;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public boolean getThresholdState() {
        return thresholdState;
    }

    public void setThresholdState(boolean thresholdState) {
        this.thresholdState = thresholdState;
    }

    public boolean getInitiativeThresholdState() {
        return initiativeThresholdState;
    }

    public void setInitiativeThresholdState(boolean initiativeThresholdState) {
        this.initiativeThresholdState = initiativeThresholdState;
    }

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
