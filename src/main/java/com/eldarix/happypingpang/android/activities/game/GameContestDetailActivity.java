/*
 * Shows one contest in a two-page ViewPager, with the details on the first page and the entrant
 * list on the second, and lets the user enrol in the contest or cancel an entry. onCreate reads
 * the contest from the intent, and init builds both pages. The entrant page loads only when it is
 * first shown, through onOpponentLoad. That method pages through results 20 rows at a time, using
 * mPageNumber, key and sign, and fills the shared users list that the adapter draws. Enrolment
 * goes by mode: a team without members opens TeamGroupActivity, doubles picks a partner and
 * finishes in onActivityResult, and anything else calls ContestApply directly. Each success
 * returns the updated contest with result code 100.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.ContestApply;
import com.eldarix.happypingpang.android.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.android.activities.business.VsListLoad;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.ContestHelper;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.MyFragmentActivity;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContestDetailActivity extends MyFragmentActivity implements
		View.OnClickListener, SearchView.OnSearchListener, AbsListView.OnScrollListener,
		RTPullListView.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Read from the intent in onCreate. Apply and cancel change it in place, and it is handed back
	 * to the caller through setResult, so the adapter and the caller both see the new enrolment
	 * state.
	 */
	private GameContest contest;

	/**
	 * Month-and-day pattern used for the start and end dates on the detail page.
	 */
	private SimpleDateFormat dateFormat;
	private RTPullListView personsView;
	private ViewPager content_layout;
	private View tabContestDetail;
	private TextView tabContestPerson;
	/**
	 * Entrant rows. These are User objects in single mode and Team objects in every other mode,
	 * and onItemClick casts them to match.
	 */
	private List<Object> users = new ArrayList<Object>();
	/**
	 * Created lazily by onApply, cancelApply or onActivityResult, then reused. Each callback reads
	 * isSuccess() from this shared instance.
	 */
	private ContestApply mContestApply;
	private GameContestPersonAdapter adapter;
	/**
	 * Set once a load leaves a total that is not a multiple of 20, or adds no rows, which stops
	 * further paging in onScroll. onRefresh and onSearch clear it.
	 */
	private boolean mHasShowNoMore;
	/**
	 * True while a page request is in flight. It keeps onScroll from asking for the next page
	 * twice.
	 */
	private boolean isLoad;
	/**
	 * Stays null until the first load. onClick and init test it for null so the entrant page loads
	 * itself only once.
	 */
	private OpponentListLoad mLoad;
	/**
	 * 1-based page index. Page 1 clears the list before new rows are added, and every filter,
	 * search or refresh resets it to 1.
	 */
	private int mPageNumber = 1;
	/**
	 * Passed to every load. onRefresh changes it to 1001, and it keeps that value for all later
	 * loads.
	 */
	private int mActionFlag = 1000;
	// -----SearchView
	private SearchView searchView;
	/**
	 * Entrant filter, set to "all" or "phone" by the two filter buttons.
	 */
	private String sign = "all";
	/**
	 * Search text. It stays null until onSearch sets it.
	 */
	private String key;
	private View all;
	private View phone;
	private View search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_contest_detail);
		contest = (GameContest) getIntent().getSerializableExtra("contest");
		dateFormat = new SimpleDateFormat("M月d日");
		init();
	}

	/**
	 * A team contest with members == null first opens TeamGroupActivity (request 200) to choose
	 * members. A team contest that already has members falls through to the direct apply in the
	 * last branch.
	 */
	public void onApply(final GameContest contest, final String members,
			final int teamId) {
		if (LoginHelper.checkLoginDialog(this))
			return;
		boolean ifTeam = false;
		if (contest.mode.equals("team")) {
			ifTeam = true;
		}
		if (ifTeam && members == null) {
			Intent intent = new Intent(this, TeamGroupActivity.class);
			Bundle bundle = new Bundle();
			contest.toBundle(bundle, "contest");
			bundle.putString("contest_apply_type", "enroll");
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 200);
		} else if (contest.mode.equals("double")) {
			this.contest = contest;
			Intent intent = new Intent(this, ShuangdaSelectActivity.class);
			intent.putExtra("contestId", contest.id);
			this.startActivityForResult(intent, 201);
		} else {
			if (mContestApply == null) {
				mContestApply = new ContestApply(this);
			}
			mContestApply.apply(contest.id, members, teamId, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					// On success only: mark the contest approved, raise its count and set result
					// 100 so the caller gets the updated contest. Nothing is shown on failure.
					if (mContestApply.isSuccess()) {
						Toast.makeText(GameContestDetailActivity.this,
								getString(R.string.apply_success),
								Toast.LENGTH_SHORT).show();
						contest.enrollmentStatus = "approve";
						contest.enrollCount++;
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.putExtra("contest", contest);
						setResult(100, intent);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled. For request 200 no work is needed here.
		if (resultCode == 100) {
			switch (requestCode) {
			case 200:
				break;

			case 201:// 双打报名
				if (mContestApply == null) {
					mContestApply = new ContestApply(this);
				}
				// The partner picked in ShuangdaSelectActivity is read from its static selectP,
				// and its string id is parsed to an int.
				mContestApply.apply(contest.id,
						Integer.parseInt(ShuangdaSelectActivity.selectP.id),
						new ICallback() {

							@Override
							public void callback(boolean ifSuccess,
									String result) {
								if (mContestApply.isSuccess()) {
									Toast.makeText(
											GameContestDetailActivity.this,
											getString(R.string.apply_success),
											Toast.LENGTH_SHORT).show();
									contest.enrollmentStatus = "approve";
									contest.enrollCount++;
									adapter.notifyDataSetChanged();
									// Unlike the single path, a doubles enrolment reloads the
									// entrant list at the current page.
									onOpponentLoad();
									Intent intent = new Intent();
									intent.putExtra("contest", contest);
									setResult(100, intent);
								}
							}
						});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Team entries are cancelled in TeamListActivity (request 200, with type "cancel"). Any other
	 * mode cancels the logged-in user's own entry here.
	 */
	public void cancelApply(final GameContest contest) {
		if (LoginHelper.checkLoginDialog(this))
			return;
		boolean ifTeam = false;
		if (contest.mode.equals("team")) {
			ifTeam = true;
		}
		if (ifTeam) {
			Intent intent = new Intent(this, TeamListActivity.class);
			Bundle bundle = new Bundle();
			contest.toBundle(bundle, "contest");
			bundle.putString("contest_apply_type", "cancel");
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 200);
		} else {
			if (mContestApply == null) {
				mContestApply = new ContestApply(this);
			}
			int userId = SportsApp.mAppInstance.mAccount.mUser.id;
			mContestApply.cancelApply(contest.id, userId, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					if (mContestApply.isSuccess()) {
						Toast.makeText(GameContestDetailActivity.this,
								getString(R.string.cancel_apply_success),
								Toast.LENGTH_SHORT).show();
						contest.enrollmentStatus = null;
						contest.status = "open";
						// The count is clamped so a stale count of 0 stays at 0 instead of going
						// to -1.
						contest.enrollCount--;
						if (contest.enrollCount < 0)
							contest.enrollCount = 0;
						// Static flag read by GameDetailActivity so it reloads.
						GameDetailActivity.needRefresh = true;
						if (!users.isEmpty()) {
							users.remove(0);
						}
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.putExtra("contest", contest);
						setResult(100, intent);
					}
				}
			});
		}
	}

	private void onOpponentLoad() {
		if (mLoad == null) {
			mLoad = new OpponentListLoad(this);
		}

		// Set before the request. The callback clears it and ends the pull-to-refresh spinner
		// before checking for success, so a failed request still unlocks paging and stops the
		// spinner.
		isLoad = true;
		mLoad.load(mActionFlag, contest.id, mPageNumber, key, sign,
				new ICallback() {

					@Override
					public void callback(boolean ifSuccess, String result) {
						isLoad = false;
						personsView.onRefreshComplete();
						try {
							if (!ifSuccess) {
								return;
							}
							JSONObject res = new JSONObject(result)
									.optJSONObject("data");
							if (res == null) {
								return;
							}
							if (mPageNumber == 1) {
								users.clear();
							}
							int before = users.size();
							// The mode picks both the JSON array name and the row type: "single"
							// gives User, "double" gives Team, and anything else reads "team" as
							// Team.
							if (contest.mode.equals("single")) {
								JSONArray members = res.optJSONArray("single");
								if (members != null) {
									for (int i = 0; i < members.length(); i++) {
										JSONObject member = members
												.getJSONObject(i);
										User u = User
												.createFromContest(member);
										users.add(u);
									}
								}
							} else if (contest.mode.equals("double")) {
								JSONArray members = res.optJSONArray("double");
								if (members != null) {
									for (int i = 0; i < members.length(); i++) {
										JSONObject member = members
												.getJSONObject(i);
										Team t = Team.fromContestJson(member);
										users.add(t);
									}
								}
							} else {
								JSONArray members = res.optJSONArray("team");
								if (members != null) {
									for (int i = 0; i < members.length(); i++) {
										JSONObject member = members
												.getJSONObject(i);
										Team u = Team.fromContestJson(member);
										users.add(u);
									}
								}
							}
							// Page size is 20, and this tests the running total, not the last
							// page. For example, 40 rows may have more to come, while 35 rows, an
							// empty list or a page that adds no rows means nothing more.
							if (users.size() == 0 || users.size() % 20 != 0
									|| users.size() == before) {
								mHasShowNoMore = true;
							}
						} catch (Exception e) {
							// A parse error keeps whatever rows were already added. The adapter is
							// notified below either way.
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void init() {
		search = findViewById(R.id.share);
		search.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		tabContestDetail = findViewById(R.id.contest_detail);
		tabContestPerson = (TextView) findViewById(R.id.contest_person);
		tabContestDetail.setOnClickListener(this);
		tabContestPerson.setOnClickListener(this);
		tabContestDetail.setSelected(true);
		// Team contests rename the second tab to a teams label.
		if (contest.mode.equals("team")) {
			tabContestPerson.setText("参赛队伍");
		}

		content_layout = (ViewPager) findViewById(R.id.content_layout);
		// --------------- 第一个界面
		View detail = View.inflate(this, R.layout.contest_detail_layout, null);
		((TextView) detail.findViewById(R.id.contest_name))
				.setText(contest.name);
		((TextView) detail.findViewById(R.id.date)).setText(String.format(
				"比赛日: %s-%s",
				dateFormat.format(contest.scheduledStartDate),
				dateFormat.format(contest.scheduledEndDate)));
		TextView sex = (TextView) detail.findViewById(R.id.sex_des);
		TextView location = (TextView) detail.findViewById(R.id.location);
		location.setText(contest.arena);
		detail.findViewById(R.id.chouqian_see).setOnClickListener(this);
		// The tag holds the region text followed by the arena. onClick reads it back as the
		// address to look up on the map.
		location.setTag(contest.regionText + contest.arena);
		location.setOnClickListener(this);
		sex.setText("性别限制： ");
		if (TextUtils.equals(contest.gender, "male")) {
			sex.append("男");
		} else if (TextUtils.equals(contest.gender, "female")) {
			sex.append("女");
		} else {
			sex.append("混合");
		}
		TextView chouqian = (TextView) detail.findViewById(R.id.chouqian);
		chouqian.setText(contest.drawType);
		TextView rule = (TextView) detail.findViewById(R.id.rule);
		// Joins the scheme lines with newlines and adds none after the last line. A null
		// schemeText leaves the rule empty.
		for (int i = 0; contest.schemeText != null && i < contest.schemeText.size(); i++) {
			rule.append(contest.schemeText.get(i));
			if (i != contest.schemeText.size() - 1) {
				rule.append("\n");
			}
		}
		TextView other_des = (TextView) detail.findViewById(R.id.other_des);
		other_des.setText("其他说明: " + contest.misc);
		// Score entry is only offered for single contests.
		if (!contest.mode.equals("single")) {
			detail.findViewById(R.id.lufen).setVisibility(View.GONE);
		}
		detail.findViewById(R.id.duizhen).setOnClickListener(this);// 对阵表
		detail.findViewById(R.id.result).setOnClickListener(this);// 比赛结果
		detail.findViewById(R.id.lufen).setOnClickListener(this);// 录分
		// ifCanceled and ifDraft also show a toast, so opening a cancelled or draft contest shows
		// it at once.
		if (!ifCanceled() && !ifDraft() && !contest.mode.equals("team")) {
			onLoadRecode();
		}

		// ---------------第二个界面
		View phones = View.inflate(this, R.layout.contest_person_layout, null);
		searchView = (SearchView) phones.findViewById(R.id.search_view);
		searchView.setOnSearchListener(this);
		all = phones.findViewById(R.id.all);
		phone = phones.findViewById(R.id.phone);
		personsView = (RTPullListView) phones
				.findViewById(R.id.all_person);
		all.setSelected(true);
		all.setOnClickListener(this);
		phone.setOnClickListener(this);
		adapter = new GameContestPersonAdapter(this, users, contest);
		personsView.setAdapter(adapter);
		List<View> views = new ArrayList<View>();
		views.add(detail);
		views.add(phones);
		content_layout.setAdapter(new MyAdapter(views));
		// Swiping routes through onClick with the matching tab view. Swipe and tap therefore share
		// tab highlighting, visibility of the search button and the first entrant load.
		content_layout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int id) {
				switch (id) {
				case 0:
					GameContestDetailActivity.this.onClick(tabContestDetail);
					break;
				case 1:
					GameContestDetailActivity.this.onClick(tabContestPerson);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A "goPerson" extra opens straight on the entrant page. The mLoad check means the list is
		// requested at most once even if the page change already loaded it.
		if (getIntent().getBooleanExtra("goPerson", false)) {
			tabContestDetail.setSelected(false);
			tabContestPerson.setSelected(true);
			content_layout.setCurrentItem(1);
			if (mLoad == null) {
				onOpponentLoad();
			}
		}
		personsView.setOnScrollListener(this);
		personsView.setonRefreshListener(this);
		personsView.setOnItemClickListener(this);
	}

	private void onLoadRecode() {
	}

	/**
	 * Returns true for status "cancel" and shows a toast as a side effect. ifDraft does the same
	 * for "draft".
	 */
	private boolean ifCanceled() {
		if (contest.status.equals("cancel")) {
			Toast.makeText(this, R.string.contest_canceled, Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

	private boolean ifDraft() {
		if (contest.status.equals("draft")) {
			Toast.makeText(this, R.string.contest_draft, Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contest_detail:
			tabContestDetail.setSelected(true);
			tabContestPerson.setSelected(false);
			content_layout.setCurrentItem(0);
			// The R.id.share view works as the search toggle, so it is only shown on the entrant
			// page.
			search.setVisibility(View.GONE);
			break;
		case R.id.contest_person:
			tabContestDetail.setSelected(false);
			tabContestPerson.setSelected(true);
			content_layout.setCurrentItem(1);
			search.setVisibility(View.VISIBLE);
			// Only the first visit loads. Later visits keep the current rows.
			if (mLoad == null) {
				onOpponentLoad();
			}
			break;

		case R.id.back:
			finish();
			break;

		case R.id.duizhen:
			if (!ifCanceled() && !ifDraft()) {
				if (!LoginHelper.checkLoginDialog(this)) {
					MobclickAgent.onEvent(this, "Button_My_vs");
					onLoadVs();
				}
			}
			break;
		case R.id.result:
			if (!ifCanceled() && !ifDraft()) {
				if (contest.ifCompleted()) {
					MobclickAgent.onEvent(this, "Tab_ContestResult_ContestDetailActivity");
					// The activity's own intent is reused with a new target class, so every
					// original extra travels with it, along with the contest.
					Intent intent = getIntent();
					intent.setClass(this, ContestResultActivity.class);
					intent.putExtra("contest", contest);
					startActivity(intent);
					MobclickAgent.onEvent(this, "Button_My_Result");
				} else {
					ContestHelper.showDialogUncompleted(contest,this);
				}
			}
			break;
		case R.id.lufen:
			if (!LoginHelper.checkLoginDialog(this)) {
				MobclickAgent.onEvent(this, "Tab_RecordPoints_ContestDetailActivity");
				Intent intent = getIntent();
				intent.putExtra("contest", contest);
				intent.setClass(this, RecordMatchListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(this, "Button_My_Recode");
			}
			break;
		case R.id.share:
			searchView.toggle();
			break;
		case R.id.location:
			String text = (String) ((TextView) v).getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// First tries the map app by package. If that fails, it opens the web map with the
			// address URL-encoded as UTF-8. A second failure is ignored.
			intent.setData(Uri.parse("androidamap://viewGeo?sourceApplication="
					+ "amap" + "&addr=" + text));
			intent.setPackage("com.autonavi.minimap");
			try {
				startActivity(intent);
			} catch (Exception e) {
				// map app not installed, fall back to the web map
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				try {
					Uri content_url = Uri
							.parse("http://m.amap.com/#!/search/view/keywords="
									+ URLEncoder.encode(text, "utf-8"));
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e1) {
				}
			}
			break;
		case R.id.phone:
			// Switching the filter restarts at page 1 and allows paging again before reloading.
			all.setSelected(false);
			phone.setSelected(true);
			sign = "phone";
			mPageNumber = 1;
			mHasShowNoMore = false;
			onOpponentLoad();
			break;
		case R.id.all:
			all.setSelected(true);
			phone.setSelected(false);
			sign = "all";
			mPageNumber = 1;
			mHasShowNoMore = false;
			onOpponentLoad();
			break;
		case R.id.chouqian_see:
			MobclickAgent.onEvent(this, "Button_chouqian");
			// Shows the knockout-stage draw rules as static HTML in a dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(
							Html.fromHtml("<b>第二阶段淘汰赛抽签规则</b><br> "
									+ "<br>一、小组晋级前2名 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一对小组第二 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;同小组第一第二名上下半区分开 <br>"
									+ "<br>二、小组晋级前4名 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名和第二名上下半区分开 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名对小组第四名，小组第二名对小组第三名，同组的第一轮不相遇 <br>"
									+ "<br>三、抢位赛 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组的最后一名自动抽签参加抢位赛，胜者进入第二阶段淘汰赛 <br>"
									+ "<br>四、轮空 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名先轮空 "))
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless a user is logged in. The result is handed to VsListActivity through its
	 * static list field, and that screen opens only when the list has at least one row.
	 */
	public void onLoadVs() {
		VsListLoad mVsListLoad = new VsListLoad(this);
		final User user = SportsApp.mAppInstance.mAccount.mUser;
		if (user != null) {
			mVsListLoad.load(user.id, contest.id, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					JSONArray array;

					if (ifSuccess && (result != null)) {
						List<SectionMatchListItem> list = new ArrayList<SectionMatchListItem>();
						User current = SportsApp.mAppInstance.mAccount.mUser;
						try {
							JSONObject j = new JSONObject(result);

							// The latest record, when present, becomes the first row, ahead of the
							// active matches.
							JSONObject jsonLatest = j
									.optJSONObject("latestRecord");
							if (jsonLatest != null) {
								Match vsLatest = Match
										.createFromJson(jsonLatest);
								if (vsLatest != null) {
									// Whichever side has the current user's id gets the account's
									// own User object, so that side shows the logged-in profile.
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
												GameContestDetailActivity.this,
												vsLatest));
								list.add(itemLatest);
							}
							array = j.optJSONArray("activeMatchs");
							int length = array == null ? 0 : array.length();
							Match vs;
							JSONObject json_vs;
							JSONObject jsonUser;
							String opponentLable;
							boolean ifTeam = contest.mode.equals("team");

							for (int i = 0; i < length; i++) {
								User userOpponent = null;
								json_vs = array.getJSONObject(i);
								jsonUser = json_vs.optJSONObject("currentOpponent");
								opponentLable = json_vs.optString("currentOpponentLabel");
								// The opponent's profile name is used for the display name when it
								// exists, and currentOpponentLabel is used otherwise. In team mode
								// the opponent stays null and the names are left as parsed.
								if (jsonUser != null) {
									if (ifTeam)
										Team.createFromJson(jsonUser);
									else
										userOpponent = User.createFromJson(jsonUser);
								}
								if (json_vs != null) {
									vs = Match.createFromJson(json_vs);
									if (vs != null) {
										// If the user is opponent1, then opponent_two becomes the
										// other side and opponent_one the user's own full name. If
										// the user is opponent2, only opponent_one is set, to the
										// other side.
										if (vs.opponent1 != null && !ifTeam && vs.opponent1.user.id == current.id) {
											vs.opponent1.user = current;
											if (userOpponent != null && userOpponent.profile != null) {
												vs.opponent_two = userOpponent.profile.fullname;
											}else {
												vs.opponent_two = opponentLable;
											}
											vs.opponent_one = vs.opponent1.user.profile.fullname;
										}
										if (vs.opponent2 != null && !ifTeam && vs.opponent2.user.id == current.id) {
											vs.opponent2.user = current;
											if (userOpponent != null && userOpponent.profile != null) {
												vs.opponent_one = userOpponent.profile.fullname;
											}else {
												vs.opponent_one = opponentLable;
											}
										}
									}
									SectionMatchListItem item = new SectionMatchListItem(
											vs,
											Utils.getSection(
													GameContestDetailActivity.this,
													vs));
									list.add(item);
								}
							}

							if (list.size() > 0) {
								VsListActivity.list = list;
								MobclickAgent.onEvent(GameContestDetailActivity.this, "Button_My_vs");
								Intent intent = getIntent();
								intent.putExtra("contest", contest);
								intent.setClass(GameContestDetailActivity.this,VsListActivity.class);
								startActivity(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Pager over a fixed list of views that are already built. instantiateItem adds the view
	 * itself and returns it, which is why isViewFromObject compares by identity.
	 */
	class MyAdapter extends PagerAdapter {

		List<View> views;

		MyAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	@Override
	public void onSearch(String key) {
		MobclickAgent.onEvent(this, "EVENT_SEARCH_CONTEST_PERSON_LIST");
		this.key = key;
		mPageNumber = 1;
		mHasShowNoMore = false;
		onOpponentLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks for the next page only when the last row is visible, the list is not at its top, no
		// load is running and the end has not been reached. A list that fits on one screen
		// therefore never pages.
		if ((firstVisibleItem != 0)
				&& (firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalItemCount > 0) && !isLoad && !mHasShowNoMore) {
			// A full last page means more may follow. For example, 40 rows asks for page 3, while
			// 35 rows asks for nothing.
			if (adapter != null && adapter.getCount() % 20 == 0) {
				Toast.makeText(this, R.string.load_next_page, Toast.LENGTH_SHORT)
						.show();
				mPageNumber++;
				onOpponentLoad();
			}
		}
	}

	@Override
	public void onRefresh() {
		// From here on, this and every later load uses 1001.
		mActionFlag = 1001;
		mPageNumber = 1;
		mHasShowNoMore = false;
		onOpponentLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// RTPullListView positions include its header rows, so they are subtracted to index the
		// adapter.
		Object o = adapter.getItem(position
				- personsView.getHeaderViewsCount());
		if (contest.mode.equals("single")) {
			User u = (User) o;
			Intent intent = new Intent(this, UserInfoActivity.class);
			Bundle bundle = new Bundle();
			// A logged-in user who taps their own row gets UserInfoActivity with no user extra.
			// Everyone else gets the tapped user's bundle.
			if (SportsApp.mAppInstance.isLogined()) {
				User self = SportsApp.mAppInstance.mAccount.mUser;
				if (self.id != u.id) {
					u.toBundle(bundle, "user");
					intent.putExtras(bundle);
				}
			} else {
				u.toBundle(bundle, "user");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		} else if (contest.mode.equals("team")) {
			Team team = (Team) o;
			Intent i = new Intent(this, TeamPersonActivity.class);
			i.putExtra("contest", contest);
			i.putExtra("users", (ArrayList) team.memberList);
			startActivity(i);
		}
	}

}
