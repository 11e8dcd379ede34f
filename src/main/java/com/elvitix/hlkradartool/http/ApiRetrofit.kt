/*
 * Builds one Retrofit client with Gson JSON conversion and an RxJava call adapter, exposing three
 * server calls as Observables.
 */
package com.elvitix.hlkradartool.http

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/** The firmware server's JSON API. */
class ApiRetrofit private constructor() {
    /**
     * Each method returns an Observable whose HTTP request runs when it is subscribed.
     */
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl("http://firmware.vendor.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * Paths are relative to the base URL. typeId and languageId become query parameters, and the
     * upload bean is sent as a JSON body.
     */
    interface ApiService {
        @GET("photoServer/apiv2/queryFirmwareByType")
        fun getFirmwareInfo(@Query("typeId") typeId: String): Observable<GetFirmwareInfoBean>

        @GET("photoServer/apiv2/queryHelpByLanguage")
        fun getHelpInfo(@Query("languageId") languageId: String): Observable<HelperInfoBean>

        @POST("photoServer/apiv2/uploadModuleInfo")
        fun uploadModuleInfo(@Body bean: UploadModuleInfoBean): Observable<HttpResultBean>
    }

    companion object {
        private var instance: ApiRetrofit? = null

        @JvmStatic
        fun getInstance(): ApiRetrofit {
            // Created on the first call and reused afterwards.
            if (instance == null) {
                instance = ApiRetrofit()
            }
            return instance!!
        }
    }
}
