// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg), which no registry serves.
// Plain holder of a shared image.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
