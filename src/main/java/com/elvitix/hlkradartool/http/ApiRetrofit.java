package com.elvitix.hlkradartool.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of ApiService, on ApiConstant.BASE_SERVER_URL (or the server the setting
 * names, made again when the setting changes), with Gson and RxJava 1 Observables.
 */
public class ApiRetrofit {
    private static ApiRetrofit instance;
    private final String baseUrl;
    private final ApiService apiService;

    private ApiRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
        // Retrofit rejects a base URL that does not end in '/'.
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiRetrofit getInstance() {
        // The server is read on every call, so a changed setting applies to the next call.
        String baseUrl = ApiConstant.server(ApiConstant.BASE_SERVER_URL);
        // Callers still holding an older ApiService keep using the old server.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ApiRetrofit(baseUrl);
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
