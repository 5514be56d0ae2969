/*
 * Retrofit service with two POST calls whose request body is a JSON string; the fullscreen-ad call
 * yields a SplashAdResult and the version call a generic BaseResponse.
 */
package com.eldarix.happypingpang.android.platform.api;

import com.eldarix.happypingpang.android.libcom.net.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PlatformAPI {

    @POST("/v1/easy/version")
    Call<BaseResponse> getLatestSupportVersion(@Body String jsonBody);

    @POST("/external/media/fullscreenAd")
    Call<SplashAdResult> getFullScreenAd(@Body String jsonBody);
}
