/*
 * Shows one game's discussion thread: a header row that renders the post in a WebView, then reply
 * floors loaded twenty per page, with an emotion input bar at the bottom for posting replies.
 * onCreate resolves the game id and configures Load, then loadData fetches either the whole topic
 * or only the owner's replies (toggled from the title bar) and its JSON callbacks merge the
 * results into mList, whose index 0 is a blank placeholder the adapter draws as the header.
 * Tapping a reply opens GameTieChildReplyActivity; the tapped reply is kept in currentReply so
 * onActivityResult can write the returned child replies back into it. A popup on each row offers
 * replying and, for the reply's author or the post's author, deleting. InputWrapper keeps its own
 * copy of the post for sending and state saving, and reloads or redraws the list after a
 * successful send.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.RequestDeleteReply;
import com.eldarix.happypingpang.android.business.RequestGetOwnerReply;
import com.eldarix.happypingpang.android.business.RequestReplyTopic;
import com.eldarix.happypingpang.android.business.RequestTopicByGameId;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChildReply;
import com.eldarix.happypingpang.android.business.dto.DTOPost;
import com.eldarix.happypingpang.android.business.dto.DTOReply;
import com.eldarix.happypingpang.android.business.dto.DTOTopic;
import com.eldarix.happypingpang.android.business.dto.ImageContent;
import com.eldarix.happypingpang.android.business.dto.ResultGetOwnerReply;
import com.eldarix.happypingpang.android.business.dto.ResultGetTopicByGameId;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.ImageTool;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.EmotionInputView;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.widget.ListViewFootView;
import com.eldarix.happypingpang.android.widget.PostImageView;
import com.eldarix.happypingpang.android.widget.ReplyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 赛事贴
 */
public class GameTieActivity extends Activity {
	private static final String TAG = GameTieActivity.class.getSimpleName();

	/**
	 * Backing list shared with the adapter (MyAdapter receives this same instance). Index 0 always
	 * holds an empty DTOReply that stands for the header row, so real replies start at index 1.
	 */
	private List<DTOReply> mList = new ArrayList<DTOReply>();
	private MyAdapter adapter;
	private PullToRefreshListView mListView;
	private ListViewFootView footView;

	/**
	 * Image options for avatars: cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private ImageLoader cacheManager;

	protected Load mLoad;
	/**
	 * Protected so a subclass can set it before onCreate runs; otherwise it is read from the "id"
	 * intent extra.
	 */
	protected String id;
	private InputWrapper inputWrapper;

	private ImageTitleBarView titleBarView;

	/**
	 * Last page requested, 1-based; together with floorCount it decides whether another page of 20
	 * exists.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a scroll-to-end load starts and cleared in each load callback, so repeated
	 * last-item events do not fire parallel page requests.
	 */
	private boolean isLoading = false;
	/**
	 * True while the list shows only the post owner's replies. Saved across recreation; loadData
	 * turns it back off when no post is known yet.
	 */
	private boolean isOwnReply = false;
	/**
	 * In reverse mode a refresh reloads page 1 and inserts it right after the header instead of
	 * appending.
	 */
	protected boolean isReverse = false;

	/*
	 * 楼层数，用于判断是否还有下一页
	 */
	private int floorCount;
	/**
	 * Request code for GameTieChildReplyActivity; onActivityResult only reads child replies for
	 * this code.
	 */
	private static final int REQUEST_REPLY = 1;
	/**
	 * Reply whose sub-replies were last opened; onActivityResult writes the returned child list
	 * into this object.
	 */
	private DTOReply currentReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are restored here rather than in onRestoreInstanceState because loadData below
		// already reads them.
		if (savedInstanceState != null) {
			isOwnReply = savedInstanceState.getBoolean("isOwnReply", false);
			isReverse = savedInstanceState.getBoolean("isReverse", false);
		}
		setContentView(R.layout.activity_game_tie);

		// Only falls back to the intent when a subclass has not set id already.
		if (id == null) {
			id = getIntent().getStringExtra("id");
		}
		// finish() only schedules closing, so the rest of onCreate still runs with a null id.
		if (id == null) {
			finish();
		}
		// Every request goes out as POST with a progress dialog; the owner-reply callback later
		// turns the dialog off after its first success.
		mLoad = new Load(this);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifNoCheck(true);
		cacheManager = ImageLoader.getInstance();
		// Must come after setContentView because InputWrapper looks up the input view in the
		// activity layout.
		inputWrapper = new InputWrapper(this, mLoad);
		initViews();
		bindListeners();
		// Starts with page 1 of the topic; the header row shows nothing until the post arrives.
		loadData(pageIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The input wrapper stores the post as JSON under "post" plus the input view's own state.
		inputWrapper.onSaveInstanceState(outState);
		outState.putBoolean("isReverse", isReverse);
		outState.putBoolean("isOwnReply", isOwnReply);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		inputWrapper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Delegates to the adapter, which reloads the header WebView.
		adapter.onPause();
		super.onPause();
	}

