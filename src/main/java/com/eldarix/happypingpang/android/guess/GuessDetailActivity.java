/*
 * Shows one guess on a match, with two sides and an optional draw, and lets the signed-in user
 * stake points on one option. The guess passed in the launching intent only seeds the screen:
 * initAll requests fresh data by its id, the reply is parsed into the shared detail field, and
 * init binds every view from that object. A bet runs from a click that records the option id,
 * through the wheel picker and onSelect, to doBet. doBet's reply triggers another load, so the
 * screen is rebuilt from server data. Once a bet has succeeded, leaving the screen sets result
 * code 100.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.WheelViewHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuessDetailActivity extends Activity implements View.OnClickListener,
        WheelViewHelper.ISelectListener, GestureDetector.OnGestureListener {
    // GuessActivity.debug (always false); GuessActivity stays out of the build.
    private static final boolean DEBUG = false;
    /**
     * Loader for both the detail and the bet requests. onCreate sets it to show a progress dialog
     * that cannot be cancelled and calls ifShowToast(false) on it.
     */
    private Load mLoad;

    /**
     * Current guess. It is first taken from the intent extra, then replaced by each parsed server
     * reply, and read by init, refreshSupports, the click handlers and doBet. Options are indexed
     * 0 for the left side and 1 for the right side. Index 2 is the draw, which init and
     * refreshSupports read only when draw is true.
     */
    private GuessDetail detail;

    private GestureDetector detector;

    private ProgressBar pb_left_player_supports, pb_right_player_supports,
            pb_no_player_supports;

    /**
     * Becomes true when a bet reply reports success; from then on both exit paths call
     * setResult(100) before closing.
     */
    private boolean listNeedRefresh;

    private ImageLoader mImageCacheManager;

    /**
     * Shared by every avatar and logo request; loaded images are cached both in memory and on
     * disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    private TextView tv_left_player_profit, tv_right_player_profit,
            tv_stage_number, guessState, tv_start_time, tv_banker_points,
            tv_left_player_progress_des, tv_right_player_progress_des,
            tv_no_player_progress_des;

    private ImageView leftBet, rightBet, noBet, iv_left_round_score,
            iv_right_round_score;

    /**
     * Id of the option being bet on. onClick sets it just before showDoBet, and doBet parses it
     * with Integer.parseInt, so it must hold a decimal integer string by then.
     */
    private String oppId;

    private WheelViewHelper mWheelViewHelper;

    private NaviHelper mNaviHelper;

    /**
     * Parses the server's start time, which includes seconds; df1 formats the same instant again
     * to minute precision for display.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private int time = 0;

    private String TAG = "GuessDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guess_detail);
        // The extra may be missing, in which case detail is null and initAll finishes the activity
        // instead of loading.
        detail = (GuessDetail) getIntent().getSerializableExtra("guess");

        mNaviHelper = new NaviHelper(this, TAG);
        // When this listener fires and the navigation overlay is no longer showing, initAll builds
        // the screen. This is the path taken when onCreate finds the overlay showing.
        mNaviHelper.addClickListener(new NaviOnClickListener() {

            @Override
            public void onClick() {
                if (!mNaviHelper.ifNaviViewShow()) {
                    initAll();
                }
            }
        });

        // 手势
        detector = new GestureDetector(this);

        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);

        mImageCacheManager = ImageLoader.getInstance();

        // Build at once only if no overlay covers the screen; otherwise the listener above does it
        // later.
        if (!mNaviHelper.ifNaviViewShow()) {
            initAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Rebuilds the screen for the current detail: resets the layout, starts the detail request,
     * then wires the wheel picker, the progress bars and the player click targets. init and
     * refreshSupports read tv_banker_points and the three progress bars, which this method assigns
     * only after calling load.
     */
    private void initAll() {
        if (detail == null) {
            finish();
            return;
        }

        // Setting the layout again discards the views of any earlier build, so a repeated initAll
        // starts from the layout defaults rather than from the previous guess's state.
        setContentView(R.layout.guess_detail);
        load(detail.id);

        mWheelViewHelper = new WheelViewHelper(this);
        mWheelViewHelper.setSelectListener(this);

        tv_banker_points = (TextView) findViewById(R.id.tv_banker_points);

        pb_left_player_supports = (ProgressBar) findViewById(R.id.pb_left_player_supports);
        pb_right_player_supports = (ProgressBar) findViewById(R.id.pb_right_player_supports);
        pb_no_player_supports = (ProgressBar) findViewById(R.id.pb_no_player_supports);
        // The draw bar appears only for guesses that offer a draw.
        if (detail.draw) {
            pb_no_player_supports.setVisibility(View.VISIBLE);
        } else {
            pb_no_player_supports.setVisibility(View.GONE);
        }

        // 球队竞赛，不必点击
        if (!detail.isTeam) {
            // Profiles can be opened only for individual players. Team entries get no click
            // listeners on head, credits or name. Only these single-player ids get listeners; the
            // doubles views whose ids end in 1 get none.
            findViewById(R.id.iv_left_player_head).setOnClickListener(this);
            findViewById(R.id.tv_left_player_credits).setOnClickListener(this);
            findViewById(R.id.tv_left_player_name).setOnClickListener(this);

            findViewById(R.id.iv_right_player_head).setOnClickListener(this);
            findViewById(R.id.tv_right_player_credits)
                    .setOnClickListener(this);
            findViewById(R.id.tv_right_player_name).setOnClickListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture callback below either does nothing or returns false, so no gesture has any
        // effect on this screen.
        return detector.onTouchEvent(event);
    }

    /**
     * Sets each bar from the option's yields as 10000 / yields, using integer division. The right
     * bar uses 100 minus that value. For example, a left yield of 200 gives 50, and a right yield
     * of 400 gives 100 - 25 = 75. A zero yield skips the division: the left and draw bars are set
     * to 0 and the right bar to 100.
     */
    private void refreshSupports() {
        if (detail.options[0].yields == 0) {
            pb_left_player_supports.setProgress(0);
        } else {
            pb_left_player_supports.setProgress(10000 / detail.options[0].yields);
        }

        if (detail.options[1].yields == 0) {
            pb_right_player_supports.setProgress(100);
        } else {
            pb_right_player_supports
                    .setProgress(100 - 10000 / detail.options[1].yields);
        }

        if (detail.draw) {
            if (detail.options[2].yields == 0) {
                pb_no_player_supports.setProgress(0);
            } else {
                pb_no_player_supports
                        .setProgress(10000 / detail.options[2].yields);
            }
        }

    }

    /**
     * Replaces detail with the parsed reply and rebuilds all views. If the reply is not valid JSON
     * or parsing throws, the exception is only printed, and init still runs on the previous
     * detail.
     */
    private void parseData(String data) {
        try {
            JSONObject o = new JSONObject(data);
            detail = GuessDetail.parseGuessDetail(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Fetches the guess with the given id and hands the reply to parseData. The DEBUG path instead
     * parses a bundled string resource synchronously.
     */
    private void load(String guessId) {
        if (DEBUG) {
            parseData(getString(R.string.guess));
        } else {
            GuessDetailRequest r = new GuessDetailRequest();
            // The id must be a decimal integer string. Otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            r.guessId = Integer.parseInt(guessId);
            try {
                // Any exception while reading the signed-in user's id is swallowed, and userId is
                // then left unassigned on the request.
                r.userId = SportsApp.mAppInstance.mAccount.mUser.id;
            } catch (Exception e) {
            }
            mLoad.load(r, new ICallback() {

                @Override
                public void callback(boolean ifSuccess, String result) {

                    if (ifSuccess) {
                        parseData(result);
                    } else {
                        // On failure the screen closes only when the body is JSON with a non-empty
                        // ERRMSG, which is shown first. Any other failure leaves the screen as it
                        // is, with no message.
                        try {
                            JSONObject r = new JSONObject(result);
                            String ERRMSG = r.optString("ERRMSG");
                            if (!TextUtils.isEmpty(ERRMSG)) {
                                Toast.makeText(GuessDetailActivity.this, ERRMSG,
                                        Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (Exception e) {
                        }

                    }

                }
            });
        }
    }

    /**
     * Binds every view from detail, choosing what to show by draw, isDouble, isTeam, isRecoded and
     * guessState, and finishes with refreshSupports. It indexes options 0 and 1 unconditionally
     * and option 2 whenever draw is true, so the array must hold that many entries.
     */
    private void init() {
        if (detail.draw) {
            findViewById(R.id.all_bg).setBackgroundResource(
                    R.drawable.guess_detail_bkg_land_drwa);
        } else {
            findViewById(R.id.all_bg).setBackgroundResource(
                    R.drawable.guess_detail_bkg_land);
        }
        // Doubles show the "two" panels, with two avatars and a credit sum per side; singles show
        // the "one" panels, with one head per side. In doubles, each side's avater array must hold
        // at least two entries.
        if (detail.isDouble) {
            findViewById(R.id.one).setVisibility(View.GONE);
            findViewById(R.id.one1).setVisibility(View.GONE);
            findViewById(R.id.two).setVisibility(View.VISIBLE);
            findViewById(R.id.two1).setVisibility(View.VISIBLE);

            TextView tv_left_player_name = (TextView) findViewById(R.id.tv_left_player_name1);
            tv_left_player_name.setText(detail.options[0].label);
            TextView tv_left_player_credits = (TextView) findViewById(R.id.tv_left_player_credits1);
            tv_left_player_credits.setText("积分和: "
                    + detail.options[0].user.credit.amount);
            ImageView iv_left_player_head1 = (ImageView) findViewById(R.id.iv_left_player_head1);
            ImageView iv_left_player_head2 = (ImageView) findViewById(R.id.iv_left_player_head2);
            // An avatar is loaded only when Utils.ifUrlValid accepts its URL; otherwise the image
            // view keeps what the layout gives it.
            if (Utils.ifUrlValid(detail.options[0].avater[0])) {
                mImageCacheManager.displayImage(detail.options[0].avater[0],
                        iv_left_player_head1, options);
            }
            if (Utils.ifUrlValid(detail.options[0].avater[1])) {
                mImageCacheManager.displayImage(detail.options[0].avater[1],
                        iv_left_player_head2, options);
            }

            TextView tv_right_player_name = (TextView) findViewById(R.id.tv_right_player_name1);
            tv_right_player_name.setText(detail.options[1].label);
            TextView tv_right_player_credits = (TextView) findViewById(R.id.tv_right_player_credits1);
            tv_right_player_credits.setText("积分和: "
                    + detail.options[1].user.credit.amount);
            ImageView iv_right_player_head1 = (ImageView) findViewById(R.id.iv_right_player_head1);
            ImageView iv_right_player_head2 = (ImageView) findViewById(R.id.iv_right_player_head2);
            if (Utils.ifUrlValid(detail.options[1].avater[0])) {
                mImageCacheManager.displayImage(detail.options[1].avater[0],
                        iv_right_player_head1, options);
            }
            if (Utils.ifUrlValid(detail.options[1].avater[1])) {
                mImageCacheManager.displayImage(detail.options[1].avater[1],
                        iv_right_player_head2, options);
            }

        } else {
            findViewById(R.id.one).setVisibility(View.VISIBLE);
            findViewById(R.id.one1).setVisibility(View.VISIBLE);
            findViewById(R.id.two).setVisibility(View.GONE);
            findViewById(R.id.two1).setVisibility(View.GONE);

            // 左边
            TextView tv_left_player_name = (TextView) findViewById(R.id.tv_left_player_name);
            // The credits label is shown as the opponent value followed by a credits suffix.
            tv_left_player_name.setText(detail.options[0].label);
            TextView tv_left_player_credits = (TextView) findViewById(R.id.tv_left_player_credits);
            tv_left_player_credits.setText(detail.options[0].opponent + "积分");
            // Credits are hidden for teams and when the opponent value is empty or "0". INVISIBLE
            // alone still reserves the space, so setHeight(0) also collapses the label.
            if (detail.isTeam
                    || TextUtils.isEmpty(detail.options[0].opponent)
                    || TextUtils.equals("0", detail.options[0].opponent)) {
                tv_left_player_credits.setVisibility(View.INVISIBLE);
                tv_left_player_credits.setHeight(0);
            }
            ImageView iv_left_player_head = (ImageView) findViewById(R.id.iv_left_player_head);
            // Teams get the bundled team logo first; a valid logo URL then replaces it once the
            // image loads.
            if (detail.isTeam)
                iv_left_player_head.setImageResource(R.drawable.team_logo);
            if (Utils.ifUrlValid(detail.options[0].logo)) {
                mImageCacheManager.displayImage(detail.options[0].logo,
                        iv_left_player_head, options);
            }

            // 右边
            TextView tv_right_player_name = (TextView) findViewById(R.id.tv_right_player_name);
            tv_right_player_name.setText(detail.options[1].label);
            TextView tv_right_player_credits = (TextView) findViewById(R.id.tv_right_player_credits);
            tv_right_player_credits.setText(detail.options[1].opponent + "积分");
            if (detail.isTeam
                    || TextUtils.isEmpty(detail.options[1].opponent)
                    || TextUtils.equals("0", detail.options[1].opponent)) {
                tv_right_player_credits.setVisibility(View.INVISIBLE);
                tv_right_player_credits.setHeight(0);
            }
            ImageView iv_right_player_head = (ImageView) findViewById(R.id.iv_right_player_head);
            if (detail.isTeam)
                iv_right_player_head.setImageResource(R.drawable.team_logo);
            if (Utils.ifUrlValid(detail.options[1].logo)) {
                mImageCacheManager.displayImage(detail.options[1].logo,
                        iv_right_player_head, options);
            }
        }

        TextView tv_left_player_support_count = (TextView) findViewById(R.id.tv_left_player_support_count);
        // Only zero and non-zero bet counts are told apart; any count above zero gets the same
        // "many people" text.
        if (detail.options[0].betsCount == 0) {
            tv_left_player_support_count.setText("0人已下注");
        } else {
            tv_left_player_support_count.setText("多人已下注");
        }
        TextView tv_right_player_support_count = (TextView) findViewById(R.id.tv_right_player_support_count);
        if (detail.options[1].betsCount == 0) {
            tv_right_player_support_count.setText("0人已下注");
        } else {
            tv_right_player_support_count.setText("多人已下注");
        }

        TextView tv_no_player_support_count = (TextView) findViewById(R.id.tv_no_player_support_count);
        if (detail.draw) {
            tv_no_player_support_count.setVisibility(View.VISIBLE);
            if (detail.options[2].betsCount == 0) {
                tv_no_player_support_count.setText("0人已下注");
            } else {
                tv_no_player_support_count.setText("多人已下注");
            }
        } else {
            tv_no_player_support_count.setVisibility(View.GONE);
        }

        tv_left_player_profit = (TextView) findViewById(R.id.tv_left_player_profit);
        tv_left_player_profit.setText("收益率："
                + (detail.options[0].yields == 0 ? "0%"
                        : (detail.options[0].yields + "%")));
        tv_right_player_profit = (TextView) findViewById(R.id.tv_right_player_profit);
        tv_right_player_profit.setText("收益率："
                + (detail.options[1].yields == 0 ? "0%"
                        : (detail.options[1].yields + "%")));

        TextView tv_no_player_profit = (TextView) findViewById(R.id.tv_no_player_profit);
        if (detail.draw) {
            tv_no_player_profit.setText("收益率："
                    + (detail.options[2].yields == 0 ? "0%"
                            : (detail.options[2].yields + "%")));

            tv_no_player_profit.setVisibility(View.VISIBLE);
        } else {
            tv_no_player_profit.setVisibility(View.GONE);
        }

        // The profit labels sit 5 dp below the names in doubles and 20 dp in singles, converted to
        // pixels by Utils.dip2px. The existing params objects are changed in place.
        LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) tv_left_player_profit
                .getLayoutParams();
        LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) tv_right_player_profit
                .getLayoutParams();
        if (detail.isDouble) {
            l1.topMargin = Utils.dip2px(this, 5);
            l2.topMargin = Utils.dip2px(this, 5);
        } else {
            l1.topMargin = Utils.dip2px(this, 20);
            l2.topMargin = Utils.dip2px(this, 20);
        }

        findViewById(R.id.tv_titlebar_back).setOnClickListener(this);
        tv_stage_number = (TextView) findViewById(R.id.tv_stage_number);
        // An empty venue and the literal text "null" both count as missing and hide the label,
        // which keeps its space.
        if (!TextUtils.isEmpty(detail.venue)
                && !TextUtils.equals(detail.venue, "null")) {
            tv_stage_number.setText(detail.venue);
        } else {
            tv_stage_number.setVisibility(View.INVISIBLE);
        }

        iv_left_round_score = (ImageView) findViewById(R.id.iv_left_round_score);
        iv_right_round_score = (ImageView) findViewById(R.id.iv_right_round_score);
        final View guess_vs = findViewById(R.id.guess_vs);
        // Unrecorded results show the VS mark; recorded results replace it with each side's score
        // image.
        if (!detail.isRecoded) {
            iv_left_round_score.setVisibility(View.GONE);
            iv_right_round_score.setVisibility(View.GONE);
            guess_vs.setVisibility(View.VISIBLE);
        } else {
            // score digit drawables are consecutive resource ids starting at 0
            if (detail.options[0].isGiveUp) {
                // A side that gave up shows the walkover image instead of a digit.
                iv_left_round_score.setImageResource(R.drawable.green_no_wo);
            } else {
                // Scores outside 0..9 are reset to 0, and the reset is written back into detail. A
                // score of 12 therefore shows the green_no0 image, while a score of 3 shows
                // green_no0 + 3.
                if (detail.options[0].score < 0 || detail.options[0].score > 9)
                    detail.options[0].score = 0;
                iv_left_round_score
                        .setImageResource(R.drawable.green_no0 + detail.options[0].score);
            }

            if (detail.options[1].isGiveUp) {
                iv_right_round_score.setImageResource(R.drawable.green_no_wo);
            } else {
                if (detail.options[1].score < 0 || detail.options[1].score > 9)
                    detail.options[1].score = 0;
                iv_right_round_score
                        .setImageResource(R.drawable.green_no0 + detail.options[1].score);
            }
            iv_left_round_score.setVisibility(View.VISIBLE);
            iv_right_round_score.setVisibility(View.VISIBLE);
            guess_vs.setVisibility(View.GONE);
        }

        TextView guessTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        guessTitle.setText(detail.gameName);
        guessTitle.requestFocus();
        guessState = (TextView) findViewById(R.id.tv_titlebar_title2);
        // Ended and stopped guesses share the dark gray color; any other state is shown as open,
        // in a fixed color.
        if (detail.guessState == GuessDetail.END_GUESS) {
            guessState.setText("竞猜结束");
            guessState.setTextColor(getResources().getColor(
                    R.color.dark_gray4));
        } else if (detail.guessState == GuessDetail.STOP_GUESS) {
            guessState.setText("停止下注");
            guessState.setTextColor(getResources().getColor(
                    R.color.dark_gray4));
        } else {
            guessState.setText("竞猜中");
            guessState.setTextColor(0xFF00BC8B);
        }

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(detail.stage + "   " + detail.gameStep);

        // time start
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        // The start time is parsed with df and shown without seconds. An empty or literal "null"
        // value hides the label. A value that fails to parse is ignored, which leaves the label
        // visible with its layout text.
        try {
            if (!TextUtils.isEmpty(detail.scheduledStartDate)
                    && !TextUtils.equals(detail.scheduledStartDate, "null")) {
                tv_start_time.setText(df1.format(df
                        .parse(detail.scheduledStartDate)));
            } else {
                tv_start_time.setVisibility(View.INVISIBLE);
            }
        } catch (ParseException e) {

        }

        leftBet = (ImageView) findViewById(R.id.left_bet);
        rightBet = (ImageView) findViewById(R.id.right_bet);
        noBet = (ImageView) findViewById(R.id.no_bet);

        // All three bet buttons get listeners; their visibility alone decides which ones can be
        // tapped.
        leftBet.setOnClickListener(this);
        rightBet.setOnClickListener(this);
        noBet.setOnClickListener(this);

        leftBet.setVisibility(View.VISIBLE);
        rightBet.setVisibility(View.VISIBLE);

        // For guesses without a draw, noBet keeps whatever visibility it already has here; only
        // the ended branch below hides it.
        if (detail.draw) {
            noBet.setVisibility(View.VISIBLE);
        }
        tv_banker_points.setText("总投注 " + detail.totalBets + " 点");

        tv_no_player_progress_des = (TextView) findViewById(R.id.tv_no_player_progress_des);
        tv_right_player_progress_des = (TextView) findViewById(R.id.tv_right_player_progress_des);
        tv_left_player_progress_des = (TextView) findViewById(R.id.tv_left_player_progress_des);
        // Once a guess has ended, each option gets a result panel. An option with bets of 0 shows
        // the alternate "_2" view, and an option with a stake shows its outcome. All betting
        // controls and the lines showing the user's stakes are then hidden.
        if (detail.guessState == GuessDetail.END_GUESS) {
            if (detail.options[1].bets == 0) {
                findViewById(R.id.tv_right_player_result)
                        .setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_right_player_result_2).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.tv_right_player_result).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.tv_right_player_result_2).setVisibility(
                        View.INVISIBLE);

                TextView rightResult1 = (TextView) findViewById(R.id.right_result_1);
                TextView rightResult2 = (TextView) findViewById(R.id.right_result_2);
                TextView rightResult3 = (TextView) findViewById(R.id.right_result_3);

                View tv_right_player_result = findViewById(R.id.tv_right_player_result);

                // A win shows the payout in white. The payout is the stake itself when this option
                // gave up, and detail.price otherwise.
                if (detail.options[1].win) {
                    rightResult1.setText("投注" + detail.options[1].bets
                            + ", 我赢了");
                    rightResult1.setTextColor(getResources().getColor(
                            R.color.white));
                    if (detail.options[1].isGiveUp) {
                        rightResult2.setText("" + detail.options[1].bets);
                    } else {
                        rightResult2.setText("" + detail.price);
                    }
                    rightResult2.setTextColor(getResources().getColor(
                            R.color.white));
                    rightResult3.setTextColor(getResources().getColor(
                            R.color.white));
                    tv_right_player_result
                            .setBackgroundResource(R.drawable.guess_win_bkg_right);
                } else {
                    // A loss shows the stake in red, with the minus-sign image beside it and the
                    // losing background.
                    rightResult1.setText("投注" + detail.options[1].bets
                            + ", 我输了");
                    ImageView right_resutl_sign = (ImageView) findViewById(R.id.right_resutl_sign);
                    right_resutl_sign
                            .setImageResource(R.drawable.balance_minus_red_medium);
                    rightResult1.setTextColor(getResources().getColor(
                            R.color.red));
                    rightResult2.setText("" + detail.options[1].bets);
                    rightResult2.setTextColor(getResources().getColor(
                            R.color.red));
                    rightResult3.setTextColor(getResources().getColor(
                            R.color.red));
                    tv_right_player_result
                            .setBackgroundResource(R.drawable.guess_lose_bkg_right);
                }
            }

            // The left side follows the same rules as the right side above, using its own views
            // and backgrounds.
            if (detail.options[0].bets == 0) {
                findViewById(R.id.tv_left_player_result).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.tv_left_player_result_2).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.tv_left_player_result).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.tv_left_player_result_2).setVisibility(
                        View.INVISIBLE);
                TextView leftResult1 = (TextView) findViewById(R.id.left_result_1);
                TextView leftResult2 = (TextView) findViewById(R.id.left_result_2);
                TextView leftResult3 = (TextView) findViewById(R.id.left_result_3);

                View tv_left_player_result = findViewById(R.id.tv_left_player_result);
                if (detail.options[0].win) {
                    leftResult1.setText("投注" + detail.options[0].bets + ", 我赢了");
                    leftResult1.setTextColor(getResources().getColor(
                            R.color.white));
                    if (detail.options[0].isGiveUp) {
                        leftResult2.setText("" + detail.options[0].bets);
                    } else {
                        leftResult2.setText("" + detail.price);
                    }
                    leftResult2.setTextColor(getResources().getColor(
                            R.color.white));
                    leftResult3.setTextColor(getResources().getColor(
                            R.color.white));
                    tv_left_player_result
                            .setBackgroundResource(R.drawable.guess_win_bkg_left);
                } else {
                    leftResult1
                            .setText("投注" + detail.options[0].bets + ", 我输了");
                    ImageView left_resutl_sign = (ImageView) findViewById(R.id.left_resutl_sign);
                    left_resutl_sign
                            .setImageResource(R.drawable.balance_minus_red_medium);
                    leftResult1.setTextColor(getResources().getColor(
                            R.color.red));
                    leftResult2.setText("" + detail.options[0].bets);
                    leftResult2.setTextColor(getResources().getColor(
                            R.color.red));
                    leftResult3.setTextColor(getResources().getColor(
                            R.color.red));
                    tv_left_player_result
                            .setBackgroundResource(R.drawable.guess_lose_bkg_left);

                }
            }

            // The draw column follows the same rules as the sides. Without a draw, both of its
            // panels are hidden.
            if (detail.draw) {
                if (detail.options[2].bets == 0) {
                    findViewById(R.id.tv_no_player_result).setVisibility(
                            View.INVISIBLE);
                    findViewById(R.id.tv_no_player_result_2).setVisibility(
                            View.VISIBLE);
                } else {
                    findViewById(R.id.tv_no_player_result).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.tv_no_player_result_2).setVisibility(
                            View.INVISIBLE);
                    // These variables reuse the right side's names but hold the no_* draw views.
                    TextView rightResult1 = (TextView) findViewById(R.id.no_result_1);
                    TextView rightResult2 = (TextView) findViewById(R.id.no_result_2);
                    TextView rightResult3 = (TextView) findViewById(R.id.no_result_3);
                    View tv_right_player_result = findViewById(R.id.tv_no_player_result);

                    if (detail.options[2].win) {
                        rightResult1.setText("投注" + detail.options[2].bets
                                + ", 我赢了");
                        rightResult1.setTextColor(getResources().getColor(
                                R.color.white));
                        if (detail.options[2].isGiveUp) {
                            rightResult2.setText("" + detail.options[2].bets);
                        } else {
                            rightResult2.setText("" + detail.price);
                        }
                        rightResult2.setTextColor(getResources().getColor(
                                R.color.white));
                        rightResult3.setTextColor(getResources().getColor(
                                R.color.white));
                        tv_right_player_result
                                .setBackgroundResource(R.drawable.guess_win_bkg_no);
                    } else {
                        rightResult1.setText("投注" + detail.options[2].bets
                                + ", 我输了");
                        ImageView no_resutl_sign = (ImageView) findViewById(R.id.no_resutl_sign);
                        no_resutl_sign
                                .setImageResource(R.drawable.balance_minus_red_medium);
                        rightResult1.setTextColor(getResources().getColor(
                                R.color.red));
                        rightResult2.setText("" + detail.options[2].bets);
                        rightResult2.setTextColor(getResources().getColor(
                                R.color.red));
                        rightResult3.setTextColor(getResources().getColor(
                                R.color.red));
                        tv_right_player_result
                                .setBackgroundResource(R.drawable.guess_lose_bkg_no);
                    }
                }
            } else {
                findViewById(R.id.tv_no_player_result).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.tv_no_player_result_2).setVisibility(
                        View.INVISIBLE);
            }

            // For ended guesses betting is closed by hiding all three bet buttons, whatever the
            // draw setting.
            findViewById(R.id.left_bet).setVisibility(View.INVISIBLE);
            findViewById(R.id.right_bet).setVisibility(View.INVISIBLE);
            findViewById(R.id.no_bet).setVisibility(View.INVISIBLE);

            tv_right_player_progress_des.setVisibility(View.GONE);
            tv_left_player_progress_des.setVisibility(View.GONE);
            tv_no_player_progress_des.setVisibility(View.GONE);
        } else {
            // For a guess that is open or stopped, the side result panels are hidden and each
            // option shows how much the user has staked. The draw result panels are not touched in
            // this branch.
            findViewById(R.id.tv_right_player_result).setVisibility(
                    View.INVISIBLE);
            findViewById(R.id.tv_left_player_result).setVisibility(
                    View.INVISIBLE);

            // The buttons stay visible for stopped guesses too; showDoBet refuses those with a
            // message.
            findViewById(R.id.left_bet).setVisibility(View.VISIBLE);
            findViewById(R.id.right_bet).setVisibility(View.VISIBLE);

            tv_right_player_progress_des.setVisibility(View.VISIBLE);
            if (detail.draw) {
                findViewById(R.id.no_bet).setVisibility(View.VISIBLE);
            }
            tv_right_player_progress_des.setText("我已投注："
                    + detail.options[1].bets);

            tv_left_player_progress_des.setVisibility(View.VISIBLE);
            tv_left_player_progress_des.setText("我已投注："
                    + detail.options[0].bets);

            if (detail.draw) {
                tv_no_player_progress_des.setVisibility(View.VISIBLE);
                tv_no_player_progress_des.setText("我已投注："
                        + detail.options[2].bets);
            } else {
                tv_no_player_progress_des.setVisibility(View.GONE);
            }
        }
        // The progress bars are updated last, from the same detail.
        refreshSupports();

    }

    /**
     * Opens the wheel picker with twenty stakes, 10 to 200 points in steps of 10. Index i stands
     * for (i + 1) * 10 points, and doBet relies on this. Stopped guesses are refused with a toast;
     * a guess in any other state reaches the picker.
     */
    private void showDoBet() {
        if (detail.guessState == GuessDetail.STOP_GUESS) {
            Toast.makeText(this, "很抱歉，此竞猜已经停止下注", Toast.LENGTH_LONG).show();
            return;
        }
        List<String> bets = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            bets.add((i + 1) * 10 + "点");
        }

        // 5 is passed as the adapter's length, which the wheel reads through getMaximumLength.
        BetAdapter a = new BetAdapter(bets, 5);
        mWheelViewHelper.setAdapter(a);
        mWheelViewHelper.show("请选择投注点数");
    }

    /**
     * Sends a bet of times units on the option in oppId, where times is the picked index plus one
     * and each unit is 10 points. For index 4, times is 5 and the stake is 50. The bet is refused
     * locally when 50 exceeds detail.points. Unlike load, the user id is read here without a
     * guard.
     */
    private void doBet() {
        BetRequest r = new BetRequest();
        r.guessId = Integer.parseInt(detail.id);
        r.guessOptionId = Integer.parseInt(oppId);
        r.times = mWheelViewHelper.getCurrentItemIndex() + 1;
        if (r.times * 10 > detail.points) {
            Toast.makeText(this, "很抱歉，您的快乐点数不够!", Toast.LENGTH_LONG).show();
            return;
        }

        // Each attempt that passes the points check records two analytics events: one before the
        // request and one right after it is issued.
        MobclickAgent.onEvent(this, "EVENT_DOVOTE");
        r.userId = SportsApp.mAppInstance.mAccount.mUser.id;
        mLoad.load(r, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                // The reply is parsed whatever ifSuccess says. A true result marks the list for
                // refresh, and a false result shows the server's message; both reload the guess so
                // stakes and yields are redrawn. A reply that cannot be parsed shows only a
                // generic failure toast and does not reload.
                try {
                    JSONObject r = new JSONObject(result);
                    boolean res = r.optBoolean("result");
                    if (res) {
                        listNeedRefresh = true;
                        load(detail.id);
                    } else {
                        String message = r.optString("message");
                        Toast.makeText(GuessDetailActivity.this, message,
                                Toast.LENGTH_LONG).show();
                        load(detail.id);
                    }
                } catch (Exception e) {
                    Toast.makeText(GuessDetailActivity.this, "很抱歉，押注失败",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        MobclickAgent.onEvent(this, "Button_Guess_Bet");
    }

    @Override
    public void onBackPressed() {
        // The system back key reports the same result code as the title bar back button below.
        if (listNeedRefresh) {
            setResult(100);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Player names, heads and credits open that side's profile. Bet buttons record the option
        // id before opening the picker. The title bar back button closes the screen the same way
        // the system back key does.
        switch (v.getId()) {
        case R.id.tv_left_player_name:
        case R.id.iv_left_player_head:
        case R.id.tv_left_player_credits:
            gotoUser(detail.options[0].user);
            break;
        case R.id.left_bet: {
            oppId = detail.options[0].id;
            showDoBet();
            break;
        }

        case R.id.iv_right_player_head:
        case R.id.tv_right_player_credits:
        case R.id.tv_right_player_name:
            gotoUser(detail.options[1].user);
            break;
        case R.id.right_bet: {
            oppId = detail.options[1].id;
            showDoBet();
            break;
        }
        case R.id.no_bet: {
            // The draw's id comes from options[2], so this case needs a guess that offers a draw.
            oppId = detail.options[2].id;
            showDoBet();
            break;
        }

        case R.id.tv_titlebar_back:
            if (listNeedRefresh) {
                setResult(100);
            }
            finish();
            break;

        }
    }

    /**
     * Opens the profile screen for a player and never for a team. The user is passed under the
     * "user" key, except when the signed-in user taps their own entry; then the screen starts with
     * no extras.
     */
    private void gotoUser(User user) {
        if (!detail.isTeam) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            Bundle bundle = new Bundle();
            if (SportsApp.mAppInstance.isLogined()) {
                User self = SportsApp.mAppInstance.mAccount.mUser;
                if (self.id != user.id) {
                    user.toBundle(bundle, "user");
                    intent.putExtras(bundle);
                }
            } else {
                user.toBundle(bundle, "user");
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onSelect(int selectId, String item) {
        doBet();
    }

    /**
     * Wheel adapter over the stake labels. It serves items straight from the list and reports the
     * length given to its constructor as the maximum item length.
     */
    class BetAdapter implements WheelAdapter {
        private List<String> bets;

        int length;

        public BetAdapter(List<String> bets, int length) {
            this.bets = bets;
            this.length = length;
        }

        @Override
        public int getItemsCount() {
            return bets.size();
        }

        @Override
        public String getItem(int index) {
            return bets.get(index);
        }

        @Override
        public int getMaximumLength() {
            return length;
        }

    }

    /**
     * This and the following gesture callbacks take no action on any input; each returns false
     * where a value is required.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
