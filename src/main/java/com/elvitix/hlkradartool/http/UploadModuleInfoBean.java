/*
 * Request body for ApiService.uploadModuleInfo, holding details of the connected radar, the phone
 * and the app, plus a set of radar configuration values. Every field is a String with a plain
 * getter and setter and no checks, so the caller decides how numbers such as distances or
 * durations are written. Fields that are never set stay null.
 */
package com.elvitix.hlkradartool.http;

/**
 * 上传模块信息实体
 */
public class UploadModuleInfoBean {
    private String firmwareVersion;//雷达固件版本
    private String devBleName;//雷达蓝牙名称
    private String devModel;//雷达型号
    private String sysVersion;//手机系统版本
    private String mac;
    private String appVersion;//APP版本
    private String phoneModel;//手机型号

    /**
     * From here down, the fields carry the radar's configuration readings, each kept as text
     * exactly as the caller supplies it.
     */
    private String triggerSpacing;//触发间隔
    private String unDuration;//无人持续时间
    private String photosensitiveStatus;//光敏配置
    private String photosensitive;//光敏输入值
    private String detectStillness;//检测静止距离
    private String detectMotion;//检测动态距离
    private String defaultLevel;//默认上线
    private String detectionNum;//检测次数

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDefaultLevel() {
        return defaultLevel;
    }

    public void setDefaultLevel(String defaultLevel) {
        this.defaultLevel = defaultLevel;
    }

    public String getDetectionNum() {
        return detectionNum;
    }

    public void setDetectionNum(String detectionNum) {
        this.detectionNum = detectionNum;
    }

    public String getDetectMotion() {
        return detectMotion;
    }

    public void setDetectMotion(String detectMotion) {
        this.detectMotion = detectMotion;
    }

    public String getDetectStillness() {
        return detectStillness;
    }

    public void setDetectStillness(String detectStillness) {
        this.detectStillness = detectStillness;
    }

    public String getDevBleName() {
        return devBleName;
    }

    public void setDevBleName(String devBleName) {
        this.devBleName = devBleName;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * The accessor names keep mac in lower case, as getmac and setmac, not getMac and setMac.
     */
    public String getmac() {
        return mac;
    }

    public void setmac(String mac) {
        this.mac = mac;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhotosensitive() {
        return photosensitive;
    }

    public void setPhotosensitive(String photosensitive) {
        this.photosensitive = photosensitive;
    }

    public String getPhotosensitiveStatus() {
        return photosensitiveStatus;
    }

    public void setPhotosensitiveStatus(String photosensitiveStatus) {
        this.photosensitiveStatus = photosensitiveStatus;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getTriggerSpacing() {
        return triggerSpacing;
    }

    public void setTriggerSpacing(String triggerSpacing) {
        this.triggerSpacing = triggerSpacing;
    }

    public String getUnDuration() {
        return unDuration;
    }

    public void setUnDuration(String unDuration) {
        this.unDuration = unDuration;
    }
}
