/*
 * Stand-in for OkGo's Response (see com.lzy.okgo.OkGo): the body, the HTTP code and message; code -1
 * when no answer came (network error), with the error's text as message.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final String message;
    private final T body;

    public Response(int code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T body() {
        return body;
    }
}
