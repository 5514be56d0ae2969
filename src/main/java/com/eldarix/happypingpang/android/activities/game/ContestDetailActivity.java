/*
 * Shows one contest's details from the launching Intent: the title bar with name and scheduled
 * date range, rules and enrollment dates, draw type, arena, scheme text, and a row of participant
 * avatars. onCreate parses the "contest" extra before init() and onOpponentLoad(), because both
 * read its fields. When the participant load returns, onLoadRecode runs for contests that are not
 * canceled, not draft and not in team mode; if a record match exists and the viewer is the
 * creator, the others1 section is swapped for others2. Taps on avatars and buttons all go through
 * onClick, while the title bar uses its own titleListener.
 */
package com.eldarix.happypingpang.android.activities.game;

import com.eldarix.happypingpang.oldandroid.activities.game.VsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.game.ContestResultActivity;
import com.eldarix.happypingpang.oldandroid.game.TeamMemberListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.oldandroid.activities.business.VsListLoad;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.ContestHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.Enrollment;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestRecordMatches;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.chat.JoinChatRoom;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.wxapi.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avatar views get id -1 so their taps reach the -1 case of onClick, which then branches on the
 * view's tag type.
 */
public class ContestDetailActivity extends ShortcutActivity implements
		View.OnClickListener {

	private static final String TAG = "ContestDetailActivity";
	private int gameId;
	private GameContest contest;
	private ImageTitleBarView title;
	private TextView person_left;
	private String creater;
	private LinearLayout person;
	private OpponentListLoad mLoad;
	private ContestApply mContestApply;

	private ImageLoader cacheManager;
	private DisplayImageOptions options;

	{
		// Instance initializer, so the options exist before onCreate; every displayImage call here
		// caches in memory and on disk.
		options = new DisplayImageOptions.Builder()//
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_contest);
		findViews();
		// Defaults to 0 when the extra is absent; gameId is used only for the share link and the
		// chat room.
		gameId = getIntent().getIntExtra("game_id", 0);
		setListeners();

		// Must run before init() and onOpponentLoad(), which dereference contest fields such as
		// name, status and mode.
		contest = GameContest.createFromBundle(getIntent().getExtras(),
				"contest");
		// Compared later as a string against the current user id, so a missing extra (null) never
		// matches.
		creater = getIntent().getStringExtra("creator");
		init();
		findViewById(R.id.person_right).setOnClickListener(this);
		// Assigned before onOpponentLoad because its callback passes every avatar through
		// cacheManager.
		cacheManager = ImageLoader.getInstance();

		onOpponentLoad();

		findViewById(R.id.apply2).setOnClickListener(this);
		findViewById(R.id.cancel_apply).setOnClickListener(this);
		MobclickAgent.onEvent(this, "EVENT_CONTEST_DETAIL");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Asks for page 1 with limit 1, so the reply holds at most one record match; only whether the
	 * list is non-empty decides the outcome.
	 */
	private void onLoadRecode() {
		Load mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifShowToast(false);
		RequestRecordMatches request = new RequestRecordMatches();
		// When nobody is logged in, mUserId keeps its default and only the contest id filters the
		// request.
		if (SportsApp.mAppInstance.isLogined()) {
			request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		}
		request.mContestId = contest.id;
		request.mPage = 1;
		request.mLimit = 1;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (ifSuccess) {
						List<SectionMatchListItem> list = new ArrayList<SectionMatchListItem>();
						JSONObject obj = new JSONObject(result);
						JSONArray array = obj.optJSONArray("matchList");
						if (array != null) {
							Resources res = getResources();
							String space = res.getString(R.string.space);
							for (int i = 0, size = array.length(); i < size; i++) {
								Match match = Match.createFromJson(array
										.getJSONObject(i));
								StringBuilder s = new StringBuilder();
								// Stage and group round are zero-based in Match and shown
								// one-based: stage 0, group round 2 give the stage string with 1
								// and the round string with 3, joined by the space resource.
								s.append(
										res.getString(R.string.stage,
												match.stage + 1)).append(space)
										.append(match.label).append(space)
										.append(res.getString(R.string.group,match.group)).append(space)
										.append(res.getString(R.string.group_round, match.groupRound+1));
								SectionMatchListItem item = new SectionMatchListItem(
										match, s.toString());

								list.add(item);
							}
						}
						// Creator match is string equality: creater "42" matches when getUserId()
						// is 42, since 42 + "" is "42".
						if (list.size() > 0) {
							if (TextUtils.equals(creater, SportsApp.mAppInstance
									.getUserId() + "")) {
								findViewById(R.id.others1)
										.setVisibility(View.GONE);
								findViewById(R.id.others2).setVisibility(
										View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					LocalLog.e(TAG, "callback() exception", e);
				}
			}
		});
	}

	/**
	 * mLoad is created on the first call and kept, because titleListener's chat case reads
	 * mLoad.mLoad.
	 */
	private void onOpponentLoad() {
		if (mLoad == null) {
			mLoad = new OpponentListLoad(this);
		}
		mLoad.loadByContestDetail(1000, contest.id, 1, "", new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				// Runs on every callback, success or not; ifCanceled and ifDraft show a toast as a
				// side effect, and short-circuiting means the draft toast appears only when the
				// contest is not canceled.
				if (!ifCanceled() && !ifDraft()
						&& !contest.mode.equals("team")) {
					onLoadRecode();
				}
				try {
					if (ifSuccess) {
						List<Object> users = new ArrayList<Object>();
						JSONObject res = new JSONObject(result);
						JSONArray jsonCurrent = null;
						User currentPlayer = SportsApp.mAppInstance.mAccount.mUser;
						jsonCurrent = res.optJSONArray("currentPlayer");
						// The amount stays a string; a JSON null that comes back as the text
						// "null" is treated as "0".
						String all = res.optString("amount", "0");
						if (TextUtils.equals(all, "null")) {
							all = "0";
						}
						boolean isTeam = contest.mode.equals("team");
						if (contest.mode.equals("team")) {
							// The label unit depends on mode: teams, pairs for "double", persons
							// otherwise.
							person_left.setText("参赛人员" + all + "队");
						} else {
							if(contest.mode.equals("double")){
								person_left.setText("参赛组合"+all+"对");
							} else {
								person_left.setText("参赛人员" + all + "人");
							}
						}
						// With zero participants the see-all control is hidden and the method
						// returns before avatars are built, so the previous avatar row stays as it
						// was.
						if (TextUtils.equals(all, "0")) {
							findViewById(R.id.person_right).setVisibility(
									View.GONE);
							return;
						}
						// Current players go into users before opponents, so they fill the first
						// avatar slots.
						if (jsonCurrent != null) {
							int size = jsonCurrent.length();
							for (int i = 0; i < size; i++) {
								Enrollment opp = Enrollment
										.createFromJson(jsonCurrent
												.getJSONObject(i));
								if (currentPlayer != null && opp != null) {
									// The viewer's own entry is replaced by the account's User, so
									// its avatar and gender come from the local profile.
									if (currentPlayer.id == opp.user.id) {
										opp.user = currentPlayer;
									}
								}
								if (isTeam) {
									users.add(opp.team);
								} else if(contest.mode.equals("double")) {
									// For "double" the raw players array is stored instead of an
									// object; the render loop below recognizes it by instanceof
									// JSONArray.
									users.add(jsonCurrent.getJSONObject(i).optJSONArray("players"));
								} else {
									users.add(opp.user);
								}
							}
						}
						// getJSONArray throws if "opponents" is absent; the outer catch then only
						// prints the trace and no avatars are drawn.
						JSONArray array = res.getJSONArray("opponents");

						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							Opponent opp = Opponent.createFromJson(o);
							// Here the choice between team and user rests on opp.team being
							// non-null, not on contest.mode.
							if (opp.team != null) {
								users.add(opp.team);
							} else if(contest.mode.equals("double")) {
								users.add(o.optJSONArray("players"));
							} else {
								users.add(opp.user);
							}
						}
						// One 45dp square params object with a 5dp left margin is shared by every
						// avatar view.
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								Utils.dip2px(ContestDetailActivity.this, 45f),
								Utils.dip2px(ContestDetailActivity.this, 45f));
						p.leftMargin = Utils.dip2px(ContestDetailActivity.this,
								5f);
						// Clearing first keeps a repeated load from stacking a second row of
						// avatars.
						person.removeAllViews();
						// At most the first seven entries are visited; the pair branch also checks
						// the child count, so three pairs give six views and a fourth pair adds
						// only its left avatar, for seven.
						for (int i = 0; i < users.size() && i < 7; i++) {
							ImageView image = new ImageView(
									ContestDetailActivity.this);
							image.setId(-1);
							image.setTag(users.get(i));
							image.setOnClickListener(ContestDetailActivity.this);
							Object o = users.get(i);
							if (o instanceof User) {
								User u = (User) o;
								// The placeholder is picked first (default when gender is empty,
								// otherwise male or female) so something shows while the real
								// avatar loads over it.
								if (TextUtils.isEmpty(u.profile.gender)) {
									image.setImageResource(R.drawable.user_default_avatar);
								} else if (u.profile.isMale()) {
									image.setImageResource(R.drawable.avater_male);
								} else {
									image.setImageResource(R.drawable.avater_female);
								}

								if (!TextUtils.isEmpty(u.profile.avatar)) {
									cacheManager.displayImage(u.profile.avatar,
											image, options);
								}
							} else if(o instanceof JSONArray){
								// A pair becomes two separate avatars, each tagged with an Integer
								// id parsed from the player's "id", so a tap opens that single
								// player.
								JSONObject player1;
								try {
									player1 = ((JSONArray) o).getJSONObject(0);
								
								JSONObject player2 = ((JSONArray) o).getJSONObject(1);
								
								ImageView leftImage = new ImageView(
										ContestDetailActivity.this);
								leftImage.setId(-1);
								// A non-numeric id or an array with fewer than two players throws;
								// the catch skips that entry without adding anything.
								leftImage.setTag(Integer.parseInt(player1.optString("id")));
								leftImage.setOnClickListener(ContestDetailActivity.this);
								
								ImageView rightImage = new ImageView(
										ContestDetailActivity.this);
								rightImage.setId(-1);
								rightImage.setTag(Integer.parseInt(player2.optString("id")));
								rightImage.setOnClickListener(ContestDetailActivity.this);
								
								leftImage
										.setImageResource(R.drawable.user_default_avatar);
								rightImage
										.setImageResource(R.drawable.user_default_avatar);
								cacheManager.displayImage(Profile.getAvater(player1
												.optString("avatar")), leftImage,
										options);
								cacheManager.displayImage(Profile.getAvater(player2
												.optString("avatar")), rightImage,
										options);
								if(person.getChildCount()<7)
									person.addView(leftImage,p);
								if(person.getChildCount()<7)
									person.addView(rightImage,p);
								// Skips the addView below, since the pair's two views replace the
								// unused single image.
								continue;
								} catch (Exception e) {
									continue;
								}
							} else {
								// Any tag that is neither User nor JSONArray is taken to be a
								// Team.
								Team t = (Team) o;
								image.setImageResource(R.drawable.team_logo);
								if (!TextUtils.isEmpty(t.logo)) {
									cacheManager.displayImage(t.logo, image,
											options);
								}
							}

							person.addView(image, p);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Formats only the enrollment start and end dates in init().
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Acts both as a guard and as user feedback: a canceled contest shows a toast every time this
	 * is called.
	 */
	private boolean ifCanceled() {
		boolean result = false;
		if (contest.status.equals("cancel")) {

			Toast.makeText(this, R.string.contest_canceled, Toast.LENGTH_SHORT)
					.show();
			result = true;
		}
		return result;
	}

	private boolean ifDraft() {
		boolean result = false;
		if (contest.status.equals("draft")) {

			Toast.makeText(this, R.string.contest_draft, Toast.LENGTH_SHORT)
					.show();
			result = true;
		}
		return result;
	}

	/**
	 * Fills the static parts of the screen once from contest; others2 starts hidden and only
	 * onLoadRecode can reveal it.
	 */
	private void init() {
		title = ((ImageTitleBarView) findViewById(R.id.titlebar));
		person_left = ((TextView) findViewById(R.id.person_left));
		title.setTitle(contest.name);
		title.setDes(DateFormat.format("yyyy-MM-dd", contest.scheduledStartDate)
				+ "  到  "
				+ DateFormat.format("yyyy-MM-dd", contest.scheduledEndDate));
		title.setLeft(R.drawable.btn_back, titleListener);
		title.setRight(R.drawable.bt_share_bg, titleListener);
		title.setRight1(R.drawable.bt_icon_chat, titleListener);

		TextView tiaojian = (TextView) findViewById(R.id.tiaojian);
		int i = 0;
		// Each rule ends with a newline, so the two enrollment lines appended after it start on
		// lines of their own.
		for (i = 0; i < contest.rules.size(); i++) {
			tiaojian.append(contest.rules.get(i) + "\n");
		}
		tiaojian.append("报名开始时间：" + df.format(contest.enrollStartDate) + "\n");
		tiaojian.append("报名截止时间：" + df.format(contest.enrollEndDate));
		TextView type = ((TextView) findViewById(R.id.type));
		type.setText(contest.drawType);
		TextView location = ((TextView) findViewById(R.id.location));
		location.setText(contest.arena);
		location.setOnClickListener(this);
		TextView rule = (TextView) findViewById(R.id.rule);
		// Scheme lines are joined with newlines and no trailing one: ["a", "b"] becomes "a\nb".
		for (i = 0; i < contest.schemeText.size(); i++) {
			rule.append(contest.schemeText.get(i));
			if (i != contest.schemeText.size() - 1) {
				rule.append("\n");
			}
		}
		person = (LinearLayout) findViewById(R.id.person);
		findViewById(R.id.others2).setVisibility(View.GONE);
		findViewById(R.id.duizhen1).setOnClickListener(this);
		findViewById(R.id.duizhen2).setOnClickListener(this);
		findViewById(R.id.lufen2).setOnClickListener(this);
		findViewById(R.id.res1).setOnClickListener(this);
		findViewById(R.id.res2).setOnClickListener(this);
	}

	@Override
	protected void refresh() {

	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Packs the contest under the "contest" key, the same key onCreate reads, for the participant
	 * list screen.
	 */
	public Bundle createBundle() {
		Bundle bundle = new Bundle();
		contest.toBundle(bundle, "contest");
		return bundle;
	}

	private View.OnClickListener titleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				// Share text carries the contest name, and the link is built from the server base,
				// gameId and the current user id.
				new ShareDialog(ContestDetailActivity.this).show(contest.name
						+ "比赛，邀你来参赛，有你更精彩", JSONInterface.mServer
						+ "/external/games/shareGame/" + gameId + "/"
						+ SportsApp.mAppInstance.getUserId());
				break;
			case R.id.right1:
				// checkLoginDialog returning true stops the action; the chat room opens only for a
				// logged-in user.
				if (!LoginHelper.checkLoginDialog(ContestDetailActivity.this)) {
					JoinChatRoom.joinRoom(mLoad.mLoad,
							ContestDetailActivity.this, gameId);
				}
				break;
			}
		}
	};

	/**
	 * Builds the viewer's match list (latest record first, then active matches) and opens
	 * VsListActivity only when it is non-empty. With no account user it returns silently.
	 */
	public void onLoadVs() {
		VsListLoad mVsListLoad = new VsListLoad(this);
		User user = SportsApp.mAppInstance.mAccount.mUser;
		if (user == null) {
			return;
		}
		mVsListLoad.load(user.id, contest.id, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				LocalLog.i(TAG, "ifSuccess = " + ifSuccess);

				List<SectionMatchListItem> list = null;
				if (ifSuccess && result != null) {
					list = new ArrayList<SectionMatchListItem>();
					User current = SportsApp.mAppInstance.mAccount.mUser;
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result);
						JSONObject latestJson = resultJson
								.optJSONObject("latestRecord");
						if (latestJson != null) {
							Match vsLatest = Match.createFromJson(latestJson);
							if (vsLatest != null) {
								// Swapping in the account's User makes the viewer's side show
								// local profile data.
								if (vsLatest.opponent1 != null
										&& vsLatest.opponent1.user.id == current.id) {
									vsLatest.opponent1.user = current;
								}
								if (vsLatest.opponent2 != null
										&& vsLatest.opponent2.user.id == current.id) {
									vsLatest.opponent2.user = current;
								}
							}
							SectionMatchListItem itemLatest = new SectionMatchListItem(
									vsLatest, Utils.getSection(
											ContestDetailActivity.this,
											vsLatest));
							list.add(itemLatest);
						}
						JSONArray array = resultJson
								.optJSONArray("activeMatchs");
						// A missing "activeMatchs" array counts as zero matches.
						int l = array == null ? 0 : array.length();
						boolean ifTeam = contest.mode.equals("team");
						for (int i = 0; i < l; i++) {
							JSONObject jsonMatch = array.getJSONObject(i);
							JSONObject currentOpponentUserJson = jsonMatch
									.optJSONObject("currentOpponent");
							String currentOpponentLabel = jsonMatch
									.optString("currentOpponentLabel");
							User currentOppUser = null;
							if (currentOpponentUserJson != null) {
								if (ifTeam) {
									Team.createFromJson(currentOpponentUserJson);
								} else {
									currentOppUser = User
											.createFromJson(currentOpponentUserJson);
								}
							}
							if ((jsonMatch != null)) {
								Match vs = Match.createFromJson(jsonMatch);
								if (vs != null) {
									// In singles, when opponent1 is the viewer, opponent_two
									// becomes the other side's full name (or the label when no
									// profile came back) and opponent_one the viewer's own name.
									if ((vs.opponent1 != null)
											&& (!ifTeam)
											&& (vs.opponent1.user.id == current.id)) {
										vs.opponent1.user = current;

										Opponent opponent2 = vs.opponent2;
										if (currentOppUser != null
												&& currentOppUser.profile != null) {
											vs.opponent_two = currentOppUser.profile.fullname;
										} else {
											vs.opponent_two = currentOpponentLabel;
										}
										vs.opponent_one = vs.opponent1.user.profile.fullname;
									}
									// When opponent2 is the viewer, only opponent_one is set to
									// the other side's name; opponent_two stays as Match parsed
									// it.
									if ((vs.opponent2 != null)
											&& (!ifTeam)
											&& (vs.opponent2.user.id == current.id)) {
										vs.opponent2.user = current;
										if (currentOppUser != null
												&& currentOppUser.profile != null) {
											vs.opponent_one = currentOppUser.profile.fullname;
										} else {
											vs.opponent_one = currentOpponentLabel;
										}
									}
								}
								SectionMatchListItem item = new SectionMatchListItem(
										vs, Utils.getSection(
												ContestDetailActivity.this, vs));
								list.add(item);

							}
						}
						// An empty list opens nothing and shows no message; the list reaches the
						// next screen through VsListActivity's static field, not the Intent.
						if (list.size() > 0) {
							VsListActivity.list = list;

							MobclickAgent.onEvent(ContestDetailActivity.this,
									"Button_My_vs");

							// Reuses the launching Intent, so extras like game_id and creator
							// carry over alongside the contest.
							Intent intent = getIntent();
							intent.putExtra("contest", contest);
							intent.setClass(ContestDetailActivity.this,
									VsListActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						LocalLog.e(TAG, "callback()", e);
						// A parse failure marks the result as failed, so nothing is opened.
						ifSuccess = false;
					}

				}
				if (ifSuccess && list != null) {
					list.size();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_right:
			// Launched with request code 202 and given the contest bundle from createBundle().
			Intent intent1 = new Intent(this, ContestPersonActivity.class);
			Bundle bundle = createBundle();
			intent1.putExtras(bundle);
			startActivityForResult(intent1, 202);

			break;
		// Dynamic avatar views all share id -1; the tag type decides whether a user profile or a
		// team member list opens.
		case -1:
			Object o = v.getTag();
			if (o instanceof User) {
				User u = (User) v.getTag();

				Intent intent = new Intent(this, UserInfoActivity.class);
				Bundle bundle1 = new Bundle();
				if (SportsApp.mAppInstance.isLogined()) {
					User self = SportsApp.mAppInstance.mAccount.mUser;
					// For the viewer's own avatar no user extra is added, so UserInfoActivity
					// opens without one.
					if (self.id != u.id) {// 不显示自己详细资料
						u.toBundle(bundle1, "user");
						intent.putExtras(bundle1);
					}
				} else {
					u.toBundle(bundle1, "user");
					intent.putExtras(bundle1);
				}
				startActivity(intent);
			} else {

				if(o instanceof Integer){
					// A pair avatar's Integer tag yields a User that has only its id set.
					User u = new User();
					u.id = (Integer)o;
					Intent intent = new Intent(this, UserInfoActivity.class);
					Bundle bundle1 = new Bundle();
					if (SportsApp.mAppInstance.isLogined()) {
						User self = SportsApp.mAppInstance.mAccount.mUser;
						if (self.id != u.id) {// 不显示自己详细资料
							u.toBundle(bundle1, "user");
							intent.putExtras(bundle1);
						}
					} else {
						u.toBundle(bundle1, "user");
						intent.putExtras(bundle1);
					}
					startActivity(intent);
				} else {
					// The remaining tag type is a Team; contest_id and action 1 are passed along
					// with it.
					Intent teamIntent = new Intent(this,
							TeamMemberListActivity.class);
					Bundle teamBundle = new Bundle();
					Team t = (Team) v.getTag();
					t.toBundle(teamBundle, "team");
					teamBundle.putInt("contest_id", contest.id);
					teamBundle.putInt("action", 1);
					teamIntent.putExtras(teamBundle);
					startActivity(teamIntent);
				}
			}
			break;
		case R.id.location:
			// Builds a map search query from regionText and arena joined by a space and hands it
			// to any app handling ACTION_VIEW.
			Uri uri = Uri.parse("https://maps.google.com/maps?hl=zh&q="
					+ contest.regionText + " " + contest.arena);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			MobclickAgent.onEvent(this, "Button_Address");

			break;
		case R.id.duizhen1:
		case R.id.duizhen2:
			// The status check comes before the login prompt, so a canceled or draft contest only
			// toasts.
			if (ifCanceled() || ifDraft())
				return;
			if (LoginHelper.checkLoginDialog(ContestDetailActivity.this)) {
				return;
			}
			MobclickAgent.onEvent(ContestDetailActivity.this, "Button_My_vs");
			onLoadVs();
			break;
		case R.id.res1:
		case R.id.res2:
			if (ifCanceled() || ifDraft())
				return;
			// Results open only for completed contests; otherwise ContestHelper shows its
			// uncompleted dialog.
			if (contest.ifCompleted()) {
                MobclickAgent.onEvent(this, "Tab_ContestResult_ContestDetailActivity");
				Intent intent = getIntent();
				intent.setClass(this, ContestResultActivity.class);
				intent.putExtra("contest", contest);
				startActivity(intent);
				MobclickAgent.onEvent(this, "Button_My_Result");
			} else {
				ContestHelper.showDialogUncompleted(contest,
						ContestDetailActivity.this);
			}

			break;
		case R.id.lufen2:
			// Recording requires login but has no cancel or draft check, unlike the vs and result
			// buttons.
			if (LoginHelper.checkLoginDialog(ContestDetailActivity.this)) {
				return;
			}
			MobclickAgent.onEvent(this, "Tab_RecordPoints_ContestDetailActivity");
			Intent recordIntent = getIntent();
			recordIntent.setClass(this, RecordMatchListActivity.class);
			recordIntent.putExtra("contest", contest);
			startActivity(recordIntent);
			MobclickAgent.onEvent(this, "Button_My_Recode");
			break;
		default:
			break;
		}
	}

}
