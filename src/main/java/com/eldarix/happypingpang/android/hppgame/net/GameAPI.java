/*
 * Declares the Retrofit endpoints for matches, contests, photos, bulletins, a user's games and
 * contest enrollment, each sent as a POST with a request object as the body. Each method only
 * builds a Call, and nothing goes over the network until the caller executes or enqueues it.
 * Replies come in three shapes: a CommonResponse with a typed payload, a BaseResponse subclass
 * with its own data field, or a BaseOldResponse.
 */
package com.eldarix.happypingpang.android.hppgame.net;

import com.eldarix.happypingpang.android.hppgame.bean.GameRepliesBean;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.bean.MatchItemBean;
import com.eldarix.happypingpang.android.hppgame.bean.MyAttendedMatchBean;
import com.eldarix.happypingpang.android.hppgame.net.request.BulletinDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.request.ContestDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollCancelParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollDoubleParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollMemberslParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollSingleParams;
import com.eldarix.happypingpang.android.hppgame.net.request.GamePhotosParams;
import com.eldarix.happypingpang.android.hppgame.net.request.MatchDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.request.MatchesParams;
import com.eldarix.happypingpang.android.hppgame.net.request.MyGamesParams;
import com.eldarix.happypingpang.android.hppgame.net.response.BulletinDetailResp;
import com.eldarix.happypingpang.android.hppgame.net.response.ContestDetailResp;
import com.eldarix.happypingpang.android.hppgame.net.response.EnrollSingleResp;
import com.eldarix.happypingpang.android.hppgame.net.response.GamePhotosResp;
import com.eldarix.happypingpang.android.hppgame.net.response.MatchesData;
import com.eldarix.happypingpang.android.libcom.net.BaseOldResponse;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface GameAPI {
    /**
     * A leading slash makes Retrofit resolve each path against the host root, so any path segment
     * in the base URL is dropped.
     */
    @POST("/v1/matches")
    Call<CommonResponse<MatchesData>> getMatches(@Body MatchesParams params);

    @POST("/v1/matches/detail")
    Call<CommonResponse<MatchDetailBean>> getMatchDetail(@Body MatchDetailParams params);

    @POST("/v1/matches/contestInfo")
    Call<ContestDetailResp> getContestInfo(@Body ContestDetailParams params);

    /**
     * Takes the same MatchDetailParams as getMatchDetail, so one params object can serve both
     * calls.
     */
    @POST("/v1/matches/replies")
    Call<CommonResponse<GameRepliesBean>> getMatchCommentSummary(@Body MatchDetailParams params);

    @POST("/v1/matches/photos")
    Call<GamePhotosResp> getGamePhotos(@Body GamePhotosParams params);

    @POST("/v1/matches/bulletinDetail")
    Call<BulletinDetailResp> getBulletin(@Body BulletinDetailParams params);

    /**
     * The user id is placed in the URL path here, while MyGamesParams also carries its own user_id
     * field in the body.
     */
    @POST("/v1/user/enrolledGames/{userid}")
    Call<CommonResponse<ArrayList<MyAttendedMatchBean>>> getEnrolledGames(@Path("userid") String userId, @Body MyGamesParams params);

    @POST("/v1/user/createdGames/{userid}")
    Call<CommonResponse<ArrayList<MatchItemBean>>> getCreatedGames(@Path("userid") String userId, @Body MyGamesParams params);

    /**
     * The raw CommonResponse has no type argument, so its payload is not given a concrete type.
     */
    @POST("/v1/enroll/members")
    Call<CommonResponse> getEnrollMembers(@Body EnrollMemberslParams params);

    /**
     * All three enrollment calls sit under /external and reply with BaseOldResponse or a subclass
     * of it, not CommonResponse.
     */
    @POST("/external/contests/enroll")
    Call<EnrollSingleResp> enrollSingle(@Body EnrollSingleParams params);

    @POST("/external/contests/saveDouble")
    Call<BaseOldResponse> enrollDouble(@Body EnrollDoubleParams params);

    @POST("/external/contests/cancel")
    Call<BaseOldResponse> cancellApply(@Body EnrollCancelParams bean);
}
