package com.eldarix.happypingpang.oldandroid.activities;

import com.eldarix.happypingpang.oldandroid.widget.base.BaseWebViewActivity;

import org.json.JSONObject;

/**
 * The general web page screen, opened by eldarix://webview/<url> links and the launch helpers of
 * BaseWebViewActivity. The base answers every page message this screen knows.
 */
public class WebViewActivity extends BaseWebViewActivity {

	@Override
	protected void onMessageFromJs(JSONObject message, String handlerName, String json) {
	}
}
