/*
 * Retrofit service that posts a string body to the hot-regions endpoint and returns the raw,
 * unparsed response body.
 */
package com.eldarix.happypingpang.android.locationlib.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LocationAPI {
    @POST("/external/games/getHotRegions")
    Call<ResponseBody> getHotRegions(@Body String rq);
}
