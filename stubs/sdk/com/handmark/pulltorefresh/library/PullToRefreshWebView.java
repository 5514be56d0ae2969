// Stand-in for Android-PullToRefresh's PullToRefreshWebView (com.handmark), which no registry serves.
// Holds a WebView; pulling it down from its top calls the OnRefreshListener (see PullToRefreshBase),
// which, as in the library, reloads the page until the app sets a listener of its own.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                refreshView.getRefreshableView().reload();
            }
        });
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        webView.setId(NO_ID);
        return webView;
    }
}
