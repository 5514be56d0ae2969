/*
 * Lists the entrants of one contest as a paged, pull-to-refresh list, or shows a team's members
 * passed in by the caller without loading anything. onCreate finds the contest, picks a display
 * mode (1 single, 2 team, 3 double) and wires the listeners. onOpponentLoad fetches pages through
 * OpponentListLoad and fills the shared users list that MyAdapter draws. Refresh, search and the
 * signed/unsigned buttons reset the paging fields before a load, and onScroll moves to the next
 * page at the bottom of the list. The current user's row carries a sign button; getView sets
 * contest.isApply for that row, and onClick then runs onApply or cancelApply from that flag.
 */
package com.eldarix.happypingpang.android.activities.game;

import com.eldarix.happypingpang.oldandroid.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.ShuangdaSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamListActivity;
import com.eldarix.happypingpang.oldandroid.game.TeamMemberListActivity;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.business.District;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.chat.ChatRoomActivity;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContestPersonActivity extends Activity implements View.OnClickListener, SearchView.OnSearchListener,
		AdapterView.OnItemClickListener, PullListView.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Gets a header view only in contest mode, so item positions are shifted by
	 * getHeaderViewsCount before indexing the lists.
	 */
	private PullListView personsView;

	private ContestApply mContestApply;

	private SearchView searchView;
	private ImageTitleBarView title;
	private MyAdapter adapter;
	/**
	 * Rows for contest mode. Page one starts with the currentPlayer entries, and the current
	 * user's own opponent entry is moved to index 0.
	 */
	private List<Opponent> users = new ArrayList<Opponent>();

	private GameContest contest;
	/**
	 * When set, the screen shows team.team.memberList (User objects) and makes no network request.
	 */
	private Opponent team;
	private RadioGroup radioGroup;
	private RadioButton signBtn, unSignBtn;
	/**
	 * Search text passed to the loader; it stays null until the first search.
	 */
	private String key;
	private OpponentListLoad mLoad;
	/**
	 * One-based page index. Refresh and search reset it to 1, and onScroll increments it.
	 */
	private int mPageNumber = 1;
	/**
	 * Passed unchanged to OpponentListLoad.load: 1000 after a search or at start, 1001 after a
	 * pull refresh.
	 */
	private int mActionFlag = 1000;
	/**
	 * Total entry count from the last response. cancelApply decrements it so the title count
	 * follows the removed row.
	 */
	private int alll = 0;
	/**
	 * True while a request is outstanding; onScroll will not request another page during that
	 * time.
	 */
	private boolean isLoad;
	/**
	 * Filter sent to the loader: "all", "signed" or "notSigned", set by the two radio buttons.
	 */
	private String sign = "all";
	private ImageLoader cacheManager;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Set once the list is empty or holds every entry, which stops onScroll paging. Refresh and a
	 * contest search clear it.
	 */
	private boolean mHasShowNoMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The contest comes from the "contest" extra, or else the data URI's id is used as an
		// index into ChatRoomActivity.mGame.contests.
		contest = GameContest.createFromBundle(getIntent().getExtras(),
				"contest");
		if (contest == null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				try {
					long index = ContentUris.parseId(uri);
					// Negative ids are skipped. An out-of-range index throws, the catch swallows
					// it, and contest stays null.
					if (index >= 0 && ChatRoomActivity.mGame != null)
						contest = ChatRoomActivity.mGame.contests
								.get((int) index);
				} catch (Exception e) {
				}
			}
		}
		MobclickAgent.onEvent(this, "EVENT_PERSON_LIST");
		try {
			// A team extra switches the screen to single mode and shows that team's member list.
			team = (Opponent) getIntent().getSerializableExtra("team");
			if (null != team) {
				mode = 1;
			}
		} catch (Exception e) {
		}
		// With neither a contest nor a team there is nothing to list, so the activity closes
		// before inflating its layout.
		if (contest == null && team == null) {
			finish();
			return;
		}
		cacheManager = ImageLoader.getInstance();
		setContentView(R.layout.contest_person);
		searchView = (SearchView) findViewById(R.id.search_view);

		title = (ImageTitleBarView) findViewById(R.id.title_bar);
		radioGroup = (RadioGroup) findViewById(R.id.sign_group);
		// The group is hidden, but its buttons are still clicked in code below to choose the first
		// filter.
		radioGroup.setVisibility(View.GONE);
		signBtn = (RadioButton) findViewById(R.id.signed_btn);

		signBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				sign = "signed";
				onOpponentLoad();
			}
		});
		unSignBtn = (RadioButton) findViewById(R.id.unsigned_btn);
		unSignBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sign = "notSigned";
				onOpponentLoad();
			}
		});
		// Mode comes from contest.mode: "double" gives 3, "team" gives 2, and anything else gives
		// 1.
		if (contest != null && team == null) {
			if (contest.mode.equals("double")) {
				title.setTitle("参赛组合");
				mode = 3;
			} else {
				if (contest.mode.equals("team")) {
					title.setTitle("参赛人员");
					mode = 2;
				} else {
					title.setTitle("参赛人员");
					mode = 1;
				}
			}
			// performClick runs the button's listener, which sets sign and starts the first load.
			// A signStatus of "1" picks the signed filter; any other value picks notSigned.
			if (!contest.signStatus.equals("1")) {
				unSignBtn.performClick();
			} else {
				signBtn.performClick();
			}
		}

		title.setLeft(R.drawable.btn_back, this);
		personsView = (PullListView) findViewById(R.id.all);
		personsView.setOnItemClickListener(this);
		// In contest mode the refresh, search and scroll listeners are attached at once if the
		// navigation view is not shown. Otherwise the NaviHelper click callback attaches them and
		// loads once that view is no longer shown.
		if (team == null) {
			title.setRight(R.drawable.new_search_bg, this);

			final NaviHelper naviHelper = new NaviHelper(this,
					"ContestPersonActivity");
			naviHelper.addClickListener(new NaviOnClickListener() {
				@Override
				public void onClick() {
					if (!naviHelper.ifNaviViewShow()) {
						personsView
								.setOnRefreshListener(ContestPersonActivity.this);
						searchView
								.setOnSearchListener(ContestPersonActivity.this);
						personsView
								.setOnScrollListener(ContestPersonActivity.this);

						onOpponentLoad();
					}
				}
			});
			if (!naviHelper.ifNaviViewShow()) {
				personsView.setOnRefreshListener(ContestPersonActivity.this);
				searchView.setOnSearchListener(ContestPersonActivity.this);
				personsView.setOnScrollListener(ContestPersonActivity.this);
			}
		} else {
			personsView.setOnRefreshListener(ContestPersonActivity.this);
			title.setTitle("参赛人员(" + team.team.memberList.size() + "队)");
		}
		// The adapter is backed either by User objects or by Opponent objects, and getView tells
		// them apart with instanceof in mode 1.
		if (team != null) {

			adapter = new MyAdapter(ContestPersonActivity.this,
					team.team.memberList);
		} else {
			adapter = new MyAdapter(ContestPersonActivity.this, this.users);
			personsView.addHeaderView();
		}

		personsView.setAdapter(adapter);

	}

	/**
	 * Analytics session tracking, paired with onPause.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * In team mode the data is already local, so a refresh just stops the spinner. Otherwise a
	 * request is sent with the current flag, page, key and sign filter, and the callback rebuilds
	 * users and the title.
	 */
	private void onOpponentLoad() {
		if (team != null) {
			personsView.onRefreshComplete();
			return;
		}
		if (mLoad == null)
			mLoad = new OpponentListLoad(this);
		isLoad = true;
		mLoad.load(mActionFlag, contest.id, mPageNumber, key, sign,
				new ICallback() {
					@Override
					public void callback(boolean ifSuccess, String result) {
						isLoad = false;
						personsView.onRefreshComplete();
						try {
							if (ifSuccess) {
								JSONObject res = new JSONObject(result);
								// A missing amount becomes "0", and a literal "null" is also
								// treated as 0, so the count always parses.
								String all = res.optString("amount", "0");
								if (TextUtils.equals(all, "null")) {
									all = "0";
								}
								if (mode == 3)
									title.setTitle("参赛组合" + "(" + all + ")");
								else {
									if (mode == 1) {
										title.setTitle("参赛人员" + "(" + all + "人)");
									} else if (mode == 2) {
										title.setTitle("参赛人员" + "(" + all + "队)");
									}
								}
								// With a zero count the list is emptied and the method returns.
								if (TextUtils.equals(all, "0")) {
									users.clear();
									adapter.notifyDataSetChanged();
									return;
								}
								// Only page one clears the list. Its currentPlayer array goes
								// first, and res.get throws if the key is absent, which ends the
								// callback in the catch.
								if (mPageNumber == 1) {
									users.clear();
									User mUser = SportsApp.mAppInstance.mAccount.mUser;
									if (contest != null) {
										if (res.get("currentPlayer") instanceof JSONArray) {
											JSONArray jsonCurrent = res
													.optJSONArray("currentPlayer");
											if (jsonCurrent != null) {
												final int size = jsonCurrent
														.length();
												for (int i = 0; i < size; i++) {
													JSONObject o = jsonCurrent
															.getJSONObject(i);
													Opponent opponent = Opponent
															.createFromJson(o);
													users.add(opponent);
												}
											}
										}
									}
								}
								// Later pages append their opponents. The current user's entry is
								// put at index 0 so their row, with the sign button, comes first.
								if (res.get("opponents") instanceof JSONArray) {
									JSONArray array = res
											.getJSONArray("opponents");

									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										Opponent opp = Opponent
												.createFromJson(o);
										if (opp.user != null
												&& opp.user.id == SportsApp.mAppInstance
														.getUserId()) { // 当前用户
											users.add(0, opp);// index 0
										} else
											users.add(opp);
									}
								}
								// Example: amount "45" with pages of 20 rows: after page three the
								// list holds 45 rows, 45 >= 45, and paging stops. currentPlayer
								// rows count toward this size.
								alll = Integer.parseInt(all) ;
								if (users.size() == 0
										|| users.size() >= alll)
									mHasShowNoMore = true;
								adapter.notifyDataSetChanged();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * For team contests with no members given, team selection opens (request 200). Doubles opens
	 * partner selection (request 201, finished in onActivityResult). Other contests apply
	 * directly. The callback checks mContestApply.isSuccess() and ignores ifSuccess.
	 */
	public void onApply(final GameContest contest, String members, int teamId) {
		if (LoginHelper.checkLoginDialog(this))
			return;
		boolean ifTeam = false;
		if (contest.mode.equals("team")) {
			ifTeam = true;
		}
		if (ifTeam && (members == null)) {
			Intent intent = new Intent(this, TeamGroupActivity.class);
			Bundle bundle = new Bundle();
			contest.toBundle(bundle, "contest");
			bundle.putString("contest_apply_type", "enroll");
			intent.putExtras(bundle);
			startActivityForResult(intent, 200);
		} else if (contest.mode.equals("double")) {
			// Stored so onActivityResult can read the id once the partner has been picked.
			this.contest = contest;
			Intent intent = new Intent(this, ShuangdaSelectActivity.class);
			intent.putExtra("contestId", contest.id);
			startActivityForResult(intent, 201);
		} else {
			if (mContestApply == null) {
				mContestApply = new ContestApply(this);
			}
			mContestApply.apply(contest.id, members, teamId,
					new ICallback() {
						@Override
						public void callback(boolean ifSuccess, String result) {
							if (mContestApply.isSuccess()) {
								Toast.makeText(ContestPersonActivity.this,
										getString(R.string.apply_success),
										Toast.LENGTH_SHORT).show();
								// On success, the enrollment fields change and the row is redrawn,
								// so getView turns the button into the cancel button.
								contest.enrollmentStatus = "approve";
								contest.enrollCount++;
								adapter.notifyDataSetChanged();
								
							}
						}
					});
		}
	}

	/**
	 * Team contests pass cancellation to TeamListActivity. Otherwise the logged-in user's own
	 * enrollment is cancelled by user id.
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
			startActivityForResult(intent, 200);
		} else {
			if (mContestApply == null) {
				mContestApply = new ContestApply(this);
			}
			int userId = SportsApp.mAppInstance.mAccount.mUser.id;

			mContestApply.cancelApply(contest.id, userId, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					if (mContestApply.isSuccess()) {
						Toast.makeText(ContestPersonActivity.this,
								getString(R.string.cancel_apply_success),
								Toast.LENGTH_SHORT).show();
						// A null enrollmentStatus makes getView show the apply button again on the
						// next redraw.
						contest.enrollmentStatus = null;
						contest.status = "open";
						contest.enrollCount--;
						// Keeps the count from going below zero. For example, 0 minus 1 gives -1,
						// which is reset to 0.
						if (contest.enrollCount < 0) {
							contest.enrollCount = 0;
						}
						// A static flag that tells GameDetailActivity to reload its data.
						GameDetailActivity.needRefresh = true;
						// 删除当前用户的信息
						users.remove(0);
						// The removed row is index 0, where onOpponentLoad places the current
						// user's entry. The title count is updated to match.
						alll--;
						if (mode == 3)
							title.setTitle("参赛组合"+ "(" + alll + ")");
						else {
							if (mode == 1) {
								title.setTitle("参赛人员" + "(" + alll + "人)");
							} else if (mode == 2)
								title.setTitle("参赛人员" + "(" + alll + "队)");
						}
						adapter.notifyDataSetChanged();
						// Result code 100 tells the caller the enrollment changed. The screen
						// closes when no rows are left.
						setResult(100);
						if (users.size() == 0)
							finish();
						

					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 100 is handled. Request 200 needs no further step here, and request 201
		// applies with the partner id from ShuangdaSelectActivity.selectP and then reloads the
		// list.
		if (resultCode == 100) {
			if (requestCode == 200) {

			} else if (requestCode == 201) {// 双打
				if (mContestApply == null) {
					mContestApply = new ContestApply(this);
				}
				mContestApply.apply(contest.id,
						Integer.parseInt(ShuangdaSelectActivity.selectP.id),
						new ICallback() {
							@Override
							public void callback(boolean ifSuccess,
									String result) {
								if (mContestApply.isSuccess()) {
									Toast.makeText(
											ContestPersonActivity.this,
											getString(R.string.apply_success),
											Toast.LENGTH_SHORT).show();
									contest.enrollmentStatus = "approve";
									contest.enrollCount++;
									adapter.notifyDataSetChanged();
									onOpponentLoad();
								}
							}
						});
			}
		}
	}

	/**
	 * Set in onCreate and read by the load callback, cancelApply, onItemClick and getView to
	 * choose the title suffix, click target and row layout.
	 */
	private int mode = 1;// 1代表个人模式 2代表组队模式 3 双打模式

	@Override
	public void onClick(View arg0) {
		// Avatar clicks read the user id that getView stored as the view's tag in doubles rows.
		// Sign clicks ask for confirmation first.
		switch (arg0.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			searchView.toggle();
			break;
		case R.id.avater:
		case R.id.avater1:
			Object o = arg0.getTag();
			if (o != null && o instanceof Integer) {
				User u = new User();
				u.id = (Integer) o;
				Intent intent = new Intent(this, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				// A logged-in user tapping their own avatar opens UserInfoActivity with no user
				// extra; any other user is passed in the bundle.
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
			}

			break;
		case R.id.sign:
			// isApply was last set by getView for the current user's row: true means the user can
			// apply, false means they can cancel.
			if (contest.isApply) {
				DialogHelper.showAlertPositiveNegative(
						this,
						getResources().getString(R.string.alert),
						getResources().getString(R.string.ask_apply,
								contest.name),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onApply(contest, null, -1);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
			} else {

				DialogHelper.showAlertPositiveNegative(
						this,
						getResources().getString(R.string.alert),
						getResources().getString(R.string.ask_cancel_apply),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								cancelApply(contest);
							}
						},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearch(String key) {
		MobclickAgent.onEvent(this, "EVENT_SEARCH_CONTEST_PERSON_LIST");
		if (team == null) {
			mActionFlag = 1000;
			mHasShowNoMore = false;
			mPageNumber = 1;
			this.key = key;
			onOpponentLoad();
		} else {
			this.key = key;
			mPageNumber = 1;
			onOpponentLoad();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (mode == 2) {
			Object b = users.get(arg2 - personsView.getHeaderViewsCount());
			Intent i = new Intent(this, TeamMemberListActivity.class);
			Bundle bundle = new Bundle();
			((Opponent) b).team.toBundle(bundle, "team");
			bundle.putInt("contest_id", contest.id);
			bundle.putInt("action", 1);
			i.putExtras(bundle);
			startActivity(i);
		} else if (mode == 1) { // 个人赛进入
			User u;
			if (team != null) {
				u = team.team.memberList.get(arg2 - personsView.getHeaderViewsCount());
			} else {
				Object b = users.get(arg2 - personsView.getHeaderViewsCount());
				u = ((Opponent) b).user;
			}

			Intent intent = new Intent(this, UserInfoActivity.class);
			Bundle bundle = new Bundle();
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
		}
	}

	@Override
	public void onRefresh() {
		mActionFlag = 1001;
		mPageNumber = 1;
		mHasShowNoMore = false;
		onOpponentLoad();
	}

	/**
	 * Built with resource -1 because getView inflates its own row layout. Items are User objects
	 * in team mode and Opponent objects otherwise.
	 */
	class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context context, List objects) {
			super(context, -1, objects);
		}

		/**
		 * Rows are reused, so the enrolled marker is hidden again on every call before this row's
		 * state is applied.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.contest_person_item, null);
			}
			ImageView avater = (ImageView) convertView
					.findViewById(R.id.avater);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView result = (TextView) convertView.findViewById(R.id.result);
			TextView points = (TextView) convertView.findViewById(R.id.points);
			TextView city = (TextView) convertView.findViewById(R.id.city);
			TextView sign = (TextView) convertView.findViewById(R.id.sign);
			TextView des = (TextView) convertView.findViewById(R.id.des);
			ImageView enrollType = (ImageView) convertView
					.findViewById(R.id.enrolltype);
			final View encroll = convertView.findViewById(R.id.encroll);
			encroll.setVisibility(View.GONE);
			final Object b = getItem(position);
			// A team-member User row shows the enrolled marker. An Opponent row shows its creation
			// time and an icon when enrollType is "app".
			if (mode == 1) {
				User u;
				if (b instanceof User) {
				     
					u = (User) b;
					if (u.hasEnrolled) {
						encroll.setVisibility(View.VISIBLE);
					}
				} else {
					final Opponent op = (Opponent) b;
					u = op.user;
					des.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(op.created));
					if (op.enrollType.equals("app")) {
						enrollType.setVisibility(View.VISIBLE);
					} else {
						enrollType.setVisibility(View.GONE);
					}
				}

				// The current user's own row shows a fixed label in place of the full name.
				if (SportsApp.mAppInstance.getUserId() == u.id) {
					name.setText("我");
				} else {
					name.setText(u.profile.fullname);
				}
				points.setText(u.credit.amount + "积分");
				result.setText("总" + u.enrolledContestAmount);
				result.setVisibility(View.INVISIBLE);
				// City text is looked up from the city code only once, then stored on the profile
				// so later redraws skip the lookup.
				if (TextUtils.isEmpty(u.profile.cityText)) {
					District city1 = DialogCityDB.getItemInfoByCode(
							ContestPersonActivity.this, u.profile.city);
					if (city1 != null)
						u.profile.cityText = city1.district;
				}
				city.setText(u.profile.cityText + "  " + u.profile.zoneText);
				// Picks a default avatar by gender, where "true" means male. A network avatar then
				// replaces it when a URL is present.
				if (TextUtils.isEmpty(u.profile.gender)) {
					avater.setImageResource(R.drawable.user_default_avatar);
				} else if (TextUtils.equals(u.profile.gender, "true")) {
					avater.setImageResource(R.drawable.avater_male);
				} else {
					avater.setImageResource(R.drawable.avater_female);
				}
				if (!TextUtils.isEmpty(u.profile.avatar)) {
					cacheManager.displayImage(u.profile.avatar, avater, options);
				}

				// Only the logged-in user's own row shows the sign button. Drawing it also sets
				// contest.isApply, which onClick reads later.
				if (SportsApp.mAppInstance.isLogined()
						&& SportsApp.mAppInstance.getUserId() == u.id) {
					if (contest != null && contest.enrollmentStatus != null
							&& SportsApp.mAppInstance.isLogined()) {
						if (contest.enrollmentStatus.equals("approve")) {
							sign.setText("");
							contest.isApply = false;
							sign.setOnClickListener(ContestPersonActivity.this);
							sign.setBackgroundResource(R.drawable.btn_cancel_apply);
						} else {
							if (contest.mode.equals("team")) {
								sign.setText("");
								sign.setBackgroundResource(R.drawable.btn_tuan_apply);
							} else if (contest.mode
									.equals("double")) {
								sign.setText("");
								sign.setBackgroundResource(R.drawable.btn_shuang_apply);
							} else {
								sign.setText("");
								sign.setBackgroundResource(R.drawable.geren_apply);
							}
							contest.isApply = true;
							sign.setOnClickListener(ContestPersonActivity.this);
						}
					}
					sign.setVisibility(View.VISIBLE);
					des.setVisibility(View.GONE);
				} else {
					des.setVisibility(View.VISIBLE);
					sign.setVisibility(View.GONE);
				}
			} else if (mode == 2) {
				// Team rows show the team colony's name and area, the team logo, and the creation
				// time. Points and the sign button are hidden.
				Opponent opp = (Opponent) b;
				Team u = opp.team;
				name.setText(opp.teamColony.name);
				des.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
				points.setVisibility(View.GONE);
				result.setVisibility(View.INVISIBLE);
				city.setText(opp.teamColony.cityText + "  "
						+ opp.teamColony.zoneText);
				avater.setImageResource(R.drawable.team_logo);
				if (!TextUtils.isEmpty(u.logo)) {
					cacheManager.displayImage(u.logo, avater, options);
				}
				des.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(opp.created));
			} else {
				// A doubles row is drawn only when there are exactly two players. Each avatar is
				// tagged with its player id for onClick, and points show the sum of both credits,
				// for example 120 + 80 = 200. Any exception leaves the row as it stands.
				Opponent opp = (Opponent) b;
				Opponent[] player = opp.players;
				if (player.length == 2) {
					try {
						ImageView a1 = (ImageView) convertView
								.findViewById(R.id.avater1);
						cacheManager.displayImage(
								Profile.getAvater(player[0].avatar), a1,
								options);
						cacheManager.displayImage(
								Profile.getAvater(player[1].avatar), avater,
								options);
						a1.setVisibility(View.VISIBLE);
						name.setVisibility(View.INVISIBLE);
						a1.setOnClickListener(ContestPersonActivity.this);
						avater.setOnClickListener(ContestPersonActivity.this);
						int all = player[0].credit + player[1].credit;
						points.setText("积分和：" + all + "积分");
						city.setVisibility(View.INVISIBLE);
						int id1 = player[0].id;
						int id2 = player[1].id;

						a1.setTag(id1);
						avater.setTag(id2);
						TextView n1 = (TextView) convertView
								.findViewById(R.id.name1);
						TextView n2 = (TextView) convertView
								.findViewById(R.id.name2);
						boolean hasMe = false;
						// When the current user is either player, name1 gets the own label and the
						// sign button replaces the date.
						if (SportsApp.mAppInstance.getUserId() == id1) {
							n1.setText("我");
							n2.setText(player[0].nickname);
							hasMe = true;
						} else if (SportsApp.mAppInstance.getUserId() == id2) {
							n1.setText("我");
							hasMe = true;

							n2.setText(player[1].nickname);
						} else {

							n1.setText(player[0].nickname);
							n2.setText(player[1].nickname);
						}
						convertView.findViewById(R.id.name2).setVisibility(
								View.VISIBLE);
						convertView.findViewById(R.id.name0).setVisibility(
								View.VISIBLE);
						convertView.findViewById(R.id.name1).setVisibility(
								View.VISIBLE);
						if (hasMe) {
							if (contest.enrollmentStatus.equals("approve")) {
								contest.isApply = false;
								sign.setText("");
								sign.setOnClickListener(ContestPersonActivity.this);
								sign.setBackgroundResource(R.drawable.btn_cancel_apply);
							} else {
								if (contest.mode.equals("team")) {
									sign.setText("");
									sign.setBackgroundResource(R.drawable.btn_tuan_apply);
								} else if (contest.mode
										.equals("double")) {
									sign.setText("");
									sign.setBackgroundResource(R.drawable.btn_shuang_apply);
								} else {
									sign.setText("");
									sign.setBackgroundResource(R.drawable.geren_apply);
								}
								contest.isApply = true;
								sign.setOnClickListener(ContestPersonActivity.this);
							}
							sign.setVisibility(View.VISIBLE);
							des.setVisibility(View.GONE);
						} else {
							des.setText(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm").format(opp.created));
							des.setVisibility(View.VISIBLE);
							sign.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}

				}

			}
			return convertView;
		}

	}

	/**
	 * Asks for the next page only when the last row is visible, the list is not at the top, no
	 * request is running and more entries remain. The adapter count must also be a multiple of 20,
	 * i.e. every page so far was full: 40 rows loads page three, 37 does not.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0)
			return;
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (totalItemCount > 0) {
				if (!isLoad && !mHasShowNoMore && adapter != null) {
					if (adapter.getCount() % 20 == 0) {
						Toast.makeText(this, R.string.load_next_page,
								Toast.LENGTH_SHORT).show();
						// 当列表将近显示完毕的时候,开始请求下一页的数据
						// 页码 + 1
						mPageNumber++;
						onOpponentLoad();
					}

				}
			}
		}
	}

	/**
	 * Required by AbsListView.OnScrollListener; scroll state changes are not used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}
}
