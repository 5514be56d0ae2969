/*
 * Shows one bulletin's content. parse takes the bulletin from the "bulletin" extra or, when there
 * are no extras, builds one from the id at the end of the intent's data URI and reports that URI
 * through ReadMessageUtil. load then sends a GET RequestBulletin with that id and renders the
 * returned HTML in the WebView behind a progress dialog. With no bulletin the activity finishes
 * and nothing is requested.
 */
package com.eldarix.happypingpang.android.activities.game;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.LoadDialogHelper;
import com.eldarix.happypingpang.android.business.Bulletin;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestBulletin;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;

public class BulletinDetailActivity extends Activity implements View.OnClickListener
{
	private final static String TAG="BulletinDetailActivity";
	
	private BulletinDetailActivity mActivity;
	private TextView mTextView_Title;
	private ImageView mImageView_Back,
					  mImageView_Search;
	
	private WebView mWebView;			//将通告内容嵌入html，再通过WebView显示
	
	private Bulletin mBulletin;
	
	private JSONInterface mJsonInterface;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.bulletin_detail);
		init();
	}


	private void init()
	{
		findViews();
		setListeners();
		parse();
		
		// parse may already have called finish, and this check keeps load from running in that
		// case.
		if(mBulletin!=null)
		{
			load();
		}
	}

	
	private void findViews()
	{
		mTextView_Title=(TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.notice_detail);
		mTextView_Title.setSelected(true);
		mImageView_Back=(ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search=(ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		mImageView_Search.setEnabled(false);
		
		mWebView=(WebView) findViewById(R.id.webview);
	}
	
	
	private void setListeners()
	{
		mImageView_Back.setOnClickListener(this); 
		mImageView_Search.setOnClickListener(this);
	}
	
	
	private void parse()
	{
		Intent intent=getIntent();
		if(intent!=null)
		{
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				mBulletin=Bulletin.createFromBundle(bundle, "bulletin");
				
			}
			else
			{
				// An exception thrown before mBulletin is set leaves it null, so the check below
				// finishes the activity.
				try
				{
					Uri uri=intent.getData();
					if(uri!=null)
					{
						long gameId=ContentUris.parseId(uri);//失败时返回-1
						
						mBulletin=new Bulletin();
						mBulletin.id=(int)gameId;
					}
					
					//通知下云端，最后阅读信息
					ReadMessageUtil.readMsg(this, uri);
				}
				catch(Exception e)
				{
					
				}
			}
		}
		
		if(mBulletin==null)
		{
			finish();
			return;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	/**
	 * The JSONInterface and the progress dialog are created on the first call and reused
	 * afterwards. The dialog is dismissed on every result, but the page is loaded only for a
	 * non-empty one; with a null base URL the string is rendered as UTF-8 HTML. JavaScript and a
	 * WebChromeClient are enabled after the load call.
	 */
	private void load()
	{
		RequestBulletin requestBulletin=new RequestBulletin();
		
		requestBulletin.mBulletinId = mBulletin.id;
		
		if(mJsonInterface==null)
		{
			mJsonInterface = new JSONInterface();
			mJsonInterface.setHttpMethod("GET");
		}
			
		if(mProgressDialog==null)
		{
			String title = getString(R.string.please_wait);
			String content = getString(R.string.loading);
			mProgressDialog = LoadDialogHelper.getProgressDialog(mActivity,title ,content ,null );
			
		}
		mProgressDialog.show();
		
		mJsonInterface.sendRequest(requestBulletin, new JSONInterface.OnResultReceivedListener() {
			@Override
			public void onResultReceived(String result) {
				mProgressDialog.dismiss();
				
				if(result!=null&&result.length()>0)
				{
					mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8",null); 
					//打开WebView控件的JavaScript支持功能
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setWebChromeClient(new WebChromeClient());
				}
			}
		});
	}
	
	
	

	@Override
	public void onClick(View view) {
		if(view==mImageView_Back)
		{
			onBackPressed();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	

}
