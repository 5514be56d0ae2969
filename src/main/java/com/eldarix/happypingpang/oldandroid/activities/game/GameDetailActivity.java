/*
 * Shows one game's detail screen: the game comes from the launching intent into the static mGame,
 * then a sign-log request runs and, only if it succeeds, a game request follows. The game response
 * is merged into the same mGame object. It then builds the header pager (contact brief and
 * description), the status title, and a lower pager of contest and notice fragments. A scroll
 * listener and the header pager's listener both move brief1, vertically and horizontally, and a
 * floating tab strip appears once the inline one scrolls above the viewport. Other screens share
 * state through static fields: mGame, needRefresh, BulletinListActivity.list and mGame, and
 * VsListActivity.list.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.business.RequestAutoCreateSignLog;
import com.eldarix.happypingpang.oldandroid.business.RequestBulletins;
import com.eldarix.happypingpang.oldandroid.business.RequestGame;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CustomScrollView;
import com.eldarix.happypingpang.oldandroid.widget.GameDetailTab;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.eldarix.happypingpang.oldandroid.widget.MyScrollView;
import com.eldarix.happypingpang.oldandroid.widget.WrapContentHeightViewPager;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the notice, goTie and game_right views, and as the tab-select
 * listener for both tab strips.
 */
public class GameDetailActivity extends MyFragmentActivity implements View.OnClickListener,
		GameDetailTab.OnTabSelectListener {

	private static final String TAG = "GameDetailActivity";

	private DisplayImageOptions options;

	private Load mLoad;

	private View brief1;

	/**
	 * Static, so other screens read it. initData sets it, the game callback fills it in place, and
	 * a failed load sets it to null, which makes refresh and the onStart reload do nothing.
	 */
	public static Game mGame;

	private ImageLoader mImageCacheManager;

	/**
	 * group is the header pager with the brief page and the description page; contents is the
	 * lower pager holding the contest and notice fragments.
	 */
	private WrapContentHeightViewPager group, contents;

	private MyScrollView scroll;

	private ImageView point1, point2;

	private TextView title;

	/**
	 * tabs sits in the scrolling layout; tabs1 is a second strip made visible only once tabs has
	 * scrolled above the top of the viewport.
	 */
	private GameDetailTab tabs, tabs1;

	private GameContest contest;

	private ContestApply mContestApply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because findViews looks up every view id in it.
		setContentView(R.layout.n_match);

		// Decoded images are cached in memory and on disk; these options are used for the game
		// placard.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		// Clears a flag that may be left over from an earlier screen, so onStart does not start a
		// second game load next to the one init starts.
		needRefresh = false;

		mImageCacheManager = ImageLoader.getInstance();

		init();

		MobclickAgent.onEvent(this, "2021");

		// Copies the reference after init has resolved the game; the later response fills the same
		// object, so the bulletin screen sees those fields too.
		BulletinListActivity.mGame = mGame;
	}

	/**
	 * The order matters: views first, then the game from the intent, then the requests. The game
	 * itself is loaded only inside the sign-log callback, so if that request fails, no details are
	 * shown.
	 */
	private void init() {
		findViews();
		initData();
		mLoad = new Load(this);
		// mLoad is shared by every request here, and JoinRequest's constructor switches it to GET,
		// which affects every load made through it afterwards.
		mLoad.setProgressDialogVisiility(true);
		mLoad.setHttpMethod("POST");
		RequestAutoCreateSignLog r = new RequestAutoCreateSignLog();
		r.unique = SportsApp.uuid;
		r.userId = SportsApp.mAppInstance.getUserId() + "";
		mLoad.load(r, new ICallback() {
			@Override
			public void callback(boolean isSuccess, String result) {
				if (isSuccess && mGame != null) {
					onLoad(mGame.id);
				}
			}
		});
	}

	/**
	 * A data URI takes priority over a "game" extra; for a URI ending in /42, parseId gives 42.
	 * Any exception is swallowed. If neither source is present, the static mGame keeps whatever
	 * value it already had.
	 */
	private void initData() {
		try {
			Uri d = getIntent().getData();
			if (d != null) {
				int id = (int) ContentUris.parseId(d);
				mGame = new Game();
				mGame.id = id;
				ReadMessageUtil.readMsg(this, d);
			} else if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("game")) {
				mGame = Game.createFromBundle(getIntent().getExtras(), "game");
			}
		} catch (Exception e) {
		}

		// Shows a toast and nothing more; init still sends the sign-log request, and that
		// callback's null check stops the game load.
		if (mGame == null) {
			LocalLog.e(TAG, "从赛事列表传递是数据出错");
			Toast.makeText(this, R.string.bundle_error, Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the static list held by VsListActivity when this screen is destroyed.
		VsListActivity.list = null;
		super.onDestroy();
	};

	/**
	 * Fetches the game's bulletins. When the list is not empty, it stores the list for
	 * BulletinListActivity, shows the notice divider and the notice line, and appends the titles
	 * joined by ";".
	 */
	private void onLoadBulletin() {
		RequestBulletins r = new RequestBulletins();
		r.mGameId = mGame.id;
		mLoad.load(r, new ICallback() {
			@Override
			public void callback(boolean isSuccess, String result) {
				if (isSuccess) {
					try {
						List<Bulletin> list = new ArrayList<Bulletin>();
						JSONObject json = new JSONObject(result);
						JSONArray array = json.optJSONArray("bulletinList");
						for (int i = 0, l = array.length(); i < l; i++) {
							Bulletin b = Bulletin.createFromJson(array.optJSONObject(i));
							list.add(b);
						}
						if (!list.isEmpty()) {
							BulletinListActivity.list = list;
							findViewById(R.id.notice_split).setVisibility(View.VISIBLE);
							TextView noticeView = (TextView) findViewById(R.id.notice);
							noticeView.setVisibility(View.VISIBLE);
							noticeView.setText("[公告]");

							StringBuffer sb = new StringBuffer();
							Iterator<Bulletin> iterator = list.iterator();
							while (iterator.hasNext()) {
								sb.append(iterator.next().title + ";");
							}
							// Cuts the trailing separator: titles A and B build "A;B;", and "A;B"
							// is shown.
							if (sb.length() > 0) {
								noticeView.append(sb.subSequence(0, sb.length() - 1));
							}
						}
					} catch (JSONException e) {
						LocalLog.e(TAG, "load.callback(),exception", e);
					}
				}
			}
		});
	}

	/**
	 * Must run only after the game response has arrived, because it reads the contact, sponsor,
	 * description, placard and location fields from mGame.
	 */
	private void initViewPager() {
		((TextView) findViewById(R.id.game_title)).setText(mGame.name);

		View gameDetailView = View.inflate(this, R.layout.game_brief, null);
		TextView contractorTextView = (TextView) gameDetailView.findViewById(R.id.contact_name);
		TextView phoneTextView = (TextView) gameDetailView.findViewById(R.id.contact_phone);
		TextView sponsorTextView = (TextView) gameDetailView.findViewById(R.id.tv_game_sponser);
		phoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = ((TextView) v).getText().toString();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
				MobclickAgent.onEvent(GameDetailActivity.this, "2024");
			}
		});
		TextView coSponsorTextView = (TextView) gameDetailView.findViewById(R.id.tv_game_cosponser);
		final String desString = getString(R.string.indentation_zch, mGame.description);
		sponsorTextView.setText(mGame.sponser);
		contractorTextView.setText(mGame.contact);
		coSponsorTextView.setText(mGame.support);
		phoneTextView.setText(mGame.phone);

		final CicleImage gameIcon = (CicleImage) gameDetailView.findViewById(R.id.game_icon);
		final CicleImage briefGameIcon = (CicleImage) brief1.findViewById(R.id.game_icon);

		final int strokeWidth = Utils.dip2px(this, 1);
		int icon_size = Utils.dip2px(this, 60);

		// Both icons show the default avatar with a white ring until the placard bitmap loads. On
		// completion, each icon gets the bitmap with a grey ring; on failure or cancel, they keep
		// the default.
		gameIcon.setImageResource(R.drawable.game_avatar);
		gameIcon.drawAnnulus(strokeWidth, Color.WHITE);

		briefGameIcon.setImageResource(R.drawable.game_avatar);
		briefGameIcon.drawAnnulus(strokeWidth, Color.WHITE);

		mImageCacheManager.loadImage(mGame.placard, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason fr) {
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				gameIcon.setImageBitmap(bitmap);
				gameIcon.drawAnnulus(strokeWidth, 0xFFA39FA6);

				briefGameIcon.setImageBitmap(bitmap);
				briefGameIcon.drawAnnulus(strokeWidth, 0xFFA39FA6);
			}
		});

		// The description page is built in code: it shows at most nine lines, ending in an
		// ellipsis, and a tap opens the full text in a dialog.
		TextView tv = new TextView(this);
		tv.setMaxLines(9);
		tv.setEllipsize(TextUtils.TruncateAt.END);

		int padding = Utils.dip2px(GameDetailActivity.this, 10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(desString);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(GameDetailActivity.this).setTitle(R.string.app_name)
						.setMessage(desString).setPositiveButton(android.R.string.ok, null).show();
			}
		});

		List<View> views = new ArrayList<View>();
		views.add(gameDetailView);
		views.add(tv);

		// Page 0 is the contact brief and page 1 is the description; onPageSelected maps these to
		// point1 and point2.
		group.setAdapter(new Adatper(views));

		((TextView) gameDetailView.findViewById(R.id.game_title)).setText(mGame.name);

		brief1.findViewById(R.id.goTie).setOnClickListener(this);

		findViewById(R.id.headers_layout).setVisibility(View.VISIBLE);
		TextView location = ((TextView) brief1.findViewById(R.id.game_location));

		// The location line shows the first contest's arena, else the district, else an empty
		// string.
		if (mGame.contests != null && mGame.contests.size() > 0) {
			location.setText(mGame.contests.get(0).arena);
		} else {
			location.setText(mGame.dist == null ? "" : mGame.dist.district);
		}

		brief1.setVisibility(View.VISIBLE);
		group.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					point1.setImageResource(R.drawable.red_point);
					point2.setImageResource(R.drawable.white_point);
				} else {
					point2.setImageResource(R.drawable.red_point);
					point1.setImageResource(R.drawable.white_point);
				}
			}

			// Moves brief1 sideways with the swipe, keeping its vertical offset. Mid-swipe it
			// follows the pixel offset, so halfway across a 1080 px pager it sits at 540. At rest
			// it snaps to 0 on page 0, or to the pager width on any other page.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (positionOffsetPixels == 0) {
					if (group.getCurrentItem() == 0) {
						brief1.scrollTo(0, brief1.getScrollY());
					} else {
						brief1.scrollTo(group.getWidth(), brief1.getScrollY());
					}
				} else {
					brief1.scrollTo(positionOffsetPixels, brief1.getScrollY());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The lower pager's height is reset for each selected page.
		contents.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				contents.setIsFirst(false);
				// Takes the pager child at the same index as the page. Both measure specs are
				// unspecified (a spec of 0 has mode UNSPECIFIED), so the child reports its full
				// natural height, and the pager is sized to it.
				View child = contents.getChildAt(position);
				child.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int height = child.getMeasuredHeight();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				contents.setLayoutParams(layoutParams);
				// Keeps both tab strips in step with the page that was swiped to.
				tabs.updateTab(position);
				tabs1.updateTab();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/*
	 * 查找视图并设置监听
	 */
	protected void findViews() {
		findViewById(R.id.notice).setOnClickListener(this);
		group = (WrapContentHeightViewPager) findViewById(R.id.top);
		scroll = (MyScrollView) findViewById(R.id.scroll);
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);
		title = (TextView) findViewById(R.id.title);

		// top is the inline tabs' offset from the top of the viewport. While it is less than
		// brief1's height, brief1 is scrolled up by the overlap: with a height of 300 and a top of
		// 200, it scrolls to 100. Once top goes negative, the floating strip appears.
		scroll.onScrollChangeListener = new CustomScrollView.OnScrollChangeListener() {

			@Override
			public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				int top = tabs.getTop() - scrollY;
				int height = brief1.getHeight();
				if (height > top) {
					brief1.scrollTo(brief1.getScrollX(), height - top);
				} else if (height <= top) {
					brief1.scrollTo(brief1.getScrollX(), 0);
				}
				if (top < 0) {
					tabs1.setVisibility(View.VISIBLE);
				} else {
					tabs1.setVisibility(View.GONE);
					tabs.updateTab();
				}
			}
		};
		// The tab strips are assigned after the scroll listener is set, which works because that
		// listener reads them only when a scroll happens.
		contents = (WrapContentHeightViewPager) findViewById(R.id.contents);
		tabs = (GameDetailTab) findViewById(R.id.tabs);
		tabs1 = (GameDetailTab) findViewById(R.id.tabs1);
		tabs1.updateTab();
		tabs.updateTab();
		tabs.listener = this;
		tabs1.listener = this;
		brief1 = findViewById(R.id.brief1);
		// The left icon closes the screen and the right icon opens sharing.
		TitleListener t = new TitleListener();
		((ImageView) findViewById(R.id.left)).setImageResource(R.drawable.navi_back_gamedetail);
		((ImageView) findViewById(R.id.right)).setImageResource(R.drawable.oldhpp_share);
		((ImageView) findViewById(R.id.left)).setOnClickListener(t);
		((ImageView) findViewById(R.id.right)).setOnClickListener(t);
		findViewById(R.id.game_right).setOnClickListener(this);
	}

	/**
	 * Adds the user id only when someone is logged in. mLoad is created here if init has not made
	 * it yet.
	 */
	private void onLoad(int id) {
		RequestGame r = new RequestGame();
		r.mGameId = id;
		if (SportsApp.mAppInstance.isLogined()) {
			r.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		}
		if (mLoad == null) {
			mLoad = new Load(this);
			mLoad.setProgressDialogVisiility(true);
		}
		mLoad.load(r, mCallback);
	}

	/*
	 * 赛事 网络请求 回调函数
	 */
	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean isSuccess, String result) {
			// A null result means no response arrived. mGame is cleared, so later refresh or
			// onStart reloads are skipped.
			if (result == null) {
				Toast.makeText(GameDetailActivity.this, R.string.result_from_net_error_null,
						Toast.LENGTH_LONG).show();
				mGame = null;
				return;
			}
			// If parseResult reports failure, the screen finishes and the server's error message
			// is shown in a toast.
			try {
				JSONObject j = new JSONObject(result);
				JSONResult jsonResult = new JSONResult();
				if (!jsonResult.parseResult(j)) {
					finish();
					Toast.makeText(GameDetailActivity.this, getString(R.string.result_from_net_error, jsonResult.errorMessage),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Status and placard are saved before fromJson and put back afterwards, so the
				// values that came in with the intent win over the response.
				String status = null;
				String placard = null;
				if (mGame != null) {
					status = mGame.status;
					placard = mGame.placard;
				}
				JSONObject data = j.getJSONObject("data");
				mGame.fromJson(data);
				if (status != null) {
					mGame.setGameStatus(status);
				}
				if (placard != null) {
					mGame.placard = placard;
				}
				// Runs on every successful response, so each refresh rebuilds the header pages and
				// both pager adapters.
				initViewPager();

				// The status string is mapped to an index into GAME_STATUS_TEXT for the title.
				int index = Game.getStatusInt(mGame.status);
				title.setText(Game.GAME_STATUS_TEXT[index]);
				// Both fragments get the same game object. Contests come first and notices second,
				// matching the tab positions used in onTabSelect.
				List<Fragment> fragments = new ArrayList<Fragment>();
				GameContestsFragment gameContestsFragment = new GameContestsFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("game", mGame);
				gameContestsFragment.setArguments(bundle);
				GameNoticeFragment gameNoticeFragment = new GameNoticeFragment();
				Bundle b = new Bundle();
				b.putSerializable("game", mGame);
				gameNoticeFragment.setArguments(b);

				fragments.add(gameContestsFragment);
				fragments.add(gameNoticeFragment);

				contents.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
			} catch (Exception e) {
				LocalLog.e(TAG, "parse result from json exception", e);
				mGame = null;
			}
		}
	};

	/**
	 * Posts the game id and user id as a JSON body; if a put throws, the partly built object is
	 * still sent.
	 */
	class AddRoom extends JSONRequest {
		String gameId;
		String userId;

		AddRoom() {
			setmRequestPath("/external/roompeople/addbygame.json");
		}

		@Override
		public JSONObject requestData() {
			JSONObject j = new JSONObject();
			try {
				j.put("gameid", gameId);
				j.put("userid", userId);
			} catch (Exception e) {
			}
			return j;
		}
	}

	/**
	 * Its constructor switches the shared mLoad to GET, so mLoad must already exist. With user 7
	 * and room 3, the path becomes /external/roompeople/add.json?t=1&userid=7&roomid=3.
	 */
	class JoinRequest extends JSONRequest {
		int roomid;

		JoinRequest() {
			setmRequestPath("/external/roompeople/add.json");
			mLoad.setHttpMethod("GET");
		}

		@Override
		public String requestPath() {
			return new StringBuffer(getmRequestPath()).append("?t=1").append("&userid=")
					.append(SportsApp.mAppInstance.getUserId()).append("&roomid=").append(roomid)
					.toString();
		}
	}

	/**
	 * Reloads the current game; does nothing once mGame is null.
	 */
	public void refresh() {
		if (mGame != null) {
			onLoad(mGame.id);
		}
	}

	/**
	 * Any code can set this flag; the next onStart reloads the game once and clears it.
	 */
	public static boolean needRefresh = false;

	@Override
	protected void onStart() {
		super.onStart();
		if (needRefresh) {
			if (mGame != null) {
				onLoad(mGame.id);
			}
			needRefresh = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus to the title.
		title.requestFocus();
		// The Object cast lets this instanceof compile however the two types relate. Analytics are
		// skipped for TribuneTieActivity.
		if (! ((Object) this instanceof TribuneTieActivity)) {
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart("GameDetailActivity");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (! ((Object) this instanceof TribuneTieActivity)) {
			MobclickAgent.onPause(this);
			MobclickAgent.onPageEnd("GameDetailActivity");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.goTie) {
			MobclickAgent.onEvent(this, "2023");
			Intent i = new Intent(this, GameTieActivity.class);
			// The game id is passed as a string extra named "id".
			i.putExtra("id", mGame.id + "");
			startActivity(i);
		} else if (id == R.id.game_location) {
			try {
				startActivity(Intent
						.getIntent("intent://map/geocoder?address=" + mGame.regionText
								+ "体育馆&src=YOUR_COMPANY|YOUR_APP#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"));
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				try {
					intent.setData(Uri.parse("http://api.map.baidu.com/geocoder?address="
							+ URLEncoder.encode(mGame.regionText, "utf-8")
							+ "&output=html&src=YOUR_COMPANY|YOUR_APP"));
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		} else if (id == R.id.notice) {
			// Does nothing until the bulletin list has been loaded into BulletinListActivity.list.
			if (BulletinListActivity.list == null) {
				return;
			}
			MobclickAgent.onEvent(this, "Button_Notice");
			Intent intent = new Intent(this, BulletinListActivity.class);
			Bundle b = new Bundle();
			mGame.toBundle(b, "game");
			intent.putExtras(b);
			startActivity(intent);
		} else if (id == R.id.game_right) {
			startActivity(new Intent(this, GameDescriptionActivity.class));
		}
	}

	/**
	 * Serves a fixed list of views: each view is added when its page is created and removed when
	 * the page is destroyed, and the view itself is the page key.
	 */
	class Adatper extends PagerAdapter {
		List<View> views;

		Adatper(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	class TitleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left) {
				finish();
			} else if (id == R.id.right) {
				MobclickAgent.onEvent(GameDetailActivity.this, "2022");
				// The shared link is wapHome followed by /match/view/ and the game id.
				new SharePopupWindow(GameDetailActivity.this).show2ShareWebPage(JSONInterface.wapHome
						+ "/match/view/" + mGame.id, null,
						mGame.name + "比赛，邀你来参赛，有你更精彩", null);
			}
		}
	}

	/**
	 * Logs which tab was chosen, then switches the lower pager. Its onPageSelected then resizes
	 * the pager and updates both strips.
	 */
	@Override
	public void onTabSelect(int position) {
		if (position == 0) {
			MobclickAgent.onEvent(GameDetailActivity.this, "2025", "比赛项目");
		} else {
			MobclickAgent.onEvent(GameDetailActivity.this, "2025", "公告");
		}
		contents.setCurrentItem(position);
	}

	/**
	 * FragmentPagerAdapter asks getItem only for positions that have no fragment in the manager
	 * yet, so the list sets the fragment each page starts with.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/*
	 * 物理键盘状态变化时提示
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Shows a toast only for the two known hard-keyboard states; any other value shows
		// nothing.
		if (config.hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (config.hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
		}

	}

	private void refreshGames() {
	}
}
