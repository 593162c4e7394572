/*
 * Declares the Retrofit calls to the firmware server: two GET queries and one POST, each returning
 * an RxJava Observable that emits the parsed reply bean. The paths start with '/', so Retrofit
 * resolves them from the host root of its base URL.
 */
package com.elvitix.hlkradartool.http;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
    /**
     * 查询最新版本信息
     */
    @GET("/photoServer/apiv2/queryFirmwareByType")
    Observable<GetFirmwareInfoBean> getFirmwareInfo(@Query("typeId") String type_id);

    /**
     * 查询帮助信息
     */
    @GET("/photoServer/apiv2/queryDocumentByCode")
    Observable<HelperInfoBean> getHelpInfo(@Query("itemCode") String itemCode);

    /**
     * Sends the UploadModuleInfoBean as the request body and emits the server's HttpResultBean
     * reply.
     */
    @POST("/photoServer/apiv2/addRadarLog")
    Observable<HttpResultBean> uploadModuleInfo(@Body UploadModuleInfoBean info);
}
