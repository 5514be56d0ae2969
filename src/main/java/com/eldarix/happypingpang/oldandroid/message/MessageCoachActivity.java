/*
 * Shows the coach message list, with pull-to-refresh at the top and paging once the last row is
 * visible. loaddata fetches a page through the Load helper and fills the messages list that the
 * adapter displays. read and delete send single requests and change that same list only when the
 * reply code is 00001. Each row action first marks its row read, and the title bar button marks
 * every message read at once.
 */
package com.eldarix.happypingpang.oldandroid.message;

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
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.message.adapter.CoachMessageAdapter;
import com.eldarix.happypingpang.oldandroid.message.api.CoachDeleteRequest;
import com.eldarix.happypingpang.oldandroid.message.api.CoachReadRequest;
import com.eldarix.happypingpang.oldandroid.message.api.MessageCoachRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.CoachMessageBean;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageCoachResponse;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageCoachActivity extends Activity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, OnMessageClickListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private Load mLoad;
	private TitleBarView title;
	private PullToRefreshListView pullToRefreshListView;

	private CoachMessageAdapter adapter;
	private ArrayList<CoachMessageBean> messages;

	/** 分页处理 START **/
	private int page = 1;
	/**
	 * Row count reported by the server; onLastItemVisible compares it with the rows held to decide
	 * whether another page exists.
	 */
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_common);
		title = (TitleBarView) findViewById(R.id.message_common_titleBar);
		title.setTitle("找教练");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(this.getResources().getColor(R.color.white));

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_common_listView);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		messages = new ArrayList<CoachMessageBean>();
		adapter = new CoachMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);

		// A progress dialog the user cannot cancel and no toasts, so replies are judged only in
		// the callbacks below.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		loaddata(false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loaddata(false);
	}

	/**
	 * Sets page before sending: load more moves to the next page and anything else resets it to 1,
	 * while prevPage keeps the old value so a failed reply can restore it. For example, at page 2
	 * a load more asks for page 3 and falls back to 2 if the call fails.
	 */
	private void loaddata(boolean isLoadMore) {
		MessageCoachRequest request = new MessageCoachRequest();
		final int prevPage = page;
		if (isLoadMore) {
			page++;
		} else {
			page = 1;
		}
		request.setPage(page);

		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean success, String json) {
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject jobj = new JSONObject(json);
						// Only code 00001 counts as success; any other code, an empty body or a
						// parse error marks the load failed.
						if (TextUtils.equals(jobj.optString("code"), "00001")) {
							MessageCoachResponse response = new Gson().fromJson(json,
									new TypeToken<MessageCoachResponse>() {
									}.getType());

							// page is read when the reply arrives, so a refresh clears the old
							// rows before the first page is added, while later pages are appended
							// after the rows already shown.
							if (page == 1) {
								messages.clear();
							}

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
				pullToRefreshListView.onRefreshComplete();
				// go back to the page held before on failure, so a failed refresh keeps the
				// page that matches the rows still shown
				if (!success) {
					page = prevPage;
				}
			}
		});
	}

	/**
	 * position is the row to mark read, or -1 for every row; the local list changes only when the
	 * server confirms with 00001.
	 */
	private void read(final int position, CoachReadRequest request) {
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean success, String json) {
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject jobj = new JSONObject(json);
						if (TextUtils.equals(jobj.optString("code"), "00001")) {
							// -1 marks all messages as read
							if (-1 == position) {
								for (CoachMessageBean messageBean : messages) {
									messageBean.setUnread("no");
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
	 * Removes the row at the position captured when the request was sent, once the server answers
	 * with 00001.
	 */
	private void delete(final int position, CoachDeleteRequest request) {
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean success, String json) {
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject jobj = new JSONObject(json);
						if (TextUtils.equals(jobj.optString("code"), "00001")) {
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
			int id = v.getId();
			if (id == R.id.submit) {
				MobclickAgent.onEvent(MessageCoachActivity.this, "2015", "论坛");
				CoachReadRequest request = new CoachReadRequest();
				// Type all together with position -1 asks the server to mark everything read and
				// then sets every local row to no.
				request.type = "all";
				read(-1, request);
			} else if (id == R.id.cancel) {
				finish();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDelete(int position) {
		// The row is marked read before its delete request is sent; the delete uses the id taken
		// from the same position.
		onRead(position);

		CoachDeleteRequest request = new CoachDeleteRequest();
		request.id = messages.get(position).getId();
		delete(position, request);
	}

	@Override
	public void onGotoOrigin(int position) {
		MobclickAgent.onEvent(this, "2016", "论坛");
		onRead(position);
		startActivity(CommonIntent.url(messages.get(position).getOriginal()));
	}

	@Override
	public void onOpen(int position) {
		MobclickAgent.onEvent(this, "2018");
		onRead(position);
		if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
			VenueWebViewActivity.launchVenueWebviewActivity(this, JSONInterface.wapHome + messages.get(position).getOpen().split(":/")[1], "订单详情");
		}
	}

	@Override
	public void onRead(int position) {
		// A read request goes out only for rows whose unread flag is yes, so rows already read
		// send nothing.
		if ("yes".equals(messages.get(position).getUnread())) {

			CoachReadRequest request = new CoachReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Asks for the next page only while the server total exceeds the rows held; for example, a
		// total of 25 with 20 rows loaded fetches one more page.
		if (total > messages.size()) {
			loaddata(true);
		}
	}

}
