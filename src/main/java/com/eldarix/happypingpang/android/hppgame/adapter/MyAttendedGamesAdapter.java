/*
 * Binds a list of attended matches, each row showing the match title, a category icon and one
 * nested sub-row per contest. getView recycles the outer row through ViewHolder, but it clears and
 * re-inflates every contest sub-row on each bind. Each contest's status and enroll_verify pick a
 * status label and up to three action buttons. Button taps go to OnSaixiangClickListener with the
 * row position and that contest. Tapping the row itself opens the match detail, by one of two
 * routes chosen from the match prefix.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.bean.MyAttendedMatchBean;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.libcom.RouterHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyAttendedGamesAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Kept as an Activity rather than a plain Context, so the row click can call startActivity
     * without adding a new-task flag.
     */
    private Activity mContext;
    /**
     * The caller's list itself is stored, not a copy, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<MyAttendedMatchBean> mList;
    private OnSaixiangClickListener mListener;
    private String mGameId;

    public String getmGameId() {
        return mGameId;
    }

    public void setmGameId(String mGameId) {
        this.mGameId = mGameId;
    }

    public MyAttendedGamesAdapter(Activity context, ArrayList<MyAttendedMatchBean> list, OnSaixiangClickListener l) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListener = l;
    }

    /**
     * The adapter only reports which contest button was tapped and for which row. Cancelling,
     * loading matchups or showing results is left entirely to the implementer.
     */
    public interface OnSaixiangClickListener {
        public void onCancelClicked(int position, MyAttendedMatchBean.Contest contest);

        public void onVsListClicked(int position, MyAttendedMatchBean.Contest contest);

        public void onMyVsListClicked(int position, MyAttendedMatchBean.Contest contest);

        public void onShowResult(int position, MyAttendedMatchBean.Contest contest);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private int size = 4;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout's own root layout_ attributes are not
            // applied to the returned view.
            convertView = mLayoutInflater.inflate(R.layout.libgame_listitem_myattended_game_summary, null);
            holder = new ViewHolder();
            holder.llContests = (LinearLayout) convertView.findViewById(R.id.ll_contests);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.imgType = (ImageView) convertView.findViewById(R.id.game_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against a position beyond the list, for example when the list shrank before the
        // ListView asked for the view again.
        if (mList != null && position < mList.size()) {
            final MyAttendedMatchBean bean = mList.get(position);
            if (bean == null) {
                return convertView;
            }
            if (!TextUtils.isEmpty(bean.name)) {
                holder.title.setText(bean.name);
            }
            if ("regular".equals(bean.category)) {    //赛事类别  regular-普通赛，credit-赛积分,sand-沙滩赛,gaoxiao-高校赛
                holder.imgType.setImageResource(R.drawable.libgame_icon_putongsai);    //普通赛
            } else if ("credit".equals(bean.category)) {
                holder.imgType.setImageResource(R.drawable.libgame_icon_jifensai);    //积分赛
            } else if ("sand".equals(bean.category)) {
                holder.imgType.setImageResource(R.drawable.libgame_icon_shabansai);    //沙滩赛
            } else if ("gaoxiao".equals(bean.category)) {
                holder.imgType.setImageResource(R.drawable.libgame_icon_gaoxiaosai);    //高校赛
            }

            // Recycled rows still hold the previous match's contest views, so they are removed
            // first. Without this, every rebind would append more contest sub-rows to the old
            // ones.
            holder.llContests.removeAllViews();

            if(bean.contests!=null && bean.contests.size()>0){
                for (final MyAttendedMatchBean.Contest contest : bean.contests) {
                    // Contest sub-rows are not recycled: a new view is inflated for each contest
                    // on every bind.
                    View contextView = mLayoutInflater.inflate(R.layout.libgame_listitem_game_context, null);
                    final TextView button_01 = (TextView) contextView.findViewById(R.id.button_01);
                    final TextView button_02 = (TextView) contextView.findViewById(R.id.button_02);
                    final TextView button_03 = (TextView) contextView.findViewById(R.id.button_03);

                    TextView title = (TextView) contextView.findViewById(R.id.contest_title);
                    TextView date = (TextView) contextView.findViewById(R.id.contest_date);
                    TextView status =  (TextView) contextView.findViewById(R.id.enroll_status);
                    final TextView tvTax = (TextView) contextView.findViewById(R.id.contest_tax);
                    TextView tvTaxHint = (TextView) contextView.findViewById(R.id.contest_tax_hint);
                    RelativeLayout llContest = (RelativeLayout) contextView.findViewById(R.id.ll_contest);
                    View mTvRetHint = contextView.findViewById(R.id.ret_hint_blue);   //返积分提示
                    mTvRetHint.setVisibility(View.GONE);

                    title.setText(""+contest.name);
                    // A single date is shown when start and end are equal strings. Otherwise a
                    // start-end range is shown. Each part goes through niceDate, which turns
                    // yyyy-MM-dd into MM月dd日.
                    if(contest.scheduled_start_date==null || contest.scheduled_end_date==null ){
                        date.setText("暂无时间安排");
                    }else{
                        if(TextUtils.equals(contest.scheduled_start_date, contest.scheduled_end_date)){
                            date.setText(String.format("比赛日：%s", niceDate(contest.scheduled_start_date)));
                        }else{
                            date.setText(String.format("比赛日：%s-%s", niceDate(contest.scheduled_start_date), niceDate(contest.scheduled_end_date)));
                        }
                    }

                    // The fee and its hint are shown only when needPay gives a positive value. The
                    // shown text is the raw enroll_cost with 元 appended.
                    if (MatchDetailBean.needPay(contest.enroll_cost)  > 0) {
                        tvTax.setText("" + contest.enroll_cost + "元");
                        tvTaxHint.setVisibility(View.VISIBLE);
                        tvTax.setVisibility(View.VISIBLE);
                    } else {
                        tvTaxHint.setVisibility(View.GONE);
                        tvTax.setVisibility(View.GONE);
                    }

                    // A label appears only for three pairs: open+approve and closed+approve show
                    // success, and open+created shows under review. Any other pair, including
                    // open+enrolled, makes the label INVISIBLE, so it still takes up its layout
                    // space.
                    if("open".equals(contest.status) && "approve".equals(contest.enroll_verify)){
                        status.setText("报名成功");
                        status.setVisibility(View.VISIBLE);
                    }else if("open".equals(contest.status) && "created".equals(contest.enroll_verify)){
                        status.setText("正在审核");
                        status.setVisibility(View.VISIBLE);
                    }else if("closed".equals(contest.status) && "approve".equals(contest.enroll_verify)){
                        status.setText("报名成功");
                        status.setVisibility(View.VISIBLE);
                    }else{
                        status.setVisibility(View.INVISIBLE);
                    }

                    // All three buttons start hidden on every contest view. The status blocks
                    // below switch on only what applies, and they never overlap because a contest
                    // has exactly one status string.
                    button_01.setVisibility(View.GONE);
                    button_02.setVisibility(View.GONE);
                    button_03.setVisibility(View.GONE);

                    // While registration is open, cancel is offered for created, approve or
                    // enrolled sign-ups, and it always occupies button_02.
                    if("open".equals(contest.status) && (
                            "created".equals(contest.enroll_verify)|| 
                            "approve".equals(contest.enroll_verify)||
                            "enrolled".equals(contest.enroll_verify)) ){
                        button_02.setText("取消报名");
                        button_02.setVisibility(View.VISIBLE);
                        button_02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mListener!=null){
                                    mListener.onCancelClicked(position, contest);
                                }
                            }
                        });
                    }
                    // For closed, started or over contests, an approved player gets "my matchup"
                    // in button_02. A single-mode contest also gets the full bracket in button_01.
                    if(
                    "closed".equals(contest.status) || 
                    "started".equals(contest.status) ||
                    "over".equals(contest.status)
                    ){
                        if("approve".equals(contest.enroll_verify)){
                            button_02.setText("我的对阵");
                            button_02.setVisibility(View.VISIBLE);
                            button_02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mListener!=null){
                                        mListener.onMyVsListClicked(position, contest);
                                    }
                                }
                            });
                        }
                        if("single".equals(contest.mode)){
                            button_01.setText("总对阵表");
                            button_01.setVisibility(View.VISIBLE);
                            button_01.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mListener!=null){
                                        mListener.onVsListClicked(position, contest);
                                    }
                                }
                            });
                        }
                    }

                    // Worked case: status completed, mode single and enroll_verify approve turn on
                    // all three buttons, namely results in button_01, full bracket in button_02
                    // and my matchup in button_03. A non-single, unapproved completed contest
                    // shows only results.
                    if("completed".equals(contest.status)){
                        button_01.setText("查看比赛结果");
                        button_01.setVisibility(View.VISIBLE);
                        button_01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mListener!=null){
                                    mListener.onShowResult(position, contest);
                                }
                            }
                        });
                        if("single".equals(contest.mode)){
                            button_02.setVisibility(View.VISIBLE);
                            button_02.setText("总对阵表");
                            button_02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mListener!=null){
                                        mListener.onVsListClicked(position, contest);
                                    }
                                }
                            });
                        }
                        if("approve".equals(contest.enroll_verify)){
                            button_03.setVisibility(View.VISIBLE);
                            button_03.setText("我的对阵");
                            button_03.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mListener!=null){
                                        mListener.onMyVsListClicked(position, contest);
                                    }
                                }
                            });
                        }
                    }


                    //mobile 移动赛事不显示放弃，对阵表，查看结果等按钮显示
                    if("mobile".equals(bean.prefix)){
                        // These run after every status block, so for a mobile match they override
                        // whatever buttons were turned on. The test uses the parent match's
                        // prefix, so all its contests are affected alike.
                        button_01.setVisibility(View.GONE);
                        button_02.setVisibility(View.GONE);
                        button_03.setVisibility(View.GONE);
                    }

                    holder.llContests.addView(contextView);
                }

            }

            // The listener is replaced on each bind, so a recycled row opens the match it
            // currently shows. Mobile matches go through RouterHelper with the id as a string; the
            // rest open GameDetailActivity with the id as an Integer and the category.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.equals("mobile", bean.prefix)){   //移动赛事
                        RouterHelper.startShowFastGameActivity(mContext, ""+bean.id, bean.category);
                    }else{
                        Intent intent = new Intent(mContext,GameDetailActivity.class);
                        intent.putExtra("game_id",Integer.valueOf(bean.id));
                        intent.putExtra("game_category",bean.category);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Holds only the views that persist across binds. The contest sub-views are rebuilt each time,
     * so they are not cached here.
     */
    static class ViewHolder {
        LinearLayout llContests;
        ImageView imgType;
        TextView title;
    }

    /**
     * Two new SimpleDateFormat instances are built per call, which avoids sharing that
     * non-thread-safe class between calls. Text after the date part is ignored, because
     * parse(String) need not consume the whole string. Unparseable text prints a stack trace and
     * yields an empty string.
     */
    public String niceDate(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM月dd日");
        Date date;
        try {
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return simpleDateFormat2.format(date);
    }
}
