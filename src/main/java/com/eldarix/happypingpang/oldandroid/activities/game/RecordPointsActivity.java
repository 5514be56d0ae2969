/*
 * Records and submits the result of one match. It reads the match and contest from the launching
 * intent, shows both opponents, and fetches the server copy of the match to merge in avatars and
 * stored per-round scores. Per-round points go into a list of FastRecordBean rows through two
 * wheel pickers. Setting the big score or a direct winner, when accepted, rebuilds those rows as
 * blanks. The submit button copies the rows into mPointsRecord and runs the round- and
 * match-finish dialogs, with mIsInAddState blocking re-entry. onSubmit turns rows, forfeits
 * (mAbsentId) or byes into a JSON save request and returns a MatchResult with result code 100.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.MatchLoad;
import com.eldarix.happypingpang.oldandroid.activities.utils.MatchFinishDilogHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.RoundFinishDialogHelper;
import com.eldarix.happypingpang.oldandroid.adapter.RoundNumberAdapterPort;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.GameType;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.PingpangPointsRecord;
import com.eldarix.happypingpang.oldandroid.business.PointsRecord;
import com.eldarix.happypingpang.oldandroid.business.RequestRecordMatch;
import com.eldarix.happypingpang.oldandroid.business.RequestSaveMatch;
import com.eldarix.happypingpang.oldandroid.business.Round;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.MyImageLoadingListener;
import com.eldarix.happypingpang.oldandroid.widget.HorizontalListView;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.NumbericWheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;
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
 * 比赛比分录入界面
 */
