/*
 * Shows a paged, pull-to-refresh list of messages whose rows can be marked read, deleted, or
 * opened as a page titled with the message subject. loaddata asks Load for one page, parses the
 * reply with Gson, and clears the rows on page 1 or appends otherwise, with page and total driving
 * load-more. The adapter reports row actions through OnMessageClickListener; read and delete send
 * requests whose callbacks update messages and notify the adapter. The title bar's submit button
 * marks every row read and cancel closes the screen.
 */
package com.eldarix.happypingpang.oldandroid.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.message.adapter.NewsMessageAdapter;
import com.eldarix.happypingpang.oldandroid.message.api.MessageNewsRequest;
import com.eldarix.happypingpang.oldandroid.message.api.NewsDeleteRequest;
import com.eldarix.happypingpang.oldandroid.message.api.NewsReadRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageNewsResponse;
import com.eldarix.happypingpang.oldandroid.message.bean.NewsMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageNewsActivity extends Activity implements OnItemClickListener, OnRefreshListener<ListView>,
		OnMessageClickListener, OnLastItemVisibleListener {
	private PullToRefreshListView pullToRefreshListView;
	private TitleBarView title;
	private ArrayList<NewsMessageBean> messages;
	private NewsMessageAdapter adapter;
	/**
	 * Used for every request here; onCreate makes its progress dialog non-cancelable and turns
	 * toasts off.
	 */
	private Load mLoad;
	/**
	 * Page of the last request; 1 on a refresh, one higher on each load-more.
	 */
	private int page = 1;
	/**
	 * Server-reported row count; until the first successful page it is 0, so onLastItemVisible
	 * requests nothing.
	 */
	private int total;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_news);

		title = (TitleBarView) findViewById(R.id.message_news_titleBar);
		title.setTitle("新闻");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(getResources().getColor(R.color.white));

		pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.message_news_listView);
		// Pull-down only; paging forward is handled by onLastItemVisible.
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);

		messages = new ArrayList<NewsMessageBean>();
		adapter = new NewsMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		loaddata(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onLastItemVisible() {
		// Example: total 30 with 20 rows held asks for the next page; with 30 held, nothing is
		// requested.
		if (total > messages.size()) {
			loaddata(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loaddata(false);
	}

	private void loaddata(final boolean loadMore) {
		MessageNewsRequest request = new MessageNewsRequest();
		// Setting page first lets the callback test page == 1 to choose between replacing and
		// appending rows.
		final int prevPage = page;
		if (loadMore) {
			page++;
		} else {
			page = 1;
		}
		request.setPage(page);
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						// Any code other than 00001, an empty result or a thrown parse error turns
						// success to false.
						if (TextUtils.equals(code, "00001")) {
							MessageNewsResponse response = new Gson().fromJson(result,
									new TypeToken<MessageNewsResponse>() {
									}.getType());
							// Clears only for page 1, so a refresh replaces the rows and later
							// pages add to them.
							if (page == 1) {
								messages.clear();
							}
							// Missing data or list leaves total unchanged and adds nothing.
							if (response.getData() != null && response.getData().getList() != null) {
								total = response.getData().getCount();
								messages.addAll(response.getData().getList());
							}
							adapter.notifyDataSetChanged();
						} else {
							success = false;
						}
					} else {
						success = false;
					}
				} catch (Exception e) {
					success = false;
				}
				// Releases the refresh header whether the load worked or not.
				pullToRefreshListView.onRefreshComplete();
				if (!success) {
					// Goes back to the page held before. A failed page 3 leaves page 2, and a
					// failed refresh keeps the page that matches the rows still shown.
					page = prevPage;
				}
			}
		});
	}

	/**
	 * Marks one row read, or every loaded row when position is -1, once code 00001 comes back; any
	 * failure is swallowed and the row keeps its unread look.
	 */
	private void read(final int position, NewsReadRequest request) {
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						if (TextUtils.equals(code, "00001")) {
							if (-1 == position) {
								for (NewsMessageBean bean : messages) {
									bean.setUnread("no");
								}
							} else {
								messages.get(position).setUnread("no");
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Removes the row at position only after the server answers 00001; otherwise nothing changes
	 * on screen.
	 */
	private void delete(final int position, NewsDeleteRequest request) {
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						if (TextUtils.equals(code, "00001")) {
							messages.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private OnClickListener titltListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				MobclickAgent.onEvent(MessageNewsActivity.this, "2015", "新闻");
				NewsReadRequest request = new NewsReadRequest();
				// With type "all" and position -1, a confirmed reply clears the unread flag on all
				// loaded rows.
				request.type = "all";
				read(-1, request);
				break;
			case R.id.cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDelete(int position) {
		// The row is marked read first, then deleted.
		onRead(position);
		NewsDeleteRequest request = new NewsDeleteRequest();
		request.id = messages.get(position).getId();

		delete(position, request);
	}

	@Override
	public void onGotoOrigin(int position) {
		onRead(position);
	}

	@Override
	public void onOpen(int position) {
		onRead(position);
		if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
			// The subject is appended as a title query parameter: open "p" with subject "S"
			// becomes "p?title=S".
			startActivity(CommonIntent.url(messages.get(position).getOpen() + "?title="
					+ messages.get(position).getSubject()));
		}
	}

	@Override
	public void onRead(int position) {
		MobclickAgent.onEvent(this, "2016", "新闻");
		// Only a flag of exactly "yes" triggers a request; the analytics event above is recorded
		// on every call.
		if ("yes".equals(messages.get(position).getUnread())) {
			NewsReadRequest request = new NewsReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}
}
