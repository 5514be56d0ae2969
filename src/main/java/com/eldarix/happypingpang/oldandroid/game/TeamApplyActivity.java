/*
 * Lists the teams the user has entered in one contest and lets them cancel an entry, pay an entry
 * fee, or start a new team entry. onCreate needs the "contest" extra and builds a confirmation
 * popup once. loadTeams() fetches the teams for that contest and user and fills the ListView
 * through TeamAdapter. Tapping a row stores it in teamSelect and opens the popup; its submit
 * button sends RequestCancelTeam for that stored team. Result code 100 is passed back to the
 * caller when an entry succeeds here or when a fee payment returns 100.
 */
package com.eldarix.happypingpang.oldandroid.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestCancelTeam;
import com.eldarix.happypingpang.oldandroid.business.RequestGetTeamList;
import com.eldarix.happypingpang.oldandroid.business.ResultApply;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CostPopupWindow;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamApplyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView teams;
	private GameContest contest;
	private PopupWindow popWindow;
	private Team teamSelect;
	private ImageLoader mImageCacheManager;
	private Load mLoad;
	private TextView applyDes;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private CostPopupWindow costPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageCacheManager = ImageLoader.getInstance();
		contest = (GameContest) getIntent().getSerializableExtra("contest");

		// The success flag and result 100 are set before the contest check, so they still reach
		// the caller even if the screen closes right away for lack of a contest.
		if (getIntent().getBooleanExtra("enrollSuccess", false)) {
			PreferenceUtils.setPrefBoolean(TeamApplyActivity.this,
					"teamEnrollSucceed", true);
			setResult(100);
		}
		if (contest == null) {
			finish();
			return;
		}
		setContentView(R.layout.team_apply);
		ImageTitleBarView title = ((ImageTitleBarView) findViewById(R.id.title_bar));
		title.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setTitle("团队报名");
		findViewById(R.id.do_apply).setOnClickListener(this);
		teams = (ListView) findViewById(R.id.teams);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		teams.setOnItemClickListener(this);
		initPopuptWindow();

		loadTeams();
	}

	/**
	 * Builds a full-screen, focusable popup for the cancel confirmation. A background drawable is
	 * set so that touches outside it can dismiss it.
	 */
	protected void initPopuptWindow() {
		View vv = View.inflate(this, R.layout.apply_dialog, null);
		applyDes = (TextView) vv.findViewById(R.id.apply_status);
		vv.findViewById(R.id.submit).setOnClickListener(this);
		vv.findViewById(R.id.cancel).setOnClickListener(this);
		popWindow = new PopupWindow(vv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		costPopupWindow = new CostPopupWindow(this);
	}

	/**
	 * Asks for the teams in this contest for the current user. The parsed teams go into a new
	 * TeamAdapter. An empty "list" array never reaches setAdapter, so the rows shown before stay
	 * in place, and a JSONException is only printed.
	 */
	private void loadTeams() {
		RequestGetTeamList r = new RequestGetTeamList();
		r.contestId = "" + contest.id;
		r.userId = "" + SportsApp.mAppInstance.getUserId();
		mLoad.load(r, new ICallback() {
			@Override
			public void callback(boolean success, String result) {

				if (success) {
					try {
						JSONObject json = new JSONObject(result);
						List<Team> teams = new ArrayList<Team>();
						JSONArray arr = json.optJSONArray("list");
						for (int i = 0; i < arr.length(); i++) {
							teams.add(Team
									.createFromJson(arr.optJSONObject(i)));
							if (teams.isEmpty())
								success = false;
							if (success)
								setAdapter(teams);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	private void setAdapter(List<Team> teams) {
		TeamAdapter adapter = new TeamAdapter(this, teams);
		this.teams.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancel) {
			popWindow.dismiss();
		} else if (id == R.id.submit) {
			popWindow.dismiss();

			if (contest != null) {
				RequestCancelTeam r = new RequestCancelTeam();
				r.contestId = "" + contest.id;

				r.userId = "" + SportsApp.mAppInstance.getUserId();
				// The team's id is sent as the enrollment id to cancel.
				r.enrollmentId = "" + teamSelect.id;
				mLoad.load(r, new ICallback() {

					@Override
					public void callback(boolean success, String result) {

						// Only a successful cancel removes the row and flags GameDetailActivity
						// for refresh. Removing the last team closes the screen.
						if (!success)
							return;
						GameDetailActivity.needRefresh = true;

						TeamAdapter a = (TeamAdapter) teams.getAdapter();
						a.objects.remove(teamSelect);
						teamSelect = null;
						a.notifyDataSetChanged();
						GameDetailActivity.needRefresh = true;
						if (a.getCount() == 0) {
							finish();
						}
					}
				});
			}
		} else if (id != R.id.cancel_apply && id == R.id.do_apply) {
			Intent intent = new Intent(TeamApplyActivity.this,
					TeamGroupActivity.class);
			Bundle bb = new Bundle();
			contest.toBundle(bb, "contest");
			bb.putString("contest_apply_type", "enroll");
			intent.putExtras(bb);
			intent.putExtra("jumpToTeam", true);
			startActivityForResult(intent, 200);
			MobclickAgent.onEvent(this, "2026","团队报名");
			finish();
		}
	}

	/**
	 * Remembers the tapped team for the submit handler, fills the popup text with the contest name
	 * and shows the popup at the bottom of the window.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		teamSelect = (Team) teams.getAdapter().getItem(position);
		applyDes.setText("您确定要取消: " + contest.name + "吗?");
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * Keeps its own reference to the list it was given. Removing a team from objects and calling
	 * notifyDataSetChanged is how a cancelled entry disappears from the list.
	 */
	class TeamAdapter extends ArrayAdapter<Team> {

		private List<Team> objects;

		public TeamAdapter(Context context, List<Team> objects) {
			// The -1 resource is never used because getView inflates team_apply_list_item itself.
			super(context, -1, objects);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.team_apply_list_item, null);
			}
			final Team team = getItem(position);

			TextView certification = (TextView) convertView
					.findViewById(R.id.tv_credit);
			TextView costTextView = (TextView) convertView
					.findViewById(R.id.tv_cost);
			TextView costButotn = (TextView) convertView
					.findViewById(R.id.tv_cost_btn);

			// The fee text appears only when enroll_cost is above 0. The pay button also needs id
			// > 0 and payment_type below 3. For example, cost 50, id 12, type 1 shows "50元" and
			// the button; type 3 shows only the fee.
			if (team.enroll_cost > 0) {
				costTextView.setVisibility(View.VISIBLE);
				if (team.id >0 && team.payment_type < 3) {
					costButotn.setVisibility(View.VISIBLE);
				} else {
					costButotn.setVisibility(View.GONE);
				}
				costTextView.setText(team.enroll_cost + "元");
				costButotn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The pay button passes the team id, the user id and the fee to
						// CostPopupWindow.
						ResultApply result = new ResultApply(team.id + "",
								SportsApp.mAppInstance.getUserId() + "",
								team.enroll_cost);
						costPopupWindow.show(TeamApplyActivity.this, result);
					}
				});
			} else {
				costTextView.setVisibility(View.GONE);
				costButotn.setVisibility(View.GONE);
			}

			final CicleImage icon = (CicleImage) convertView
					.findViewById(R.id.iv_logo);
			final int annulusWidth = Utils.dip2px(getContext(), 1.0F);
			// Each bind resets the icon to the default logo with a white ring, because a recycled
			// row may still hold the previous team's logo.
			icon.setImageResource(R.drawable.team_logo);
			icon.drawAnnulus(annulusWidth, Color.WHITE);
			TextView name = (TextView) convertView
					.findViewById(R.id.tv_team_name);
			name.setText(team.name);
			// A valid logo URL is loaded through the shared image loader with memory and disc
			// caching. Once it loads, it replaces the default icon and the ring turns dark.
			if (Utils.ifUrlValid(team.logo)) {
				mImageCacheManager.loadImage(team.logo, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason reason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								icon.setImageBitmap(bitmap);
								icon.drawAnnulus(annulusWidth, 0xff222234);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}

			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a REQ_COST result with code 100 reloads the teams, records the enrollment success
		// and passes 100 on to the caller.
		if (resultCode == 100) {
			if (requestCode == CostPopupWindow.REQ_COST) {
				loadTeams();
				PreferenceUtils.setPrefBoolean(this, "teamEnrollSucceed", true);
				setResult(100);
			}
		}
	}
}
