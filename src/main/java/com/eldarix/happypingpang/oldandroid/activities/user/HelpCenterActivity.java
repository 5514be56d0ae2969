/*
 * Shows one bundled HTML help page in a WebView. The page is chosen by the id of a HelpItem passed
 * under "help_item", and the first page is used when no extras are given. init reads the item once
 * in onCreate, and load runs in onStart, so the page is loaded again each time the screen becomes
 * visible.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.HelpItem;

/**
 * 帮助中心
 * 
 */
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
     * Ordered so that index i holds help_center(i+1).htm. For example, item id 0 loads
     * help_center1.htm and id 15 loads help_center16.htm.
     */
    private static final String[] URLS = new String[] {
        URL_1, URL_2, URL_3, URL_4, URL_5,
        URL_6, URL_7, URL_8, URL_9, URL_10,
        URL_11, URL_12, URL_13, URL_14, URL_15,
        URL_16
    };
    
    private TextView mTextView_Title;
    private ImageView mImageView_Back;
    private ImageView mImageView_Search;
    
    private WebView mWebView;
    
    /**
     * Stays null when the intent carries no extras, which selects URL_1.
     */
    private HelpItem mHelpItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_center);
        init();
    }

    private void init() {
        findViews();
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when nothing was attached, so the item is read only when a bundle
        // exists.
        if (bundle != null) {
            mHelpItem = HelpItem.createFromBundle(bundle, "help_item");
        }
    }
    
    private void findViews() {
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.help_center);
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
        // This screen has no search, so the button is hidden but keeps its space in the title bar.
        mImageView_Search.setVisibility(View.INVISIBLE);
        
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setSupportZoom(true);
        // Single-column layout and zoom support make the text wrap to the screen width while still
        // allowing pinch zoom.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mImageView_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        load();
    }

    private void load() {
        // The asset pages are decoded as GBK unless a page declares its own charset.
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        // Starts at a 250 percent zoom level.
        mWebView.setInitialScale(250);
        mWebView.setHorizontalScrollBarEnabled(false);
        String url = URL_1;
        if (mHelpItem != null) {
            // The item id is used directly as the array index. HelpCenterListActivity sets it to
            // the position in its list, which keeps ids within 0 to 15 only while that list has at
            // most sixteen entries.
            url = URLS[mHelpItem.id];
        }
        mWebView.loadUrl(url);
    }
}
