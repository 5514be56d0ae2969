/*
 * Runs one chat room screen. It gets the room from an intent extra or from a JSON object in a data
 * URI path, shows up to MAX_MSG locally stored messages, and then polls the server through load()
 * and parseMsgs(), which re-queue themselves on the handler every 7 seconds until onDestroy sets
 * destroyed. send() first passes typed text to autoReply(), which answers fixed keywords locally
 * from the Game held in the static mGame; any other text is posted with SendRequest and shown at
 * once as a placeholder with id -1 until the next poll replaces it. Pictures come back through
 * onActivityResult, are previewed, uploaded as Base64, and shown from localMaps until their server
 * URL loads. Scrolling to the top pages in older history, and the emoticon panel and soft keyboard
 * are switched against each other.
 */
package com.eldarix.happypingpang.android.chat;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.BulletinListActivity;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.business.Bulletin;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.RequestBulletins;
import com.eldarix.happypingpang.android.business.RequestGame;
import com.eldarix.happypingpang.android.utils.File2Code;
import com.eldarix.happypingpang.android.utils.FileUtils;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.EmoticonView;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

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

/**
 * Serves as its own click, IME-action and text-change listener, so msgInput, the picture button,
 * the emoticon button and image rows all route into the methods of this class.
 */
public class ChatRoomActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	/**
	 * Page size for the chat. It caps how many stored messages are read on open, a fetch returning
	 * fewer than this means no older history remains, and onDestroy passes the 100th message to
	 * the store trim.
	 */
	private static final int MAX_MSG = 100;

	private ListView chat_list;
	private ChatRoom room;
	private Load mLoad;
	private Handler handler;
	private List<ChatMessage> messages;
	private EditText msgInput;
	private MsgAdapter adapter;
	/**
	 * Read once when the activity is built. Bubbles whose fromId equals it are drawn as the user's
	 * own, and it is sent as userid in every request.
	 */
	private int myId = SportsApp.mAppInstance.getUserId();
	/**
	 * Stays -1 until the first layout pass records the emoticon panel's bottom edge; later passes
	 * compare against this baseline.
	 */
	private int emoticonBottom = -1;
	/**
	 * hasGetTop stops history requests once a short page has arrived. isGettingTop blocks a second
	 * history request while one is still in flight.
	 */
	private boolean hasGetTop = false;
	private boolean isGettingTop = false;
	private Uri mUri;
	private CameraHelper mCameraHelper;
	private ImageLoader mImageCacheManager;
	/**
	 * Maps a random UUID to a picture the user just sent, so the row can show it before the server
	 * URL exists. The adapter recycles and removes the entry once the URL image loads.
	 */
	private Map<String, Bitmap> localMaps = new HashMap<String, Bitmap>();
	/**
	 * Queue of the same UUIDs in send order. parseMsgs hands them, oldest first, to the user's own
	 * image messages from the server, so each row keeps its local bitmap until the remote one
	 * arrives.
	 */
	private List<String> ids = new ArrayList<String>();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private ImageView get_emotion;
	private EmoticonView emoticonView;
	/**
	 * True while the last rows are on screen. When it is false, list refreshes briefly turn off
	 * transcript mode so new rows do not pull the view away from what the user is reading.
	 */
	private boolean needScrollBottom = true;
	private SimpleDateFormat dateFormat;
	/**
	 * Static game snapshot written by mCallback and read by autoReply and the bulletin hand-off.
	 * It stays null until the game request answers, and it is set back to null on a parse failure,
	 * in which case autoReply answers nothing.
	 */
	public static Game mGame;
	private boolean hasNotice = false;
	/**
	 * Set in onDestroy so that a poll callback arriving later does not queue another poll.
	 */
	private boolean destroyed = false;
	/**
	 * Parses the game response into mGame without checking ifSuccess. Any exception, including a
	 * result that is not JSON, clears mGame instead.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Game g = new Game();
				g.fromJson(jsonObject);
				ChatRoomActivity.mGame = g;
			} catch (Exception e) {
				ChatRoomActivity.mGame = null;
			}
		}
	};
	/**
	 * Time of the last emoticon toggle. The layout listener ignores resizes within 300 ms of it,
	 * so the panel's own open or close is not mistaken for the keyboard appearing.
	 */
	private long lastEmotionTime;
	private ImageTitleBarView title;
	/**
	 * Title bar handler: the left button closes the screen, and the right one opens the member
	 * list with the current room as the "room" extra.
	 */
	private View.OnClickListener titleL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				Intent i = new Intent(ChatRoomActivity.this, RoomPeopleActivity.class);
				i.putExtra("room", room);
				startActivity(i);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The serializable extra is the default. A data URI replaces it when its path, after the
		// leading "/" that substring(1) drops, parses as JSON with roomid, roomname and gameid. On
		// a parse error the extra value, possibly null, is kept.
		room = (ChatRoom) getIntent().getSerializableExtra("room");
		Uri uri = getIntent().getData();
		if (null != uri) {
			String path = uri.getPath();
			try {
				JSONObject obj = new JSONObject(path.substring(1));
				int id = obj.getInt("roomid");
				String roomname = obj.getString("roomname");
				int gameId = obj.getInt("gameid");
				room = new ChatRoom();
				room.gameId = gameId;
				room.roomId = id;
				room.roomName = roomname;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Every later step reads room, so the screen closes before any layout is inflated.
		if (null == room) {
			finish();
			return;
		}
		setContentView(R.layout.chat_room);
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		title = (ImageTitleBarView) findViewById(R.id.titlebar);
		title.setTitle(room.roomName);
		title.setLeft(R.drawable.btn_back, titleL);
		title.setRight(R.drawable.chatroom_users, titleL);
		// This list instance is also the adapter's backing list. Every later add, remove or clear
		// goes through it and is followed by notifyDataSetChanged.
		messages = ChatMessage.getMessages(ChatRoomActivity.this, room.roomId, MAX_MSG);
		calcTime(messages);
		// A cache shorter than one page is taken to be the whole history, so reaching the top
		// never requests more.
		if (messages.size() < MAX_MSG) {
			hasGetTop = true;
		}
		// The game and its bulletins load quietly, with no progress dialog or toast. Their results
		// feed autoReply, the bulletin link and the hand-off to BulletinListActivity.
		onLoad(room.gameId);
		// load game bulletins
		onLoadBulletin();
		this.emoticonView = (EmoticonView) findViewById(R.id.emoticon);
		msgInput = (EditText) findViewById(R.id.msg);
		emoticonView.setEditText(msgInput);
		msgInput.setOnEditorActionListener(this);
		msgInput.addTextChangedListener(this);
		get_emotion = (ImageView) findViewById(R.id.get_emotion);
		// Records the capture URI so onActivityResult can fall back to it when the result intent
		// yields no URI.
		mCameraHelper = new CameraHelper(ChatRoomActivity.this) {
			protected void pictureUriResult(Uri uri) {
				mUri = uri;
			};
		};
		mLoad = new Load(ChatRoomActivity.this);
		chat_list = (ListView) findViewById(R.id.chat_list);

		chat_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isscorll = true;
				handler.removeMessages(MSG_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
				// At the first row, history is requested from the oldest message's serverId. This
				// is skipped when all history is in, a request is running, or every row already
				// fits on screen.
				if (firstVisibleItem == 0 && !hasGetTop && !isGettingTop && visibleItemCount != totalItemCount) {
					Toast.makeText(ChatRoomActivity.this, "加载历史记录...", Toast.LENGTH_LONG).show();
					loadHistory(messages.get(0).serverId);
				} else if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
					needScrollBottom = false;
				} else {
					needScrollBottom = true;
				}
			}
		});
		adapter = new MsgAdapter(ChatRoomActivity.this, messages);
		chat_list.setAdapter(adapter);

		mImageCacheManager = ImageLoader.getInstance();
		// With an empty cache a progress dialog covers the first poll, and the picture and
		// emoticon buttons are wired only in parseMsgs. Otherwise the list jumps to its end and
		// the buttons are wired now.
		if (messages.size() == 0) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			chat_list.setSelection(adapter.getCount());
			findViewById(R.id.get_img).setOnClickListener(this);
			get_emotion.setOnClickListener(this);
		}
		// The first call stores the baseline. Later, a rise of more than 30 px above it is treated
		// as the soft keyboard pushing the layout up, and the panel collapses to height 0 so the
		// panel and keyboard are not shown together.
		emoticonView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (emoticonBottom == -1) {
					emoticonBottom = v.getBottom();
				} else {
					if (System.currentTimeMillis() - lastEmotionTime < 300) {
						return;
					}
					if (v.getBottom() < emoticonBottom - 30) {
						ViewGroup.LayoutParams lp = emoticonView.getLayoutParams();
						msgInput.requestFocus();
						if (emoticonView.getHeight() == 0) {
							return;
						}
						get_emotion.setImageResource(R.drawable.toolviewemotion_ios7);
						lp.height = 0;
						if (msgInput != null) {
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
						}
					}
				}
			}
		});

		// The panel's own send button takes the same path as the keyboard's send action.
		emoticonView.setSend(new EmoticonView.DoSent() {

			@Override
			public void doSend() {
				send();

			}
		});

		// Any touch on the list hides the keyboard. Returning false leaves the event to the list,
		// so scrolling still works.
		chat_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (msgInput != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Starts the polling loop; each response schedules the next poll itself.
		load();
		updateLinked();
	}

	/**
	 * Resets the static keyword-to-URI map used by GifTextView so the game keywords point at this
	 * room's game. The clear also drops a bulletin link left from another room until
	 * onLoadBulletin adds it again.
	 */
	private void updateLinked() {
		GifTextView.linked.clear();
		GifTextView.linked.put("比赛项目类型", "eldarix://gamedetail/id/" + room.gameId);
		GifTextView.linked.put("比赛项目", "eldarix://gamedetail/id/" + room.gameId);
		GifTextView.linked.put("项目", "eldarix://gamedetail/id/" + room.gameId);
	}

	/**
	 * Answers a fixed set of keywords from mGame without contacting the server. Each block below
	 * sets m.content only when msg equals its keyword and the needed data exists. When content
	 * gets set, the question and the reply are both stored locally and true is returned. When none
	 * match, or mGame is null, it returns false and send() posts the text normally.
	 */
	private boolean autoReply(String msg) {
		if (!TextUtils.isEmpty(msg) && null != mGame) {
			ChatMessage m = new ChatMessage();
			// fromId -1 marks a local bot message. The adapter gives it the default avatar and a
			// fixed sender name, and renders its linkedText.
			m.fromId = -1;
			m.room = room.roomId;
			m.receiveTime = new Date();
			m.type = ChatMessage.TYPE_TEXT;
			if (TextUtils.equals(msg, "比赛时间") || TextUtils.equals(msg, "时间")) {
				// Fills the game_date string resource with the scheduled start and end dates in
				// yyyy-MM-dd.
				m.content = "比赛时间：" + this.getString(R.string.game_date, this.dateFormat.format(mGame.scheduledStartDate),
						this.dateFormat.format(mGame.scheduledEndDate));
			}
			if (TextUtils.equals(msg, "报名开始时间") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("报名开始时间:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":").append(this.dateFormat.format(con.enrollStartDate)).append("\n");
				}
				// Each contest adds one "name:value" line, and the substring cuts the final
				// newline. Two contests A and B give "...\nA:x\nB:y".
				m.content = b.substring(0, b.length() - 1);
			}
			if (TextUtils.equals(msg, "报名截止时间") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("报名截止时间:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":").append(this.dateFormat.format(con.enrollEndDate)).append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			if (TextUtils.equals(msg, "抽签方式") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("抽签方式:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":").append(con.drawType).append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			if ((TextUtils.equals(msg, "比赛场馆") || TextUtils.equals(msg, "比赛地点") || TextUtils.equals(msg, "地点"))
					&& null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("比赛地点:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":").append(con.arena).append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			if (TextUtils.equals(msg, "报名时间") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("报名时间:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + "  ").append(this.dateFormat.format(con.enrollStartDate)).append("-")
							.append(this.dateFormat.format(con.enrollEndDate)).append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			if (TextUtils.equals(msg, "比赛规则") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("比赛规则:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":");
					// Each scheme entry is followed by ";", so a contest line ends in ";" before
					// its newline.
					for (int i = 0; i < con.schemeText.size(); i++) {
						b.append(con.schemeText.get(i) + ";");
					}
					b.append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			if (TextUtils.equals(msg, "报名条件") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer("报名条件:\n");
				for (GameContest con : mGame.contests) {
					b.append(con.name + ":");
					for (int i = 0; i < con.rules.size(); i++) {
						b.append(con.rules.get(i) + ";");
					}
					b.append("\n");
				}
				m.content = b.substring(0, b.length() - 1);
			}
			// The score stays 0 when any link from the app to the user's credit throws.
			if (TextUtils.equals(msg, "积分") && null != mGame.contests && mGame.contests.size() > 0) {
				int score = 0;
				try {
					score = SportsApp.mAppInstance.mAccount.mUser.credit.amount;
				} catch (Exception e) {

				}
				StringBuffer b = new StringBuffer("您的积分：" + score + "\n");
				m.content = b.substring(0, b.length() - 1);
			}

			if (TextUtils.equals(msg, "城市") && null != mGame.contests && mGame.contests.size() > 0) {
				// The city is taken from the first contest only.
				m.content = "城市：" + mGame.contests.get(0).regionText;
			}

			if (TextUtils.equals(msg, "主办方") && !TextUtils.isEmpty(mGame.sponser)) {
				m.content = "主办方：" + mGame.sponser;
			}
			if (TextUtils.equals(msg, "协办方") && !TextUtils.isEmpty(mGame.cosponser)) {
				m.content = "协办方：" + mGame.cosponser;
			}
			// Answered for any loaded game; the description is placed into the indentation_zch
			// resource.
			if (TextUtils.equals(msg, "比赛简介")) {
				m.content = "比赛简介：" + this.getString(R.string.indentation_zch, mGame.description);
			}
			if (TextUtils.equals(msg, "赞助单位") && !TextUtils.isEmpty(mGame.support)) {
				m.content = "赞助单位：" + mGame.support;
			}
			if (TextUtils.equals(msg, "赞助单位") && !TextUtils.isEmpty(mGame.support)) {
				m.content = "赞助单位：" + mGame.support;
			}

			// Builds one header line per contest and records its span in index. end is start +
			// header length - 1, so as an exclusive end it stops just before the newline. For
			// example, contest "A" gives "A:比赛名单\n", 7 chars: start 0, end 6, covering "A:比赛名单";
			// the next header starts at 7. The URI carries the contest's position in the list.
			if ((TextUtils.equals(msg, "比赛名单") || TextUtils.equals(msg, "赛事名单")) && null != mGame.contests
					&& mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer();
				List<Map<String, Object>> index = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest con = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String header = con.name + ":比赛名单\n";
					map.put("start", b.length());
					map.put("end", b.length() + header.length() - 1);
					b.append(header);
					map.put("data", "eldarix://contestPerson/id/" + i);
					index.add(map);
				}
				m.content = b.substring(0, b.length() - 1);
				m.index = index;
				SpannableString sb = new SpannableString(m.content);
				for (Map<String, Object> map : index) {
					int start = (Integer) map.get("start");
					int end = (Integer) map.get("end");
					// Bold and a URL span cover the same range. The adapter shows linkedText for
					// bot messages, so these headers become tappable links.
					sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new URLSpan((String) map.get("data")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				m.linkedText = sb;
			}
			// Only completed contests get a line, but the URI index is still the position in the
			// full contest list. If none are completed, content stays null, autoReply returns
			// false, and the text goes to the room as a normal message.
			if (TextUtils.equals(msg, "比赛结果") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer();
				List<Map<String, Object>> index = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest con = mGame.contests.get(i);
					if (!con.ifCompleted()) {
						continue;
					}
					Map<String, Object> map = new HashMap<String, Object>();
					String header = con.name + ":比赛结果\n";
					map.put("start", b.length());
					map.put("end", b.length() + header.length() - 1);
					b.append(header);
					map.put("data", "eldarix://ContestResult/id/" + i);
					index.add(map);
				}
				if (index.size() > 0) {
					m.content = b.substring(0, b.length() - 1);
					m.index = index;
					SpannableString sb = new SpannableString(m.content);
					for (Map<String, Object> map : index) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new URLSpan((String) map.get("data")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					m.linkedText = sb;
				}
			}
			// Same link layout as the list reply, pointing each contest at its VsList1 URI.
			if (TextUtils.equals(msg, "对阵表") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer();
				List<Map<String, Object>> index = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest con = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String header = con.name + ":对阵表\n";
					map.put("start", b.length());
					map.put("end", b.length() + header.length() - 1);
					b.append(header);
					map.put("data", "eldarix://VsList1/id/" + i);
					index.add(map);
				}
				if (index.size() > 0) {
					m.content = b.substring(0, b.length() - 1);
					m.index = index;
					SpannableString sb = new SpannableString(m.content);
					for (Map<String, Object> map : index) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new URLSpan((String) map.get("data")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					m.linkedText = sb;
				}
			}
			// Same link layout again, pointing each contest at its RecordMatchList URI.
			if (TextUtils.equals(msg, "录分") && null != mGame.contests && mGame.contests.size() > 0) {
				StringBuffer b = new StringBuffer();
				List<Map<String, Object>> index = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mGame.contests.size(); i++) {
					GameContest con = mGame.contests.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String header = con.name + ":录分\n";
					map.put("start", b.length());
					map.put("end", b.length() + header.length() - 1);
					b.append(header);
					map.put("data", "eldarix://RecordMatchList/id/" + i);
					index.add(map);
				}
				if (index.size() > 0) {
					m.content = b.substring(0, b.length() - 1);
					m.index = index;
					SpannableString sb = new SpannableString(m.content);
					for (Map<String, Object> map : index) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new URLSpan((String) map.get("data")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					m.linkedText = sb;
				}
			}

			// Echoes the user's question as their own stored message before the reply, so the
			// question is shown above the answer. Nickname and avatar stay null if the account
			// chain throws.
			if (null != m.content) {
				ChatMessage m1 = new ChatMessage();
				m1.fromId = this.myId;
				m1.receiveTime = new Date();
				try {
					m1.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
					m1.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
				} catch (Exception e) {
				}
				m1.content = msg;
				m1.room = room.roomId;
				m1.type = ChatMessage.TYPE_TEXT;
				m1.insertToDb(this);
				this.messages.add(m1);
				insertAutoMsg(m);
			}
			return null != m.content;
		}

		return false;
	}

	/**
	 * Uses its own quiet Load instance. A successful, non-empty bulletin list is handed with the
	 * current mGame, whatever it holds at that moment, to BulletinListActivity's static fields. A
	 * "公告" link is added, and the list refreshes so visible rows pick up the new link.
	 */
	private void onLoadBulletin() {
		RequestBulletins request = new RequestBulletins();
		request.mGameId = room.gameId;
		Load mLoad = new Load(ChatRoomActivity.this);
		mLoad.setProgressDialogVisiility(false);
		mLoad.ifShowToast(false);
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (ifSuccess) {
						List<Bulletin> list = new ArrayList<Bulletin>();
						JSONObject jsonObject = new JSONObject(result);
						JSONArray array = jsonObject.optJSONArray("bulletinList");
						// A missing bulletinList array is treated as an empty list.
						int length = array == null ? 0 : array.length();
						for (int i = 0; i < length; i++) {
							Bulletin bulletin = Bulletin.createFromJson(array.optJSONObject(i));
							list.add(bulletin);
						}
						if (!list.isEmpty()) {
							BulletinListActivity.mGame = mGame;
							BulletinListActivity.list = list;
							hasNotice = true;
							GifTextView.linked.put("公告", "eldarix://bulletins");
							adapter.notifyDataSetChanged();

						}
					}

				} catch (JSONException e) {
					hasNotice = false;
				}
			}
		});
	}

	/**
	 * Adds the user id only when logged in. The response is handled by mCallback, which sets
	 * mGame.
	 */
	private void onLoad(int gameId) {
		RequestGame request = new RequestGame();
		request.mGameId = gameId;
		if (SportsApp.mAppInstance.isLogined()) {
			request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		}
		Load mLoad = new Load(ChatRoomActivity.this);
		mLoad.setProgressDialogVisiility(false);
		mLoad.ifShowToast(false);
		mLoad.load(request, mCallback);
	}

	/**
	 * Gives showTime only to the first message of each run sharing the same formatted label; the
	 * rest get null, which hides their header. For example, labels 10:01, 10:01, 10:05 give
	 * "10:01", null, "10:05". Labels are relative to now, so this runs again after every list
	 * change.
	 */
	private static void calcTime(List<ChatMessage> ms) {
		String date = null;
		for (int i = 0; i < ms.size(); i++) {
			ChatMessage m = ms.get(i);
			String s = parseChatTime(m.receiveTime);
			if (!TextUtils.equals(s, date)) {
				m.showTime = s;
				date = s;
			} else {
				m.showTime = null;
			}
		}
	}

	/**
	 * Moves the reference point back from today 00:00 to yesterday and then five days further.
	 * Newer messages get "HH:mm", then "昨天 HH:mm", then the weekday name in the China locale, and
	 * anything older gets "MM-dd HH:mm". For example, viewed on a Wednesday, a Monday 15:00
	 * message misses the "after yesterday" test, passes the six-days test, and shows as the
	 * weekday plus 15:00.
	 */
	private static String parseChatTime(Date date) {
		String todySDF = "HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "EEEE HH:mm";
		String dateSDF = "MM-dd HH:mm";

		SimpleDateFormat sfd = null;
		String time = "";

		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);

		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);

		if (dateCalendar.after(targetCalendar)) {
			sfd = new SimpleDateFormat(todySDF, Locale.CHINA);
			time = sfd.format(date);
			return time;
		}
		targetCalendar.add(Calendar.DATE, -1);
		if (dateCalendar.after(targetCalendar)) {
			sfd = new SimpleDateFormat(yesterDaySDF, Locale.CHINA);
			time = sfd.format(date);
			return time;
		}
		targetCalendar.add(Calendar.DATE, -5);
		if (dateCalendar.after(targetCalendar)) {
			sfd = new SimpleDateFormat(otherSDF, Locale.CHINA);
			time = sfd.format(date);
			return time;
		}
		sfd = new SimpleDateFormat(dateSDF, Locale.CHINA);
		time = sfd.format(date);
		return time;
	}

	/**
	 * MSG_LOAD_MESSAGE triggers the next poll, and MSG_SCROLL ends the scrolling flag. The
	 * initializer builds the handler before onCreate, on the thread that builds the activity.
	 */
	private static final int MSG_LOAD_MESSAGE = 1;
	private static final int MSG_SCROLL = 100;
	private boolean isscorll = false;
	{
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SCROLL:
					isscorll = false;
					break;
				case MSG_LOAD_MESSAGE:
					load();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Setting destroyed and removing the queued poll together end the polling loop. When more than
	 * MAX_MSG messages are held, the serverId at position 99 is passed to delete100. The null
	 * check covers an early finish in onCreate, where messages was never set.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeMessages(MSG_LOAD_MESSAGE);
		if (messages != null && messages.size() > MAX_MSG) {
			ChatMessage.delete100(ChatRoomActivity.this, room.roomId, messages.get(MAX_MSG - 1).serverId);
		}
		super.onDestroy();
	}

	/**
	 * Asks for messages relative to the oldest known serverId. The array is read back to front so
	 * the page is prepended in list order. isGettingTop is cleared first, so a failed request does
	 * not block later attempts.
	 */
	private void loadHistory(int serverId) {
		GetMsgRequest m = new GetMsgRequest();
		mLoad.setHttpMethod("GET");
		m.userid = myId;
		m.messageid = serverId;
		m.roomid = room.roomId;
		isGettingTop = true;
		mLoad.setProgressDialogVisiility(false);
		mLoad.load(m, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					isGettingTop = false;

					JSONObject json = new JSONObject(result);
					if (json.getBoolean("result")) {
						JSONArray array = json.getJSONArray("data");
						List<ChatMessage> mm = new ArrayList<ChatMessage>();

						for (int i = 0; i < array.length(); i++) {
							ChatMessage msg = ChatMessage.parseJson(array.getJSONObject(array.length() - i - 1),
									room.roomId);
							mm.add(msg);
						}
						messages.addAll(0, mm);

						// A short page means the oldest history has arrived, so top-scroll loading
						// stops.
						if (mm.size() < MAX_MSG) {
							hasGetTop = true;
						}

						calcTime(messages);

						// Transcript mode is off during the refresh so the list does not jump to
						// the end. Selecting position mm.size() keeps the previously first message
						// at the top, and always-scroll returns after 100 ms.
						chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						adapter.notifyDataSetChanged();
						chat_list.setSelection(mm.size());
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							}
						}, 100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Appends a bot reply, recomputes time headers, and stores it. When the user is scrolled up,
	 * transcript mode is paused so the view stays in place.
	 */
	private void insertAutoMsg(ChatMessage m) {
		messages.add(m);
		calcTime(messages);
		m.insertToDb(this);
		if (!needScrollBottom) {
			chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			adapter.notifyDataSetChanged();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}, 100);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles each poll response. The buttons are wired here for the case where the cache was
	 * empty on open. Messages are reversed into list order, and the user's own image messages take
	 * queued UUIDs in order.
	 */
	private void parseMsgs(String result) {
		findViewById(R.id.get_img).setOnClickListener(ChatRoomActivity.this);
		get_emotion.setOnClickListener(ChatRoomActivity.this);
		try {
			mLoad.setProgressDialogVisiility(false);
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("result")) {
				return;
			}
			JSONArray array = json.getJSONArray("data");
			List<ChatMessage> mm = new ArrayList<ChatMessage>();
			for (int i = 0; i < array.length(); i++) {
				ChatMessage msg = ChatMessage.parseJson(array.getJSONObject(array.length() - i - 1), room.roomId);
				if (msg.fromId == SportsApp.mAppInstance.getUserId() && msg.type == ChatMessage.TYPE_IMG
						&& ids.size() > 0) {
					msg.imgTmp = ids.get(0);
					ids.remove(0);
				}
				mm.add(msg);
			}

			// A full page of 100 means the new messages may not join the held ones, so the
			// in-memory list is cleared and the store is trimmed from the 100th message's
			// serverId.
			if (mm.size() == 100) {
				messages.clear();
				int lastId = mm.get(99).serverId;
				ChatMessage.delete100(this, room.roomId, lastId);
			}
			// drop locally pending messages (id == -1), the server copies replace them
			for (int i = 0; i < messages.size(); i++) {
				ChatMessage m = messages.get(i);
				if (m.id == -1) {
					// i-- after a removal keeps the index on the element that moved into slot i.
					// Placeholders with id -1 from send() and picture uploads are dropped here,
					// since the server copies arrive in mm.
					messages.remove(i--);
				}
			}
			messages.addAll(mm);
			calcTime(messages);
			ChatMessage.listInsert(ChatRoomActivity.this, mm);
			// Refreshes only when the server returned rows. When the user is scrolled up,
			// transcript mode is paused during the refresh and restored 100 ms later.
			if (!needScrollBottom) {
				chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				if (array.length() > 0) {
					adapter.notifyDataSetChanged();
				}
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}, 100);
			} else if (array.length() > 0) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		// Queues the next poll 7 seconds out unless the activity is gone or a poll is already
		// queued, which stops overlapping callbacks from stacking polls. The early return for a
		// false result comes before this point.
		if (!destroyed && !handler.hasMessages(MSG_LOAD_MESSAGE)) {
			handler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGE, 7000);
		}
	}

	/**
	 * Leaves messageid at -1, so the request path omits it. Each response goes to parseMsgs, which
	 * schedules the next call.
	 */
	private void load() {
		GetMsgRequest m = new GetMsgRequest();
		mLoad.setHttpMethod("GET");
		m.userid = myId;
		m.roomid = room.roomId;
		mLoad.load(m, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				parseMsgs(result);
			}
		});

	}

	/**
	 * Handles results with request codes 10 and 11. The URI from the result intent wins; otherwise
	 * the one the camera helper recorded is used. The file path comes from the MediaStore DATA
	 * column, and EXIF orientation is read from it before the image is compressed and rotated to
	 * match.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 11)) {
			Uri uri = ImageUtils.getUri(ChatRoomActivity.this, data);
			if (uri != null) {
				mUri = uri;
			}
			if (null == mUri) {
				return;
			}
			Bitmap bitmap = null;
			try {
				Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					int orientation = Utils.getExifOrientation(filePath);
					cursor.close();
					if (null == filePath) {
						return;
					}

					bitmap = com.eldarix.happypingpang.android.Utils.comp(BitmapFactory.decodeFile(filePath), true);

					if (orientation != 0) {
						Matrix m = new Matrix();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						m.setRotate(orientation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
					}
				}
				final Bitmap bitmap1 = bitmap;
				// Saves the bitmap as a JPEG named by the current millisecond time in the app's
				// files directory. The preview dialog decodes that saved file.
				String fileName = SportsApp.mAppInstance.getFilesDir().getAbsolutePath() + "/"
						+ String.valueOf((new Date().getTime())) + ".jpeg";
				final File file = FileUtils.bitmap2jpg(bitmap, fileName);
				ImageView imageView = new ImageView(ChatRoomActivity.this);
				imageView.setImageBitmap(BitmapFactory.decodeFile(fileName));
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatRoomActivity.this).setTitle("发送图片")
						.setView(imageView);
				alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					// On confirm, the bitmap is kept under a new UUID in localMaps and ids, and a
					// placeholder with id -1 is shown at once. The file is then sent
					// Base64-encoded as message type 2, and a poll follows whether or not the
					// upload succeeded.
					public void onClick(DialogInterface dialog, int which) {
						if (null != file && file.exists()) {
							try {
								String id = UUID.randomUUID().toString();
								localMaps.put(id, bitmap1);
								ChatMessage m = new ChatMessage();
								m.content = null;
								m.imgTmp = id;
								m.fromId = SportsApp.mAppInstance.getUserId();
								m.room = room.roomId;
								m.receiveTime = new Date();
								m.type = ChatMessage.TYPE_IMG;
								ids.add(id);
								try {
									m.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
									m.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
								} catch (Exception e) {
								}
								m.id = -1;
								messages.add(m);
								adapter.notifyDataSetChanged();
								String content = File2Code.encodeBase64File(file.getAbsolutePath());
								SendRequest r = new SendRequest();
								r.msgcontent = content;
								r.type = 2;
								mLoad.load(r, new ICallback() {

									@Override
									public void callback(boolean ifSuccess, String result) {
										ChatRoomActivity.this.load();
									}
								});
							} catch (Exception e) {
							}
						}
					}
				});
				alertDialog.setNegativeButton(android.R.string.cancel, null);
				alertDialog.show();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back closes the camera cover first, then the emoticon panel, and only after that leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else if (emoticonView.getHeight() != 0) {
			emoticonView.getLayoutParams().height = 0;
			get_emotion.setImageResource(R.drawable.toolviewemotion_ios7);
			emoticonView.requestLayout();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Chat fetch request. The constructor sets GET on the shared mLoad, because creating a
	 * SendRequest switches that same loader to POST.
	 */
	class GetMsgRequest extends JSONRequest {

		int roomid;
		int userid;
		int messageid = -1;

		GetMsgRequest() {
			this.setmRequestPath("/external/chartinfo.json");
			mLoad.setHttpMethod("GET");
		}

		/**
		 * Starts the query with "t=1" so every later parameter can begin with "&". For example,
		 * userid 7, roomid 3, messageid 120 gives
		 * "/external/chartinfo.json?t=1&userid=7&roomid=3&messageid=120".
		 */
		public String requestPath() {
			StringBuffer buffer = new StringBuffer(getmRequestPath());
			buffer.append("?t=1");
			buffer.append("&userid=").append(userid);
			buffer.append("&roomid=").append(roomid);
			if (messageid != -1) {
				buffer.append("&messageid=").append(messageid);
			}
			return buffer.toString();
		}
	}

	/**
	 * An image row's tag holds the image URL that getView set, and it is passed as "name" to the
	 * full-size viewer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_icon:
			String tag = (String) v.getTag();
			Intent i = new Intent(this, ChatBigImageActivity.class);
			i.putExtra("name", tag);
			startActivity(i);
			break;
		case R.id.get_img:
			if (msgInput != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
			}
			mCameraHelper.showCamera();
			break;
		case R.id.get_emotion:
			toggleEmoticon();
			break;
		default:
			break;
		}
	}

	/**
	 * A bounds-only decode reads the dimensions without pixels. If either side is over 2000 px,
	 * sample size 2 halves both sides before the real decode, and compressImage then limits the
	 * byte size.
	 */
	public static byte[] getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		if (w > 2000 || h > 2000) {
			be = 2;
		}
		newOpts.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);
	}

	/**
	 * Encodes at quality 100, then re-encodes at 90, 80 and so on while the result is over 500 KB.
	 * Integer division means anything up to 500*1024+1023 bytes passes. For example, 1.2 MB at
	 * quality 100 leads to a retry at 90.
	 */
	public static byte[] compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 500) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		byte[] dd = baos.toByteArray();

		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dd;
	}

	/**
	 * Stamps lastEmotionTime so the layout listener ignores the resize it causes. It then opens
	 * the panel to 145 dp and hides the keyboard, or collapses it and shows the keyboard.
	 * requestLayout applies the new height.
	 */
	private void toggleEmoticon() {
		lastEmotionTime = System.currentTimeMillis();
		ViewGroup.LayoutParams lp = emoticonView.getLayoutParams();
		msgInput.requestFocus();
		if (emoticonView.getHeight() == 0) {
			get_emotion.setImageResource(R.drawable.toolviewkeyboard_ios);
			lp.height = Utils.dip2px(ChatRoomActivity.this, 145);
			if (msgInput != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
			}
		} else {
			get_emotion.setImageResource(R.drawable.toolviewemotion_ios7);
			lp.height = 0;
			if (msgInput != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
			}
		}
		emoticonView.requestLayout();
	}

	/**
	 * Passes -1 as the resource because getView inflates the row layout itself. Rows are recycled,
	 * so every branch resets visibility, layout rules and tags.
	 */
	class MsgAdapter extends ArrayAdapter<ChatMessage> {

		public MsgAdapter(Context context, List<ChatMessage> objects) {
			super(context, -1, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.chat_msg_item, null);
			}
			final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			GifTextView msg = (GifTextView) convertView.findViewById(R.id.msg);
			final ChatMessage message = getItem(position);
			// The R.id.ad_layout tag acts as a flag: a non-null value means this row expects a
			// loaded avatar. Clearing it stops a still-running load from a recycled row from
			// placing its rounded avatar here.
			if (message.fromId == -1) {
				icon.setImageResource(R.drawable.game_avatar_default);
				icon.setTag(R.id.ad_layout, null);
			} else {
				if (Utils.ifUrlValid(message.fromIcon)) {
					icon.setTag(R.id.ad_layout, "");
					mImageCacheManager.displayImage(message.fromIcon, icon, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (icon.getTag(R.id.ad_layout) != null) {
								((ImageView) view).setImageBitmap(ImageUtils.toRoundCorner(loadedImage));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				} else {
					// A recycled row may still be loading an earlier avatar, so that task is
					// cancelled and the icon is blanked.
					mImageCacheManager.cancelDisplayTask(icon);
					icon.setTag(R.id.ad_layout, null);
					icon.setImageDrawable(null);
				}
			}
			View layout = convertView.findViewById(R.id.content_layout);
			RelativeLayout.LayoutParams lpMsg = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			RelativeLayout.LayoutParams lpIcon = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.date);
			if (TextUtils.isEmpty(message.showTime)) {
				time.setVisibility(View.GONE);
			} else {
				time.setVisibility(View.VISIBLE);
				time.setText(message.showTime);
			}
			// Own messages put the icon on the right and the bubble to its left. Setting a rule to
			// 0 removes the opposite rule left over from a recycled row.
			if (message.fromId == myId) {
				name.setVisibility(View.GONE);
				lpIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lpIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lpMsg.addRule(RelativeLayout.RIGHT_OF, 0);
				lpMsg.addRule(RelativeLayout.LEFT_OF, R.id.icon);
				layout.setBackgroundResource(R.drawable.bubble_incoming);
				msg.setTextColor(0xff42467a);
			} else {
				if (message.fromId == -1) {
					name.setText("快乐乒乓网");
				} else {
					name.setText(message.nickname);
				}
				name.setVisibility(View.VISIBLE);

				msg.setTextColor(0xffffffff);
				lpIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lpIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpMsg.addRule(RelativeLayout.LEFT_OF, 0);
				lpMsg.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
				layout.setBackgroundResource(R.drawable.bubble_outgoing);
			}

			ImageView msgIcon = (ImageView) convertView.findViewById(R.id.msg_icon);

			// Shows the local bitmap, if any, while the URL loads. On completion the local bitmap
			// is recycled and removed from localMaps. If the user is neither scrolling nor
			// scrolled up, a refresh 100 ms later re-measures rows for the new image size.
			if (message.type == ChatMessage.TYPE_IMG) {
				msgIcon.setImageBitmap(null);
				if (!TextUtils.isEmpty(message.imgTmp)) {
					msgIcon.setImageBitmap(localMaps.get(message.imgTmp));
				}
				if (Utils.ifUrlValid((String) message.content)) {
					msgIcon.setTag(message.content);
					mImageCacheManager.displayImage((String) message.content, msgIcon, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							((ImageView) view).setImageBitmap(loadedImage);
							if (!TextUtils.isEmpty(message.imgTmp)) {
								Bitmap map = localMaps.get(message.imgTmp);
								if (null != map) {
									map.recycle();
								}
								localMaps.remove(message.imgTmp);
							}
							if (!isscorll && needScrollBottom) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								}, 100);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
				msgIcon.setOnClickListener(ChatRoomActivity.this);
				msgIcon.setVisibility(View.VISIBLE);
				msg.setVisibility(View.GONE);
			} else if (message.type == ChatMessage.TYPE_TEXT) {
				// Bot replies use their prepared link spans when present. Other text goes through
				// setSpanText.
				if (message.fromId == -1) {
					if (null != message.linkedText) {
						msg.setText(message.linkedText);
					} else {
						msg.setText(message.content);
					}
				} else {
					msg.setSpanText((String) message.content);
				}
				msgIcon.setVisibility(View.GONE);
				msg.setVisibility(View.VISIBLE);
			}
			convertView.requestLayout();

			return convertView;
		}
	}

	/**
	 * Post body for a new message. Callers use type 1 for text and 2 for a Base64 image, and the
	 * constructor switches the shared loader to POST.
	 */
	class SendRequest extends JSONRequest {
		String msgcontent;
		int type;

		SendRequest() {
			this.setmRequestPath("/external/chartinfo/add.json");
			mLoad.setHttpMethod("POST");
		}

		public JSONObject requestData() {
			JSONObject o = new JSONObject();
			try {
				o.put("userid", myId);
				o.put("roomid", room.roomId);
				o.put("msgcontent", msgcontent);
				o.put("msgtype", type);
			} catch (Exception e) {
			}
			return o;
		}
	}

	/**
	 * Returns false, so the event is not reported as consumed after send().
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			send();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Keyword questions are handled locally. Anything else is posted with its response ignored and
	 * shown at once as a placeholder with id -1, which the next poll replaces with the server's
	 * copy.
	 */
	private void send() {
		String msg = msgInput.getText().toString();
		if (autoReply(msg)) {
			msgInput.setText("");
		} else {
			SendRequest r = new SendRequest();
			r.type = 1;
			r.msgcontent = msg;
			msgInput.setText("");
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
				}
			});
			ChatMessage m = new ChatMessage();
			m.content = msg;
			m.fromId = SportsApp.mAppInstance.getUserId();
			m.room = room.roomId;
			m.receiveTime = new Date();
			m.type = ChatMessage.TYPE_TEXT;
			try {
				m.nickname = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
				m.fromIcon = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
			} catch (Exception e) {
			}
			m.id = -1;
			messages.add(m);
			calcTime(messages);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Forces the keyboard back after an edit while the emoticon panel is closed. Emoticon inserts
	 * happen with the panel open, so they do not pop the keyboard up.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (this.emoticonView.getHeight() == 0) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(msgInput, InputMethodManager.SHOW_FORCED);
		}
	}
}
