/*
 * Shows the details of one game, identified by an id taken from the launching Intent, and lets the
 * user enroll in or withdraw from its contests. onCreate wires three list adapters to the shared
 * mGameData model, which is still null at that point, then fires two independent network requests:
 * the game detail and the comment summary. Either reply may arrive first, and each merges into
 * mGameData. Taps from the contest list adapter come back through the OnSaixiangClickListener
 * callbacks. Enrollment goes through a confirm dialog, then either a direct API call or a
 * sub-activity whose result returns through onActivityResult. Every successful change reloads the
 * detail.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.CommentListAdapter;
import com.eldarix.happypingpang.android.hppgame.adapter.GameBulletinListAdapter;
import com.eldarix.happypingpang.android.hppgame.adapter.GameContestListAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.GameRepliesBean;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollCancelParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollDoubleParams;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollSingleParams;
import com.eldarix.happypingpang.android.hppgame.net.request.MatchDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.response.EnrollSingleResp;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.net.BaseOldResponse;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.android.libcom.widget.LinearRectImageView;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the contest list's click listener, so each callback receives a row position that indexes
 * mGameData.contests.
 */
public class GameDetailActivity extends BaseActivity implements GameContestListAdapter.OnSaixiangClickListener {

    /**
     * Key of the int extra read by parseGameID when the Intent carries no data URI.
     */
    public static final String INTENT_GAME_ID = "game_id";
    public static final String INTNET_GAME_CATEGORY = "game_category";
    private WidgetTitleBar mTitleBar;
    /**
     * Shared model filled by both loaders. It is null until the first reply arrives, and it may
     * hold only replies (with game null) if the comment summary wins the race.
     */
    private MatchDetailBean mGameData;
    /**
     * Stays 0 when no id could be parsed, and 0 makes parseGameID call finish().
     */
    private int mGameID;
    private ListView mSaixiangListView;
    private ListView mGonggaoListView;
    private ListView mPinglunListView;
    private TextView mCommentHeader;
    private TextView mCommentBottom;
    /**
     * Reused for single, double and team confirmations; each listener dismisses whichever dialog
     * the field holds at that moment.
     */
    private ApplyHintDialogFragment mApplyHintDialog;
    private ApplyHintDialogFragment mCancelHintDialog;
    private ScrollView mScrollView;
    /**
     * Request codes passed to the router so that onActivityResult can tell which sub-screen
     * returned.
     */
    private int REQUEST_CODE_SHUANGDA = 10001;
    private int REQUEST_CODE_TEAMLIST = 10002;
    private int REQUEST_CODE_TEAMAPPLY = 10003;
    /**
     * Row position of the last enroll tap, kept so that request code 1001 in onActivityResult can
     * replay onEnrollClicked for the same contest.
     */
    private int tempEnrollPosition;
    private ApplySuccessDialogFragment mApplySuccessDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView. finish() only schedules the close, so the rest of onCreate
        // still runs even when the id is 0.
        parseGameID();
        setContentView(R.layout.libgame_activity_game_detail);

        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("赛事详情");

        mGonggaoListView = (ListView) findViewById(R.id.gonggao);
        // mGameData is still null here; the adapters receive real data later through
        // updateDataSource in refreshUI or refreshComment.
        mGonggaoListView.setAdapter(new GameBulletinListAdapter(GameDetailActivity.this, mGameData, String.valueOf(mGameID)));

        mSaixiangListView = (ListView) findViewById(R.id.saixiang);
        mSaixiangListView.setAdapter(new GameContestListAdapter(GameDetailActivity.this, mGameData, this, String.valueOf(mGameID)));

        mPinglunListView = (ListView) findViewById(R.id.pinglun);
        mPinglunListView.setAdapter(new CommentListAdapter(GameDetailActivity.this, mGameData));

        mCommentHeader = (TextView) findViewById(R.id.game_comment_top_hint);
        mCommentBottom = (TextView) findViewById(R.id.game_comment_bottom_hint);
        mScrollView = (ScrollView) findViewById(R.id.game_scroll);

