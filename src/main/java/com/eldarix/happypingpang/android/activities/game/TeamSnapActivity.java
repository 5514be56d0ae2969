/*
 * Runs a two-step team sign-up screen for a contest: first a team name is checked with the server,
 * then a captain and members are picked and the team is saved. The activity reads the contest from
 * its launch intent, builds three helper wrappers over views in one layout, and shows the name
 * step first. The wrappers find each other through static fields, so all three must exist before
 * any of them is shown. Captain and member pickers are launched through the parent activity, and
 * their results come back into onChildActivityResult, which passes them to the team wrapper. One
 * shared Load object sends both server requests as POST with a non-cancelable progress dialog.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestCheckTeamName;
import com.eldarix.happypingpang.android.business.RequestSaveTeam;
import com.eldarix.happypingpang.android.game.TeamApplyActivity;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the sign-up views and sends picker launches and results between the wrappers and the
 * parent activity.
 */
public class TeamSnapActivity extends Activity implements
		TeamGroupActivity.IGetChildActivityResult {

	/**
	 * Contest parsed from the intent; the wrappers keep this same object and read its id, gender
	 * and maxEnrollNum.
	 */
	private GameContest mGameContest;
	/**
	 * One request runner, set up once in onCreate and passed to both wrappers that talk to the
	 * server.
	 */
	private Load mLoad;

	/**
	 * Static so the name wrapper's callbacks and the list adapter's delete handler can reach the
	 * other wrappers without holding references to them.
	 */
	static CreateTeamWrapper createTeamWrapper;
	static MoreInfoWrapper moreInfoWrapper;
	private static CreateTeamNameWrapper createTeamNameWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoad = new Load(this);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		setContentView(R.layout.activity_team_snap);
		// Must run before the wrappers are built, because each constructor captures mGameContest.
		parse();

		createTeamNameWrapper = new CreateTeamNameWrapper(this, mLoad,
				mGameContest);
		moreInfoWrapper = new MoreInfoWrapper(this, mGameContest);
		createTeamWrapper = new CreateTeamWrapper(this, mLoad, mGameContest);
		// Called only after all three static wrappers are assigned, since show() calls
		// moreInfoWrapper.show() and createTeamWrapper.hide().
		createTeamNameWrapper.show();
	}

	/**
	 * Reads the "contest" bundle entry when the intent has extras; if it has none, mGameContest
	 * stays null.
	 */
	private void parse() {
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				mGameContest = GameContest.createFromBundle(b, "contest");
				// Overwrites whatever member limit came with the contest, so checkCondition
				// requires at least 3 members and update reports any shortfall against 3.
				mGameContest.maxEnrollNum = "3";
			}
		}

	}

	/**
	 * Starts the picker from the parent activity so that activity receives the result; with no
	 * parent, the intent is dropped and nothing opens.
	 */
	@Override
	public void startChildActivityForResult(Intent i, int requestCode) {
		Activity parent = getParent();
		if (parent != null) {
			parent.startActivityForResult(i, requestCode);
		}
	}

	/**
	 * Results other than RESULT_OK are ignored, so a cancelled picker leaves the current captain
	 * and members unchanged.
	 */
	@Override
	public void onChildActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CAPTAIN) {
				TeamCaptainSelectActivity.Person person = (TeamCaptainSelectActivity.Person) data
						.getExtras().getSerializable("selectP");
				createTeamWrapper.update(person);
			} else if (requestCode == REQ_MEMBERS) {
				// The members picker returns its selection as a JSON string; a null or empty
				// string returns early and keeps the previous members.
				String str = data.getExtras().getString("selectList");
				if (str == null || str.isEmpty())
					return;
				// A TypeToken is needed because Gson cannot see the generic element type of a List
				// at runtime.
				List<TeamMembersSelectActivity.Person> list = new Gson().fromJson(str,
						new TypeToken<List<TeamMembersSelectActivity.Person>>() {
						}.getType());
				createTeamWrapper.update(list);
			}
		}
	}

	private static final int REQ_CAPTAIN = 1;
	public static final int REQ_MEMBERS = 2;

	/**
	 * Drives the second step: captain and member selection, the terms checkbox, and the save
	 * request, with the submit button enabled only when every rule holds.
	 */
	public static class CreateTeamWrapper {
		Activity parentActivity;
		GameContest mGameContest;
		Load mLoad;
		private ImageLoader imageLoader;
		/**
		 * Avatars are cached in memory and on disc, so list rows that are rebound do not download
		 * them again.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		private ImageView teamNameImg;
		private LinearLayout createTeamLinear;
		private Button submitBtn;
		private LinearLayout teamNameLinear;
		TextView teamNameTxt;
		private LinearLayout captainLinear;
		private ImageView captainImg;
		private TextView captainTxt;
		private CicleImage captainHead;
		private ImageView captainPassImg;
		private LinearLayout membersLinear;
		private ImageView membersImg;
		private TextView membersTxt;
		private ListView membersListView;
		private CheckBox checkBox;
		private ImageView teamNamePassImg;
		private ImageView membersPassImg;
		private TextView membersErrorTxt;

		public CreateTeamWrapper(Activity parentActivity, Load load,
				GameContest gContest) {
			this.parentActivity = parentActivity;
			mGameContest = gContest;
			mLoad = load;
			imageLoader = ImageLoader.getInstance();
			initViews();
			initListeners();
		}

		private void initViews() {
			teamNameImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_team_name_img);
			teamNamePassImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_team_name_pass_icon);
			// When isSnap() is false, the name and captain pass icons use the alternate pass
			// drawable.
			if (!isSnap()) {
				teamNamePassImg.setImageResource(R.drawable.team_list_icon_pass2);
			}
			teamNameTxt = (TextView) parentActivity
					.findViewById(R.id.team_snap_team_name_txt);
			captainImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_captain_img);
			captainHead = (CicleImage) parentActivity
					.findViewById(R.id.team_snap_captain_head);
			captainPassImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_captain_pass_icon);
			if (!isSnap()) {
				captainPassImg.setImageResource(R.drawable.team_list_icon_pass2);
			}
			captainTxt = (TextView) parentActivity
					.findViewById(R.id.team_snap_captain_name_txt);
			membersImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_members_img);
			membersErrorTxt = (TextView) parentActivity
					.findViewById(R.id.team_snap_members_error_txt);
			membersTxt = (TextView) parentActivity
					.findViewById(R.id.team_snap_members_txt);
			membersListView = (ListView) parentActivity
					.findViewById(R.id.team_snap_members_listview);
			membersPassImg = (ImageView) parentActivity
					.findViewById(R.id.team_snap_members_pass_icon);
			checkBox = (CheckBox) parentActivity
					.findViewById(R.id.team_snap_checkbox);
			// Set before initListeners attaches the change listener, so this first check does not
			// open the rules screen.
			checkBox.setChecked(true);
			submitBtn = (Button) parentActivity
					.findViewById(R.id.team_snap_create_team_submit_btn);

			createTeamLinear = (LinearLayout) parentActivity
					.findViewById(R.id.team_snap_create_team_linear);
			teamNameLinear = (LinearLayout) parentActivity
					.findViewById(R.id.team_snap_team_name_linear);
			captainLinear = (LinearLayout) parentActivity
					.findViewById(R.id.team_snap_captain_linear);
			membersLinear = (LinearLayout) parentActivity
					.findViewById(R.id.team_snap_members_linear);
		}

		/**
		 * Shows the chosen members; each row shows nickname, full name in parentheses, an avatar
		 * and a delete control.
		 */
		class MyAdatper extends BaseAdapter {
			List<TeamMembersSelectActivity.Person> mList;

			public MyAdatper(List<TeamMembersSelectActivity.Person> list) {
				mList = list;
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled, and every view and the delete listener are bound again on
				// each call, so a reused row always acts on its current position.
				if (convertView == null) {
					convertView = View.inflate(parentActivity,
							R.layout.team_snap_members_list_item, null);
				}
				CicleImage head = (CicleImage) convertView
						.findViewById(R.id.team_snap_members_list_item_head);
				TextView nickName = (TextView) convertView
						.findViewById(R.id.team_snap_members_list_item_nickName);
				TextView fullName = (TextView) convertView
						.findViewById(R.id.team_snap_members_list_item_fullName);
				TextView del = (TextView) convertView
						.findViewById(R.id.team_snap_members_list_item_del);
				nickName.setText(mList.get(position).nickname);
				fullName.setText("(" + mList.get(position).fullname + ")");
				// A gender-based placeholder is set first; the image loader then replaces it with
				// the remote head image, built as server root plus "/" plus the head path.
				if (mList.get(position).gender.equals("1")) {
					head.setImageResource(R.drawable.avater_male);
				} else {
					head.setImageResource(R.drawable.avater_female);
				}
				imageLoader.displayImage(JSONInterface.mServer + "/"
						+ mList.get(position).head, head, options);
				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes from the same list the wrapper holds as members, then update()
						// rebuilds the adapter, counts and error text and checks the button again.
						mList.remove(position);
						notifyDataSetChanged();
						createTeamWrapper.update(mList);
					}
				});
				return convertView;
			}

		}

		/**
		 * 校验提交按钮是否可用
		 */
		final void checkCondition() {
			if (captain == null) {
				submitBtn.setEnabled(false);
				return;
			} else if (members == null
					|| members.size() == 0
					|| (mGameContest.maxEnrollNum != null
							&& !mGameContest.maxEnrollNum.isEmpty() && members
							.size() < Integer
							.parseInt(mGameContest.maxEnrollNum
									.equals("null") ? "0"
									: mGameContest.maxEnrollNum))) {
				submitBtn.setEnabled(false);
				return;
			} else if (!checkBox.isChecked()) {
				submitBtn.setEnabled(false);
				return;
			} else {
				submitBtn.setEnabled(true);
				return;
			}
		}

		/**
		 * Selection state: teamId is set only through setTeamId, captain through update(Person),
		 * members through update(List).
		 */
		String teamId = null;
		TeamCaptainSelectActivity.Person captain = null;
		List<TeamMembersSelectActivity.Person> members = null;

		/**
		 * Sent as enrollMode in the save request.
		 */
		public String getEnrollMode() {
			return "tmp";
		}

		/**
		 * Decides whether the captain id goes to the request's leaderId (true) or teamId (false)
		 * and is passed to the member picker; here it returns true.
		 */
		public boolean isSnap() {
			return true;
		}

		private void initListeners() {
			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request below reads captain and members.get(0). It is sent only when
					// checkCondition leaves the button enabled, which needs both.
					checkCondition();
					if (!submitBtn.isEnabled())
						return;
					RequestSaveTeam request = new RequestSaveTeam(isSnap());
					request.contestId = mGameContest.id + "";
					request.enrollMode = getEnrollMode();
					request.userId = SportsApp.mAppInstance.getUserId() + "";
					request.teamName = teamNameTxt.getText().toString();
					if (isSnap()) {
						request.leaderId = captain.id;
					} else {
						request.teamId = captain.id;
					}
					// Joins member ids with commas in list order; ids 7, 9 and 12 become "7,9,12".
					StringBuffer sb = new StringBuffer();
					sb.append(members.get(0).id);
					for (int i = 1; i < members.size(); i++) {
						sb.append(",").append(members.get(i).id);
					}
					request.playerIds = sb.toString();
					request.unique = SportsApp.uuid;
					mLoad.load(request, new ICallback() {

						@Override
						public void callback(boolean ifSuccess, String result) {
							// On success the detail screen is flagged for a refresh, the apply
							// screen opens with this contest, and this activity finishes; a
							// failure changes nothing here.
							if (ifSuccess) {
								Toast.makeText(parentActivity, "创建成功", Toast.LENGTH_LONG).show();
								GameDetailActivity.needRefresh = true;
								Intent i = new Intent(parentActivity,
										TeamApplyActivity.class);
								i.putExtra("contest", mGameContest);
								parentActivity.startActivity(i);
								parentActivity.finish();
							}
						}
					});
				}
			});

			teamNameLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			captainLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCaptainLinearClick();
				}

			});
			// Passes the current members as JSON, or an empty JSON list when none are picked yet,
			// so the picker opens with the existing selection; teamId is added only when set.
			membersLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parentActivity,
							TeamMembersSelectActivity.class);
					intent.putExtra("contestId", mGameContest.id + "");
					intent.putExtra("gender", mGameContest.gender);
					intent.putExtra("list", new Gson()
							.toJson(members == null ? new ArrayList<TeamMembersSelectActivity.Person>()
									: members));
					intent.putExtra("isSnap", isSnap());
					if (teamId != null) {
						intent.putExtra("teamId", teamId);
					}
					((TeamGroupActivity.IGetChildActivityResult) parentActivity)
							.startChildActivityForResult(intent, REQ_MEMBERS);
				}
			});
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking the box opens the rules screen; in both directions checkCondition
					// runs, so unchecking turns off the submit button.
					if (isChecked) {
						parentActivity.startActivity(new Intent(parentActivity,
								ShuangdaRuleActivity.class));
					}
					checkCondition();
				}
			});
			// The shortfall message opens the same member picker, with the same extras, as the
			// members row.
			membersErrorTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parentActivity,
							TeamMembersSelectActivity.class);
					intent.putExtra("contestId", mGameContest.id + "");
					intent.putExtra("gender", mGameContest.gender);
					intent.putExtra("list", new Gson()
							.toJson(members == null ? new ArrayList<TeamMembersSelectActivity.Person>()
									: members));
					intent.putExtra("isSnap", isSnap());
					if (teamId != null) {
						intent.putExtra("teamId", teamId);
					}
					((TeamGroupActivity.IGetChildActivityResult) parentActivity)
							.startChildActivityForResult(intent, REQ_MEMBERS);
				}
			});
		}

		/**
		 * The captain picker gets only the contest id and gender; its result comes back as
		 * REQ_CAPTAIN.
		 */
		public void onCaptainLinearClick() {
			Intent intent = new Intent(parentActivity,
					TeamCaptainSelectActivity.class);
			intent.putExtra("contestId", mGameContest.id + "");
			intent.putExtra("gender", mGameContest.gender);
			((TeamGroupActivity.IGetChildActivityResult) parentActivity)
					.startChildActivityForResult(intent, REQ_CAPTAIN);
		}

		/**
		 * Reveals the team section; the name from step one is copied in only when it is non-empty.
		 */
		public void show(String teamName) {
			createTeamLinear.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			if (teamName != null && !teamName.isEmpty()) {
				teamNameTxt.setText(teamName);
			}
		}

		public void setTeamId(String id) {
			teamId = id;
		}

		/**
		 * A null person is ignored, so the earlier captain and views stay as they were.
		 */
		public void update(TeamCaptainSelectActivity.Person person) {
			if (person != null) {
				captain = person;
				captainImg
						.setImageResource(R.drawable.team_snap_input_captain_action);
				captainHead.setVisibility(View.VISIBLE);
				captainPassImg.setVisibility(View.VISIBLE);
				captainTxt.setTextColor(0xFF228ECE);
				captainTxt.setText(person.fullname);
				if (person.gender != null && person.gender.equals("1")) {
					captainHead.setImageResource(R.drawable.avater_male);
				} else {
					captainHead.setImageResource(R.drawable.avater_female);
				}
				imageLoader.displayImage(JSONInterface.mServer + "/"
						+ person.head, captainHead, options);
				checkCondition();
			}
		}

		/**
		 * Updates the views only for a non-null list, but always stores it in members and checks
		 * the button again, so passing null clears the selection and disables submit.
		 */
		public void update(List<TeamMembersSelectActivity.Person> list) {
			if (list != null) {
				membersImg
						.setImageResource(R.drawable.team_snap_input_members_action);

				membersListView.setVisibility(View.VISIBLE);
				membersTxt.setTextColor(0xFF228ECE);
				membersTxt.setText("已选" + list.size() + "人");
				// With a limit of 3 and one member picked, the message shows a shortfall of 2;
				// with no usable limit, or enough members, it is hidden.
				if (mGameContest.maxEnrollNum == null
						|| mGameContest.maxEnrollNum.isEmpty()
						|| mGameContest.maxEnrollNum.equals("null")
						|| Integer.parseInt(mGameContest.maxEnrollNum) <= list
								.size()) {
					membersErrorTxt.setVisibility(View.GONE);
				} else {
					membersErrorTxt.setVisibility(View.VISIBLE);
					membersErrorTxt.setText("还缺"
							+ (Integer.parseInt(mGameContest.maxEnrollNum) - list
									.size()) + "人，继续选  >>");
				}
				MyAdatper adatpter = new MyAdatper(list);
				membersListView.setAdapter(adatpter);
			}
			members = list;
			checkCondition();
		}

		public void hide() {
			createTeamLinear.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows contest details (event, name, gender limit, dates, plan, location, entry rules) in a
	 * panel that the more button collapses or expands.
	 */
	public static class MoreInfoWrapper {
		private Activity parentActivity;
		private TextView gameItem;
		private TextView gameName;
		private TextView sexLimit;
		private TextView time;
		private TextView gamePlan;
		private TextView gameLoction;
		private GameContest mGameContest;
		private ScrollView moreContent;
		private Button moreBtn;
		private TextView applyCondition;
		/**
		 * Tracks whether the panel is shown; it changes only in show() and hide(), which the
		 * button calls depending on its value.
		 */
		boolean showState = true;

		public MoreInfoWrapper(Activity parentActivity, GameContest gameContest) {
			this.parentActivity = parentActivity;
			mGameContest = gameContest;
			initViews();
		}

		private void initViews() {
			gameItem = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_game_item_txt);
			gameName = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_game_name_txt);
			applyCondition = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_apply_condition);
			sexLimit = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_sex_limit_txt);
			time = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_time_txt);
			gamePlan = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_game_plan_txt);
			gameLoction = (TextView) parentActivity
					.findViewById(R.id.team_snap_more_loction_txt);
			moreContent = (ScrollView) parentActivity
					.findViewById(R.id.team_snap_more_content);
			moreBtn = (Button) parentActivity
					.findViewById(R.id.team_snap_moer_info_btn);
			moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showState) {
						hide();
					} else {
						show();
					}
				}
			});
			if (mGameContest != null) {
				gameName.setText(mGameContest.name);
				// Any gender other than "male" is shown as female; a mode that is neither "team"
				// nor "double" is shown as singles.
				if (mGameContest.gender.equals("male")) {
					sexLimit.setText("男");
					if (mGameContest.mode.equals("team")) {
						gameItem.setText("男子团体赛");
					} else if (mGameContest.mode.equals("double")) {
						gameItem.setText("男子双打");
					} else {
						gameItem.setText("男子单打");
					}
				} else {
					sexLimit.setText("女");
					if (mGameContest.mode.equals("team")) {
						gameItem.setText("女子团体赛");
					} else if (mGameContest.mode.equals("double")) {
						gameItem.setText("女子双打");
					} else {
						gameItem.setText("女子单打");
					}
				}
				gameLoction.setText(mGameContest.regionText);
				List<String> schemes = mGameContest.schemeText;
				StringBuffer sb = new StringBuffer();
				// Plan lines are joined with newlines and no trailing break; an empty or null list
				// leaves the plan text unchanged.
				if (schemes != null && schemes.size() > 0) {
					for (int i = 0; i < schemes.size(); i++) {
						sb.append(schemes.get(i));
						if (i != schemes.size() - 1) {
							sb.append("\n");
						}
					}
					gamePlan.setText(sb.toString());
				}
				List<String> rules = mGameContest.rules;
				sb = new StringBuffer();
				if (rules != null && rules.size() > 0) {
					for (int i = 0; i < rules.size(); i++) {
						sb.append(rules.get(i));
						if (i != rules.size() - 1) {
							sb.append("\n");
						}
					}
					applyCondition.setText(sb.toString());
				} else {
					// With no rules, a fixed placeholder text is shown.
					applyCondition.setText("无");
				}
				// Dates are shown as yyyy-MM-dd, start and end joined by a separator.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				StringBuffer sb1 = new StringBuffer();
				sb1.append(sdf.format(mGameContest.scheduledStartDate));
				sb1.append(" 到  ");
				sb1.append(sdf.format(mGameContest.scheduledEndDate));
				time.setText(sb1.toString());
			}
		}

		public void show() {
			showState = true;
			moreContent.setVisibility(View.VISIBLE);
		}

		public void hide() {
			showState = false;
			moreContent.setVisibility(View.GONE);
		}

	}

	/**
	 * Drives the first step: the team name is sent to the server for checking, and on success this
	 * input is swapped for the team section.
	 */
	public static class CreateTeamNameWrapper {
		EditText editText;
		GameContest mGameContest;
		Activity parentActivity;
		TextView inputError;
		private Button submitBtn;
		Load mLoad;

		public CreateTeamNameWrapper(Activity parentActivity, Load load,
				GameContest gContest) {
			mLoad = load;
			mGameContest = gContest;
			this.parentActivity = parentActivity;
			initViews();
		}

		private void initViews() {
			editText = (EditText) parentActivity
					.findViewById(R.id.team_snap_input_name_editText);
			inputError = (TextView) parentActivity
					.findViewById(R.id.team_snap_input_name_error);
			submitBtn = (Button) parentActivity
					.findViewById(R.id.team_snap_create_name_submit_btn);

			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty name stops here, and no request is sent.
					if (!checkInput())
						return;
					RequestCheckTeamName request = new RequestCheckTeamName();
					request.contestId = mGameContest.id + "";
					request.teamName = editText.getText().toString();
					mLoad.load(request, new ICallback() {
						@Override
						public void callback(boolean ifSuccess, String result) {
							if (ifSuccess) {
								hide();
								Utils.hideSystemKeyBoard(parentActivity,
										editText);
								moreInfoWrapper.hide();
								createTeamWrapper.show(editText.getText()
										.toString());
								// Grey text and the normal icon mark the accepted name, and the
								// input is hidden at the same point.
								editText.setTextColor(0xFF8D8D9A);
								Drawable drawableAction = parentActivity
										.getResources()
										.getDrawable(
												R.drawable.team_snap_input_teamname);
								// setCompoundDrawables draws using the drawable's bounds, so the
								// bounds must be set first or the icon would have zero size.
								drawableAction.setBounds(0, 0,
										drawableAction.getMinimumWidth(),
										drawableAction.getMinimumHeight());
								editText.setCompoundDrawables(drawableAction,
										null, null, null);
							} else {
								// On a rejected name the text turns red and the error view and
								// error icon are shown until the text is next edited.
								editText.setTextColor(0xFFFF0000);
								inputError.setVisibility(View.VISIBLE);
								Drawable drawableAction = parentActivity
										.getResources()
										.getDrawable(
												R.drawable.team_snap_input_teamname_error);
								drawableAction.setBounds(0, 0,
										drawableAction.getMinimumWidth(),
										drawableAction.getMinimumHeight());
								editText.setCompoundDrawables(drawableAction,
										null, null, null);
							}
						}
					});
				}
			});
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit clears the error state from a rejected check and shows the blue
					// text with the active icon.
					inputError.setVisibility(View.GONE);
					editText.setTextColor(0xFF228ECE);
					Drawable drawableAction = parentActivity.getResources()
							.getDrawable(R.drawable.team_snap_input_teamname_action);
					drawableAction.setBounds(0, 0,
							drawableAction.getMinimumWidth(),
							drawableAction.getMinimumHeight());
					editText.setCompoundDrawables(drawableAction, null, null,
							null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		/**
		 * Returns true only for non-empty input; empty text shows an inline error and takes focus,
		 * and a missing EditText returns false.
		 */
		final boolean checkInput() {
			if (editText != null) {
				String content = editText.getText().toString();
				if (content == null || content.isEmpty()) {
					editText.setError("输入不能为空！");
					editText.requestFocus();
				} else {
					return true;
				}
			}
			return false;
		}

		/**
		 * Sets the starting layout: name input and contest details visible, team section hidden.
		 */
		public void show() {
			editText.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			moreInfoWrapper.show();
			createTeamWrapper.hide();
		}

		/**
		 * Hides only the name input; the caller is in charge of showing the next section.
		 */
		public void hide() {
			editText.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
		}

	}

}