public class RecordPointsActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag, also handed to NaviHelper when it is created in onOrientationChanged.
     */
    private static final String TAG = "RecordPointsActivity";
    /**
     * Key under which a successful onSubmit puts the submitted MatchResult into the result intent
     * before finishing.
     */
    public static final String EXTRA_MATCH = "EXTRA_MATCH";

    /**
     * 比分选择器的类型
     * 1 局内比分
     * 2 大比分
     */
    private static final int FLAG_PICK_SCORE = 1;
    /**
     * Wheel mode for the big score, the rounds won by each side. It uses mRoundAdapter and writes
     * back through mPointsRecord.setRound instead of into a list row.
     */
    private static final int FLAG_PICK_ROUND = 2;
    private static final int FLAG_PICK_GLOBAL_ROUND = 3;

    /**
     * 缺少的运动员 1 左边 2 右边 3 两边
     */
    private int mNullId = -1;
    
    /**
     * Marker string that forfeit submissions put once per point of every awarded round in the
     * howScores arrays.
     */
    public static final String DATA_WZ = "wz";

    /**
     * 运动员 缺席 1 左边 2 右边 3 两边
     */
    private static final int OPPONENT1_ABSENT = 1;
    /**
     * The forfeit codes combine: setPlayerAbsent sets 1 for the left side, and moves to 3 rather
     * than 2 when the right side is added while 1 is already set.
     */
    private static final int OPPONENT2_ABSENT = 2;
    private static final int OPPONENT_12_ABSENT = 3;

    /**
     * 弃权的运动员
     */
    private int mAbsentId = -1;

    /**
     * Snapshot of mAbsentId taken after the server load. onBackPressed asks before leaving only
     * when the forfeit state differs from this snapshot.
     */
    private int mAbsentIdOld;

    /**
     * Indexed directly by the rounds won when a match-finish dialog is confirmed, so a side's
     * round count must stay below this array's length.
     */
    private static final int[] ROUND_IMAGE_ARRAY = Drawables.GREEN_SCORE_DRAWABLE;

    private static final int[] SCORE_IMAGE_ARRAY = Drawables.RED_SCORE_DRAWABLE;

    private static final int[] SCORE_SMALL_IMAGE_ARRAY = Drawables.RED_SCORE_DRAWABLE;

    private TextView contest_label;
    private ImageLoader mImageCacheManager;
    /**
     * Avatar requests made through the image loader keep their results in both the memory cache
     * and the disk cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

    private View mPortraitView;

    private RelativeLayout mRelativeLayout_Titlebar;

    private TextView mTextView_Back;
    private TextView mTextView_Title;
    private TextView mTextView_Submit;

    private TextView mTextView_LeftPlayerName_Port;
    private TextView mTextView_RightPlayerName_Port;
    private TextView mTextView_LeftPlayerCredits_Port;
    private TextView mTextView_RightPlayerCredits_Port;
    private ImageView mImageView_LeftPlayerHead_Port;
    private ImageView mImageView_RightPlayerHead_Port;

    private ImageView mImageView_LeftPlayerScoreCancel_Port;
    private ImageView mImageView_RightPlayerScoreCancel_Port;

    private ImageView mImageView_LeftPlayerAbsent_Port;
    private ImageView mImageView_RightPlayerAbsent_Port;

    private ImageView mImageView_LeftPlayerServe_Port;
    private ImageView mImageView_RightPlayerServe_Port;

    private RelativeLayout mRelativeLayout_Score;
    private TextView mOpp1Win;
    private TextView mOpp2Win;


    /**
     * Slide-out and slide-in animations for the round picker. Their listeners also switch the
     * picker layer's visibility.
     */
    private Animation mLeftOutAnimation;
    private Animation mRightInAnimation;
    private Animation mUpAnimation;
    private Animation mDownAnimation;
    /**
     * Created on the first orientation pass and only re-checked afterwards. It decides whether
     * both undo buttons are forced visible.
     */
    private NaviHelper mNaviHelper;
    private Animation mWheelDownAnimation;

    private LinearLayout mLinearLayout_RoundPickerLayer_Port;
    private ListView mListView_Data_Port;
    private HorizontalListView mListView_RoundPicker_Port; // 局数选择

    /**
     * The same object as mSectionListItem.match. onLoad writes the server avatars and result into
     * it, and refreshRecordList reads its per-round details.
     */
    private Match match;
    private GameContest mGameContest;
    /**
     * Non-null once a load has been started. onCheckDisplayNavi and init test it so the match is
     * requested only once, and onDestroy cancels it.
     */
    private MatchLoad mLoad;
    private SectionMatchListItem mSectionListItem;
    private Animation mWheelUpAnimation;

    /**
     * Created in initData only when both opponents exist, so it stays null for a bye. Its gameType
     * is the static PointsRecord.gameType that ifRoundFinish(int, int) and onSubmit also read.
     */
    public PointsRecord mPointsRecord;

    private RecordPointsActivity mActivity;
    private WheelView mWheelView_LeftScore;
    private WheelView mWheelView_RightScore;
    /**
     * Range of points per round, built from the min and max integer resources. Both wheels share
     * it in FLAG_PICK_SCORE mode.
     */
    private NumbericWheelAdapter mScoreAdapter;
    /**
     * Range of rounds one side can win, from 0 to totalRoundCount / 2 + 1. For example, 7 rounds
     * gives 0..4.
     */
    private NumbericWheelAdapter mRoundAdapter;

    // 红分选择确定控件
    private TextView mButton_ScoreCancel;
    private TextView mButton_ScoreSure;

    private LinearLayout mLinearLayout_WheelCover;
    private RelativeLayout mRelativeLayout_WheelContent;
    // 标记现在使用的是哪一种的wheelview
    private int mFlagWheelPicker;

    /**
     * Caption of the wheel panel, switched between the per-round title and the big-score title
     * each time the panel opens with isSet.
     */
    private TextView mTextView_PointsWheelTitle;

    /**
     * One row per planned round. It is rebuilt by refreshRecordList, by an accepted big-score
     * wheel and by recordWinLose, and it is the source of the scores sent on submit.
     */
    private FastRecordAdapter adapter;
    private TextView current_step;
    private TextView current_time;
    private ImageView left_score_fast;
    private ImageView right_score_fast;

    /**
     * 判断当前是否已经在addScore的状态的标志
     */
    private boolean mIsInAddState = false;

    /**
     * 此条数据是否是所有操作完成后提交的数据。
     */
    private boolean isSubmit = false;

    /**
     * The fast-score views are looked up here, before init, because initData and
     * setWheelVisibility write images into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_points);
        mActivity = this;
        LocalLog.i(TAG, "onCreate");
        mImageCacheManager = ImageLoader.getInstance();
        current_time = (TextView) findViewById(R.id.current_time);
        current_step = (TextView) findViewById(R.id.current_step);
        left_score_fast = (ImageView) findViewById(R.id.left_score_fast);
        right_score_fast = (ImageView) findViewById(R.id.right_score_fast);
        // Animations must exist before init, because the first wheel or picker toggle starts them
        // directly.
        loadAnim();
        init();
    }

    /**
     * Re-evaluates the undo buttons whenever the navigation bar is toggled; this may also start
     * the server load.
     */
    private NaviOnClickListener mNaviOnClickListener = new NaviOnClickListener() {

        @Override
        public void onClick() {
            onCheckDisplayNavi();
        }
    };

    /**
     * Order matters: findViews must come first so initWheelView and parse find their views,
     * initData needs the item parse sets, and a null match ends setup here.
     */
    private void init() {
        findViews();
        initWheelView();
        parse();
        initData();
        if (match == null) {
            return;
        }
        // onOrientationChanged ends in onCheckDisplayNavi, which already starts the load when the
        // navigation bar is hidden. The check below therefore only covers a load that has not
        // started yet.
        onOrientationChanged(getResources().getConfiguration());
        if (mNaviHelper != null && mNaviHelper.ifNaviViewShow()) {
            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
        } else if (mLoad == null) {
            onLoad();
        }
    }

    /**
     * 初始化比分选择器
     */
    private void intWheelScoreAdapter() {
        // Called from onLoad only after totalRoundCount has been overwritten with match.rounds, so
        // the big-score range follows the server's round count.
        final Resources resources = getResources();
        int scoreMax = resources.getInteger(R.integer.max_score_in_round);
        int scoreMin = resources.getInteger(R.integer.min_score_in_round);
        mScoreAdapter = new NumbericWheelAdapter(scoreMax, scoreMin);

        // 最多比的局数
        int maxRound = mPointsRecord.gameType.totalRoundCount / 2 + 1;
        mRoundAdapter = new NumbericWheelAdapter(maxRound, 0);
    }

    /**
     * Requests the match by id and stage. The callback merges the server copy into the local
     * match, then either offers a bye or forfeit submit or prepares the score rows.
     */
    private void onLoad() {
        mLoad = new MatchLoad(mActivity);
        RequestRecordMatch data = new RequestRecordMatch();
        data.mMatchId = mSectionListItem.match.id;
        data.mStage = mSectionListItem.match.stage;
        mLoad.request(data, new ICallback() {
            @Override
            public void callback(boolean result, String response) {
                if (result) {
                    LocalLog.i(TAG, "******");
                    try {
                        // matchJson is the server copy; match is the local one passed in the intent.
                        JSONObject obj = new JSONObject(response);
                        JSONObject matchJson = obj.optJSONObject("match");
                        Match match1 = Match.createFromJson(matchJson);
                        String space = getString(R.string.space);
                        // The group round is stored zero-based, so it is shown plus one. The label
                        // joins group, space, match label and round.
                        String str_grp = getString(R.string.group, match1.group);
                        String label = match1.label;
                        String str_rnd = getString(R.string.group_round, match1.groupRound + 1);
                        contest_label.setText(str_grp + space + label + str_rnd);
                        // The server copy may list the opponents in either slot, so each local
                        // opponent takes the avatar of the server opponent with the same id. Only
                        // the avatar is copied.
                        if (match != null) {
                            if (match1.opponent1 != null && RecordPointsActivity.this.match.opponent1 != null && RecordPointsActivity.this.match.opponent1.id == match1.opponent1.id) {
                                RecordPointsActivity.this.match.opponent1.user.profile.avatar = match1.opponent1.user.profile.avatar;
                            } else if (match1.opponent2 != null && RecordPointsActivity.this.match.opponent1 != null && RecordPointsActivity.this.match.opponent1.id == match1.opponent2.id) {
                                RecordPointsActivity.this.match.opponent1.user.profile.avatar = match1.opponent2.user.profile.avatar;
                            }
                            if (match1.opponent1 != null && RecordPointsActivity.this.match.opponent2 != null && RecordPointsActivity.this.match.opponent2.id == match1.opponent1.id) {
                                RecordPointsActivity.this.match.opponent2.user.profile.avatar = match1.opponent1.user.profile.avatar;
                            } else if (match1.opponent2 != null && RecordPointsActivity.this.match.opponent2 != null && RecordPointsActivity.this.match.opponent2.id == match1.opponent2.id) {
                                RecordPointsActivity.this.match.opponent2.user.profile.avatar = match1.opponent2.user.profile.avatar;
                            }

                            // A stored server result replaces the local one, so refreshRecordList
                            // below pre-fills rows with the recorded per-round points.
                            if (match1.result != null) {
                                RecordPointsActivity.this.match.result = match1.result;
                            }
                        }

                        // Writes into the shared static game type, so every later check of round
                        // counts uses the match's own round count and type text.
                        if (mPointsRecord != null) {
                            mPointsRecord.gameType.typeName = match.message;
                            mPointsRecord.gameType.totalRoundCount = match.rounds;
                        }

                        // A missing opponent means a bye. ifMatchBye shows the bye dialog, and
                        // score entry is never set up.
                        if (match.opponent1 == null || match.opponent2 == null) {
                            ifMatchBye();
                            return;
                        }
                        // An opponent with id 0 is a placeholder. With both at 0, both names are
                        // shown with the forfeit marker stripped. With status prefixed "giveup_",
                        // only the placeholder side's name is shown. Otherwise a generic bye text
                        // is used.
                        if (match.opponent1.id == 0 || match.opponent2.id == 0) {
                            String msg = "";
                            if (match.opponent1.id == 0 && match.opponent2.id == 0) {
                                msg = match.opponent_one.replace("(弃权)", "") + "  " + match.opponent_two.replace("(弃权)", "") + "弃权，直接提交比分";
                            } else if (match.status.startsWith("giveup_")) {
                                String s = match.opponent1.id == 0 ? match.opponent_one : match.opponent_two;
                                if (!TextUtils.isEmpty(s)) {
                                    s = s.replace("(弃权)", "");
                                }
                                msg = s + "弃权，直接提交比分";
                            } else {
                                msg = "比赛轮空，直接提交比分";
                            }
                            // The dialog is not cancelable and has only a submit button, so the
                            // only way on from here is onSubmit or leaving the screen.
                            new AlertDialog.Builder(RecordPointsActivity.this).setTitle(R.string.app_name).setMessage(msg).setCancelable(false).setPositiveButton("提交", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    onSubmit();
                                }
                            }).show();
                            return;
                        }
                        // Wheel ranges and score rows depend on totalRoundCount, so they are built
                        // only after it is overwritten above.
                        intWheelScoreAdapter();
                        setSelectedRound(0);
                        String url1 = match.opponent1 == null || match.opponent1.user == null ? "" : match.opponent1.user.profile.avatar;
                        String url2 = match.opponent2 == null || match.opponent2.user == null ? "" : match.opponent2.user.profile.avatar;
                        refreshRecordList(mPointsRecord.gameType.totalRoundCount);
                        //弃权的人
                        if (match.result != null && match.result.giveups.size() > 0) {
                            if (match.result.giveups.contains(1)) {
                                setPlayerAbsent(mImageView_LeftPlayerAbsent_Port);
                            }
                            if (match.result.giveups.contains(2)) {
                                setPlayerAbsent(mImageView_RightPlayerAbsent_Port);
                            }
                        }
                        // Taken after the stored forfeits are applied, so only changes made on
                        // this screen make onBackPressed ask for confirmation.
                        mAbsentIdOld = mAbsentId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After the normal path both opponents are present, so this returns false.
                    // After a JSON error it still offers the bye dialog when an opponent is
                    // missing.
                    ifMatchBye();

                } else {
                    // On failure, a server message, when present, gets an alert that closes the
                    // screen on OK. The failure toast shows either way.
                    String errMsg = mLoad.errorMessage();
                    if (errMsg != null && errMsg.length() > 0) {
                        DialogHelper.showAlertPositive(mActivity, getString(R.string.alert), errMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                    Toast.makeText(mActivity, R.string.match_setup_fail, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    //直录比分
    private void refreshRecordList(int round_count) {
        // Builds totalRoundCount rows numbered from 1, copying points from the result details by
        // index. For example, 5 rounds with 3 stored details leaves rows 4 and 5 at 0:0.
        List<FastRecordBean> list = new ArrayList<RecordPointsActivity.FastRecordBean>();
        for (int i = 0; i < round_count; i++) {
            FastRecordBean bean = new FastRecordBean();
            bean.round_count = i + 1;
            //赋值
            if (match.result != null && match.result.details != null && match.result.details.size() > i) {
                MatchRoundDetail matchRoundDetail = match.result.details.get(i);
                bean.leftPoint = matchRoundDetail.opponent1Score;
                bean.rightPoint = matchRoundDetail.opponent2Score;
            }
            list.add(bean);
        }
        adapter = new FastRecordAdapter(this, list);
        mListView_Data_Port.setAdapter(adapter);
    }

    /**
     * 取得要显示的轮次,最大要的轮次，现在已经打的轮次，和已经打完需要打的轮次比较，取最大值
     *
     * @return
     */
    private int getMaxRound() {
        // 规划的局数，（例如是5局比赛，规划的轮次是3）
        int initRoundCount = mSectionListItem.match.rounds / 2 + 1;
        if (mPointsRecord != null) {
            // The smaller rounds-won count is added to the planned rounds, and the longer of that
            // and the round list wins. For example, rounds won [1, 2] with 3 planned gives 4.
            int[] scores = mPointsRecord.getRoundScore();
            // 打完要打的局数
            int curRound = Math.min(scores[0], scores[1]) + initRoundCount;
            return Math.max(curRound, mPointsRecord.roundList.size());

        } else {
            return initRoundCount;
        }
    }


    /**
     * 判断某轮是否结束
     *
     * @param roundCount 轮次
     * @return true 结束，否则false
     */
    public boolean ifRoundFinish(int roundCount) {
        // False when there is no record, when roundCount is outside roundList (the exception is
        // caught and logged), or when that round has no winner yet.
        if (mPointsRecord != null) {
            List<Round> roundList = mPointsRecord.roundList;
            try {
                if (roundList.get(roundCount).ifRoundFinish() != -1) {
                    return true;
                }
            } catch (Exception e) {
                LocalLog.e(TAG, "exception", e);

            }
        }
        return false;
    }


    /**
     * Both wheels get identical text size, spacing, padding and label offset so their rows line
     * up, each showing 7 items.
     */
    private void initWheelView() {
        Resources resources = mActivity.getResources();
        int textSize = (int) resources.getDimension(R.dimen.textsize_in_wheelview);
        int additionalHeight = (int) resources.getDimension(R.dimen.additional_item_height_in_wheelview);
        int additionalSpace = (int) resources.getDimension(R.dimen.additional_item_space_in_wheelview);
        int padding = (int) resources.getDimension(R.dimen.padding_in_wheelview);
        int labelOffset = (int) resources.getDimension(R.dimen.label_offset_in_wheelview);

        mWheelView_LeftScore.setTextSize(textSize);
        mWheelView_LeftScore.setAdditionalItemHeight(additionalHeight);
        mWheelView_LeftScore.setAdditionalItemSpace(additionalSpace);
        mWheelView_LeftScore.setPadding(padding);
        mWheelView_LeftScore.setLabelOffset(labelOffset);
        mWheelView_LeftScore.setVisibleItems(7);

        mWheelView_RightScore.setTextSize(textSize);
        mWheelView_RightScore.setAdditionalItemHeight(additionalHeight);
        mWheelView_RightScore.setAdditionalItemSpace(additionalSpace);
        mWheelView_RightScore.setPadding(padding);
        mWheelView_RightScore.setLabelOffset(labelOffset);
        mWheelView_RightScore.setVisibleItems(7);
    }

    private void findViews() {
        mRelativeLayout_Titlebar = (RelativeLayout) findViewById(R.id.relative_titlebar);
        mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
        mTextView_Back.setText(R.string.cancel);
        mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
        mTextView_Submit = (TextView) findViewById(R.id.bar_tv_submit);
        mTextView_Back.setOnClickListener(this);
        mTextView_Submit.setOnClickListener(this);
        contest_label = (TextView) findViewById(R.id.contest_label);
        mPortraitView = findViewById(R.id.portrait_view);
        findViewById(R.id.relative_score).setOnClickListener(this);

        // 竖屏的控件初始化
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
        mRelativeLayout_Score.setOnClickListener(this);

        mImageView_LeftPlayerAbsent_Port = (ImageView) findViewById(R.id.iv_left_player_abstention_port);
        mImageView_RightPlayerAbsent_Port = (ImageView) findViewById(R.id.iv_right_player_abstention_port);
        mImageView_LeftPlayerServe_Port = (ImageView) findViewById(R.id.iv_left_serve_port);
        mImageView_RightPlayerServe_Port = (ImageView) findViewById(R.id.iv_right_serve_port);
        mImageView_LeftPlayerAbsent_Port.setOnClickListener(this);
        mImageView_RightPlayerAbsent_Port.setOnClickListener(this);
        mImageView_LeftPlayerServe_Port.setOnClickListener(this);
        mImageView_RightPlayerServe_Port.setOnClickListener(this);

        // 快速比分胜者
        mOpp1Win = (TextView) findViewById(R.id.record_win1);
        mOpp2Win = (TextView) findViewById(R.id.record_win2);

        // Fast-mode winner buttons set the big score in one tap through recordWinLose. They then
        // highlight the chosen side and dim the other to 30 percent, whether or not the record
        // accepted it.
        mOpp1Win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordWinLose(true);
                mOpp1Win.setBackgroundResource(R.drawable.ret_bg_red_ff4500_round);
                mOpp1Win.setAlpha(1f);
                mOpp2Win.setBackgroundResource(R.drawable.ret_bg_darkgrey_181818_round);
                mOpp2Win.setAlpha(.3f);
            }
        });

        mOpp2Win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordWinLose(false);
                mOpp2Win.setBackgroundResource(R.drawable.ret_bg_red_ff4500_round);
                mOpp2Win.setAlpha(1f);

                mOpp1Win.setBackgroundResource(R.drawable.ret_bg_darkgrey_181818_round);
                mOpp1Win.setAlpha(.3f);
            }
        });



        // Walks the rows from the top until it reaches the tapped one. The first earlier row
        // without a winner stops the walk. For example, tapping row 3 while row 2 is 3:2 reports
        // round 2 as unfinished and leaves row 3 unselected.
        mListView_Data_Port.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int error = -1;
                int i = 0;
                // 检查点击的局之前的局是否都已录完，并选中点击的局
                for (; i < adapter.getCount(); i++) {
                    // The header count is subtracted because the list position counts header
                    // views, while adapter indexes do not.
                    if (i != position - mListView_Data_Port.getHeaderViewsCount()) {
                        if (ifRoundFinish(adapter.getItem(i).leftPoint, adapter.getItem(i).rightPoint) == -1) { //当前轮未完成，退出
                            error = i;
                            break;
                        }
                    } else {
                        adapter.getItem(i).isSelect = true;
                        break;
                    }
                }

                // error is set only by a break inside the loop, so i is then always inside the
                // list. Otherwise the score wheel opens preloaded with the tapped row's points.
                if (error != -1 && i < adapter.getCount()) {
                    Toast.makeText(RecordPointsActivity.this, "第" + (error + 1) + "局尚未完成录分", Toast.LENGTH_LONG).show();

                } else {
                    setWheelVisibility(true, FLAG_PICK_SCORE, true);
                    adapter.notifyDataSetChanged();
                }
            }

        });

        mLinearLayout_RoundPickerLayer_Port = (LinearLayout) findViewById(R.id.linear_round_picker_layer);
        mListView_RoundPicker_Port = (HorizontalListView) findViewById(R.id.lv_round_picker_port);

        mLinearLayout_RoundPickerLayer_Port.setOnClickListener(this);

        // Picks the round to record in mPointsRecord. It is ignored without a record, and the
        // picker is hidden before the choice is checked.
        mListView_RoundPicker_Port.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPointsRecord == null) {
                    return;
                }
                roundPickerVisibility(View.GONE);
                //选择的局数是否比已经满足要打完的局数还要多
                if (!mPointsRecord.ifRoundValid(position)) {
                    int winPlayerId = mPointsRecord.ifMatchFinish();
                    if (winPlayerId != -1) {
                        onMatchFinish(winPlayerId);
                    }
                } else {
                    // 检查当前轮次是否有效
                    // 如果当前轮次有效，即允许切换到指定轮次的记分值

                    // 选择的局数不能比未完成的局数大(未完成的局数的索引大于position的索引)
                    Round r = mPointsRecord.getNextUnFinishedRound();
                    // Rounds are zero-based, so jumping past the first unfinished round is refused
                    // and that round is named plus one in the toast.
                    if (r != null && r.roundNumber < position) {
                        showToast(getString(R.string.message_round_not_over, r.roundNumber + 1), 1);
                    } else {
                        Resources res = getResources();
                        String rnd_txt = res.getString(R.string.round_number, position + 1);
                        mPointsRecord.setCurrentRound(position);
                        setSelectedRound(position);
                        setScoreImage(false);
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

    /**
     * Reads the match first through the bundle key "match111", then as the serializable extra
     * "match". The contest is always read from "contest".
     */
    private void parse() {
        Intent intent = getIntent();
        mSectionListItem = SectionMatchListItem.createFromBundle(intent.getExtras(), "match111");
        if (mSectionListItem == null) {
            mSectionListItem = (SectionMatchListItem) intent.getSerializableExtra("match");
        }
        mGameContest = (GameContest) intent.getSerializableExtra("contest");
        match = mSectionListItem.match;
        // The "isfast" extra shows the direct winner buttons; they are otherwise left as laid out.
        if (intent.getBooleanExtra("isfast", false)) {
            mOpp1Win.setVisibility(View.VISIBLE);
            mOpp2Win.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a placeholder by gender text: empty gives the default avatar, "true" male, "0" female,
     * and any other value male. The real picture arrives later through ImageCacheCallback. Tapping
     * the head opens that user's profile.
     */
    private void updateAvater(final User user, boolean isLeft) {// isLeft 为 true 时设置左边的头像
        if (user == null) {
            return;
        }
        int defaultId = R.drawable.user_default_avatar;
        if (TextUtils.isEmpty(user.profile.gender)) {
            defaultId = R.drawable.user_default_avatar;
        } else {
            defaultId = TextUtils.equals(user.profile.gender, "true") ? R.drawable.avater_male : (TextUtils.equals(user.profile.gender, "0") ? R.drawable.avater_female : R.drawable.avater_male);
        }

        if (isLeft) {
            mImageView_LeftPlayerHead_Port.setImageResource(defaultId);
            mImageView_LeftPlayerHead_Port.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppHelper) getApplicationContext()).jumpToUserInfo(RecordPointsActivity.this, String.valueOf(user.id));
                }
            });
        } else {
            mImageView_RightPlayerHead_Port.setImageResource(defaultId);
            mImageView_RightPlayerHead_Port.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppHelper) getApplicationContext()).jumpToUserInfo(RecordPointsActivity.this, String.valueOf(user.id));

                }
            });
        }
    }

    /**
     * Null gives an empty string and id 0 gives the bye text. Other names are cut to 4 characters,
     * so a 6-character name keeps its first 4.
     */
    private String getFullName(final User user) {
        if (user == null) {
            return "";
        }
        if (user.id == 0) {
            return "(轮空)";
        }
        String userName = NameUtils.getFullName(user);
        if (!TextUtils.isEmpty(userName) && userName.length() > 4) {
            userName = userName.substring(0, 4);
        }
        return userName;
    }

    /**
     * The static game type must be initialised from the contest category before any round rule is
     * read, so this runs first.
     */
    private void initData() {
        // 初始化游戏参数
        PointsRecord.initGameType(mGameContest.gameCategory);
        final Match item = mSectionListItem.match;
        if (item == null) {
            finish();
            return;
        }
        StringBuilder sb = new StringBuilder();
        String space = getString(R.string.space);
        int group = item.group;
        String str_grp = getString(R.string.group, group);
        String label = item.label;
        String str_rnd = getString(R.string.group_round, item.groupRound + 1);
        sb.append(str_grp).append(space).append(label).append(str_rnd);
        // The contest label starts empty and is filled by onLoad from the server copy of the
        // match.
        contest_label.setText("");

        // The title joins display number and venue, each empty when null, followed by the
        // recording suffix.
        mTextView_Title.setText((item._displayNumber == null ? "" : item._displayNumber) + " " + (item.venue == null ? "" : item.venue) + " 录分");     //比赛编号 比赛地点 录分

        current_step.setText(item.venue);

        Opponent o1 = item.opponent1;
        Opponent o2 = item.opponent2;
        if (item.result != null) {
            // The digit is picked by adding the final score to green_no0, so the digit drawables
            // must have consecutive resource ids.
            left_score_fast.setImageResource(R.drawable.green_no0 + item.result.opponent1FinalScore);
            right_score_fast.setImageResource(R.drawable.green_no0 + item.result.opponent2FinalScore);
        }
        if (item.scheduledStartDate == null) {
            current_time.setText("");
        } else {
            // The pattern uses kk, which counts hours 1 to 24, so a start at 00:30 shows as 24:30.
            current_time.setText(new SimpleDateFormat("yyyy-MM-dd kk:mm").format(item.scheduledStartDate));
        }
        String cname1 = "";
        String pname1 = "";
        String cname2 = "";
        String pname2 = "";
        Resources res = getResources();
        // mNullId records which side is missing. The missing side shows the match's placeholder
        // name, and its forfeit toggle is hidden.
        if (o1 == null || o2 == null) { // 至少缺少一个运动员的情况
            if (o1 == null && o2 == null) { //两个都没有
                mTextView_LeftPlayerCredits_Port.setText("");
                mTextView_RightPlayerCredits_Port.setText("");
                mTextView_LeftPlayerName_Port.setText(item.opponent_one);
                mTextView_RightPlayerName_Port.setText(item.opponent_two);
                mNullId = OPPONENT_12_ABSENT;
                mImageView_RightPlayerAbsent_Port.setVisibility(View.INVISIBLE);
                mImageView_LeftPlayerAbsent_Port.setVisibility(View.INVISIBLE);
            } else if (o1 == null && o2 != null) { // 左边的运动员为空
                updateAvater(o2.user, false);
                // The avatar load is asynchronous. ImageCacheCallback with the side constant later
                // replaces the placeholder set just above.
                mImageCacheManager.loadImage(o2.user.profile.avatar, options, this.new ImageCacheCallback(ImageCacheCallback.RIGHT_POSITION));
                cname2 = res.getString(R.string.credits, String.valueOf(o2.credit));
                pname2 = NameUtils.getFullName(o2.user);
                mTextView_LeftPlayerName_Port.setText(item.opponent_one);
                mTextView_LeftPlayerCredits_Port.setText("");
                mImageView_LeftPlayerAbsent_Port.setVisibility(View.INVISIBLE);
                mTextView_RightPlayerCredits_Port.setText(cname2);
                mTextView_RightPlayerName_Port.setText(pname2);
                mNullId = OPPONENT1_ABSENT;
            } else if (o2 == null) { // 右边的运动员为空
                updateAvater(o1.user, true);
                mImageCacheManager.loadImage(o1.user.profile.avatar, options, this.new ImageCacheCallback(ImageCacheCallback.LEFT_POSITION));
                cname1 = res.getString(R.string.credits, String.valueOf(o1.credit));
                pname1 = NameUtils.getFullName(o1.user);
                //右边的人名
                mTextView_RightPlayerName_Port.setText(item.opponent_two);
                mTextView_RightPlayerCredits_Port.setText("");
                mImageView_RightPlayerAbsent_Port.setVisibility(View.INVISIBLE);
                mTextView_LeftPlayerCredits_Port.setText(cname1);
                mTextView_LeftPlayerName_Port.setText(pname1);
                mNullId = OPPONENT2_ABSENT;
            }
        } else {
            // With both opponents present, the points record is created from match id, both
            // opponent ids and the contest category. The left player is made the first server.
            cname1 = res.getString(R.string.credits, String.valueOf(o1.credit));
            pname1 = getFullName(o1.user);
            cname2 = res.getString(R.string.credits, String.valueOf(o2.credit));
            pname2 = getFullName(o2.user);
            mPointsRecord = new PingpangPointsRecord(item.id, o1.id, o2.id, mGameContest.gameCategory);
            mPointsRecord.gameType.totalRoundCount = item.rounds;
            mTextView_RightPlayerCredits_Port.setText(cname2);
            setPlayerServe(mTextView_LeftPlayerName_Port);
            mTextView_LeftPlayerCredits_Port.setText(cname1);
            mTextView_LeftPlayerName_Port.setText(pname1);
            mTextView_RightPlayerName_Port.setText(pname2);
            updateAvater(o1.user, true);
            updateAvater(o2.user, false);
            mImageCacheManager.loadImage(o1.user.profile.avatar, options, this.new ImageCacheCallback(ImageCacheCallback.LEFT_POSITION));
            mImageCacheManager.loadImage(o2.user.profile.avatar, options, this.new ImageCacheCallback(ImageCacheCallback.RIGHT_POSITION));
        }

        if (item.scheduledStartDate != null) {
            DateFormat.format("yyyy-MM-dd kk:mm", item.scheduledStartDate).toString();
        }
    }

    /**
     * Yes submits the bye result and no only closes the dialog.
     */
    private void showByeDialog() {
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
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Builds the text from mAbsentId. With no forfeit the message is null and no dialog is shown.
     */
    private void showGiveupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.alert);
        String message = "";
        Match m = mSectionListItem.match;
        if (mAbsentId == OPPONENT1_ABSENT) {
            message = NameUtils.getFullName(m.opponent1.user);
        } else if (mAbsentId == OPPONENT2_ABSENT) {
            message = NameUtils.getFullName(m.opponent2.user);
        } else if (mAbsentId == OPPONENT_12_ABSENT) {
            message = NameUtils.getFullName(m.opponent1.user) + "和" + NameUtils.getFullName(m.opponent2.user);
        } else {
            message = null;
        }
        if (message != null && message.length() > 0) {
            message = getResources().getString(R.string.message_match_giveup, message);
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
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    @Override
    public void onClick(final View v) {
        // Any tap on this screen clears the submitted flag before dispatching.
        isSubmit = false;
        Resources res = getResources();

        // A forfeit toggle for a missing opponent flips at once. Otherwise a dialog asks first,
        // and its wording depends on whether the toggle is already on.
        if (v == mImageView_LeftPlayerAbsent_Port || v == mImageView_RightPlayerAbsent_Port) { //点击了弃权
            final Match item = mSectionListItem.match;
            Opponent o = (v == mImageView_LeftPlayerAbsent_Port) ? item.opponent1 : item.opponent2;
            if (o == null) {
                setPlayerAbsent(v);
            } else if (o != null) {
                boolean backFlag = v.isSelected();
                //选手名字
                String name = NameUtils.getName(o.user);
                String displayName = name;
                if (TextUtils.isEmpty(displayName)) {
                    // Falls back to the match's placeholder name when the opponent's user yields
                    // no name.
                    displayName = (v == mImageView_LeftPlayerAbsent_Port) ? item.opponent_one : item.opponent_two;
                }
                //对话框样式
                String title, message; //对话框的内容
                if (backFlag) {
                    title = name + " 不弃权？";
                    message = getString(R.string.message_giveup_back);
                } else {
                    title = name + " 弃权？";
                    message = getString(R.string.message_giveup, displayName);
                }
                AlertDialog dlg;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                //取消按钮
                builder.setNegativeButton(R.string.cancel, null);
                //确定按钮
                if (backFlag) {
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
                            setPlayerAbsent(v);
                        }
                    });
                } else {
                    builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
                            setPlayerAbsent(v);
                            onSubmit();
                        }
                    });
                    builder.setNeutralButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onEvent(mActivity, "Button_Abstention_RecordPointsActivity");
                            setPlayerAbsent(v);
                        }
                    });
                }
                dlg = builder.create();
                dlg.show();
            }
        } else if (v == mTextView_LeftPlayerName_Port || v == mTextView_RightPlayerName_Port) { // 选择发球选手
            // Tapping a name makes that side the first server in the record.
            setPlayerServe(v);
        } else if (v == mTextView_Back) {
            onBackPressed();
        } else if (v == mTextView_Submit) {
            // Without a forfeit, the record is rebuilt from the rows. The first row goes into the
            // current round, and each later row is added until the first 0:0 row. For example,
            // rows 11:5, 9:11, 11:7, 0:0 become three rounds.
            if (mAbsentId == -1 && mPointsRecord != null) {
                mPointsRecord.clearScore();
                // The rows are built only after the server load succeeds, so an earlier tap finds
                // no adapter and is refused.
                if (adapter == null || adapter.getCount() == 0) { //数据有异常.
                    Toast.makeText(mActivity, "数据错误", Toast.LENGTH_LONG).show();
                    return;
                }
                mPointsRecord.setScore(adapter.getItem(0).leftPoint, adapter.getItem(0).rightPoint);
                for (int i = 1; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).leftPoint == adapter.getItem(i).rightPoint && adapter.getItem(i).rightPoint == 0) {
                        break;
                    }
                    mPointsRecord.addRound(0);
                    mPointsRecord.setScore(adapter.getItem(i).leftPoint, adapter.getItem(i).rightPoint);

                }
                if (mPointsRecord != null) {
                    mPointsRecord.ifMatchFinish();
                }
                // Runs the round-finish decision with the rebuilt record, which leads to the
                // next-round, not-finished or match-finish dialog.
                onRoundFinish(true);

                return;
            }

            // With a forfeit or no record, a missing opponent shows the bye dialog. Otherwise the
            // result is submitted directly.
            if (!ifMatchBye()) { //这个方法是要去判断比赛是不是轮空
                onSubmit();
            }
        } else if (v == mImageView_LeftPlayerScoreCancel_Port || v == mImageView_RightPlayerScoreCancel_Port) {
            cancelLatestStep();
        } else if (v == mButton_ScoreCancel) {
            // Cancel closes the wheel without writing its values; sure closes it and writes them.
            setWheelVisibility(false, mFlagWheelPicker, false);
        } else if (v == mButton_ScoreSure) {
            setWheelVisibility(false, mFlagWheelPicker, true);
        } else if (v == mRelativeLayout_Score) { //点击进比分
            // Tapping the score area opens the big-score wheel.
            recordGloadScore();
        } else if (v == mLinearLayout_RoundPickerLayer_Port) { //局数选择
            roundPickerVisibility(View.GONE);
        }
    }

    private void recordGloadScore() {
        setWheelVisibility(true, FLAG_PICK_ROUND, true);
    }

    /**
     * 设置运动员弃权
     *
     * @param v
     */
    private void setPlayerAbsent(View v) {
        // Toggles only the tapped view. mAbsentId is then recomputed from both toggles plus any
        // missing opponent, so a left forfeit with no right opponent gives 3.
        boolean selected = !v.isSelected();
        if (v == mImageView_LeftPlayerAbsent_Port) {
            mImageView_LeftPlayerAbsent_Port.setSelected(selected);
        } else if (v == mImageView_RightPlayerAbsent_Port) {
            mImageView_RightPlayerAbsent_Port.setSelected(selected);
        }
        mAbsentId = -1;
        // Controls stay enabled only when both opponents exist and no side forfeits.
        boolean enable = mNullId == -1;
        Match item = mSectionListItem.match;
        boolean left = mImageView_LeftPlayerAbsent_Port.isSelected();
        boolean right = mImageView_RightPlayerAbsent_Port.isSelected();
        if (left || item.opponent1 == null) {
            mAbsentId = OPPONENT1_ABSENT;
            enable = false;
        }
        if (right || item.opponent2 == null) {
            if (mAbsentId != -1) {
                mAbsentId = OPPONENT_12_ABSENT;
            } else {
                mAbsentId = OPPONENT2_ABSENT;
            }
            enable = false;
        }
        setViewEnable(enable);
        Resources res = getResources();
        int normalPadding = (int) res.getDimension(R.dimen.points_normal_padding);
        int largePadding = (int) res.getDimension(R.dimen.points_large_padding);
        // 关闭选分控件
        setWheelVisibility(false, FLAG_PICK_SCORE, false);

        // A forfeiting side's score image becomes the walkover image; without a forfeit the normal
        // score flow is re-run.
        if (mAbsentId != -1) {
            if (mAbsentId == OPPONENT1_ABSENT) {
                left_score_fast.setImageResource(R.drawable.green_no_wo);
            } else if (mAbsentId == OPPONENT2_ABSENT) {
                right_score_fast.setImageResource(R.drawable.green_no_wo);
            } else if (mAbsentId == OPPONENT_12_ABSENT) {
                left_score_fast.setImageResource(R.drawable.green_no_wo);
                right_score_fast.setImageResource(R.drawable.green_no_wo);
            }
        } else {
            if (mPointsRecord != null) {
                setScoreImage(true);
            }
        }
    }

    /**
     * 设置运动员点击后的显示。
     *
     * @param enable
     */
    private void setViewEnable(boolean enable) {
        // Disables the serve, name, head and list controls, and always hides both undo buttons
        // first.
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
        if (!enable) {
            return;
        }
        if (mPointsRecord != null) {
            // Undo is offered only on the side that scored last, and only when the current round
            // has started and has not been undone already. The current round must be non-null.
            Round r = mPointsRecord.currentRound;
            // 当前轮已经开始,并且未有过撤消 则显示可以撤消按钮
            if (r.ifRoundStart() && !r.hasCanceled) {
                int playerId = mPointsRecord.currentRound.getLastOperation();
                if (playerId > 0) {
                    if (playerId == mPointsRecord.leftPlayerId) {
                        mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
                    } else if (playerId == mPointsRecord.rightPlayerId) {
                        mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 确定发球方
     *
     * @param v
     */
    private void setPlayerServe(View v) {
        // Only the first-server id changes. The right name selects the right player, and any other
        // view selects the left. Both serve icons stay hidden.
        if (v == mTextView_RightPlayerName_Port) {
            mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
            if (mPointsRecord != null) {
                mPointsRecord.setFirstServePlayerId(mPointsRecord.rightPlayerId);
            }
        } else {
            if (mPointsRecord != null) {
                mPointsRecord.setFirstServePlayerId(mPointsRecord.leftPlayerId);
            }
            mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * mIsInAddState together with synchronized lets only one point in at a time. The flag is
     * cleared by setScoreImage when no round ends, or by a round or match dialog button.
     */
    public synchronized void addScore(int id, int playerId, String playerName) {
        LocalLog.i(TAG, "$$$$   state = " + mIsInAddState);
        if (mIsInAddState) {
            return;
        }
        // 进入添加状态，防止重复添加
        mIsInAddState = true;
        // 检查当前轮次是否结束, 如果结束了,等待用户处理
        if (mPointsRecord.ifRoundFinish() != -1) {
            onRoundFinish(false);
            return;
        }
        mPointsRecord.addScore(id, playerId, playerName);
        setScoreImage(true);
        if (playerId == mPointsRecord.leftPlayerId) {
            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
        } else if (playerId == mPointsRecord.rightPlayerId) {
            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
        }
    }

    public boolean canAdd() {
        return !mIsInAddState;
    }

    /**
     * 撤消上一步操作
     */
    private void cancelLatestStep() {
        // After the undo the controls are re-enabled. The last operation is read again, falling
        // back to the left player id if that read throws.
        mPointsRecord.cancelLatestStep();
        setViewEnable(true);
        int operationId = mPointsRecord.leftPlayerId;
        try {
            operationId = mPointsRecord.currentRound.getLastOperation();
        } catch (Exception e) {
            LocalLog.e(TAG, "cancelLatestStep() ", e);
        }
        if (operationId == mPointsRecord.leftPlayerId) {
            mPointsRecord.ifStarted();
        } else if (operationId == mPointsRecord.rightPlayerId) {
            mPointsRecord.ifStarted();
        }
        // Re-running the score flow may open the round-finish dialog. Afterwards both undo buttons
        // are hidden, so one step can be undone at a time.
        setScoreImage(true);
        mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
        mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
        setSelectedRound(mPointsRecord.currentRound.roundNumber);

    }

    /**
     * 显示比分的结果
     *
     * @param enableContinue 是否允许继续打球,
     */
    private void setScoreImage(boolean enableContinue) {
        // Both serve icons end hidden in either branch.
        int[] scores = mPointsRecord.getValidRoundScores();
        int leftscore = mPointsRecord.currentRound.leftScore;
        int lscore_ten = leftscore % 10;
        int lscore_five = leftscore / 10;
        int rightscore = mPointsRecord.currentRound.rightScore;
        int rscore_ten = rightscore % 10;
        int rscore_five = rightscore / 10;
        if (mPointsRecord.getServePlayerId() == mPointsRecord.leftPlayerId) {
            mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
        } else {
            mImageView_LeftPlayerServe_Port.setVisibility(View.INVISIBLE);
            mImageView_RightPlayerServe_Port.setVisibility(View.INVISIBLE);
        }
        int roundNumber = mPointsRecord.currentRound.roundNumber;
        // With enableContinue and a finished current round, control passes to
        // onRoundFinish(false), and mIsInAddState stays set for its dialog. Otherwise controls are
        // re-enabled and the flag is cleared.
        if (enableContinue && mPointsRecord.ifRoundFinish() != -1) {
            onRoundFinish(false);
        } else {
            setViewEnable(true);
            mIsInAddState = false;
        }
    }

    /**
     * Returns at once when the current round has no winner. Both dialog listeners clear
     * mIsInAddState, and goNext also moves the record to the next unfinished round.
     */
    private void onRoundFinish(boolean direct) {
        // 有可能需要显示一个提示框
        int winPlayerId = mPointsRecord.ifRoundFinish();

        if (winPlayerId == -1) {
            return;
        }
        Match item = mSectionListItem.match;
        String pname1 = "", pname2 = "";
        if (item.opponent1 != null) {
            pname1 = NameUtils.getName(item.opponent1.user);
        }
        if (item.opponent2 != null) {
            pname2 = NameUtils.getName(item.opponent2.user);
        }
        String title = getString(R.string.alert);
        String message = getString(R.string.message_round_finish);

        Round r = mPointsRecord.getNextUnFinishedRound();
        DialogInterface.OnClickListener goNext = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                mPointsRecord.setCurrentRound(r.roundNumber);
                setSelectedRound(r.roundNumber);
                setScoreImage(true);
                mIsInAddState = false;
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsInAddState = false;
            }
        };
        // 查看当前是否是最后一轮
        boolean isLast = mPointsRecord.currentRoundIsLast();
        // 看是否到了决定胜负的局
        int winResult = mPointsRecord.ifMatchFinish();
        boolean isOver = winResult != -1;

        Dialog dialog;
        // Not the last round: a decided match goes to onMatchFinish, and an undecided one offers
        // to go on to the next unfinished round, numbered plus one.
        if (!isLast) {
            if (isOver) { // 已经决胜负了
                onMatchFinish(winResult);
                return;
            } else {
                dialog = RoundFinishDialogHelper.getDialog(mActivity, title, message, getString(R.string.message_goto_next_round, r.roundNumber + 1), goNext, getString(R.string.cancel), cancel);

                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            // On the last round with a round still unfinished, the message depends on whether that
            // round is the current one.
            if (r != null) { // 最后一局,但未打完
                if (r.roundNumber == mPointsRecord.currentRound.roundNumber) {
                    dialog = RoundFinishDialogHelper.getDialog(mActivity, getString(R.string.alert), getString(R.string.match_not_over_round2), cancel);
                } else {
                    dialog = RoundFinishDialogHelper.getDialog(mActivity, getString(R.string.alert), getString(R.string.match_not_over_round, r.roundNumber + 1), cancel);
                }

            } else {// 最后一局,打完
                // Every round is finished: a decided match goes to onMatchFinish, otherwise a
                // plain round-finished notice is shown.
                if (isOver) {
                    onMatchFinish(winResult);
                    return;
                }
                dialog = RoundFinishDialogHelper.getDialog(mActivity, title, message, cancel);
            }
            // The finish dialogs cannot be cancelled, so one of their buttons always clears
            // mIsInAddState.
            dialog.setCancelable(false);
            dialog.show();
        }

        setSelectedRound(mPointsRecord.currentRound.roundNumber);
    }

    /**
     * 判断比赛是否完成
     *
     * @return
     */
    private int ifMatchFinish() {
        // The current round's winner is added to the rounds won before asking the record. For
        // example, [2, 1] with the left player just winning the current round asks about 3:1.
        int[] rounds = mPointsRecord.getRoundScore();
        // 具体场的比分结果, 先判断一下比赛轮次已经打完与否
        int res = -1;
        int winner = mPointsRecord.ifRoundFinish();
        int leftScore = rounds[0];
        int rightScore = rounds[1];
        // The record's round check returns a player id, not a side number, hence the comparison
        // with the player ids.
        if (winner == mPointsRecord.leftPlayerId) {
            leftScore++;
        } else if (winner == mPointsRecord.rightPlayerId) {
            rightScore++;
        }
        res = mPointsRecord.ifMatchFinish(leftScore, rightScore);
        if (res != -1) {
            return res;
        }
        return -1;
    }

    /**
     * @param leftscore  左边选手的分数
     * @param rightscore 右边选手的分数
     * @return 左边选手胜返回 1, 右边选手胜返回 2, 未结束返回 -1
     */
    public int ifRoundFinish(int leftscore, int rightscore) {
        // Returns side 1 or 2, not a player id. A positive scoreMaxInRound is a hard cap: whoever
        // reaches it exactly wins, and the left side is checked first.
        if (PointsRecord.gameType.scoreMaxInRound > 0) {
            if (leftscore == PointsRecord.gameType.scoreMaxInRound) {
                return 1;
            } else if (rightscore == PointsRecord.gameType.scoreMaxInRound) {
                return 2;
            }
        }
        // Below scoreModeInRound on both sides the round is unfinished.
        if (leftscore >= PointsRecord.gameType.scoreModeInRound || rightscore >= PointsRecord.gameType.scoreModeInRound) {
            // With scoreForWin 1, scores above the mode are rejected and any lead wins. With mode
            // 11, 11:10 gives 1, 11:11 gives -1 and 12:5 gives -1.
            if (PointsRecord.gameType.scoreForWin == 1) { // 超过了分数
                if (leftscore > PointsRecord.gameType.scoreModeInRound || rightscore > PointsRecord.gameType.scoreModeInRound) {
                    return -1;
                }

                if (leftscore - rightscore >= 1) {
                    // 已经达成结束条件,1号选手胜
                    return 1;
                } else if (rightscore - leftscore >= 1) {
                    // 已经达成结束条件,2号手胜
                    return 2;
                }
            } else {
                // Otherwise the lead must reach scoreForWin. With mode 11 and scoreForWin 2, 11:9
                // gives 1, 11:10 gives -1 and 10:12 gives 2.
                int tmp = leftscore - rightscore;
                if (tmp >= PointsRecord.gameType.scoreForWin) {
                    // 已经达成结束条件,1号选手胜
                    return 1;
                } else if (tmp <= -PointsRecord.gameType.scoreForWin) {
                    // 已经达成结束条件,2号手胜
                    return 2;

                }
            }
        }
        return -1;
    }

    /**
     * 本场比赛最终状态确定,提交确认
     *
     * @param winPlayerId 胜利选手ID, -1 表示未决出胜负
     */
    private void onMatchFinish(int winPlayerId) {
        // 检查是否有未打完的轮次,如果有直接返回
        int findUnFinsh = mPointsRecord.findUnFinishedRound();
        if (findUnFinsh != -1 && mPointsRecord.ifRoundValid(findUnFinsh)) { // 已有无效轮,且未打完
            return;
        }

        int finalRound = mPointsRecord.currentRound.roundNumber;

        String message = "";
        String alert = "";

        if (winPlayerId != -1) {
            String winName = null;

            // 确定胜利选手的名字
            winName = winPlayerId == mPointsRecord.leftPlayerId ? NameUtils.getFullName(mSectionListItem.match.opponent1.user) : NameUtils.getFullName(mSectionListItem.match.opponent2.user);

            // 显示比赛最终结果
            Match item = mSectionListItem.match;
            // 添加选手全称
            String pname1 = null, pname2 = null;
            if (item.opponent1 != null) {
                pname1 = NameUtils.getFullName(item.opponent1.user);
            }
            if (item.opponent2 != null) {
                pname2 = NameUtils.getFullName(item.opponent2.user);
            }

            // The title shows both full names around the valid rounds won, for example 3:1.
            int[] scores = mPointsRecord.getValidRoundScores();
            alert = getString(R.string.title_match_finish, pname1, scores[0], scores[1], pname2);
            message = getString(R.string.message_match_finish, winName);

            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isSubmit = false;
                    mIsInAddState = false;
                }
            };

            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Before submitting, the fast images show the rounds won through
                    // ROUND_IMAGE_ARRAY. Cancel clears both flags so scoring can continue.
                    int[] roundRealScore = mPointsRecord.getRoundScore();
                    left_score_fast.setImageResource(ROUND_IMAGE_ARRAY[roundRealScore[0]]);
                    right_score_fast.setImageResource(ROUND_IMAGE_ARRAY[roundRealScore[1]]);
                    onSubmit();
                    mIsInAddState = false;
                }
            };
            String oktitle = getString(R.string.submit);
            String canceltitle = getString(R.string.cancel);
            Dialog dialog = MatchFinishDilogHelper.getDialog(mActivity, alert, message, oktitle, ok, canceltitle, cancel);
            dialog.setCancelable(false);
            dialog.show();
        }
        setSelectedRound(mPointsRecord.currentRound.roundNumber);
    }

    /**
     * Lists the finished rounds. OK submits only when the record accepts the selection; otherwise
     * it toasts and opens this dialog again. Cancel clears mIsInAddState.
     */
    public void showSelectRoundDialog() {
        String pname1 = null, pname2 = null;
        Match item = mSectionListItem.match;
        if (item.opponent1 != null) {
            pname1 = NameUtils.getFullName(item.opponent1.user);
        }
        if (item.opponent2 != null) {
            pname2 = NameUtils.getFullName(item.opponent2.user);
        }

        int[] scores = mPointsRecord.getRoundScore();
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPointsRecord.ifRoundSelectedValidWhenMatchFinish()) {
                    onSubmit();
                    mIsInAddState = false;
                } else {
                    Toast.makeText(mActivity, R.string.message_selected_round_score_invalid, Toast.LENGTH_SHORT).show();
                    showSelectRoundDialog();
                }
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsInAddState = false;
            }
        };

        String alert = getString(R.string.title_match_finish, pname1, scores[0], scores[1], pname2);
        Dialog dialog = MatchFinishDilogHelper.getSelectDialog(mActivity, alert, mPointsRecord.getFinishedRoundList(), ok, cancel);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 横竖屏切换
     *
     * @param conf
     */
    private void onOrientationChanged(Configuration conf) {
        // Portrait marks the title bar selected and shows the portrait layout. Landscape unselects
        // it and hides both the portrait layout and the round picker.
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRelativeLayout_Titlebar.setSelected(true);
            mPortraitView.setVisibility(View.VISIBLE);
            // The helper is created once; later orientation changes only re-check it before the
            // listener is set again.
            if (mNaviHelper == null) {
                mNaviHelper = new NaviHelper(mActivity, TAG);
            } else {
                mNaviHelper.check();
            }
            mNaviHelper.setClickListener(mNaviOnClickListener);
            MobclickAgent.onEvent(mActivity, "Config_ScreenPortrait_RecordPointsActivity");
        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
        // 如果当前有打 分 则将打分的对话框也显示出来
        onCheckDisplayNavi();
        // A forfeit keeps the controls disabled after a rotation, because onCheckDisplayNavi may
        // have shown the undo buttons again.
        if (mAbsentId != -1) {
            setViewEnable(false);
        }
        mLinearLayout_WheelCover.setVisibility(View.GONE);

    }

    /**
     * 控制 轮次选择的显示和隐藏
     *
     * @param visibility
     */
    private void roundPickerVisibility(int visibility) {
        // The picker adapter is created once with totalRoundCount and only refreshed on later
        // openings.
        if (visibility == View.VISIBLE) {
            mLinearLayout_RoundPickerLayer_Port.setVisibility(View.VISIBLE);
            mListView_RoundPicker_Port.startAnimation(mRightInAnimation);
            int cround = 0;
            if (mPointsRecord != null) {
                cround = mPointsRecord.currentRound.roundNumber;
            }
            ListAdapter adapter = mListView_RoundPicker_Port.getAdapter();
            if (adapter != null) {
                RoundNumberAdapterPort adp = (RoundNumberAdapterPort) adapter;
                adp.notifyDataSetChanged();
            } else {
                RoundNumberAdapterPort port = new RoundNumberAdapterPort(mActivity, mPointsRecord.gameType.totalRoundCount);
                mListView_RoundPicker_Port.setAdapter(port);
            }
        } else { // 隐藏时
            // Hiding slides the picker out; the animation's end listener sets the layer to GONE.
            // setScoreImage needs a non-null mPointsRecord here.
            mListView_RoundPicker_Port.startAnimation(mLeftOutAnimation);
            setScoreImage(false);
        }

    }

    /**
     * 检查当前是否显示导航栏.如果显示则显示打分的栏
     */
    private void onCheckDisplayNavi() {
        // A visible navigation bar forces both undo buttons on. Otherwise the last scorer's undo
        // shows when the round started and was not undone, and the server load starts if it has
        // not yet.
        if (mNaviHelper != null && mNaviHelper.ifNaviViewShow()) {
            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
        } else {
            if (mPointsRecord != null && mPointsRecord.ifStarted()) {
                if (mPointsRecord != null && mPointsRecord.ifStarted()) {
                    if (!mPointsRecord.currentRound.hasCanceled) {
                        int id = mPointsRecord.currentRound.getLastOperation();
                        if (id == mPointsRecord.leftPlayerId) {
                            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
                            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                        } else if (id == mPointsRecord.rightPlayerId) {
                            mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                            mImageView_RightPlayerScoreCancel_Port.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
            }

            if (mLoad == null) {
                onLoad();
            }
        }
    }

    private void showToast(String str, int len) {
        Toast.makeText(mActivity, str, len).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 如果比赛是轮空则弹出提交对话框
     */
    private boolean ifMatchBye() {
        // Only null opponents count here; id-0 placeholders are handled in onLoad's callback.
        Match m = mSectionListItem.match;
        if (m != null && (m.opponent1 == null || m.opponent2 == null)) {
            showByeDialog();
            return true;
        }
        return false;
    }

    /**
     * Applies only when both opponents exist and a forfeit is marked.
     */
    private boolean ifMatchGiveUp() {
        Match m = mSectionListItem.match;
        if (m != null && m.opponent1 != null && m.opponent2 != null && mAbsentId != -1) {
            showGiveupDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Each animation is loaded once. The up and down listeners keep the wheel cover visible while
     * it moves and hide it at the end of the down slide, so the cover's visibility tells
     * onBackPressed whether a wheel is open.
     */
    private void loadAnim() {
        if (mWheelUpAnimation == null) {
            mWheelUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_up_from_bottom);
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
            mWheelDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_down_to_bottom);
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
                    mLinearLayout_WheelCover.setVisibility(View.GONE);
                }
            });
        }

        if (mRightInAnimation == null) {
            mRightInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_in_from_rightedge);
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
            mLeftOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_out_to_rightedge);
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
                    mLinearLayout_RoundPickerLayer_Port.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opening always animates the panel in. Without isSet the wheels keep their previous adapter
     * and positions.
     */
    private void setWheelVisibility(boolean show, int type, boolean isSet) {
        int curLeftY = 0, curRightY = 0;
        if (show) {
            mRelativeLayout_WheelContent.startAnimation(mWheelUpAnimation);
            mLinearLayout_WheelCover.setVisibility(View.VISIBLE);
            if (!isSet) {
                return;
            }
            mFlagWheelPicker = type;
            NumbericWheelAdapter adapter = null;
            if (type == FLAG_PICK_SCORE) {
                // The wheels start at the selected row's points. If several rows were selected,
                // the last one wins.
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    if (this.adapter.getItem(i).isSelect) {
                        curLeftY = this.adapter.getItem(i).leftPoint;
                        curRightY = this.adapter.getItem(i).rightPoint;
                    }
                }
                mTextView_PointsWheelTitle.setText(R.string.record_score_directly);
                adapter = mScoreAdapter;
            } else if (type == FLAG_PICK_ROUND) {
                // The big-score mode starts at the record's current rounds won.
                int[] tScores = mPointsRecord.getRoundScore();
                curLeftY = tScores[0];
                curRightY = tScores[1];
                mTextView_PointsWheelTitle.setText("直录大比分");
                adapter = mRoundAdapter;
            }
            // Both wheels share one adapter, so in each mode they show the same range.
            mWheelView_LeftScore.setAdapter(adapter);
            mWheelView_RightScore.setAdapter(adapter);
            mWheelView_LeftScore.setCurrentItem(curLeftY);
            mWheelView_RightScore.setCurrentItem(curRightY);
        } else {
            mRelativeLayout_WheelContent.startAnimation(mWheelDownAnimation);
            int curLeftX = 0, curRightX = 0;
            curLeftX = mWheelView_LeftScore.getCurrentItem();
            curRightX = mWheelView_RightScore.getCurrentItem();
            boolean flag = false;
            // Closing the score wheel writes the positions into the selected row only when isSet,
            // clears every row's selection, and recounts rounds won over all rows. For example,
            // 11:5, 8:11, 11:9 and two 0:0 rows give 2:1.
            if (type == FLAG_PICK_SCORE) {
                int countLeft = 0;
                int countRight = 0;
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isSelect) {
                        if (isSet) {
                            adapter.getItem(i).leftPoint = curLeftX;
                            adapter.getItem(i).rightPoint = curRightX;
                        }
                        adapter.getItem(i).isSelect = false;
                    }

                    int winId = ifRoundFinish(adapter.getItem(i).leftPoint, adapter.getItem(i).rightPoint);
                    if (winId == 1) { //第一个选手赢
                        countLeft++;
                    } else if (winId == 2) {
                        countRight++;
                    }
                }
                // The counts pick drawables by offset from green_no0, like initData does.
                left_score_fast.setImageResource(R.drawable.green_no0 + countLeft);
                right_score_fast.setImageResource(R.drawable.green_no0 + countRight);
                flag = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // setRound reports whether the record took the big score. When it did, the rows
                // are replaced with totalRoundCount blank rows, because the old per-round points
                // no longer match.
                int finalScore[] = mPointsRecord.getRoundScore();
                flag = mPointsRecord.setRound(curLeftX, curRightX);
                int id = ifMatchFinish();
                if (id != -1) {
                    setIfCanAdd(false);
                } else {
                    setIfCanAdd(true);
                }
                //更新轮次
                if (flag) { //设置轮次,能设置上表明要重新建立轮次列表
                    List<FastRecordBean> list = new ArrayList<RecordPointsActivity.FastRecordBean>();
                    for (int i = 0; i < mPointsRecord.gameType.totalRoundCount; i++) {
                        FastRecordBean bean = new FastRecordBean();
                        bean.round_count = i + 1;
                        bean.leftPoint = 0;
                        bean.rightPoint = 0;
                        list.add(bean);
                    }
                    adapter = new FastRecordAdapter(this, list);
                    mListView_Data_Port.setAdapter(adapter);

                }
            }
            // A cancelled wheel stops here, with no picker refresh or toast.
            if (!isSet) {
                return;
            }
            // An accepted value refreshes the round picker and re-runs the score flow, which may
            // open the round-finish dialog. A rejected one only toasts.
            if (flag) {
                ListAdapter listadapter = mListView_RoundPicker_Port.getAdapter();
                if (listadapter != null) {
                    ((RoundNumberAdapterPort) listadapter).notifyDataSetChanged();
                } else {
                    RoundNumberAdapterPort port = new RoundNumberAdapterPort(mActivity, mPointsRecord.gameType.totalRoundCount);
                    mListView_RoundPicker_Port.setAdapter(port);
                }
                setScoreImage(true);
                mImageView_LeftPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
                mImageView_RightPlayerScoreCancel_Port.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(mActivity, R.string.score_pick_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the match request started by onLoad, if there is one.
        if (mLoad != null) {
            mLoad.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open wheel, without writing, and then an open round picker.
        if (mLinearLayout_WheelCover.getVisibility() == View.VISIBLE) {
            mRelativeLayout_WheelContent.startAnimation(mWheelDownAnimation);
        } else if (mLinearLayout_RoundPickerLayer_Port.getVisibility() == View.VISIBLE) { // 如果是展现局数选择界面，后退回去。
            roundPickerVisibility(View.GONE);
        } else if ((mPointsRecord != null && mPointsRecord.ifStarted())
                || (mPointsRecord != null && mAbsentId != -1 && mAbsentIdOld != mAbsentId) // 已经点过弃权
                || (mPointsRecord == null && mAbsentId == OPPONENT_12_ABSENT && mAbsentIdOld != mAbsentId)) { // 不能是轮空状态下的cancel退出。

            showExitAlert();
        } else {
            finish();
        }
    }

    /**
     * Sure finishes the screen without submitting; cancel only closes the dialog.
     */
    private void showExitAlert() {
        AlertDialog dlg;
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
        dlg = builder.create();
        dlg.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For configuration changes delivered to the activity itself, the layout is adjusted before
     * the framework call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocalLog.i(TAG, "configuration changed");
        onOrientationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 提交比赛结果
     */
    private void onSubmit() {
        Match item = mSectionListItem.match;
        JSONObject data = new JSONObject();
        MatchResult matchResult = new MatchResult();
        try {
            // These first keys matter only for forfeits. The no-forfeit path below replaces data
            // with an empty object.
            data.put("id", item.id);
            data.put("turn", item.rounds);
            if (item.opponent1 != null && item.opponent1.id != 0) {
                data.put("opponent1_id", item.opponent1.id);
            }
            if (item.opponent2 != null && item.opponent2.id != 0) {
                data.put("opponent2_id", item.opponent2.id);
            }
            if (mAbsentId == OPPONENT1_ABSENT) {
                data.put("giveup", 1);
                matchResult.is_giveup_1 = true;
                matchResult.winnerOpponentId = item.opponent2.id;
            } else if (mAbsentId == OPPONENT2_ABSENT) {
                data.put("giveup", 2);
                matchResult.winnerOpponentId = item.opponent1.id;
                matchResult.is_giveup_2 = true;
            } else if (mAbsentId == OPPONENT_12_ABSENT) {
                data.put("giveup", "1,2");
                matchResult.is_giveup_1 = true;
                matchResult.is_giveup_2 = true;
            }
            String zeroScores = "";
            boolean canSubmit;
            int unFinishedRound;
            // No forfeit: with both real opponents, the record must have no unfinished round and a
            // decided match before the rows are turned into scores.
            if (mAbsentId == -1) {
                MobclickAgent.onEvent(mActivity, "2059");
                data = new JSONObject();
                if (item.opponent1 != null && item.opponent2 != null && item.opponent1.id != 0 && item.opponent2.id != 0) {
                    if (mPointsRecord != null) {
                        unFinishedRound = mPointsRecord.findUnFinishedRound();
                        if (unFinishedRound != -1 || mPointsRecord.ifMatchFinish() == -1) {
                            canSubmit = false;
                        } else {
                            data = new JSONObject();
                            String scoreA = "";
                            String scoreB = "";
                            int winLeft = 0;
                            int winRight = 0;
                            // 先取直录的每局比分
                            for (int i = 0; i < adapter.getCount(); i++) {
                                FastRecordBean bean = adapter.getItem(i);
                                int winner = ifRoundFinish(bean.leftPoint, bean.rightPoint);
                                if (winner == -1) {
                                    unFinishedRound = i;
                                    break;
                                }
                                if (winner == 1) {
                                    winLeft++;
                                } else {
                                    winRight++;
                                }
                                scoreA = scoreA + bean.leftPoint + ",";
                                scoreB = scoreB + bean.rightPoint + ",";
                            }
                            // 没有直录的比分时取记分的轮次
                            if (winLeft == winRight && winLeft == 0) {
                                List<Round> rounds = mPointsRecord.getValidRoundsWhenSubmit();
                                for (int i = 0; i < rounds.size(); i++) {
                                    Round round = rounds.get(i);
                                    int winner = ifRoundFinish(round.leftScore, round.rightScore);
                                    if (winner == -1) {
                                        unFinishedRound = i;
                                        break;
                                    }
                                    if (winner == 1) {
                                        winLeft++;
                                    } else {
                                        winRight++;
                                    }
                                    scoreA = scoreA + round.leftScore + ",";
                                    scoreB = scoreB + round.rightScore + ",";
                                }
                            }
                            // Submission needs the leader's rounds to equal (totalRoundCount + 1)
                            // / 2. For 5 rounds with rows 11:5, 9:11, 11:7, 0:0, the count stops
                            // at 2:1, so the alert names round 4.
                            if ((winLeft > winRight ? winLeft : winRight) == (PointsRecord.gameType.totalRoundCount + 1) / 2) {
                                data.put("opponent1_id", item.opponent1.id);
                                data.put("opponent2_id", item.opponent2.id);
                                data.put("turn", PointsRecord.gameType.totalRoundCount);
                                data.put("id", item.id);
                                // The trailing comma is dropped, so rows 11:5, 9:11, 11:7 send
                                // "11,9,11" and "5,11,7".
                                data.put("score_a", scoreA.subSequence(0, scoreA.length() - 1));
                                data.put("score_b", scoreB.subSequence(0, scoreB.length() - 1));
                                matchResult.opponent1FinalScore = winLeft;
                                matchResult.opponent2FinalScore = winRight;
                                matchResult.winnerOpponentId = (winLeft > winRight ? item.opponent1 : item.opponent2).id;
                                canSubmit = true;
                            } else {
                                canSubmit = false;
                            }
                        }
                    } else {
                        data.put("score_a", "");
                        data.put("score_b", "");
                        data.put("howScores", "");
                        unFinishedRound = -1;
                        canSubmit = true;
                    }
                } else {
                    // One or both real ids are missing. Both missing sends a double forfeit, and a
                    // "giveup_" status makes the present side the winner over a forfeit by the
                    // other.
                    if ((item.opponent1 == null || item.opponent1.id == 0) && (item.opponent2 == null || item.opponent2.id == 0)) { // 两边都轮空
                        data.put("id", item.id);
                        data.put("giveup", "1,2");
                        data.put("turn", PointsRecord.gameType.totalRoundCount);
                        matchResult.is_giveup_1 = true;
                        matchResult.is_giveup_2 = true;
                    } else if (item.status.startsWith("giveup_")) {
                        data.put("id", item.id);
                        if (item.opponent1 != null && item.opponent1.id != 0) {
                            data.put("giveup", "2");
                            matchResult.is_giveup_2 = true;
                            matchResult.winnerOpponentId = item.opponent1.id;
                            data.put("opponent1_id", item.opponent1.id);
                        }
                        if (item.opponent2 != null && item.opponent2.id != 0) {
                            data.put("giveup", "1");
                            matchResult.winnerOpponentId = item.opponent2.id;
                            matchResult.is_giveup_1 = true;
                            data.put("opponent2_id", item.opponent2.id);
                        }
                    } else { // 一边轮空，另一边直接胜出
                        GameType gameType = PointsRecord.gameType;
                        if (item.opponent1 != null && item.opponent1.id != 0) {
                            data.put("opponent1_id", item.opponent1.id);
                        }
                        if (item.opponent2 != null && item.opponent2.id != 0) {
                            data.put("opponent2_id", item.opponent2.id);
                        }
                        data.put("turn", PointsRecord.gameType.totalRoundCount);
                        data.put("id", item.id);
                        // A plain bye awards the present side (totalRoundCount + 1) / 2 rounds at
                        // scoreModeInRound points against zeros. With 5 rounds and mode 11 that is
                        // "11,11,11" against "0,0,0".
                        int winRounds = (PointsRecord.gameType.totalRoundCount + 1) / 2;
                        String winScores = "";
                        for (int i = 0; i < winRounds; i++) {
                            zeroScores = zeroScores + "0,";
                            winScores = winScores + gameType.scoreModeInRound + ",";
                        }
                        String loseScore = zeroScores.substring(0, zeroScores.length() - 1);
                        String winScore = winScores.substring(0, winScores.length() - 1);
                        if (item.opponent1 == null || item.opponent1.id == 0) {
                            matchResult.winnerOpponentId = item.opponent2.id;
                            matchResult.opponent1FinalScore = 0;
                            matchResult.opponent2FinalScore = winRounds;
                        } else {
                            matchResult.winnerOpponentId = item.opponent1.id;
                            matchResult.opponent1FinalScore = winRounds;
                            matchResult.opponent2FinalScore = 0;
                        }
                        data.put("score_a", item.opponent1 != null && item.opponent1.id != 0 ? winScore : loseScore);
                        data.put("score_b", item.opponent2 != null && item.opponent2.id != 0 ? winScore : loseScore);
                    }
                    unFinishedRound = -1;
                    canSubmit = true;
                }
            } else {
                // A single forfeit awards totalRoundCount / 2 + 1 rounds to the other side, each
                // won at scoreModeInRound points. howScores holds one array per round with that
                // many walkover markers.
                if (mAbsentId == OPPONENT1_ABSENT) {
                    MobclickAgent.onEvent(mActivity, "2060");
                    GameType gameType = PointsRecord.gameType;
                    int winRounds = gameType.totalRoundCount / 2 + 1;
                    StringBuilder loseScores = new StringBuilder();
                    StringBuilder winScores = new StringBuilder();
                    JSONArray howScores = new JSONArray();
                    if (item.opponent1 != null) {
                        for (int i = 0; i < winRounds; i++) {
                            loseScores.append("0");
                            loseScores.append(",");
                            winScores.append(gameType.scoreModeInRound);
                            winScores.append(",");
                            JSONArray roundScores = new JSONArray();
                            for (int j = 0; j < gameType.scoreModeInRound; j++) {
                                roundScores.put(DATA_WZ);
                            }
                            howScores.put(roundScores);
                        }
                        // The trailing comma is removed only when something was appended; with the
                        // forfeiting opponent missing, both strings stay empty.
                        if (loseScores.length() > 1) {
                            loseScores.deleteCharAt(loseScores.length() - 1);
                        }
                        if (winScores.length() > 1) {
                            winScores.deleteCharAt(winScores.length() - 1);
                        }
                    }
                    matchResult.is_giveup_1 = true;
                    matchResult.is_giveup_2 = false;
                    matchResult.winnerOpponentId = item.opponent2.id;
                    matchResult.opponent1FinalScore = 0;
                    matchResult.opponent2FinalScore = winRounds;
                    data.put("score_a", loseScores.toString());
                    data.put("score_b", winScores.toString());
                    data.put("howScores", howScores);
                } else if (mAbsentId == OPPONENT2_ABSENT) {
                    MobclickAgent.onEvent(mActivity, "2060");
                    GameType gameType = PointsRecord.gameType;
                    int winRounds = gameType.totalRoundCount / 2 + 1;
                    StringBuilder loseScores = new StringBuilder();
                    StringBuilder winScores = new StringBuilder();
                    JSONArray howScores = new JSONArray();
                    if (item.opponent2 != null) {
                        for (int i = 0; i < winRounds; i++) {
                            loseScores.append("0");
                            loseScores.append(",");
                            winScores.append(gameType.scoreModeInRound);
                            winScores.append(",");
                            JSONArray roundScores = new JSONArray();
                            for (int j = 0; j < gameType.scoreModeInRound; j++) {
                                roundScores.put(DATA_WZ);
                            }
                            howScores.put(roundScores);
                        }
                        if (loseScores.length() > 1) {
                            loseScores.deleteCharAt(loseScores.length() - 1);
                        }
                        if (winScores.length() > 1) {
                            winScores.deleteCharAt(winScores.length() - 1);
                        }
                    }
                    matchResult.is_giveup_2 = true;
                    matchResult.is_giveup_1 = false;
                    matchResult.winnerOpponentId = item.opponent1.id;
                    matchResult.opponent2FinalScore = 0;
                    matchResult.opponent1FinalScore = winRounds;
                    data.put("score_a", winScores.toString());
                    data.put("score_b", loseScores.toString());
                    data.put("howScores", howScores);
                } else if (mAbsentId == OPPONENT_12_ABSENT) {
                    MobclickAgent.onEvent(mActivity, "2060");
                    data.put("score_a", "");
                    data.put("score_b", "");
                    data.put("howScores", "");
                    matchResult.is_giveup_2 = true;
                    matchResult.is_giveup_1 = true;
                    matchResult.opponent2FinalScore = 0;
                    matchResult.opponent1FinalScore = 0;
                }
                unFinishedRound = -1;
                canSubmit = true;
            }
            // A refusal names the unfinished round plus one when known, and otherwise shows the
            // general not-over alert.
            if (!canSubmit) {
                if (unFinishedRound != -1) {
                    DialogHelper.showAlertPositive(mActivity, getString(R.string.alert), getString(R.string.match_not_over_round, unFinishedRound + 1), null);
                } else {
                    DialogHelper.showAlertPositive(mActivity, R.string.alert, R.string.match_not_over, null);
                }
                return;
            }
            // The save request shows a progress dialog that cannot be dismissed. On success the
            // MatchResult goes into the launching intent, returned with result code 100. A failed
            // save leaves the screen open with nothing shown from this callback.
            RequestSaveMatch request = new RequestSaveMatch();
            request.data = data;
            request.mStatisticType = 2;
            Load load = new Load(mActivity);
            load.setCancelable(false);
            load.setProgressDialogVisiility(true);
            load.setProgressMessage(getString(R.string.match_result_submiting));
            final MatchResult submitResult = matchResult;
            load.load(request, new ICallback() {
                @Override
                public void callback(boolean success, String response) {
                    if (success) {
                        Toast.makeText(mActivity, R.string.match_result_submit_success, Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        intent.putExtra(EXTRA_MATCH, submitResult);
                        setResult(100, intent);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // Any JSON or data exception ends the submit after logging, and no request is sent.
            LocalLog.e(TAG, "exception", e);
        }
    }

    /**
     * The image loader is given no view, so the stored side constant picks which head receives the
     * bitmap.
     */
    private class ImageCacheCallback extends MyImageLoadingListener {
        public static final int LEFT_POSITION = 1;
        public static final int RIGHT_POSITION = 2;
        private int position;

        public ImageCacheCallback(int position) {
            this.position = position;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (position == LEFT_POSITION) {
                mImageView_LeftPlayerHead_Port.setImageBitmap(loadedImage);
            } else if (position == RIGHT_POSITION) {
                mImageView_RightPlayerHead_Port.setImageBitmap(loadedImage);
            }
        }
    }

    /**
     * 直接记录大比分的胜者
     */
    private boolean recordWinLose(boolean isOpp1) {
        // The chosen side gets totalRoundCount / 2 + 1 rounds and the other none; for 5 rounds
        // that is 3:0. It needs a non-null mPointsRecord.
        int lscore = isOpp1 ? (mPointsRecord.gameType.totalRoundCount / 2 + 1) : 0;
        int rscore = isOpp1 ? 0 : (mPointsRecord.gameType.totalRoundCount / 2 + 1);
        //更新轮次
        boolean update = mPointsRecord.setRound(lscore, rscore);
        int id = ifMatchFinish();
        if (id != -1) {
            setIfCanAdd(false);
        } else {
            setIfCanAdd(true);
        }
        // As with the big-score wheel, an accepted value replaces the rows with blanks and
        // refreshes the round picker. It then re-runs the score flow, which may open the finish
        // dialogs.
        if (update) { //设置轮次,能设置上表明要重新建立轮次列表
            List<FastRecordBean> list = new ArrayList<RecordPointsActivity.FastRecordBean>();
            for (int i = 0; i < mPointsRecord.gameType.totalRoundCount; i++) {
                FastRecordBean bean = new FastRecordBean();
                bean.round_count = i + 1;
                bean.leftPoint = 0;
                bean.rightPoint = 0;
                list.add(bean);
            }
            adapter = new FastRecordAdapter(this, list);
            mListView_Data_Port.setAdapter(adapter);

        }
        if (update) {
            ListAdapter listadapter = mListView_RoundPicker_Port.getAdapter();
            if (listadapter != null) {
                ((RoundNumberAdapterPort) listadapter).notifyDataSetChanged();
            } else {
                RoundNumberAdapterPort port = new RoundNumberAdapterPort(mActivity, mPointsRecord.gameType.totalRoundCount);
                mListView_RoundPicker_Port.setAdapter(port);
            }
            setScoreImage(true);
        }

        return update;
    }

    private void setIfCanAdd(boolean flag) {

    }

    private void setSelectedRound(int position) {

    }

    /**
     * The resource id passed up is -1 because getView inflates its own row layout instead of using
     * the default one.
     */
    class FastRecordAdapter extends ArrayAdapter<FastRecordBean> {
        public FastRecordAdapter(Context context, List<FastRecordBean> objects) {
            super(context, -1, objects);
        }

        @SuppressWarnings("ResourceType")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.fast_recode_item, null);
            }

            TextView round_count_item = (TextView) convertView.findViewById(R.id.round_count);
            TextView left_point_item = (TextView) convertView.findViewById(R.id.left_point);
            TextView right_point_item = (TextView) convertView.findViewById(R.id.right_point);

            FastRecordBean bean = getItem(position);
            // The row root must be a LinearLayout. The selection is pushed to every child and to
            // the children of nested LinearLayouts, which are enabled only once the row has
            // points.
            LinearLayout ryl = (LinearLayout) convertView;
            round_count_item.setText(bean.round_count + "");
            for (int i = 0; i < ryl.getChildCount(); i++) {
                View view = ryl.getChildAt(i);
                view.setSelected(bean.isSelect);
                if (view instanceof LinearLayout) { //是选中背景颜色体
                    view.setEnabled(bean.leftPoint + bean.rightPoint > 0);
                    LinearLayout vl = (LinearLayout) view;
                    for (int j = 0; j < vl.getChildCount(); j++) {
                        vl.getChildAt(j).setSelected(bean.isSelect);
                    }
                }
            }
            //是否需要切换为0，0的状态
            if (bean.leftPoint == 0 && bean.rightPoint == 0) {
                left_point_item.setText(bean.isSelect ? "0" : "");
                right_point_item.setText(!bean.isSelect ? "" : "0");
            } else {
                left_point_item.setText(bean.leftPoint + "");
                right_point_item.setText(bean.rightPoint + "");
            }

            return convertView;
        }
    }

    /**
     * round_count is the 1-based round label. isSelect is set by a row tap and cleared on every
     * row when the score wheel closes.
     */
    class FastRecordBean {
        int round_count;
        int leftPoint;
        int rightPoint;
        boolean isSelect;

    }
}