        // Both requests run concurrently and may complete in either order, which is why both
        // callbacks check whether mGameData already exists.
        loadGameDetail();
        loadGameReply();

    }


    @Override
    public void onEnrollClicked(int position) {

        MobclickAgent.onEvent(this, "3020");//赛事详情-报名 唯一ID:3020
        // The position is saved before the login and profile checks so that a later return can
        // re-enter this method for the same row.
        tempEnrollPosition = position;
        ((AppHelper) getApplicationContext()).refreshAccountInfo();


        // Not logged in means no enrollment: the user is sent to the login screen and the tap is
        // dropped.
        if (!((AppHelper) getApplicationContext()).isLogined()) {
            RouterHelper.startLogin(this);
            return;
        }

        // When goCompleteInfo returns true the flow stops here. The flag passed in is whether the
        // game category is "credit", compared ignoring case.
        if (((AppHelper) getApplicationContext()).goCompleteInfo(GameDetailActivity.this, "credit".equalsIgnoreCase(mGameData.game.category))) {
            return;
        }

        final MatchDetailBean.Contest contest = mGameData.contests.get(position);
        // A team contest whose enroll_verify is "approve" or "create" goes straight to the
        // enrolled-team list with no confirm dialog. The "no_enrolled" test never changes the
        // outcome, because both accepted values already differ from it.
        if ("team".equals(contest.mode) && (!"no_enrolled".equals(contest.enroll_verify))
                && ("approve".equals(contest.enroll_verify) || "create".equals(contest.enroll_verify))) {
            RouterHelper.startTeamEnrolledListActivity(GameDetailActivity.this, String.valueOf(contest.id),
                    contest.name, contest.gender, String.valueOf(REQUEST_CODE_TEAMLIST));
            return;
        }


        // Double mode is confirmed first; the partner is then picked in a separate screen, and its
        // result arrives under REQUEST_CODE_SHUANGDA.
        if ("double".equals(contest.mode)) {

            mApplyHintDialog = new ApplyHintDialogFragment();
            mApplyHintDialog.setHint("您确定要报名：" + contest.name + "?");
            mApplyHintDialog.setDialogListener(new ApplyHintDialogFragment.ApplyHintListener() {
                @Override
                public void onSubmit() {
                    mApplyHintDialog.dismiss();
                    RouterHelper.startShuangdaSelectActivity(GameDetailActivity.this, String.valueOf(contest.id), String.valueOf(REQUEST_CODE_SHUANGDA));
                }

                @Override
                public void onCancel() {
                    mApplyHintDialog.dismiss();
                }
            });
            mApplyHintDialog.setCancelable(false);
            mApplyHintDialog.show(getSupportFragmentManager(), "applyHintDialog");
        } else if ("team".equals(contest.mode)) {

            mApplyHintDialog = new ApplyHintDialogFragment();
            mApplyHintDialog.setHint("您确定要报名：" + contest.name + "?");
            mApplyHintDialog.setDialogListener(new ApplyHintDialogFragment.ApplyHintListener() {
                @Override
                public void onSubmit() {
                    mApplyHintDialog.dismiss();
                    // Reached only for team contests not caught above. "approve" cannot occur
                    // here, so a value of "created" opens the team list and anything else opens
                    // the team-enroll form.
                    if (("approve".equals(contest.enroll_verify)) || ("created".equals(contest.enroll_verify))) {
                        RouterHelper.startTeamEnrolledListActivity(GameDetailActivity.this, String.valueOf(contest.id),
                                contest.name, contest.gender, String.valueOf(REQUEST_CODE_TEAMLIST));
                    } else {
                        RouterHelper.startTeamEnrollActivity(GameDetailActivity.this, String.valueOf(contest.id),
                                contest.name, contest.gender, String.valueOf(REQUEST_CODE_TEAMAPPLY));
                    }
                }

                @Override
                public void onCancel() {
                    mApplyHintDialog.dismiss();
                }
            });
            mApplyHintDialog.setCancelable(false);
            mApplyHintDialog.show(getSupportFragmentManager(), "applyHintDialog");

        } else {// single
            // Any mode other than "double" or "team" is treated as single enrollment.
            mApplyHintDialog = new ApplyHintDialogFragment();
            mApplyHintDialog.setHint("您确定要报名：" + contest.name + "?");
            mApplyHintDialog.setDialogListener(new ApplyHintDialogFragment.ApplyHintListener() {
                @Override
                public void onSubmit() {
                    mApplyHintDialog.dismiss();
                    // needPay turns enroll_cost into a float fee that is carried through to the
                    // success dialog, where a value above 0 switches it to the payment variant.
                    enrollSingle(contest.id, MatchDetailBean.needPay(contest.enroll_cost));
                }

                @Override
                public void onCancel() {
                    mApplyHintDialog.dismiss();
                }
            });
            mApplyHintDialog.setCancelable(false);
            mApplyHintDialog.show(getSupportFragmentManager(), "applyHintDialog");
        }
    }

    @Override
    public void onCancelClicked(int position) {

        // Cancel checks login but not profile completeness, unlike enroll.
        MobclickAgent.onEvent(this, "3019");//赛事详情-取消报名 唯一ID:3019
        if (!((AppHelper) getApplicationContext()).isLogined()) {
            RouterHelper.startLogin(this);
            return;
        }

        final MatchDetailBean.Contest contest = mGameData.contests.get(position);
        // Team withdrawals are handled in the team list screen, so no cancel request is sent from
        // here for team mode.
        if ("team".equals(contest.mode)) {

            RouterHelper.startTeamEnrolledListActivity(GameDetailActivity.this, String.valueOf(contest.id),
                    contest.name, contest.gender, String.valueOf(REQUEST_CODE_TEAMLIST));
            return;
        }

        mCancelHintDialog = new ApplyHintDialogFragment();
        mCancelHintDialog.setHint("您确定要取消报名：" + contest.name + "?");
        mCancelHintDialog.setDialogListener(new ApplyHintDialogFragment.ApplyHintListener() {
            @Override
            public void onSubmit() {
                mCancelHintDialog.dismiss();
                // Passing team_id 0 means cancelEnroll leaves teamId unset in the request.
                cancelEnroll(contest.id, 0);
            }

            @Override
            public void onCancel() {
                mCancelHintDialog.dismiss();
            }
        });
        mCancelHintDialog.setCancelable(false);
        mCancelHintDialog.show(getSupportFragmentManager(), "cancelHintDialog");
    }

    @Override
    public void onVsListClicked(int position) {
        final MatchDetailBean.Contest contest = mGameData.contests.get(position);
        RouterHelper.startContestVSListActivity(GameDetailActivity.this, String.valueOf(contest.id),
                contest.name, contest.mode, contest.scheme, mGameData.game.category);
        MobclickAgent.onEvent(this, "3018");//赛事详情-所有对战榜单 唯一ID:3018
    }

    @Override
    public void onMyVsListClicked(int position) {
        final MatchDetailBean.Contest contest = mGameData.contests.get(position);
        RouterHelper.startMyContestVSListActivity(GameDetailActivity.this, mGameData.game.name, String.valueOf(contest.id),
                contest.name, contest.mode);
        MobclickAgent.onEvent(this, "3017");//赛事详情-我的比赛列表 唯一ID:3017
    }

    @Override
    public void onShowResult(int position) {

        final MatchDetailBean.Contest contest = mGameData.contests.get(position);

        // Opens ContestActivity with show_result set to true; onPlayersClicked builds the same
        // Intent and differs only in its analytics event.
        Intent i = new Intent(GameDetailActivity.this, ContestActivity.class);
        i.putExtra("contest_id", String.valueOf(contest.id));
        i.putExtra("game_id", String.valueOf(mGameID));
        i.putExtra("show_result", true);
        startActivity(i);
        MobclickAgent.onEvent(this, "3016");//赛事详情-赛程与成绩 唯一ID:3016

    }

    @Override
    public void onPlayersClicked(int position) {

        final MatchDetailBean.Contest contest = mGameData.contests.get(position);

        Intent i = new Intent(GameDetailActivity.this, ContestActivity.class);
        i.putExtra("contest_id", String.valueOf(contest.id));
        i.putExtra("game_id", String.valueOf(mGameID));
        i.putExtra("show_result", true);
        startActivity(i);
        MobclickAgent.onEvent(this, "3014");//赛事详情-参赛名单 唯一ID:3014

    }


    /**
     * Uses the Intent's data URI when present, otherwise the int extra. ContentUris.parseId reads
     * the last path segment as a number, so a URI ending in "/123" yields 123.
     */
    private void parseGameID() {

        try {

            Uri data = getIntent().getData();
            if (data != null) {
                // A non-numeric last segment makes parseId throw; the empty catch then leaves
                // mGameID at 0, which triggers finish() below.
                mGameID = (int) ContentUris.parseId(data);
            } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(INTENT_GAME_ID)) {
                mGameID = getIntent().getIntExtra(INTENT_GAME_ID, 0);
            }

        } catch (Exception e) {

        }

        if (mGameID == 0) {
            finish();
        }

    }

    private void loadGameDetail() {
        // Without a connection the method returns silently: no progress dialog, no message, and
        // the current screen data stays as it is.
        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }
        showProgressDialog();

        MatchDetailParams params = new MatchDetailParams();
        params.game_id = String.valueOf(mGameID);
        try {
            // If reading the local user id fails, user_id is left unset and the request is still
            // sent.
            params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }

        GameAPIFactory.getGameAPISingleton().getMatchDetail(params).enqueue(new Callback<CommonResponse<MatchDetailBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<MatchDetailBean>> call, Response<CommonResponse<MatchDetailBean>> response) {

                dismissProgressDialog();

                // The checks are ordered so that isOk, the last one, only runs on a non-null body
                // that carries data.
                if (response != null && response.body() != null && response.body().data != null && response.body().isOk(GameDetailActivity.this)) {
                    if (mGameData != null) {
                        // A non-null game means the detail was already shown, so this is a refresh
                        // after enroll or cancel. Only contests and the two enrollment counts are
                        // replaced in place, and refreshUI is not rerun.
                        if (mGameData.game != null || mGameData.replies == null) {
                            // The contest list is cleared and refilled rather than replaced, so
                            // the adapter keeps its list object.
                            mGameData.contests.clear();
                            mGameData.contests.addAll(response.body().data.contests);
                            try {
                                mGameData.game.enrollNum = response.body().data.game.enrollNum;
                                mGameData.game.appNum = response.body().data.game.appNum;
                            } catch (Exception e) {

                            }

                            ((GameContestListAdapter) mSaixiangListView.getAdapter()).updateDataSource(mGameData);
                            ((TextView) findViewById(R.id.game_baoming)).setText("" + mGameData.game.enrollNum);
                            ((TextView) findViewById(R.id.game_baoming_app)).setText("" + mGameData.game.appNum);

                        } else {
                            // Reached when loadGameReply created mGameData first, holding only
                            // replies. The fresh detail replaces the model, but the already-loaded
                            // replies are carried over before rendering.
                            GameRepliesBean replies = mGameData.replies;
                            mGameData = response.body().data;
                            mGameData.replies = replies;
                            refreshUI(mGameData);
                        }
                    } else {
                        // First reply of the two: the detail becomes the model and is rendered in
                        // full. replies stays unset until loadGameReply merges it.
                        mGameData = response.body().data;
                        refreshUI(mGameData);
                    }
                }

            }

            @Override
            public void onFailure(Call<CommonResponse<MatchDetailBean>> call, Throwable t) {
                t.printStackTrace();
                dismissProgressDialog();
            }
        });

    }

    private void loadGameReply() {
        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }

        MatchDetailParams params = new MatchDetailParams();
        params.game_id = String.valueOf(mGameID);
        try {
            params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }

        GameAPIFactory.getGameAPISingleton().getMatchCommentSummary(params).enqueue(new Callback<CommonResponse<GameRepliesBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<GameRepliesBean>> call, Response<CommonResponse<GameRepliesBean>> response) {

                // Same guard as the detail request; a failed or empty reply leaves the comment
                // section untouched.
                if (response != null && response.body() != null && response.body().data != null && response.body().isOk(GameDetailActivity.this)) {
                    if (mGameData != null) {
                        mGameData.replies = response.body().data;
                    } else {
                        // An empty MatchDetailBean with game null holds the replies until the
                        // detail arrives. loadGameDetail recognises this state by game being null
                        // while replies is set.
                        mGameData = new MatchDetailBean();
                        mGameData.replies = response.body().data;

                    }
                    // Only the comment parts are refreshed here; the rest of the page waits for
                    // the detail reply.
                    refreshComment();
                }

            }

            @Override
            public void onFailure(Call<CommonResponse<GameRepliesBean>> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    private void refreshUI(final MatchDetailBean data) {

        // Reads data.game without a null check, so callers pass only detail replies.
        if (data == null) {
            return;
        }

        // The share button is added only once detail data exists. The shared page address combines
        // the configured mobile-web home with mGameID, and the caption uses the game name.
        mTitleBar.setSubmit(R.drawable.libgame_btn_fengxiang, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharePopupWindow popupWindow = new SharePopupWindow(GameDetailActivity.this);


                popupWindow.show2ShareWebPage(
                        Domains.getInstance().getWapHome() + "/match/weixinView/" + mGameID + "?from=Android",
                        null,
                        data.game.name + "比赛，邀你来参赛，有你更精彩", null);

                MobclickAgent.onEvent(GameDetailActivity.this, "3010");//赛事详情-分享 唯一ID:3010
            }
        });

        ((TextView) findViewById(R.id.game_title)).setText("" + data.game.name);
        TextView dayLeft = (TextView) findViewById(R.id.game_from_now);
        // Maps the game status to the countdown label. Only "open" shows days remaining;
        // "completed" and "over" share the same text, and unknown values clear the label.
        if ("open".equals(data.game.status)) {
            dayLeft.setText("距报名截止剩： " + data.game.niceFromNow() + "天");
        } else if ("closed".equals(data.game.status)) {
            dayLeft.setText("报名截止");
        } else if ("started".equals(data.game.status)) {
            dayLeft.setText("正在比赛");
        } else if ("completed".equals(data.game.status)) {
            dayLeft.setText("已结束");
        } else if ("over".equals(data.game.status)) {
            dayLeft.setText("已结束");
        } else if ("published".equals(data.game.status)) {
            dayLeft.setText("已发布");
        } else {
            dayLeft.setText("");
        }
        ((TextView) findViewById(R.id.game_location)).setText(data.game.arena);
        ((TextView) findViewById(R.id.game_time)).setText(data.niceDate(data.game.scheduled_start_date) + "-" + data.niceDate(data.game.scheduled_end_date));
        ((TextView) findViewById(R.id.game_baoming)).setText("" + data.game.enrollNum);
        ((TextView) findViewById(R.id.game_baoming_app)).setText("" + data.game.appNum);
        ((TextView) findViewById(R.id.game_renqi)).setText("" + data.game.focus);
        ((TextView) findViewById(R.id.game_contact)).setText("" + data.game.contact);

        findViewById(R.id.game_call_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.game.phone));
                startActivity(intent);
                MobclickAgent.onEvent(GameDetailActivity.this, "3011");//赛事详情-拨打电话 唯一ID:3011
            }
        });

        // The photo strip and its divider are shown only when photos exist and count is above 0;
        // otherwise all three views are hidden.
        if (data.photos != null && data.photos.count > 0) {
            findViewById(R.id.ll_game_photo_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_game_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.game_image_list).setVisibility(View.VISIBLE);
            LinearRectImageView indicatorImageList = (LinearRectImageView) findViewById(R.id.game_image_list);
            ArrayList<String> arr = new ArrayList<>();
            for (String s : data.photos.detail) {
                // The loop stops at the first null, empty or literal "null" entry, so later
                // entries are dropped. For example, [a, "", b] keeps only a.
                if (s != null && !TextUtils.isEmpty(s) && !TextUtils.equals(s.toLowerCase(), "null")) {
                    arr.add(ForumImageUtil.getForumFullUrl(s));
                } else {
                    break;
                }
            }
            indicatorImageList.setImages(ForumImageUtil.getThumbUrl(arr));
            findViewById(R.id.ll_game_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GameDetailActivity.this, GamePhotosActivity.class);
                    intent.putExtra("game_id", String.valueOf(mGameID));
                    startActivity(intent);
                    MobclickAgent.onEvent(GameDetailActivity.this, "3015");//赛事详情-赛事相册 唯一ID:3015
                }
            });
        } else {
            findViewById(R.id.ll_game_photo_divider).setVisibility(View.GONE);
            findViewById(R.id.ll_game_photo).setVisibility(View.GONE);
            findViewById(R.id.game_image_list).setVisibility(View.GONE);
        }

        ((GameBulletinListAdapter) mGonggaoListView.getAdapter()).updateDataSource(data);
        ((CommentListAdapter) mPinglunListView.getAdapter()).updateDataSource(data);
        ((GameContestListAdapter) mSaixiangListView.getAdapter()).updateDataSource(data);

        // The scroll back to the top is posted 200 ms later rather than done at once, so it takes
        // effect after the view changes requested above.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        }, 200);

        // replies is null when the detail arrives before the comment summary. The resulting
        // exception is swallowed, and the header keeps its text until refreshComment runs.
        try {
            if (data.replies.total > 0) {
                mCommentHeader.setText(data.replies.total + "条新评论");
                mCommentBottom.setText("查看更多 去赛事帖");
            } else {
                mCommentHeader.setText("还没有评论");
                mCommentBottom.setText("快去抢沙发！");
            }
        } catch (Exception e) {

        }
        // Both refreshUI and refreshComment set this listener; whichever runs last wins, and only
        // this one logs an analytics event.
        mCommentBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterHelper.startGameTieActivity(GameDetailActivity.this, String.valueOf(mGameID));
                MobclickAgent.onEvent(GameDetailActivity.this, "3012");//赛事详情-去赛事帖 唯一ID:3012
            }
        });
    }

    /**
     * Called once the comment summary has merged into mGameData, which is non-null by then. It
     * refreshes only the comment list and its header and footer.
     */
    private void refreshComment() {

        ((CommentListAdapter) mPinglunListView.getAdapter()).updateDataSource(mGameData);

        try {
            if (mGameData.replies.total > 0) {
                mCommentHeader.setText(mGameData.replies.total + "条新评论");
                mCommentBottom.setText("查看更多 去赛事帖");
            } else {
                mCommentHeader.setText("还没有评论");
                mCommentBottom.setText("快去抢沙发！");
            }
        } catch (Exception e) {

        }
        mCommentBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterHelper.startGameTieActivity(GameDetailActivity.this, String.valueOf(mGameID));
            }
        });

    }

    /**
     * pay is not sent to the server; it is kept only to choose which success dialog to show
     * afterwards.
     */
    private void enrollSingle(final int contest_id, final float pay) {

        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }
        showProgressDialog(false);

        EnrollSingleParams params = new EnrollSingleParams();
        params.contest_id = String.valueOf(contest_id);
        try {
            AppHelper appHelper = (AppHelper) getApplicationContext();
            params.user_id = String.valueOf(appHelper.getLocalUserId());
            params.unique = appHelper.getUniqueID();
        } catch (Exception e) {
        }

        GameAPIFactory.getGameAPISingleton().enrollSingle(params).enqueue(new Callback<EnrollSingleResp>() {
            @Override
            public void onResponse(Call<EnrollSingleResp> call, Response<EnrollSingleResp> response) {

                // Success reloads the detail through the in-place refresh path, which updates
                // contest states and counts, and then shows the success dialog.
                if (response != null && response.body() != null && response.body().result) {

                    Toast.makeText(GameDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                    loadGameDetail();
                    showApplySucceedDialog(pay);
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().message)) {

                    // A server message asking the user to complete personal info sends them to the
                    // profile flow instead of showing a toast. The contest is found again by id in
                    // mGameData.contests, and its mode decides the "credit" flag.
                    if (response.body().message.contains("完善个人信息")) {
                        for (MatchDetailBean.Contest c : mGameData.contests) {
                            if (c.id == contest_id) {
                                ((AppHelper) getApplicationContext()).goCompleteInfo(GameDetailActivity.this, "credit".equals(c.mode));
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(GameDetailActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(GameDetailActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is dismissed after every reply branch, and in onFailure too.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<EnrollSingleResp> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(GameDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        });

    }

    /**
     * Both ids arrive as strings from the partner-selection result. The success dialog always gets
     * a fee of 0, so its action opens the game post.
     */
    private void enrollDouble(String contest_id, String partner_id) {

        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }
        showProgressDialog(false);
        EnrollDoubleParams params = new EnrollDoubleParams();
        params.contestId = contest_id;
        params.doublePlayerId = partner_id;
        try {
            AppHelper appHelper = (AppHelper) getApplicationContext();
            params.userId = String.valueOf(appHelper.getLocalUserId());
            params.unique = appHelper.getUniqueID();
        } catch (Exception e) {
        }

        GameAPIFactory.getGameAPISingleton().enrollDouble(params).enqueue(new Callback<BaseOldResponse>() {
            @Override
            public void onResponse(Call<BaseOldResponse> call, Response<BaseOldResponse> response) {

                if (response != null && response.body() != null && response.body().result) {
                    Toast.makeText(GameDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                    loadGameDetail();
                    showApplySucceedDialog(0);
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().message)) {
                    Toast.makeText(GameDetailActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GameDetailActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<BaseOldResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(GameDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * The server call is made without a confirm dialog; callers show one first.
     */
    private void cancelEnroll(int contest_id, int team_id) {

        if (!NetUtil.isNetConnected(getApplicationContext())) {
            return;
        }

        showProgressDialog();

        EnrollCancelParams params = new EnrollCancelParams();
        params.contestId = contest_id;
        try {
            params.userId = ((AppHelper) getApplicationContext()).getLocalUserId();
        } catch (Exception e) {
        }
        // 0 acts as "no team", so teamId is sent only for a real team id.
        if (team_id != 0) {
            params.teamId = team_id;
        }

        GameAPIFactory.getGameAPISingleton().cancellApply(params).enqueue(new Callback<BaseOldResponse>() {
            @Override
            public void onResponse(Call<BaseOldResponse> call, Response<BaseOldResponse> response) {

                if (response != null && response.body() != null && response.body().result) {
                    Toast.makeText(GameDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    loadGameDetail();
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().message)) {
                    Toast.makeText(GameDetailActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GameDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<BaseOldResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(GameDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The double-mode partner screen returns contestId and doublePlayerId; both must be
        // non-empty, otherwise nothing is enrolled.
        if (requestCode == REQUEST_CODE_SHUANGDA) {
            if (data != null) {
                String partner_id = data.getStringExtra("doublePlayerId");
                String contest_id = data.getStringExtra("contestId");
                if (!TextUtils.isEmpty(partner_id) && !TextUtils.isEmpty(contest_id)) {

                    enrollDouble(contest_id, partner_id);

                }
            }
        } else if (requestCode == REQUEST_CODE_TEAMAPPLY || requestCode == REQUEST_CODE_TEAMLIST) {
            Log.i("------", "resultcode:" + resultCode + "requestCode:" + requestCode);
            // Team success is detected either by result code 100 or by the "teamEnrollSucceed"
            // preference. The preference is reset before the dialog so that it fires only once.
            if (resultCode == 100 || PreferenceUtils.getPrefBoolean(this, "teamEnrollSucceed", false)) {
                PreferenceUtils.setPrefBoolean(this, "teamEnrollSucceed", false);
                showApplySucceedDialog(0);
            }
            // The detail is reloaded after every team screen return, successful or not, because
            // the team's enrollment state may have changed there.
            loadGameDetail();
        } else if (requestCode == 1001) {
            ((AppHelper) getApplicationContext()).refreshAccountInfo();
            // For request 1001 the account info is refreshed and the last enroll tap is replayed
            // with tempEnrollPosition, so the checks in onEnrollClicked run again.
            onEnrollClicked(tempEnrollPosition);
        }

    }

    /**
     * Shared by single, double and team enrollment. A fee above 0 selects the payment variant;
     * otherwise the free variant is shown.
     */
    public void showApplySucceedDialog(final float pay) {
        mApplySuccessDialog = new ApplySuccessDialogFragment();
        mApplySuccessDialog.setOnSucceedListener(new ApplySuccessDialogFragment.ApplySucceedListener() {
            @Override
            public void onAcion() {
                mApplySuccessDialog.dismiss();
                // For a paid game the action button only closes the dialog; for a free one it also
                // opens the game post.
                if(pay <= 0) { // 免费赛事，直接进入赛事帖
                    RouterHelper.startGameTieActivity(GameDetailActivity.this, String.valueOf(mGameID));
                }
            }

            @Override
            public void onMyGame() {
                mApplySuccessDialog.dismiss();
                startActivity(new Intent(GameDetailActivity.this, MyGamesActivity.class));
            }

        });
        if (pay > 0) {
            mApplySuccessDialog.setSucceedType(2);
            // The "0.##" pattern drops trailing zeros, so a fee of 20.0 shows as "20" and 12.5
            // shows as "12.5".
            mApplySuccessDialog.setHint("该比赛需要支付报名费" + new DecimalFormat("0.##").format(pay) + "元");
        } else {
            mApplySuccessDialog.setSucceedType(1);
        }
        mApplySuccessDialog.setCancelable(false);
        mApplySuccessDialog.show(getSupportFragmentManager(), "applySuccessDialog");
    }
}
