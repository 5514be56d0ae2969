/*
 * Runs one chat room tied to a game. The room comes from an intent extra or from JSON in the data
 * URI path, and the screen starts from up to 100 messages stored locally. The room is then kept
 * current by a poll that reschedules itself every 7 seconds through the handler, and older pages
 * are fetched when the user scrolls to the top. The messages list backs MsgAdapter and is changed
 * by polling, history, sending and local auto replies. Each change calls calcTime and then
 * refreshes the adapter, with transcript mode switched by needScrollBottom. Sent images wait in
 * localMaps and ids until the server copy comes back in a poll.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.BulletinListActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.RequestBulletins;
import com.eldarix.happypingpang.oldandroid.business.RequestGame;
import com.eldarix.happypingpang.oldandroid.utils.File2Code;
import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.EmoticonView;
import com.eldarix.happypingpang.oldandroid.widget.EmoticonView.DoSent;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends Activity implements OnClickListener,
		OnEditorActionListener, TextWatcher {

	/**
	 * Read once when the activity object is built. Request parameters and the own-bubble check use
	 * this copy, while send, parseMsgs and the image path call getUserId() again.
	 */
	private int myId = SportsApp.mAppInstance.getUserId();
	/**
	 * Image URI last reported by the camera helper or by a result intent; onActivityResult falls
	 * back to it when the result intent carries none.
	 */
	private Uri mUri;

	/**
	 * Shared by polling, history and sending. Each request constructor sets its HTTP method, so a
	 * request must be built right before it is passed to mLoad.load.
	 */
	private Load mLoad;

	private ListView chat_list;

	/**
	 * Static, and filled only when the game request succeeds. It stays null until then, or after a
	 * parse failure, and autoReply answers nothing while it is null.
	 */
	public static Game mGame;

	/**
	 * Handler message that triggers the next poll through load().
	 */
	private static final int MSG_LOAD_MESSAGE = 1;

	/**
	 * Sent 100 ms after the latest scroll event; handling it clears isscorll, so repeated scrolls
	 * keep pushing it back.
	 */
	private static final int MSG_SCROLL = 100;
	/**
	 * 表情view
	 */
	private EmoticonView emoticonView;
	/**
	 * -1 until the first layout pass stores the panel's bottom edge as a baseline. Later passes
	 * compare against it to tell that the soft keyboard has pushed the layout up.
	 */
	private int emoticonBottom = -1;

	/**
	 * True once a page shorter than MAX_MSG shows that no older history remains. The scroll
	 * listener then stops asking for more.
	 */
	private boolean hasGetTop;
	/**
	 * Set while a history request is in flight so repeated scroll events at the top don't start a
	 * second request.
	 */
	private boolean isGettingTop;
	/**
	 * Checked by parseMsgs so that no new poll is scheduled after onDestroy.
	 */
	private boolean destroyed = false;

	private MsgAdapter adapter;
	private List<ChatMessage> messages;

	private ChatRoom room;

	/**
	 * Page size shared by the local read, the history pages and the poll: a page shorter than this
	 * means the top is reached, and a poll returning exactly this many replaces the list.
	 */
	private static final int MAX_MSG = 100;

	/**
	 * Temporary UUID to the locally decoded bitmap of a sent image. MsgAdapter shows it until the
	 * server URL loads, then recycles and removes it.
	 */
	private Map<String, Bitmap> localMaps = new HashMap<String, Bitmap>();
	/**
	 * FIFO of temporary ids for own images still waiting for their server echo. parseMsgs gives
	 * the first id to each own image message it receives.
	 */
	private List<String> ids = new ArrayList<String>();;

	private ImageLoader mImageCacheManager;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)
			// 设置下载的图片是否缓存在SD卡中
			.build();

	/**
	 * Day-only format used by the auto replies for game and contest dates.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Stamped by toggleEmoticon; the layout listener ignores changes within 300 ms of it so the
	 * panel's own resize isn't taken for the keyboard.
	 */
	private long lastEmotionTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra gives the room. When a data URI is present, a successful parse of its path
		// replaces the room.
		room = (ChatRoom) getIntent().getSerializableExtra("room");
		Uri uri = getIntent().getData();
		if (uri != null) {
			String redirectPath = uri.getPath();
			try {
				// substring(1) drops the leading "/" of the path so the rest parses as a JSON
				// object. The room is only replaced after every field is read, so a failure keeps
				// the room from the extra, which may be null.
				JSONObject json = new JSONObject(redirectPath.substring(1));
				int roomid = json.getInt("roomid");
				String roomName = json.getString("roomname");
				int gameId = json.getInt("gameid");
				room = new ChatRoom();
				room.gameId = gameId;
				room.roomId = roomid;
				room.roomName = roomName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no room at all there is nothing to show, so the activity ends before any layout or
		// request is set up.
		if (room == null) {
			finish();
			return;
		}
		setContentView(R.layout.chat_room);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		title = (ImageTitleBarView) findViewById(R.id.titlebar);
		title.setTitle(room.roomName);
		title.setLeft(R.drawable.btn_back, titleL);
		title.setRight(R.drawable.chatroom_users, titleL);

		// Up to MAX_MSG cached messages of this room, in the order they are stored. Fewer than
		// that means local history already reaches the start.
		messages = ChatMessage.getMessages(this, room.roomId, MAX_MSG);
		calcTime(messages);
		// 小于100条 已经在top了
		if (messages.size() < MAX_MSG) {
			hasGetTop = true;
		}
		// The game and bulletin requests run quietly in the background. autoReply only works once
		// the game callback has filled mGame.
		onLoad(room.gameId);

		// 加载公告
		onLoadBulletin();

		emoticonView = (EmoticonView) findViewById(R.id.emoticon);
		msgInput = (EditText) findViewById(R.id.msg);
		emoticonView.setEditText(msgInput);
		msgInput.setOnEditorActionListener(this);
		msgInput.addTextChangedListener(this);
		get_emotion = (ImageView) findViewById(R.id.get_emotion);
		// Keeps the URI the camera helper reports so onActivityResult can use it when the result
		// intent has none.
		mCameraHelper = new CameraHelper(this) {
			@Override
			protected void pictureUriResult(Uri uri) {
				mUri = uri;
			}
		};
		mLoad = new Load(this);

		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll event marks scrolling and restarts the 100 ms MSG_SCROLL timer, so
				// isscorll only turns false after scrolling has paused.
				isscorll = true;
				handler.removeMessages(MSG_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
				// Older history is asked for only when the top row is visible, more history may
				// exist, no request is pending and the rows don't all fit. The last condition
				// implies the list is not empty, so messages.get(0) is the oldest shown message.
				if (firstVisibleItem == 0 && !hasGetTop && !isGettingTop
						&& visibleItemCount != totalItemCount) {
					Toast.makeText(ChatRoomActivity.this, "加载历史记录...",
							Toast.LENGTH_LONG).show();
					loadHistory(messages.get(0).serverId);
				} else if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
					needScrollBottom = false;
				} else {
					needScrollBottom = true;
				}
			}
		});
		adapter = new MsgAdapter(this, messages);
		chat_list.setAdapter(adapter);
		mImageCacheManager = ImageLoader.getInstance();
		// With an empty cache the progress dialog stays up and the image and emoticon buttons stay
		// unwired until parseMsgs handles the first poll. Otherwise the buttons are wired now and
		// the list jumps to its last row.
		if (messages.size() == 0) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			chat_list.setSelection(adapter.getCount());
			findViewById(R.id.get_img).setOnClickListener(this);
			get_emotion.setOnClickListener(this);
		}

		emoticonView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The first layout only records the baseline. After that, a bottom more than 30 px
				// above it means the keyboard rose, so an open panel collapses to height 0 and the
				// keyboard is shown.
				if (emoticonBottom == -1) {
					emoticonBottom = v.getBottom();
				} else {
					if ((System.currentTimeMillis() - lastEmotionTime) < 300) {
						return;
					}
					if (v.getBottom() < emoticonBottom - 30) {
						ViewGroup.LayoutParams params = emoticonView
								.getLayoutParams();
						msgInput.requestFocus();
						if (emoticonView.getHeight() != 0) {
							get_emotion
									.setImageResource(R.drawable.toolviewemotion_ios7);
							params.height = 0;
							if (msgInput != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(msgInput,
										InputMethodManager.SHOW_FORCED);
							}
						}
					}
				}
			}
		});

		// The panel's own send button goes through the same send() as the IME action.
		emoticonView.setSend(new DoSent() {
			@Override
			public void doSend() {
				send();
			}
		});

		// Touching the list hides the keyboard. Returning false leaves scrolling and clicks to the
		// list.
		chat_list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (msgInput != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Starts the poll chain; each handled response schedules the next one.
		load();

		// 为聊天里面的链接加上点击
		updateLinked();
	}

	private void updateLinked() {
		// 更新可点击的链接
		GifTextView.linked.clear();
		GifTextView.linked.put("比赛项目类型", "eldarix://gamedetail/id/"
				+ room.gameId);
		GifTextView.linked.put("比赛项目", "eldarix://gamedetail/id/"
				+ room.gameId);
		GifTextView.linked.put("项目", "eldarix://gamedetail/id/" + room.gameId);
	}

	/**
	 * Answers fixed keyword questions from mGame with a local reply whose fromId is -1. Only exact
	 * matches count, such as "时间" or "比赛规则", and nothing is sent to the server. It returns true
	 * only when a reply text was built; empty input, a null mGame, an unknown keyword or missing
	 * contest data give false, and send() then posts the text normally.
	 */
	private boolean autoReply(String others) {
		if (TextUtils.isEmpty(others)) {
			return false;
		}
		if (mGame != null) {
			ChatMessage message = new ChatMessage();
			message.fromId = -1;
			message.room = room.roomId;
			message.receiveTime = new Date();
			message.type = ChatMessage.TYPE_TEXT;
			// Both keywords give the game's start and end days, formatted by dateFormat into the
			// game_date string.
			if (TextUtils.equals(others, "比赛时间") || TextUtils.equals(others, "时间")) {
				message.content = "比赛时间："
						+ getString(R.string.game_date,
								dateFormat.format(mGame.scheduledStartDate),
								dateFormat.format(mGame.scheduledEndDate));
			}

			if (TextUtils.equals(others, "报名开始时间") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("报名开始时间:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					sb.append(dateFormat.format(c.enrollStartDate));
					sb.append("\n");
				}
				// Each contest adds "name:day\n"; cutting the last character drops the trailing
				// newline, so two contests A and B become three lines with no newline at the end.
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "报名截止时间") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("报名截止时间:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					sb.append(dateFormat.format(c.enrollEndDate));
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "抽签方式") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("抽签方式:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					sb.append(c.drawType);
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if ((TextUtils.equals(others, "比赛场馆")
					|| TextUtils.equals(others, "比赛地点")
					|| TextUtils.equals(others, "地点"))
					&& mGame.contests != null && mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("比赛地点:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					sb.append(c.arena);
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "报名时间") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("报名时间:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + "  ");
					sb.append(dateFormat.format(c.enrollStartDate));
					sb.append("-");
					sb.append(dateFormat.format(c.enrollEndDate));
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "比赛规则") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("比赛规则:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					// Every scheme text of a contest is appended with a ";" after it, all on the
					// contest's own line.
					for (int i = 0; i < c.schemeText.size(); i++) {
						sb.append(c.schemeText.get(i) + ";");
					}
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "报名条件") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("报名条件:\n");
				for (GameContest c : mGame.contests) {
					sb.append(c.name + ":");
					for (int i = 0; i < c.rules.size(); i++) {
						sb.append(c.rules.get(i) + ";");
					}
					sb.append("\n");
				}
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "积分") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				// Stays 0 if any link in the account chain throws, for instance when no user is
				// logged in.
				int credit = 0;
				try {
					credit = SportsApp.mAppInstance.mAccount.mUser.credit.amount;
				} catch (Exception e) {
				}
				StringBuffer sb = new StringBuffer();
				sb.append("您的积分：" + credit + "\n");
				message.content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.equals(others, "城市") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				// Only the first contest's region is reported.
				message.content = "城市：" + mGame.contests.get(0).regionText;
			}

			if (TextUtils.equals(others, "主办方")
					&& !TextUtils.isEmpty(mGame.sponser)) {
				message.content = "主办方：" + mGame.sponser;
			}

			if (TextUtils.equals(others, "协办方")
					&& !TextUtils.isEmpty(mGame.cosponser)) {
				message.content = "协办方：" + mGame.cosponser;
			}

			// Uses the game description without checking it, through the indentation_zch string.
			if (TextUtils.equals(others, "比赛简介")) {
				message.content = "比赛简介："
						+ getString(R.string.indentation_zch,
								mGame.description);
			}
			if (TextUtils.equals(others, "赞助单位")
					&& !TextUtils.isEmpty(mGame.support)) {
				message.content = "赞助单位：" + mGame.support;
			}

			if (TextUtils.equals(others, "赞助单位")
					&& !TextUtils.isEmpty(mGame.support)) {
				message.content = "赞助单位：" + mGame.support;
			}

			// Builds one line per contest and records where each line starts and ends, so a bold
			// link span covers the line without its newline. For a contest named "A" the line
			// "A:比赛名单\n" has 7 chars: start 0, end 6, and the next line starts at 7. The link
			// carries the contest's index in mGame.contests.
			if ((TextUtils.equals(others, "比赛名单")
					|| TextUtils.equals(others, "赛事名单"))
					&& mGame.contests != null && mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				List<Map<String, Object>> indexs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest c = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String line = c.name + ":" + "比赛名单" + "\n";
					map.put("start", sb.length());
					map.put("end", sb.length() + line.length() - 1);
					sb.append(line);
					map.put("data", "eldarix://contestPerson/id/" + i);
					indexs.add(map);
				}
				message.content = sb.substring(0, sb.length() - 1);
				message.index = indexs;

				SpannableString ss = new SpannableString(message.content);
				for (Map<String, Object> map : indexs) {
					int start = (Integer) map.get("start");
					int end = (Integer) map.get("end");
					ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new URLSpan((String) map.get("data")), start,
							end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				message.linkedText = ss;
			}

			// Only completed contests get a line, but the link index is still the contest's
			// position in the full list. With no completed contest the content stays null, so the
			// text is posted as a normal message.
			if (TextUtils.equals(others, "比赛结果") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				List<Map<String, Object>> indexs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest c = mGame.contests.get(i);
					if (c.ifCompleted()) {
						Map<String, Object> map = new HashMap<String, Object>();
						String line = c.name + ":" + "比赛结果" + "\n";
						map.put("start", sb.length());
						map.put("end", sb.length() + line.length() - 1);
						sb.append(line);
						map.put("data", "eldarix://ContestResult/id/" + i);
						indexs.add(map);
					}
				}
				if (indexs.size() > 0) {
					message.content = sb.substring(0, sb.length() - 1);
					message.index = indexs;

					SpannableString ss = new SpannableString(message.content);
					for (Map<String, Object> map : indexs) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						ss.setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new URLSpan((String) map.get("data")),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					message.linkedText = ss;
				}
			}

			// Same offset and span scheme as the name list, linking each contest to its match
			// table by index.
			if (TextUtils.equals(others, "对阵表") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				List<Map<String, Object>> indexs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest c = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String line = c.name + ":" + "对阵表" + "\n";
					map.put("start", sb.length());
					map.put("end", sb.length() + line.length() - 1);
					sb.append(line);
					map.put("data", "eldarix://VsList1/id/" + i);
					indexs.add(map);
				}
				if (indexs.size() > 0) {
					message.content = sb.substring(0, sb.length() - 1);
					message.index = indexs;

					SpannableString ss = new SpannableString(message.content);
					for (Map<String, Object> map : indexs) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						ss.setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new URLSpan((String) map.get("data")),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					message.linkedText = ss;
				}
			}

			// Same scheme again, linking each contest to its score-entry list by index.
			if (TextUtils.equals(others, "录分") && mGame.contests != null
					&& mGame.contests.size() > 0) {
				StringBuffer sb = new StringBuffer();
				List<Map<String, Object>> indexs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest c = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String line = c.name + ":" + "录分" + "\n";
					map.put("start", sb.length());
					map.put("end", sb.length() + line.length() - 1);
					sb.append(line);
					map.put("data", "eldarix://RecordMatchList/id/" + i);
					indexs.add(map);
				}
				if (indexs.size() > 0) {
					message.content = sb.substring(0, sb.length() - 1);
					message.index = indexs;

					SpannableString ss = new SpannableString(message.content);
					for (Map<String, Object> map : indexs) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						ss.setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new URLSpan((String) map.get("data")),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					message.linkedText = ss;
				}
			}

			// The user's question is stored and listed before the reply so the pair appears in
			// order. Neither is posted to the server.
			if (message.content != null) {
				ChatMessage user = new ChatMessage();
				user.fromId = myId;
				user.receiveTime = new Date();
				try {
					user.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
					user.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
				} catch (Exception e) {
				}
				user.content = others;
				user.room = room.roomId;
				user.type = 1;
				user.insertToDb(this);
				messages.add(user);
				insertAutoMsg(message);
			}
			if (message.content != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the game's bulletins without a dialog or toast. A non-empty list is handed to
	 * BulletinListActivity's static fields with the current mGame, and "公告" becomes a link. The
	 * adapter is then refreshed so visible text re-renders with the new link. Malformed JSON only
	 * clears hasNotice.
	 */
	private void onLoadBulletin() {
		RequestBulletins bulletins = new RequestBulletins();
		bulletins.mGameId = room.gameId;
		Load load = new Load(this);
		load.setProgressDialogVisiility(false);
		load.ifShowToast(false);
		load.load(bulletins, new ICallback() {

			@Override
			public void callback(boolean success, String json) {
				if (success) {
					try {
						List<Bulletin> list = new ArrayList<Bulletin>();
						// 解析数据域
						JSONObject object = new JSONObject(json);
						JSONArray array = object.optJSONArray("bulletinList");
						int length = array == null ? 0 : array.length();
						for (int i = 0; i < length; i++) {
							Bulletin b = Bulletin.createFromJson(array
									.optJSONObject(i));
							list.add(b);
						}
						if (!list.isEmpty()) {
							BulletinListActivity.mGame = mGame;
							BulletinListActivity.list = list;
							hasNotice = true;
							GifTextView.linked.put("公告",
									"eldarix://bulletins");
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						hasNotice = false;
					}
				}
			}
		});
	}

	/**
	 * Asks for the game, adding the user id only when logged in; the result is handled by
	 * mCallback.
	 */
	private void onLoad(int gameId) {
		RequestGame requestGame = new RequestGame();
		requestGame.mGameId = gameId;
		if (SportsApp.mAppInstance.isLogined()) {
			requestGame.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		}
		Load load = new Load(this);
		load.setProgressDialogVisiility(false);
		load.ifShowToast(false);
		load.load(requestGame, mCallback);
	}

	/**
	 * Ignores the success flag: any body that fails to parse, a null one included, leaves mGame
	 * null.
	 */
	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean success, String object) {
			try {
				JSONObject json = new JSONObject(object);
				Game g = new Game();
				g.fromJson(json);
				mGame = g;
			} catch (Exception e) {
				mGame = null;
			}
		}
	};

	/**
	 * Gives a message a time header only when its formatted time differs from the message before
	 * it. For example, three of today's messages at 10:01, 10:01 and 10:05 get "10:01", null and
	 * "10:05". It must run over the whole list after each change, since headers depend on
	 * neighbours.
	 */
	private static void calcTime(List<ChatMessage> messages) {
		String lastTime = null;
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = messages.get(i);
			String cc = parseChatTime(message.receiveTime);
			if (!TextUtils.equals(cc, lastTime)) {
				message.showTime = cc;
				lastTime = cc;
			} else {
				message.showTime = null;
			}
		}

	}

	@SuppressLint("SimpleDateFormat")
	private static String parseChatTime(Date time) {
		Calendar msgCalendar = Calendar.getInstance();
		msgCalendar.setTime(time);
		Date now = new Date();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(now);
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowCalendar.set(Calendar.MINUTE, 0);
		if (msgCalendar.after(nowCalendar)) {
			// 当天
			SimpleDateFormat format = new SimpleDateFormat("HH:mm",
					Locale.CHINA);
			return format.format(time);
		}
		nowCalendar.add(Calendar.DAY_OF_MONTH, -1);
		if (msgCalendar.after(nowCalendar)) {
			// 昨天
			SimpleDateFormat format = new SimpleDateFormat("昨天 HH:mm",
					Locale.CHINA);
			return format.format(time);
		}
		nowCalendar.add(Calendar.DAY_OF_MONTH, -5);
		if (msgCalendar.after(nowCalendar)) {
			// 近几天
			SimpleDateFormat format = new SimpleDateFormat("EEEE HH:mm",
					Locale.CHINA);
			return format.format(time);
		}
		// 更早
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(time);

	}

	/**
	 * Stops the pending poll. When the in-memory list grew past MAX_MSG, the server id of the
	 * message at index 99 goes to ChatMessage.delete100 for this room.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeMessages(MSG_LOAD_MESSAGE);
		if (messages != null && messages.size() > MAX_MSG) {
			ChatMessage.delete100(this, room.roomId, messages.get(MAX_MSG - 1).serverId);
		}
		super.onDestroy();
	}

	/**
	 * Fetches the page before the given server id. The flag is cleared as soon as any response
	 * arrives, so a failed call allows a retry on the next scroll.
	 */
	private void loadHistory(int messageid) {
		GetMsgRequest msgRequest = new GetMsgRequest();
		mLoad.setHttpMethod("GET");
		msgRequest.userid = myId;
		msgRequest.messageid = messageid;
		msgRequest.roomid = room.roomId;
		isGettingTop = true;
		mLoad.setProgressDialogVisiility(false);
		mLoad.load(msgRequest, new ICallback() {
			@Override
			public void callback(boolean success, String object) {
				try {
					isGettingTop = false;
					JSONObject json = new JSONObject(object);
					if (!json.getBoolean("result")) {
						return;
					}
					JSONArray jsonArray = json.getJSONArray("data");
					List<ChatMessage> tmp = new ArrayList<ChatMessage>();
					// The JSON array is read from its end, so the page is stored in the reverse of
					// the server's order.
					for (int i = 0; i < jsonArray.length(); i++) {
						ChatMessage message = ChatMessage.parseJson(
								jsonArray.getJSONObject(jsonArray.length() - i
										- 1), room.roomId);
						tmp.add(message);
					}
					// Prepends the page; a short page marks the top as reached.
					messages.addAll(0, tmp);
					if (tmp.size() < MAX_MSG) {
						hasGetTop = true;
					}
					calcTime(messages);
					// Transcript mode is off while rows are inserted above, and selecting index
					// tmp.size() keeps the previously first message in place. Auto-scroll returns
					// 100 ms later so later messages still stick to the bottom.
					chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
					chat_list.setSelection(tmp.size());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							chat_list
									.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}, 100);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Appends a local message, stores it, and refreshes. When the user is reading older rows,
	 * transcript mode is paused for 100 ms so the refresh doesn't jump to the bottom.
	 */
	private void insertAutoMsg(ChatMessage message) {
		messages.add(message);
		calcTime(messages);
		message.insertToDb(this);
		if (!needScrollBottom) {
			chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			adapter.notifyDataSetChanged();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					chat_list
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}, 100);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles each poll response and is the only place the next poll is scheduled. It wires the
	 * image and emoticon buttons, which stay unwired when the cache starts empty, and hides the
	 * first-load dialog.
	 */
	private void parseMsgs(String object) {
		findViewById(R.id.get_img).setOnClickListener(this);
		get_emotion.setOnClickListener(this);
		try {
			mLoad.setProgressDialogVisiility(false);
			JSONObject json = new JSONObject(object);
			if (!json.getBoolean("result")) {
				return;
			}
			JSONArray jsonArray = json.getJSONArray("data");
			List<ChatMessage> tmp = new ArrayList<ChatMessage>();
			// Entries are read from the array's end, as in loadHistory. Each own image message
			// takes the oldest pending temporary id, so its local bitmap keeps showing until the
			// server URL loads.
			for (int i = 0; i < jsonArray.length(); i++) {
				ChatMessage message = ChatMessage.parseJson(
						jsonArray.getJSONObject(jsonArray.length() - i - 1),
						room.roomId);
				if (message.fromId == SportsApp.mAppInstance.getUserId()) {
					if (message.type == ChatMessage.TYPE_IMG && ids.size() > 0) {
						message.imgTmp = ids.get(0);
						ids.remove(0);
					}
				}
				tmp.add(message);
			}

			// A full page of MAX_MSG replaces the in-memory list, and the id of its last message
			// goes to ChatMessage.delete100 for this room.
			if (tmp.size() == MAX_MSG) {
				messages.clear();
				int serverid = tmp.get(MAX_MSG - 1).serverId;
				ChatMessage.delete100(ChatRoomActivity.this, room.roomId, serverid);
			}
			// Removes local placeholders with id -1, which send() and the image dialog add, before
			// the server's messages are appended. The index steps back after each removal so the
			// next element isn't skipped.
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).id == -1) {
					messages.remove(i);
					i--;
				}
			}
			messages.addAll(tmp);
			calcTime(messages);
			ChatMessage.listInsert(this, tmp);
			// Refreshes only when the response held messages. When the user is reading older rows,
			// auto-scroll is paused for 100 ms to keep their place.
			if (!needScrollBottom) {
				chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				if (jsonArray.length() > 0) {
					adapter.notifyDataSetChanged();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						chat_list
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}, 100);
			} else {
				if (jsonArray.length() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}

		// Reached even after a parse error, so polling carries on. The hasMessages check keeps a
		// second poll from being queued when responses overlap.
		if (!destroyed && !handler.hasMessages(MSG_LOAD_MESSAGE)) {
			handler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGE, 7000);
		}
	}

	/**
	 * Poll request with no message id. The callback ignores the success flag and leaves all
	 * handling to parseMsgs.
	 */
	private void load() {
		GetMsgRequest msgRequest = new GetMsgRequest();
		mLoad.setHttpMethod("GET");
		msgRequest.userid = myId;
		msgRequest.roomid = room.roomId;
		mLoad.load(msgRequest, new ICallback() {
			@Override
			public void callback(boolean success, String object) {
				parseMsgs(object);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CAMERA and REQUEST_GALLERY are the accepted image results; mUri falls back to the uri
		// reported by the camera helper when the result intent carries none.
		if ((requestCode == CameraHelper.REQUEST_CAMERA || requestCode == CameraHelper.REQUEST_GALLERY)
				&& resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			// A URI from the result intent wins; otherwise mUri from the camera helper is used,
			// and with neither there is nothing to send.
			Uri uri = ImageUtils.getUri(this, data);
			if (uri != null) {
				mUri = uri;
			}
			if (mUri == null) {
				return;
			}
			try {
				Cursor cursor = getContentResolver().query(mUri, null, null,
						null, null);
				String file_path = null;
				int degree = 0;
				// Looks up the file path behind the URI and its EXIF rotation, then decodes,
				// compresses and rotates the bitmap upright. When the query gives no cursor, the
				// bitmap stays null.
				if (cursor != null) {
					cursor.moveToFirst();
					file_path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					degree = Utils.getExifOrientation(file_path);
					cursor.close();
					if (file_path == null) {
						return;
					}
					Bitmap bp = BitmapFactory.decodeFile(file_path);
					bitmap = Utils.comp(bp, true);

					if (degree != 0) {
						Matrix matrix = new Matrix();
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						matrix.setRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
								true);
					}
				}

				// Writes the image as a JPEG named by the current time in milliseconds in the
				// app's files dir. The preview shows the file as written.
				String path = SportsApp.mApplicatonContext.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ String.valueOf(new Date().getTime()) + ".jpeg";
				final File file = FileUtils.bitmap2jpg(bitmap, path);
				ImageView imageView = new ImageView(this);
				imageView.setImageBitmap(BitmapFactory.decodeFile(path));
				final Bitmap bitmap1 = bitmap;
				new AlertDialog.Builder(this)
						.setTitle("发送图片")
						.setView(imageView)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On OK, the bitmap is kept under a new UUID and the UUID
										// is queued in ids. A placeholder with id -1 then shows
										// the image at once. The file is sent base64-encoded as
										// message type 2, and the response triggers a poll that
										// replaces the placeholder with the server copy.
										if (file != null && file.exists()) {
											try {
												String id = UUID.randomUUID()
														.toString();
												localMaps.put(id, bitmap1);
												ChatMessage message = new ChatMessage();
												message.content = null;
												message.imgTmp = id;
												message.fromId = SportsApp.mAppInstance
														.getUserId();
												message.room = room.roomId;
												message.receiveTime = new Date();
												message.type = ChatMessage.TYPE_IMG;
												ids.add(id);
												try {
													message.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
													message.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
												} catch (Exception e) {
												}
												message.id = -1;
												messages.add(message);
												adapter.notifyDataSetChanged();
												String url = File2Code
														.encodeBase64File(file.getAbsolutePath());
												SendRequest request = new SendRequest();
												request.msgcontent = url;
												request.type = 2;
												mLoad.load(
														request,
														new ICallback() {
															@Override
															public void callback(
																	boolean success,
																	String data) {
																load();
															}
														});
											} catch (Exception e) {
											}
										}
									}
								}).setNegativeButton(android.R.string.cancel, null).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the camera cover, then the emoticon panel, and only then leaves the
		// activity.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			if (emoticonView.getHeight() != 0) {
				ViewGroup.LayoutParams params = emoticonView.getLayoutParams();
				params.height = 0;
				get_emotion.setImageResource(R.drawable.toolviewemotion_ios7);
				emoticonView.requestLayout();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Switches between the emoticon panel at 145 dp with the keyboard hidden, and the keyboard
	 * with the panel at height 0. The icon is swapped to match. The time stamp keeps the layout
	 * listener from reacting to this resize.
	 */
	private void toggleEmoticon() {
		lastEmotionTime = System.currentTimeMillis();
		ViewGroup.LayoutParams params = emoticonView.getLayoutParams();
		msgInput.requestFocus();
		if (emoticonView.getHeight() == 0) {
			get_emotion.setImageResource(R.drawable.toolviewkeyboard_ios);
			params.height = Utils.dip2px(ChatRoomActivity.this, 145);
			if (msgInput != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
			}
		} else {
			get_emotion.setImageResource(R.drawable.toolviewemotion_ios7);
			params.height = 0;

			if (msgInput != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
			}
		}
		emoticonView.requestLayout();
	}

	/**
	 * Reads only the bounds first, then decodes at half size when either side is over 2000 px. A
	 * 3000x2000 image decodes at 1500x1000, and a 2000x2000 one at full size.
	 */
	public static byte[] getimage(String filepath) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 第一次只读属性，bitmap为null
		bitmap = BitmapFactory.decodeFile(filepath, opts);
		opts.inJustDecodeBounds = false;// 第二次读取内容
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w > 2000 || h > 2000) {
			opts.inSampleSize = 2;
		} else {
			opts.inSampleSize = 1;
		}
		bitmap = BitmapFactory.decodeFile(filepath, opts);
		return compressImage(bitmap);
	}

	/**
	 * Starts at quality 100 and, while the result is over 500 KB, retries at 90, 80 and so on.
	 * Integer division means a size of 512,999 bytes counts as 500 KB and ends the loop.
	 */
	public static byte[] compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是>500kb,则压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds its own rows, so the layout resource passed to the superclass is -1. Rows are
	 * recycled, so every view property set for one kind of message is reset for the others.
	 */
	class MsgAdapter extends ArrayAdapter<ChatMessage> {

		public MsgAdapter(Context context, List<ChatMessage> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(getContext(),
						R.layout.chat_msg_item, null);
			} else {
				view = convertView;
			}
			final CicleImage icon = (CicleImage) view.findViewById(R.id.icon);
			GifTextView msgText = (GifTextView) view.findViewById(R.id.msg);
			final ChatMessage message = getItem(position);
			// The R.id.ad_layout tag marks whether this icon should take a downloaded avatar. The
			// load callback only sets the bitmap while the tag is non-null, so a recycled row that
			// now shows a system or blank avatar ignores a late result.
			if (message.fromId == -1) {
				icon.setImageResource(R.drawable.game_avatar_default);
				icon.setTag(R.id.ad_layout, null);
			} else {
				if (Utils.ifUrlValid(message.fromIcon)) {
					icon.setTag(R.id.ad_layout, "");
					mImageCacheManager.displayImage(message.fromIcon, icon,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (icon.getTag(R.id.ad_layout) != null) {
										((ImageView) view)
												.setImageBitmap(loadedImage);
									}
								}
							});
				} else {
					mImageCacheManager.cancelDisplayTask(icon);
					icon.setTag(R.id.ad_layout, null);
					icon.setImageDrawable(null);
				}
			}

			View contentLayout = view.findViewById(R.id.content_layout);
			RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) icon
					.getLayoutParams();
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView date = (TextView) view.findViewById(R.id.date);
			// Only rows given a header by calcTime show the date line.
			if (TextUtils.isEmpty(message.showTime)) {
				date.setVisibility(View.GONE);
			} else {
				date.setVisibility(View.VISIBLE);
				date.setText(message.showTime);
			}
			// Own messages sit on the right without a name. Passing 0 removes the opposite rule a
			// recycled row may still carry from a message on the other side.
			if (message.fromId == myId) {
				name.setVisibility(View.GONE);
				iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentLp.addRule(RelativeLayout.RIGHT_OF, 0);
				contentLp.addRule(RelativeLayout.LEFT_OF, R.id.icon);
				contentLayout.setBackgroundResource(R.drawable.bubble_incoming);
				msgText.setTextColor(0xff42467a);
			} else {
				// Local auto replies have fromId -1 and a fixed sender name.
				if (message.fromId == -1) {
					name.setText("球友之家");
				} else {
					name.setText(message.nickname);
				}
				name.setVisibility(View.VISIBLE);
				msgText.setTextColor(0xffffffff);
				iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				contentLp.addRule(RelativeLayout.LEFT_OF, 0);
				contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
				contentLayout.setBackgroundResource(R.drawable.bubble_outgoing);
			}
			ImageView msgIcon = (ImageView) view.findViewById(R.id.msg_icon);
			// The image is cleared first so a recycled row doesn't show another message's picture.
			// A pending local bitmap is shown until the server URL loads. The URL is stored as the
			// tag that onClick passes to the big-image screen.
			if (message.type == ChatMessage.TYPE_IMG) {
				msgIcon.setImageBitmap(null);
				if (!TextUtils.isEmpty(message.imgTmp)) {
					msgIcon.setImageBitmap(localMaps.get(message.imgTmp));
				}
				if (Utils.ifUrlValid((String) message.content)) {
					msgIcon.setTag(message.content);
					mImageCacheManager.displayImage((String) message.content,
							msgIcon, options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									((ImageView) view)
											.setImageBitmap(loadedImage);
									// Once the network image is shown, the local bitmap is
									// recycled and dropped from localMaps.
									if (!TextUtils.isEmpty(message.imgTmp)) {
										Bitmap bitmap = localMaps
												.get(message.imgTmp);
										if (bitmap != null) {
											bitmap.recycle();
										}
										localMaps.remove(message.imgTmp);
									}
									// If the list is at the bottom and not moving, the adapter is
									// refreshed 100 ms later so the row can be measured again with
									// the image's real height.
									if (!isscorll && needScrollBottom) {
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
											}
										}, 100);
									}
								}
							});
				}
				msgIcon.setOnClickListener(ChatRoomActivity.this);
				msgIcon.setVisibility(View.VISIBLE);
				msgText.setVisibility(View.GONE);
			} else if (message.type == ChatMessage.TYPE_TEXT) {
				// Auto replies use the prebuilt spans when present; user text goes through
				// setSpanText.
				if (message.fromId == -1) {
					if (message.linkedText == null) {
						msgText.setText(message.content);
					} else {
						msgText.setText(message.linkedText);
					}
				} else {
					msgText.setSpanText(message.content);
				}
				msgIcon.setVisibility(View.GONE);
				msgText.setVisibility(View.VISIBLE);
			}

			view.requestLayout();
			return view;
		}

	}

	/**
	 * Also the listener for every message image, whose tag holds the image URL.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.get_emotion) {
			toggleEmoticon();
		} else if (id == R.id.get_img) {
			if (msgInput != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
			}
			mCameraHelper.showCamera();
		} else if (id == R.id.msg_icon) {
			String name = (String) v.getTag();
			Intent intent = new Intent(this, ChatBigImageActivity.class);
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}

	/**
	 * Keywords are answered locally and only the input is cleared. Other text is posted as type 1
	 * with the response ignored, and shown at once as a placeholder with id -1. parseMsgs removes
	 * that placeholder when it handles the next poll.
	 */
	private void send() {
		String msg = msgInput.getText().toString();
		boolean send = autoReply(msg);
		if (send) {
			msgInput.setText("");
		} else {
			SendRequest request = new SendRequest();
			request.type = 1;
			request.msgcontent = msg;
			msgInput.setText("");
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean success, String data) {
				}
			});

			ChatMessage message = new ChatMessage();
			message.content = msg;
			message.fromId = SportsApp.mAppInstance.getUserId();
			message.room = room.roomId;
			message.receiveTime = new Date();
			message.type = ChatMessage.TYPE_TEXT;
			try {
				message.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
				message.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
			} catch (Exception e) {
			}
			message.id = -1;
			messages.add(message);
			calcTime(messages);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the IME's default handling of the action in place.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			send();
		}
		return false;
	}

	/**
	 * Posting a message: msgtype is 1 for text and 2 for a base64 image. The constructor switches
	 * the shared mLoad to POST.
	 */
	class SendRequest extends JSONRequest {
		String msgcontent;
		int type;

		SendRequest() {
			setmRequestPath("/external/chartinfo/add.json");
			mLoad.setHttpMethod("POST");
		}

		@Override
		public JSONObject requestData() {
			JSONObject r = new JSONObject();
			try {
				r.put("userid", myId);
				r.put("roomid", room.roomId);
				r.put("msgcontent", msgcontent);
				r.put("msgtype", type);
			} catch (Exception e) {
			}
			return r;
		}

	}

	/**
	 * A messageid of -1 leaves the parameter out, which is the poll used by load(). loadHistory
	 * passes the oldest shown server id. The constructor switches the shared mLoad to GET.
	 */
	class GetMsgRequest extends JSONRequest {
		int userid;
		int messageid = -1;
		int roomid;

		GetMsgRequest() {
			setmRequestPath("/external/chartinfo.json");
			mLoad.setHttpMethod("GET");
		}

		@Override
		public String requestPath() {
			// For example, userid 7, roomid 3 and messageid 120 give
			// "/external/chartinfo.json?t=1&userid=7&roomid=3&messageid=120".
			StringBuffer sb = new StringBuffer(getmRequestPath());
			sb.append("?t=1");
			sb.append("&userid=");
			sb.append(userid);
			sb.append("&roomid=");
			sb.append(roomid);
			if (messageid != -1) {
				sb.append("&messageid=");
				sb.append(messageid);
			}
			return sb.toString();
		}
	}

	private CameraHelper mCameraHelper;
	private ImageView get_emotion;

	private ImageTitleBarView title;

	private EditText msgInput;

	/**
	 * While the emoticon panel is closed, each edit forces the keyboard to show again.
	 */
	public void afterTextChanged(Editable s) {
		if (emoticonView.getHeight() == 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 显示输入法
			imm.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The left button finishes the activity. The right one opens the member list, passing this
	 * room.
	 */
	private OnClickListener titleL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left) {
				finish();
			} else if (id == R.id.right) {
				Intent intent = new Intent(ChatRoomActivity.this,
						RoomPeopleActivity.class);
				intent.putExtra("room", room);
				startActivity(intent);
			}
		}
	};

	/**
	 * Set when bulletins load, and cleared if their JSON fails to parse.
	 */
	private boolean hasNotice;

	/**
	 * Built while the activity object is created, so it handles its messages on that thread's
	 * looper. It runs the poll and the scroll pause timer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_MESSAGE:
				load();
				break;
			case MSG_SCROLL:
				isscorll = false;
				break;
			}
		}

	};

	/**
	 * Set by the scroll listener. When false, list updates pause transcript mode so the user's
	 * position is kept.
	 */
	private boolean needScrollBottom = true;

	/**
	 * True during scrolling and for 100 ms after. Image loads only force a refresh while it is
	 * false.
	 */
	private boolean isscorll = false;
}
