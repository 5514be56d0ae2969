/*
 * Shows a paged list of news messages in a pull-to-refresh list, marks messages read, deletes them
 * and opens their links. loaddata fetches a page through mLoad and either replaces or extends the
 * shared messages list, which NewsMessageAdapter draws. The adapter calls back into onOpen,
 * onGotoOrigin and onDelete with a row position, and each of these runs onRead first. Reaching the
 * last row loads the next page while total is greater than the number of rows held. Read and
 * delete responses change the list only when the server answers with code "00001".
 */
package com.eldarix.happypingpang.android.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.message.api.MessageNewsRequest;
import com.eldarix.happypingpang.android.message.api.NewsDeleteRequest;
import com.eldarix.happypingpang.android.message.api.NewsReadRequest;
import com.eldarix.happypingpang.android.message.bean.MessageNewsResponse;
import com.eldarix.happypingpang.android.message.bean.NewsMessageBean;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class MessageNewsActivity extends Activity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, OnMessageClickListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private TitleBarView title;
	private Load mLoad;
	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<NewsMessageBean> messages;
	private NewsMessageAdapter adapter;
	/**
	 * Page number of the latest request, starting at 1; a refresh sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Row count the server reports for the whole list; onLastItemVisible compares it with
	 * messages.size() to decide whether another page exists.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_news);

		title = (TitleBarView) findViewById(R.id.message_news_titleBar);
		title.setTitle("新闻");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(getResources().getColor(R.color.white));

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_news_listView);
		// PULL_FROM_START allows only a pull-down refresh; more rows come from the last-item
		// listener, not from a pull-up gesture.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);

		// The adapter is given this same list object, so every later clear, addAll or remove on
		// messages shows after notifyDataSetChanged.
		messages = new ArrayList<NewsMessageBean>();
		adapter = new NewsMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);

		/**** Load data ****/
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		// The first page is requested as soon as the views and mLoad are set up.
		loaddata(false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loaddata(false);
	}

	/**
	 * isLoadMore true asks for page + 1 and appends the rows; false asks for page 1 and, on
	 * success, replaces every row.
	 */
	private void loaddata(boolean isLoadMore) {
		MessageNewsRequest request = new MessageNewsRequest();
		final int previousPage = page;
		if (isLoadMore) {
			page++;
		} else {
			page = 1;
		}
		request.setPage(page);
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					// An empty body, a code other than "00001" or any parse exception all count as
					// failure, whatever Load passed in ifSuccess.
					if (TextUtils.isEmpty(result)) {
						ifSuccess = false;
					} else {
						JSONObject obj = new JSONObject(result);
						String code = obj.optString("code");
						if (!TextUtils
								.equals(code, "00001")) {
							ifSuccess = false;
						} else {
							Gson gson = new Gson();
							Type type = new TypeToken<MessageNewsResponse>() {
							}.getType();
							MessageNewsResponse resp = gson.fromJson(result,
									type);
							// Only a page-1 response clears the rows; later pages are appended, so
							// 20 rows plus a page of 20 give 40.
							if (page == 1) {
								messages.clear();
							}
							// total and the rows change only when the response has a list, so a
							// response without data keeps the earlier count and rows.
							if (resp.getData() != null
									&& resp.getData().getList() != null) {
								total = resp.getData().getCount();
								messages.addAll(resp.getData().getList());
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					ifSuccess = false;
				}
				// Ends the refresh indicator on the success path and on the failure path alike.
				pullToRefreshListView.onRefreshComplete();
				if (!ifSuccess) {
					// Restore the page held before this request so the same page is requested
					// again. For example, a failed load of page 3 leaves page at 2, and a failed
					// refresh keeps the page that matches the rows still shown.
					page = previousPage;
				}
			}
		});
	}

	private void read(final int position, NewsReadRequest request) {
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						String code = obj.optString("code");
						if (TextUtils
								.equals(code, "00001")) {
							// Position -1 marks every loaded row read, as the title bar's "all"
							// request uses it; any other value indexes into messages.
							if (-1 == position) {
								for (NewsMessageBean bean : messages)
									bean.setUnread("no");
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
	 * The row at position is removed only after the server confirms with "00001"; an empty or
	 * failed response leaves the list as it is.
	 */
	private void delete(final int position, NewsDeleteRequest request) {
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						String code = obj.optString("code");
						if (TextUtils
								.equals(code, "00001")) {
							messages.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private View.OnClickListener titltListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel closes the screen; submit sends a read request of type "all" with position
			// -1.
			switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.submit:
				NewsReadRequest request = new NewsReadRequest();
				request.type = "all";
				read(-1, request);
				break;
			}
		}
	};

	/**
	 * Sends a read request first if the row is unread, then the delete; both use the position
	 * captured now, and delete's callback removes the row.
	 */
	public void onDelete(int position) {
		onRead(position);
		NewsDeleteRequest request = new NewsDeleteRequest();
		request.id = messages.get(position).getId();
		delete(position, request);
	}

	/**
	 * For news rows, going to the original only marks the row read and opens nothing.
	 */
	public void onGotoOrigin(int position) {
		onRead(position);
	}

	public void onOpen(int position) {
		onRead(position);
		// A screen opens only when the row's open value is not empty, and the subject is added as
		// a title parameter, so open "p" and subject "X" give "p?title=X".
		if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
			startActivity(CommonIntent.url(messages.get(position).getOpen()
					+ "?title=" + messages.get(position).getSubject()));
		}
	}

	/**
	 * Logs the analytics event on every call but sends a read request only for rows whose unread
	 * value is "yes".
	 */
	public void onRead(int position) {
		MobclickAgent.onEvent(this, "Message_News_Detail");
		if ("yes".equals(messages.get(position).getUnread())) {
			NewsReadRequest request = new NewsReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}

	@Override
	public void onLastItemVisible() {
		// More rows load only while fewer are held than the server total; total 45 with 40 rows
		// loads another page, and 45 rows stops.
		if (total > messages.size()) {
			loaddata(true);
		}
	}

}
