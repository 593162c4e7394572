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
    /** The frames of a command chain, sent one per reply; configCmdTypeList2402 says what each one reads or writes. */
    private java.util.ArrayList<String> configCmdList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<String> configCmdTypeList2402 = new java.util.ArrayList<>();
    /** The frame of configCmdList2402 in flight. */
    private int configIndex;
    /** Gate thresholds (dB) read back by type: motion, static, and both in the order read (allSensorParameters). */
    private java.util.ArrayList<Double> getSportDistanceDoorList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<Double> getStaticDistanceDoorList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<Double> getCountDistanceDoorList2402 = new java.util.ArrayList<>();
    /** Metres. */
    private double maxDistance2402;
    /** Seconds. */
    private int targetDelayTime2402;
    /** 0 no one, 1 moving, 2 still. */
    private int hadBody2402;
    /** Metres. */
    private double bodyDistance2402;
    /** Light values of the data frames, oldest first. */
    private java.util.ArrayList<Integer> photosensitiveList2402 = new java.util.ArrayList<>();
    /** Light linkage: 0 off, 1 below the threshold, 2 above it (its threshold: photosensitiveThresholdValue). */
    private int photosensitiveState;
    /** Baud rate as the module reports it, an index of R.array.botelv_res. */
    private int baud2410D_B;
    /** Sensitivity level 1..5. */
    private int sensitivity2410D_B;

    public java.util.ArrayList<String> getConfigCmdList2402() {
        return configCmdList2402;
    }

    public void setConfigCmdList2402(java.util.ArrayList<String> configCmdList2402) {
        this.configCmdList2402 = configCmdList2402;
    }

    public java.util.ArrayList<String> getConfigCmdTypeList2402() {
        return configCmdTypeList2402;
    }

    public void setConfigCmdTypeList2402(java.util.ArrayList<String> configCmdTypeList2402) {
        this.configCmdTypeList2402 = configCmdTypeList2402;
    }

    public int getConfigIndex() {
        return configIndex;
    }

    public void setConfigIndex(int configIndex) {
        this.configIndex = configIndex;
    }

    public java.util.ArrayList<Double> getGetSportDistanceDoorList2402() {
        return getSportDistanceDoorList2402;
    }

    public java.util.ArrayList<Double> getGetStaticDistanceDoorList2402() {
        return getStaticDistanceDoorList2402;
    }

    public java.util.ArrayList<Double> getGetCountDistanceDoorList2402() {
        return getCountDistanceDoorList2402;
    }

    public double getMaxDistance2402() {
        return maxDistance2402;
    }

    public void setMaxDistance2402(double maxDistance2402) {
        this.maxDistance2402 = maxDistance2402;
    }

    public int getTargetDelayTime2402() {
        return targetDelayTime2402;
    }

    public void setTargetDelayTime2402(int targetDelayTime2402) {
        this.targetDelayTime2402 = targetDelayTime2402;
    }

    public int getHadBody2402() {
        return hadBody2402;
    }

    public void setHadBody2402(int hadBody2402) {
        this.hadBody2402 = hadBody2402;
    }

    public double getBodyDistance2402() {
        return bodyDistance2402;
    }

    public void setBodyDistance2402(double bodyDistance2402) {
        this.bodyDistance2402 = bodyDistance2402;
    }

    public java.util.ArrayList<Integer> getPhotosensitiveList2402() {
        return photosensitiveList2402;
    }

    public int getPhotosensitiveState() {
        return photosensitiveState;
    }

    public void setPhotosensitiveState(int photosensitiveState) {
        this.photosensitiveState = photosensitiveState;
    }

    public int getBaud2410D_B() {
        return baud2410D_B;
    }

    public void setBaud2410D_B(int baud2410D_B) {
        this.baud2410D_B = baud2410D_B;
    }

    public int getSensitivity2410D_B() {
        return sensitivity2410D_B;
    }

    public void setSensitivity2410D_B(int sensitivity2410D_B) {
        this.sensitivity2410D_B = sensitivity2410D_B;
    }

    // ---- LD2460, LD6002 / LD6004, HMD02 (issue 7) ----
    /** A target the module tracks, in metres from the module: x to the right, y ahead (LD2460, LD6002). */
    public static class TargetLocateBean {
        private final float x;
        private final float y;

        public TargetLocateBean(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /** One LD6002 area, in metres. */
    public static class AreaCoordinateBean {
        private final float xMin;
        private final float xMax;
        private final float yMin;
        private final float yMax;

        public AreaCoordinateBean(float xMin, float xMax, float yMin, float yMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        public float getXMin() {
            return xMin;
        }

        public float getXMax() {
            return xMax;
        }

        public float getYMin() {
            return yMin;
        }

        public float getYMax() {
            return yMax;
        }
    }

    private java.util.List<TargetLocateBean> targetLocateList = new java.util.ArrayList<>();
    private String firmwareVersion = "";
    private String projectName = "";
    private int delayTime;
    private int lowPowerMode;
    private int sleepTime;
    private int detectionSensitivityState;
    private int triggerSpeed;
    private int installation;
    private java.util.List<AreaCoordinateBean> monitoringAreaList = new java.util.ArrayList<>();
    private java.util.List<AreaCoordinateBean> interferenceAreaList = new java.util.ArrayList<>();
    private java.util.List<Boolean> hasBodyList = new java.util.ArrayList<>();

    public int getTargetNum() {
        return targetLocateList.size();
    }

    public java.util.List<TargetLocateBean> getTargetLocateList() {
        return targetLocateList;
    }

    public void setTargetLocateList(java.util.List<TargetLocateBean> targetLocateList) {
        this.targetLocateList = targetLocateList;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getLowPowerMode() {
        return lowPowerMode;
    }

    public void setLowPowerMode(int lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getDetectionSensitivityState() {
        return detectionSensitivityState;
    }

    public void setDetectionSensitivityState(int detectionSensitivityState) {
        this.detectionSensitivityState = detectionSensitivityState;
    }

    public int getTriggerSpeed() {
        return triggerSpeed;
    }

    public void setTriggerSpeed(int triggerSpeed) {
        this.triggerSpeed = triggerSpeed;
    }

    public int getInstallation() {
        return installation;
    }

    public void setInstallation(int installation) {
        this.installation = installation;
    }

    public java.util.List<AreaCoordinateBean> getMonitoringAreaList() {
        return monitoringAreaList;
    }

    public void setMonitoringAreaList(java.util.List<AreaCoordinateBean> monitoringAreaList) {
        this.monitoringAreaList = monitoringAreaList;
    }

    public java.util.List<AreaCoordinateBean> getInterferenceAreaList() {
        return interferenceAreaList;
    }

    public void setInterferenceAreaList(java.util.List<AreaCoordinateBean> interferenceAreaList) {
        this.interferenceAreaList = interferenceAreaList;
    }

    public java.util.List<Boolean> getHasBodyList() {
        return hasBodyList;
    }

    public void setHasBodyList(java.util.List<Boolean> hasBodyList) {
        this.hasBodyList = hasBodyList;
    }

    // ---- Gyro (issue 8) ----

    // ---- Firmware upgrade (issue 9) ----
    // The LD2410 members below stand here until the LD2410 (issue 3) section that holds them
    // lands; then only the three ...Http getters stay, reading that section's gate spacing,
    // light-sensor mode and level.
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
