/*
 * Gson model of a server reply whose Data key carries a list of FirmwareInfoBean records.
 */
package com.elvitix.hlkradartool.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirmwareListBean {

    @SerializedName("Code")
    public int code;
    @SerializedName("Message")
    public String message;
    /**
     * This field has no SerializedName, so Gson maps the key extData here rather than ExtData as
     * in FirmwareCodeBean.
     */
    public Object extData;
    @SerializedName("Id")
    public String id;
    @SerializedName("OperationTime")
    public String operationTime;

    @SerializedName("Data")
    public List<FirmwareInfoBean> data;

}
