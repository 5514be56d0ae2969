/*
 * Shows one floor of a forum post together with its child replies, pages those replies in from the
 * server, and lets the user add or delete replies. onCreate rebuilds the post and floor from JSON
 * intent extras or from the intent's Uri path, sets up the views, then loads the first page. Every
 * server response goes through loadData, which fills childReplys; MyAdapter and the back handlers
 * share that same list. The first entry is an empty placeholder that the adapter draws as the
 * floor header. The isFloor flag and dtoChildReply, set by tapping a row and cleared when the
 * input empties, decide who a sent reply is addressed to.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestChildReplies;
import com.eldarix.happypingpang.android.business.RequestDeleteReply;
import com.eldarix.happypingpang.android.business.RequestReplyFloor;
import com.eldarix.happypingpang.android.business.dto.DTOAuthor;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChildReply;
import com.eldarix.happypingpang.android.business.dto.DTOFloorReply;
import com.eldarix.happypingpang.android.business.dto.DTOPost;
import com.eldarix.happypingpang.android.business.dto.DTOReply;
import com.eldarix.happypingpang.android.business.dto.ResultGetChildReplies;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.EmotionInputView;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.widget.ListViewFootView;
import com.eldarix.happypingpang.android.widget.PostImageDetailView;
import com.eldarix.happypingpang.android.widget.ReplyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameTieChildReplyActivity extends ActionBarActivity{
	private ImageTitleBarView titleBarView;
	private ListView mListView;
	private ListViewFootView footView;
	private EmotionInputView emotionInputView;
	private MyAdapter adapter;
	private Load mLoad;
	
	/**
	 * Reply count reported by the server; paging stops once it equals currentEndNum as a string,
	 * e.g. "45" and "45".
	 */
	private String totalNum;
	/**
	 * Offset the next page starts from; "0" means the first page, which is the only case that may
	 * add the header placeholder.
	 */
	private String currentEndNum;
	
	/**
	 * Set when a bottom-of-list load starts and cleared in the loadData callback, so repeated idle
	 * scroll events do not start overlapping page loads.
	 */
	private boolean isLoading = false;
	/**
	 * Blocks a second send while one RequestReplyFloor is in flight; cleared in its callback
	 * whether or not it succeeded.
	 */
	private boolean isSubmmiting = false;
	
	/**
	 * Passed by reference to MyAdapter, so changes here show after notifyDataSetChanged; index 0
	 * holds an empty DTOChildReply standing in for the floor header.
	 */
	private List<DTOChildReply> childReplys = new ArrayList<DTOChildReply>();
	private DTOReply dtoReply;
	private DTOPost dtoPost;
	/**
	 * Floor body, author and images from the first page; the header row fills its author and
	 * content only when this is non-null.
	 */
	private DTOFloorReply dtoFloorReply;
	/**
	 * Child reply the next send answers when isFloor is false.
	 */
	private DTOChildReply dtoChildReply;
	private String louzhu;
	private boolean isFloor;// 判断是我也说两句还是回复子回复
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true).build();
	private ImageLoader cacheManager;
	
	/**
	 * Written by onScroll and read when scrolling stops, to tell whether the list's last row (the
	 * footer) is on screen.
	 */
	boolean mLastItemVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_tie_child_reply);
		// Loading starts from offset "0" so the first response can add the header placeholder.
		currentEndNum = "0";
		parseIntent();
		isFloor = getIntent().getBooleanExtra("isfoor", true);
		if (!isFloor) {
			String replyJson = getIntent().getExtras().getString("childReply");
			dtoChildReply = new Gson().fromJson(replyJson, new TypeToken<DTOChildReply>(){}.getType());
		}
		cacheManager = ImageLoader.getInstance();
		
		// The loader is set up before the null check below, so it exists even on the path that
		// finishes early.
		mLoad = new Load(this);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifNoCheck(true);

		// parseIntent nulls both objects on any parse failure; without them no request can be
		// built, so the screen closes before any view is touched.
		if (dtoReply == null || dtoPost == null) {
			finish();
			return;
		}
		initViews();
		bindListeners();
		loadData(currentEndNum);
	}

	/**
	 * Reads the post and floor from JSON extras. If no post results, it rebuilds both from the Uri
	 * path. Any exception, including missing extras, leaves both null.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				String json = getIntent().getExtras().getString("dtoReply");
				String postJson = getIntent().getExtras().getString("dtoPost");
				louzhu = getIntent().getStringExtra("louzhu");
				dtoReply = new Gson().fromJson(json,
						new TypeToken<DTOReply>() {
						}.getType());
				dtoPost = new Gson().fromJson(postJson,
						new TypeToken<DTOPost>() {
						}.getType());
				
			} catch (Exception e) {
				dtoPost = null;
				dtoReply = null;
			}
			// Uri fallback with path segments in order: 0 liaoba id, 1 post id, 2 floor id, 3 user
			// id, 4 nickname. The same author goes on both the post and the floor.
			if (dtoPost == null) {
				
				Uri uri = intent.getData();
				if (uri != null) {
					try {
						List<String> strs = uri.getPathSegments();
						DTOAuthor author = new DTOAuthor();
						author.setNickname(strs.get(4));
						author.setUser_id(strs.get(3));
						
						dtoPost = new DTOPost();
						dtoPost.setLiaoba_id(Integer.valueOf(strs.get(0)));
						dtoPost.setId(strs.get(1));
						dtoPost.setAuthor(author);
						
						dtoReply = new DTOReply();
						dtoReply.setId(Integer.valueOf(strs.get(2)));
						dtoReply.setAuthor(author);
					} catch (Exception e) {
						dtoPost = null;
						dtoReply = null;
					}
				}
				// Called whenever the post was not in the extras, even when the Uri is null.
				ReadMessageUtil.readMsg(this, uri);
			}
		}
	}

	private void initViews() {
		titleBarView = (ImageTitleBarView) findViewById(R.id.game_tie_child_reply_titleBar);
		mListView = (ListView) findViewById(R.id.game_tie_child_reply_listView);
		footView = new ListViewFootView(this);
		// The footer counts as a row, so onScroll's totalItemCount includes it.
		mListView.addFooterView(footView);
		emotionInputView = (EmotionInputView) findViewById(R.id.game_tie_child_reply_input);
		emotionInputView.setCommentVisiable(false);
		emotionInputView.setTakePictureVisiable(false);
		if (isFloor) {
			emotionInputView.setHint("我也说两句...");
		} else {
			emotionInputView.setHint("回复  " + dtoChildReply.getUser_name());
		}
		// The title shows the floor number taken from the floor id.
		titleBarView.setTitle("第" + dtoReply.getId() + "楼");
		adapter = new MyAdapter(this, childReplys);
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		if (!childReplys.isEmpty()) {
			childReplys.remove(0);
			Intent intent = new Intent();
			intent.putExtra("childReply", new Gson().toJson(childReplys));
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	private void bindListeners() {
		titleBarView.setLeft(R.drawable.btn_back, new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same result handling as onBackPressed, for the title bar's back button.
				if (!childReplys.isEmpty()) {
					childReplys.remove(0);
					Intent intent = new Intent();
					intent.putExtra("childReply", new Gson().toJson(childReplys));
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (mLastItemVisible) {
						// 是否在加载中，避免多次加载
						if (isLoading) {
							return;
						} else {
							isLoading = true;
						}
						// Both counts are strings, so paging stops only on an exact textual match;
						// a null count, as before any response, also shows the footer as empty.
						if (totalNum != null && currentEndNum != null
								&& !totalNum.equals(currentEndNum)) {
							loadData(currentEndNum);
							footView.setEmpty(false);
						} else {
							footView.setEmpty(true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row reaches the end of the list, e.g. first 10 +
				// visible 8 >= total 18.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);
			}

		});
		// 我也说一句
		emotionInputView
				.setEmotionInputListener(new EmotionInputView.EmotionInputListener() {

					@Override
					public void onCommentClick() {
					}

					@Override
					public void doSend() {
						// Returns early when the login check reports true or a send is already
						// pending; only then is the in-flight flag set.
						if (LoginHelper
								.checkLoginDialog(GameTieChildReplyActivity.this)
								|| isSubmmiting) {
							return;
						}
						isSubmmiting = true;

						RequestReplyFloor request = new RequestReplyFloor();
						
						request.topicId = dtoPost.getId();
						request.liaobaId = dtoPost.getLiaoba_id() + "";
						request.floorId = dtoReply.getId() + "";
						request.userId = SportsApp.mAppInstance.getUserId() + "";
						
						// userIds and nicknames are filled in the same order. A floor reply names
						// one person, the floor author; a child reply names two, the referenced
						// user and the floor's user.
						List<String> userIds = new ArrayList<String>();
						if (isFloor) {
							userIds.add(dtoReply.getAuthor().getUser_id());
						} else {
							userIds.add(dtoChildReply.getRef_user_id());
							userIds.add(dtoChildReply.getRef_reply_floor_userId());
						}
						request.userIds = userIds;
						
						List<String> nickNames = new ArrayList<String>();
						if (isFloor) {
							nickNames.add(dtoReply.getAuthor().getNickname());
						} else {
							nickNames.add(dtoChildReply.getRef_user_nickname());
							nickNames.add(dtoChildReply.getRef_reply_floor_nickname());
						}
						request.nicknames = nickNames;
						
						request.content = emotionInputView.getText();
						mLoad.load(request, new ICallback() {

							@Override
							public void callback(boolean ifSuccess,
									String result) {
								isSubmmiting = false;
								DTOBase base = new Gson().fromJson(result,
										new TypeToken<DTOBase>() {
										}.getType());
								// Success clears the input and reloads from the current offset, so
								// the new reply is fetched and merged into the list.
								if (base != null && base.isOk()) {
									emotionInputView.clear();
									refresh();
								}
							}
						});
					}
				});

		emotionInputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				emotionInputView.updateSendBtn();
				// An emptied input returns to floor mode, so a later send addresses the floor
				// author instead of the last tapped child reply.
				if (s == null || s.length() == 0) {
					isFloor = true;
					emotionInputView.setHint("我也说两句...");
				}
			}
		});
	}

	/**
	 * Reloads from currentEndNum rather than "0"; loadData's removeAll/addAll keeps refetched
	 * replies from appearing twice.
	 */
	private void refresh() {
		loadData(currentEndNum);
	};

	/**
	 * Requests up to 20 child replies after endNum. The callback updates paging state, adds the
	 * header placeholder on the first page, and merges the replies. endNum is captured per call,
	 * so the placeholder check uses the offset this request was made with.
	 */
	private void loadData(final String endNum) {
		RequestChildReplies request = new RequestChildReplies();
		request.topicId = dtoPost.getId();
		request.liaobaId = dtoPost.getLiaoba_id() + "";
		request.floor = dtoReply.getId() + "";
		request.endNum = endNum;
		request.limit = "20";
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				isLoading = false;
				DTOBase base = new Gson().fromJson(result,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base != null && base.isOk()) {
					// After the first successful load, later loads run without the progress
					// dialog.
					mLoad.setProgressDialogVisiility(false);
					ResultGetChildReplies replies = new Gson().fromJson(result,
							new TypeToken<ResultGetChildReplies>() {
							}.getType());
					if (replies.getData() != null) {
						// A missing end offset becomes "0", which also lets a later call be
						// treated as a first page.
						currentEndNum = replies.getData().getEndNum() == null ? "0"
								: replies.getData().getEndNum();
						totalNum = replies.getData().getReplyCount();
						// The placeholder is added only once, on the first page when the list is
						// still empty, so it stays at index 0 where the adapter expects the
						// header.
						if (replies.getData().getFloorReply() != null
								&& endNum.equals("0") && childReplys.isEmpty()) {
							dtoFloorReply = replies.getData().getFloorReply();
							childReplys.add(new DTOChildReply());
						}
						if (replies.getData().getChildReplies() != null) {
							// Entries equal to incoming ones, by DTOChildReply.equals, are removed
							// before the batch is appended at the end.
							childReplys.removeAll(replies.getData().getChildReplies());
							childReplys.addAll(replies.getData().getChildReplies());
						}
						
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Draws index 0 as the floor header and every other index as a child-reply row, reading the
	 * activity's floor state directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<DTOChildReply> list;
		private LayoutInflater inflater;
		private static final int TYPE_HEAD = 0;
		private static final int TYPE_NORMAL = 1;

		public MyAdapter(Context context, List<DTOChildReply> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let the ListView hand back a recycled view of the matching layout, so
			// convertView only needs inflating when null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position != 0) {
				return TYPE_NORMAL;
			} else {
				return TYPE_HEAD;
			}
		}

		@SuppressLint("SetJavaScriptEnabled") @Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(
							R.layout.game_tie_child_reply_list_head_item,
							parent, false);
					break;
				case TYPE_NORMAL:
					convertView = inflater.inflate(
							R.layout.game_tie_child_reply_list_item, parent,
							false);
					break;
				}
			}
			switch (type) {
			case TYPE_HEAD:
				ImageView portrait = (ImageView) convertView
						.findViewById(R.id.game_tie_child_reply_head_list_item_portrait);
				TextView nickName = (TextView) convertView
						.findViewById(R.id.game_tie_child_reply_head_list_item_nickName);
				ImageView sex = (ImageView) convertView
						.findViewById(R.id.game_tie_child_reply_head_list_item_sex);
				TextView view = (TextView) convertView.findViewById(R.id.game_tie_child_reply_head_list_item_content);
				WebView webView = (WebView) convertView.findViewById(R.id.game_tie_child_reply_head_list_item_webView);
				WebSettings settings = webView.getSettings();
				settings.setDefaultTextEncodingName("uft-8");
				settings.setJavaScriptEnabled(true);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setDisplayZoomControls(false);
				settings.setBuiltInZoomControls(false);
				webView.setBackgroundColor(Color.TRANSPARENT);
				PostImageDetailView postImageView = (PostImageDetailView) convertView.findViewById(R.id.game_tie_child_reply_head_list_item_postImageView);
				TextView floor = (TextView) convertView
						.findViewById(R.id.game_tie_child_reply_head_list_item_floor);
				TextView timeTextView = (TextView) convertView
						.findViewById(R.id.game_tie_child_reply_head_list_item_time);
				// Without a floor reply, only the floor number and time are set; the rest of the
				// header keeps its layout defaults or recycled contents.
				if (dtoFloorReply != null) {
					// Wraps the floor's HTML content in a page whose viewport is fixed to the
					// device width, with scaling disabled.
					String html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"</head><body>" + dtoFloorReply.getContent() + "</body></html>";
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					// A null avatar URL is passed as an empty string.
					cacheManager.displayImage(dtoFloorReply.getAuthor().getImg() == null ? "" : dtoFloorReply.getAuthor().getImg(), portrait, options);
					portrait.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.jump2UserInfo(GameTieChildReplyActivity.this, dtoFloorReply.getAuthor().getUser_id());
						}
					});
					nickName.setText(dtoFloorReply.getAuthor().getNickname());
					// Enabled only when the sex field is exactly "1"; null or any other value
					// disables the icon.
					if (dtoFloorReply.getAuthor().getSex() != null && dtoFloorReply.getAuthor().getSex().equals("1")) {
						sex.setEnabled(true);
					} else {
						sex.setEnabled(false);
					}
					postImageView.setUrls(dtoFloorReply.getImages());
				}
				floor.setText("第" + dtoReply.getId() + "楼");
				timeTextView.setText(dtoReply.getCreated());
				break;
			case TYPE_NORMAL:
				ReplyTextView tieContent = (ReplyTextView) convertView
						.findViewById(R.id.game_tie_child_reply_list_item_content);
				TextView del = (TextView) convertView.findViewById(R.id.game_tie_child_reply_list_item_delete);
				// Null post or louzhu values are passed as empty strings.
				tieContent.setText(list.get(position), dtoPost == null ? "" : dtoPost.getAuthor().getUser_id(), louzhu == null ? "" : louzhu);
				tieContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a row switches to child-reply mode: it records the target,
						// pre-fills the "reply to" text and puts the cursor at the end.
						isFloor = false;
						dtoChildReply = list.get(position);
						emotionInputView.setHint("回复  " + dtoChildReply.getUser_name());
						emotionInputView.setText("回复  " + dtoChildReply.getUser_name() + ":");
						emotionInputView.setSelection(emotionInputView.getText().length());
						emotionInputView.inputRequestFocus();
					}
				});
				String userId = SportsApp.mAppInstance.getUserId() + "";
				// The delete button shows only when the logged-in user's id, as a string, matches
				// the reply's user_id.
				if (userId.equals(list.get(position).getUser_id())) {
					del.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogHelper.showAlertPositiveNegative(GameTieChildReplyActivity.this, "删除回复", "是否删除回复？", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestDeleteReply request = new RequestDeleteReply();
									// No request is sent without a post. On success the row at the
									// position captured when the view was bound is removed.
									if (dtoPost != null) {
										request.liaobaId = dtoPost.getLiaoba_id() + "";
										request.topicId = dtoPost.getId();
										request.replyId = dtoReply.getId() + "";
										request.childReplyId = list.get(position).getId();
										mLoad.load(request, new ICallback() {
											
											@Override
											public void callback(boolean ifSuccess, String result) {
												DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>(){}.getType());
												if (base != null && base.isOk()) {
													list.remove(position);
													adapter.notifyDataSetChanged();
												}
											}
										});
									}
								}
							}, null);
						}
					});
				} else {
					del.setVisibility(View.GONE);
				}
				break;
			}
			return convertView;
		}
	}
}
