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
}
