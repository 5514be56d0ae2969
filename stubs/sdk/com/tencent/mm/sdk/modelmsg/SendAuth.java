// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg), which no registry serves.
// Plain holders of a WeChat login request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
