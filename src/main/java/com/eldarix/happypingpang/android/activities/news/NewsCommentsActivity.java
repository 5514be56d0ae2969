/*
 * Shows one news item's comment thread: a list header with the item's title, creation time, view
 * count and up/down vote tallies, then a paged list of comments, with an emotion input bar for
 * replying. onCreate reads the NewsBean from the intent and calls loadReply for page 1. The parsed
 * Comments object is shared state: the header, CommentAdapter, share button and vote handlers all
 * read it, and later pages are appended to its list. Scrolling to the bottom fetches the next
 * page, and pull-to-refresh or a posted reply reloads from page 1.
 */
package com.eldarix.happypingpang.android.activities.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.news.Comments.ListItem;
import com.eldarix.happypingpang.android.activities.news.Comments.Viewpoint;
import com.eldarix.happypingpang.android.activities.news.NewsFragment.NewsBean;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.EmotionInputView;
import com.eldarix.happypingpang.android.widget.EmotionInputView.EmotionInputListener;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.RTPullListView.OnRefreshListener;
import com.eldarix.happypingpang.android.widget.RoundedBitmapDisplayer;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.eldarix.happypingpang.android.wxapi.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NewsCommentsActivity extends Activity implements OnClickListener,
		OnRefreshListener, OnScrollListener, EmotionInputListener {
	private View header;

	private TitleBarView title;

	private RTPullListView all;

	private EmotionInputView emotionInput;

	private CommentAdapter commentAdapter;

	private NewsBean news;

	/**
	 * Page number sent with the next list request; 1 replaces comments, higher values append to
	 * it.
	 */
	private int page = 1;

	/**
	 * Cleared once the loaded list size reaches the server's total so onScroll stops requesting
	 * pages; onRefresh sets it again.
	 */
	private boolean canLoad = true;

	/**
	 * True while a list request is in flight, which keeps onScroll from issuing overlapping page
	 * requests.
	 */
	private boolean isLoad;

	/**
	 * Stays null until the first page parses, and while null the share button and voting do
	 * nothing.
	 */
	private Comments comments;

	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		emotionInput = (EmotionInputView) findViewById(R.id.emoticon_input);
		title = (TitleBarView) findViewById(R.id.game_tie_titleBar);
		title.setTitle("评论详情");
		header = View.inflate(this, R.layout.news_comment_header, null);
		title.setCancel("关闭", R.drawable.btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setSubmit(R.drawable.navi_share_gamedetail, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing waits for the first load because the shared title comes from the
				// response detail.
				if (comments != null) {
					String url = JSONInterface.mServer
							+ "/app/news.html?id="
							+ news.getId() + "&share=1";
					new ShareDialog(NewsCommentsActivity.this).show(comments
							.getData().getDetail().getTitle(), url);
				}
			}
		});
		// The NewsBean passed under "news" supplies the id for every request and the initial
		// comment count.
		news = (NewsBean) getIntent().getSerializableExtra("news");
		all = (RTPullListView) findViewById(R.id.all);
		// The header is added here, before loadReply calls setAdapter, because older ListView
		// versions reject addHeaderView after an adapter is set.
		all.addHeaderView(header);
		all.setonRefreshListener(this);
		all.setOnScrollListener(this);
		header.findViewById(R.id.thumb_up).setOnClickListener(this);
		header.findViewById(R.id.thumb_down).setOnClickListener(this);
		emotionInput.setTakePictureVisiable(false);
		emotionInput.setCommentVisiable(true);
		// A null discuss count shows an empty label instead of "null评".
		emotionInput.setCommentsNum(news.getDiscuss() == null ? "" : news
				.getDiscuss() + "评");
		emotionInput.setEmotionInputListener(this);
		loadReply();
	}

	/**
	 * Does nothing until comments is loaded; otherwise rewrites every header field from the shared
	 * response.
	 */
	private void refreshHeaderView() {
		if (comments != null) {
			{
				TextView create_time = (TextView) header
						.findViewById(R.id.create_time);
				create_time.setText(comments.getData().getDetail().getCreated());
			}
			{
				TextView views = (TextView) header.findViewById(R.id.views);
				views.setText(comments.getData().getDetail().getViews());
			}
			{
				TextView new_title = (TextView) header
						.findViewById(R.id.new_title);
				new_title.setText(comments.getData().getDetail().getTitle());
			}
			{
				TextView thumb_up = (TextView) header
						.findViewById(R.id.thumb_up);
				TextView thumb_down = (TextView) header
						.findViewById(R.id.thumb_down);
				thumb_up.setText("" + comments.getData().getViewpoint().getGood() + "超赞");
				thumb_down.setText("" + comments.getData().getViewpoint().getNonsense() + "水贴");
			}
			{
				View touUp = header.findViewById(R.id.tou_up);
				View touDown = header.findViewById(R.id.tou_down);
				// touType 1 shows the up marker and 2 the down marker; any other value, such as
				// the -1 doThumb checks for, hides both.
				touUp
						.setVisibility(comments.getData().getViewpoint()
								.getTouType() == 1 ? View.VISIBLE : View.GONE);
				touDown
						.setVisibility(comments.getData().getViewpoint()
								.getTouType() == 2 ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The activity handles back only when the input view reports it did not consume the key.
		if (!emotionInput.onBackKey()) {
			super.onBackPressed();
		}
	}

	private void loadReply() {
		GetReplyListRequest request = new GetReplyListRequest();
		request.id = news.getId();
		request.page = page;
		isLoad = true;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				// Both run before parsing, so a failed or unparsable response still ends the
				// refresh animation and unblocks onScroll.
				all.onRefreshComplete();
				isLoad = false;
				try {
					int total;
					Gson gson = new Gson();
					// Page 1 replaces comments and builds a new adapter over its list; later pages
					// append to that same list object, which the adapter wraps, so
					// notifyDataSetChanged is enough to show them.
					if (page == 1) {
						comments = gson.fromJson(result, Comments.class);
						total = comments.getData().getTotal();
						refreshHeaderView();
						commentAdapter = new CommentAdapter(
								NewsCommentsActivity.this);
						all.setAdapter(commentAdapter);
					} else {
						Comments temp = gson.fromJson(result, Comments.class);
						comments.getData().getList().addAll(
								temp.getData().getList());
						total = temp.getData().getTotal();
						commentAdapter.notifyDataSetChanged();
					}
					// Example: with a total of 25, loading stops once the accumulated list holds
					// 25 or more items.
					if (comments.getData().getList().size() >= total) {
						canLoad = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void doReplay() {
		// Continues only when checkLoginDialog returns false, and empty input sends nothing.
		if (!LoginHelper.checkLoginDialog(this)) {
			String com = emotionInput.getText();
			if (!TextUtils.isEmpty(com)) {
				ReplayRequest r = new ReplayRequest();
				r.id = news.getId();
				r.content = com;
				MobclickAgent.onEvent(this, "REPLAY_NEWS");
				mLoad.load(r, new ICallback() {

					@Override
					public void callback(boolean ifSuccess, String result) {
						try {
							boolean success = false;
							if (!TextUtils.isEmpty(result)) {
								JSONObject o = new JSONObject(result);
								// Only the string code "00001" counts as success. The local count
								// then goes up by one, so a missing or empty count becomes "0" and
								// then "1".
								if (TextUtils
										.equals(o.optString("code"), "00001")) {
									success = true;
									emotionInput.clear();
									String discuss = news.getDiscuss();
									if (TextUtils.isEmpty(discuss)) {
										discuss = "0";
									}
									Integer i = Integer.parseInt(discuss);
									news.setDiscuss((i + 1) + "");
									emotionInput.setCommentsNum(news
											.getDiscuss()
											+ "评");
								}
							}
							Toast.makeText(NewsCommentsActivity.this,
									success ? "回复成功" : "回复失败",
									Toast.LENGTH_LONG).show();
							// Reloads page 1 after any parsed response, whether it succeeded or
							// not. If parsing throws, neither the toast nor the refresh happens.
							onRefresh();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	private void doThumb(final boolean up) {
		// Voting is allowed only when touType is -1. A successful vote sets it to 1 or 2, which
		// blocks further votes here.
		if (comments != null
				&& comments.getData().getViewpoint().getTouType() == -1) {
			AddPointRequest r = new AddPointRequest();
			r.id = news.getId();
			r.opinion = up ? "good" : "nonsense";
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					String msg = null;
					try {
						JSONObject o = new JSONObject(result);
						int code = o.optInt("code");
						// On code 1 the tally is updated locally rather than reloaded from the
						// server, and the header is redrawn from the modified Viewpoint.
						if (code == 1) {
							Viewpoint p = comments.getData().getViewpoint();
							int temp = up ? p.getGood() : p.getNonsense();
							temp++;
							if (up) {
								p.setGood(temp);
							} else {
								p.setNonsense(temp);
							}
							comments.getData().getViewpoint()
									.setTouType(up ? 1 : 2);
							refreshHeaderView();
							return;
						} else {
							msg = o.optString("msg");
						}
					} catch (Exception e) {
					}
					// msg is still null only when the JSON could not be parsed, so a generic
					// failure text is shown instead.
					if (msg == null) {
						msg = "操作失败";
					}
					Toast.makeText(NewsCommentsActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thumb_up:
			MobclickAgent.onEvent(this, "NEWS_GOOD");
			doThumb(true);
			break;
		case R.id.thumb_down:
			MobclickAgent.onEvent(this, "NEWS_BAD");
			doThumb(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		canLoad = true;
		loadReply();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			emotionInput.onBackKey();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, the list is not scrolled to the very top, and no
		// load is running. Each trigger advances page by one.
		if (firstVisibleItem != 0 && !isLoad && canLoad
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Requires at least one row beyond the header views. For example, a list holding only
			// its header gives 1 - 1 = 0, and no page is requested.
			if (totalItemCount - all.getHeaderViewsCount() > 0) {
				page++;
				loadReply();
			}
		}
	}

	/**
	 * Ignores null items and comments this user has already liked.
	 */
	private void doSuppose(final ListItem item) {
		if (item == null || item.isSupp()) {
			return;
		}
		SupposeRequest r = new SupposeRequest();
		r.id = item.getId();
		mLoad.load(r, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				String msg = null;
				try {
					JSONObject o = new JSONObject(result);
					if (o.optInt("code") == 1) {
						// The int overload raises the like count by one, and the boolean overload
						// marks the item liked so its row renders selected.
						item.setSupp(item.getSupp() + 1);
						item.setSupp(true);
						commentAdapter.notifyDataSetChanged();
						return;
					} else {
						msg = o.optString("msg");
					}
				} catch (Exception e) {
				}
				if (msg == null) {
					msg = "操作失败";
				}
				Toast.makeText(NewsCommentsActivity.this, msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The constructor reads comments, so it must be built only after a page 1 response has been
	 * parsed.
	 */
	class CommentAdapter extends ArrayAdapter<ListItem> implements
			OnClickListener {
		private DisplayImageOptions options;
		private int pixels = Utils.dip2px(getContext(), 5);

		private ImageLoader mImageCacheManager;

		public CommentAdapter(Context context) {
			super(context, -1, comments.getData().getList());
			pixels = Utils.dip2px(context, 5);
			mImageCacheManager = ImageLoader.getInstance();
			// Avatars are cached in memory and on disk, drawn with 5dp rounded corners, and fall
			// back to the default avatar on failure.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.showImageOnFail(R.drawable.avater_male)
					.displayer(new RoundedBitmapDisplayer(pixels))
					.cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			// Reports 0 rows when the response has no data or list, instead of reading a missing
			// list.
			return comments.getData() == null
					|| comments.getData().getList() == null ? 0 : super
					.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field below is rewritten on each bind so a reused view
			// shows no stale comment.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.new_comment_item, null);
			}
			ListItem item = getItem(position);
			{
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText(item.getUsername());
			}
			{
				TextView city = (TextView) convertView.findViewById(R.id.city);
				city.setText(item.getCity());
			}
			{
				TextView create_time = (TextView) convertView
						.findViewById(R.id.create_time);
				create_time.setText(item.getTime());
			}
			{
				GifTextView commen = (GifTextView)convertView.findViewById(R.id.commen);
				commen.setExpress(true);
				commen.setSpanText(
						item.getContent());
			}
			{
				ImageView avater = (ImageView) convertView
						.findViewById(R.id.avater);
				// The item is stored as a tag so the shared onClick can find which comment a
				// tapped avatar or like count belongs to.
				avater.setTag(item);
				avater.setOnClickListener(this);
				TextView suppose = (TextView) convertView
						.findViewById(R.id.suppose);
				suppose.setSelected(item.isSupp());
				suppose.setText(item.getSupp() + "");
				suppose.setOnClickListener(this);
				suppose.setTag(item);
				mImageCacheManager.displayImage(item.getAvatar(), avater,
						options);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avater:
				ListItem item = (ListItem) v.getTag();
				User u = new User();
				// The comment's user id string is parsed to an int and throws
				// NumberFormatException if it is not numeric.
				u.id = Integer.parseInt(item.getUserId());
				Intent intent = new Intent(getContext(),
						UserInfoActivity.class);
				Bundle b = new Bundle();
				// Only pass the user along when it is not the logged-in user
				if (SportsApp.mAppInstance.isLogined()) {
					User self = SportsApp.mAppInstance.mAccount.mUser;
					// Tapping your own avatar starts UserInfoActivity with no "user" extras.
					if (self.id != u.id) {
						u.toBundle(b, "user");
						intent.putExtras(b);
					}
				}else{
					u.toBundle(b, "user");
					intent.putExtras(b);
				}
				getContext().startActivity(intent);
				break;
			case R.id.suppose:
				ListItem i = (ListItem) v.getTag();
				doSuppose(i);
				MobclickAgent.onEvent(NewsCommentsActivity.this, "NEWS_SUPPORT");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void doSend() {
		doReplay();
	}

	@Override
	public void onCommentClick() {
	}
}
