/*
 * Builds one card for each contest of a Game passed in the fragment arguments, splits the cards
 * into two lists by the contest's suitable flag, and turns taps into enrollment, cancellation,
 * team or doubles flows, or a contest detail screen. The last tapped contest is kept in the field
 * contest, which the confirmation popup, onApply, cancelApply and onActivityResult all read. Child
 * screens are started with request codes 200, 201 and 202, and their results either refresh the
 * hosting GameDetailActivity or call ContestApply directly. onCreate must run before onCreateView,
 * and refreshContestView only works once onCreateView has set the list layouts.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.utils.CompleteInfoDialogHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.ResultApply;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.TeamApplyActivity;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CostPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every card, button and popup view; onClick dispatches on
 * the view id, and each clickable view carries its GameContest as its tag.
 */
public class GameContestsFragment extends Fragment implements View.OnClickListener {

    private View content;


    /**
     * The default instance is replaced in onCreate by the Game taken from the arguments.
     */
    private Game mGame = new Game();
    /**
     * The list that createContestView renders; refreshContestView swaps in a new one.
     */
    private List<GameContest> contests;

    /**
     * Cards whose suitable value is "yes" go into enableLayout, and all other cards go into
     * disableLayout.
     */
    private LinearLayout enableLayout;
    private LinearLayout disableLayout;

    /**
     * Section containers that are hidden whenever their list ends up with no cards.
     */
    private View enableLayoutP;
    private View disableLayoutP;
    /**
     * Created lazily by onApply, cancelApply or the doubles result, whichever needs it first.
     */
    private ContestApply mContestApply;

    // form mobile
    private View seeLayoutP;
    private LinearLayout seeLayout;

    private View doApply;
    /**
     * One confirmation popup is shared by apply and cancel; its submit button reads
     * contest.isApply to decide which action to run.
     */
    private PopupWindow popWindow;
    private TextView applyDes;
    /**
     * 保存点击的比赛
     */
    private GameContest contest;

    /**
     * 费用弹窗
     */
    private CostPopupWindow costPopWindow;

    /**
     * Short month-day pattern used for the dates shown on each card.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateFormat = new SimpleDateFormat("M月d日");
        // The arguments Bundle must hold a serializable Game under "game"; contests then refers to
        // that game's own list.
        mGame = (Game) getArguments().getSerializable("game");
        contests = mGame.contests;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before any lookup, because the private findViewById searches this inflated view.
        content = inflater.inflate(R.layout.game_conest, container, false);

        enableLayoutP = findViewById(R.id.enable_layout_p);
        disableLayoutP = findViewById(R.id.disable_layout_p);
        seeLayoutP = findViewById(R.id.see_layout_p);
        enableLayout = findViewById(R.id.enable_layout);
        disableLayout = findViewById(R.id.disable_layout);
        seeLayout = findViewById(R.id.see_layout);
        // Cards are built before the popups exist, which works because costPopWindow and popWindow
        // are only used later, from click handlers.
        createContestView();
        initPopuptWindow();
        return content;
    }

    /**
     * Contests刷新
     * @param contests
     */
    public void refreshContestView(List<GameContest> contests) {
        // Both lists are emptied before rebuilding, so calling this twice does not duplicate
        // cards.
        this.contests = contests;
        enableLayout.removeAllViews();
        disableLayout.removeAllViews();
        createContestView();
    }
    /**
     * 赛事项目view
     */
    private void createContestView() {
        // Each contest gets its own inflated card, and the loop variable is final so the
        // fee-button listener can capture it.
        for (final GameContest contest : contests) {
            View view = View.inflate(getActivity(), R.layout.n_match_games, null);
            // Id -1 marks the card root, so a tap on the card body reaches the last branch of
            // onClick and opens the detail screen with isSee false.
            view.setId(-1);
            view.setOnClickListener(this);
            view.setTag(contest);

            // 项目名称
            ((TextView) view.findViewById(R.id.game_title)).setText(contest.name);

            // 报名费用
            ((TextView) view.findViewById(R.id.apply_cost)).setText(contest.enrollCost + "元");

            TextView apply_cost_btn = view.findViewById(R.id.apply_cost_btn);
            // 有报名费且非团队项目时显示费用
            final float cost = Float.parseFloat(contest.enrollCost);
            // enrollCost must parse as a float. For example, "50" in a non-team contest shows the
            // fee row, while "0" or team mode hides it.
            if (cost > 0 && !TextUtils.equals(contest.mode, "team")) {
                // Inside the fee row, the pay button appears only when the first pay record has a
                // positive enrollment_id and a payment_type below 3; otherwise the row stays
                // visible without the button.
                if (contest.pay != null && contest.pay.size() > 0 &&
                        contest.pay.get(0).enrollment_id > 0
                        && contest.pay.get(0).payment_type < 3) {
                    apply_cost_btn.setVisibility(View.VISIBLE);
                    apply_cost_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds a ResultApply from the enrollment id, the current user id and
                            // the parsed fee, and hands it to costPopWindow.
                            ResultApply resultApply = new ResultApply(contest.pay.get(0).enrollment_id + "",
                                    SportsApp.mAppInstance.getUserId() + "", cost);
                            costPopWindow.show(GameContestsFragment.this, resultApply);
                        }
                    });
                } else {
                    apply_cost_btn.setVisibility(View.GONE);
                }

