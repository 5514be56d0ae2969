/*
 * Generic response wrapper whose isOk treats code "00001" as success; on any other code it fills
 * msg from fallback fields and can show it in a Toast.
 */
package com.eldarix.happypingpang.android.libcom.net;

import android.content.Context;
import android.widget.Toast;

public class CommonResponse<T> {
    public String code;
    public String msg;
    public String evn;
    public Long time;
    public T data;

    private String message;  //消息详情
    private String ERRMSG;  //消息详情


    public boolean isOk() {
        return isOk(null);
    }

    public boolean isOk(Context context) {
        if (code != null && "00001".equals(code)) {
            return true;
        }

        if (msg == null) {
            msg = message;
        }

        // This runs only when msg and message are both null, so ERRMSG is the last fallback.
        if (msg == null && message == null) {
            msg = ERRMSG;
        }

        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        return false;
    }
}
