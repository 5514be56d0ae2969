/*
 * A two-tab ranking screen, with the company ranking and the player ranking each loaded in its own
 * WebView. Both pages are requested in onCreate, and the title bar tabs switch which one is
 * visible. Intent extras choose the tab that is shown first and which player ranking URL is
 * loaded. The progress bar follows only the WebView for the first tab.
 */
package com.eldarix.happypingpang.android.energy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

/**
 * 能量棒-排行榜
 */
public class EnergyRankActivity extends Activity {
    /**
     * Boolean intent extras; TIMES also implies PERSON.
     */
    public static final String ARGS_SHOW_PERSON_FIRST = "PERSON";
    public static final String ARGS_SHOW_PERSON_TIMES_FIRST = "TIMES";
    private WidgetTitleBar titleBar;
    private WebView companyWebview;
    private WebView personWebview;
    private ProgressBar progressBar1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_rank);

        titleBar = (WidgetTitleBar) findViewById(R.id.message_title_bar);
        companyWebview = (WebView) findViewById(R.id.companyWebview);
        personWebview = (WebView) findViewById(R.id.personWebview);
        boolean showPersonFirst = getIntent().getBooleanExtra(ARGS_SHOW_PERSON_FIRST, false);
        boolean showPersonTimesFirst = getIntent().getBooleanExtra(ARGS_SHOW_PERSON_TIMES_FIRST, false);
        // Both pages build their URLs from the WAP home. The company page includes the local user
        // id. The player page uses the swing variant with the user id when TIMES is set, and the
        // speed variant without an id otherwise.
        companyWebview.loadUrl(Domains.getInstance().getWapHome() + "/exchange_center/company_daily_rank/" +
                ((AppHelper) getApplicationContext()).getLocalUserId() + "/1");
        if (showPersonTimesFirst)
            personWebview.loadUrl(Domains.getInstance().getWapHome() + "/exchange_center/friend_daily_rank/swing/1/" +
                    ((AppHelper) getApplicationContext()).getLocalUserId());
        else
            personWebview.loadUrl(Domains.getInstance().getWapHome() + "/exchange_center/friend_daily_rank/speed/1");
        titleBar.setTabs("企业排名", "球友排名", new WidgetTitleBar.OnTabClickListener() {
            @Override
            public void onTab(boolean isLeft) {
                companyWebview.setVisibility(isLeft ? View.VISIBLE : View.GONE);
                personWebview.setVisibility(isLeft ? View.GONE : View.VISIBLE);
            }
        });
        // Back first steps back through the company page's history while that page is visible; the
        // player page's history is never used, so back always closes from there.
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (companyWebview.isShown()) {
                    if (companyWebview.canGoBack()) {
                        companyWebview.goBack();
                        return;
                    }
                }
                finish();
            }
        });
        if (showPersonTimesFirst)
            showPersonFirst = true;

        progressBar1 = (ProgressBar) findViewById(R.id.progress);

        // Only the WebView for the first tab gets the progress client, so the bar reflects that
        // page alone.
        WebView webView = showPersonFirst ? personWebview : companyWebview;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar1.setVisibility(View.GONE);
                    // Equal visibility means no tab has set the views yet, so the company page is
                    // made the visible one.
                    if (personWebview.getVisibility() == companyWebview.getVisibility()) {
                        companyWebview.setVisibility(View.VISIBLE);
                        personWebview.setVisibility(View.GONE);
                    }
                } else {
                    // Brings the bar back when a later navigation starts loading after an earlier
                    // load completed.
                    if (progressBar1.getVisibility() == View.GONE)
                        progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Loading every link in the same view and returning true keeps navigation inside the
        // WebView instead of handing it to a browser.
        companyWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        personWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        if (showPersonFirst) {
            titleBar.showTabRight();

        }
    }
}
