package com.elvitix.hlkradartool.http;

/** The server's answer to a post: a code and a message. */
public class HttpResultBean {
    /**
     * Gson fills these fields; only toString reads them.
     */
    private int code;
    private String msg;

    @Override
    public String toString() {
        return "HttpResultBean{code=" + code + ", msg='" + msg + "'}";
    }
}
