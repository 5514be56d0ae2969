/*
 * Shows one floor of a discussion post with its child replies, and lets the user reply either to
 * the floor or to a single child reply. The post, floor and optional target child reply arrive as
 * Gson JSON extras; the post and floor can also come from URI path segments, and onCreate finishes
 * early when neither source yields both. loadData pages child replies through the shared Load
 * helper into childReplys, whose first entry is an empty placeholder that MyAdapter renders as the
 * floor header from dtoFloorReply. The isFloor and dtoChildReply pair decides who a sent reply
 * addresses, and leaving returns the loaded child replies, minus the placeholder, as JSON in the
 * result.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestChildReplies;
import com.eldarix.happypingpang.oldandroid.business.RequestDeleteReply;
import com.eldarix.happypingpang.oldandroid.business.RequestReplyFloor;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOAuthor;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChildReply;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOFloorReply;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOPost;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOReply;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetChildReplies;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.EmotionInputView;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.ListViewFootView;
import com.eldarix.happypingpang.oldandroid.widget.PhotoPopupWindow;
import com.eldarix.happypingpang.oldandroid.widget.PostImageDetailView;
import com.eldarix.happypingpang.oldandroid.widget.ReplyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GameTieChildReplyActivity extends Activity {
	private ImageTitleBarView titleBarView;
	private EmotionInputView emotionInputView;
	private ListView mListView;
	private MyAdapter adapter;
	
	private Load mLoad;
	/**
	 * Paging cursor sent as endNum. "0" asks for the first page, and each successful load replaces
	 * it with the server's endNum.
	 */
	private String currentEndNum;
	private boolean isLoading = false;
	/**
	 * Server reply count, kept as a string; scrolling loads more only while it differs from
	 * currentEndNum.
	 */
	private String totalNum;
	
	private DTOReply dtoReply;
	private DTOPost dtoPost;
	/**
	 * Passed unchanged to ReplyTextView when rows are bound; null becomes an empty string there.
	 */
	private String louzhu;
	private ImageLoader cacheManager;
	private DisplayImageOptions options;
	
	/**
	 * Shared with MyAdapter by reference, so changes show after notifyDataSetChanged. Index 0
	 * holds an empty placeholder for the header once the first page brings a floor reply.
	 */
	private List<DTOChildReply> childReplys;
	private DTOFloorReply dtoFloorReply;
	private ListViewFootView footView;
	
	/**
	 * True when a sent reply targets the floor author, false when it targets dtoChildReply. Row
	 * taps set it false, and clearing the input sets it back to true.
	 */
	private boolean isFloor;
	private DTOChildReply dtoChildReply;
	
	/**
	 * Blocks a second send until the first request's callback runs.
	 */
	private boolean isSubmmiting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_tie_child_reply);
		isSubmmiting=false;
		childReplys = new ArrayList<DTOChildReply>();
		currentEndNum = "0";
		// Avatar images are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		parseIntent();
		// Defaults to true, so without this extra the activity replies to the floor. False
		// requires a childReply JSON extra, which supplies the hint and the recipient lists.
		isFloor = getIntent().getBooleanExtra("isfoor", true);
		if(!isFloor){
			String childReplyString = getIntent().getExtras().getString("childReply");
			dtoChildReply = new Gson().fromJson(childReplyString,
					new TypeToken<DTOChildReply>() {}.getType());
		}
		cacheManager = ImageLoader.getInstance();
		// The same Load instance serves page loads, sends and deletes, all as POST with a
		// cancelable progress dialog.
		mLoad = new Load(GameTieChildReplyActivity.this);
		mLoad.setCancelable(true);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifNoCheck(true);
		// initViews reads dtoReply for the title, so the activity must close before any view setup
		// when parsing failed.
		if(dtoReply == null || dtoPost == null){
			finish();
			return;
		}
		initViews();
		bindListeners();
		loadData(currentEndNum);
	}
	
	/**
	 * Fills dtoReply, dtoPost and louzhu from JSON extras; if no post results, it rebuilds both
	 * from the data URI. Any parse failure leaves both null, which onCreate treats as a reason to
	 * finish.
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() returns null when the intent has no extras, so the resulting exception
			// also lands in the catch.
			try {
				String reply = getIntent().getExtras().getString("dtoReply");
				String topic = getIntent().getExtras().getString("dtoPost");
				louzhu = getIntent().getStringExtra("louzhu");
				
				dtoReply = new Gson().fromJson(reply,
						new TypeToken<DTOReply>() {
						}.getType());
				
				dtoPost = new Gson().fromJson(topic,
						new TypeToken<DTOPost>() {
						}.getType());
			} catch (Exception e) {
				dtoReply = null;
				dtoPost = null;
			}
			if(dtoPost == null){
				Uri uri = intent.getData();
				if(uri != null){
					try {
						// Segments are read by position: 0 liaoba id, 1 topic id, 2 floor id, 3
						// author user id, 4 author nickname. A path /12/345/6/78/ann gives post
						// 345 in liaoba 12 and floor 6, both with author 78 named ann. Fewer than
						// five segments or a non-numeric id throws and clears both.
						List<String> paths = uri.getPathSegments();
						DTOAuthor dtoAuthor = new DTOAuthor();
						dtoAuthor.setNickname(paths.get(4));
						dtoAuthor.setUser_id(paths.get(3));
						
						dtoPost = new DTOPost();
						dtoPost.setLiaoba_id(Integer.valueOf(paths.get(0)));
						dtoPost.setId(paths.get(1));
						dtoPost.setAuthor(dtoAuthor);
						
						dtoReply = new DTOReply();
						dtoReply.setId(Integer.valueOf(paths.get(2)).intValue());
						dtoReply.setAuthor(dtoAuthor);
					} catch (Exception e) {
						dtoReply = null;
						dtoPost = null;
					}
				}
				// Called whenever the post had to come from the URI path rather than the extras.
				ReadMessageUtil.readMsg(this, uri);
			}
		}
	}
	
	private void initViews(){
		titleBarView = (ImageTitleBarView) findViewById(R.id.game_tie_child_reply_titleBar);
		mListView = (ListView) findViewById(R.id.game_tie_child_reply_listView);
		footView = new ListViewFootView(this);
		mListView.addFooterView(footView);
		emotionInputView = (EmotionInputView) findViewById(R.id.game_tie_child_reply_input);
		emotionInputView.setCommentVisiable(false);
		emotionInputView.setTakePictureVisiable(false);
		if(isFloor){
		 emotionInputView.setHint("我也说两句...");
		}else{
			// Reply mode needs dtoChildReply, which onCreate parsed when isfoor was false.
			emotionInputView.setHint("回复  "+dtoChildReply.getUser_name());
		}
		titleBarView.setTitle("第"+dtoReply.getId()+"楼");
		
		adapter = new MyAdapter(this, childReplys);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Drops the header placeholder at index 0, then returns the rest as JSON under childReply;
	 * with an empty list no result is set. This mutates childReplys, which works only because the
	 * activity finishes right after.
	 */
	@Override
	public void onBackPressed() {
		if (!childReplys.isEmpty()) {
			childReplys.remove(0);
			Intent intent = new Intent();
			intent.putExtra("childReply", new Gson().toJson(childReplys));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	private void bindListeners(){
		// Same result handling as onBackPressed, so the title-bar back button and the system back
		// key return the same data.
		titleBarView.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!childReplys.isEmpty()) {
					childReplys.remove(0);
					Intent intent = new Intent();
					intent.putExtra("childReply", new Gson().toJson(childReplys));
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once the list settles with its last row, the footer, in view. isLoading is
				// set before the check, and only a loadData callback clears it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mLastItemVisible
						&& !isLoading) {
					isLoading = true;
					// Example: with totalNum "45" and currentEndNum "20", the next page loads from
					// 20. Once both read "45", footView.setEmpty(true) is called instead.
					if (totalNum != null && currentEndNum != null
							&& !totalNum.equals(currentEndNum)) {
						loadData(currentEndNum);
						footView.setEmpty(false);
					} else {
						footView.setEmpty(true);
					}
				}
			}
			
			boolean mLastItemVisible= false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible position reaches the total count, which includes the
				// footer view.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
		
		emotionInputView.setEmotionInputListener(new EmotionInputView.EmotionInputListener() {
			
			@Override
			public void onCommentClick() {
				
			}
			
			@Override
			public void doSend() {
				// checkLoginDialog returning true means the user is not logged in, so nothing is
				// sent.
				if (LoginHelper
						.checkLoginDialog(GameTieChildReplyActivity.this)) {
					return;
				}
				if(isSubmmiting){
					return;
				}
				MobclickAgent.onEvent(GameTieChildReplyActivity.this, "2056");
				isSubmmiting = true;
				RequestReplyFloor requestReplyFoor = new RequestReplyFloor();
				requestReplyFoor.topicId = dtoPost.getId();
				requestReplyFoor.liaobaId = dtoPost.getLiaoba_id() + "";
				requestReplyFoor.floorId = dtoReply.getId() + "";
				requestReplyFoor.userId = SportsApp.mAppInstance.getUserId()
						+ "";
				// Floor replies notify the floor author. Child replies notify the referenced user
				// and then the referenced floor's user, in the same order as the nicknames list
				// below.
				List<String> userIds = new ArrayList<String>();
				if(isFloor){
					userIds.add(dtoReply.getAuthor().getUser_id());
				}else{
					userIds.add(dtoChildReply.getRef_user_id());
					userIds.add(dtoChildReply.getRef_reply_floor_userId());
				}
				requestReplyFoor.userIds = userIds;
				List<String> nicknames = new ArrayList<String>();
				if(isFloor){
					nicknames.add(dtoReply.getAuthor().getNickname());
				}else{
					nicknames.add(dtoChildReply.getRef_user_nickname());
					nicknames.add(dtoChildReply.getRef_reply_floor_nickname());
				}
				requestReplyFoor.nicknames = nicknames;
				requestReplyFoor.content = emotionInputView.getText();

				mLoad.load(requestReplyFoor, new ICallback() {

					@Override
					public void callback(boolean arg0, String arg1) {
						// Cleared before parsing so that a failed response still allows another
						// send.
						isSubmmiting = false;
						DTOBase dtoBase = new Gson().fromJson(arg1,
								new TypeToken<DTOBase>() {
								}.getType());
						// On success the input is cleared, which also resets to floor mode through
						// afterTextChanged. The next page is then fetched from the current cursor.
						if (dtoBase != null && dtoBase.isOk()) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				emotionInputView.updateSendBtn();
				// An emptied input ends child-reply mode, so the next send goes back to the floor
				// author.
				if(s==null||s.length()==0){
				isFloor = true;
				emotionInputView.setHint("我也说两句...");
				}
			}
		});
	}
	
	private void refresh() {
		loadData(currentEndNum);
	}
	
	/**
	 * Requests up to 20 child replies of this floor after endNum, updates the cursor and count,
	 * and merges the page into childReplys.
	 */
	private void loadData(final String endNum){
		RequestChildReplies requestChildReply = new RequestChildReplies();
		requestChildReply.topicId = dtoPost.getId();
		requestChildReply.liaobaId = dtoPost.getLiaoba_id() + "";
		requestChildReply.floor = dtoReply.getId() + "";
		requestChildReply.endNum = endNum;
		requestChildReply.limit = "20";
		
		mLoad.load(requestChildReply, new ICallback() {
			
			@Override
			public void callback(boolean arg0, String arg1) {
				isLoading = false;
				// The body is parsed twice: first as DTOBase to check the status, then as the full
				// result.
				DTOBase dtoBase = new Gson().fromJson(arg1,
						new TypeToken<DTOBase>() {
						}.getType());
				if(dtoBase != null && dtoBase.isOk()){
					// Only loads before the first successful page show the progress dialog; later
					// loads, sends and deletes run without it.
					mLoad.setProgressDialogVisiility(false);
					
					ResultGetChildReplies result = new Gson().fromJson(arg1,
							new TypeToken<ResultGetChildReplies>() {
							}.getType());
					if(result.getData() != null){
						// A missing endNum resets the cursor to "0".
						currentEndNum = result.getData().getEndNum() == null ? "0"
								: result.getData().getEndNum();
						totalNum = result.getData().getReplyCount();
						// The header placeholder is added only for the first page into an empty
						// list, so refreshes never insert a second one.
						if(result.getData().getFloorReply()!=null&&endNum.equals("0")&&childReplys.isEmpty()){
							dtoFloorReply = result.getData().getFloorReply();
							childReplys.add(new DTOChildReply());
						}
						if(result.getData().getChildReplies()!=null){
						// Calling removeAll before addAll stops entries that compare equal from
						// appearing twice when a page overlaps earlier ones. The fresh copies move
						// to the end.
						childReplys.removeAll(result.getData().getChildReplies());
						childReplys.addAll(result.getData().getChildReplies());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		MobclickAgent.onPageStart("GameTieChildReplyActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
		MobclickAgent.onPageEnd("GameTieChildReplyActivity");
	}
	
	/**
	 * Renders position 0 as the floor header and every other position as a child reply row,
	 * reading the activity's fields directly.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private static final int TYPE_HEAD = 0;
		private static final int TYPE_NORMAL = 1;
		
		private List<DTOChildReply> list;
		private LayoutInflater inflater;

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
			// Positions double as ids, so ids shift when a row is deleted.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 is always the header type, which relies on childReplys starting with the
			// placeholder.
			if(position == 0){
				return TYPE_HEAD;
			}
			return TYPE_NORMAL;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final int type = getItemViewType(position);
			// ListView only hands back a convertView of the same view type, so a recycled view
			// already matches the layout this position needs.
			if (view == null) {
				if(type == TYPE_HEAD){
					view = inflater.inflate(R.layout.game_tie_child_reply_list_head_item, parent, false);
				}else if(type == TYPE_NORMAL){
					view = inflater.inflate(R.layout.game_tie_child_reply_list_item, parent, false);
				}
			}
			if(type == TYPE_HEAD){
				ImageView portrait = (ImageView) view.findViewById(R.id.game_tie_child_reply_head_list_item_portrait);
				TextView nickName = (TextView) view.findViewById(R.id.game_tie_child_reply_head_list_item_nickName);
				ImageView sex = (ImageView) view.findViewById(R.id.game_tie_child_reply_head_list_item_sex);
				TextView content = (TextView)view.findViewById(R.id.game_tie_child_reply_head_list_item_content);
				WebView webView = (WebView)view.findViewById(R.id.game_tie_child_reply_head_list_item_webView);
				WebSettings settings = webView.getSettings();
				settings.setDefaultTextEncodingName("uft-8");
				settings.setJavaScriptEnabled(false);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setDisplayZoomControls(false);
				settings.setBuiltInZoomControls(false);
				webView.setBackgroundColor(0);
				// Links to the configured server open as in-app routes. Any other http link, or
				// one that fails to parse, returns false, and the WebView loads it itself.
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView webview,
							String url) {
						if (url.startsWith("http")) {
							try {

								if (url.startsWith(JSONInterface.mServer + "/news/")) {// 资讯详情
									String ss_id = url
											.substring(url.lastIndexOf("/") + 1);
									url = "eldarix://newsDetail/"
											+ Integer.parseInt(ss_id.substring(0,
													ss_id.indexOf(".")));
									startActivity(CommonIntent.url(url));
									return true;
								} else if (url.startsWith(JSONInterface.mServer
										+ "/games/")) {// 球赛详情
									String id = url.substring(url
											.lastIndexOf("/") + 1);
									url = "eldarix://gamedetail/"
											+ Integer.parseInt(id.substring(0,
													id.indexOf(".")));
									startActivity(CommonIntent.url(url));
									return true;
								} else if (url.startsWith(JSONInterface.mServer
										+ "/t_")) {
									String id = url.substring(url
											.lastIndexOf("/") + 1);
									String ids[] = id.substring(0,
											id.indexOf(".")).split("_");
									url = "eldarix://talkDetail/"
											+ ids[1]
											+ "/"
											+ ids[2];
									startActivity(CommonIntent.url(url));
									return true;
								} else if (url.startsWith(JSONInterface.mServer
										+ "/coach/userInfo")) {// 教练详情
									if (LoginHelper
											.checkLoginDialog(GameTieChildReplyActivity.this)) {
										return true;
									}
									// The coach id is the last path segment, combined with the
									// current user id into the booking page URL.
									String id = url.substring(url
											.lastIndexOf("/") + 1);
									url = JSONInterface.wapHome + "/coach/bookingCalendar/"
											+ id + "/"
											+ SportsApp.mAppInstance.getUserId();
									VenueWebViewActivity.launchVenueWebviewActivity(
											GameTieChildReplyActivity.this, url, "教练详情", true);
									return true;
								}

							} catch (Exception e) {

							}

						}
						return false;
					}
				});				
				PostImageDetailView imageDetailView = (PostImageDetailView) view.findViewById(R.id.game_tie_child_reply_head_list_item_postImageView);
				TextView floor = (TextView) view.findViewById(R.id.game_tie_child_reply_head_list_item_floor);
				TextView time = (TextView) view.findViewById(R.id.game_tie_child_reply_head_list_item_time);
				if(dtoFloorReply != null){
					String data="<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"</head><body>"+dtoFloorReply.getContent()+"</body></html>";
					webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
					// Each finger lift searches the floor content for its first href="..." and
					// shows that target in a photo popup; for example, 'a href="p.jpg"' yields
					// p.jpg. Returning true consumes every touch on the WebView.
					webView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								String result = dtoFloorReply.getContent();
								if(!TextUtils.isEmpty(result)){
									List<String> imgStrs = new ArrayList<String>();
									int index = result.indexOf("href=\"");
									if(index != -1){
										// Adding 6 skips the length of href=" so that the
										// substring starts at the link itself.
										String replace = result.substring(index+6);
										imgStrs.add(replace.substring(0, replace.indexOf("\"")));
										PhotoPopupWindow popupWindow = new PhotoPopupWindow(GameTieChildReplyActivity.this, imgStrs, imgStrs.get(0));
										popupWindow.showAtLocation(GameTieChildReplyActivity.this.getWindow().getDecorView(), 0, 0, new Screen(GameTieChildReplyActivity.this).getStatusBarHeight(titleBarView));
									}
								}
							}
							return true;
						}
					});
					// A null avatar URL is passed as an empty string.
					cacheManager.displayImage(dtoFloorReply.getAuthor()
							.getImg() != null ? dtoFloorReply.getAuthor().getImg() :"", portrait, options);
					portrait.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Utils.jump2UserInfo(GameTieChildReplyActivity.this, dtoFloorReply.getAuthor().getUser_id());
						}
					});
					nickName.setText(dtoFloorReply.getAuthor().getNickname());
					// Only "1" enables the sex icon; null or any other value disables it.
					if (dtoFloorReply.getAuthor().getSex() != null
							&& dtoFloorReply.getAuthor().getSex().equals("1"))
						sex.setEnabled(true);
					else
						sex.setEnabled(false);
					
					imageDetailView.setUrls(dtoFloorReply.getImages());
				}
				// Floor number and time come from dtoReply, so they show even before dtoFloorReply
				// is loaded.
				floor.setText("第"+dtoReply.getId()+"楼");
				time.setText(dtoReply.getCreated());
			}else if(type == TYPE_NORMAL){
				ReplyTextView content = (ReplyTextView) view.findViewById(R.id.game_tie_child_reply_list_item_content);
				TextView delete = (TextView) view.findViewById(R.id.game_tie_child_reply_list_item_delete);
				// Each row also gets the post author's id and louzhu.
				content.setText(list.get(position),dtoPost==null?"":dtoPost.getAuthor().getUser_id(),louzhu==null?"":louzhu);
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches to child-reply mode for this row and prefills the input with
						// the target name, placing the cursor after it.
						isFloor = false;
						dtoChildReply = list.get(position);
						//回复
						emotionInputView.setHint("回复  "+dtoChildReply.getUser_name());
						emotionInputView.setText("回复  "+dtoChildReply.getUser_name()+":");
						emotionInputView.setSelection(emotionInputView.getText().length());
						emotionInputView.inputRequestFocus();
					}
				});
				// The delete action appears only on the current user's own replies, matched by
				// comparing ids as strings.
				if((SportsApp.mAppInstance.getUserId()+"").equals(list.get(position).getUser_id())){
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//删除我的回复
							DialogHelper.showAlertPositiveNegative(GameTieChildReplyActivity.this, "删除回复", "是否删除回复？",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											RequestDeleteReply rdr = new RequestDeleteReply();
											if(dtoPost!=null){
												rdr.liaobaId = dtoPost.getLiaoba_id()+"";
												rdr.topicId = dtoPost.getId();
												rdr.replyId = dtoReply.getId()+"";
												// position was captured when the row was bound, and
												// removal on success uses that same index.
												rdr.childReplyId = list.get(position).getId();	
												mLoad.load(rdr, new ICallback() {
													
													@Override
													public void callback(boolean arg0, String arg1) {
														DTOBase dtoBase = new Gson().fromJson(arg1, new TypeToken<DTOBase>() {}.getType());
														if(dtoBase != null && dtoBase.isOk()){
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
				}else{
					delete.setVisibility(View.GONE);
				}	
			}
			return view;
		}
		
	}
}
