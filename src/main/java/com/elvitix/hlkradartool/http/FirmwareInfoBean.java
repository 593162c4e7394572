/*
 * Gson model of one firmware record; it is Serializable, so it can be stored or passed on as a
 * serialised object.
 */
package com.elvitix.hlkradartool.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FirmwareInfoBean implements Serializable {

    @SerializedName("Name")
    public String name;
    @SerializedName("SVersions")
    public String sVersions;
    @SerializedName("Remarks")
    public String remarks;
    @SerializedName("FileSize")
    public int fileSize;
    @SerializedName("OType")
    public int oType;
    @SerializedName("CreateTime")
    public String createTime;
    @SerializedName("FilePath")
    public String filePath;

    /**
     * This field has no SerializedName, so Gson matches a JSON key named isSelect; if the reply
     * lacks that key, the field stays false.
     */
    public boolean isSelect;
}
