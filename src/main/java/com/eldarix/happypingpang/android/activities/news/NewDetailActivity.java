/*
 * Shows one news article in a WebView loaded from the server page for its id, with a comment input
 * bar underneath and share and close buttons in the title bar. The article comes from a serialized
 * extra or, failing that, from an id in the intent's data URI; without either the activity closes.
 * The shared news object drives update(), which refreshes the share link and comment count. That
 * object changes when an in-page link points to another article and when a reply posts. Replies go
 * from the input bar's send callback to a request run by the loader.
 */
package com.eldarix.happypingpang.android.activities.news;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.widget.ADViewPage;
import com.eldarix.happypingpang.android.widget.EmotionInputView;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.eldarix.happypingpang.android.wxapi.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewDetailActivity extends Activity implements EmotionInputView.EmotionInputListener{
	/**
	 * Current article; the link handler and a successful reply both mutate it, so later shares and
	 * the comment screen use the latest id and count.
	 */
	private NewsFragment.NewsBean news;
	private WebView content;
	private TitleBarView title;
	private EmotionInputView emotionInput;
	private ProgressBar progressBar1;
	private Load mLoad;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		parseIntent();
		if (null == news) {
			finish();
		} else {
			// Loader for reply requests, set to show a non-cancelable progress dialog without
			// toasting on its own; doReplay shows its own toast instead.
			mLoad = new Load(this);
			mLoad.setProgressDialogVisiility(true);
			mLoad.setCancelable(false);
			mLoad.ifShowToast(false);
			content = (WebView) findViewById(R.id.content);
			title = (TitleBarView) findViewById(R.id.game_tie_titleBar);
			title.setCancel("关闭", R.drawable.btn_back,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			MobclickAgent.onEvent(this, "NEWS_DETAIL");
			emotionInput = (EmotionInputView) findViewById(R.id.emoticon_input);
			emotionInput.setTakePictureVisiable(false);
			emotionInput.setCommentVisiable(true);
			final String url = JSONInterface.mServer + "/app/news.html?id=" + news.getId();
			// Must run before loadUrl, because update() looks up progressBar1, which the progress
			// callback below uses.
			update();
			content.loadUrl(url);
			content.getSettings().setJavaScriptEnabled(true);
			content.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Hides the bar on completion; otherwise it shows the bar again if an earlier
					// load hid it, as when a followed link starts a new page.
					if (newProgress == 100) {
						progressBar1.setVisibility(View.GONE);
					} else {
						if (progressBar1.getVisibility() == View.GONE)
							progressBar1.setVisibility(View.VISIBLE);
						progressBar1.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			content.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true for every URL keeps the WebView from navigating by itself;
					// only links starting with http are loaded, explicitly, and other schemes are
					// dropped.
					if (url.startsWith("http")) {
						// Pick up id, discuss count and title of the linked news from the query string
						try {
							// For example ...?id=7&discuss=3&title=Hi splits into three pairs, all
							// non-empty, so the article becomes id 7 with 3 comments and update()
							// rebinds the share link and count. A pair without = throws, the catch
							// skips the update, and the link still loads.
							int index = url.indexOf("?");
							if (index > 0) {
								String s = url.substring(index + 1);
								String[] p = s.split("&");
								Map<String, String> maps = new HashMap<String, String>();
								for (String str : p) {
									String[] tt = str.split("=");
									maps.put(tt[0], tt[1]);
								}
								String id = maps.get("id");
								String discuss = maps.get("discuss");
								String title = maps.get("title");
								if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(discuss) && !TextUtils.isEmpty(title)) {
									news.setId(id);
									news.setDiscuss(discuss);
									news.setTitle(URLDecoder.decode(maps.get("title"), "utf-8"));
									update();
								}
							}
						} catch (Exception e) {
						}
						view.loadUrl(url);
					}

					return true;
				}
			});
		}
	}

	/**
	 * Reads the article from the news extra; a failed cast or a missing extra falls back to the
	 * data URI, whose last path segment is the numeric id, so .../42 gives 42.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				news = (NewsFragment.NewsBean) getIntent().getSerializableExtra("news");
			} catch (Exception e) {
				news = null;
			}
			if (news == null) {
				// 支持外界调用
				Uri uri = intent.getData();
				if (uri != null) {
					try {
						// A non-numeric last segment throws here, leaving news null so onCreate
						// finishes.
						long id = ContentUris.parseId(uri);
						news = new NewsFragment.NewsBean();
						news.setId(String.valueOf(id));
						Serializable data = intent.getSerializableExtra("data");
						// The title comes from an ad banner bean when one is passed, otherwise
						// from the URL-encoded title query parameter; appending an empty string
						// keeps a missing parameter from passing null to decode.
						if (data instanceof ADViewPage.Bean) {
							ADViewPage.Bean b = (ADViewPage.Bean) data;
							news.setTitle(b.title);
						} else {
							String title = uri.getQueryParameter("title") + "";
							news.setTitle(URLDecoder.decode(title, "utf-8"));
						}
					} catch (Exception e) {
						news = null;
					}
				}
				// Runs whenever the news extra is absent, including when the URI is null.
				ReadMessageUtil.readMsg(this, uri);
			}
		}
	}

	/**
	 * Called on create and after each change to news; the share link adds share=1 to the page
	 * address and is captured per call, so the share listener is replaced each time.
	 */
	private void update() {
		final String url = JSONInterface.mServer + "/app/news.html?id=" + news.getId() + "&share=1";
		// A null count shows nothing; a count of 12 shows as 12 followed by the suffix character.
		emotionInput.setCommentsNum(news.getDiscuss() == null ? "" : news.getDiscuss() + "评");
		emotionInput.setEmotionInputListener(this);
		title.setTitle("新闻详情");
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		title.setSubmit(R.drawable.navi_share_gamedetail,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareDialog dialog = new ShareDialog(NewDetailActivity.this);
						dialog.show(news.getTitle(), url);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The input view gets the back key first, and only a press it does not consume closes the
		// activity.
		if (!emotionInput.onBackKey()) {
			super.onBackPressed();
		}
	}

	private void doReplay() {
		// A true result from the login check ends the reply here without sending; empty input is
		// also ignored.
		if (LoginHelper.checkLoginDialog(this)) {
			return;
		}
		String com = emotionInput.getText();
		if (TextUtils.isEmpty(com)) {
			return;
		}
		final ReplayRequest request = new ReplayRequest();
		request.id = news.getId();
		request.content = com;
		MobclickAgent.onEvent(this, "REPLAY_NEWS");
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					// Success is decided only by the response code 00001, not by the flag the
					// loader passes in.
					ifSuccess = false;
					String msg = null;
					if (!TextUtils.isEmpty(result)) {
						JSONObject oo = new JSONObject(result);
						if (TextUtils.equals(oo.optString("code"), "00001")) {
							ifSuccess = true;
							emotionInput.clear();
							// Counts up locally instead of refetching: a missing count is treated
							// as 0, so 4 becomes 5 and update() shows it. A non-numeric count
							// throws, and the catch drops the toast.
							String discuss = news.getDiscuss();
							if (TextUtils.isEmpty(discuss)) {
								discuss = "0";
							}
							Integer i = Integer.parseInt(discuss);
							news.setDiscuss(i + 1 + "");
							update();
						} else {
							msg = oo.optString("msg");
							if (TextUtils.isEmpty(msg))
								msg = "回复失败";
						}
					}
					// On failure this shows the server's msg, or the fallback text when the server
					// sends none.
					Toast.makeText(NewDetailActivity.this, ifSuccess ? "回复成功" : msg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					
				}
			}
		});
	}

	@Override
	public void doSend() {
		doReplay();
	}

	@Override
	public void onCommentClick() {
		// Passes the current article, including any id switched to through in-page links.
		Intent i = new Intent(this, NewsCommentsActivity.class);
		i.putExtra("news", news);
		startActivity(i);
	}
}