                view.findViewById(R.id.apply_cost_linear).setVisibility(View.VISIBLE);
            } else {
                // 不显示费用
                view.findViewById(R.id.apply_cost_linear).setVisibility(View.GONE);
            }


            // 比赛时间
            TextView date = view.findViewById(R.id.game_date);
            // Both dates are compared as yyyy-MM-dd strings, so a contest that starts and ends on
            // the same calendar day shows one M月d日 value, and one spanning several days shows
            // start-end.
            if (contest.scheduledStartDate != null && contest.scheduledEndDate != null) {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                String start1 = dateFormat1.format(contest.scheduledStartDate);
                String end1 = dateFormat1.format(contest.scheduledEndDate);
                if (TextUtils.equals(start1, end1)) {
                    date.setText(String.format("比赛日: %s", dateFormat.format(contest.scheduledStartDate)));
                } else {
                    date.setText(String.format("比赛日: %s-%s", dateFormat.format(contest.scheduledStartDate),
                            dateFormat.format(contest.scheduledEndDate)));
                }
            } else {
                date.setText(getString(R.string.game_no_time));
            }

            TextView apply = view.findViewById(R.id.apply_left);
            // open shows the enrollment state (created, approve, or the server's statusText);
            // started and over/completed show fixed labels; any other status hides the label.
            if (TextUtils.equals(contest.status, "open")) {
                // 审核中 和 审核通过
                if (TextUtils.equals(contest.enrollVerify, "created")) {
                    apply.setTextColor(0xff009e72);
                    apply.setText("正在审核");
                } else if (TextUtils.equals(contest.enrollVerify, "approve")) {
                    apply.setTextColor(0xff009e72);
                    apply.setText("报名成功");

                } else {
                    apply.setTextColor(0xffff6557);
                    apply.setText(contest.statusText);
                }
            } else if (TextUtils.equals(contest.status, "started")) {
                // 已开赛
                apply.setText("正在比赛");
                apply.setTextColor(0xfff8b551);
            } else if (TextUtils.equals(contest.status, "over")
                    || TextUtils.equals(contest.status, "completed")) {
                apply.setText("已结束");
                apply.setTextColor(0xffbcc2cc);
            }else{
                apply.setVisibility(View.GONE);
            }


            // doApply is reassigned for every card, so after the loop it only refers to the last
            // card's button; each button gets its own contest tag.
            doApply = view.findViewById(R.id.do_apply);
            doApply.setTag(contest);
            doApply.setOnClickListener(this);
            View cancelApply = view.findViewById(R.id.cancel_apply);
            cancelApply.setTag(contest);
            cancelApply.setOnClickListener(this);

            // 报名人
            TextView approve = view.findViewById(R.id.mobile_persons);
            TextView persons = view.findViewById(R.id.persons);
            persons.setOnClickListener(this);
            persons.setTag(contest);
            approve.setTag(contest);
            approve.setOnClickListener(this);
            // Both counters use the apply_count string, with enrollCount on persons and appCount
            // on mobile_persons; tapping either opens the detail screen with isSee true.
            persons.setText(getString(R.string.apply_count, contest.enrollCount));
            approve.setText(getString(R.string.apply_count, contest.appCount));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            // 报名 取消报名 隐藏
            if (TextUtils.equals(contest.suitable, "yes")) {
                if (enableLayout.getChildCount() > 0) {
                    param.topMargin = Utils.dip2px(getActivity(), 10);
                }
                enableLayout.addView(view, param);

                // When the user is logged in, team mode swaps both buttons for team_apply; reject,
                // canceled or notenroll leaves only apply; any other enrollVerify value leaves
                // only cancel.
                if (SportsApp.mAppInstance.isLogined()) {
                    // 已登录
                    if (TextUtils.equals(contest.mode, "team")) {
                        cancelApply.setVisibility(View.GONE);
                        doApply.setVisibility(View.GONE);
                        View teamApply = view.findViewById(R.id.team_apply);
                        teamApply.setVisibility(View.VISIBLE);
                        teamApply.setOnClickListener(this);
                        teamApply.setTag(contest);
                    } else if (TextUtils.equals(contest.enrollVerify, "reject")
                            || TextUtils.equals(contest.enrollVerify, "canceled")
                            || TextUtils.equals(contest.enrollVerify, "notenroll")) {
                        // 驳回, 取消, 未报名
                        cancelApply.setVisibility(View.GONE);
                    } else {
                        // 已报名
                        doApply.setVisibility(View.GONE);
                    }
                } else {
                    // 未登录隐藏报名取消
                    cancelApply.setVisibility(View.GONE);
                    doApply.setVisibility(View.GONE);
                }
            } else {
                // Unsuitable contests keep their buttons INVISIBLE rather than GONE, so card
                // layouts stay the same height.
                if (disableLayout.getChildCount() > 0) {
                    param.topMargin = Utils.dip2px(getActivity(), 10);
                }
                disableLayout.addView(view, param);
                cancelApply.setVisibility(View.INVISIBLE);
                doApply.setVisibility(View.INVISIBLE);
            }

            // 非报名状态 强制隐藏
            if (!TextUtils.equals(contest.status, "open")) {
                cancelApply.setVisibility(View.INVISIBLE);
                doApply.setVisibility(View.INVISIBLE);
            }
        }

        // Evaluated after the loop, when both lists hold their final children.
        enableLayoutP.setVisibility(enableLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        disableLayoutP.setVisibility(disableLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Unchecked cast to whatever view type the caller assigns to; it is only valid after content
     * has been inflated.
     */
    private <T extends View> T findViewById(int id) {
        return (T) content.findViewById(id);
    }

    /**
     * Stores g in contest so that the request-202 result can copy the updated enrollment state
     * back into it. Game and contest fields go out through a DiliverInfo bundle, the Game bundle
     * and plain extras, and goPerson carries isSee.
     */
    private void jumpToContestDetail(GameContest g, boolean isSee) {
        contest = g;
        Intent intent = new Intent();
        Bundle data = new Bundle();

        DiliverInfo diliverInfo = new DiliverInfo();
        diliverInfo.gameId = mGame.id;
        diliverInfo.arena = g.arena;
        diliverInfo.contact = mGame.contact;
        diliverInfo.phone = mGame.phone;
        diliverInfo.regionText = mGame.regionText;
        diliverInfo.regionTextShort = mGame.regionTextShort;
        diliverInfo.gameName = mGame.name;
        diliverInfo.contestName = g.name;

        diliverInfo.toBundle(data, "diliver_info");

        mGame.toBundle(data, "game");
        intent.putExtras(data);
        intent.putExtra("game_id", mGame.id);
        intent.putExtra("creator", mGame.creator);
        intent.putExtra("contest", g);
        intent.putExtra("goPerson", isSee);
        intent.setClass(getActivity(), GameContestDetailActivity.class);
        startActivityForResult(intent, 202);
    }

    /**
     * Builds the full-screen confirmation popup with its submit and cancel wired to onClick;
     * costPopWindow is created only once, even if this runs again.
     */
    protected void initPopuptWindow() {
        View view = View.inflate(getActivity(), R.layout.apply_dialog, null);
        applyDes = view.findViewById(R.id.apply_status);
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);
        if (costPopWindow == null) {
            costPopWindow = new CostPopupWindow(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit runs whichever action was armed earlier: do_apply sets isApply to true, and
        // cancel_apply sets it to false.
        if (id == R.id.submit) {
            popWindow.dismiss();
            if (contest != null) {
                // 报名
                if (contest.isApply) {
                    onApply(contest, null, -1);
                } else {
                    cancelApply(contest);
                }
            }
        } else if (id == R.id.team_apply) {
            // Team apply skips the confirmation popup and goes straight to onApply with no team
            // id, which selects the team flows.
            contest = (GameContest) v.getTag();
            contest.isApply = true;
            onApply(contest, null, -1);
        } else if (id == R.id.cancel) {
            popWindow.dismiss();

        } else if (id == R.id.persons || id == R.id.mobile_persons) {
            GameContest tag = (GameContest) v.getTag();
            jumpToContestDetail(tag, true);

        } else if (id == R.id.do_apply) {
            // 报名
            contest = (GameContest) v.getTag();
            // Enrollment proceeds unless a non-team contest is already approved; a team contest
            // always proceeds.
            if (!contest.enrollVerify.equals("approve") || (TextUtils.equals(contest.mode, "team"))) {
                User user = SportsApp.mAppInstance.mAccount.mUser;
                contest.isApply = true;
                // The profile needs a mobile number and a full name, and credit contests also need
                // zhengjianNumber. If any is missing, the complete-info dialog opens, and its
                // REQ_COMPLETE result replays submit in onActivityResult.
                if (!TextUtils.isEmpty(user.profile.mobile) && !TextUtils.isEmpty(user.profile.fullname)) {
                    if (contest.category.equals("credit")) {
                        if (!TextUtils.isEmpty(user.profile.zhengjianNumber)) {
                            // Anchored to the bottom of the decor view; because the popup is
                            // MATCH_PARENT in both directions, it covers the screen.
                            popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            applyDes.setText("您确定要报名: " + contest.name + "吗?");
                        } else {
                            new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                            return;
                        }
                    } else {
                        popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        applyDes.setText("您确定要报名: " + contest.name + "吗?");
                    }
                } else {
                    new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                    return;
                }
            }

        } else if (id == R.id.cancel_apply) {
            // 取消报名
            contest = (GameContest) v.getTag();
            // Marks the pending action as cancel so the later submit calls cancelApply.
            contest.isApply = false;
            applyDes.setText("您确定要取消: " + contest.name + "吗?");
            popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        } else if (id == -1) {
            // 跳转至详情.
            jumpToContestDetail((GameContest) v.getTag(), false);
        }
    }

    /**
     * Chooses the flow by mode: team mode with a null teamId opens a team screen, double opens
     * partner selection, and everything else calls ContestApply with teamId and applyType. A team
     * contest with a non-null teamId therefore also goes through the direct ContestApply call.
     */
    public void onApply(final GameContest contest, String teamId, int applyType) {
        // Stops here when checkLoginDialog returns true.
        if (LoginHelper.checkLoginDialog(getActivity())) return;

        if (contest.mode.equals("team") && (teamId == null)) {
            // A team already in approve or created state goes to TeamApplyActivity; otherwise
            // TeamGroupActivity opens for a new enrollment. Both run the same profile checks and
            // use request 200.
            if (TextUtils.equals(contest.enrollVerify, "approve")
                    || TextUtils.equals(contest.enrollVerify, "created")) {
                // 已经组队状态
                User user = SportsApp.mAppInstance.mAccount.mUser;
                if (TextUtils.isEmpty(user.profile.mobile) || TextUtils.isEmpty(user.profile.fullname)) {
                    // 提示 完善姓名和手机号
                    new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                    return;
                }

                if (contest.category.equals("credit") && TextUtils.isEmpty(user.profile.zhengjianNumber)) {
                    new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), TeamApplyActivity.class);
                intent.putExtra("contest", contest);
                startActivityForResult(intent, 200);
            } else {
                // 未组队
                User user = SportsApp.mAppInstance.mAccount.mUser;
                if (TextUtils.isEmpty(user.profile.mobile) || TextUtils.isEmpty(user.profile.fullname)) {
                    // 提示 完善姓名和手机号
                    new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                    return;
                }
                if (contest.category.equals("credit") && TextUtils.isEmpty(user.profile.zhengjianNumber)) {
                    new CompleteInfoDialogHelper().getAlertDialog(this, contest).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), TeamGroupActivity.class);
                Bundle cb = new Bundle();
                contest.toBundle(cb, "contest");
                cb.putString("contest_apply_type", "enroll"); // 报名
                cb.putString("game_name", mGame.name);
                intent.putExtras(cb);
                intent.putExtra("jumpToTeam", true);
                startActivityForResult(intent, 200);
                MobclickAgent.onEvent(getActivity(),"2026","团队报名");
            }
        } else if (contest.mode.equals("double")) {
            // 双打
            Intent intent = new Intent(getActivity(), ShuangdaSelectActivity.class);
            // The chosen partner comes back through request 201, where onActivityResult reads it
            // and performs the doubles application.
            intent.putExtra("contestId", contest.id);
            startActivityForResult(intent, 201);
            MobclickAgent.onEvent(getActivity(),"2026","双打报名");
        } else {
            if (mContestApply == null) {
                mContestApply = new ContestApply(getActivity());
            }
            MobclickAgent.onEvent(getActivity(),"2026","个人报名");
            // Success is judged by mContestApply.isSuccess() rather than the callback flag. A JSON
            // parse failure only skips the fee popup, and the host screen is still refreshed.
            mContestApply.apply(contest.id, teamId, applyType, new ICallback() {
                @Override
                public void callback(boolean bool, String result) {
                    if (mContestApply.isSuccess()) {
                        // 报名成功
                        try {
                            JSONObject object = new JSONObject(result);
                            ResultApply resultApply = ResultApply.parseJsonObject(object);
                            costPopWindow.show(GameContestsFragment.this, resultApply);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((GameDetailActivity) getActivity()).refresh();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 100 is ignored for all request codes.
        if (resultCode != 100) return;
        // Fee payment and both team screens only require reloading the host data.
        if (requestCode == CostPopupWindow.REQ_COST || requestCode == 200) {
            refreshGames();
        }
        if(requestCode == CompleteInfoDialogHelper.REQ_COMPLETE){
            if(contest!=null){
                // Clicking submit again replays the pending apply or cancel for the stored contest
                // once the profile has been completed.
                popWindow.getContentView().findViewById(R.id.submit).performClick();
            }
        }
        // Copies enrollVerify and enrollCount from the returned contest into the stored one before
        // refreshing.
        if (requestCode == 202 && data != null) {
            GameContest gameContest = (GameContest) data.getSerializableExtra("contest");
            if (gameContest != null) {
                contest.enrollVerify = gameContest.enrollVerify;
                contest.enrollCount = gameContest.enrollCount;
                refreshGames();
            }
        } else if (requestCode == 201) {
            // 返回双打
            if (mContestApply == null) {
                mContestApply = new ContestApply(getActivity());
            }
            // The partner id is read from the static ShuangdaSelectActivity.selectP and must parse
            // as an int.
            int appId = Integer.parseInt(ShuangdaSelectActivity.selectP.id);
            mContestApply.apply(contest.id, appId, new ICallback() {
                @Override
                public void callback(boolean bool, String result) {
                    if (bool) {
                        // For "create", the user sees a wait message and the state becomes
                        // created. Otherwise the fee popup opens, the state becomes approve, and
                        // the local count rises by one (for example, 5 to 6) before the host
                        // refreshes.
                        if (TextUtils.equals(contest.enrollVerify, "create")) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.contest_enroll_wait), Toast.LENGTH_SHORT).show();
                            contest.enrollVerify = "created";
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.apply_success), Toast.LENGTH_SHORT).show();
                            // 报名成功
                            try {
                                JSONObject object = new JSONObject(result);
                                ResultApply resultApply = ResultApply.parseJsonObject(object);
                                costPopWindow.show(GameContestsFragment.this, resultApply);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            contest.enrollVerify = "approve";
                            contest.enrollCount += 1;
                        }
                        refreshGames();
                    }
                }
            });
        }
    }

    /**
     * Team contests open TeamListActivity under request 200, which onActivityResult treats as a
     * refresh; individual contests cancel through ContestApply using the logged-in user's id.
     */
    public void cancelApply(GameContest game) {
        if (LoginHelper.checkLoginDialog(this.getActivity())) return;

        // The analytics event is recorded before either cancel path starts.
        if (game.mode.equals("team")) {
            MobclickAgent.onEvent(getActivity(),"2026","团队取消");
            Intent intent = new Intent(getActivity(), TeamListActivity.class);
            Bundle cb = new Bundle();
            game.toBundle(cb, "contest");
            intent.putExtras(cb);
            startActivityForResult(intent, 200);
        } else {
            MobclickAgent.onEvent(getActivity(),"2026","取消");
            if (mContestApply == null) {
                mContestApply = new ContestApply(getActivity());
            }

            int userId = SportsApp.mAppInstance.mAccount.mUser.id;
            mContestApply.cancelApply(game.id, userId, new ICallback() {
                @Override
                public void callback(boolean bool, String result) {
                    // Shows the success toast and refreshes only when the callback reports
                    // success.
                    if (bool) {
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.cancel_apply_success), Toast.LENGTH_SHORT).show();
                        refreshGames();
                    }
                }
            });
        }
    }

    /**
     * 刷新状态
     */
    private void refreshGames() {
        ((GameDetailActivity) getActivity()).refresh();
    }

}
