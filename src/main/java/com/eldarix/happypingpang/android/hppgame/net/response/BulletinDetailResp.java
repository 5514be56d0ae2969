/*
 * Reply type of getBulletin: it extends BaseResponse with a data field that holds the bulletin
 * detail.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import com.eldarix.happypingpang.android.hppgame.bean.BulletinDetailBean;
import com.eldarix.happypingpang.android.libcom.net.BaseResponse;

public class BulletinDetailResp extends BaseResponse {
    public BulletinDetailBean data;
}
