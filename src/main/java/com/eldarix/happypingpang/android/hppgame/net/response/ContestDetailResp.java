/*
 * Reply type of getContestInfo, which adds a contest info data field to BaseResponse.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import com.eldarix.happypingpang.android.hppgame.bean.ContestInfoBean;
import com.eldarix.happypingpang.android.libcom.net.BaseResponse;

public class ContestDetailResp extends BaseResponse {
    public ContestInfoBean data;
}
