package com.elvitix.hlkradartool.data;

import com.google.gson.annotations.SerializedName;

/** The server's answer to the app version check: Code 1 when a newer app is offered, with a Message. */
public class CheckAppVersionBean {
    /**
     * The JSON keys are capitalised, hence SerializedName. A missing Code reads as 0.
     */
    @SerializedName("Code")
    private int code;
    /**
     * Object, so Gson takes whatever JSON type arrives here.
     */
    @SerializedName("Message")
    private Object message;

    public int getCode() {
        return code;
    }

    public Object getMessage() {
        return message;
    }
}
