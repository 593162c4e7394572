/*
 * Serializable holder for one entry of a file version list. It works like NewAppInfoCache, but
 * create_date is a long, both ids are ints, and it adds an english text, a version type and a
 * selected flag. The same two helpers derive a version string from file_name and a megabyte string
 * from file_size.
 */
package com.elvitix.hlkradartool.http;

import java.io.Serializable;

public class VersionListInfoCache implements Serializable {
    private long create_date;
    /**
     * The String fields are not initialised, so they stay null until set; getVersionInfo throws
     * NullPointerException if file_name was never set.
     */
    private String file_name;
    private String file_path;
    private int file_size;
    private String file_suffix;
    private int firmware_id;
    private String is_new;
    private String remark;
    private String english;
    private int type_id;

    /**
     * Each new object starts with 2 until setVersionType changes it; the class itself gives no
     * meaning to any value.
     */
    private int versionType = 2;//版本类型

    /**
     * Starts unselected and is changed through setSelect.
     */
    private boolean isSelect = false;

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public String getFile_suffix() {
        return file_suffix;
    }

    public void setFile_suffix(String file_suffix) {
        this.file_suffix = file_suffix;
    }

    public int getFirmware_id() {
        return firmware_id;
    }

    public void setFirmware_id(int firmware_id) {
        this.firmware_id = firmware_id;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public int getType_id() {
        return type_id;
    }

    public boolean isSelect() {
        return isSelect;
    }


    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    /**
     * Follows the same rule as NewAppInfoCache.getVersionInfo: "fw_2.0.1.bin" yields "2.0.1", and
     * a name lacking '_' or '.' yields "0.0.0". A name with no '.' after its last '_' throws.
     */
    public String getVersionInfo() {
        String version = "0.0.0";
        if (file_name.indexOf("_") >= 0 && file_name.indexOf(".") >= 0) {
            String str = file_name.substring(file_name.lastIndexOf("_") + 1);
            return str.substring(0, str.lastIndexOf("."));
        }
        return version;
    }

    /**
     * Divides the byte count by 1048576 as a float and formats two decimals in the default locale,
     * so 524288 gives "0.50MB".
     */
    public String getFileSizeInfo() {
        return String.format("%.2f", (float) file_size / (1024 * 1024)) + "MB";
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
}
