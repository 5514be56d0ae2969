/*
 * Retrofit service for the user screens. Each method POSTs its params object as the request body
 * to a fixed path. It returns a Call that does nothing until the caller executes or enqueues it.
 * Results come back as BaseResult subclasses or inside a CommonResponse wrapper.
 */
package com.eldarix.happypingpang.android.user.api;

import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.main.BaseResult;
import com.eldarix.happypingpang.android.user.bean.CreditLogParams;
import com.eldarix.happypingpang.android.user.bean.CreditLogResponse;
import com.eldarix.happypingpang.android.user.bean.EquipmentParams;
import com.eldarix.happypingpang.android.user.bean.MessageChannelsParams;
import com.eldarix.happypingpang.android.user.bean.UserInfoParams;
import com.eldarix.happypingpang.android.user.bean.UserInfoResponse;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelBean;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserAPI {
    @POST("/v1/user/home")
    Call<UserInfoResponse> getUserInfo(@Body UserInfoParams params);

    @POST("/v1/user/equipments/save")
    Call<BaseResult> saveEquipment(@Body EquipmentParams params);

    @POST("/v1/user/creditLog")
    Call<CreditLogResponse> creditLog(@Body CreditLogParams params);

    @POST("/external/message/getList")
    Call<CommonResponse<LinkedHashMap<String, MessageChannelBean>>> getMessageChannels(@Body MessageChannelsParams params);
}
