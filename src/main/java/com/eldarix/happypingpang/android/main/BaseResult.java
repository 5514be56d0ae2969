/*
 * Common fields of server replies; isOk counts only code "00001" as success and otherwise picks a
 * message and shows it as a long toast.
 */
package com.eldarix.happypingpang.android.main;

import android.widget.Toast;

import java.io.Serializable;

public class BaseResult implements Serializable {

	public String code;
	public String msg;
	private String message;
	private String ERRMSG;
	public String evn;
	public long time;

	public boolean isOk() {
		if (code == null || !code.equals("00001")) {
			// msg itself is overwritten, so later getMsg calls return the fallback text.
			if (msg == null) {
				msg = message;
			}
			if (msg == null && message == null) {
				msg = ERRMSG;
			}
			// Uses the application context, so it needs no Activity but must run on a thread with
			// a Looper.
			Toast.makeText(com.eldarix.happypingpang.oldandroid.SportsApp.mApplicatonContext, msg, Toast.LENGTH_LONG)
					.show();

			return false;
		}
		return true;
	}


	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}

}
