// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), which no registry serves.
// A request to WeChat (a share or a login); plain holder.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
