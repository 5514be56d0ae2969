/*
 * Reply type of getGamePhotos; its data field holds one page of photos.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import com.eldarix.happypingpang.android.libcom.net.BaseResponse;

public class GamePhotosResp extends BaseResponse {
    public GamePhotosData data;
}
