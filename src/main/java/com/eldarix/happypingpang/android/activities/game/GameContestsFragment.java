/*
 * Builds one game's contest cards from the Game in the fragment arguments and places them in two
 * sections: contests whose suitable field is "yes", and all others. Taps on a card open the detail
 * screen, and taps on its buttons start enrollment or cancellation. onCreate reads the game and
 * its contests, and onCreateView inflates the layout, builds the cards with createContestView and
 * prepares a confirmation popup. The apply and cancel buttons store the tapped contest in the
 * contest field and show the popup, whose submit button reads that contest's isApply to choose
 * between onApply and cancelApply. Successful calls and handled activity results call
 * refreshGames, which casts the host to GameDetailActivity and asks it to refresh.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.ContestApply;
import com.eldarix.happypingpang.android.activities.utils.CompleteInfoDialogHelper;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.game.TeamApplyActivity;
import com.eldarix.happypingpang.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

public class GameContestsFragment extends Fragment implements View.OnClickListener {
	private PopupWindow popWindow;
	private TextView applyDes;
	private ContestApply mContestApply;
	/**
	 * The contest last acted on. It is set by jumpToContestDetail and by the apply and cancel
	 * buttons, and read by the popup's submit button and by onActivityResult.
	 */
	private GameContest contest;
	private Game mGame = new Game();
	private List<GameContest> contests;
	/**
	 * Each view ending in P wraps the LinearLayout of the same name, and createContestView hides
	 * it when that layout has no children.
	 */
	private View enableLayoutP, disableLayoutP, seeLayoutP;
	private LinearLayout enableLayout, disableLayout, seeLayout;
	private View content;
	private SimpleDateFormat dateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Formats a date as month and day, so the 5th of March becomes "3月5日".
		dateFormat = new SimpleDateFormat("M月d日");
		// The arguments must carry a Serializable Game under "game", and contests refers to that
		// game's own list.
		mGame = (Game) getArguments().getSerializable("game");
		contests = mGame.contests;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.game_conest, container, false);
		enableLayoutP = findViewById(R.id.enable_layout_p);
		disableLayoutP = findViewById(R.id.disable_layout_p);
		seeLayoutP = findViewById(R.id.see_layout_p);
		enableLayout = (LinearLayout) findViewById(R.id.enable_layout);
		disableLayout = (LinearLayout) findViewById(R.id.disable_layout);
		seeLayout = (LinearLayout) findViewById(R.id.see_layout);
		createContestView();
		initPopuptWindow();
		return content;

	}

	public void refreshContestView(List<GameContest> contests) {
		this.contests = contests;
		// Both section layouts are cleared before rebuilding, because createContestView only
		// appends cards.
		enableLayout.removeAllViews();
		disableLayout.removeAllViews();
		createContestView();
	}

	private void createContestView() {
		for (GameContest contest : contests) {
			View content = View.inflate(getActivity(), R.layout.n_match_games, null);
			// Every card gets the id -1, which onClick's first case uses to tell card taps apart.
			// Each clickable child carries the contest as its tag.
			content.setId(-1);
			content.setOnClickListener(this);
			content.setTag(contest);
			((TextView) content.findViewById(R.id.game_title)).setText(contest.name);
			((TextView) content.findViewById(R.id.game_date)).setText(String.format("比赛日: %s-%s",
					dateFormat.format(contest.scheduledStartDate), dateFormat.format(contest.scheduledEndDate)));
			TextView left = (TextView) content.findViewById(R.id.apply_left);
			// For an open contest the label shows the review state: "created" means under review,
			// "approve" means enrolled, and any other value falls back to the server's statusText
			// in red.
			if (TextUtils.equals(contest.status, "open")) {
				if (TextUtils.equals(contest.enrollVerify, "created")) {
					left.setTextColor(0xFF009E72);
					left.setText("正在审核");
				}
				else if (TextUtils.equals(contest.enrollVerify, "approve")) {
					left.setTextColor(0xFF009E72);
					left.setText("报名成功");
				}
				else {
					left.setTextColor(0xFFFF6557);
					left.setText(contest.statusText);
				}
			}
			else if (TextUtils.equals(contest.status, "started")) {
				left.setText("正在比赛");
				left.setTextColor(0xFFF8B551);
			}
			else if (TextUtils.equals(contest.status, "over") || TextUtils.equals(contest.status, "completed")) {
				left.setText("已结束");
				left.setTextColor(0xFFBCC2CC);
			}
			else {
				left.setVisibility(View.GONE);
			}
			View doApply = content.findViewById(R.id.do_apply);
			doApply.setTag(contest);
			doApply.setOnClickListener(this);
			View cancelApply = content.findViewById(R.id.cancel_apply);
			cancelApply.setTag(contest);
			cancelApply.setOnClickListener(this);
			TextView mobile_persons = (TextView) content.findViewById(R.id.mobile_persons);
			TextView persons = (TextView) content.findViewById(R.id.persons);
			persons.setOnClickListener(this);
			persons.setTag(contest);
			mobile_persons.setTag(contest);
			mobile_persons.setOnClickListener(this);
			persons.setText(getString(R.string.apply_count, contest.enrollCount));
			mobile_persons.setText(getString(R.string.apply_count, contest.appCount));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Suitable contests go to the first section with buttons chosen by login state. Every
			// other contest goes to the second section, where INVISIBLE hides the buttons but
			// keeps their space.
			if (TextUtils.equals(contest.suitable, "yes")) {
				// The 10dp top margin is added only from the second card on, so the first card
				// sits flush with the section top.
				if (enableLayout.getChildCount() > 0) {
					lp.topMargin = Utils.dip2px(getActivity(), 10);
				}
				enableLayout.addView(content, lp);
				// When logged in, team contests swap both buttons for team_apply. Otherwise
				// do_apply stays only for reject, canceled or notenroll, and cancel_apply stays
				// for every other value, so enrollVerify "approve" shows only cancel_apply.
				if (SportsApp.mAppInstance.isLogined()) {
					if (TextUtils.equals(contest.mode, "team")) {
						cancelApply.setVisibility(View.GONE);
						doApply.setVisibility(View.GONE);
						View teamApply = content.findViewById(R.id.team_apply);
						teamApply.setVisibility(View.VISIBLE);
						teamApply.setOnClickListener(this);
						teamApply.setTag(contest);
					}
					else {
						if (TextUtils.equals(contest.enrollVerify, "reject")
								|| TextUtils.equals(contest.enrollVerify, "canceled")
								|| TextUtils.equals(contest.enrollVerify, "notenroll")) {
							cancelApply.setVisibility(View.GONE);
						}
						else {
							doApply.setVisibility(View.GONE);
						}
					}
				}
				else {
					cancelApply.setVisibility(View.GONE);
					doApply.setVisibility(View.GONE);
				}
			}
			else {
				if (disableLayout.getChildCount() > 0) {
					lp.topMargin = Utils.dip2px(getActivity(), 10);
				}
				disableLayout.addView(content, lp);
				cancelApply.setVisibility(View.INVISIBLE);
				doApply.setVisibility(View.INVISIBLE);
			}
			// This check runs after the section rules and overrides them: any contest that is not
			// open ends with both buttons invisible.
			if (!TextUtils.equals(contest.status, "open")) {
				cancelApply.setVisibility(View.INVISIBLE);
				doApply.setVisibility(View.INVISIBLE);
			}
		}
		enableLayoutP.setVisibility(enableLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		disableLayoutP.setVisibility(disableLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Unchecked cast to whatever type the caller assigns. It depends on content, so it is only
	 * valid after onCreateView has inflated the layout.
	 */
	private <T extends View> T findViewById(int id) {
		return (T) content.findViewById(id);
	}

	/**
	 * Stores the contest so that the result for request 202 can write the returned enrollment
	 * state into it. goPerson is true when the tap came from one of the enrollment counts.
	 */
	private void jumpToContestDetail(GameContest contest, boolean goPerson) {
		this.contest = contest;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		DiliverInfo info = new DiliverInfo();
		info.gameId = mGame.id;
		info.arena = contest.arena;
		info.contact = mGame.contact;
		info.phone = mGame.phone;
		info.regionText = mGame.regionText;
		info.regionTextShort = mGame.regionTextShort;
		info.gameName = mGame.name;
		info.contestName = contest.name;
		info.toBundle(bundle, "diliver_info");
		mGame.toBundle(bundle, "game");
		intent.putExtras(bundle);
		intent.putExtra("game_id", mGame.id);
		intent.putExtra("creator", mGame.creator);
		intent.putExtra("contest", contest);
		intent.putExtra("goPerson", goPerson);
		intent.setClass(getActivity(), GameContestDetailActivity.class);
		startActivityForResult(intent, 202);
	}

	protected void initPopuptWindow() {
		View content = View.inflate(getActivity(), R.layout.apply_dialog, null);
		applyDes = (TextView) content.findViewById(R.id.apply_status);
		content.findViewById(R.id.submit).setOnClickListener(this);
		content.findViewById(R.id.cancel).setOnClickListener(this);
		// A full-screen focusable popup; a non-null background drawable together with outside
		// touch lets taps outside it dismiss it.
		popWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case -1:
			jumpToContestDetail((GameContest) v.getTag(), false);
			break;
		case R.id.submit:
			popWindow.dismiss();
			// isApply was set by whichever button opened the popup: true leads to enrollment,
			// false to cancellation.
			if (contest != null) {
				if (contest.isApply) {
					onApply(contest, null, -1);
				}
				else {
					cancelApply(contest);
				}
			}
			break;
		case R.id.cancel:
			popWindow.dismiss();
			break;
		case R.id.persons:
		case R.id.mobile_persons:
			jumpToContestDetail((GameContest) v.getTag(), true);
			break;
		case R.id.cancel_apply:
			this.contest = (GameContest) v.getTag();
			contest.isApply = false;
			applyDes.setText("您确定要取消: " + contest.name + "吗?");
			popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.do_apply:
			this.contest = (GameContest) v.getTag();
			if (contest.enrollVerify.equals("approve") && !TextUtils.equals(contest.mode, "team")) {
			}
			else {
				User user = SportsApp.mAppInstance.mAccount.mUser;
				if (TextUtils.isEmpty(user.profile.mobile) || TextUtils.isEmpty(user.profile.fullname)
						|| (contest.category.equals("credit") && TextUtils.isEmpty(user.profile.zhengjianNumber))) {
					new CompleteInfoDialogHelper().getAlertDialog(getActivity(), contest).show();
				}
				else {
					contest.isApply = true;
					popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					applyDes.setText("您确定要报名: " + contest.name + "吗?");
				}
			}
			break;
		// Team enrollment skips the confirmation popup and goes straight to onApply with no
		// members.
		case R.id.team_apply:
			GameContest contest = (GameContest) v.getTag();
			onApply(contest, null, -1);
		}
	}

	/**
	 * Runs only when LoginHelper.checkLoginDialog returns false. A team contest with null members
	 * opens TeamApplyActivity if approved and TeamGroupActivity otherwise, both after the profile
	 * check and under request 200. A "double" contest opens ShuangdaSelectActivity under request
	 * 201. Everything else, including a team contest with members supplied, is submitted directly.
	 */
	public void onApply(GameContest contest, String members, int teamId) {
		if (!LoginHelper.checkLoginDialog(getActivity())) {
			boolean ifTeam = (contest.mode.equals("team"));

			if (ifTeam && members == null) {
				if (TextUtils.equals(contest.enrollVerify, "approve")) {
					User user = SportsApp.mAppInstance.mAccount.mUser;
					if (TextUtils.isEmpty(user.profile.mobile) || TextUtils.isEmpty(user.profile.fullname)
							|| (contest.category.equals("credit") && TextUtils.isEmpty(user.profile.zhengjianNumber))) {
						new CompleteInfoDialogHelper().getAlertDialog(getActivity(), contest).show();
					}
					else {
						Intent intent = new Intent(getActivity(), TeamApplyActivity.class);
						intent.putExtra("contest", contest);
						startActivityForResult(intent, 200);
					}
				}
				else {
					User user = SportsApp.mAppInstance.mAccount.mUser;
					if (TextUtils.isEmpty(user.profile.mobile) || TextUtils.isEmpty(user.profile.fullname)
							|| (contest.category.equals("credit") && TextUtils.isEmpty(user.profile.zhengjianNumber))) {
						new CompleteInfoDialogHelper().getAlertDialog(getActivity(), contest).show();
					}
					else {
						Intent intent = new Intent(getActivity(), TeamGroupActivity.class);
						Bundle bundle = new Bundle();
						contest.toBundle(bundle, "contest");
						bundle.putString("contest_apply_type", "enroll");
						intent.putExtras(bundle);
						intent.putExtra("jumpToTeam", true);
						startActivityForResult(intent, 200);
						MobclickAgent.onEvent(getActivity(), "Button_Team_Apply");
					}
				}
			}
			else if (contest.mode.equals("double")) {
				Intent intent = new Intent(getActivity(), ShuangdaSelectActivity.class);
				intent.putExtra("contestId", contest.id);
				startActivityForResult(intent, 201);
				MobclickAgent.onEvent(getActivity(), "Button_Double_Apply");
			}
			else {
				// A single ContestApply is created lazily and reused by every enrollment and
				// cancellation.
				if (mContestApply == null) {
					mContestApply = new ContestApply(getActivity());
				}
				MobclickAgent.onEvent(getActivity(), "Button_Person_Apply");
				mContestApply.apply(contest.id, members, teamId, new ICallback() {

					@Override
					public void callback(boolean ifSuccess, String result) {
						// Refresh depends on mContestApply.isSuccess rather than on the callback's
						// ifSuccess flag.
						if (mContestApply.isSuccess()) {
							refreshGames();
						}
					}

				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is acted on, so results for request 200 are never handled here.
		if (resultCode == 100) {
			if (requestCode == 202 && data != null) {
				GameContest con = (GameContest) data.getSerializableExtra("contest");
				if (con != null) {
					// Copies the state returned by the detail screen into the contest stored by
					// jumpToContestDetail, then refreshes.
					contest.enrollVerify = con.enrollVerify;
					contest.enrollCount = con.enrollCount;
					refreshGames();
				}
			}
			else if (requestCode == 201) {
				if (mContestApply == null) {
					mContestApply = new ContestApply(getActivity());
				}
				// The partner comes from the static ShuangdaSelectActivity.selectP, whose string
				// id is parsed to int; a non-numeric id throws NumberFormatException.
				mContestApply.apply(contest.id, Integer.parseInt(ShuangdaSelectActivity.selectP.id), new ICallback() {
					@Override
					public void callback(boolean ifSuccess, String result) {
						if (ifSuccess) {
							// If enrollVerify equals "create", the contest is marked "created"
							// (pending) and a wait message is shown. Otherwise it is marked
							// "approve" and the enrollment count is raised by one locally before
							// refresh.
							if (TextUtils.equals(contest.enrollVerify, "create")) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.contest_enroll_wait),
										Toast.LENGTH_SHORT).show();
								contest.enrollVerify = "created";
							}
							else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.apply_success),
										Toast.LENGTH_SHORT).show();
								contest.enrollVerify = "approve";
								contest.enrollCount++;
							}
							refreshGames();
						}
					}
				});
			}
		}
	}

	public void cancelApply(GameContest contest) {
		if (!LoginHelper.checkLoginDialog(getActivity())) {
			MobclickAgent.onEvent(getActivity(), "Button_Cancel_Apply");
			boolean ifTeam = (contest.mode.equals("team"));
			// A team contest opens TeamListActivity under request 200; any other mode cancels
			// directly for the logged-in user's id.
			if (ifTeam) {
				Intent intent = new Intent(getActivity(), TeamListActivity.class);
				intent.putExtra("contest", contest);
				startActivityForResult(intent, 200);
			}
			else {
				if (mContestApply == null) {
					mContestApply = new ContestApply(getActivity());
				}
				int userId = SportsApp.mAppInstance.mAccount.mUser.id;
				mContestApply.cancelApply(contest.id, userId, new ICallback() {
					@Override
					public void callback(boolean ifSuccess, String result) {
						if (ifSuccess) {
							Toast.makeText(getActivity(), getActivity().getString(R.string.cancel_apply_success),
									Toast.LENGTH_SHORT).show();
							refreshGames();
						}
					}
				});
			}
		}
	}

	/**
	 * Throws ClassCastException if the fragment is hosted by any activity other than
	 * GameDetailActivity.
	 */
	private void refreshGames() {
		((GameDetailActivity) getActivity()).refresh();
	}
}
