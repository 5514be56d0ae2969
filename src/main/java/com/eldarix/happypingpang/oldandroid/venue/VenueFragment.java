/*
 * Venue tab that shows a server-rendered venue list page in a pull-to-refresh WebView. The list
 * page loads when the view is created, on pull-down, and when the condition bar searches. Links
 * the user taps open in VenueWebViewActivity instead of this WebView. Page script reaches the app
 * through the ideliver bridge to ask for the location, and the answer is a call to its locationcb
 * function. The apply button leads to VenueApplyActivity after a login check.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueFragment extends TabFragment {

    private PullToRefreshWebView pullView;
    private WebView webView;
    private Button apply;
    private VenueConditionView venueConditionView;

    public VenueFragment() {
        super();
        setLocation(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root= inflater.inflate(R.layout.venue_fragment, container, false);
        pullView = (PullToRefreshWebView) root.findViewById(R.id.venue_webView);
        pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                loadData(JSONInterface.mServer + "/app/stadium_list.html");
            }
        });
        webView = pullView.getRefreshableView();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No caching, so every load of the list fetches it from the server again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch marks the next navigation as user-driven. step starts at 1, and the
                // shown code never sets it back after this.
                step = 0;
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation opens a new screen only after a touch. The title is the details one
                // when the URL contains stadium_detail and the search one otherwise. Returning
                // true in every case keeps this WebView on the list page.
                if(step == 0) {
                    VenueWebViewActivity.launchVenueWebviewActivity(getActivity(), url, url.contains("stadium_detail") ? "场馆详情" : "场馆搜索");
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the pull-to-refresh spinner when any page, including the list reload,
                // finishes.
                pullView.onRefreshComplete();
            }
        });

        // Exposes messageFromJS to page script under the name ideliver.
        webView.addJavascriptInterface(this, "ideliver");

        apply = (Button)root.findViewById(R.id.venue_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the login check stopped the action, so the apply screen is
                // not opened.
                if(LoginHelper.checkLoginDialog(VenueFragment.this)){
                    return;
                }
                Intent intent = new Intent(getActivity(), VenueApplyActivity.class);
                startActivity(intent);
            }
        });

        venueConditionView = (VenueConditionView) root.findViewById(R.id.venue_condition_bar);
        venueConditionView.setConditionVisiable(false);
        venueConditionView.setOnVenueConditionListener(new VenueConditionView.OnVenueConditionListener() {
            @Override
            public void onVenueCondition(CitySelectActivity.City city) {
                loadData(JSONInterface.mServer + "/app/stadium_list.html");
            }
        });

        return root;
    }

    private int step = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData(JSONInterface.mServer + "/app/stadium_list.html");
    }

    private void loadData(String url){
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void messageFromJS(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
           String handlerName = object.optString("handlerName");
            if(TextUtils.equals(handlerName, "location")){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String url;
                        // A city chosen by the user wins over the one from Utils. The reply passes
                        // city code, latitude and longitude as one string: city code 12 at 39.9,
                        // 116.4 gives javascript:locationcb('12,39.9,116.4').
                        if(LocationHelper.getSelectCity(getActivity()) != null) {
                            url = "javascript:locationcb('" + LocationHelper.getSelectCity(getContext()).code + "," + Utils.getLat(getActivity()) + "," + Utils.getLon(getActivity()) + "')";
                        }else {
                            url = "javascript:locationcb('" + Utils.getCityCode(getActivity()) + "," + Utils.getLat(getActivity()) + "," + Utils.getLon(getActivity()) + "')";
                        }
                        loadData(url);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLcationClick() {
        // Opens the city picker as a plain activity start, so no result comes back here.
        Intent intent = new Intent(getActivity(), CitySelectActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking start here is paired with the end in onPause, so analytics sees how long
        // the tab is visible.
        MobclickAgent.onPageStart("VenueFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VenueFragment");
    }
}
