/*
 * Base for server responses: stores a status code and three possible message fields, and isOk
 * turns the code into a success flag.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.SportsApp;

public class DTOBase {
	private String code;
	private String msg;
    private String message;
    private String ERRMSG;
	
    /**
     * Only the code "00001" succeeds, and a null code fails; on failure msg falls back to message,
     * then to ERRMSG, is stored back, and is shown as a long Toast, so call this on a thread with
     * a Looper.
     */
    public boolean isOk(){
    	boolean flag=true;
    	if(code==null||!code.equals("00001")){
    		if(msg==null)msg=message;
    		if(msg==null&&message==null)msg=ERRMSG;
    		Toast.makeText(SportsApp.mApplicatonContext, msg, Toast.LENGTH_LONG).show();
    		flag=false;
    	}else{
    		flag=true;
    	}
    	return flag;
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
