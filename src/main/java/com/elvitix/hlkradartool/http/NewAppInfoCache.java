/*
 * Serializable holder for a file's metadata (name, path, size, ids, remark). Besides plain getters
 * and setters, it has two helpers: one derives a version string from file_name, and the other
 * derives a megabyte string from file_size.
 */
package com.elvitix.hlkradartool.http;

import java.io.Serializable;

public class NewAppInfoCache implements Serializable {
    /**
     * Every String field starts empty rather than null, so getVersionInfo can run before
     * setFile_name; passing null to setFile_name makes it throw NullPointerException.
     */
    private String create_date = "";
    private String file_name = "";
    private String file_path = "";
    private int file_size = 0;
    private String file_suffix = "";
    private String firmware_id = "";
    private String is_new = "";
    private String remark = "";
    private String type_id = "";


    /**
     * Takes the text between the last '_' and the last '.' after it, so "radar_V1.2.3.bin" gives
     * "V1.2.3". A name with no '_' or no '.' returns "0.0.0", and a name with no '.' after its
     * last '_' makes substring(0, -1) throw.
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
     * Divides the byte count by 1048576 in float and formats two decimals in the default locale,
     * so 1572864 gives "1.50MB".
     */
    public String getFileSizeInfo() {
        return String.format("%.2f", (float) file_size / (1024 * 1024)) + "MB";
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public int getFile_size() {
        return file_size;
    }

    public String getFile_suffix() {
        return file_suffix;
    }

    public String getFirmware_id() {
        return firmware_id;
    }

    public String getIs_new() {
        return is_new;
    }

    public String getRemark() {
        return remark;
    }

    public String getType_id() {
        return type_id;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public void setFile_suffix(String file_suffix) {
        this.file_suffix = file_suffix;
    }

    public void setFirmware_id(String firmware_id) {
        this.firmware_id = firmware_id;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