	public boolean isReverse() {
		return isReverse;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	private void initViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.game_tie_listView);
		// A transparent cache color hint keeps the list background from flashing dark while it
		// scrolls.
		mListView.getRefreshableView().setCacheColorHint(0);

		footView = new ListViewFootView(this);
		mListView.getRefreshableView().addFooterView(footView);

		titleBarView = (ImageTitleBarView) findViewById(R.id.game_tie_titleBar);
		initTitleBar(titleBarView);

		// Header placeholder; see mList.
		mList.add(new DTOReply());
		// The adapter and the activity share mList, so every change here must be followed by
		// notifyDataSetChanged.
		adapter = new MyAdapter(mList);
		mListView.setAdapter(adapter);
	}

	private void cleanList() {
		// Clears all replies but puts the header placeholder back, keeping position 0 as the
		// header.
		if (mList != null) {
			mList.clear();
			mList.add(new DTOReply());
		}
	}

	private void bindListeners() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the soft keyboard as soon as the user drags the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					inputWrapper.emoticonView.hideInputMethod();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (isLoading) {
					return;
				}
				// Pages hold 20 floors: with floorCount 45 and pageIndex 2, 40 < 45 loads page 3;
				// at pageIndex 3, 60 >= 45 shows the empty footer. In that else branch isLoading
				// stays true, so later end-of-list events return early until reloadList clears it.
				isLoading = true;
				// 根据楼层数判断是否还有下一页
				if (pageIndex * 20 < floorCount) {
					footView.setEmpty(false);
					loadData(++pageIndex);
				} else {
					footView.setEmpty(true);
				}
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts from page 1 with an emptied list.
				reloadList();
			}
		});
	}

	/**
	 * Re-fetches without clearing the list: reverse mode fetches page 1 and inserts it after the
	 * header, forward mode re-fetches the current page and appends; loadData's removeAll drops
	 * entries equal to the incoming ones so they are not shown twice.
	 */
	final void refresh() {
		// 倒序刷新
		if (isReverse) {
			loadData(1, true);
		}
		// 顺序刷新
		else {
			loadData(pageIndex, true);
		}
	}

	/**
	 * Sort value sent with the owner-only request; empty here, overridable by subclasses.
	 */
	public String getGetOwnerReplySort() {
		return "";
	}

	/**
	 * Builds the full-topic request for one page of 20, tagged with the logged-in user's id.
	 */
	public JSONRequest getListRequest(int page, String id) {
		RequestTopicByGameId request = new RequestTopicByGameId();
		request.gameId = id;
		request.page = page + "";
		request.limit = "20";
		request.userId = SportsApp.mAppInstance.getUserId() + "";
		return request;
	}

	public void initTitleBar(ImageTitleBarView titleBarView) {
		titleBarView.setTitle("赛事帖");
		titleBarView.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarView.setRight1(R.drawable.btn_game_tie_lord, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleRight1's returned state becomes the owner-only flag, then the list
				// restarts from page 1 under the new mode.
				isOwnReply = titleBarView.ToggleRight1();
				reloadList();
			}
		});
		// Stays hidden until a loaded topic reports isShowOwner.
		titleBarView.setRight1Show(false);
	}

	public void reloadList() {
		// Resets paging and keeps only the header placeholder before fetching page 1; isLoading is
		// cleared right away because the load completes later in its callback.
		pageIndex = 1;
		cleanList();
		loadData(pageIndex);
		isLoading = false;
	}

	/**
	 * Hook called with the topic's role after each successful load; does nothing here.
	 */
	protected void initRole(String role) {
		// 什么也不干

	}

	private void loadData(int page) {
		loadData(page, false);
	}

	/**
	 * Sends either the owner-only or the full-topic request for a page. isRefresh together with
	 * isReverse makes the results go in at index 1, right after the header; otherwise they are
	 * appended. Both callbacks clear isLoading and finish the pull-to-refresh animation.
	 */
	private void loadData(int page, final boolean isRefresh) {
		// The owner-only request needs the post's ids, so without a loaded post it falls back to
		// the full topic.
		if (isOwnReply && adapter.getPost() == null) {
			isOwnReply = false;
		}
		if (isOwnReply) {
			RequestGetOwnerReply request = new RequestGetOwnerReply();
			request.liaobaId = adapter.getPost().getLiaoba_id() + "";
			request.limit = "20";
			request.ownerId = adapter.getPost().getAuthor().getUser_id();
			request.page = page + "";
			request.topicId = adapter.getPost().getId();
			request.userId = SportsApp.mAppInstance.getUserId() + "";
			request.sort = getGetOwnerReplySort();
			// The reply is parsed twice: first as DTOBase to check the status, then as the
			// concrete result type. Any exception, including one from a null result, shows a toast
			// and closes the activity.
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					isLoading = false;
					Gson gson;
					try {
						gson = new Gson();
						DTOBase base = gson.fromJson(result, new TypeToken<DTOBase>() {
						}.getType());
						if (base.isOk()) {
							// Later owner-only loads run without the progress dialog.
							mLoad.setProgressDialogVisiility(false);
							ResultGetOwnerReply data = gson.fromJson(result, new TypeToken<ResultGetOwnerReply>() {
							}.getType());

							if (data != null) {
								// removeAll drops existing entries equal to the incoming ones by
								// DTOReply.equals before they are added again.
								mList.removeAll(data.getData());
								if (isRefresh && isReverse) {
									mList.addAll(1, data.getData());
								} else {
									// 加载更多或者非倒序
									mList.addAll(data.getData());
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						Toast.makeText(GameTieActivity.this, "赛事贴数据解析出错出错！", Toast.LENGTH_LONG).show();
						finish();
					}
					// Runs on success and failure so the pull-to-refresh indicator always stops.
					mListView.onRefreshComplete();
				}
			});

		} else {
			mLoad.load(getListRequest(page, id), new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					isLoading = false;
					Gson gson;
					try {
						gson = new Gson();
						DTOBase base = gson.fromJson(result, new TypeToken<DTOBase>() {
						}.getType());
						if (base.isOk()) {
							ResultGetTopicByGameId data = gson.fromJson(result, new TypeToken<ResultGetTopicByGameId>() {
							}.getType());

							// An empty topic on the first page means the game has no thread, so
							// the activity closes; a null topic on later pages is just ignored.
							DTOTopic topic = data.getData();
							if (topic == null && page == 1) {
								Toast.makeText(GameTieActivity.this, "没有赛事贴！", Toast.LENGTH_LONG).show();
								finish();
							}

							if (topic != null) {
								titleBarView.setRight1Show(topic.isShowOwner());
							}
							// 4.1 post
							if (topic != null && topic.getPost() != null) {
								adapter.setPost(topic.getPost());
								inputWrapper.setPost(topic.getPost());
								// Total floor count used for paging; a non-numeric value throws
								// and lands in the catch below, which closes the activity.
								floorCount = topic.getLastFloor() == null ? 0 : Integer.parseInt(topic.getLastFloor());
							}

							// 4.2 list
							if (topic != null && topic.getReplies() != null) {
								// Same removal as in the owner branch before the page is inserted.
								mList.removeAll(topic.getReplies());
								// 倒序刷新
								if (isRefresh && isReverse) {
									mList.addAll(1, topic.getReplies());
								} else {
									// 加载更多或者非倒序
									mList.addAll(topic.getReplies());
								}
							}
							if (topic != null) {
								// Lets subclasses adjust the screen for the user's role in this
								// topic.
								initRole(topic.getRole());
							}
							adapter.notifyDataSetChanged();
						} else {
							// A non-OK status also closes the activity.
							Toast.makeText(GameTieActivity.this, "赛事贴加载出错！", Toast.LENGTH_LONG).show();
							finish();
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						Toast.makeText(GameTieActivity.this, "赛事贴数据解析出错！", Toast.LENGTH_LONG).show();
						finish();
					}
					mListView.onRefreshComplete();
				}
			});
		}

	}

	/**
	 * Adapter with two view types: position 0 draws the post header from the post field, every
	 * other position draws a DTOReply from the list.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<DTOReply> list = null;
		private DTOPost post = null;
		private LayoutInflater inflater;

		public MyAdapter(List<DTOReply> list) {
			this.list = list;
			inflater = LayoutInflater.from(GameTieActivity.this);
		}

		public void setPost(DTOPost post) {
			this.post = post;
		}

		public DTOPost getPost() {
			return post;
		}

		/**
		 * Reloading the header WebView on pause; any exception is swallowed.
		 */
		public void onPause() {
			try {
				if (postContentWebView != null) {
					postContentWebView.reload();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public int getCount() {
			// Includes the header placeholder, so an empty thread still reports 1.
			return list.size();
		}

		private static final int TYPE_HEAD = 0;
		private static final int TYPE_NORMAL = 1;

		/**
		 * Only position 0 is the header; this must match the placeholder at mList index 0.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_HEAD;
			} else {
				return TYPE_NORMAL;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// Reads mList, which is the same list passed to the constructor.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header WebView kept for onPause, the open reply popup, and the position it was opened
		 * for.
		 */
		private WebView postContentWebView;
		private ReplyPopupWindow popupWindow;
		private int selectPosition;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			// Views are only inflated when not recycled; getViewTypeCount ensures a recycled view
			// matches its type.
			if (convertView == null) {
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.game_tie_list_head_item, parent, false);
					break;
				case TYPE_NORMAL:
					convertView = inflater.inflate(R.layout.game_tie_list_item, parent, false);
					break;
				}
			}
			switch (type) {
			/*
			 * 头部view
			 */
			case TYPE_HEAD:
				ImageView portrait = (ImageView) convertView.findViewById(R.id.game_tie_list_head_portrait);
				TextView nickName = (TextView) convertView.findViewById(R.id.game_tie_list_head_nickName);
				ImageView sex = (ImageView) convertView.findViewById(R.id.game_tie_list_head_sex);
				TextView org = (TextView) convertView.findViewById(R.id.game_tie_list_head_org);
				org.setText(getLouZhuString());
				TextView time = (TextView) convertView.findViewById(R.id.game_tie_list_head_time);
				WebView webView = (WebView) convertView.findViewById(R.id.game_tie_list_head_webview);
				// Remembered so onPause can reload the current header WebView.
				postContentWebView = webView;
				webView.setBackgroundColor(Color.WHITE);
				webView.setWebChromeClient(new WebChromeClient());

				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// Cached content is used when present, otherwise it goes to the network; app cache
				// and database storage go into the app-private "cache" and "database" directories.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setDisplayZoomControls(false);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);
				String cacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
				webSettings.setAppCachePath(cacheDir);
				webSettings.setDomStorageEnabled(true);
				// 数据库缓存
				String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
				webSettings.setDatabasePath(dbPath);
				webSettings.setAllowFileAccess(true);
				// Until the post loads the header is INVISIBLE, which keeps its space in the
				// layout.
				if (post != null) {
					convertView.setVisibility(View.VISIBLE);
					// The post body is rendered from the server page for this topic id.
					webView.loadUrl(JSONInterface.mServer + "/external/talk/topicContent/" + post.getId());

					// A null avatar URL is replaced by an empty string.
					cacheManager.displayImage(post.getAuthor().getImg() == null ? "" : post.getAuthor().getImg(),
							portrait, options);

					portrait.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.jump2UserInfo(GameTieActivity.this, post.getAuthor().getUser_id());
						}
					});
					nickName.setText(post.getAuthor().getNickname());

					if ("1".equals(post.getAuthor().getSex())) {

						sex.setEnabled(true);
					} else {
						sex.setEnabled(false);
					}

					// created is in seconds; multiplying by 1000L gives milliseconds as a long,
					// e.g. 1,500 becomes 1,500,000 ms.
					time.setText(Utils.getDateStringNoYear(new Date(post.getCreated() * 1000L)));
				} else {
					convertView.setVisibility(View.INVISIBLE);
				}
				break;

			/*
			 * 回复view
			 */
			case TYPE_NORMAL:
				// Positions from 1 on are real replies because index 0 is the header placeholder.
				final DTOReply dtoReply = (DTOReply) getItem(position);
				/*
				 * find view
				 */
				ImageView portraitItem = (ImageView) convertView.findViewById(R.id.game_tie_list_item_portrait);
				TextView nickNameItem = (TextView) convertView.findViewById(R.id.game_tie_list_item_nickName);
				final ImageView sexItem = (ImageView) convertView.findViewById(R.id.game_tie_list_item_sex);
				TextView floor = (TextView) convertView.findViewById(R.id.game_tie_list_item_floor);
				TextView timeItem = (TextView) convertView.findViewById(R.id.game_tie_list_item_time);
				final TextView reply = (TextView) convertView.findViewById(R.id.game_tie_list_item_reply);

				final PostImageView postImageView = (PostImageView) convertView
						.findViewById(R.id.game_tie_list_item_postImageView);

				GifTextView tieContent = (GifTextView) convertView.findViewById(R.id.game_tie_list_item_content);
				// 谁回复了谁
				final ReplyTextView contentReply1 = (ReplyTextView) convertView
						.findViewById(R.id.game_tie_list_item_reply_content1);
				final ReplyTextView contentReply2 = (ReplyTextView) convertView
						.findViewById(R.id.game_tie_list_item_reply_content2);

				final LinearLayout contentReply1Linear1 = (LinearLayout) convertView
						.findViewById(R.id.game_tie_list_item_reply_content1_linear);
				final LinearLayout contentReplyLinear2 = (LinearLayout) convertView
						.findViewById(R.id.game_tie_list_item_reply_content2_linear);

				final TextView replyCount = (TextView) convertView.findViewById(R.id.game_tie_list_item_reply_count);
				final LinearLayout replyCountLinear = (LinearLayout) convertView
						.findViewById(R.id.game_tie_list_item_reply_count_linear);
				/*
				 * datas
				 */
				final TextView louzhu = (TextView) convertView.findViewById(R.id.game_tie_list_item_louzhu);
				louzhu.setText(getLouZhuString());
				String postId = null;
				// postId stays null until the post loads, which keeps the organizer badge hidden.
				if (post != null) {
					postId = post.getAuthor().getUser_id();
				}
				String replyId = dtoReply.getAuthor().getUser_id();
				// The badge shows when the reply's author is the post's author.
				if (postId != null && replyId != null && postId.equals(replyId)) {
					louzhu.setVisibility(View.VISIBLE);
				} else {
					louzhu.setVisibility(View.GONE);
				}

				/*
				 * setlistener
				 */
				// 查看所有回复
				replyCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click listener captures this row's position and stores the reply in
						// currentReply before opening the sub-reply screen, so its result can be
						// written back.
						currentReply = mList.get(position);
						jump2Reply(true, new Gson().toJson(mList.get(position)), new Gson().toJson(getPost()), null);
					}
				});
				// 直接查看回复
				contentReply1Linear1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the screen focused on the first child reply; this row is only
						// visible when at least one child reply is shown.
						currentReply = mList.get(position);
						jump2Reply(false, new Gson().toJson(mList.get(position)), new Gson().toJson(getPost()),
								new Gson().toJson(mList.get(position).getChildReplies().get(0)));
					}
				});
				// 直接查看回复
				contentReplyLinear2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentReply = mList.get(position);
						// Same as above for the second child reply.
						jump2Reply(false, new Gson().toJson(mList.get(position)), new Gson().toJson(getPost()),
								new Gson().toJson(mList.get(position).getChildReplies().get(1)));
					}
				});
				// 头像
				cacheManager.displayImage(dtoReply.getAuthor().getImg(), portraitItem, options);
				portraitItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.jump2UserInfo(GameTieActivity.this, dtoReply.getAuthor().getUser_id());
					}
				});
				// 姓名
				nickNameItem.setText(dtoReply.getAuthor().getNickname());
				// 性别
				if (dtoReply.getAuthor().getSex() != null && dtoReply.getAuthor().getSex().equals("1")) {
					// Enabled for sex "1", disabled for anything else including null.
					sexItem.setEnabled(true);
				} else {
					sexItem.setEnabled(false);
				}
				// 楼层
				floor.setText("第" + dtoReply.getId() + "楼");
				// 时间
				timeItem.setText(dtoReply.getCreated());
				// 更多（回复、举报）
				reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Screen coordinates of the "more" button, used below to place the popup
						// to its left.
						int[] location = new int[2];
						reply.getLocationOnScreen(location);
						/**
						 * 关闭弹出对话框的选择
						 */
						if (popupWindow != null) {
							// 弹出层弹出情况下，在同一个数据显示上点击时，则关闭弹出层
							if (selectPosition == position && popupWindow.isShowing()) {
								// A second tap on the same row while its popup shows just closes
								// it; a tap on another row closes the old popup and opens a new
								// one.
								popupWindow.dismiss();
								return;
							} else {
								// 在其他数据显示上点击时，关闭弹出层
								popupWindow.dismiss();
							}
						}
						popupWindow = new ReplyPopupWindow(GameTieActivity.this, post, position);
						String localID = SportsApp.mAppInstance.getUserId() + "";
						// && binds tighter than ||, so delete is offered when the reply's author
						// is the current user, or when the current user is the post's author.
						if (dtoReply.getAuthor().getUser_id() != null
								&& dtoReply.getAuthor().getUser_id().equals(localID)
								|| (post != null && localID.equals(post.getAuthor().getUser_id()))) {
							popupWindow.showDelete(true);
						} else {
							popupWindow.showDelete(false);
						}
						int width = popupWindow.getWidth();
						// x = button left - popup width - 5dp; y = button top - (popup height / 2
						// - button height / 2), which centers the popup on the button. For a popup
						// 80px tall and a button 40px tall, y is the button top minus 20.
						popupWindow.showAtLocation(mListView, Gravity.NO_GRAVITY, location[0] - width
								- Utils.dip2px(GameTieActivity.this, 5.0F), location[1]
								- (popupWindow.getHeight() / 2 - reply.getMeasuredHeight() / 2));
						selectPosition = position;
					}
				});
				// 文字内容
				tieContent.setExpress(true);
				tieContent.setSpanText(dtoReply.getContent());
				tieContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						currentReply = mList.get(position);
						jump2Reply(true, new Gson().toJson(mList.get(position)), new Gson().toJson(post), null);
					}
				});
				// 图片内容
				postImageView.setUrls(dtoReply.getImages(), dtoReply.getThumbnail());

				// Null, empty and the literal "null" are normalized to "0" so the parseInt calls
				// below do not throw on them.
				String replyCountString = dtoReply.getRepliesCount();
				if (replyCountString == null || replyCountString.isEmpty() || replyCountString.equals("null")) {
					replyCountString = "0";
				}
				// 评论数大于两条时可以查看
				if (replyCountString != null && !replyCountString.isEmpty()
						&& ((Integer.parseInt(replyCountString)) > 2)) {
					// With more than two replies the row shows the hidden remainder: a count of 5
					// shows "还有3条回复...".
					replyCount.setText("还有" + (Integer.parseInt(replyCountString) - 2) + "条回复...");
					replyCountLinear.setVisibility(View.VISIBLE);
				} else {
					replyCountLinear.setVisibility(View.GONE);
				}
				List<DTOChildReply> childReplys = dtoReply.getChildReplies();
				// Both child-reply rows are hidden first so a recycled view does not keep another
				// reply's visibility.
				contentReply1Linear1.setVisibility(View.GONE);
				contentReplyLinear2.setVisibility(View.GONE);

				// 判断谁回复了谁
				if (childReplys != null && childReplys.size() > 2) {
					// With more than two child replies only the first two are shown; the rest are
					// reached through the count link.
					contentReply1.setText(childReplys.get(0), post == null ? "" : post.getAuthor().getUser_id(),
							getLouZhuString());
					contentReply2.setText(childReplys.get(1), post == null ? "" : post.getAuthor().getUser_id(),
							getLouZhuString());

					contentReply1Linear1.setVisibility(View.VISIBLE);
					contentReplyLinear2.setVisibility(View.VISIBLE);
				} else if ((childReplys != null && childReplys.size() == 2) || (Integer.parseInt(replyCountString) == 2)) {
					if (childReplys != null && childReplys.size() >= 2) {
						contentReply1.setText(childReplys.get(0), post == null ? "" : post.getAuthor().getUser_id(),
								getLouZhuString());
						contentReply2.setText(childReplys.get(1), post == null ? "" : post.getAuthor().getUser_id(),
								getLouZhuString());

						contentReply1Linear1.setVisibility(View.VISIBLE);
						contentReplyLinear2.setVisibility(View.VISIBLE);
					}
				} else if ((childReplys != null && childReplys.size() == 1) || (Integer.parseInt(replyCountString) == 1)) {
					if (childReplys != null && childReplys.size() >= 1) {
						contentReply1.setText(childReplys.get(0), post == null ? "" : post.getAuthor().getUser_id(),
								getLouZhuString());
						contentReply1Linear1.setVisibility(View.VISIBLE);
						contentReplyLinear2.setVisibility(View.GONE);
					}
				} else {
					contentReply1Linear1.setVisibility(View.GONE);
					contentReplyLinear2.setVisibility(View.GONE);
				}

				break;
			}
			return convertView;
		}
	}

	/**
	 * Opens the sub-reply screen for a result. Empty or null JSON strings are simply not added as
	 * extras; the label from getLouZhuString and the isFloor flag are always added.
	 */
	public void jump2Reply(boolean isFloor, String jsonReply, String jsonPost, String jsonChildReply) {
		Intent intent = new Intent(this, GameTieChildReplyActivity.class);
		if (jsonReply != null && !jsonReply.isEmpty()) {
			intent.putExtra("dtoReply", jsonReply);
		}
		if (jsonPost != null && !jsonPost.isEmpty()) {
			intent.putExtra("dtoPost", jsonPost);
		}
		intent.putExtra("louzhu", getLouZhuString());
		// The extra key is "isfoor" as spelled here; the receiving screen must read the same key.
		intent.putExtra("isfoor", isFloor);
		if (jsonChildReply != null && !jsonChildReply.isEmpty()) {
			intent.putExtra("childReply", jsonChildReply);
		}
		startActivityForResult(intent, REQUEST_REPLY);
	}

	public String getLouZhuString() {
		// Label shown for the post's author in the header, the reply badge and child replies, and
		// passed on to the sub-reply screen.
		return "组织者";
	}

	/**
	 * 回复弹出层
	 */
	private class ReplyPopupWindow extends PopupWindow {
		private Context context;
		private LinearLayout replyLinear;
		private TextView report;
		private TextView replyMsg;

		private TextView delete;
		private int position;
		private DTOPost post = null;
		private View view;

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public ReplyPopupWindow(Context context, DTOPost post, int pos) {
			// Keeps the post and the row position so the reply and delete buttons act on that
			// row's reply.
			this.post = post;
			this.context = context;
			this.position = pos;
			// 设置弹出层的背景
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// A transparent background drawable is set so the popup draws no frame and outside
			// touches can dismiss it.
			this.setBackgroundDrawable(dw);
			view = LayoutInflater.from(context).inflate(R.layout.game_tie_list_item_pop_view, null);
			// 设置弹出层的视图
			this.setContentView(view);
			// 设置点击弹出层以外的区域，弹出层关闭
			this.setOutsideTouchable(true);
			// 设置弹出层的宽和高
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Width and height are WRAP_CONTENT, so the real size comes from the measuring
			// getWidth and getHeight overrides below.
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			initViews(view);
			bindListeners();
		}

		private void initViews(View v) {
			replyLinear = (LinearLayout) v.findViewById(R.id.game_tie_list_item_reply_linear);
			report = (TextView) v.findViewById(R.id.game_tie_list_item_reply_report_btn);
			// The report button starts hidden, and showDelete keeps it hidden in both cases.
			report.setVisibility(View.GONE);
			replyMsg = (TextView) v.findViewById(R.id.game_tie_list_item_reply_msg_btn);
			delete = (TextView) v.findViewById(R.id.game_tie_list_item_reply_delete_btn);
		}

		/**
		 * Toggles only the delete button; reply is always visible.
		 */
		public void showDelete(boolean show) {
			if (show) {
				report.setVisibility(View.GONE);
				replyMsg.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
			} else {
				report.setVisibility(View.GONE);
				replyMsg.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		}

		@Override
		public int getWidth() {
			// measure(0, 0) measures with an unspecified size, giving the content's natural size
			// instead of the WRAP_CONTENT constant the base getter would return.
			view.measure(0, 0);
			return view.getMeasuredWidth();
		}

		@Override
		public int getHeight() {
			view.measure(0, 0);
			return view.getMeasuredHeight();
		}

		private void bindListeners() {

			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyPopupWindow.this.dismiss();
				}
			});
			replyMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyPopupWindow.this.dismiss();
					// Opens the sub-reply screen for this row and marks it as currentReply for the
					// result.
					jump2Reply(true, new Gson().toJson(mList.get(position)), new Gson().toJson(post), null);
					currentReply = mList.get(position);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.showAlertPositiveNegative(GameTieActivity.this, "删除回复", "是否删除回复？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The reply is read at the captured position when the dialog
									// is confirmed.
									final DTOReply item = mList.get(position);
									if (post != null) {
										RequestDeleteReply request = new RequestDeleteReply();
										request.liaobaId = post.getLiaoba_id() + "";
										request.topicId = post.getId();
										request.replyId = item.getId() + "";
										// "0" for the child reply id targets the floor reply
										// itself.
										request.childReplyId = "0";
										mLoad.load(request, new ICallback() {

											@Override
											public void callback(boolean ifSuccess, String result) {
												Gson gson;
												gson = new Gson();
												DTOBase base = gson.fromJson(result, new TypeToken<DTOBase>() {
												}.getType());
												// On success the row is removed by its captured
												// position.
												if (base != null && base.isOk()) {
													mList.remove(position);
													adapter.notifyDataSetChanged();
												}
											}
										});
									}
								}
							}, null);

					// The popup closes as soon as the confirmation dialog is shown, before the
					// user answers it.
					ReplyPopupWindow.this.dismiss();
				}
			});
		}
	}

	/**
	 * Static nested class that holds its activity explicitly; it wires the emotion input to
	 * camera, gallery and reply sending.
	 */
	private static class InputWrapper {
		GameTieActivity parentActivity;
		Load mLoad;

		public EmotionInputView emoticonView; // 输入法
		DTOPost post;
		/**
		 * Guards against sending a second reply before the first callback returns.
		 */
		boolean isSending = false;

		public InputWrapper(GameTieActivity parentActivity, Load load) {
			this.parentActivity = parentActivity;
			this.mLoad = load;
			emoticonView = (EmotionInputView) parentActivity.findViewById(R.id.game_tie_input);
			emoticonView.setCommentVisiable(false);
			emoticonView.setTakePictureVisiable(true);
			// The input view is given the activity so it can tie into the activity lifecycle.
			emoticonView.onCreate(parentActivity);
			bindListener();
		}

		public void setPost(DTOPost post) {
			this.post = post;
		}

		/**
		 * The post is saved as JSON so sending still works after the activity is recreated before
		 * the topic reloads.
		 */
		public void onSaveInstanceState(Bundle outState) {
			if (post != null) {
				Gson gson = new Gson();
				String postString = gson.toJson(post);
				outState.putString("post", postString);
			}
			emoticonView.onSaveInstanceState(outState);
		}

		/**
		 * Restores the post only when a non-empty JSON string was saved.
		 */
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				String jsonString = savedInstanceState.getString("post");
				if (jsonString != null && !jsonString.isEmpty()) {
					Gson gson = new Gson();
					post = gson.fromJson(jsonString, new TypeToken<DTOPost>() {
					}.getType());
				}
				emoticonView.onRestoreInstanceState(savedInstanceState);
			}
		}

		private void bindListener() {
			emoticonView.setEmotionInputListener(new EmotionInputView.EmotionInputListener() {
				@Override
				public void onCamera() {
					// 跳转相机
					Utils.jump2Camera(parentActivity);

				}

				@Override
				public void onImage() {
					// 跳转相册
					Intent intent = new Intent(Intent.ACTION_PICK);
					// Opens the gallery only when some installed activity answers ACTION_PICK;
					// otherwise it asks the user to install a gallery app.
					if (parentActivity.ifBeHandled(intent)) {
						intent.setType("image/*");
						parentActivity.startActivityForResult(intent, ImageTool.PHOTO_PICKED_FROM_FILE);
					} else {
						Toast.makeText(parentActivity, "请安装相册应用", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSend(String text, List<ImageContent> contents) {
					// Sending does nothing until a post has loaded, because the request needs its
					// ids.
					if (post == null) {
						return;
					}

					if (text.isEmpty()) {
						// show toast
						Toast.makeText(parentActivity, "回复内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						// A second send while one is pending only shows a toast.
						if (isSending) {
							Toast.makeText(parentActivity, "评论发送中，请稍候。", Toast.LENGTH_SHORT).show();
							return;
						} else {
							isSending = true;
						}
						RequestReplyTopic re = new RequestReplyTopic();
						re.liaobaId = post.getLiaoba_id() + "";
						re.topicId = post.getId();
						re.content = text;
						re.talkId = post.getTalk_id();
						re.images = contents;

						mLoad.load(re, new ICallback() {
							@Override
							public void callback(boolean ifSuccess, String result) {
								// Cleared first so a failed send can be retried.
								isSending = false;
								Gson gson = new Gson();
								DTOBase base = gson.fromJson(result, new TypeToken<DTOBase>() {
								}.getType());
								if (base != null && base.isOk()) {
									Toast.makeText(parentActivity, "回复成功", Toast.LENGTH_SHORT).show();
									// In reverse mode the list is reloaded from page 1; otherwise
									// the adapter is only redrawn.
									if (parentActivity.isReverse) {
										parentActivity.reloadList();
									} else {
										parentActivity.adapter.notifyDataSetChanged();
									}
									emoticonView.reset();
								} else {
									Toast.makeText(parentActivity, "回复失败", Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The input view handles back first (for example closing its panel); the activity only
		// closes when it does not.
		if (!inputWrapper.emoticonView.onBackKey()) {
			super.onBackPressed();
		}
	}

	/**
	 * True when at least one activity can handle the intent.
	 */
	private boolean ifBeHandled(Intent intent) {
		PackageManager manager = getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		if (infos != null && infos.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the sub-reply screen carry the updated child replies.
		if (resultCode == RESULT_OK && requestCode == REQUEST_REPLY && data != null) {
			String json = data.getStringExtra("childReply");
			List<DTOChildReply> list = new Gson().fromJson(json, new TypeToken<List<DTOChildReply>>() {
			}.getType());
			if (currentReply != null) {
				// The returned list replaces the reply's children, and its size becomes the reply
				// count: three children set the count to "3".
				currentReply.setChildReplies(list);
				currentReply.setRepliesCount(list.size() + "");
			}
			adapter.notifyDataSetChanged();
		}
		// Every result is also passed to the input view, which handles camera and gallery picks.
		inputWrapper.emoticonView.onActivityResult(requestCode, resultCode, data);
	}
}
