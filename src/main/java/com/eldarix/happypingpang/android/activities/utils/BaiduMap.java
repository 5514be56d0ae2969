/*
 * Wraps the Baidu map SDK's BMapManager: initEngineManager creates it once and initialises it with
 * the key, showing a toast if init fails, and onTerminate destroys it.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.eldarix.happypingpang.android.main.SportsApp;

public class BaiduMap {
	public BMapManager mBMapManager = null;
	private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

	

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		
		// init runs on every call, even when the manager already exists.
		if (!mBMapManager.init(BAIDU_MAP_KEY,new MyGeneralListener())) {
			Toast.makeText(SportsApp.mAppInstance.getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();

		}
	}

	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			// Nulling the field lets a later initEngineManager build a fresh manager.
			mBMapManager = null;
		}
		
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300 表示授权Key验证未通过
						if (iError == 300) {
							
							Toast.makeText(SportsApp.mAppInstance,
									"请在 DemoApplication.java文件输入正确的授权Key！",
									Toast.LENGTH_LONG).show();
						 
						}
		}

	}

}
