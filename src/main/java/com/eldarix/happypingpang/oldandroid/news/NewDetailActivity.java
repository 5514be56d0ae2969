/*
 * Shows one news article from the server's news.html page in a WebView, with a title bar, a share
 * button and an emoticon input for posting replies. parseIntent resolves the article from a
 * serialized extra or from the data URI, and onCreate finishes the activity if neither gives one.
 * update rebuilds the comment count and share action from the mutable news field. It runs at
 * start-up, when an in-page link switches to another article, and after a reply succeeds. doSend
 * leads to doReplay, which posts a ReplayRequest through Load and updates the count when the reply
 * is accepted.
 */
package com.eldarix.happypingpang.oldandroid.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.eldarix.happypingpang.oldandroid.widget.EmotionInputView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseWebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewDetailActivity extends Activity implements EmotionInputView.EmotionInputListener {

    /**
     * The article being shown. It is replaced or mutated in place by parseIntent, by in-page links
     * and by successful replies, so update, the share listener and onCommentClick read its current
     * values.
     */
    private NewsFragment.NewsBean news;

    private WebView content;

    private EmotionInputView emotionInput;

    private Load mLoad;
    private TitleBarView title;
    private ProgressBar progressBar1;

    /**
     * Set when the launching URI has a non-empty tuis parameter; it appends &tuis=android to the
     * page URL.
     */
    private boolean formTuiSong = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_detail);

        // news must be resolved before any view wiring reads it; if resolution fails, the activity
        // closes before the layout is set up.
        parseIntent();

        if (news == null) {
            finish();
            return;
        }

        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);

        content = (WebView) findViewById(R.id.content);

        title = (TitleBarView) findViewById(R.id.game_tie_titleBar);
        title.setCancel("关闭", R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MobclickAgent.onEvent(this, "2036");

        emotionInput = (EmotionInputView) findViewById(R.id.emoticon_input);
        emotionInput.setTakePictureVisiable(false);
        emotionInput.setCommentVisiable(true);


        // For example, id 42 gives mServer + "/app/news.html?id=42", with "&tuis=android" added
        // when formTuiSong is set.
        String page = JSONInterface.mServer + "/app/news.html?id="
                + news.getId();

        if (formTuiSong) {
            page += "&tuis=android";
        }

        // update uses title and is the only place progressBar1 is assigned, so it must run after
        // the title lookup and before the page load starts progress callbacks.
        update();
        content.loadUrl(page);
        content.getSettings().setJavaScriptEnabled(true);
        content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides; any lower value shows it again if hidden, so a new in-page
                // navigation shows progress from the start.
                if (newProgress == 100) {
                    progressBar1.setVisibility(View.GONE);
                } else {
                    if (progressBar1.getVisibility() == View.GONE) {
                        progressBar1.setVisibility(View.VISIBLE);
                    }
                    progressBar1.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The shared handler gets the first chance at the URL, and the URL is consumed if
                // it handles it.
                if (BaseWebViewActivity.overrideUrlLoading(NewDetailActivity.this, url)) {
                    return true;
                } else if (url.startsWith("http")) {
                    try {
                        // The query is split on & and =. For ?id=7&discuss=3&title=Foo%20Bar this
                        // gives id 7, discuss 3 and title Foo Bar after decoding. A part without =
                        // makes tp[1] throw, and the catch sends the link on to WebViewActivity.
                        int index = url.indexOf("?");
                        if (index > 0) {
                            String Querystring = url.substring(index + 1);
                            String parts[] = Querystring.split("&");

                            Map<String, String> params = new HashMap<String, String>();

                            for (String part : parts) {
                                String tp[] = part.split("=");
                                params.put(tp[0], tp[1]);
                            }

                            String id = params.get("id");
                            String _discuss = params.get("discuss");
                            String title = params.get("title");

                            // Only when all three parameters are present is the link treated as
                            // another article: the activity switches news in place, refreshes the
                            // count and share URL, and loads the page in this WebView.
                            if (!TextUtils.isEmpty(id)
                                    && !TextUtils.isEmpty(_discuss)
                                    && !TextUtils.isEmpty(title)) {
                                news.setId(id);
                                news.setDiscuss(_discuss);
                                news.setTitle(URLDecoder.decode(params.get("title"),"utf-8"));
                                update();
                                MobclickAgent.onEvent(NewDetailActivity.this, "2041");
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Any other http link opens in a separate WebViewActivity.
                    WebViewActivity.launchWebViewActivityUrl(false, url, NewDetailActivity.this, null);
                }

                // Returning true for every URL means this WebView never navigates on its own;
                // non-http links that the shared handler declines are dropped.
                return true;
            }
        });

    }

    /**
     * The activity looks first for a serialized "news" extra. If there is none, it builds a bean
     * from the data URI and takes the title from an ADViewPage.Bean extra or from the URI's title
     * parameter.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                news = (NewsFragment.NewsBean) intent.getSerializableExtra("news");
            } catch (Exception e) {
                news = null;
            }
            if (news == null) {
                Uri uri = intent.getData();

                if (uri != null) {
                    try {
                        long id = ContentUris.parseId(uri);
                        news = new NewsFragment.NewsBean();
                        news.setId(String.valueOf(id));

                        Serializable data = intent.getSerializableExtra("data");
                        if (data instanceof ADViewPage.Bean) {
                            ADViewPage.Bean bean = (ADViewPage.Bean) data;
                            news.setTitle(bean.title);
                        } else {
                            // Concatenating with "" turns a missing title parameter into the
                            // literal text null before it is decoded.
                            String title = "" + uri.getQueryParameter("title");
                            news.setTitle(URLDecoder.decode(title, "utf-8"));
                            formTuiSong = !TextUtils.isEmpty(uri.getQueryParameter("tuis"));
                        }
                    } catch (Exception e) {
                        news = null;
                    }
                }

                // This runs whenever the news extra was absent, even if uri is null or parsing
                // failed.
                ReadMessageUtil.readMsg(this, uri);
            }
        }
    }

    private void update() {
        // The share URL is captured when update runs, with share=1 added, so update must run again
        // after the id changes.
        final String url = JSONInterface.mServer + "/app/news.html?id="
                + news.getId() + "&share=1";

        // discuss "5" shows as "5评"; a null discuss shows an empty label.
        emotionInput
                .setCommentsNum(news.getDiscuss() != null ? news.getDiscuss() + "评"
                        : "");

        emotionInput.setEmotionInputListener(this);

        title.setTitle("新闻详情");

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // Each call replaces the share listener, which reads the title when clicked, so a switched
        // article shares its new title.
        title.setSubmit(R.drawable.oldhpp_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(NewDetailActivity.this, "2040");
                SharePopupWindow shareWindow = new SharePopupWindow(
                        NewDetailActivity.this);

                shareWindow.show2ShareWebPage(url, null, news.getTitle(), null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The emotion input gets the back key first, such as to close its panel; the activity
        // closes only when the input returns false.
        if (!emotionInput.onBackKey()) {
            super.onBackPressed();
        }
    }

    private void doReplay() {

        // When the login check returns true, the reply is abandoned.
        if (LoginHelper.checkLoginDialog(NewDetailActivity.this)) {
            return;
        }

        final String msg = emotionInput.getText();

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Both bounds are inclusive on character count: a 3-character message only shows the 4–140
        // hint toast, and 140 characters are sent.
        if (msg.length() >= 4 && msg.length() <= 140) {
            ReplayRequest req = new ReplayRequest();
            req.id = news.getId();
            req.content = msg;

            MobclickAgent.onEvent(this, "2043");
            mLoad.load(req, new ICallback() {

                @Override
                public void callback(boolean ok, String jsonStr) {
                    String hint = null;
                    ok = false;
                    try {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            JSONObject o = new JSONObject(jsonStr);

                            String code = o.optString("code");

                            // The server code "00001" means success. The input is cleared and
                            // discuss goes up by one, so empty becomes "1" and "5" becomes "6".
                            // update then shows the new count.
                            if (TextUtils.equals(code, "00001")) {
                                ok = true;
                                emotionInput.clear();
                                int num = Integer.parseInt(TextUtils.isEmpty(news.getDiscuss()) ? "0" : news
                                        .getDiscuss());
                                num++;
                                news.setDiscuss(num + "");
                                update();
                            } else {
                                ok = false;

                                // On any other code, the server's msg field becomes the toast
                                // text.
                                hint = o.optString("msg");
                                if (hint == null) {
                                    hint = "回复失败";
                                }
                            }
                        }

                        Toast.makeText(NewDetailActivity.this, ok ? "回复成功" : hint,
                                Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                    }
                }
            });
        } else {
            Toast.makeText(this, "请输入4~140个字", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doSend() {
        // The send button of the emotion input leads here.
        doReplay();
    }

    @Override
    public void onCommentClick() {
        MobclickAgent.onEvent(this, "2042");
        // The current news is passed under the same "news" key that parseIntent reads, so the
        // comments screen gets the article in view, including one switched to in place.
        Intent intent = new Intent(this, NewsCommentsActivity.class);
        intent.putExtra("news", news);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //友盟
        MobclickAgent.onResume(this);
        // This page-start call and the page-end call in onPause use the same name, which brackets
        // the visible time of this screen.
        MobclickAgent.onPageStart("NewDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();

        //友盟
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("NewDetailActivity");
    }
}
