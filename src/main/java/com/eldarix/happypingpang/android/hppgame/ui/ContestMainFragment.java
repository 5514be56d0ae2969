/*
 * Shows one contest's details in a fragment. Once the view exists, it asks the game API for the
 * contest, using game_id and contest_id from the host activity's intent plus a user id and a token
 * derived from it. On a response it fills the layout and passes the contest mode to an optional
 * loader listener. The progress dialog of a BaseActivity host is dismissed when offline, on
 * failure, or when handling the response throws. Taps on the draw-rules view open a fixed HTML
 * dialog, and taps on the location open a map app or fall back to a web geocoder page.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.ContestInfoBean;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.ContestDetailParams;
import com.eldarix.happypingpang.android.hppgame.net.response.ContestDetailResp;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click handler only inside refreshUI, so neither view reacts to taps before a
 * contest has loaded.
 */
public class ContestMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated root layout that refreshUI searches by id; it is set in onCreateView, which runs
     * before any response can arrive.
     */
    private View mView;
    /**
     * Optional callback set by the host through setLoaderListener; it receives the contest mode
     * after a successful refresh.
     */
    private ContestActivity.OnStartLoader loaderListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.libgame_fragment_contest_info, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts here rather than in onCreateView, so mView is already assigned when
        // the callback calls refreshUI.
        loadContest();
    }

    private void loadContest() {
        // A detached fragment has no intent to read ids from, so nothing is sent.
        if (getActivity() == null) {
            return;
        }
        // When offline, no request is made and the host's progress dialog is closed so it does not
        // stay on screen.
        if (!NetUtil.isNetConnected(getActivity().getApplicationContext())) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity)getActivity()).dismissProgressDialog();
            }
            return;
        }
        ContestDetailParams params = new ContestDetailParams();
        params.game_id = getActivity().getIntent().getStringExtra("game_id");
        params.contest_id = getActivity().getIntent().getStringExtra("contest_id");
        try {
            // The application context must be an AppHelper; if the cast or the md5 call throws,
            // the exception is swallowed and the request is still sent with whatever user_id and
            // token were set so far.
            params.user_id = String.valueOf(((AppHelper)getActivity().getApplicationContext()).getLocalUserId());
            // Token is the MD5 of a fixed prefix followed by the user id text, so user 42 hashes
            // the prefix plus "42".
            params.token = FileUtils.md5("TOKEN_SALT" + params.user_id);
        } catch (Exception e) {

        }
        Call<ContestDetailResp> call = GameAPIFactory.getGameAPISingleton().getContestInfo(params);
        call.enqueue(new Callback<ContestDetailResp>() {
            @Override
            public void onResponse(Call<ContestDetailResp> call, final Response<ContestDetailResp> response) {
                try {
                    // A null body throws here, and a null data returns early from refreshUI and
                    // then throws on data.mode below; both land in the catch, which closes the
                    // dialog.
                    refreshUI(response.body().data);
                    if (loaderListener != null) {
                        // Only the success path reaches this call; the listener receives the raw
                        // mode string.
                        loaderListener.onStart(response.body().data.mode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity)getActivity()).dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContestDetailResp> call, Throwable t) {
                t.getMessage();
                if (getActivity() instanceof BaseActivity) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Fills every view from one contest bean; a null bean leaves the layout untouched.
     */
    private void refreshUI(ContestInfoBean contestInfoBean) {
        if (contestInfoBean == null) {
            return;
        }
        if (getActivity() instanceof ContestActivity) {
            // Only the exact mode "team" counts as a team; the name goes through + "" so a null
            // name shows as "null" text.
            boolean isTeam = "team".equals(contestInfoBean.mode);
            ((ContestActivity) getActivity()).updateTitle(contestInfoBean.name + "", isTeam);
        }
        TextView date = (TextView) mView.findViewById(R.id.date);
        // If either date is missing, a placeholder is shown instead of a range.
        if (contestInfoBean.scheduled_start_date == null || contestInfoBean.scheduled_end_date == null) {
            date.setText("暂无时间安排");
        } else {
            // Equal dates give one formatted date; otherwise both are joined with a hyphen, for
            // example start and end formatted by niceDate around "-".
            if (TextUtils.equals(contestInfoBean.scheduled_start_date,
                    contestInfoBean.scheduled_end_date)) {
                date.setText(String.format("%s", contestInfoBean.niceDate(contestInfoBean.scheduled_start_date)));
            } else {
                date.setText(String.format("%s-%s", contestInfoBean.niceDate(contestInfoBean.scheduled_start_date), contestInfoBean.niceDate(contestInfoBean.scheduled_end_date)));
            }
        }
        TextView sexLimit = (TextView) mView.findViewById(R.id.sex_des);

        TextView location = (TextView) mView.findViewById(R.id.location);

        // The cost rows start hidden and are shown again only when a cost is present and
        // MatchDetailBean.needPay returns nonzero.
        mView.findViewById(R.id.ll_cost).setVisibility(View.GONE);
        mView.findViewById(R.id.ll_cost_line).setVisibility(View.GONE);

        // The literal text "null" is treated like an empty cost.
        if (!TextUtils.isEmpty(contestInfoBean.enroll_cost) && !"null".equals(contestInfoBean.enroll_cost)) {
            ((TextView) mView.findViewById(R.id.cost)).setText(contestInfoBean.enroll_cost + "元");
            if (MatchDetailBean.needPay(contestInfoBean.enroll_cost) != 0f) {
                mView.findViewById(R.id.ll_cost).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.ll_cost_line).setVisibility(View.VISIBLE);
            }
        }

        location.setText(contestInfoBean.arena);
        mView.findViewById(R.id.chouqian_see).setOnClickListener(this);
        // The arena text is kept as the view's tag so onClick can read it back without the bean.
        location.setTag(contestInfoBean.arena);
        location.setOnClickListener(this);
        sexLimit.setText("性别限制： ");
        // Any gender other than "male" or "female", including null, is shown as mixed.
        if (TextUtils.equals(contestInfoBean.gender, "male")) {
            sexLimit.append("男");
        } else if (TextUtils.equals(contestInfoBean.gender, "female")) {
            sexLimit.append("女");
        } else {
            sexLimit.append("混合");
        }

        TextView otherDescription = (TextView) mView.findViewById(R.id.chouqian);
        TextView rule = (TextView) mView.findViewById(R.id.rule);
        // Scheme lines are appended with a newline between them but none after the last, so
        // ["a","b"] becomes "a\nb".
        if (contestInfoBean.scheme != null) {
            for (int i = 0; i < contestInfoBean.scheme.size(); i++) {
                rule.append(contestInfoBean.scheme.get(i));
                if (i != contestInfoBean.scheme.size() - 1) {
                    rule.append("\n");
                }
            }
        }

        TextView other = (TextView) mView.findViewById(R.id.other_des);
        // An empty or literal "null" description is replaced with an empty string before the label
        // is prefixed.
        if (TextUtils.isEmpty(contestInfoBean.misc) || "null".equals(contestInfoBean.misc)) {
            contestInfoBean.misc = "";
        }
        other.setText("比赛说明: " + contestInfoBean.misc);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.chouqian_see) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(Html.fromHtml("<b>第二阶段淘汰赛抽签规则</b><br>" +
                            " " +
                            "<br>一、小组晋级前2名" +
                            " <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一对小组第二 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;同小组第一第二名上下半区分开 " +
                            "<br><br>二、小组晋级前4名" +
                            " <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名和第二名上下半区分开" +
                            " <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名对小组第四名，小组第二名对小组第三名，同组的第一轮不相遇 " +
                            "<br><br>三、抢位赛" +
                            " <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组的最后一名自动抽签参加抢位赛，胜者进入第二阶段淘汰赛 " +
                            "<br><br>四、轮空 " +
                            "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名先轮空 "))
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (id == R.id.location) {
            // The tag was stored in refreshUI, so this is the arena text and may be null.
            String location = (String)((TextView)view).getTag();
            // The first attempt parses an intent URI for a map app; if parsing or startActivity
            // throws, for example when no app handles it, the web fallback below is used.
            try {
                //百度地图
                Intent intent = Intent.getIntent("intent://map/geocoder?address="+location+"&src=examplecorp|exampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                try {
                    // The address is URL-encoded only here; the fallback opens the geocoder page
                    // with a generic VIEW intent, and any exception is ignored.
                    Uri content_url = Uri.parse("http://api.map.baidu.com/geocoder?address=" + URLEncoder.encode(location, "utf-8") +"&output=html&src=examplecorp|exampleapp");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e1) {

                }

            }
        }

    }

    /**
     * Returns the listener that receives the contest mode once the contest has loaded.
     */
    public ContestActivity.OnStartLoader getLoaderListener() {
        return loaderListener;
    }

    /**
     * The host should set this before the response arrives, or the mode is not delivered.
     */
    public void setLoaderListener(ContestActivity.OnStartLoader loaderListener) {
        this.loaderListener = loaderListener;
    }
}
