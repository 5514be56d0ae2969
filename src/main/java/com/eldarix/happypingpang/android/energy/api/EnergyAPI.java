/*
 * Declares the HTTP endpoints the energy screens call, as a Retrofit interface: Retrofit generates
 * the implementation, and each method returns a Call that the caller runs once with execute or
 * enqueue. Every endpoint is a POST. Methods with a @Body parameter send that object through the
 * converter the Retrofit instance was built with, while the others send an empty body. Results
 * come back in one of three shapes: as CommonResponse wrapping a payload, as BaseResult subclasses
 * carrying a data field, or, for getTopCompany, as a plain holder.
 */
package com.eldarix.happypingpang.android.energy.api;

import com.eldarix.happypingpang.android.bluetooth.bean.BindDeviceParams;
import com.eldarix.happypingpang.android.bluetooth.bean.BindDeviceResp;
import com.eldarix.happypingpang.android.bluetooth.bean.CommonParams;
import com.eldarix.happypingpang.android.energy.bean.DataSyncBean;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdParams;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyBeanResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyCoinResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyDataSyncParams;
import com.eldarix.happypingpang.android.energy.bean.EnergyRecentRecordsResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyUserIdParams;
import com.eldarix.happypingpang.android.energy.bean.ProductResponse;
import com.eldarix.happypingpang.android.energy.bean.TimeSyncResponse;
import com.eldarix.happypingpang.android.energy.bean.TopCompanyResponse;
import com.eldarix.happypingpang.android.energy.bean.TopFriend;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EnergyAPI {
    @POST("/external/Devices/getTopFriend")
    Call<CommonResponse<TopFriend>> getTopfriend();

    @POST("/external/Devices/getTopCompany")
    Call<TopCompanyResponse> getTopCompany();

    @POST("/external/Devices/deviceBind")
    Call<CommonResponse> bindDevice(@Body BindDeviceParams params);

    @POST("/external/Devices/disbind")
    Call<CommonResponse> unbindDevice(@Body CommonParams params);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path.
     * Paths that start with "/" replace that path and resolve from the host root, so the two forms
     * reach the same place only when the base URL has no path.
     */
    @POST("external/Devices/sumRecord")
    Call<EnergyBeanResponse> sumRecord(@Body EnergyUserIdParams params);

    @POST("external/Coins/coinNumber")
    Call<EnergyCoinResponse> getCoins(@Body EnergyUserIdParams params);

    @POST("external/ExchangeCenter/getInstantProduct")
    Call<ProductResponse> getInstantProduct(@Body EnergyUserIdParams params);

    @POST("/external/ExchangeCenter/getHotProduct")
    Call<ProductResponse> getHotProduct(@Body EnergyUserIdParams params);

    @POST("/external/Devices/userBindStat")
    Call<CommonResponse<BindDeviceResp>> getBindState(@Body CommonParams params);

    @POST("external/Devices/dataSync")
    Call<CommonResponse<DataSyncBean>> dataSync(@Body EnergyDataSyncParams params);

    @POST("external/Devices/timeSync")
    Call<TimeSyncResponse> timeSync();

    @POST("external/Devices/getTodayRecord")
    Call<EnergyBeanResponse> todayRecord(@Body EnergyUserIdParams params);

    @POST("external/Devices/recentRecords")
    Call<EnergyRecentRecordsResponse> recentRecords(@Body EnergyUserIdParams params);

    @POST("/external/media/exchangecenterAd")
    Call<EnergyAdResponse> getEnergyAd(@Body EnergyAdParams params);

    /**
     * Same path as getEnergyAd, but with the query fixed to pop_ad=true and no request body.
     */
    @POST("/external/media/exchangecenterAd?pop_ad=true")
    Call<EnergyAdResponse> getPopAd();
}
