/*
 * Shows one row per round of a versus, with a round label and each side's score split into tens
 * and units cells, and opens RoundDetailActivity when a row is tapped. The constructor turns the
 * contest mode text into 2 for "team" or into MODE_SINGLE_PLAYER otherwise, and getView picks the
 * label string from that. isEnabled turns off the list's own item clicks, so taps reach each row's
 * ClickListener, which bundles the round's MatchRoundDetail and its position.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.game.RoundDetailActivity;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for the score list of a vs
 */
public class VsScoreAdapter extends BaseAdapter {

    private static final String TAG = "VsScoreAdapter";

    // team mode or single player mode
    private static final int MODE_SINGLE_PLAYER = 1;

    /**
     * Rounds in display order; a row's index plus one is its round label.
     */
    private List<MatchRoundDetail> vsScoreList;
    private LayoutInflater mInflater;
    private Context mContext;
    private Resources mRes;
    // contest mode: single player contest or team contest
    // 1: single player
    // 2: team
    private int mContestMode;

    public VsScoreAdapter(Context context, List<MatchRoundDetail> list,
            String contestMode) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vsScoreList = list;
        this.mContext = context;
        mRes = context.getResources();

        if (list == null) {
            vsScoreList = new ArrayList<MatchRoundDetail>();
        }

        // Only the exact text "team" selects team mode; any other value, including a different
        // case, falls back to single player, and a null mode throws here.
        if (contestMode.equals("team")) {
            mContestMode = 2;
        } else {
            mContestMode = MODE_SINGLE_PLAYER;
        }
    }

    private class ViewHolder {
        TextView tv_round_number;
        TextView tv_left_score_decade;
        TextView tv_left_score_unit;
        TextView tv_right_score_decade;
        TextView tv_right_score_unit;
    }

    @Override
    public int getCount() {
        return vsScoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return vsScoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vs_score_list_item, null);
            holder.tv_round_number = (TextView) convertView
                    .findViewById(R.id.tv_round_number);
            holder.tv_left_score_decade = (TextView) convertView
                    .findViewById(R.id.tv_left_score_decade);
            holder.tv_left_score_unit = (TextView) convertView
                    .findViewById(R.id.tv_left_score_unit);
            holder.tv_right_score_decade = (TextView) convertView
                    .findViewById(R.id.tv_right_score_decade);
            holder.tv_right_score_unit = (TextView) convertView
                    .findViewById(R.id.tv_right_score_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // display round number
        String roundNumber = mRes.getString(R.string.round_number,
                position + 1);
        if (mContestMode != MODE_SINGLE_PLAYER) {
            roundNumber = mRes.getString(R.string.round_number_team,
                    position + 1);
        }
        holder.tv_round_number.setText(roundNumber);

        MatchRoundDetail scoreVs = vsScoreList.get(position);
        int scoreLeft = scoreVs.opponent1Score;
        int scoreRight = scoreVs.opponent2Score;

        // display left score
        int leftTen = scoreLeft / 10;
        int leftDigit = scoreLeft % 10;

        holder.tv_left_score_decade.setText(String.valueOf(leftTen));
        holder.tv_left_score_unit.setText(String.valueOf(leftDigit));
        // A zero tens digit hides the tens cell but keeps its space, so a left score of 7 shows as
        // a lone 7 in the units position.
        if (leftTen == 0) {
            holder.tv_left_score_decade.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_left_score_decade.setVisibility(View.VISIBLE);
        }

        // display right score
        int rightTen = scoreRight / 10;
        int rightDigit = scoreRight % 10;

        holder.tv_right_score_decade.setText(String.valueOf(rightTen));
        holder.tv_right_score_unit.setText(String.valueOf(rightDigit));
        // For a zero tens digit the right side writes the units digit into the tens cell and hides
        // the units cell, so a right score of 7 shows in the tens position; otherwise the tens
        // cell gets its tens digit again.
        if (rightTen == 0) {
            holder.tv_right_score_unit.setVisibility(View.INVISIBLE);
            holder.tv_right_score_decade.setText(String.valueOf(rightDigit));
        } else {
            holder.tv_right_score_unit.setVisibility(View.VISIBLE);
            holder.tv_right_score_decade.setText(String.valueOf(rightTen));
        }

        // A new listener on each bind captures this row's position, so a recycled view opens the
        // round it currently shows.
        convertView.setOnClickListener(new ClickListener(position));

        return convertView;
    }

    /**
     * Returning false stops the list from handling rows as clickable items, so clicks reach only
     * the listener set on each row view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public class ClickListener implements View.OnClickListener {

        private int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, RoundDetailActivity.class);

            final MatchRoundDetail mMatchRoundDetail = vsScoreList
                    .get(position);
            Bundle data = new Bundle();
            // The detail goes under the key "match_round_detail" and the index under "position",
            // so the receiving screen has to read these same keys.
            mMatchRoundDetail.toBundle(data, "match_round_detail");
            intent.putExtras(data);
            intent.putExtra("position", position);
            mContext.startActivity(intent);
            
        }

    }

}
