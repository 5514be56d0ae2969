/*
 * Retrofit interface with two POST endpoints: a banner list returned as a raw body, and a version
 * check whose JSON is wrapped in CommonResponse.
 */
package com.eldarix.happypingpang.android.libcom.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommonAPI {

    @POST("/external/media/bannerList")
    Call<ResponseBody> getBannerList(@Body String body);

    @POST("/v1/version")
    Call<CommonResponse<CheckUpdateResp>> checkUpdate(@Body CheckUpdateParam param);
}
