/*
 * Lists game messages, one page at a time. loaddata fetches page 1 on create and on each pull. It
 * fetches the next page when the last row becomes visible and the server total is larger than the
 * number of messages loaded. Page 1 replaces the shared messages list, later pages append to it,
 * and the adapter renders that list. Opening, following the origin link or deleting first marks an
 * unread message read through a server request. Local flags and removals change only after the
 * server answers with code "00001".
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
import com.eldarix.happypingpang.android.message.api.GameDeleteRequest;
import com.eldarix.happypingpang.android.message.api.GameReadRequest;
import com.eldarix.happypingpang.android.message.api.MessageGameRequest;
import com.eldarix.happypingpang.android.message.bean.GameMessageBean;
import com.eldarix.happypingpang.android.message.bean.MessageGameResponse;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageGameActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		OnMessageClickListener, PullToRefreshBase.OnLastItemVisibleListener {
	private Load mLoad;
	private TitleBarView title;

	/**
	 * The message count reported by the server, compared with messages.size() to decide whether
	 * more pages exist.
	 */
	private int total;
	private PullToRefreshListView pullToRefreshListView;

	private ArrayList<GameMessageBean> messages;
	private GameMessageAdapter adapter;

	/**
	 * The 1-based page of the latest request. loaddata moves it forward or back to 1 before
	 * sending, and rolls it back on failure.
	 */
	private int page = 1;

	/**
	 * The submit button marks everything read, using position -1 to tell read() to clear every
	 * loaded flag. Cancel closes the screen.
	 */
	private View.OnClickListener titltListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				GameReadRequest request = new GameReadRequest();
				request.type = "all";
				read(-1, request);
				break;
			case R.id.cancel:
				MessageGameActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_game);
		title = (TitleBarView) findViewById(R.id.message_game_titleBar);
		title.setTitle("赛事");
		title.setCancel(R.drawable.btn_back, titltListener);
		title.setSubmit("全部已读", titltListener);
		title.setSubmit(getResources().getColor(R.color.white));

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_game_listView);
		// Pulling works only from the top. Older pages come from onLastItemVisible instead.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		messages = new ArrayList<GameMessageBean>();
		adapter = new GameMessageAdapter(this, messages);
		adapter.setOnMessageClickListener(this);
		pullToRefreshListView.setAdapter(adapter);
		mLoad = new Load(this);
		// A progress dialog that cannot be dismissed is shown while requests run.
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		loaddata(false);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loaddata(false);
	}

	private void loaddata(final boolean isLoadMore) {
		MessageGameRequest request = new MessageGameRequest();
		// Saved so that a failed request can restore the page that was showing.
		final int prevPage = page;
		if (isLoadMore) {
			page += 1;
		} else {
			page = 1;
		}
		request.setPage(page);
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (TextUtils.isEmpty(result)) {
						ifSuccess = false;
					} else {
						if (TextUtils.equals(
								new JSONObject(result).optString("code"),
								"00001")) {
							MessageGameResponse resp = new Gson().fromJson(
									result,
									new TypeToken<MessageGameResponse>() {
									}.getType());

							// A response for page 1 replaces the list, and any later page appends
							// to it.
							if (page == 1) {
								messages.clear();
							}
							if (resp.getData() != null
									&& resp.getData().getList() != null) {
								// total is updated only when the response has a list. A response
								// without one leaves both the count and the list unchanged.
								total = resp.getData().getCount();
								messages.addAll(resp.getData().getList());
							}
							adapter.notifyDataSetChanged();
						} else {
							ifSuccess = false;
						}

					}
				} catch (Exception e) {
					ifSuccess = false;
				}
				pullToRefreshListView.onRefreshComplete();
				// Undo the page step without going below 1: a failed page 3 returns to 2, and a
				// failed refresh keeps the page that was loaded before it.
				if (!ifSuccess) {
					page = prevPage;
					page = page >= 1 ? page : 1;
				}
			}

		});
	}

	/**
	 * The position is captured when the request is sent. A position of -1 clears every loaded
	 * message's flag; any other position clears only that message's flag.
	 */
	private void read(final int position, GameReadRequest request) {
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						if (TextUtils.equals(
								(new JSONObject(result)).optString("code"),
								"00001")) {

							if (-1 == position) {
								for (GameMessageBean bean : messages) {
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

	private void delete(final int position, GameDeleteRequest request) {
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						if (TextUtils.equals(
								(new JSONObject(result)).optString("code"),
								"00001")) {
							// Removes the position captured when the delete was sent, once the
							// server confirms.
							messages.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onDelete(int position) {
		// The read request and the delete request are sent separately, and neither waits for the
		// other.
		onRead(position);
		GameDeleteRequest request = new GameDeleteRequest();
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
		String link = messages.get(position).getOpen();
		if (!TextUtils.isEmpty(link)) {
			// eldarix://credit 链接不跳转.
			if (!"eldarix://credit".equals(link)) {
				startActivity(CommonIntent.url(link));
			}
		}

	}

	@Override
	public void onRead(int position) {
		MobclickAgent.onEvent(this, "Message_Game_Detail");
		// The analytics event is logged on every call. A read request is sent only while the flag
		// is "yes", so tapping an already read message sends nothing.
		if ("yes".equals(messages.get(position).getUnread())) {
			GameReadRequest request = new GameReadRequest();
			request.id = messages.get(position).getId();
			read(position, request);
		}
	}

	@Override
	public void onLastItemVisible() {
		// For example, with a total of 25 and 20 loaded, the next page is requested. Once 25 are
		// loaded, reaching the end does nothing.
		if (total > messages.size()) {
			loaddata(true);
		}
	}
}
