/*
 * Shows a paged list of forum messages in a pull-to-refresh list, with actions to mark one or all
 * read, delete one, and open a message or its original post. loaddata requests a page through
 * mLoad and fills the messages list that TribuneMessageAdapter shows. The adapter reports row
 * actions back by position through OnMessageClickListener, and each action runs onRead first.
 * Paging continues from the last visible row while the server total is larger than the rows held.
 * Read and delete change local rows only after the server replies "00001".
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
import com.eldarix.happypingpang.android.message.api.MessageTribuneRequest;
import com.eldarix.happypingpang.android.message.api.TribuneDeleteRequest;
import com.eldarix.happypingpang.android.message.api.TribuneReadRequest;
import com.eldarix.happypingpang.android.message.bean.MessageTribuneResponse;
import com.eldarix.happypingpang.android.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class MessageTribuneActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		OnMessageClickListener, PullToRefreshBase.OnLastItemVisibleListener {

	private TitleBarView title;
	private Load mLoad;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Page of the latest request. After a failed load it goes back to the page it had before.
	 */
	private int page = 1;
	/**
	 * Whole-list row count from the last response that had data; paging stops once messages.size()
	 * reaches it.
	 */
	private int total = 0;
	private ArrayList<TribuneMessageBean> messages;
	private TribuneMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_tribune);

		title = (TitleBarView) findViewById(R.id.message_tribune_titleBar);
		title.setTitle("论坛");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(getResources().getColor(R.color.white));

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_tribune_listView);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);

		// The list object is shared with the adapter, so changes here appear once
		// notifyDataSetChanged runs.
		messages = new ArrayList<TribuneMessageBean>();
		adapter = new TribuneMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);

		/**** Load data ****/
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		// Requests page 1 right after setup; the load is shown with a progress dialog the user
		// cannot cancel.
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
	 * false restarts at page 1 and replaces the rows once the request succeeds; true requests the
	 * next page and appends its rows.
	 */
	private void loaddata(boolean isLoadMore) {
		MessageTribuneRequest request = new MessageTribuneRequest();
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
					// Failure is decided here from the body: an empty result, a code other than
					// "00001" or a thrown exception all set ifSuccess to false.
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
							Type type = new TypeToken<MessageTribuneResponse>() {
							}.getType();
							MessageTribuneResponse resp = gson.fromJson(result,
									type);
							// A page-1 reply clears the old rows; any later page adds to them, so
							// 20 held rows and 20 new ones make 40.
							if (page == 1) {
								messages.clear();
							}
							// A reply with no data or no list leaves total and the rows unchanged.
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
				// Runs on both paths so the pull indicator always stops.
				pullToRefreshListView.onRefreshComplete();
				if (!ifSuccess) {
					// Go back to the page before this request, so a failed page is fetched again
					// next time and a failed refresh keeps paging after the rows still shown.
					page = previousPage;
				}
			}
		});
	}

	private void read(final int position, TribuneReadRequest request) {
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						String code = obj.optString("code");
						if (TextUtils
								.equals(code, "00001")) {
							// -1 stands for the title bar's "all" action and clears the unread
							// flag on every loaded row; otherwise only the row at position
							// changes.
							if (-1 == position) {
								for (TribuneMessageBean bean : messages)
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
	 * Removes the row only when the reply code is "00001"; other replies and exceptions change
	 * nothing.
	 */
	private void delete(final int position, TribuneDeleteRequest request) {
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
			// Cancel finishes the activity; submit marks all rows read with a type "all" request.
			switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.submit:
				TribuneReadRequest request = new TribuneReadRequest();
				request.type = "all";
				read(-1, request);
				break;
			}
		}
	};

	/**
	 * Marks the row read if needed, then asks the server to delete it; the row is removed later in
	 * delete's callback at the same position.
	 */
	public void onDelete(int position) {
		onRead(position);
		TribuneDeleteRequest request = new TribuneDeleteRequest();
		request.id = messages.get(position).getId();
		delete(position, request);
	}

	/**
	 * Marks the row read and then opens the row's original link; unlike onOpen, it does not check
	 * for an empty value first.
	 */
	public void onGotoOrigin(int position) {
		onRead(position);
		startActivity(CommonIntent.url(messages.get(position).getOriginal()));
	}

	public void onOpen(int position) {
		onRead(position);
		// Opens the row's open link only when it is not empty.
		if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
			startActivity(CommonIntent.url(messages.get(position).getOpen()));
		}
	}

	/**
	 * Records the analytics event every time; a read request goes out only when unread is "yes".
	 */
	public void onRead(int position) {
		MobclickAgent.onEvent(this, "Message_Tribune_Detail");
		if ("yes".equals(messages.get(position).getUnread())) {
			TribuneReadRequest request = new TribuneReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Loads more only while the held rows are fewer than total, e.g. 40 of 45 triggers a load
		// and 45 of 45 does not.
		if (total > messages.size()) {
			loaddata(true);
		}
	}

}
