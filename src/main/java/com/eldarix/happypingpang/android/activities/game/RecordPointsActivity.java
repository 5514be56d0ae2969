/*
 * Lets the user record per-round scores for one table-tennis match, or mark one or both players as
 * forfeiting, and then submits the result as JSON. onCreate runs init, which wires the views,
 * reads the match from the intent and builds a PingpangPointsRecord. onLoad then fetches the match
 * again and fills one list row per round. Tapping a row opens the wheel picker, and closing it
 * writes the scores back and recounts rounds won. Submit (tap or device shake) copies the rows
 * into mPointsRecord and runs the round and match dialogs, which end in onSubmit posting the JSON.
 * State is shared through the static PointsRecord.gameType, mAbsentId, mNullId and the
 * mIsInAddState guard.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.MatchLoad;
import com.eldarix.happypingpang.android.activities.utils.MatchFinishDilogHelper;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.activities.utils.NaviHelper;
import com.eldarix.happypingpang.android.activities.utils.RoundFinishDialogHelper;
import com.eldarix.happypingpang.android.adapter.RoundNumberAdapterPort;
import com.eldarix.happypingpang.android.business.GameType;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.PingpangPointsRecord;
import com.eldarix.happypingpang.android.business.PointsRecord;
import com.eldarix.happypingpang.android.business.RequestRecordMatch;
import com.eldarix.happypingpang.android.business.RequestSaveMatch;
import com.eldarix.happypingpang.android.business.Round;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.Drawables;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.MyImageLoadingListener;
import com.eldarix.happypingpang.android.widget.HorizontalListView;
import com.eldarix.happypingpang.android.widget.wheelview.NumbericWheelAdapter;
import com.eldarix.happypingpang.android.widget.wheelview.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every tappable view and tells them apart by comparing references.
 */
