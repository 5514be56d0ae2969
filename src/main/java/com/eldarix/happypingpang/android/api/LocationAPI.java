/*
 * Retrofit interface whose getHotRegions POSTs a string body to the hot-regions path and returns
 * the raw response body.
 */
package com.eldarix.happypingpang.android.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LocationAPI {

    @POST("/external/games/getHotRegions")
    Call<ResponseBody> getHotRegions(@Body String request);

}
