/*
 * Shows one help page from the bundled asset HTML files in a WebView. init reads an optional
 * HelpItem from the intent's "help_item" extra. load runs in onStart and picks the page by the
 * item's id, or the first page when no item was passed.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.HelpItem;

public class HelpCenterActivity extends Activity {
	private static final String URL_1 = "file:///android_asset/help_center1.htm";
	private static final String URL_2 = "file:///android_asset/help_center2.htm";
	private static final String URL_3 = "file:///android_asset/help_center3.htm";
	private static final String URL_4 = "file:///android_asset/help_center4.htm";
	private static final String URL_5 = "file:///android_asset/help_center5.htm";
	private static final String URL_6 = "file:///android_asset/help_center6.htm";
	private static final String URL_7 = "file:///android_asset/help_center7.htm";
	private static final String URL_8 = "file:///android_asset/help_center8.htm";
	private static final String URL_9 = "file:///android_asset/help_center9.htm";
	private static final String URL_10 = "file:///android_asset/help_center10.htm";
	private static final String URL_11 = "file:///android_asset/help_center11.htm";
	private static final String URL_12 = "file:///android_asset/help_center12.htm";
	private static final String URL_13 = "file:///android_asset/help_center13.htm";
	private static final String URL_14 = "file:///android_asset/help_center14.htm";
	private static final String URL_15 = "file:///android_asset/help_center15.htm";
	private static final String URL_16 = "file:///android_asset/help_center16.htm";
	
	/**
	 * Index i holds help_center(i+1).htm, so it matches the HelpItem ids HelpCenterListActivity
	 * assigns from list positions 0 through 15.
	 */
	private static final String[] URLS = {
		URL_1, URL_2, URL_3, URL_4,
		URL_5, URL_6, URL_7, URL_8,
		URL_9, URL_10, URL_11, URL_12,
		URL_13, URL_14, URL_15, URL_16
	};
	
	private TextView mTextView_Title;
	private ImageView mImageView_Back;
	private ImageView mImageView_Search;
	private WebView mWebView;
	
	private HelpItem mHelpItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);		
		init();
	}
	
	private void init(){
		findViews();
		// With no extras, mHelpItem stays null and load shows URL_1.
		Bundle b = getIntent().getExtras();
		if(null != b){
			mHelpItem = HelpItem.createFromBundle(b, "help_item");
		}
	}
	
	private void findViews(){
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.help_center);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mImageView_Back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HelpCenterActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		// load runs in onStart, so the page is reloaded each time the activity becomes visible
		// again, not only when it is created.
		super.onStart();
		load();
	}
	
	private void load(){
		// The asset pages are decoded as GBK, at 250 percent initial scale and with no horizontal
		// scrollbar.
		mWebView.getSettings().setDefaultTextEncodingName("GBK");
		mWebView.setInitialScale(250);
		mWebView.setHorizontalScrollBarEnabled(false);
		String url = URL_1;
		if(null != mHelpItem){
			// For example, id 2 loads help_center3.htm; an id of 16 or more, or a negative id,
			// throws ArrayIndexOutOfBoundsException.
			url = URLS[mHelpItem.id];
		}
		mWebView.loadUrl(url);
	}
}
