/*
 * Shows one row per match round, each with a round label and the two sides' scores split into tens
 * and units digits, and opens a round detail screen when a row is tapped. The constructor fixes
 * the label style from the contest type and records whether the sides are swapped, and getView
 * reads both on every bind. The list's own item click is switched off by isEnabled. Taps are
 * handled instead by a ClickListener on each row view, which bundles that round's MatchRoundDetail
 * for RoundDetailActivity.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.RoundDetailActivity;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;

import java.util.ArrayList;
import java.util.List;

public class VsScoreAdapter extends BaseAdapter {

    private static final String TAG = "VsScoreAdapter";
    private static final int MODE_SINGLE_PLAYER = 1;
    // 1 for single player; 2 for team
    private int mContestMode = 1;
    private boolean hasSwappedSecquence = false;
    private List<MatchRoundDetail> vsScoreList;
    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mRes;

    public VsScoreAdapter(Context context, List<MatchRoundDetail> scoreList, String contestType
            , boolean hasSwappedSecquence) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.vsScoreList = scoreList;
        this.mContext = context;
        this.mRes = this.mContext.getResources();
        if (null == scoreList) {
            this.vsScoreList = new ArrayList<MatchRoundDetail>();
        }
        // Any type other than exactly "team" falls back to single-player labels; a null
        // contestType throws here.
        if (contestType.equals("team")) {
            mContestMode = 2;
        } else {
            mContestMode = MODE_SINGLE_PLAYER;
        }
        this.hasSwappedSecquence = hasSwappedSecquence;
    }

    public int getCount() {
        return vsScoreList.size();
    }

    public Object getItem(int position) {
        return vsScoreList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (null == convertView) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.vs_score_list_item, null);
            holder.tv_round_number = (TextView) view.findViewById(R.id.tv_round_number);
            holder.tv_left_score_decade = (TextView) view.findViewById(R.id.tv_left_score_decade);
            holder.tv_left_score_unit = (TextView) view.findViewById(R.id.tv_left_score_unit);
            holder.tv_right_score_decade = (TextView) view.findViewById(R.id.tv_right_score_decade);
            holder.tv_right_score_unit = (TextView) view.findViewById(R.id.tv_right_score_unit);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Labels are 1-based, so position 0 is formatted as round 1; in team mode the team string
        // replaces the single-player one.
        String round_number = mRes.getString(R.string.round_number, position + 1);
        if (mContestMode == 2) {
            round_number = mRes.getString(R.string.round_number_team, position + 1);
        }

        holder.tv_round_number.setText(round_number);

        MatchRoundDetail item = vsScoreList.get(position);
        int leftScore = item.opponent1Score;
        int rightScore = item.opponent2Score;
        // When the sides are swapped, opponent2 is shown on the left, so the scores follow the
        // displayed order and not the stored order.
        if (this.hasSwappedSecquence) {
            leftScore = item.opponent2Score;
            rightScore = item.opponent1Score;
        }

        // Splits a score into digits: 11 gives decade 1 and unit 1, while 7 gives decade 0 and
        // unit 7.
        int leftDecade = leftScore / 10;
        int leftUnit = leftScore % 10;
        holder.tv_left_score_decade.setText(String.valueOf(leftDecade));
        holder.tv_left_score_unit.setText(String.valueOf(leftUnit));
        // A zero tens digit is made INVISIBLE rather than GONE, so it keeps its space and the left
        // unit digit does not shift; the else branch restores it on recycled rows.
        if (leftDecade == 0) {
            holder.tv_left_score_decade.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_left_score_decade.setVisibility(View.VISIBLE);
        }

        int rightDecade = rightScore / 10;
        int rightUnit = rightScore % 10;
        holder.tv_right_score_decade.setText(String.valueOf(rightDecade));
        holder.tv_right_score_unit.setText(String.valueOf(rightUnit));
        // The right side mirrors the left one. With a single digit, that digit moves into the
        // decade view and the unit view is hidden, so a right score of 7 shows as 7 in the decade
        // slot.
        if (rightDecade == 0) {
            holder.tv_right_score_unit.setVisibility(View.INVISIBLE);
            holder.tv_right_score_decade.setText(String.valueOf(rightUnit));
        } else {
            holder.tv_right_score_unit.setVisibility(View.VISIBLE);
            holder.tv_right_score_decade.setText(String.valueOf(rightDecade));
        }
        // A new listener is set on every bind, so a recycled row opens the round it now shows and
        // not the one it showed before.
        view.setOnClickListener(new ClickListener(position));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns off list item clicks for every row; the per-view listener set in getView handles
        // taps instead.
        return false;
    }

    private class ViewHolder {
        TextView tv_round_number;
        TextView tv_left_score_decade;
        TextView tv_left_score_unit;
        TextView tv_right_score_decade;
        TextView tv_right_score_unit;
    }

    public class ClickListener implements View.OnClickListener {

        private int position;

        public ClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Intent intent = new Intent(VsScoreAdapter.this.mContext, RoundDetailActivity.class);
            // The round is read from the list at tap time, and the position travels as a separate
            // extra next to the bundled round.
            MatchRoundDetail matchRoundDetail = vsScoreList.get(position);
            Bundle bundle = new Bundle();
            matchRoundDetail.toBundle(bundle, "match_round_detail");
            intent.putExtras(bundle);
            intent.putExtra("position", position);
            VsScoreAdapter.this.mContext.startActivity(intent);
        }

    }

}
