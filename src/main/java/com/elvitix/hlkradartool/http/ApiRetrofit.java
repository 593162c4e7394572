package com.elvitix.hlkradartool.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of ApiService, on ApiConstant.BASE_SERVER_URL, with Gson and RxJava 1 Observables. */
public class ApiRetrofit {
    private static ApiRetrofit instance;
    private final ApiService apiService;

    private ApiRetrofit() {
        apiService = new Retrofit.Builder()
                .baseUrl(ApiConstant.server(ApiConstant.BASE_SERVER_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiRetrofit getInstance() {
        if (instance == null) {
            instance = new ApiRetrofit();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
