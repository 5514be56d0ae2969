/*
 * Displays one bulletin in a WebView. onCreate runs init, which finds the views and wires the back
 * button. parse then takes the bulletin from the "bulletin" extras bundle, or from the id at the
 * end of the intent's data URI, and finishes the activity when neither gives one. load sends a GET
 * RequestBulletin for that id through a JSONInterface created on first use, shows a progress
 * dialog until the result arrives, and renders any non-empty response as HTML. onResume and
 * onPause report the page start and end to MobclickAgent under TAG.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoadDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestBulletin;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.umeng.analytics.MobclickAgent;

public class BulletinDetailActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "BulletinDetailActivity";

	/**
	 * Set to this in onCreate and passed to LoadDialogHelper as the dialog's context.
	 */
	private BulletinDetailActivity mActivity;
	
	private ProgressDialog mProgressDialog;
	
	private WebView mWebView;
	private ImageView mImageView_Back, mImageView_Search;
	private TextView mTextView_Title;
	
	private Bulletin mBulletin;
	private JSONInterface mJsonInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.bulletin_detail);
		init();
	}
	
	private void init() {
		findViews();
		setListeners();
		parse();
		load();
	}
	
	private void findViews() {
		mTextView_Title = (TextView)findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.notice_detail);
		mTextView_Title.setSelected(true);
		mImageView_Back = (ImageView)findViewById(R.id.iv_titlebar_back);
		
		mImageView_Search = (ImageView)findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		mImageView_Search.setEnabled(false);
		
		mWebView = (WebView) findViewById(R.id.webview);
	}
	
	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);
	}
	
	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Extras take priority: when a bundle exists the URI is never examined, and mBulletin
			// is whatever createFromBundle gives.
			if (bundle != null) {
				mBulletin = Bulletin.createFromBundle(bundle, "bulletin");
			} else {
				try {
					Uri uri = intent.getData();
					if (uri != null) {
						// parseId reads the last path segment as a number, so a URI ending in /42
						// gives id 42; a non-numeric segment throws, the empty catch below
						// swallows it, and mBulletin stays null.
						long id = ContentUris.parseId(uri);
						mBulletin = new Bulletin();
						mBulletin.id = (int) id;
					}
					// Runs whether or not uri was null; any exception it throws is also swallowed.
					ReadMessageUtil.readMsg(this, uri);
				} catch (Exception e) {
				}
			}
		}
		if (mBulletin == null) {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void load() {
		// parse() already finished the activity when there is no bulletin
		if (mBulletin == null) {
			return;
		}
		RequestBulletin req = new RequestBulletin();
		req.mBulletinId = mBulletin.id;
		if (mJsonInterface == null) {
			mJsonInterface = new JSONInterface();
			mJsonInterface.setHttpMethod("GET");
		}
		if (mProgressDialog == null) {
			String title = getString(R.string.please_wait);
			String message = getString(R.string.loading);
			mProgressDialog = LoadDialogHelper.getProgressDialog(mActivity, title, message, null);
		}
		mProgressDialog.show();
		mJsonInterface.sendRequest(req, new JSONInterface.OnResultReceivedListener() {
			
			@Override
			public void onResultReceived(String res) {
				// The dialog is dismissed on every result, including null or empty responses,
				// which leave the WebView blank.
				mProgressDialog.dismiss();
				if (res != null && res.length() > 0) {
					// A null base URL with the text/html and utf-8 arguments renders the response
					// string directly as the page content.
					mWebView.loadDataWithBaseURL(null, res, "text/html", "utf-8", null); 
					mWebView.getSettings().setJavaScriptEnabled(true); 
					mWebView.setWebChromeClient(new WebChromeClient()); 
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Back) {
			onBackPressed();
		} else if (v == mImageView_Search) {
			
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
