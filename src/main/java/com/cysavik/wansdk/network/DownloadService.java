/*
 * Retrofit interface that GETs an absolute URL and returns its raw body, streamed instead of read
 * into memory first.
 */
package com.cysavik.wansdk.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
