/*
 * Gson model of a server reply that wraps a single firmware record: each field maps the
 * capitalised JSON key in its SerializedName, and Data holds the FirmwareInfoBean.
 */
package com.elvitix.hlkradartool.http;

import com.google.gson.annotations.SerializedName;

public class FirmwareCodeBean {

    @SerializedName("Data")
    public FirmwareInfoBean data;
    @SerializedName("Code")
    public int code;
    @SerializedName("Message")
    public String message;
    @SerializedName("ErrCode")
    public int errCode;
    @SerializedName("ExtData")
    public Object extData;
    @SerializedName("Id")
    public String id;
    @SerializedName("OperationTime")
    public String operationTime;

}
