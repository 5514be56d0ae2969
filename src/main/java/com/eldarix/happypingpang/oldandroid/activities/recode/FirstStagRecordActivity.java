/*
 * Shows the result grid for one group of a contest's first stage. It reads the contest, group
 * index and group from the launching intent, requests that group's detail, and turns the JSON
 * reply into a refreshed opponent list plus a map of Match objects. createView builds a
 * round-robin table inside the SideScrollView, and a global-layout listener then calls createSlide
 * once to add the sticky header and left column, which depend on the measured names row.
 * createListView fills an alternate ListView, and the changeType button swaps between the two.
 * Tapping a cell or row opens RecordPointsActivity, and the returned MatchResult is written into
 * that Match before both views are rebuilt.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.SideScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstStagRecordActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Keyed by "opponent1.id:opponent2.id" in the server's order for that match. Filled by
	 * mCallback and read by the layout listener, createView and createListView. A pair reported
	 * under the same key more than once keeps only the last entry.
	 */
	private Map<String, Match> matches = new HashMap<String, Match>();
	/**
	 * Header row built by createView; createSlide reads its measured height, so createSlide can
	 * only run after createView and a layout pass.
	 */
	private LinearLayout names;
	/**
	 * Comes from the intent, but mCallback clears and refills its opps, so the grid's row and
	 * column order follows the reply's "1", "2", ... keys.
	 */
	private FirstStateFragment.GroupMatch groupMatch;

	private GameContest gameContest;
	/**
	 * Screen width in pixels, read once in onCreate and used by both layout builders to size the
	 * opponent columns.
	 */
	private int screeenWidth;
	private SideScrollView globalScroll;
	private LinearLayout topTitle;
	private static final int REQUEST_CODE_TEAM = 101;
	private static final int REQUEST_CODE_SINGLE = 102;
	/**
	 * Match last opened for scoring; onActivityResult writes the returned result into this same
	 * object.
	 */
	private Match matchSelect;

	/**
	 * Set from the reply's data.canScore. Until the load succeeds it stays false, so both tap
	 * handlers refuse to open scoring.
	 */
	private boolean canScore;
	private ListView listView;
	/**
	 * Zero-based group index; the request and the JSON keys use position + 1.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_stag_record);
		findViewById(R.id.iv_titlebar_search).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
		findViewById(R.id.changeType).setOnClickListener(this);
		gameContest = (GameContest) getIntent().getSerializableExtra("contest");
		// -1 marks a missing extra; position and all must both be supplied, or the activity closes
		// below.
		position = getIntent().getIntExtra("position", -1);
		int all = getIntent().getIntExtra("all", -1);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		groupMatch = (FirstStateFragment.GroupMatch) getIntent().getSerializableExtra("GroupMatch");
		if (position == -1 || gameContest == null || groupMatch == null
				|| all == -1) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_titlebar_title))
				.setText(gameContest.name);
		globalScroll = (SideScrollView) findViewById(R.id.globalScroll);
		((TextView) findViewById(R.id.name)).setText("第" + (position + 1) + "组"
				+ groupMatch.opps.size() + "人(共" + all + "组)");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screeenWidth = dm.widthPixels;

		// Loading is asynchronous; the table appears later from mCallback.
		loadData();
		globalScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass. The topTitle check makes createSlide run
						// once, and the size check waits until mCallback has filled matches and
						// createView has created names.
						if (topTitle == null && matches.size() > 0) {
							createSlide();
						}
					}
				});
	}

	public void loadData() {
		// Load shows a progress dialog with its own failure toast turned off; the reply, success
		// or not, goes to mCallback.
		Load mLoad = new Load(this);
		mLoad.ifShowToast(false);

		mLoad.setProgressDialogVisiility(true);
		RequestRoundAgainstGroupDetail mRequest = new RequestRoundAgainstGroupDetail();
		mRequest.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		mRequest.mContestId = gameContest.id;
		// Stage 0 is always requested, and the group serial is one-based.
		mRequest.stage = 0;
		mRequest.groupSerial = position + 1;

		mLoad.load(mRequest, mCallback);
	}

	private void createSlide() {

		// Column width fits all opponents on screen for up to five, otherwise exactly five, so
		// larger groups scroll sideways. Example with itemWidth 120 px, 1.25dp as 4 px and a 1080
		// px screen: 4 players give (1080-120)/4-4 = 236; 8 players give 960/5-4 = 188. Widths are
		// raised to at least 60dp.
		int minWidth = Utils.dip2px(this, 60.0F);
		int itemWidth = Utils.sp2px(this, 40);
		int xuWidth = 0;
		if (groupMatch.opps.size() <= 5) {
			xuWidth = (screeenWidth - itemWidth)
					/ groupMatch.opps.size()
					- Utils.dip2px(this, 1.25F);
		} else {
			xuWidth = (screeenWidth - itemWidth) / 5
					- Utils.dip2px(this, 1.25F);
		}

		if (minWidth > xuWidth) {
			xuWidth = minWidth;
		}
		// Adds the 1dp divider that createView places after each cell, so each header column lines
		// up with a cell plus its divider.
		xuWidth += Utils.dip2px(this, 1);
		topTitle = new LinearLayout(this);
		topTitle.setOrientation(LinearLayout.HORIZONTAL);
		// Measured height of createView's names row; it is 0 if no layout pass has happened yet.
		int heigtt = names.getHeight();
		int dip25 = Utils.sp2px(this, 40);
		View title = View.inflate(this, R.layout.first_record_title, null);
		// The title view covers the top-left corner: the width of the left number column plus its
		// divider, and the height of the names row, number row and divider.
		globalScroll.setTitleView(title, Utils.dip2px(this, 1) + dip25, dip25
				+ heigtt + Utils.dip2px(this, 1));
		LinearLayout.LayoutParams layoutParams1 = new LayoutParams(xuWidth,
				Utils.dip2px(this, 1));
		LinearLayout.LayoutParams layoutParams2 = new LayoutParams(xuWidth,
				itemWidth);
		// Each column header stacks the player's names, their number and a 1dp white line,
		// mirroring the top rows of createView.
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			LinearLayout top = new LinearLayout(this);
			top.setOrientation(LinearLayout.VERTICAL);
			LinearLayout names = new LinearLayout(this);
			names.setOrientation(LinearLayout.HORIZONTAL);
			names.setGravity(Gravity.CENTER_HORIZONTAL);
			// A null name is replaced with "" so split works; a name without commas yields one
			// label.
			if (groupMatch.opps.get(i).name == null) {
				groupMatch.opps.get(i).name = "";
			}
			String[] name_s = groupMatch.opps.get(i).name.split(",");
			int margig = Utils.dip2px(this, 5);
			for (int k = 0; k < name_s.length; k++) {
				TextView view = (TextView) View.inflate(this, R.layout.label111,
						null);
				view.setMaxLines(30);
				// Doubles names are split on commas, and only the first part gets a trailing comma
				// back: "A,B" shows "A," then "B".
				view.setText(name_s[k] + (name_s.length > 1 && k == 0 ? "," : ""));
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = margig;
				layoutParams.rightMargin = margig;
				layoutParams.bottomMargin = margig;
				names.addView(view, layoutParams);
			}

			LayoutParams params = new LayoutParams(xuWidth, heigtt);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			top.addView(names, params);
			TextView num = new TextView(this);
			num.setText((i + 1) + "");
			num.setBackgroundColor(0xff222338);
			num.setTextColor(Color.WHITE);
			num.setGravity(Gravity.CENTER);
			top.addView(num, layoutParams2);

			View fen = new View(this);
			fen.setBackgroundColor(Color.WHITE);

			top.addView(fen, layoutParams1);

			topTitle.addView(top);
		}

		topTitle.setBackgroundColor(Color.WHITE);
		globalScroll.setTopView(topTitle);
		// Left column: one itemWidth square number per opponent, each followed by a 1dp white
		// line, matching the grid rows' height.
		View left = View.inflate(this, R.layout.first_record_left_title, null);
		LinearLayout no_layout = (LinearLayout) left.findViewById(R.id.no_layout);
		
		LinearLayout.LayoutParams layoutParams_t = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);
		LinearLayout.LayoutParams layoutParams_line = new LinearLayout.LayoutParams(
				itemWidth, Utils.dip2px(this, 1));
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			TextView textView = new TextView(this);
			textView.setText((i + 1) + "");
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			no_layout.addView(textView, layoutParams_t);

			View view1 = new View(this);
			view1.setBackgroundColor(Color.WHITE);
			no_layout.addView(view1, layoutParams_line);
		}
		globalScroll.setLeftView(left);
	}

	private void createListView() {
		// With no opponents the list keeps whatever adapter it had.
		if (groupMatch == null || groupMatch.opps.size() == 0) {
			return;
		}
		List<Match> results = new ArrayList<Match>();
		// The map's values are copied because HashMap iteration order is undefined; MatchCompare
		// gives the list its order.
		results.addAll(matches.values());
		Collections.sort(results, new MatchCompare());
		listView.setAdapter(new MyAdapter(this, results));
	}

	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean success, String json_) {
			try {
				JSONObject json = new JSONObject(json_);
				// Cleared before the result flag is checked, so a failed load leaves the group
				// with no opponents.
				groupMatch.opps.clear();
				if (json.getBoolean("result")) {
					canScore = json.getJSONObject("data")
							.optBoolean("canScore");
					// Expected shape: data.groupMatch.<group serial>, whose children are keyed "1"
					// to "n", each holding an "opponent" object and a "matchs" object.
					JSONObject groupMatch_json = json.getJSONObject("data")
							.getJSONObject("groupMatch")
							.getJSONObject((position + 1) + "");
					// The object's length is taken as the player count, so keys must run from "1"
					// with no gaps; a missing key throws and fails the whole load.
					for (int i = 0; i < groupMatch_json.length(); i++) {
						FirstStateFragment.Opponent opponent = new FirstStateFragment.Opponent();
						JSONObject max_json = groupMatch_json.getJSONObject(
								(i + 1) + "").getJSONObject("matchs");
						JSONObject cur_json = groupMatch_json.getJSONObject(
								(i + 1) + "").getJSONObject("opponent");

						// Each missing or empty statistic gets a placeholder, "-" or "-/-", so
						// footer cells are never blank.
						if (!cur_json.isNull("score")) {
							opponent.score = cur_json.getString("score");
						}
						if (TextUtils.isEmpty(opponent.score)) {
							opponent.score = "-";
						}

						if (!cur_json.isNull("rank")) {
							opponent.rank = cur_json.getString("rank");
						}
						if (TextUtils.isEmpty(opponent.rank)) {
							opponent.rank = "-";
						}

						if (!cur_json.isNull("winLoseCount")) {
							opponent.chang = cur_json.getString("winLoseCount");
						}
						if (TextUtils.isEmpty(opponent.chang)) {
							opponent.chang = "-/-";
						}

						if (!cur_json.isNull("winLoseRound")) {
							opponent.ju = cur_json.getString("winLoseRound");
						}
						if (TextUtils.isEmpty(opponent.ju)) {
							opponent.ju = "-/-";
						}

						if (!cur_json.isNull("winLoseScore")) {
							opponent.fen = cur_json.getString("winLoseScore");
						}
						if (TextUtils.isEmpty(opponent.fen)) {
							opponent.fen = "-/-";
						}
						// id and name are required; getString throws when either is absent.
						opponent.id = cur_json.getString("id");
						opponent.name = cur_json.getString("name");
						groupMatch.opps.add(opponent);

						// Each entry in matchs is a match involving this opponent. A pair reported
						// under both opponents with the same opponent1/opponent2 order maps to one
						// key and is stored once.
						Iterator<String> it = max_json.keys();
						while (it.hasNext()) {
							String key = it.next();
							JSONObject matchJson = max_json.getJSONObject(key);
							Match match = Match.createFromJson(matchJson
									.getJSONObject("Match"));
							try {
								// The venue object may be "Venue" or "venue". A JSON null read
								// through optString becomes the text "null" and is blanked. Any
								// failure here leaves the venue as createFromJson set it.
								JSONObject venue = null;
								if (matchJson.has("Venue")) {
									venue = matchJson.getJSONObject("Venue");
								} else {
									venue = matchJson.getJSONObject("venue");
								}

								match.venue = venue.optString("number");
								if ("null".equals(match.venue)) {
									match.venue = "";
								}
							} catch (Exception e) {
							}
							match.label = gameContest.name;
							match.opponent1 = Opponent
									.createFromJson(matchJson
											.getJSONObject("Opponent1"));
							match.opponent2 = Opponent
									.createFromJson(matchJson
											.getJSONObject("Opponent2"));

							// A MatchResult with a non-null id means the match was scored: the
							// result and its per-round details are parsed. A MatchResult whose id
							// is null only supplies a time.
							if (matchJson.has("MatchResult")
									&& !matchJson.getJSONObject("MatchResult")
											.isNull("id")) {
								match.result = MatchResult
										.createFromJson(matchJson
												.getJSONObject("MatchResult"));
								if (!matchJson.isNull("MatchResultDetail")) {
									JSONArray array = matchJson
											.getJSONArray("MatchResultDetail");
									if (array != null && array.length() > 0) {
										for (int o = 0, m = array.length(); o < m; o++) {
											JSONObject json_opponent = array
													.optJSONObject(o);
											MatchRoundDetail detail = MatchRoundDetail
													.createFromJson(json_opponent);
											match.result.details.add(detail);
										}
									}
								}
								// The pattern's "kk" is the 1 to 24 hour field. The time becomes
								// scheduledEndDate; strings of five characters or fewer are
								// skipped, and parse failures are logged and ignored.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd kk:mm");
								String a = matchJson.getJSONObject("MatchResult")
										.optString("time");
								if (a != null && a.length() > 5) {

									try {
										match.scheduledEndDate = sdf.parse(a);
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}

							} else if (matchJson.has("MatchResult")) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd kk:mm");
								String a = matchJson.getJSONObject("MatchResult")
										.optString("time");
								if (a != null && a.length() > 5) {

									try {
										match.scheduledEndDate = sdf.parse(a);
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
							}
							// The grid and list show the opponents' full names.
							match.opponent_one = match.opponent1.fullname;
							match.opponent_two = match.opponent2.fullname;
							matches.put(match.opponent1.id + ":"
									+ match.opponent2.id, match);
						}
					}
					// createView must precede createListView; the layout listener then builds the
					// sticky parts. The view switch is revealed only after a successful load.
					createView();
					findViewById(R.id.changeType).setVisibility(View.VISIBLE);
					createListView();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failure path: toast, open RecordEmptyActivity titled with the contest name, and
			// close this screen.
			Toast.makeText(FirstStagRecordActivity.this, "加载数据失败", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(FirstStagRecordActivity.this,
					RecordEmptyActivity.class);
			intent.putExtra("title", gameContest.name);
			startActivity(intent);
			finish();
		}

	};

	private void createView() {
		// Rebuilds the whole table from matches and groupMatch; called after each load and after a
		// score is recorded.
		globalScroll.clearView();
		int minWidth = Utils.dip2px(this, 60.0F);
		int itemWidth = Utils.sp2px(this, 40);
		int subWidth = Utils.dip2px(this, 25);
		int xuWidth = 0;
		// Same column width as createSlide, but without the extra 1dp, because this table adds its
		// dividers as separate views.
		if (groupMatch.opps.size() <= 5) {
			xuWidth = (screeenWidth - itemWidth)
					/ groupMatch.opps.size()
					- Utils.dip2px(this, 1.25F);
		} else {
			xuWidth = (screeenWidth - itemWidth) / 5
					- Utils.dip2px(this, 1.25F);
		}

		if (minWidth > xuWidth) {
			xuWidth = minWidth;
		}
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		globalScroll.setContentView(content);
		names = new LinearLayout(this);
		names.setBackgroundColor(Color.WHITE);
		content.addView(names);
		// Names row: an arrow cell as wide as the left number column plus its divider, then one
		// cell per opponent.
		names.setMinimumHeight(Utils.sp2px(this, 70));
		LayoutParams params = new LayoutParams(Utils.dip2px(this, 1)
				+ itemWidth, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.arrow_red);
		LinearLayout linearLayout_arrow = new LinearLayout(this);
		linearLayout_arrow.setPadding(0, 0, 0, Utils.dip2px(this, 11));
		linearLayout_arrow.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		names.setGravity(Gravity.BOTTOM);
		linearLayout_arrow.addView(imageView, arrowParams);
		names.addView(linearLayout_arrow, params);
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			LinearLayout names1 = new LinearLayout(this);
			names1.setOrientation(LinearLayout.HORIZONTAL);
			names1.setGravity(Gravity.CENTER_HORIZONTAL);
			if (groupMatch.opps.get(i).name == null) {
				groupMatch.opps.get(i).name = "";
			}
			String[] name_s = groupMatch.opps.get(i).name.split(",");
			int margig = Utils.dip2px(this, 5);
			for (int k = 0; k < name_s.length; k++) {
				TextView view = (TextView) View.inflate(this, R.layout.label111,
						null);
				String str = name_s[k];
				// Names longer than 15 characters keep their first 14 characters plus "..."; a
				// 20-character name shows 14 and the ellipsis.
				if (str != null && str.length() > 15) {
					str = str.substring(0, 14) + "...";
				}
				view.setText(str + (name_s.length > 1 && k == 0 ? "," : ""));
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = margig;
				layoutParams.rightMargin = margig;
				layoutParams.bottomMargin = margig;
				names1.addView(view, layoutParams);
			}

			LayoutParams params1 = new LayoutParams(xuWidth,
					LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			names.addView(names1, params1);
		}
		// Number row: corner label, a 1dp divider, then the numbers 1 to n across the columns.
		LinearLayout top = new LinearLayout(this);
		top.setGravity(Gravity.TOP);
		top.setBackgroundColor(0xff222338);
		top.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(top);
		TextView duizhen = new TextView(this);
		duizhen.setText("对阵\n选手");
		duizhen.setTextColor(Color.WHITE);
		duizhen.setGravity(Gravity.CENTER);
		LayoutParams layoutParams0 = new LayoutParams(itemWidth, itemWidth);
		// An 8dp negative top margin pulls the corner label upward.
		layoutParams0.topMargin = Utils.dip2px(this, 8)*-1;
		top.addView(duizhen, layoutParams0);
		View fen = new View(this);
		fen.setBackgroundColor(Color.WHITE);
		top.addView(fen,
				new LayoutParams(Utils.dip2px(this, 1), itemWidth));

		for (int i = 0; i < groupMatch.opps.size(); i++) {
			TextView num = new TextView(this);
			num.setText((i + 1) + "");
			num.setTextColor(Color.WHITE);
			num.setGravity(Gravity.CENTER);
			top.addView(num, new LayoutParams(xuWidth, itemWidth));
		}
		View all_ = new View(this);
		all_.setBackgroundColor(Color.WHITE);
		content.addView(all_, new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(this, 1)));

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				xuWidth, itemWidth);
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 1), itemWidth);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(this, 1));
		// Row i is opponent i; cell k is the match between opponents i and k, and the diagonal is
		// an empty view.
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			LinearLayout top1 = new LinearLayout(this);
			top1.setOrientation(LinearLayout.HORIZONTAL);
			content.addView(top1);
			View all_1 = new View(this);
			all_1.setBackgroundColor(Color.WHITE);
			content.addView(all_1, layoutParams5);
			TextView num = new TextView(this);
			num.setText((i + 1) + "");
			num.setBackgroundColor(0xff222338);
			num.setTextColor(Color.WHITE);
			num.setGravity(Gravity.CENTER);
			top1.addView(num, layoutParams2);

			View fen1 = new View(this);
			fen1.setBackgroundColor(Color.WHITE);
			top1.addView(fen1, layoutParams4);
			for (int k = 0; k < groupMatch.opps.size(); k++) {
				View stage;
				if (k == i) {
					stage = new View(this);
				} else {
					// The map key follows the server's opponent1/opponent2 order, so both orders
					// are tried.
					Match match = matches.get(groupMatch.opps.get(k).id + ":"
							+ groupMatch.opps.get(i).id);
					if (match == null) {
						match = matches.get(groupMatch.opps.get(i).id + ":"
								+ groupMatch.opps.get(k).id);
					}
					// Scored cells show the result panel; unscored ones show the scheduled start
					// time instead.
					boolean hasPoints = match.result != null;
					stage = View.inflate(this, R.layout.record_table_item, null);
					View me_win = stage.findViewById(R.id.item_finish);
					me_win.setVisibility(hasPoints ? View.VISIBLE
							: View.GONE);
					TextView time = (TextView) stage.findViewById(R.id.times);
					time.setVisibility(hasPoints ? View.GONE : View.VISIBLE);
					if (hasPoints) {
						// The cell is a win when the row's player is not the winner
						boolean is_win = !TextUtils.equals(
								groupMatch.opps.get(i).id,
								match.result.winnerOpponentId + "");
						TextView result = (TextView) stage
								.findViewById(R.id.result);
						TextView scores = (TextView) stage
								.findViewById(R.id.scores);
						String left; 
						String right;
						// When both give-up flags are set, both sides read W-O.
						boolean isDefaulted = match.result.is_giveup_1 && match.result.is_giveup_2;
						if (isDefaulted){
							stage.setBackgroundColor(0xff918d98);
							scores.setBackgroundColor(0xff737079);
							result.setText("弃权");
							left = "W-O";
							right = "W-O";
						}else if (is_win) {
							stage.setBackgroundColor(0xfff9b133);
							scores.setBackgroundColor(0xffc78e29);
							result.setText("胜");
							left = "" + (match.result.opponent1FinalScore > match.result.opponent2FinalScore ? match.result.opponent1FinalScore
									: match.result.opponent2FinalScore);
							right = "" + (match.result.opponent1FinalScore < match.result.opponent2FinalScore ? match.result.opponent1FinalScore
									: match.result.opponent2FinalScore);
							if (match.result.is_giveup_1 || match.result.is_giveup_2){
								right = "W-O";
							}
						} else {
							stage.setBackgroundColor(0xff4ab2df);
							scores.setBackgroundColor(0xff228ece);
							result.setText("负");
							left = "" + (match.result.opponent1FinalScore < match.result.opponent2FinalScore ? match.result.opponent1FinalScore
									: match.result.opponent2FinalScore);
							right = "" + (match.result.opponent1FinalScore > match.result.opponent2FinalScore ? match.result.opponent1FinalScore
									: match.result.opponent2FinalScore);
							if (match.result.is_giveup_1 || match.result.is_giveup_2){
								left = "W-O";
							}
						}

						scores.setText(left + ":" + right);
					} else {
						if (match.scheduledStartDate != null) {
							// 24-hour start time on two lines; with no start date the cell is
							// blank.
							time.setText(new SimpleDateFormat(
									"yyyy-MM-dd\nHH:mm")
									.format(match.scheduledStartDate));
						} else {
							time.setText("");
						}
						stage.setBackgroundColor(0xff68bbe1);
					}
					// Id -2 routes the click to the scoring branch of onClick, and the tag carries
					// the Match it opens.
					stage.setId(-2);
					stage.setTag(match);
					stage.setOnClickListener(this);
				}
				top1.addView(stage, layoutParams3);
				View fen3 = new View(this);
				fen3.setBackgroundColor(Color.WHITE);
				top1.addView(fen3, layoutParams4);
			}

		}
		// The footer layout must hold five LinearLayouts with these ids. Each gets one cell per
		// opponent: the first and last rows are itemWidth high, the three middle rows 25dp, and
		// all are xuWidth + 1dp wide to match the columns.
		View footer = View.inflate(this, R.layout.record_bottom, null);
		LinearLayout.LayoutParams layoutParams00 = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 1) + xuWidth, itemWidth);

		LinearLayout.LayoutParams layoutParams0_ = new LinearLayout.LayoutParams(
				xuWidth + Utils.dip2px(this, 1), subWidth);

		int all_score_ids[] = { R.id.all_score, R.id.chang, R.id.ju, R.id.fen,
				R.id.index };
		LinearLayout score[] = new LinearLayout[5];
		for (int i = 0; i < 5; i++) {
			score[i] = (LinearLayout) footer.findViewById(all_score_ids[i]);
		}

		for (int i = 0; i < groupMatch.opps.size(); i++) {
			FirstStateFragment.Opponent opponent = groupMatch.opps.get(i);
			TextView all_score = (TextView) View.inflate(this,
					R.layout.record_text1, null);
			all_score.setText(opponent.score);
			all_score.setTextColor(0xff1b1c35);
			score[0].addView(all_score, layoutParams00);

			TextView text2 = (TextView) View.inflate(this, R.layout.record_text1,
					null);
			text2.setText(opponent.chang);
			score[1].addView(text2, layoutParams0_);

			TextView text3 = (TextView) View.inflate(this, R.layout.record_text1,
					null);
			text3.setText(opponent.ju);
			score[2].addView(text3, layoutParams0_);

			TextView text4 = (TextView) View.inflate(this, R.layout.record_text1,
					null);
			text4.setText(opponent.fen);
			score[3].addView(text4, layoutParams0_);

			TextView text5 = (TextView) View.inflate(this, R.layout.record_text1,
					null);
			text5.setText(opponent.rank);
			text5.setTextColor(0xff1b1c35);
			score[4].addView(text5, layoutParams00);
		}

		content.addView(footer);
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.iv_titlebar_back) {
			finish();
		} else if (id == -2) {
			if (!canScore) {
				Toast.makeText(FirstStagRecordActivity.this, "比赛无法录分",
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent result = new Intent(FirstStagRecordActivity.this,
					RecordPointsActivity.class);
			Bundle bundle = new Bundle();
			// Title text: stage + 1, contest label, group and group round + 1, joined by the space
			// string.
			String space = getString(R.string.space);
			Match item = (Match) v.getTag();
			String stageStr = getString(R.string.stage, item.stage + 1);
			String labelStr = item.label;
			String groupStr = getString(R.string.group, item.group);
			String groupRoundStr = getString(R.string.group_round,
					item.groupRound + 1);

			String title = stageStr + space + labelStr + space + groupStr
					+ space + groupRoundStr;
			
			result.putExtra("match",
					new SectionMatchListItem(item, title));
			
			result.putExtra("contest", gameContest);

			result.putExtras(bundle);

			result.putExtra("isfast",
					getIntent().getBooleanExtra("isfast", false));
			// Remembered before launching so onActivityResult knows which Match to update.
			matchSelect = item;

			startActivityForResult(result, REQUEST_CODE_SINGLE);

		} else if (id == R.id.changeType) {
			// isShown also checks ancestors' visibility; the list and grid are always toggled in
			// opposite directions.
			if (listView.isShown()) {
				listView.setVisibility(View.GONE);
				globalScroll.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				globalScroll.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 from a scoring launch counts. Both views are then rebuilt from
		// local data without reloading, even when no data came back.
		if (requestCode == REQUEST_CODE_SINGLE
				&& resultCode == 100) {
			if (data != null) {
				MatchResult match_result = (MatchResult) data
						.getSerializableExtra("EXTRA_MATCH");

				if (matchSelect != null) {
					// matchSelect is the same object held in matches and in the adapter's list, so
					// this change shows in both rebuilt views.
					matchSelect.result = match_result;
					matchSelect.status = "recorded";
				}

			}

			createView();
			createListView();
		}

	}

	/**
	 * Puts a newline after each character and drops the last one, so "abc" becomes "a\nb\nc". An
	 * empty input throws StringIndexOutOfBoundsException, since it trims one character from an
	 * empty string.
	 */
	public static String getVeriString(String str) {
		String s = "";
		final char[] vSource = str.toCharArray();
		final int size = vSource.length;

		for (int i = 0; i < size; i++) {
			s += vSource[i] + "\n";
		}
		s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * List view of the group's matches; the resource id -1 is passed because getView inflates its
	 * own rows.
	 */
	static class MyAdapter extends ArrayAdapter<Match> {

		public static final String NULL_NAME = "(轮空)";
		public static final String GIVEUP_NAME = "(弃权)";

		private Resources mResources;
		private int mNormalPadding = 0;
		private int mSmallPadding = 0;

		public MyAdapter(Context context, List<Match> objects) {
			super(context, -1, objects);
			mResources = context.getResources();
			// Recycled rows may carry the small padding set for a give-up side, so getView resets
			// to the normal padding on every bind.
			mNormalPadding = (int) mResources
					.getDimension(R.dimen.points_normal_padding);
			mSmallPadding = (int) mResources
					.getDimension(R.dimen.points_small_padding);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.match_list_item, null);
				holder = new ViewHolder();
				holder.tv_match_number = (TextView) convertView
						.findViewById(R.id.tv_match_number);
				holder.tv_match_table = (TextView) convertView
						.findViewById(R.id.tv_match_table);
				holder.tv_opponents = (TextView) convertView
						.findViewById(R.id.tv_opponents);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);

				holder.linear_score = (LinearLayout) convertView
						.findViewById(R.id.linear_score);
				holder.iv_left_score = (ImageView) convertView
						.findViewById(R.id.iv_left_score);
				holder.iv_right_score = (ImageView) convertView
						.findViewById(R.id.iv_right_score);
				holder.tv_unrecorded = (TextView) convertView
						.findViewById(R.id.tv_unrecorded);
				holder.relative_content = (RelativeLayout) convertView
						.findViewById(R.id.relative_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The section title is always hidden in this list.
			holder.tv_title.setVisibility(View.GONE);

			Match item = getItem(position);

			if (item != null) {
				holder.tv_match_number.setText(item._displayNumber);

				if (TextUtils.isEmpty(item.venue)) {
					// INVISIBLE rather than GONE keeps the row's spacing when there is no venue.
					holder.tv_match_table.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_match_table.setVisibility(View.VISIBLE);
					holder.tv_match_table.setText(item.venue);
				}

				Opponent opponent1 = item.opponent1;
				Opponent opponent2 = item.opponent2;
				List<Integer> giveups = null;
				if (item.result != null) {
					giveups = item.result.giveups;
				}
				holder.tv_opponents.setText(mResources.getString(
						R.string.opponents_vs, item.opponent_one,
						item.opponent_two));

				// status must be non-null, because equals is called on it.
				String status = item.status;
				holder.linear_score.setVisibility(View.GONE);
				holder.tv_unrecorded.setVisibility(View.GONE);

				// Reset paddings
				holder.iv_left_score.setPadding(0, 0, mNormalPadding, 0);
				holder.iv_right_score.setPadding(mNormalPadding, 0, 0, 0);

				MatchResult matchResult = item.result;
				// A match counts as recorded when its status says so or its result has a positive
				// id.
				if (status.equals("recorded")
						|| (item.result != null && item.result.id > 0)) {
					if (matchResult != null) {
						// With give-ups, both score images are set, then side 1 or 2 named in the
						// list is replaced by the give-up image with the small padding.
						if (giveups != null && !giveups.isEmpty()) {
							holder.linear_score.setVisibility(View.VISIBLE);
							holder.iv_left_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[matchResult.opponent1FinalScore]);
							holder.iv_right_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[matchResult.opponent2FinalScore]);

							int size = giveups.size();
							for (int i = 0; i < size; i++) {
								int giveup = giveups.get(i);
								if (giveup == 1) {
									holder.iv_left_score
											.setImageResource(R.drawable.green_no_wo_s);
									holder.iv_left_score.setPadding(0, 0,
											mSmallPadding, 0);
								} else if (giveup == 2) {
									holder.iv_right_score
											.setImageResource(R.drawable.green_no_wo_s);
									holder.iv_right_score.setPadding(
											mSmallPadding, 0, 0, 0);
								}
							}
						} else if (opponent1 != null && opponent2 != null) {
							holder.linear_score.setVisibility(View.VISIBLE);
							holder.iv_left_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[matchResult.opponent1FinalScore]);
							holder.iv_right_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[matchResult.opponent2FinalScore]);
						} else {
							holder.tv_unrecorded.setVisibility(View.VISIBLE);
							holder.tv_unrecorded.setText(NULL_NAME);
						}
					} else {
						holder.tv_unrecorded.setVisibility(View.VISIBLE);
						holder.tv_unrecorded
								.setText(R.string.match_unrecorded);
					}
				} else {
					// Unscored matches show the unrecorded label unless their status is "draft",
					// which shows nothing.
					if (!status.equals("draft")) {
						holder.tv_unrecorded.setVisibility(View.VISIBLE);
						holder.tv_unrecorded
								.setText(R.string.match_unrecorded);
					}
				}

				Date startDate = item.scheduledStartDate;
				if (startDate != null) {
					// Android's DateFormat, with kk as the 1 to 24 hour field.
					holder.tv_time
							.setText(DateFormat.format("yyyy-MM-dd kk:mm",
									startDate));
				} else {
					holder.tv_time.setText("");
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tv_match_number;
			TextView tv_match_table;
			TextView tv_opponents;
			TextView tv_time;
			TextView tv_title;

			LinearLayout linear_score;
			ImageView iv_left_score;
			ImageView iv_right_score;
			TextView tv_unrecorded;
			RelativeLayout relative_content;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Match item = ((MyAdapter) parent.getAdapter()).getItem(position);

		if (!canScore) {
			Toast.makeText(FirstStagRecordActivity.this, "比赛无法录分",
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent(FirstStagRecordActivity.this,
				RecordPointsActivity.class);
		Bundle bundle = new Bundle();
		String space = getString(R.string.space);

		String stageStr = getString(R.string.stage, item.stage + 1);
		String labelStr = item.label;
		String groupStr = getString(R.string.group, item.group);
		String groupRoundStr = getString(R.string.group_round,
				item.groupRound + 1);

		String title = stageStr + space + labelStr + space + groupStr
				+ space + groupRoundStr;
		result.putExtra("match",
				new SectionMatchListItem(item, title));
		result.putExtra("contest", gameContest);

		result.putExtras(bundle);

		result.putExtra("isfast", getIntent().getBooleanExtra("isfast", false));
		matchSelect = item;

		startActivityForResult(result, REQUEST_CODE_SINGLE);

	}

	/**
	 * Orders matches by the number after the first character of _displayNumber: "A3" against "A12"
	 * gives 3 - 12, so A3 comes first numerically, not by text. An empty number on either side
	 * counts as equal, and a non-numeric remainder throws NumberFormatException.
	 */
	static class MatchCompare implements Comparator<Match> {

		@Override
		public int compare(Match lhs, Match rhs) {
			String lNumber = lhs._displayNumber;
			String rNumber = rhs._displayNumber;
			if (TextUtils.isEmpty(lNumber) || TextUtils.isEmpty(rNumber)) {
				return 0;
			}
			return Integer.parseInt(lNumber.substring(1))
					- Integer.parseInt(rNumber.substring(1));
		}
	}
}
