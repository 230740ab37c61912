/*
 * Retrofit interface for the single form POST to sdk that OneHttpClient uses for every action,
 * decoded as a generic map.
 */
package com.cysavik.wansdk.network;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OneService {

    @FormUrlEncoded
    @POST("sdk")
    Observable<Map<String, Object>> request(@FieldMap Map<String, Object> params);
}
