/*
 * Shows a paged, pull-to-refresh list of messages whose rows can be marked read, deleted, opened
 * as a link, or followed to an original link. loaddata sends one page request through Load, parses
 * the reply with Gson and replaces (page 1) or extends the rows, with page and total deciding when
 * more can load. The adapter forwards row actions through OnMessageClickListener, and read and
 * delete send requests whose callbacks change messages and notify the adapter. Submit on the title
 * bar marks every row read; cancel closes the screen.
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
import com.eldarix.happypingpang.oldandroid.message.adapter.SportMessageAdapter;
import com.eldarix.happypingpang.oldandroid.message.api.MessageSportRequest;
import com.eldarix.happypingpang.oldandroid.message.api.SportDeleteRequest;
import com.eldarix.happypingpang.oldandroid.message.api.SportReadRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageSportResponse;
import com.eldarix.happypingpang.oldandroid.message.bean.SportMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageSportActivity extends Activity implements OnItemClickListener,
		OnRefreshListener<ListView>, OnMessageClickListener, OnLastItemVisibleListener {

	private PullToRefreshListView pullToRefreshListView;
	private TitleBarView title;
	private ArrayList<SportMessageBean> messages;
	private SportMessageAdapter adapter;
	/**
	 * Performs the page, read and delete requests; onCreate sets a non-cancelable progress dialog
	 * and no toasts.
	 */
	private Load mLoad;
	/**
	 * Page last asked for; reset to 1 on refresh, raised by one on load-more.
	 */
	private int page = 1;
	/**
	 * Row count from the server; while it is 0 no load-more starts.
	 */
	private int total = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_common);

		title = (TitleBarView) findViewById(R.id.message_common_titleBar);
		title.setTitle("活动");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(getResources().getColor(R.color.white));
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.message_common_listView);
		// Only pulling down from the top refreshes; more pages load from onLastItemVisible.
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);

		messages = new ArrayList<SportMessageBean>();
		adapter = new SportMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		loaddata(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}

	@Override
	public void onLastItemVisible() {
		// With total 50 and 40 rows held, the next page is fetched; at 50 rows reaching the end
		// asks for nothing.
		if (total > messages.size()) {
			loaddata(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loaddata(false);
	}

	private void loaddata(final boolean loadMore) {
		MessageSportRequest request = new MessageSportRequest();
		// page is moved before sending so the callback can test page == 1 to know whether it is
		// handling a refresh.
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
						// 00001 is the only code treated as success; other codes, empty results
						// and parse errors set success to false.
						if (TextUtils.equals(code, "00001")) {
							MessageSportResponse response = new Gson().fromJson(result,
									new TypeToken<MessageSportResponse>() {
									}.getType());
							// Page 1 replaces the rows; any later page is added after them.
							if (page == 1) {
								messages.clear();
							}
							// When data or its list is missing, total keeps its old value and no
							// rows are added.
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
				// Ends the refresh animation on both success and failure.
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
	 * On code 00001, clears the unread flag on the row at position, or on all loaded rows when
	 * position is -1; failures are ignored silently.
	 */
	private void read(final int position, SportReadRequest request) {
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						if (TextUtils.equals(code, "00001")) {
							if (-1 == position) {
								for (SportMessageBean bean : messages) {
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
	 * Drops the row at position from the list only when the server replies 00001.
	 */
	private void delete(final int position, SportDeleteRequest request) {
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
				MobclickAgent.onEvent(MessageSportActivity.this, "2015", "论坛");
				SportReadRequest request = new SportReadRequest();
				request.type = "all";
				// position -1 with type "all" makes read mark every loaded row once confirmed.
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
		// Marks the row read before sending the delete request for it.
		onRead(position);
		SportDeleteRequest request = new SportDeleteRequest();
		request.id = messages.get(position).getId();

		delete(position, request);
	}

	@Override
	public void onGotoOrigin(int position) {
		// Analytics here and in onOpen are recorded by the caller, since onRead in this class
		// records none.
		MobclickAgent.onEvent(this, "2016", "论坛");
		onRead(position);

		// Unlike onOpen, the original link is opened without an empty check.
		startActivity(CommonIntent.url(messages.get(position).getOriginal()));
	}

	@Override
	public void onOpen(int position) {
		MobclickAgent.onEvent(this, "2018");
		onRead(position);
		if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
			startActivity(CommonIntent.url(messages.get(position).getOpen()));
		}
	}

	@Override
	public void onRead(int position) {
		// Sends a request only when the flag is exactly "yes"; rows already read cause no request.
		if ("yes".equals(messages.get(position).getUnread())) {
			SportReadRequest request = new SportReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}
}
