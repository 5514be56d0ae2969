/*
 * Shows one bulletin. onCreate sets up the title bar and web view, then loadBulletin fetches the
 * bulletin named by the game_id and notice_id intent extras. refreshUI puts the HTML content in
 * the web view, fills in the game name, creation time and contact, and wires a button that opens
 * the dialer with the game's phone number. When offline or when the call fails, nothing is loaded
 * and the screen keeps its layout defaults.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.BulletinDetailBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.BulletinDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.response.BulletinDetailResp;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameBulletinActivity extends BaseActivity {

    /**
     * Intent extra keys the caller must supply. The bulletin key's string is notice_id, even
     * though the request field is bulletin_id.
     */
    public static final String INTENT_GAME_ID = "game_id";
    public static final String INTENT_BULLETIN_ID = "notice_id";
    private WebView mWebView;
    private WidgetTitleBar mTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libgame_activity_game_notice);
        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("赛事公告");
        mWebView = (WebView) findViewById(R.id.webview);
        loadBulletin();
    }

    /**
     * Returns quietly when offline. Otherwise it sends the ids with the same user id and token
     * scheme as the contest screens.
     */
    private void loadBulletin() {
        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }
        BulletinDetailParams params = new BulletinDetailParams();
        params.game_id = getIntent().getStringExtra(INTENT_GAME_ID);
        params.bulletin_id = getIntent().getStringExtra(INTENT_BULLETIN_ID);
        try {
            params.user_id = String.valueOf(((AppHelper)getApplicationContext()).getLocalUserId());
            params.token = FileUtils.md5("TOKEN_SALT" + params.user_id);
        } catch (Exception e) {

        }
        Call<BulletinDetailResp> call = GameAPIFactory.getGameAPISingleton().getBulletin(params);
        call.enqueue(new Callback<BulletinDetailResp>() {
            @Override
            public void onResponse(Call<BulletinDetailResp> call, final Response<BulletinDetailResp> response) {
                refreshUI(response.body().data);
            }

            @Override
            public void onFailure(Call<BulletinDetailResp> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    /**
     * Returns for a null bean. Any exception inside the try, such as a null bulletin or game_info,
     * stops the remaining views from being filled.
     */
    private void refreshUI(final BulletinDetailBean data) {
        if (data == null) {
            return;
        }
        try {
            // With a null base URL the page loads as about:blank, so relative links in the content
            // have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null, data.bulletin.content, "text/html", "utf-8", null);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient());

            // One variable is reused for three views; the + "" makes null fields show as the text
            // "null".
            TextView title = (TextView) findViewById(R.id.game_title);
            title.setText(data.game_info.name + "");
            title = (TextView) findViewById(R.id.game_time);
            title.setText(data.niceDate(data.bulletin.created) + "");
            title = (TextView) findViewById(R.id.game_contact);
            title.setText(data.game_info.contact + "");

            // The listener captures data, so it dials the phone number from this response.
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            findViewById(R.id.game_call_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.game_info.phone));
                    startActivity(dialIntent);
                }
            });
        } catch (Exception e) {

        }
    }

}
