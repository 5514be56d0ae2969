/*
 * Shows the round-robin results table for one group in the first stage of a contest. loadData
 * requests the group's detail, and mCallback turns the reply into groupMatch.opps (row and column
 * order) and a map of matches keyed by the two opponent ids. createView then builds the scrollable
 * grid: a names row, a number row, one cell per pair and summary rows at the bottom. The frozen
 * top and left headers (createSlide) wait for a global layout pass, because they copy the measured
 * height of the names row. Tapping a cell opens the points-recording screen when canScore is set,
 * and a result code of 100 from that screen triggers a full reload.
 */
package com.eldarix.happypingpang.android.activities.recode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.SideScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstStagRecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "contest" extra; its id goes into the request and its name goes into the title
	 * and each match label.
	 */
	private GameContest gameContest;
	/**
	 * Zero-based group index; the request and the JSON group key both use position + 1.
	 */
	private int position;
	/**
	 * Its opps list is cleared and refilled on every reply, and its order fixes the numbering of
	 * both the rows and the columns.
	 */
	private FirstStateFragment.GroupMatch groupMatch;
	private int screeenWidth;
	private SideScrollView globalScroll;
	/**
	 * Stays null until createSlide runs, so the null check in the layout listener lets the frozen
	 * headers be built only once.
	 */
	private LinearLayout topTitle;
	/**
	 * Created by createView; createSlide reads its measured height so the frozen name header
	 * matches it.
	 */
	private LinearLayout names;
	/**
	 * Keys are "opponent1.id:opponent2.id". Lookups try both orders because a pair is stored under
	 * a single orientation, and a reload overwrites entries that have the same key.
	 */
	private Map<String, Match> matches = new HashMap<String, Match>();
	/**
	 * Taken from data.canScore; optBoolean yields false when the key is absent, which blocks score
	 * entry.
	 */
	private boolean canScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_stag_record);
		findViewById(R.id.iv_titlebar_search).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
		gameContest = (GameContest) getIntent().getSerializableExtra("contest");
		position = getIntent().getIntExtra("position", -1);
		int all = getIntent().getIntExtra("all",-1);
		groupMatch = (FirstStateFragment.GroupMatch) getIntent().getSerializableExtra("GroupMatch");
		// All four extras are required, and -1 marks a missing int; the activity closes before any
		// view is touched.
		if (position == -1 || gameContest == null || groupMatch == null || all == -1) {
			finish();
			return;
		}
		TextView mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(gameContest.name);
		globalScroll = (SideScrollView) findViewById(R.id.globalScroll);
		TextView name = (TextView) findViewById(R.id.name);
		// For example, position 0, four opponents and all = 6 gives "第1组4人(共6组)". The count comes
		// from the GroupMatch passed in, before the reply refills it.
		name.setText("第" + (position + 1) + "组" + groupMatch.opps.size() + "人(共" + all  +"组)");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screeenWidth = dm.widthPixels;
		loadData();
		// The listener stays registered and fires on every layout pass. The guard also needs
		// matches to be filled, which means the callback has reached createView and names exists.
		globalScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//之所以放到这里进行绘制topTitle是因为等待命名视图全部绘制完成之后才开始绘制topTitle，要不然FirstStagRecordActivity.this.names的高度，在没有绘制完成的话是0，topTitle就绘制不出来。
				if (topTitle == null && matches.size() > 0) {
					createSlide();
				}
			}
		});
	}

	/**
	 * Requests stage 0 and the 1-based group serial with a progress dialog and no built-in toast;
	 * mCallback handles both success and failure. onActivityResult calls this again to refresh.
	 */
	public void loadData() {
		Load mLoad = new Load(this);
		mLoad.ifShowToast(false);
		mLoad.setProgressDialogVisiility(true);
		RequestRoundAgainstGroupDetail request = new RequestRoundAgainstGroupDetail();
		request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		request.mContestId = gameContest.id;
		request.stage = 0;
		request.groupSerial = position + 1;
		mLoad.load(request, mCallback);
	}

	/**
	 * Success is judged from the JSON "result" flag, not from ifSuccess. A false flag or any parse
	 * exception falls through to the failure toast and closes the activity.
	 */
	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean ifSuccess, String result) {
			try {
				JSONObject data = new JSONObject(result);
				// Cleared before the flag is checked, so a failed reply also leaves the list
				// empty.
				groupMatch.opps.clear();
				if (data.getBoolean("result")) {
					canScore = data.getJSONObject("data").optBoolean("canScore");
					// The group object is expected to hold keys "1" to "n", one per opponent, each
					// with "opponent" and "matchs". With length 4 the loop reads "1" to "4", and a
					// missing key throws into the failure path.
					data = data.getJSONObject("data").getJSONObject("groupMatch").getJSONObject("" + (position + 1));
					for (int m = 0; m < data.length(); m++) {
						String key = (m + 1) + "";
						FirstStateFragment.Opponent opp = new FirstStateFragment.Opponent();
						JSONObject tempM = data.getJSONObject(key).getJSONObject("matchs");
						JSONObject oppTemp = data.getJSONObject(key).getJSONObject("opponent");
						// isNull is true for an absent key as well as for a JSON null, so each
						// stat falls back to "-" or "-/-" when missing or empty.
						if (!oppTemp.isNull("score")) {
							opp.score = oppTemp.getString("score");
						}
						if (TextUtils.isEmpty(opp.score)) {
							opp.score = "-";
						}
						if (!oppTemp.isNull("rank")) {
							opp.rank = oppTemp.getString("rank");
						}
						if (TextUtils.isEmpty(opp.rank)) {
							opp.rank = "-";
						}
						if (!oppTemp.isNull("winLoseCount")) {
							opp.chang = oppTemp.getString("winLoseCount");
						}
						if (TextUtils.isEmpty(opp.chang)) {
							opp.chang = "-/-";
						}
						if (!oppTemp.isNull("winLoseRound")) {
							opp.ju = oppTemp.getString("winLoseRound");
						}
						if (TextUtils.isEmpty(opp.ju)) {
							opp.ju = "-/-";
						}
						if (!oppTemp.isNull("winLoseScore")) {
							opp.fen = oppTemp.getString("winLoseScore");
						}
						if (TextUtils.isEmpty(opp.fen)) {
							opp.fen = "-/-";
						}
						opp.id = oppTemp.getString("id");
						opp.name = oppTemp.getString("name");
						groupMatch.opps.add(opp);

						// Each entry of "matchs" is one match of this opponent. The same match
						// listed under the other opponent with the same Opponent1/Opponent2 order
						// maps to the same key and replaces the earlier copy.
						Iterator<?> i = tempM.keys();
						while (i.hasNext()) {
							String key1 = (String) i.next();
							JSONObject matchM = tempM.getJSONObject(key1);
							Match match = Match.createFromJson(matchM.getJSONObject("Match"));
							// Accepts either "Venue" or "venue"; any failure here is swallowed,
							// leaving venue as createFromJson set it. A literal "null" text is
							// cleared to empty.
							try {
								JSONObject ven;
								if (matchM.has("Venue")) {
									ven = matchM.getJSONObject("Venue");
								} else {
									ven = matchM.getJSONObject("venue");
								}
								match.venue = ven.optString("number");
								if ("null".equals(match.venue)) {
									match.venue = "";
								}
							} catch (Exception e) {
							}
							match.label = gameContest.name;
							match.opponent1 = Opponent.createFromJson(matchM.getJSONObject("Opponent1"));
							match.opponent2 = Opponent.createFromJson(matchM.getJSONObject("Opponent2"));
							// A MatchResult with a non-null id counts as played: the result, its
							// round details and its time are parsed. A MatchResult whose id is
							// null contributes only its time, which is kept as the scheduled date.
							if (matchM.has("MatchResult") && !matchM.getJSONObject("MatchResult").isNull("id")) {
								match.result = MatchResult.createFromJson(matchM.getJSONObject("MatchResult"));
								if(!matchM.isNull("MatchResultDetail")){
									JSONArray detailArray = matchM.getJSONArray("MatchResultDetail");
									if(detailArray != null && detailArray.length() > 0) {
										int length = detailArray.length();
										for(int i1 = 0; i1 < length; i1 ++){
											MatchRoundDetail detail = MatchRoundDetail.createFromJson(detailArray.optJSONObject(i1));
											match.result.details.add(detail);
										}
									}
								}
								// kk is the 1-24 hour field. Strings of five characters or fewer
								// are skipped, and parse errors leave the date unset.
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
								String time = matchM.getJSONObject("MatchResult").optString("time");
								if (time != null && time.length() > 5) {
									try {
										match.scheduledEndDate = format.parse(time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							} else if (matchM.has("MatchResult")) {
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
								String time = matchM.getJSONObject("MatchResult").optString("time");
								if (time != null && time.length() > 5) {
									try {
										match.scheduledEndDate = format.parse(time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
							// For opponent ids 12 and 34 the key is "12:34".
							matches.put(match.opponent1.id + ":" + match.opponent2.id, match);
						}
					}

					// Returning here skips the failure toast below.
					createView();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(FirstStagRecordActivity.this, "加载数据失败", Toast.LENGTH_LONG).show();
			finish();
		}
	};

	private void createSlide() {
		int largeWidth = Utils.dip2px(FirstStagRecordActivity.this, 60);//index+姓名
		int middleWidth = Utils.sp2px(FirstStagRecordActivity.this, 40);//序号
		// Columns are at least 60dp but widen so that up to five fit beside the number column. For
		// example, a 1080px screen, a 120px number column and 4 opponents give (1080 - 120) / 4 =
		// 240, minus the 1.25dp gap.
		int min = (screeenWidth - middleWidth) / (groupMatch.opps.size() > 5 ? 5 : groupMatch.opps.size()) - Utils.dip2px(FirstStagRecordActivity.this, 1.25f);
		largeWidth = largeWidth > min ? largeWidth : min;
		// The extra 1dp makes each header column as wide as a grid cell plus its 1dp separator,
		// which createView adds as a separate view.
		largeWidth = largeWidth + Utils.dip2px(this, 1);
		topTitle = new LinearLayout(FirstStagRecordActivity.this);//顶部姓名排列部分 + 序号
		topTitle.setOrientation(LinearLayout.HORIZONTAL);
		// Zero before the names row has been laid out, which is why this runs from the layout
		// listener.
		int height = names.getHeight();
		int width = Utils.sp2px(FirstStagRecordActivity.this,40);
		View title = View.inflate(this, R.layout.first_record_title, null);
		//设置左上角不动部分的宽和高
		globalScroll.setTitleView(title, width + Utils.dip2px(this, 1), height + width + Utils.dip2px(this, 1));
		LinearLayout.LayoutParams tempLp1 = new LinearLayout.LayoutParams(largeWidth,Utils.dip2px(FirstStagRecordActivity.this,1));//分割条
		LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(largeWidth, middleWidth);
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			LinearLayout lin1 = new LinearLayout(this);//姓名+序号
			lin1.setOrientation(LinearLayout.VERTICAL);
			LinearLayout lin = new LinearLayout(this);//姓名
			lin.setOrientation(LinearLayout.HORIZONTAL);
			lin.setGravity(Gravity.CENTER_HORIZONTAL);
			// The empty string is written back into the shared opponent, so createView and this
			// method split the same text.
			if(groupMatch.opps.get(i).name == null) {
				groupMatch.opps.get(i).name = "";
			}
			// Names are split on commas, and only the first part gets a trailing comma. "A,B"
			// shows as "A," and "B", so a pair stays readable on wrapped labels.
			String[] namesT = groupMatch.opps.get(i).name.split(",");;
			int pading = Utils.dip2px(this,5);
			for(int j = 0;j<namesT.length;j++) {
				TextView name = (TextView) View.inflate(this,R.layout.label111,null);
				name.setMaxLines(30);
				name.setText(namesT[j] + (namesT.length > 1 && j == 0 ? "," : ""));
				LinearLayout.LayoutParams arrawLp11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				arrawLp11.leftMargin = pading;
				arrawLp11.rightMargin = pading;
				arrawLp11.bottomMargin = pading;
				lin.addView(name, arrawLp11);
			}
			// Forcing the measured names height keeps the frozen header the same height as the
			// scrolled one underneath.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(largeWidth,height);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lin1.addView(lin,lp);
			TextView name = new TextView(FirstStagRecordActivity.this);//序号
			name.setText(i + 1 + "");
			name.setBackgroundColor(0xff222338);
			name.setTextColor(0xffffffff);
			name.setGravity(Gravity.CENTER);
			lin1.addView(name,tempLp);
			View split = new View(FirstStagRecordActivity.this);
			split.setBackgroundColor(0xffffffff);
			lin1.addView(split,tempLp1);
			topTitle.addView(lin1);
		}
		topTitle.setBackgroundColor(0xffffffff);
		globalScroll.setTopView(topTitle);

		// Left numbers are middleWidth tall, each with a 1dp separator, matching the grid rows and
		// the separators between them.
		View leftTitle = View.inflate(this, R.layout.first_record_left_title, null);//左侧序号列
		LinearLayout leftContent = (LinearLayout) leftTitle.findViewById(R.id.no_layout);
		tempLp = new LinearLayout.LayoutParams(middleWidth , middleWidth);
		tempLp1 = new LinearLayout.LayoutParams(middleWidth,Utils.dip2px(FirstStagRecordActivity.this,1));
		for(int i = 0; i < groupMatch.opps.size(); i ++) {
			TextView name = new TextView(FirstStagRecordActivity.this);
			name.setText((i + 1) + "");
			name.setTextColor(0xffffffff);
			name.setGravity(Gravity.CENTER);
			leftContent.addView(name, tempLp);
			View split = new View(FirstStagRecordActivity.this);
			split.setBackgroundColor(0xffffffff);
			leftContent.addView(split,tempLp1);
		}
		globalScroll.setLeftView(leftTitle);
	}

	/**
	 * Rebuilds the grid from scratch after clearing the scroll view, so a reload replaces the old
	 * table.
	 */
	private void createView() {
		globalScroll.clearView();
		int largeWidth = Utils.dip2px(FirstStagRecordActivity.this, 60);//index+姓名
		int middleWidth = Utils.sp2px(FirstStagRecordActivity.this, 40);//序号
		int smallWidth = Utils.dip2px(FirstStagRecordActivity.this, 25);
		// Same width rule as createSlide but without the extra 1dp, since separators are separate
		// views here.
		int min = (screeenWidth - middleWidth) / (groupMatch.opps.size() > 5 ? 5 : groupMatch.opps.size()) - Utils.dip2px(FirstStagRecordActivity.this, 1.25f);
		largeWidth = largeWidth > min ? largeWidth : min;
		LinearLayout all = new LinearLayout(this);
		all.setOrientation(LinearLayout.VERTICAL);
		globalScroll.setContentView(all);

		names = new LinearLayout(this);
		names.setBackgroundColor(0xffffffff);
		all.addView(names);
		LinearLayout.LayoutParams tempLp;
		// The arrow cell spans the number column and its separator so the names start above the
		// first grid column.
		tempLp = new LinearLayout.LayoutParams(Utils.dip2px(FirstStagRecordActivity.this, 1) + middleWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		tempLp.gravity = Gravity.CENTER_HORIZONTAL;

		ImageView arrow = new ImageView(this);
		arrow.setImageResource(R.drawable.arrow_red);
		LinearLayout temp = new LinearLayout(this);
		temp.setPadding(0, 0, 0, Utils.dip2px(FirstStagRecordActivity.this, 11));
		temp.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams arrawLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		names.setGravity(Gravity.BOTTOM);
		temp.addView(arrow, arrawLp);
		names.addView(temp, tempLp);

		for (int i = 0; i < groupMatch.opps.size(); i++) {
			LinearLayout lin = new LinearLayout(this);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			lin.setGravity(Gravity.CENTER_HORIZONTAL);
			if(groupMatch.opps.get(i).name == null) {
				groupMatch.opps.get(i).name = "";
			}
			String[] namesT = groupMatch.opps.get(i).name.split(",");;
			int pading = Utils.dip2px(this,5);
			for(int j = 0;j<namesT.length;j++) {
				TextView name = (TextView) View.inflate(this,R.layout.label111,null);
				name.setMaxLines(30);
				name.setText(namesT[j] + (namesT.length > 1 && j == 0 ? "," : ""));
				LinearLayout.LayoutParams arrawLp11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				arrawLp11.leftMargin = pading;
				arrawLp11.rightMargin = pading;
				arrawLp11.bottomMargin = pading;
				lin.addView(name, arrawLp11);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(largeWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			names.addView(lin, lp);
		}

		LinearLayout second = new LinearLayout(this);
		second.setGravity(Gravity.TOP);
		second.setBackgroundColor(0xff222338);
		second.setOrientation(LinearLayout.HORIZONTAL);
		all.addView(second);

		TextView label = new TextView(FirstStagRecordActivity.this);
		label.setText("赛号\n对阵");
		label.setTextColor(0xffffffff);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tempLp1 = new LinearLayout.LayoutParams(middleWidth, middleWidth);
		// The negative top margin pulls the "赛号/对阵" label up by 8dp inside the number row.
		tempLp1.topMargin = Utils.dip2px(FirstStagRecordActivity.this, 8) * -1;
		second.addView(label, tempLp1);
		View split = new View(FirstStagRecordActivity.this);//名称和第一个数字的分割条
		split.setBackgroundColor(0xffffffff);
		LinearLayout.LayoutParams tempLp2 = new LinearLayout.LayoutParams(Utils.dip2px(FirstStagRecordActivity.this, 1), middleWidth);
		second.addView(split, tempLp2);
		LinearLayout.LayoutParams tempLp3 = new LinearLayout.LayoutParams(largeWidth, middleWidth);//第一行第一个赛号
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			TextView name = new TextView(FirstStagRecordActivity.this);
			name.setText((i + 1) + "");
			name.setTextColor(0xffffffff);
			name.setGravity(Gravity.CENTER);
			second.addView(name, tempLp3);
		}

		View split1 = new View(FirstStagRecordActivity.this);//第二层分割条
		split1.setBackgroundColor(0xffffffff);
		LinearLayout.LayoutParams tempLp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(FirstStagRecordActivity.this,1));
		all.addView(split1,tempLp4);

		tempLp3 = new LinearLayout.LayoutParams(middleWidth , middleWidth);
		LinearLayout.LayoutParams tempLp21 = new LinearLayout.LayoutParams(largeWidth , middleWidth);
		LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(Utils.dip2px(FirstStagRecordActivity.this,1),middleWidth);
		LinearLayout.LayoutParams splitLp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(FirstStagRecordActivity.this,1));
		// Row i is one opponent and column j is another; the cell at (i, j) shows their match.
		for(int i = 0; i < groupMatch.opps.size(); i ++) {
			LinearLayout item = new LinearLayout(this);//行
			item.setOrientation(LinearLayout.HORIZONTAL);
			all.addView(item);
			View split11 = new View(FirstStagRecordActivity.this);//行分割条
			split11.setBackgroundColor(0xffffffff);
			all.addView(split11, splitLp1);
			TextView name = new TextView(FirstStagRecordActivity.this);//序号
			name.setText((i + 1) + "");
			name.setBackgroundColor(0xff222338);
			name.setTextColor(0xffffffff);
			name.setGravity(Gravity.CENTER);
			item.addView(name, tempLp3);
			View split2 = new View(FirstStagRecordActivity.this);//序号和第一场比赛分割条
			split2.setBackgroundColor(0xffffffff);
			item.addView(split2,splitLp);
			for (int j = 0; j < groupMatch.opps.size(); j++) {
				View cell;
				// The diagonal pairs an opponent with itself and is left as a blank view.
				if (j == i) {//对角线部分
					cell = new View(FirstStagRecordActivity.this);
				} else {
					Match match = matches.get(groupMatch.opps.get(j).id + ":" + groupMatch.opps.get(i).id);
					if (match == null) {
						match = matches.get(groupMatch.opps.get(i).id + ":" + groupMatch.opps.get(j).id);
					}

					boolean isFinish;
					// A match counts as finished exactly when a result was parsed for it.
					if (match.result != null) {
						isFinish = true;
					} else {
						isFinish = false;
					}

					cell = View.inflate(FirstStagRecordActivity.this, R.layout.record_table_item, null);
					cell.findViewById(R.id.item_finish).setVisibility(isFinish ? View.VISIBLE : View.GONE);
					TextView times = (TextView) cell.findViewById(R.id.times);
					times.setVisibility(isFinish ? View.GONE : View.VISIBLE);

					if (isFinish) {
						boolean win;
						// The cell shows 胜 unless the row opponent i is the recorded winner, so
						// the text is given from the column opponent's side.
						if (TextUtils.equals(groupMatch.opps.get(i).id, match.result.winnerOpponentId + ""))
							win = false;
						else
							win = true;

						TextView result = (TextView) cell.findViewById(R.id.result);
						TextView score = (TextView) cell.findViewById(R.id.scores);

						String left = null, right = null;
						// When both sides gave up, the cell is grey with W-O on both sides.
						// Otherwise the winner's score is placed first: scores 1 and 3 read "3:1"
						// for 胜 and "1:3" for 负, and a one-sided give-up replaces the losing side
						// with W-O.
						if (match.result.is_giveup_1 && match.result.is_giveup_2 ) {
							cell.setBackgroundColor(0xff918d98);
							score.setBackgroundColor(0xff737079);
							result.setText("弃权");
							left = "W-O";
							right = left;
						} else if (win){
							cell.setBackgroundColor(0xfff9b133);
							score.setBackgroundColor(0xffc78e29);
							result.setText("胜");
							left = (match.result.opponent1FinalScore > match.result.opponent2FinalScore ? match.result.opponent1FinalScore : match.result.opponent2FinalScore) + "";
							right = (match.result.opponent1FinalScore < match.result.opponent2FinalScore ? match.result.opponent1FinalScore : match.result.opponent2FinalScore) + "";

							if (match.result.is_giveup_1 || match.result.is_giveup_2) {
								right = "W-O";
							}
						} else {
							cell.setBackgroundColor(0xff4ab2df);
							score.setBackgroundColor(0xff228ece);
							result.setText("负");
							left = (match.result.opponent1FinalScore < match.result.opponent2FinalScore ? match.result.opponent1FinalScore : match.result.opponent2FinalScore) + "";
							right = (match.result.opponent1FinalScore > match.result.opponent2FinalScore ? match.result.opponent1FinalScore : match.result.opponent2FinalScore) + "";

							if (match.result.is_giveup_1 || match.result.is_giveup_2) {
								left = "W-O";
							}
						}

						score.setText(left + ":" + right);
					} else {
						// An unplayed match shows its scheduled date on two lines, or nothing if
						// none was parsed.
						if (match.scheduledEndDate != null) {
							times.setText(new SimpleDateFormat("yyyy-MM-dd\nHH:mm").format(match.scheduledEndDate));
						} else {
							times.setText("");
						}
						cell.setBackgroundColor(0xff68bbe1);
					}
					// Id -2 sends the tap to the matching case in onClick, and the tag carries the
					// Match to record.
					cell.setId(-2);
					cell.setTag(match);
					cell.setOnClickListener(this);
				}
				item.addView(cell, tempLp21);
				View split3 = new View(FirstStagRecordActivity.this);//比赛分割条
				split3.setBackgroundColor(0xffffffff);
				item.addView(split3,splitLp);
			}
		}
		View bottom = View.inflate(this, R.layout.record_bottom, null);//底部
		// Summary cells are one grid column plus its separator wide. The score and rank rows are
		// middleWidth tall and the three win/lose rows are 25dp tall.
		tempLp21 = new LinearLayout.LayoutParams(largeWidth + Utils.dip2px(FirstStagRecordActivity.this, 1),
				middleWidth);
		tempLp3 = new LinearLayout.LayoutParams(largeWidth + Utils.dip2px(FirstStagRecordActivity.this, 1),
				smallWidth);
		LinearLayout scores = (LinearLayout) bottom.findViewById(R.id.all_score);
		LinearLayout chang = (LinearLayout) bottom.findViewById(R.id.chang);
		LinearLayout ju = (LinearLayout) bottom.findViewById(R.id.ju);
		LinearLayout fen = (LinearLayout) bottom.findViewById(R.id.fen);
		LinearLayout index = (LinearLayout) bottom.findViewById(R.id.index);
		// Each opponent adds one cell to each of the five summary rows, in the same order as the
		// grid columns.
		for (int i = 0; i < groupMatch.opps.size(); i++) {
			FirstStateFragment.Opponent opp = groupMatch.opps.get(i);
			TextView score = (TextView) View.inflate(FirstStagRecordActivity.this, R.layout.record_text1, null);
			score.setText(opp.score);
			score.setTextColor(0xff1b1c35);
			scores.addView(score, tempLp21);

			TextView score1 = (TextView) View.inflate(FirstStagRecordActivity.this, R.layout.record_text1, null);
			score1.setText(opp.chang);
			chang.addView(score1, tempLp3);

			TextView score2 = (TextView) View.inflate(FirstStagRecordActivity.this, R.layout.record_text1, null);
			score2.setText(opp.ju);
			ju.addView(score2, tempLp3);

			TextView score3 = (TextView) View.inflate(FirstStagRecordActivity.this, R.layout.record_text1, null);
			score3.setText(opp.fen);
			fen.addView(score3, tempLp3);

			TextView score4 = (TextView) View.inflate(FirstStagRecordActivity.this, R.layout.record_text1, null);
			score4.setText(opp.rank);
			score4.setTextColor(0xff1b1c35);
			index.addView(score4, tempLp21);
		}
		all.addView(bottom);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_titlebar_back : {
				finish();
				break;
			}
			case -2: {
				// Scoring is refused when the server reported canScore false, or did not report
				// it.
				if(!canScore) {
					Toast.makeText(FirstStagRecordActivity.this, "比赛无法录分", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(FirstStagRecordActivity.this, RecordPointsActivity.class);
				Bundle bundle = new Bundle();
				String space = getString(R.string.space);
				Match match = (Match)v.getTag();
				StringBuilder builder = new StringBuilder();
				// The subtitle shows 1-based stage and group-round numbers, the contest name as
				// label, and the group, each joined by the space string.
				builder.append(getString(R.string.stage, match.stage + 1)).append(space).append(match.label).append(space).append(getString(R.string.group, match.group)).append(space).append(getString(R.string.group_round, match.groupRound + 1));
				SectionMatchListItem item = new SectionMatchListItem(match, builder.toString());
				intent.putExtra("match", item);
				intent.putExtras(bundle);
				// The request code tells onActivityResult to reload after this screen closes.
				startActivityForResult(intent, REQUEST_CODE_SINGLE);
				break;
			}
		}
	}

	private final static int REQUEST_CODE_TEAM = 101;
	private final static int REQUEST_CODE_SINGLE = 102;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the single-match screen with result code 100 reloads the data; any
		// other result leaves the table as it is.
		if (requestCode == REQUEST_CODE_SINGLE  && resultCode == 100) {
			loadData();
		}
	}

	/**
	 * Stacks the characters of text vertically, one per line: "ab" becomes "a\nb". Empty text
	 * throws, because the substring end becomes -1.
	 */
	public static String getVeriString(String text) {
		String tmp = "";
		for (char i : text.toCharArray())
			tmp += i + "\n";
		return tmp.substring(0, tmp.length() - 1);
	}
}
