/*
 * Stand-in for OkGo's Request (see com.lzy.okgo.OkGo): collects tag, headers and parameters, then
 * runs the call on OkHttp and answers the StringCallback on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

/**
 * The setters return the subclass type so calls chain. The answer body is read on OkHttp's thread
 * before posting. onError receives non-2xx answers with their body, or code -1 with no body when
 * the call fails.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode mode) {
        return (R) this;
    }

    public R headers(String name, String value) {
        headers.set(name, value);
        return (R) this;
    }

    public R params(String name, String value) {
        params.put(name, value);
        return (R) this;
    }

    public R params(String name, int value) {
        return params(name, String.valueOf(value));
    }

    protected abstract okhttp3.Request.Builder build();

    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request = build().headers(headers.build()).tag(tag).build();
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<>(-1, String.valueOf(e.getMessage()), null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body() == null ? null : response.body().string();
                Response<String> answer = new Response<>(response.code(), response.message(), body);
                main.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(answer);
                    } else {
                        callback.onError(answer);
                    }
                });
            }
        });
    }
}