public class RecordPointsActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "RecordPointsActivity";

	/**
	 * One copy of this value goes into a per-round howScores array for each point of a walkover
	 * round built in onSubmit.
	 */
	public static final String DATA_WZ = "wz";

	private RecordPointsActivity mActivity;
	/**
	 * Avatar images are cached both in memory and on disc, so reloading the same player does not
	 * fetch the image again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	private static final int[] ROUND_IMAGE_ARRAY = Drawables.GREEN_SCORE_DRAWABLE;

	private static final int[] SCORE_IMAGE_ARRAY = Drawables.RED_SCORE_DRAWABLE;

	private static final int[] SCORE_SMALL_IMAGE_ARRAY = Drawables.RED_SCORE_DRAWABLE;

	/** 第一选手弃权 **/
	private static final int OPPONENT1_ABSENT = 1;
	/** 第二选手弃权 **/
	private static final int OPPONENT2_ABSENT = 2;
	/** 双方选手弃权 **/
	private static final int OPPONENT_12_ABSENT = 3;

	/**
	 * Created only in initData when both opponents exist and left null otherwise, which is why
	 * most scoring paths check it for null first.
	 */
	public PointsRecord mPointsRecord;

	private Match match;

	private TextView mTextView_Back;

	private TextView mTextView_Title;

	private TextView mTextView_Submit;

	private RelativeLayout mRelativeLayout_Titlebar;

	private TextView mTextView_LeftPlayerName_Port;

	private TextView mTextView_LeftPlayerCredits_Port;

	private TextView mTextView_RightPlayerName_Port;

	private TextView mTextView_RightPlayerCredits_Port;

	private ImageView mImageView_LeftPlayerHead_Port;

	private ImageView mImageView_RightPlayerHead_Port;

	private ImageView mImageView_LeftPlayerScoreCancel_Port;

	private ImageView mImageView_RightPlayerScoreCancel_Port;

	private ListView mListView_Data_Port;

	private RelativeLayout mRelativeLayout_Score;

	private ImageView mImageView_LeftPlayerAbsent_Port;

	private ImageView mImageView_RightPlayerAbsent_Port;

	private ImageView mImageView_LeftPlayerServe_Port;

	private ImageView mImageView_RightPlayerServe_Port;

	private TextView contest_label;

	private ImageView left_score_fast;
	private ImageView right_score_fast;

	/**
	 * 选手弃权状态
	 */
	private int mAbsentId = -1;
	/**
	 * Copy of mAbsentId taken right after the server data is applied; onBackPressed compares
	 * against it to tell whether the forfeit marks were changed on this screen.
	 */
	private int mAbsentIdOld;
	/**
	 * -1 when both opponents exist; 1 when opponent1 is null, 2 when opponent2 is null and 3 when
	 * both are null. setPlayerAbsent keeps scoring disabled unless it is -1.
	 */
	private int mNullId = -1;

	/** 底部轮数选择布局 **/
	private LinearLayout mLinearLayout_RoundPickerLayer_Port;

	/** 轮数列表 **/
	private HorizontalListView mListView_RoundPicker_Port;

	/**
	 * Re-entry guard for addScore. It is set when a point is taken and cleared by setScoreImage
	 * when the round is still open, or by a button on the round or match dialog.
	 */
	private boolean mIsInAddState = false;

	private LinearLayout mLinearLayout_WheelCover;

	private RelativeLayout mRelativeLayout_WheelContent;

	private WheelView mWheelView_LeftScore;

	private WheelView mWheelView_RightScore;

	private NumbericWheelAdapter mScoreAdapter;

	private NumbericWheelAdapter mRoundAdapter;

	private TextView mButton_ScoreCancel;

	private TextView mButton_ScoreSure;

	/**
	 * Wheel mode that edits the two points of the selected list row.
	 */
	private static final int FLAG_PICK_SCORE = 1;

	private static final int FLAG_PICK_ROUND = 2;

	/**
	 * Mode the wheel was last opened with, so the cancel and OK buttons close it in the same mode.
	 */
	private int mFlagWheelPicker;

	private TextView mTextView_PointsWheelTitle;

	/**
	 * Non-null once the match request has been sent; init and onCheckDisplayNavi both test it so
	 * only one request goes out. onDestroy cancels it.
	 */
	private MatchLoad mLoad;

	private SectionMatchListItem mSectionListItem;

	private NaviHelper mNaviHelper;

	private Animation mWheelUpAnimation;

	private Animation mWheelDownAnimation;

	private Animation mRightInAnimation;

	private Animation mLeftOutAnimation;

	private Animation mDownAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.record_points);

		mActivity = this;

		LocalLog.i(TAG, "onCreate");

		// Obtained before init because initData starts avatar loads through it.
		mImageCacheManager = ImageLoader.getInstance();

		// onResume registers the shake listener with this manager, and onPause unregisters it.
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

		current_time = (TextView) findViewById(R.id.current_time);
		current_step = (TextView) findViewById(R.id.current_step);

		left_score_fast = (ImageView) findViewById(R.id.left_score_fast);
		right_score_fast = (ImageView) findViewById(R.id.right_score_fast);

		// In this pattern kk is the hour of the day from 1 to 24, so midnight shows as 24.
		current_time.setText(new SimpleDateFormat("yyyy-MM-dd kk:mm")
				.format(new Date()));

		loadAnim();

		init();
	}

	/**
	 * The order matters: views must exist before initWheelView styles the wheels, and parse must
	 * set mSectionListItem before initData reads it.
	 */
	private void init() {
		findViews();
		initWheelView();
		parse();
		initData();
		// initData has already called finish when the intent carried no match, so nothing else is
		// set up.
		if (match == null) {
			return;
		}

		// onOrientationChanged ends in onCheckDisplayNavi, which may already start onLoad; the
		// mLoad check below keeps a second request from going out.
		onOrientationChanged(getResources().getConfiguration());
		if (mNaviHelper != null && mNaviHelper.ifNaviViewShow()) {
			mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
			mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
		} else {
			if (mLoad == null) {
				onLoad();
			}
		}
	}

	/**
	 * Called only after the match data has loaded, so totalRoundCount is final. The round wheel
	 * runs from 0 to the number of wins that decides the match; for example, 5 rounds give 5 / 2 +
	 * 1 = 3.
	 */
	private void intWheelScoreAdapter() {
		Resources resources = getResources();

		int max = resources.getInteger(R.integer.max_score_in_round);
		int min = resources.getInteger(R.integer.min_score_in_round);

		mScoreAdapter = new NumbericWheelAdapter(max, min);

		int maxRound = PointsRecord.gameType.totalRoundCount / 2 + 1;
		int minRound = 0;

		mRoundAdapter = new NumbericWheelAdapter(maxRound, minRound);
	}

	private void onLoad() {
		// The request names the match by id and stage. The callback merges the reply into the
		// match taken from the intent instead of replacing it.
		mLoad = new MatchLoad(mActivity);

		RequestRecordMatch request = new RequestRecordMatch();
		request.mMatchId = mSectionListItem.match.id;
		request.mStage = mSectionListItem.match.stage;

		mLoad.request(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				if (ifSuccess) {
					LocalLog.i(TAG, "******");
                    try{
					JSONObject json = new JSONObject(result);
					JSONObject matchJson = json.optJSONObject("match");
					Match m = Match.createFromJson(matchJson);
					if (match != null) {
						// Avatars are matched by opponent id, not by position, so the right side
						// is updated even if the server lists the two opponents the other way
						// round. Only avatars and the result are taken from the reply.
						if (m.opponent1!=null&&match.opponent1!=null&&match.opponent1.id == m.opponent1.id) {
							match.opponent1.user.profile.avatar = m.opponent1.user.profile.avatar;
						} else if (m.opponent2!=null&&match.opponent1!=null&&match.opponent1.id == m.opponent2.id) {
							match.opponent1.user.profile.avatar = m.opponent2.user.profile.avatar;
						}
						if (m.opponent1!=null&&match.opponent2!=null&&match.opponent2.id == m.opponent1.id) {
							match.opponent2.user.profile.avatar = m.opponent1.user.profile.avatar;
						} else if (m.opponent2!=null&&match.opponent2!=null&&match.opponent2.id == m.opponent2.id) {
							match.opponent2.user.profile.avatar = m.opponent2.user.profile.avatar;
						}
						if (m.result != null)
							match.result = m.result;
					}

					// The values come from the local match and are written into the static
					// gameType; the wheel adapters and the round list read them next.
					if (mPointsRecord != null) {
						PointsRecord.gameType.typeName = match.message;
						PointsRecord.gameType.totalRoundCount = match.rounds;
					}

					// An opponent id of 0 is treated as an empty slot. The dialog cannot be
					// cancelled, so its only exit is submitting.
					if (match.opponent1 != null && match.opponent2 != null
							&& (match.opponent1.id==0||match.opponent2.id==0)) {
						String message = null;
						
						// Both slots empty: the message joins both names with the forfeit suffix
						// removed.
						if(match.opponent1.id==0&&match.opponent2.id==0){
							message = new StringBuilder(match.opponent_one.replace("(弃权)","")).append("  ").append(match.opponent_two.replace("(弃权)","")).append("弃权，直接提交比分").toString();
						}else{
							// A status starting with giveup_ means the empty side forfeited, and
							// that side is named; any other status is reported as a bye.
							if (match.status.startsWith("giveup_")) {
								String name = null;
								if (match.opponent1.id==0) {
									name = match.opponent_one;
								}else {
									name = match.opponent_two;
								}
								if (!TextUtils.isEmpty(name))
									name = name.replace("(弃权)", "");

								message = name + "弃权，直接提交比分";
							} else {
								message = "比赛轮空，直接提交比分";
							}
						}

						new AlertDialog.Builder(RecordPointsActivity.this)
								.setTitle(R.string.app_name)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton("提交",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												onSubmit();
											}
										}).show();
						return;
					} else {
						// The wheel adapters are built here so they use the totalRoundCount that
						// was just set.
						intWheelScoreAdapter();

						setSelectedRound(0);

						if (match.opponent1 != null && match.opponent1.user!=null) {
							String image = match.opponent1.user.profile.avatar;
						}

						if (match.opponent2 != null && match.opponent2.user!=null) {
							String image = match.opponent2.user.profile.avatar;
						}

						// One row per round, prefilled from any stored result details.
						refreshRecordList(PointsRecord.gameType.totalRoundCount);

						// In the giveups list, 1 is the left player and 2 the right.
						// setPlayerAbsent toggles the mark, so each side is toggled exactly once
						// here.
						List<Integer> abstentions = match.result != null ? match.result.giveups : null;
						if (abstentions != null && abstentions.size() > 0) {
							if (abstentions.contains(1)) {
								setPlayerAbsent(mImageView_LeftPlayerAbsent_Port);
							}
							if (abstentions.contains(2)) {
								setPlayerAbsent(mImageView_RightPlayerAbsent_Port);
							}
						}

						// Snapshot taken after any stored forfeits are applied, so that
						// onBackPressed only treats later changes as unsaved.
						mAbsentIdOld = mAbsentId;
					}
				} catch(JSONException e){
				    e.printStackTrace();}
					// Reached after a successful reply, including one that failed to parse; it
					// shows the bye dialog when the intent's match lacks an opponent.
					ifMatchBye();
				} else {
					// When the server gives a message, the alert's button closes the activity. The
					// toast that follows is shown whether or not the alert appears.
					String message = mLoad.errorMessage();
					if (message != null && message.length() > 0) {
						DialogHelper.showAlertPositive(mActivity,
								getString(R.string.alert), message,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										finish();
									}
								});
					}

					Toast.makeText(mActivity, R.string.match_setup_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Row i gets round number i + 1 and the i-th stored detail when there is one. For example, 5
	 * rounds with 3 details leave rows 4 and 5 at 0:0. The new adapter replaces the field that the
	 * list click handler, the wheel and submit all read.
	 */
	private void refreshRecordList(int round_count) {
		List<FastRecordBean> l = new ArrayList<RecordPointsActivity.FastRecordBean>();
		for (int i = 0; i < round_count; i++) {
			FastRecordBean bean = new FastRecordBean();
			bean.round_count = i + 1;

			if (match.result != null && match.result.details != null
					&& match.result.details.size() > i) {
				MatchRoundDetail detail = match.result.details.get(i);
				bean.leftPoint = detail.opponent1Score;
				bean.rightPoint = detail.opponent2Score;
			}
			l.add(bean);
		}

		adapter = new FastRecordAdapter(this, l);

		mListView_Data_Port.setAdapter(adapter);
	}

	private int getMaxRound() {

		int max = 0;
		int rounds = match.rounds;
		// Starts from the wins needed to take the match; for example, 5 rounds gives 3.
		int winRound = rounds / 2 + 1;
		max = winRound;

		if (mPointsRecord != null) {
			int[] roundScores = mPointsRecord.getRoundScore();
			// Each round the trailing player has won pushes the limit up by one; for example,
			// round wins of 2:1 give 1 + 3 = 4. The limit is never below the number of rounds
			// already recorded.
			int scorePlus = Math.min(roundScores[0], roundScores[1]);
			max = scorePlus + winRound;

			max = Math.max(max, mPointsRecord.roundList.size());
		}

		return max;
	}

	private void setSelectedRound(int selectedPosition) {
	}

	/**
	 * 指定的轮是否有效（已完成） 该轮数比分录入完毕不包括无效轮数（即0:0）
	 */
	public boolean ifRoundFinish(int roundNumber) {
		// True only when the round at that index reports a winner. An index outside the list
		// throws, the exception is logged, and the result is false.
		if (mPointsRecord != null) {
			List<Round> rounds = mPointsRecord.roundList;
			try {
				Round round = rounds.get(roundNumber);
				int roundIfFinish = round.ifRoundFinish();
				if (roundIfFinish != -1) {
					return true;
				}
			} catch (Exception e) {
				LocalLog.e(TAG, "exception", e);
			}
		}

		return false;
	}

	private void initWheelView() {
		Resources resources = mActivity.getResources();

		// Both wheels share the same dimension resources and show 7 items, so the two columns line
		// up.
		int textSize = (int) resources
				.getDimension(R.dimen.textsize_in_wheelview);
		int additionalItemHeight = (int) resources
				.getDimension(R.dimen.additional_item_height_in_wheelview);
		int additionalItemSpace = (int) resources
				.getDimension(R.dimen.additional_item_space_in_wheelview);
		int padding = (int) resources.getDimension(R.dimen.padding_in_wheelview);
		int labelOffset = (int) resources
				.getDimension(R.dimen.label_offset_in_wheelview);

		mWheelView_LeftScore.setTextSize(textSize);
		mWheelView_LeftScore.setAdditionalItemHeight(additionalItemHeight);
		mWheelView_LeftScore.setAdditionalItemSpace(additionalItemSpace);
		mWheelView_LeftScore.setPadding(padding);
		mWheelView_LeftScore.setLabelOffset(labelOffset);
		mWheelView_LeftScore.setVisibleItems(7);

		mWheelView_RightScore.setTextSize(textSize);
		mWheelView_RightScore.setAdditionalItemHeight(additionalItemHeight);
		mWheelView_RightScore.setAdditionalItemSpace(additionalItemSpace);
		mWheelView_RightScore.setPadding(padding);
		mWheelView_RightScore.setLabelOffset(labelOffset);
		mWheelView_RightScore.setVisibleItems(7);
	}

	private TextView current_step, current_time;

	private FastRecordAdapter adapter;

	private void findViews() {
		mRelativeLayout_Titlebar = (RelativeLayout) findViewById(R.id.relative_titlebar);
		mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
		// The back button is labelled as cancel on this screen.
		mTextView_Back.setText(R.string.cancel);
		mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
		mTextView_Submit = (TextView) findViewById(R.id.bar_tv_submit);

		mTextView_Back.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);

		contest_label = (TextView) findViewById(R.id.contest_label);

		// portrait
		mPortraitView = findViewById(R.id.portrait_view);

		mTextView_LeftPlayerName_Port = (TextView) findViewById(R.id.tv_left_player_name_port);
		mTextView_LeftPlayerName_Port.setOnClickListener(this);
		mTextView_LeftPlayerCredits_Port = (TextView) findViewById(R.id.tv_left_player_credits_port);
		mTextView_RightPlayerCredits_Port = (TextView) findViewById(R.id.tv_right_player_credits_port);

		mTextView_RightPlayerName_Port = (TextView) findViewById(R.id.tv_right_player_name_port);
		mTextView_RightPlayerName_Port.setOnClickListener(this);

		mImageView_LeftPlayerHead_Port = (ImageView) findViewById(R.id.iv_left_player_head_port);
		mImageView_LeftPlayerHead_Port.setOnClickListener(this);
		mImageView_RightPlayerHead_Port = (ImageView) findViewById(R.id.iv_right_player_head_port);
		mImageView_RightPlayerHead_Port.setOnClickListener(this);
		mImageView_LeftPlayerScoreCancel_Port = (ImageView) findViewById(R.id.iv_left_score_cancel_port);
		mImageView_LeftPlayerScoreCancel_Port.setOnClickListener(this);
		mImageView_RightPlayerScoreCancel_Port = (ImageView) findViewById(R.id.iv_right_score_cancel_port);
		mImageView_RightPlayerScoreCancel_Port.setOnClickListener(this);

		mListView_Data_Port = (ListView) findViewById(R.id.lv_data_port1);

		mRelativeLayout_Score = (RelativeLayout) findViewById(R.id.relative_score);

		mImageView_LeftPlayerAbsent_Port = (ImageView) findViewById(R.id.iv_left_player_abstention_port);
		mImageView_RightPlayerAbsent_Port = (ImageView) findViewById(R.id.iv_right_player_abstention_port);
		mImageView_LeftPlayerServe_Port = (ImageView) findViewById(R.id.iv_left_serve_port);
		mImageView_RightPlayerServe_Port = (ImageView) findViewById(R.id.iv_right_serve_port);

		mImageView_LeftPlayerAbsent_Port.setOnClickListener(this);
		mImageView_RightPlayerAbsent_Port.setOnClickListener(this);
		mImageView_LeftPlayerServe_Port.setOnClickListener(this);
		mImageView_RightPlayerServe_Port.setOnClickListener(this);

		// Before it selects the tapped row, the handler walks the rows above it. If one of them
		// has no winner under ifRoundFinish(int, int), a toast names that round and the wheel
		// stays closed. For example, rows of 11:5 and 3:2 make a tap on row 3 report round 2.
		mListView_Data_Port.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int ifuncomplet = -1;
				int i = 0;
				for (i = 0; i < adapter.getCount(); i++) {
					// List positions include header views, so the header count is subtracted to
					// get the adapter index.
					if (i == position
							- mListView_Data_Port.getHeaderViewsCount()) {
						// The wheel finds the row to edit through this flag when it opens.
						adapter.getItem(i).isSelect = true;
						break;
					}
					int ifwin = ifRoundFinish(adapter.getItem(i).leftPoint,
							adapter.getItem(i).rightPoint);
					if (ifwin == -1) {
						ifuncomplet = i;
						break;
					}
				}

				if (ifuncomplet != -1 && i < adapter.getCount()) {
					Toast.makeText(RecordPointsActivity.this,
							"第" + (ifuncomplet + 1) + "局尚未完成录分",
							Toast.LENGTH_LONG).show();
				} else {
					// The wheel opens in score mode and is preloaded with the selected row's
					// points.
					setWheelVisibility(true, FLAG_PICK_SCORE, true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		mLinearLayout_RoundPickerLayer_Port = (LinearLayout) findViewById(R.id.linear_round_picker_layer);
		mListView_RoundPicker_Port = (HorizontalListView) findViewById(R.id.lv_round_picker_port);

		mLinearLayout_RoundPickerLayer_Port.setOnClickListener(this);

		// Choosing a valid round jumps to it, unless an earlier round is still unfinished, which
		// raises a toast. Choosing an invalid round runs the match-finish check instead.
		mListView_RoundPicker_Port
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mPointsRecord != null) {
							roundPickerVisibility(View.GONE);
							if (mPointsRecord.ifRoundValid(position)) {
								Round round = mPointsRecord
										.getNextUnFinishedRound();
								if (round != null) {
									int roundNumber = round.roundNumber;

									// roundNumber is 0-based, so the toast shows roundNumber + 1.
									if (roundNumber < position) {
										showToast(
												getString(
														R.string.message_round_not_over,
														roundNumber + 1), 1);
									} else {
										int roundNumberReal = position;
										String sRoundNumber = getResources()
												.getString(
														R.string.round_number,
														roundNumberReal + 1);
										mPointsRecord.setCurrentRound(position);
										setSelectedRound(position);
										setScoreImage(false);
									}
								} else {
									int roundNumberReal = position;
									String sRoundNumber = getResources()
											.getString(
													R.string.round_number,
													roundNumberReal + 1);
									mPointsRecord.setCurrentRound(position);
									setSelectedRound(position);
									setScoreImage(false);
								}
							} else {
								// A result other than -1 is the winner's player id, which
								// onMatchFinish uses.
								int ifFinished = mPointsRecord
										.ifMatchFinish();
								if (ifFinished != -1) {
									onMatchFinish(ifFinished);
								}
							}
						}
					}

				});

		mWheelView_LeftScore = (WheelView) findViewById(R.id.wheelview_left_score);
		mWheelView_RightScore = (WheelView) findViewById(R.id.wheelview_right_score);
		mLinearLayout_WheelCover = (LinearLayout) findViewById(R.id.linear_cover);
		mLinearLayout_WheelCover.setOnClickListener(this);
		mRelativeLayout_WheelContent = (RelativeLayout) findViewById(R.id.relative_wheelview_content);
		mButton_ScoreCancel = (TextView) findViewById(R.id.btn_cancel);
		mButton_ScoreSure = (TextView) findViewById(R.id.btn_ok);
		mTextView_PointsWheelTitle = (TextView) findViewById(R.id.points_wheel_title);
		mButton_ScoreCancel.setOnClickListener(this);
		mButton_ScoreSure.setOnClickListener(this);
	}

	private void parse() {
		Intent intent = getIntent();

		// The bundle form under the key match111 is tried first, and the serialized extra under
		// match is the fallback. The match read here is used everywhere after this point.
		mSectionListItem = SectionMatchListItem.createFromBundle(
				intent.getExtras(), "match111");
		if (mSectionListItem == null) {
			mSectionListItem = (SectionMatchListItem) intent.getSerializableExtra("match");
		}

		match = mSectionListItem.match;
	}
    
	private void updateAvater(User u,boolean isleft){
		if(u!=null){
			// Placeholder shown until the network avatar arrives. A gender of "true" gives the
			// male image, "0" the female one, any other non-empty value male, and an empty value
			// the default image.
			int imgres = R.drawable.user_default_avatar;
			if(!TextUtils.isEmpty(u.profile.gender)){
				if(TextUtils.equals(u.profile.gender,"true")){
					imgres = R.drawable.avater_male;
				}else if(TextUtils.equals(u.profile.gender, "0")){
					imgres = R.drawable.avater_female;
				}else{
					imgres = R.drawable.avater_male;
				}
			}
			if(isleft){
				mImageView_LeftPlayerHead_Port.setImageResource(imgres);
			}else{
				mImageView_RightPlayerHead_Port.setImageResource(imgres);
			}
		}
	}
	
	
	/**
	 * Returns an empty string for a null user and the bye label for a user whose id is 0;
	 * otherwise the name comes from NameUtils.
	 */
	private String getFullName(User user) {
		if (user == null) {
			return "";
		}
        if(user.id==0){
        	return "(轮空)";
        }
		return NameUtils.getFullName(user);
	}



	private void initData() {
		// Resets the static gameType before this match's round count is written into it.
		PointsRecord.initGameType();

		Match match = mSectionListItem.match;

		if (match == null) {
			finish();
			return;
		}

		contest_label.setText("快速录分-" + match.label);

		StringBuilder sb = new StringBuilder(
				"" + (match._displayNumber == null ? "" : match._displayNumber))
				.append(" ").append(match.venue == null ? "" : match.venue)
				.append(" 录分");

		mTextView_Title.setText(sb.toString());

		current_step.setText(match.venue);

		Opponent opponent1 = match.opponent1;
		Opponent opponent2 = match.opponent2;

		// Picks the image by adding the score to the id of green_no0, so it relies on the digit
		// drawables having consecutive ids; for example, a score of 3 selects green_no0 + 3.
		if (match.result != null) {
			left_score_fast.setImageResource(R.drawable.green_no0
					+ match.result.opponent1FinalScore);
			right_score_fast.setImageResource(R.drawable.green_no0
					+ match.result.opponent2FinalScore);
		}

		Resources res = getResources();

		// One branch for each combination of present and missing opponents. Each branch fills the
		// name and credit fields and sets mNullId for the missing side.
		if (opponent1 != null && opponent2 != null) {
			String leftPlayerCredit_Port = res.getString(R.string.credits,
					String.valueOf(opponent1.credit));
			String leftPlayerName_Port = getFullName(opponent1.user);

			String rightPlayerCredit_Port = res.getString(R.string.credits,
					String.valueOf(opponent2.credit));
			String rightPlayerName_Port = getFullName(opponent2.user);

			// The only place the points record is created, which ties it to the two opponent ids.
			mPointsRecord = new PingpangPointsRecord(match.id, opponent1.id,
					opponent2.id);
			PointsRecord.gameType.totalRoundCount = match.rounds;

			mTextView_RightPlayerCredits_Port
					.setText(rightPlayerCredit_Port);
			// The left player is the first server until a name is tapped.
			setPlayerServe(mTextView_LeftPlayerName_Port);

			mTextView_LeftPlayerCredits_Port.setText(leftPlayerCredit_Port);
			mTextView_LeftPlayerName_Port.setText(leftPlayerName_Port);
			mTextView_RightPlayerName_Port.setText(rightPlayerName_Port);

			updateAvater(opponent1.user, true);
			updateAvater(opponent2.user, false);
			// The load is asynchronous; ImageCacheCallback replaces the placeholder on the side
			// given by its position.
			mImageCacheManager.loadImage(opponent1.user.profile.avatar, options, new ImageCacheCallback(
					ImageCacheCallback.LEFT_POSITION));
			mImageCacheManager.loadImage(opponent2.user.profile.avatar, options, new ImageCacheCallback(
					ImageCacheCallback.RIGHT_POSITION));
		} else if (opponent1 == null && opponent2 == null) {
			mTextView_LeftPlayerCredits_Port.setText("");
			mTextView_RightPlayerCredits_Port.setText("");
			mTextView_LeftPlayerName_Port.setText(match.opponent_one);
			mTextView_RightPlayerName_Port.setText(match.opponent_two);
			mNullId = 3;
			mImageView_RightPlayerAbsent_Port.setVisibility(View.INVISIBLE);
			mImageView_LeftPlayerAbsent_Port.setVisibility(View.INVISIBLE);
		} else if (opponent1 == null) {
			updateAvater(opponent2.user, false);			
			mImageCacheManager.loadImage(opponent2.user.profile.avatar, options, new ImageCacheCallback(
					ImageCacheCallback.RIGHT_POSITION));

			String credit = res.getString(R.string.credits,
					String.valueOf(opponent2.credit));
			String name = NameUtils.getFullName(opponent2.user);

			mTextView_LeftPlayerName_Port.setText(match.opponent_one);
			mTextView_LeftPlayerCredits_Port.setText("");
			mImageView_LeftPlayerAbsent_Port.setVisibility(View.INVISIBLE);

			mTextView_RightPlayerCredits_Port.setText(credit);
			mTextView_RightPlayerName_Port.setText(name);

			mNullId = 1;
		
		} else if (opponent2 == null) {
			updateAvater(opponent1.user, true);			
			mImageCacheManager.loadImage(opponent1.user.profile.avatar, options, new ImageCacheCallback(
					ImageCacheCallback.LEFT_POSITION));

			String credit = res.getString(R.string.credits,
					String.valueOf(opponent1.credit));
			String name = NameUtils.getFullName(opponent1.user);

			mTextView_RightPlayerName_Port.setText(match.opponent_two);
			mTextView_RightPlayerCredits_Port.setText("");
			mImageView_RightPlayerAbsent_Port.setVisibility(View.INVISIBLE);

			mTextView_LeftPlayerCredits_Port.setText(credit);
			mTextView_LeftPlayerName_Port.setText(name);
			mNullId = 2;
		}

		String sNow = null;

		if (match.scheduledStartDate != null) {
			Date dateNew = match.scheduledStartDate;

			sNow = DateFormat.format("yyyy-MM-dd kk:mm", dateNew).toString();
		}
	}

	/**
	 * 显示比赛轮空的提示框
	 */
	private void showByeDialog() {
		// Confirming submits right away; declining just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.message_match_bye);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				onSubmit();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}

	private void showGiveupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.alert);

		String absentPlayerName = null;

		Match match = mSectionListItem.match;

		// Needs both opponents to be non-null; ifMatchGiveUp checks that before it calls this
		// method.
		if (mAbsentId == OPPONENT1_ABSENT) {
			absentPlayerName = NameUtils.getFullName(match.opponent1.user);
		} else if (mAbsentId == OPPONENT2_ABSENT) {
			absentPlayerName = NameUtils.getFullName(match.opponent2.user);
		} else if (mAbsentId == OPPONENT_12_ABSENT) {
			String opponent1Name = NameUtils.getFullName(match.opponent1.user);
			String opponent2Name = NameUtils.getFullName(match.opponent2.user);

			absentPlayerName = new StringBuilder(String.valueOf(opponent1Name)).append("和")
					.append(opponent2Name).toString();
		}

		// No dialog is shown when no name could be built.
		if (absentPlayerName != null && absentPlayerName.length() > 0) {
			Resources resource = getResources();
			String message = resource.getString(
					R.string.message_match_giveup, absentPlayerName);

			builder.setMessage(message);

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					onSubmit();
				}
			});

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.create().show();
		}
	}

	@Override
	public void onClick(final View v) {
		// Any tap lets a shake submit again; the shake handler sets the flag back after it
		// submits.
		isSubmit = false;
		getResources();
		// A side with no opponent is toggled at once with no dialog; otherwise a confirmation
		// dialog is built.
		if (v == mImageView_LeftPlayerAbsent_Port
				|| v == mImageView_RightPlayerAbsent_Port) {
			Match match = mSectionListItem.match;
			Opponent opponent;
			if (v == mImageView_LeftPlayerAbsent_Port) {
				opponent = match.opponent1;
			} else {
				opponent = match.opponent2;
			}
			if (opponent == null) {
				setPlayerAbsent(v);
				return;
			}
			if (opponent != null) {
				// The selected state of the toggle means that side is already marked as
				// forfeiting.
				boolean hasGiveuped = v.isSelected();

				String name = NameUtils.getName(opponent.user);
				String title;
				title =name;
				// Only the message falls back to the match's text name; the title keeps the name
				// taken from the user.
				if (TextUtils.isEmpty(name)) {
					if (v == mImageView_LeftPlayerAbsent_Port) {
						name = match.opponent_one;
					} else {
						name = match.opponent_two;
					}
				}
				String message;
				if (hasGiveuped) {
					title+=" 不弃权？";
					message = getString(R.string.message_giveup_back);
				} else {
					title+=" 弃权？";
					message = getString(R.string.message_giveup, name);
				}
			
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				
				dialog.setTitle(title);					
				dialog.setMessage(message);
				dialog.setNegativeButton(R.string.cancel,null);
				
				// Undoing a forfeit only toggles the mark. Marking one offers either to mark and
				// submit at once, or only to mark it.
				if (hasGiveuped) {
					dialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener(){
				
						@Override
						public void onClick(DialogInterface dialog,int which) {
							MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
							setPlayerAbsent(v);	
						}});
				} else {
					dialog.setPositiveButton("提交",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
							setPlayerAbsent(v);
							onSubmit();
						}
					});
					dialog.setNeutralButton(R.string.sure,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
							setPlayerAbsent(v);	
						}
					});
				}
				Dialog alert=dialog.create();
				alert.show();
			}
		} else if (v == mTextView_LeftPlayerName_Port
				|| v == mTextView_RightPlayerName_Port) {
			// The tapped player's name makes that player the first server.
			setPlayerServe(v);
		} else if (v == mTextView_Back) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			// Scoring path, used when no forfeit is marked and a points record exists.
			if (mAbsentId == -1 && mPointsRecord != null) {
				boolean isFast = true;

				// The record is rebuilt from the list rows each time, so edits made in the wheel
				// are what gets checked.
				mPointsRecord.clearScore();
				if (isFast) {
					// A missing or empty list gives a data-error toast and stops.
					if (adapter == null || adapter.getCount() == 0) {
						Toast.makeText(mActivity, "数据错误", Toast.LENGTH_LONG)
								.show();
						return;
					}
					mPointsRecord.setScore(adapter.getItem(0).leftPoint,
							adapter.getItem(0).rightPoint);
					// Every later row becomes a new round until the first 0:0 row. For example,
					// rows 11:5, 9:11, 0:0, 0:0 produce two rounds.
					for (int i = 1; i < adapter.getCount(); i++) {

						if (adapter.getItem(i).leftPoint == adapter.getItem(i)
								.rightPoint && adapter.getItem(i).rightPoint == 0)
							break;
						mPointsRecord.addRound(0);
						mPointsRecord.setScore(adapter.getItem(i).leftPoint,
								adapter.getItem(i).rightPoint);
					}
				}
				if (mPointsRecord != null) {
					mPointsRecord.ifMatchFinish();
				}
				// From here the round-finish dialogs decide whether to move on, warn about
				// unfinished rounds or reach the submit step.
				onRoundFinish(true);
			} else {
				// This runs when an absence is marked or no points record exists. If an opponent is missing, the bye dialog
				// takes over submitting.
				if (ifMatchBye())
					return;

				// With both opponents present, forfeits go straight to onSubmit, which builds the
				// walkover data from mAbsentId.
				onSubmit();
			}
		} else if (v == mImageView_LeftPlayerScoreCancel_Port
				|| v == mImageView_RightPlayerScoreCancel_Port) {
			// Either cancel icon undoes the latest point of the current round.
			cancelLatestStep();
		} else if (v == mButton_ScoreCancel) {
			setWheelVisibility(false, mFlagWheelPicker, false);
		} else if (v == mButton_ScoreSure) {
			setWheelVisibility(false, mFlagWheelPicker, true);
		} else if (v == mRelativeLayout_Score) {
			// The score wheel does not open while a forfeit is marked.
			if (mAbsentId == -1) {
				setWheelVisibility(true, FLAG_PICK_SCORE, true);
			}
		} else if (v == mLinearLayout_RoundPickerLayer_Port) {
			roundPickerVisibility(View.GONE);
		}
	}

	private void setPlayerAbsent(View v) {
		// The clicked toggle is flipped first; mAbsentId is then recomputed from both toggles
		// together with any missing opponents.
		boolean ifSelected = !v.isSelected();

		if (v == mImageView_LeftPlayerAbsent_Port) {
			mImageView_LeftPlayerAbsent_Port.setSelected(ifSelected);
		} else if (v == mImageView_RightPlayerAbsent_Port) {
			mImageView_RightPlayerAbsent_Port.setSelected(ifSelected);
		}

		// 设置评分状态
		mAbsentId = -1;

		// Inputs stay enabled only when both opponents exist and no forfeit is marked.
		boolean ifEnable = true;

		if (ifEnable) {
			ifEnable = mNullId == -1;
		}
		
		Match match = mSectionListItem.match;

		boolean ifLeftSelected = mImageView_LeftPlayerAbsent_Port.isSelected();

		boolean ifRightSelected = mImageView_RightPlayerAbsent_Port
				.isSelected();

		// A missing opponent counts as absent as well. For example, with opponent2 null and the
		// left toggle selected, mAbsentId ends at 3.
		if (ifLeftSelected || match.opponent1 == null) {
			mAbsentId = OPPONENT1_ABSENT;
			ifEnable = false;
		} 
		if (ifRightSelected || match.opponent2 == null) {
			if (mAbsentId != -1) {
				mAbsentId = OPPONENT_12_ABSENT;
			} else {
				mAbsentId = OPPONENT2_ABSENT;
			}

			ifEnable = false;
		} 

		setViewEnable(ifEnable);

		Resources res = getResources();
		int normalPadding = (int) res
				.getDimension(R.dimen.points_normal_padding);
		int largePadding = (int) res
				.getDimension(R.dimen.points_large_padding);

		// Closes the wheel without saving. This clears any row selection and recounts the round
		// badges.
		setWheelVisibility(false, FLAG_PICK_SCORE, false);
		
		// Forfeiting sides show the walkover image instead of a round count.
		if (mAbsentId != -1) {
			if (mAbsentId == OPPONENT1_ABSENT) {
				left_score_fast.setImageResource(R.drawable.green_no_wo);
				Opponent opponent = match.opponent1;
			} else if (mAbsentId == OPPONENT2_ABSENT) {
				right_score_fast.setImageResource(R.drawable.green_no_wo);
				Opponent opponent = match.opponent2;
			} else if (mAbsentId == OPPONENT_12_ABSENT) {
				left_score_fast.setImageResource(R.drawable.green_no_wo);
				right_score_fast.setImageResource(R.drawable.green_no_wo);
			}
		} else {
			// 重新设置比分

			if (mPointsRecord != null)
				setScoreImage(true);
		}
	}

	private void setViewEnable(boolean enable) {
		// Toggles every scoring input together. The cancel icons are hidden first and shown again
		// below only when there is something to undo.
		LocalLog.i(TAG, "enable = " + enable);
		mImageView_LeftPlayerServe_Port.setEnabled(enable);
		mImageView_RightPlayerServe_Port.setEnabled(enable);
		mTextView_LeftPlayerName_Port.setEnabled(enable);
		mTextView_RightPlayerName_Port.setEnabled(enable);
		mImageView_LeftPlayerHead_Port.setEnabled(enable);
		mImageView_RightPlayerHead_Port.setEnabled(enable);
		mListView_Data_Port.setEnabled(enable);

		mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
		mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);

		// When enabled, the cancel icon appears on the side of the last point, but only if the
		// current round has started and its last point was not already undone.
		if (enable) {
			if (mPointsRecord != null) {
				if (mPointsRecord.currentRound.ifRoundStart()
						&& !mPointsRecord.currentRound.hasCanceled) {
					int id = mPointsRecord.currentRound.getLastOperation();

					if (id > 0) {
						if (id == mPointsRecord.leftPlayerId) {
							mImageView_LeftPlayerScoreCancel_Port
									.setVisibility(View.VISIBLE);
						} else if (id == mPointsRecord.rightPlayerId) {
							mImageView_RightPlayerScoreCancel_Port
									.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
				mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setPlayerServe(View v) {
		// Has no effect without a points record, because the serve is stored there.
		if (mPointsRecord == null) {
			return;
		}
		// The right name makes the right player serve; any other view makes the left player serve.
		if (v == mTextView_RightPlayerName_Port) {
			mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
			mImageView_RightPlayerServe_Port.setVisibility(View.VISIBLE);

			mPointsRecord.setFirstServePlayerId(mPointsRecord.rightPlayerId);
		} else {
			mPointsRecord.setFirstServePlayerId(mPointsRecord.leftPlayerId);
			mImageView_LeftPlayerServe_Port.setVisibility(View.VISIBLE);
			mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both synchronized and mIsInAddState keep a second point from being added before the first
	 * has been shown. The flag is cleared by setScoreImage or by a button on the round dialog.
	 */
	public synchronized void addScore(int scoreIncrement, int operation,
			String data) {
		LocalLog.i(TAG, "$$$$   state = "+mIsInAddState);
		if (!mIsInAddState) {
			mIsInAddState = true;
			// If the round is already decided, the round dialogs are shown and no point is added.
			int roundScore = mPointsRecord.ifRoundFinish();
			if (-1 != roundScore) {
				onRoundFinish(false);
			} else {
				mPointsRecord.addScore(scoreIncrement, operation, data);

				setScoreImage(true);

				// Only the side that just scored can undo.
				if (operation == mPointsRecord.leftPlayerId) {
					mImageView_LeftPlayerScoreCancel_Port
							.setVisibility(View.VISIBLE);
					mImageView_RightPlayerScoreCancel_Port
							.setVisibility(View.INVISIBLE);
				} else if (operation == mPointsRecord.rightPlayerId) {
					mImageView_LeftPlayerScoreCancel_Port
							.setVisibility(View.INVISIBLE);
					mImageView_RightPlayerScoreCancel_Port
							.setVisibility(View.VISIBLE);
				}
			}

		}
		
	}

	public boolean canAdd() {
		return !mIsInAddState;
	}

	private void cancelLatestStep() {
		// After the undo, the views are re-enabled and the score images redrawn. The last
		// operation defaults to the left player if reading it throws.
		mPointsRecord.cancelLatestStep();
		setViewEnable(true);
		int operation = mPointsRecord.leftPlayerId;
		try {
			operation = mPointsRecord.currentRound.getLastOperation();
		} catch (Exception e) {
			LocalLog.e(TAG, "cancelLatestStep() ", e);
		}

		if (operation == mPointsRecord.leftPlayerId) {
			mPointsRecord.ifStarted();
		} else if (operation == mPointsRecord.rightPlayerId) {
			mPointsRecord.ifStarted();
		}

		setScoreImage(true);

		// Both icons are hidden after an undo, so a second undo needs a new point first.
		mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
		mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
		
		setSelectedRound(mPointsRecord.currentRound.roundNumber);
	}

	/**
	 * 重新设置比分
	 */
	private void setScoreImage(boolean ifCheckFinish) {
		// Redraws the serve marker for the current round from the record's server id.
		int[] roundScores = mPointsRecord.getValidRoundScores();

		int left = mPointsRecord.currentRound.leftScore;
		int leftUnit = left % 10;
		int leftTen = left / 10;

		int right = mPointsRecord.currentRound.rightScore;
		int rightUnit = right % 10;
		int rightTen = right / 10;

		// Any server id other than the left player's shows the marker on the right.
		int serve = mPointsRecord.getServePlayerId();

		if (serve == mPointsRecord.leftPlayerId) {
			mImageView_LeftPlayerServe_Port.setVisibility(View.VISIBLE);
			mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
		} else {
			mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
			mImageView_RightPlayerServe_Port.setVisibility(View.VISIBLE);
		}
		int roundNumber = mPointsRecord.currentRound.roundNumber;

		int ifFinished = mPointsRecord.ifRoundFinish();

		// When the round has a winner and the check is asked for, the round dialog takes over and
		// mIsInAddState stays set until one of its buttons is pressed.
		if (ifCheckFinish && ifFinished != -1) {
			onRoundFinish(false);
		} else {
			setViewEnable(true);
			mIsInAddState = false;
		}
	}

	private void onRoundFinish(boolean ifShowWhenSubmit) {
		// Nothing moves forward while the current round has no winner; an alert is shown instead.
		int resultRoundFinish = mPointsRecord.ifRoundFinish();
		if (resultRoundFinish == -1) {
			DialogHelper.showAlertPositive(mActivity, R.string.alert,
					R.string.message_round_not_finish, null);
		} else {
			Match match = mSectionListItem.match;
			String opponentLeft = null;
			if (match.opponent1 != null) {
				opponentLeft = NameUtils.getName(match.opponent1.user);
			}

			String opponentRight = null;
			if (match.opponent2 != null) {
				opponentRight = NameUtils.getName(match.opponent2.user);
			}
			String title = getString(R.string.alert);
			String message = getString(R.string.message_round_finish);

			DialogInterface.OnClickListener positive = null;
			DialogInterface.OnClickListener negative = null;

			Dialog dialog = null;

			// The first round still without a winner, or null when every round is done.
			Round round = mPointsRecord.getNextUnFinishedRound();

			// The dialog's go-to-next-round button switches the record to that round and redraws
			// it.
			positive = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mImageView_LeftPlayerScoreCancel_Port
							.setVisibility(View.INVISIBLE);
					mImageView_RightPlayerScoreCancel_Port
							.setVisibility(View.INVISIBLE);

					mPointsRecord.setCurrentRound(round.roundNumber);
					setSelectedRound(round.roundNumber);

					setScoreImage(true);
					mIsInAddState = false;
				}
			};

			negative = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					mIsInAddState = false;
				}
			};

			boolean ifMatchFinish = false;
			int matchFinishResult = mPointsRecord.ifMatchFinish();
			if (matchFinishResult != -1) {
				ifMatchFinish = true;
			}

			// On the last round, the dialog either names the unfinished round (roundNumber + 1) or
			// says the match is not over. If no round is open and the match is decided, the flow
			// goes to onMatchFinish instead.
			if (mPointsRecord.currentRoundIsLast()) {
				if (round != null) {
					if (round.roundNumber == mPointsRecord.currentRound.roundNumber) {
						dialog = RoundFinishDialogHelper.getDialog(mActivity,
								getString(R.string.alert),
								getString(R.string.match_not_over_round2),
								negative);
					} else {
						dialog = RoundFinishDialogHelper.getDialog(mActivity,
								getString(R.string.alert),
								getString(R.string.match_not_over_round,
										round.roundNumber + 1), negative);
					}
				} else {
					if (ifMatchFinish) {
						onMatchFinish(matchFinishResult);
						return;
					} else {
						dialog = RoundFinishDialogHelper.getDialog(mActivity,
								title, message, negative);
					}
				}
			} else {
				// Before the last round, a decided match also goes to onMatchFinish. Otherwise the
				// dialog offers the next unfinished round, so round must be non-null on this path.
				if (ifMatchFinish) {
					onMatchFinish(matchFinishResult);
					return;
				} else {
					String positiveText = getString(
							R.string.message_goto_next_round,
							round.roundNumber + 1);
					String negativeText = getString(R.string.cancel);

					dialog = RoundFinishDialogHelper.getDialog(mActivity,
							title, message, positiveText, positive,
							negativeText, negative);
				}
			}

			// Not cancellable, so the state flag is reset only through the buttons.
			dialog.setCancelable(false);
			dialog.show();

			setSelectedRound(mPointsRecord.currentRound.roundNumber);
		}
	}

	private void onMatchFinish(int ifFinished) {
		// An earlier valid round with no result blocks the finish; the alert names it by its
		// 1-based number.
		int roundNumber = mPointsRecord.findUnFinishedRound();
		if (roundNumber != -1 && mPointsRecord.ifRoundValid(roundNumber)) {
			DialogInterface.OnClickListener positive = null;

			positive = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					mIsInAddState = false;
				}
			};

			DialogHelper.showAlertPositive(mActivity,
					getString(R.string.alert), getString(
							R.string.match_not_over_round, roundNumber + 1),
					positive);
		} else {
			// ifFinished holds the winner's player id.
			int roundNumberDefault = mPointsRecord.currentRound.roundNumber;

			if (ifFinished != -1) {
				// 比赛已经结束

				// 获胜选手名字，提交显示
				String nameSub = null;
				// Any id other than the left player's is treated as the right player winning.
				if (ifFinished == mPointsRecord.leftPlayerId) {
					nameSub = NameUtils
							.getFullName(mSectionListItem.match.opponent1.user);
				} else {
					nameSub = NameUtils
							.getFullName(mSectionListItem.match.opponent2.user);
				}

				Match match = mSectionListItem.match;
				String opponentLeft = null;
				if (match.opponent1 != null) {
					opponentLeft = NameUtils.getFullName(match.opponent1.user);
				}

				String opponentRight = null;
				if (match.opponent2 != null) {
					opponentRight = NameUtils.getFullName(match.opponent2.user);
				}

				// The title shows the names and the valid round tally, for example "A 3:1 B".
				int[] roundScores = mPointsRecord.getValidRoundScores();
				int left = roundScores[0];
				int right = roundScores[1];

				String title = getString(R.string.title_match_finish,
						opponentLeft, left, right, opponentRight);
				String message = getString(R.string.message_match_finish,
						nameSub);

				DialogInterface.OnClickListener negative = null;
				DialogInterface.OnClickListener positive = null;

				negative = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						isSubmit = false;
						mIsInAddState = false;
					}
				};

				// Submitting from this dialog sends the match result straight to onSubmit.
				positive = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPointsRecord.getRoundScore();

						onSubmit();

						mIsInAddState = false;
					}
				};

				String positiveText = getString(R.string.submit);
				String negativeText = getString(R.string.cancel);

				Dialog dialog = MatchFinishDilogHelper.getDialog(mActivity,
						title, message, positiveText, positive, negativeText,
						negative);
				dialog.setCancelable(false);
				dialog.show();
			}

			setSelectedRound(mPointsRecord.currentRound.roundNumber);
		}
	}

	/**
	 * 比赛结束时选择正确的轮数
	 */
	public void showSelectRoundDialog() {
		// Lists the finished rounds so the user can choose which ones count.
		Match match = mSectionListItem.match;
		String opponentLeft = null;
		if (match.opponent1 != null) {
			opponentLeft = NameUtils.getFullName(match.opponent1.user);
		}

		String opponentRight = null;
		if (match.opponent2 != null) {
			opponentRight = NameUtils.getFullName(match.opponent2.user);
		}

		int[] roundScores = mPointsRecord.getRoundScore();
		int left = roundScores[0];
		int right = roundScores[1];

		DialogInterface.OnClickListener positive = null;
		DialogInterface.OnClickListener negative = null;

		positive = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An invalid choice shows a toast and opens the same dialog again, so the user
				// cannot leave it without either a valid pick or cancelling.
				if (mPointsRecord.ifRoundSelectedValidWhenMatchFinish()) {
					onSubmit();

					mIsInAddState = false;
				} else {
					Toast.makeText(mActivity,
							R.string.message_selected_round_score_invalid,
							Toast.LENGTH_SHORT).show();
					showSelectRoundDialog();
				}
			}
		};

		negative = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mIsInAddState = false;
			}
		};

		String title = getString(R.string.title_match_finish, opponentLeft,
				left, right, opponentRight);

		Dialog dialog = MatchFinishDilogHelper.getSelectDialog(mActivity,
				title, mPointsRecord.getFinishedRoundList(), positive,
				negative);
		dialog.setCancelable(false);
		dialog.show();
	}

	private View mPortraitView;


	/**
	 * 屏幕方向改变
	 * 
	 * @param newConfig
	 */
	private void onOrientationChanged(Configuration newConfig) {
		// Portrait shows the portrait panel; landscape hides it along with the round picker. In
		// both cases the NaviHelper is created on the first call and rechecked on later calls.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mRelativeLayout_Titlebar.setSelected(true);
			mPortraitView.setVisibility(View.VISIBLE);
			if (mNaviHelper == null) {
				mNaviHelper = new NaviHelper(mActivity, TAG);
			} else {
				mNaviHelper.check();
			}
			mNaviHelper.setClickListener(mNaviOnClickListener);
			MobclickAgent.onEvent(mActivity, "Config_ScreenPortrait_RecordPointsActivity");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRelativeLayout_Titlebar.setSelected(false);
			mPortraitView.setVisibility(View.GONE);
			mLinearLayout_RoundPickerLayer_Port.setVisibility(View.GONE);
			if (mNaviHelper == null) {
				mNaviHelper = new NaviHelper(mActivity, TAG);
			} else {
				mNaviHelper.check();
			}
			mNaviHelper.setClickListener(mNaviOnClickListener);
			MobclickAgent.onEvent(mActivity, "Config_ScreenLandscape_RecordPointsActivity");
		}
		// This may start the match request when the navigation view is not showing.
		onCheckDisplayNavi();

		// A marked forfeit must keep the inputs disabled after any layout change.
		if (mAbsentId != -1) {
			setViewEnable(false);
		}

		// The wheel cover is always hidden after a layout change.
		mLinearLayout_WheelCover.setVisibility(View.GONE);
	}

	/**
	 * 设置比分轮数显示状态
	 * 
	 * @param visibility
	 */
	private void roundPickerVisibility(int visibility) {
		// The round picker slides in; its adapter is created once with totalRoundCount items and
		// refreshed on later openings.
		if (visibility == View.VISIBLE) {
			mLinearLayout_RoundPickerLayer_Port.setVisibility(View.VISIBLE);
			mListView_RoundPicker_Port.startAnimation(mRightInAnimation);
			int roundNumber = -1;
			if (mPointsRecord != null) {
				roundNumber = mPointsRecord.currentRound.roundNumber;
			}
			
			ListAdapter adapter = mListView_RoundPicker_Port.getAdapter();
			if (adapter != null) {
				((RoundNumberAdapterPort) adapter).notifyDataSetChanged();
			} else {
				RoundNumberAdapterPort roundAdapter = new RoundNumberAdapterPort(
						mActivity, PointsRecord.gameType.totalRoundCount);
				mListView_RoundPicker_Port.setAdapter(roundAdapter);
			}
		} else {
			// The slide-out listener hides the layer when the animation ends. setScoreImage here
			// needs mPointsRecord to be non-null.
			mListView_RoundPicker_Port.startAnimation(mLeftOutAnimation);

			setScoreImage(false);
		}
	}

	private void onCheckDisplayNavi() {
		// While the navigation view is showing, both cancel icons are visible. Otherwise they
		// follow the last point, and the match request is sent once.
		if (mNaviHelper != null && mNaviHelper.ifNaviViewShow()) {
			mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
			mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
		} else {
			if (mPointsRecord != null && mPointsRecord.ifStarted()) {
				if (mPointsRecord != null && mPointsRecord.ifStarted()
						&& !mPointsRecord.currentRound.hasCanceled) {
					int operation = mPointsRecord.currentRound
							.getLastOperation();
					if (operation == mPointsRecord.leftPlayerId) {
						mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
						mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
					} else if (operation == mPointsRecord.rightPlayerId) {
						mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
						mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mImageView_LeftPlayerScoreCancel_Port
						.setVisibility(View.INVISIBLE);
				mImageView_RightPlayerScoreCancel_Port
						.setVisibility(View.INVISIBLE);
			}

			if (mLoad == null) {
				onLoad();
			}
		}
	}

	private void showToast(String message, int length) {
		// length is passed straight to Toast, so 1 is the long duration.
		Toast.makeText(mActivity, message, length).show();
	}

	private ImageLoader mImageCacheManager;

	private SensorManager sensorManager;

	private boolean isSubmit = false;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Shake detection stops while the activity is not in the foreground; onResume registers it
		// again.
		sensorManager.unregisterListener(sensorEventListener);
		MobclickAgent.onPause(this);
	}

	private boolean ifMatchBye() {
		boolean ifBye = false;
		Match match = mSectionListItem.match;
		// True, with the bye dialog shown, when either opponent is missing.
		if (match != null && (match.opponent1 == null || match.opponent2 == null)) {
			ifBye = true;
			showByeDialog();
		}

		return ifBye;
	}

	private boolean ifMatchGiveUp() {
		boolean ifExist = false;

		Match match = mSectionListItem.match;

		// True, with the forfeit dialog shown, only when both opponents exist and a forfeit is
		// marked.
		if (match != null && match.opponent1 != null && match.opponent2 != null) {
			if (mAbsentId != -1) {
				showGiveupDialog();
				ifExist = true;
			}
		}

		return ifExist;
	}

	/**
	 * Recomputes the cancel icons and the pending load whenever the navigation view is clicked.
	 */
	private NaviOnClickListener mNaviOnClickListener = new NaviOnClickListener() {

		@Override
		public void onClick() {
			onCheckDisplayNavi();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长

		// Normal-rate accelerometer updates feed the shake check below.
		sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 感应器
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {

			// The shake test compares the squared size of the acceleration with 121, which is 11
			// squared in m/s². A device lying still reads about 9.8, giving about 96, so it does
			// not trigger; readings such as x = 5, z = 10 give 125 and do.
			float[] values = event.values;
			final int sensorType = event.sensor.getType();

			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正

			// a strong shake submits the scores
			if (sensorType == Sensor.TYPE_ACCELEROMETER &&
					(x*x+y*y+z*z>121.0F)) {
				// The submit runs on the UI thread because it touches views and dialogs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the first shake submits; later shakes are ignored until a tap
						// clears isSubmit.
						if (!isSubmit) {
							onClick(mTextView_Submit);
						}
						isSubmit = true;
					}
				});

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Each animation is loaded once. Their listeners drive the cover and picker visibility that
	 * onBackPressed checks.
	 */
	private void loadAnim() {
		if (mWheelUpAnimation == null) {
			mWheelUpAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_up_from_bottom);
			mWheelUpAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mLinearLayout_WheelCover.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLinearLayout_WheelCover.setVisibility(View.VISIBLE);
				}
			});
		}

		if (mWheelDownAnimation == null) {
			mWheelDownAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_down_to_bottom);
			mWheelDownAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mLinearLayout_WheelCover.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The cover is hidden only when the slide-down ends, so onBackPressed still
					// sees the wheel as open while it animates.
					mLinearLayout_WheelCover.setVisibility(View.GONE);
				}
			});
		}

		if (mRightInAnimation == null) {
			mRightInAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_in_from_rightedge);
			mRightInAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mLinearLayout_RoundPickerLayer_Port.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLinearLayout_RoundPickerLayer_Port.setVisibility(View.VISIBLE);
				}
			});
		}

		if (mLeftOutAnimation == null) {
			mLeftOutAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_out_to_rightedge);
			mLeftOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mLinearLayout_RoundPickerLayer_Port.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The picker layer becomes GONE when the slide-out ends.
					mLinearLayout_RoundPickerLayer_Port.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * ifShow opens the wheel and ifOk preloads it. Closing reads the wheel positions, and in score
	 * mode it writes them to the selected row only when ifOk is true.
	 */
	private void setWheelVisibility(boolean ifShow, int flag, boolean ifOk) {
		if (ifShow) {
			mRelativeLayout_WheelContent.startAnimation(mWheelUpAnimation);
			mLinearLayout_WheelCover.setVisibility(View.VISIBLE);

			if (ifOk) {
				mFlagWheelPicker = flag;

				int left = 0;
				int right = 0;

				NumbericWheelAdapter adapter = null;

				// Score mode preloads the wheels from the selected row; round mode preloads them
				// from the record's round tally.
				if (flag == FLAG_PICK_SCORE) {

					for (int i = 0; i < this.adapter.getCount(); i++) {
						FastRecordBean record = this.adapter.getItem(i);
						if (record.isSelect) {
							left = record.leftPoint;
							right = record.rightPoint;
						}
					}
					mTextView_PointsWheelTitle
							.setText(R.string.record_score_directly);
					adapter = mScoreAdapter;
				} else {
					int[] roundScore = mPointsRecord.getRoundScore();
					left = roundScore[0];
					right = roundScore[1];

					mTextView_PointsWheelTitle
							.setText(R.string.record_round_directly);
					adapter = mRoundAdapter;
				}

				mWheelView_LeftScore.setAdapter(adapter);
				mWheelView_RightScore.setAdapter(adapter);

				// Each value is used directly as the wheel item index.
				mWheelView_LeftScore.setCurrentItem(left);
				mWheelView_RightScore.setCurrentItem(right);
			}

		} else {
			mRelativeLayout_WheelContent.startAnimation(mWheelDownAnimation);
			int left = mWheelView_LeftScore.getCurrentItem();
			int right = mWheelView_RightScore.getCurrentItem();

			// 设置选择的分数

			boolean ifSuccess = false;

			// Closing in score mode clears every row's selection and recounts the badges from all
			// rows. For example, rows 11:5, 9:11, 11:7 give 2 for the left and 1 for the right.
			if (flag == FLAG_PICK_SCORE) {
				int leftWin = 0;
				int rightWin = 0;

				for (int i = 0; this.adapter != null && i < this.adapter.getCount(); i++) {
					FastRecordBean record = this.adapter.getItem(i);
					if (record.isSelect) {
						if (ifOk) {
							record.leftPoint = left;
							record.rightPoint = right;
						}
						record.isSelect = false;
					}
					// A row counts for a side only when ifRoundFinish(int, int) gives it the
					// round; 0:0 and unfinished rows count for neither.
					int res = ifRoundFinish(this.adapter.getItem(i).leftPoint,
							this.adapter.getItem(i).rightPoint);
					if (res == 1)
						leftWin++;
					else if (res == 2)
						rightWin++;
				}
				// These images use the same consecutive-id lookup from green_no0 as initData.
				left_score_fast.setImageResource(R.drawable.green_no0 + leftWin);
				right_score_fast.setImageResource(R.drawable.green_no0
						+ rightWin);

				if (this.adapter != null)
					this.adapter.notifyDataSetChanged();
				ifSuccess = true;
			}

			// Round mode leaves ifSuccess false, so confirming there only shows the invalid-pick
			// toast.
			if (ifOk) {
				if (ifSuccess) {
					ListAdapter adapter = mListView_RoundPicker_Port.getAdapter();
					if (adapter != null) {
						((RoundNumberAdapterPort) adapter).notifyDataSetChanged();
					} else {
						RoundNumberAdapterPort roundAdapter = new RoundNumberAdapterPort(
								mActivity, PointsRecord.gameType.totalRoundCount);
						mListView_RoundPicker_Port.setAdapter(roundAdapter);
					}

					// Redrawing with the finish check can open the round dialog at once; this
					// needs mPointsRecord to be non-null.
					setScoreImage(true);
					mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
					mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(mActivity, R.string.score_pick_invalid,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void setIfCanAdd(boolean ifCanAdd) {
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending match request, if there is one, before the activity is torn down.
		if (mLoad != null) {
			mLoad.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the wheel, then the round picker, and only then leaves the screen.
		if (mLinearLayout_WheelCover.getVisibility() == View.VISIBLE) {
			mRelativeLayout_WheelContent.startAnimation(mWheelDownAnimation);
		} else if (mLinearLayout_RoundPickerLayer_Port.getVisibility() == View.VISIBLE) {
			roundPickerVisibility(View.GONE);
		} else {
			// Confirmation is needed when scoring has started or the forfeit marks differ from the
			// loaded state. Without a record, only a changed double forfeit counts.
			if ((mPointsRecord != null && mPointsRecord.ifStarted()) ||
					((mPointsRecord != null  && mAbsentId != -1 && mAbsentIdOld!=mAbsentId)||(mPointsRecord == null &&  mAbsentId == OPPONENT_12_ABSENT && mAbsentIdOld!=mAbsentId))) {
				showExitAlert();
			} else {
				finish();
			}
		}
	}

	private void showExitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.exit_alert_title);

		builder.setMessage(R.string.exit_record_points_alert_message);

		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LocalLog.i(TAG, "configuration changed");
		onOrientationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Counts the current round as won before it asks the record. For example, a tally of 2:1 with
	 * the current round going left becomes 3:1, and the record decides whether that ends the
	 * match.
	 */
	private int ifMatchFinish() {
		int[] roundScores = mPointsRecord.getRoundScore();
		int ifWin = mPointsRecord.ifRoundFinish();

		int left = roundScores[0];// 即将完成的局数
		int right = roundScores[1];// 即将完成的局数

		if (ifWin == mPointsRecord.leftPlayerId) {
			left++;
		} else if (ifWin == mPointsRecord.rightPlayerId) {
			right++;
		}

		int ifFinished = mPointsRecord.ifMatchFinish(left, right);
		if (ifFinished == -1) {
			ifFinished = -1;
		}

		return ifFinished;
	}

	/**
	 * Returns 1 when the left side wins, 2 when the right side wins and -1 when the round is still
	 * open. Reaching scoreMaxInRound, when it is positive, wins at once.
	 */
	public int ifRoundFinish(int leftScore, int rightScore) {
		int result = -1;
		GameType gameType = PointsRecord.gameType;
		int maxScoreInRound = gameType.scoreMaxInRound;
		if (maxScoreInRound > 0) {
			if (leftScore == maxScoreInRound) {
				result = 1;
			} else if (rightScore == maxScoreInRound) {
				result = 2;
			}
		}

		// Once either side reaches scoreModeInRound, a 2-point lead is needed. With a mode of 11:
		// 11:9 gives 1, 11:10 gives -1, 12:10 gives 1, and 5:3 gives -1 because both are below the
		// mode.
		if (result == -1) {
			if (!(leftScore < gameType.scoreModeInRound
					&& rightScore < gameType.scoreModeInRound)) {
				if (leftScore - rightScore >= 2) {
					result = 1;
				} else if (leftScore - rightScore <= -2) {
					result = 2;
				}
			}
		}

		return result;
	}

	/**
	 * ifFinished and roundNumber decide between an alert and the network save. roundNumber stays
	 * -1 unless a specific round is found to be unfinished.
	 */
	private void onSubmit() {
		int roundNumber = -1;

		boolean ifFinished = true; // 录入比分是否按照规则完成
		Match match = mSectionListItem.match;

		// These base fields and the giveup code are kept for the forfeit branches. The no-forfeit
		// branch replaces the whole object.
		JSONObject data = new JSONObject();

		try {
			data.put("id", match.id);
			data.put("turn", match.rounds);
			if (match.opponent1 != null && match.opponent1.id!=0) {
				data.put("opponent1_id", match.opponent1.id);
			}
			if (match.opponent2 != null && match.opponent2.id!=0) {
				data.put("opponent2_id", match.opponent2.id);
			}

			if (mAbsentId == OPPONENT1_ABSENT) {
				data.put("giveup", 1);
			} else if (mAbsentId == OPPONENT2_ABSENT) {
				data.put("giveup", 2);
			} else if (mAbsentId == OPPONENT_12_ABSENT) {
				data.put("giveup", "1,2");
			}
			
			if (mAbsentId == -1) {
				MobclickAgent.onEvent(mActivity, "Button_SubmitPoints_RecordPointsActivity");
				data = new JSONObject();
				
				// Both players are real: the record must have no unfinished round and a decided
				// match before the rows are turned into score strings.
				if (match.opponent1 != null && match.opponent2 != null && match.opponent1.id!=0&&match.opponent2.id!=0) {
					if (mPointsRecord != null) {

						ifFinished = true;
						roundNumber = mPointsRecord.findUnFinishedRound();
						if (roundNumber != -1) {
							// 录入比分未按照规则完成
							ifFinished = false;
						} else {

							int result = mPointsRecord.ifMatchFinish();

							if (result != -1) {
								JSONObject scoreObj = new JSONObject();
								String opponent1=  "";
								String opponent2=  "";
								
								int round1 = 0;
								int round2 = 0;
								// Every row, 0:0 rows included, must give a winner. The first row
								// that does not stops the loop and marks the submit as unfinished.
								for (int i = 0; i < adapter.getCount(); i++) {
									int score1=  adapter.getItem(i).leftPoint;
									int score2=  adapter.getItem(i).rightPoint;
									int rightWin = ifRoundFinish(score1, score2);
									// 每局比赛必须得到结果（轮空（0:0）除外）
									if (rightWin == -1) {
										ifFinished = false;
										roundNumber = i + 1;
										break;
									}
									if(rightWin==1)
										round1++;
									else round2++;
									opponent1+=score1+",";
									opponent2+=score2+",";
								}
								
								// The larger win count must equal exactly (turn + 1) / 2. For
								// example, rows 11:5, 9:11, 11:7 in a 3-round match give 2 wins,
								// so score_a is "11,9,11" and score_b is "5,11,7".
								int rightMax=round1>round2?round1:round2;
								if(rightMax==(PointsRecord.gameType.totalRoundCount+1)/2){
								ifFinished = true;
								scoreObj.put("opponent1_id", match.opponent1.id);
								scoreObj.put("opponent2_id", match.opponent2.id);
								scoreObj.put("turn", PointsRecord.gameType.totalRoundCount);
								scoreObj.put("id", match.id);
								// Removes the trailing comma that the loop appended.
								scoreObj.put("score_a",opponent1.subSequence(0, opponent1.length()-1));
								scoreObj.put("score_b", opponent2.subSequence(0, opponent2.length()-1));
								}else ifFinished = false;
								data  = scoreObj;
							} else {
								ifFinished = false;
							}
						}
					} else {
						// Both players exist but there is no record, so empty scores are sent.
						data.put("score_a", "");
						data.put("score_b", "");
						data.put("howScores", "");
					}

				} else if ((match.opponent1 == null || match.opponent1.id==0)&&(match.opponent2 == null || match.opponent2.id==0)) {
					// Both slots are empty or id 0, so a double forfeit is sent.
					ifFinished = true;

				    data.put("id", match.id);
					data.put("giveup", "1,2");
					data.put("turn", PointsRecord.gameType.totalRoundCount);
				}else if(!match.status.startsWith("giveup_")){
                    GameType gameType = PointsRecord.gameType;
                    if (match.opponent1 != null && match.opponent1.id!=0) {
						data.put("opponent1_id", match.opponent1.id);
					}
					if (match.opponent2 != null && match.opponent2.id!=0) {
						data.put("opponent2_id", match.opponent2.id);
					}
					data.put("turn", PointsRecord.gameType.totalRoundCount);
					data.put("id", match.id);
                    
					// The present side gets scoreModeInRound in each of (turn + 1) / 2 rounds, and
					// the empty side gets 0 in each. For example, 5 rounds give three entries per
					// side.
					int i = (PointsRecord.gameType.totalRoundCount+1)/2;
					String score1="";
					String score2="";
                    for(int j=0;j<i;j++){
                       score1+="0,";
                       score2+=(gameType.scoreModeInRound+",");
                    }
                    score1=score1.substring(0, score1.length()-1);
                    score2=score2.substring(0, score2.length()-1);
                    
                    data.put("score_a",match.opponent1 != null && match.opponent1.id!=0?score2:score1);
					data.put("score_b", match.opponent2 != null && match.opponent2.id!=0?score2:score1);
				} else {
					// A giveup status: giveup names the empty side, so a present opponent1 gives
					// "2" and a present opponent2 gives "1".
					ifFinished = true;

				data.put("id", match.id);
				if(match.opponent1 != null && match.opponent1.id!=0){
					data.put("giveup", "2");
					data.put("opponent1_id", match.opponent1.id);
				}
				if(match.opponent2 != null && match.opponent2.id!=0){
					 data.put("giveup", "1");
						data.put("opponent2_id", match.opponent2.id);
				}
				}
			} else if (mAbsentId == OPPONENT1_ABSENT) {
				MobclickAgent.onEvent(mActivity, "Button_ABSENTPoints_RecordPointsActivity");
				GameType gameType = PointsRecord.gameType;
				int round = gameType.totalRoundCount;

				StringBuilder score_b = new StringBuilder();
				StringBuilder score_a = new StringBuilder();
				int i = round / 2 + 1;

				// For each walkover round, howScores holds an array with one DATA_WZ entry per
				// point.
				JSONArray  scoreHows = new JSONArray();
				if (match.opponent1 != null) {
					for (int j = 0; j < i; j++) {
						score_a.append("0").append(",");
						score_b.append(gameType.scoreModeInRound).append(",");
						JSONArray a = new JSONArray();
						
						for(int k=0;k<gameType.scoreModeInRound;k++){
						 a.put(DATA_WZ);
						}
						
						scoreHows.put(a);
					}

					// Removes the trailing comma.
					if (score_a.length() > 1) {
						score_a.deleteCharAt(score_a.length() - 1);
					}

					if (score_b.length() > 1) {
						score_b.deleteCharAt(score_b.length() - 1);
					}
				}

				data.put("score_a", score_a.toString());
				data.put("score_b", score_b.toString());
				data.put("howScores", scoreHows);
			}else if (mAbsentId == OPPONENT2_ABSENT) {
				MobclickAgent.onEvent(mActivity, "Button_ABSENTPoints_RecordPointsActivity");
				GameType gameType = PointsRecord.gameType;
				int round = gameType.totalRoundCount;

				StringBuilder score_b = new StringBuilder();
				StringBuilder score_a = new StringBuilder();
				int i = round / 2 + 1;

				JSONArray  scoreHows = new JSONArray();
				if (match.opponent2 != null) {
					for (int j = 0; j < i; j++) {
						score_a.append("0").append(",");
						score_b.append(gameType.scoreModeInRound).append(",");

						JSONArray a = new JSONArray();
						
						for(int k=0;k<gameType.scoreModeInRound;k++){
						 a.put(DATA_WZ);
						}
						
						scoreHows.put(a);
					}

					if (score_a.length() > 1) {
						score_a.deleteCharAt(score_a.length() - 1);
					}

					if (score_b.length() > 1) {
						score_b.deleteCharAt(score_b.length() - 1);
					}
				}

				// The keys are swapped so that side b, the forfeiting opponent2, gets the zeros.
				data.put("score_a", score_b.toString());
				data.put("score_b", score_a.toString());
				data.put("howScores", scoreHows);
			}else if (mAbsentId == OPPONENT_12_ABSENT) {
				MobclickAgent.onEvent(mActivity, "Button_ABSENTPoints_RecordPointsActivity");
				
				data.put("score_a", "");
				data.put("score_b", "");
				data.put("howScores", "");
			}
			
			// An unfinished result shows an alert naming the round when one is known, and nothing
			// is sent.
			if (!ifFinished) {
				if (roundNumber != -1) {
					DialogHelper.showAlertPositive(mActivity,
							getString(R.string.alert), getString(
									R.string.match_not_over_round,
									roundNumber + 1), null);
				} else {
					DialogHelper.showAlertPositive(mActivity, R.string.alert,
							R.string.match_not_over, null);
				}
			} else {
				RequestSaveMatch request = new RequestSaveMatch();
                request.data=data;
				// The request carries statistic type 2 and shows a progress dialog that cannot be
				// cancelled while it runs.
				request.mStatisticType = 2;
				Load load = new Load(mActivity);

				load.setCancelable(false);
				load.setProgressDialogVisiility(true);
				load.setProgressMessage(getString(R.string.match_result_submiting));

				load.load(request, new ICallback() {

					@Override
					public void callback(boolean ifSuccess, String result) {

						// Only success is handled here: a toast, result code 100 with the original
						// intent, and the activity closes.
						if (ifSuccess) {
							Toast.makeText(mActivity,
									R.string.match_result_submit_success,
									Toast.LENGTH_SHORT).show();

							Intent intent = getIntent();
							setResult(100, intent);
							finish();
						}
					}
				});
			}
		} catch (Exception e) {
			// Any exception, JSON errors included, is only logged, and nothing is submitted.
			LocalLog.e(TAG, "exception", e);
		}

	}

	/**
	 * Inflates its own row layout, which is why the layout id given to the parent class is -1.
	 */
	class FastRecordAdapter extends ArrayAdapter<FastRecordBean> {

		public FastRecordAdapter(Context context, List<FastRecordBean> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Row views are reused, so every field is set again on each call.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.fast_recode_item, null);
			}

			TextView round_count = (TextView) convertView
					.findViewById(R.id.round_count);
			TextView left_point = (TextView) convertView
					.findViewById(R.id.left_point);
			TextView right_point = (TextView) convertView
					.findViewById(R.id.right_point);
			FastRecordBean r = getItem(position);
			LinearLayout pare = (LinearLayout) convertView;
			round_count.setText("" + r.round_count);
			// The selection shows on each child and on the children of nested layouts. Nested
			// layouts are enabled only when the row has points.
			for (int i = 0; i < pare.getChildCount(); i++) {
				View v = pare.getChildAt(i);
				v.setSelected(r.isSelect);
				if (v instanceof LinearLayout) {
					v.setEnabled(r.leftPoint + r.rightPoint > 0);
					LinearLayout p = (LinearLayout) v;
					for (int j = 0; j < p.getChildCount(); j++) {
						p.getChildAt(j).setSelected(r.isSelect);
					}

				}
			}

			// An empty 0:0 row shows blanks, or zeros while it is being edited.
			if (r.leftPoint == 0 && r.rightPoint == 0) {
				left_point.setText(r.isSelect ? "0" : "");
				right_point.setText(r.isSelect ? "0" : "");
			} else {
				left_point.setText("" + r.leftPoint);
				right_point.setText("" + r.rightPoint);
			}
			return convertView;
		}
	}

	/**
	 * One list row: a 1-based round number, the two points, and the mark for the row being edited
	 * in the wheel.
	 */
	class FastRecordBean {
		int round_count;
		int leftPoint;
		int rightPoint;
		boolean isSelect;
	}

	/**
	 * Puts a loaded avatar on the head view for its position; positions other than the two
	 * constants are ignored.
	 */
	private class ImageCacheCallback extends MyImageLoadingListener {

		public final static int LEFT_POSITION = 1;

		public final static int RIGHT_POSITION = 2;

		private int position;

		public ImageCacheCallback(int position) {
			this.position = position;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (position == LEFT_POSITION) {
				mImageView_LeftPlayerHead_Port
						.setImageBitmap(loadedImage);
			} else if (position == RIGHT_POSITION) {
				mImageView_RightPlayerHead_Port
						.setImageBitmap(loadedImage);
			}

		}
	}
}
