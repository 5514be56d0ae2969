/*
 * Lists the teams the current user has entered in a contest and lets the user cancel one of those
 * entries. The contest arrives as the serializable "contest" extra, and the screen closes at once
 * without it. Otherwise it builds a confirmation popup and loads the teams with
 * RequestGetTeamList. Tapping a row stores it in teamSelect and opens the popup. Confirming sends
 * RequestCancelTeam for that team; on success the row is removed, GameDetailActivity.needRefresh
 * is set, and the screen closes when no team is left.
 */
package com.eldarix.happypingpang.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.android.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestCancelTeam;
import com.eldarix.happypingpang.android.business.RequestGetTeamList;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamApplyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Required extra; every request and the confirmation text use its id or name.
	 */
	private GameContest contest;
	private Load mLoad;
	private PopupWindow popWindow;
	private TextView applyDes;
	private ImageLoader mImageCacheManager;
	/**
	 * Row chosen by onItemClick and read when submit sends the cancel; set to null once the cancel
	 * succeeds.
	 */
	private Team teamSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageCacheManager = ImageLoader.getInstance();
		contest = (GameContest) getIntent().getSerializableExtra("contest");
		if (contest == null) {
			finish();
		} else {
			setContentView(R.layout.team_apply);
			ImageTitleBarView bar = (ImageTitleBarView) findViewById(R.id.title_bar);
			bar.setLeft(R.drawable.btn_back, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			bar.setTitle("团队报名");
			findViewById(R.id.do_apply).setOnClickListener(this);
			teams = (ListView) findViewById(R.id.teams);
			mLoad = new Load(this);
			mLoad.setProgressDialogVisiility(true);
			teams.setOnItemClickListener(this);
			initPopuptWindow();
			loadTeams();
		}

	}

	/**
	 * Team logos are cached both in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private ListView teams;

	protected void initPopuptWindow() {
		View content = View.inflate(TeamApplyActivity.this,
				R.layout.apply_dialog, null);
		applyDes = (TextView) content.findViewById(R.id.apply_status);
		content.findViewById(R.id.submit).setOnClickListener(this);
		content.findViewById(R.id.cancel).setOnClickListener(this);

		// -1 for both sizes is MATCH_PARENT, so the popup covers the window, and the trailing true
		// makes it focusable.
		popWindow = new PopupWindow(content, -1, -1, true);
		// PopupWindow dismisses on outside touches only when a background drawable is set, so a
		// transparent one is used here.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setTouchable(true); // 设置PopupWindow可触摸
		popWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
	}

	/**
	 * Fetches this user's teams for the contest; both ids are sent as strings.
	 */
	private void loadTeams() {
		RequestGetTeamList request = new RequestGetTeamList();
		request.contestId = new StringBuilder().append(contest.id).toString();
		request.userId = new StringBuilder().append(SportsApp.mAppInstance.getUserId()).toString();
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				JSONObject json;
				try {
					// A failed request shows nothing; on success each entry of "list" becomes a
					// Team and is bound through setAdapter.
					if (ifSuccess) {
						json = new JSONObject(result);
						List<Team> teamList = new ArrayList<>();
						JSONArray array = json.optJSONArray("list");
						for(int i=0;i<array.length();i++) {
							JSONObject obj = array.optJSONObject(i);
							Team team = Team.createFromJson(obj);
							teamList.add(team);
							
							if (teamList.isEmpty()) {
								ifSuccess = false;
							}
							if (ifSuccess) {
								setAdapter(teamList);
							}
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed, and the list keeps its current content.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * ArrayAdapter keeps the passed list rather than a copy, so TeamAdapter.objects is that same
	 * list, and removals through it appear after notifyDataSetChanged.
	 */
	private void setAdapter(List<Team> list) {
		TeamAdapter adapter = new TeamAdapter(this,
				list);
		teams.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirming the popup cancels the enrollment of teamSelect; the popup is dismissed before
		// the request is sent.
		case R.id.submit:
			popWindow.dismiss();
			if (contest == null ) {
				return;
			}
			RequestCancelTeam request = new RequestCancelTeam();
			request.contestId = new StringBuilder().append(contest.id).toString();
			request.userId = new StringBuilder().append(SportsApp.mAppInstance.getUserId()).toString();
			request.enrollmentId = new StringBuilder().append(teamSelect.id).toString();
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					// Only a successful cancel removes the row and marks the detail screen for
					// refresh.
					if (!ifSuccess) {
						return;
					}
					// Marks the detail screen's static refresh flag, then removes the cancelled
					// team from the list shared with the adapter.
					GameDetailActivity.needRefresh = true;
					TeamAdapter adapter = (TeamAdapter) teams.getAdapter();
					adapter.objects.remove(teamSelect);
					teamSelect = null;
					adapter.notifyDataSetChanged();
					GameDetailActivity.needRefresh = true;
					// With no team left there is nothing more to cancel here, so the screen
					// closes.
					if (adapter.getCount() == 0) {
						finish();
					}
				}
			});
			break;
		case R.id.cancel:
			popWindow.dismiss();
			break;

		case R.id.do_apply:
			{
				// Opens TeamGroupActivity in "enroll" mode with the contest bundled and jumpToTeam
				// set, using request code 200, then closes this screen.
				Intent intent = new Intent(this,TeamGroupActivity.class);
				Bundle bundle = new Bundle();
				contest.toBundle(bundle,"contest");
				bundle.putString("contest_apply_type", "enroll");
				intent.putExtras(bundle);
				intent.putExtra("jumpToTeam", true);
				startActivityForResult(intent, 200);
				MobclickAgent.onEvent(this, "Button_Team_Apply");
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows each team's name and logo; objects is the list the base ArrayAdapter holds, which the
	 * cancel callback edits directly.
	 */
	class TeamAdapter extends ArrayAdapter<Team> {
		private List<Team> objects;

		public TeamAdapter(Context context, List<Team> objects) {
			// The -1 resource is never inflated because getView inflates its own row layout.
			super(context, -1, objects);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.team_apply_list_item, null);
			}
			Team team = getItem(position);
			TextView view = (TextView) convertView
					.findViewById(R.id.tv_credit);
			final ImageView teamIcon = (ImageView) convertView
					.findViewById(R.id.iv_logo);
			// Converts 1dp and 40dp to pixels for the createAnnulus calls on both the default and
			// the downloaded logo.
			final int d = Utils.dip2px(getContext(), 1);
			final int width = Utils.dip2px(getContext(), 40);
			// The default team_logo is set first, so a recycled row starts from the default image
			// instead of the previous team's logo.
			Bitmap map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(
					getResources(), R.drawable.team_logo), d, Color.WHITE,
					width);
			teamIcon.setImageBitmap(map);
			((TextView) convertView.findViewById(R.id.tv_team_name))
					.setText(team.name);
			// Only a URL passing Utils.ifUrlValid is fetched, otherwise the default stays. The
			// downloaded image goes through createAnnulus with 0xff222234 instead of white.
			if (Utils.ifUrlValid(team.logo)) {
				mImageCacheManager.loadImage(team.logo, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Bitmap map = ImageUtils.createAnnulus(loadedImage, d,
										0xff222234, width);
								teamIcon.setImageBitmap(map);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header rows, so position indexes the adapter directly; the popup then
		// asks the user to confirm the cancel for this contest.
		teamSelect = (Team) teams.getAdapter().getItem(position);
		applyDes.setText("您确定要取消: " + contest.name + "吗?");
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}
}
