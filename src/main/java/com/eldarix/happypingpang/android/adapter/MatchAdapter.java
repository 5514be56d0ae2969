/*
 * Binds a list of SectionMatchListItem entries to match rows grouped under section titles. The
 * constructor sorts the caller's list in place, first with MatchComparator and then with
 * SectionSortHelper.sortBySection. notifyDataSetChanged repeats only the section sort before
 * refreshing, so getSrcList returns that same list object in its sorted order. getView fills each
 * recycled row through a ViewHolder and picks score images, a give-up marker, a bye label or an
 * unrecorded note from the match status and result. Whether a row's section title shows is decided
 * separately in ifFirstPositionInSection.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.utils.Drawables;
import com.eldarix.happypingpang.android.utils.MatchComparator;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.android.widget.section.SectionSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MatchAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
    public static final String GIVEUP_NAME = "(弃权)";
    /**
     * Text shown in the score area when a recorded match has a result but lacks one of its two
     * opponents.
     */
    public static final String NULL_NAME = "(轮空)";

    /**
     * The same list object the caller passed in, or a new empty list for null; both sorts reorder
     * it in place, so the caller sees the new order too.
     */
    private List<SectionMatchListItem> mList;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;

    /**
     * Both are read from dimension resources in the constructor. The normal value spaces each
     * score image toward the middle, and the small value replaces it on a side that shows the
     * give-up image.
     */
    private int mNormalPadding = 0;
    private int mSmallPadding = 0;

    /**
     * 比赛列表的适配器
     *
     * @param context
     * @param list
     */
    public MatchAdapter(Context context, List<SectionMatchListItem> list) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list == null) list = new ArrayList<SectionMatchListItem>();
        mList = list;
        mResources = context.getResources();
        // Runs before the section sort, so sortBySection receives the list already in
        // MatchComparator order.
        Collections.sort(list, new MatchComparator());
        //进行排序
        if (mList != null) {
            SectionSortHelper<SectionMatchListItem> helper = new SectionSortHelper<SectionMatchListItem>();
            helper.sortBySection(mList);
        }

        mNormalPadding = (int) mResources.getDimension(R.dimen.points_normal_padding);
        mSmallPadding = (int) mResources.getDimension(R.dimen.points_small_padding);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever a sort moves it.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the section sort is reapplied here; MatchComparator is not run again, so items
        // added after construction are ordered only by sortBySection.
        if (mList != null) {
            SectionSortHelper<SectionMatchListItem> helper = new SectionSortHelper<SectionMatchListItem>();
            helper.sortBySection(mList);
        }
        super.notifyDataSetChanged();
    }

    /**
     * 获取源列表
     *
     * @return
     */
    public List<SectionMatchListItem> getSrcList() {
        return mList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Passing parent without attaching lets the row take its layout params from the list,
            // while the list itself adds the view.
            convertView = mLayoutInflater.inflate(R.layout.match_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_match_number = (TextView) convertView.findViewById(R.id.tv_match_number);
            holder.tv_match_table = (TextView) convertView.findViewById(R.id.tv_match_table);
            holder.tv_opponents = (TextView) convertView.findViewById(R.id.tv_opponents);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

            holder.linear_score = (LinearLayout) convertView.findViewById(R.id.linear_score);
            holder.iv_left_score = (ImageView) convertView.findViewById(R.id.iv_left_score);
            holder.iv_right_score = (ImageView) convertView.findViewById(R.id.iv_right_score);
            holder.tv_unrecorded = (TextView) convertView.findViewById(R.id.tv_unrecorded);
            holder.relative_content = (RelativeLayout) convertView.findViewById(R.id.relative_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionMatchListItem smli = mList.get(position);
        // The title text is rebound on every call, but its visibility is left to
        // ifFirstPositionInSection.
        holder.tv_title.setText(smli.section);

        Match match = smli.match;
        // When match is null only the title is rebound, so the other views keep whatever the
        // recycled row showed before.
        if (match != null) {
            holder.tv_match_number.setText(match._displayNumber);
            holder.tv_match_table.setText(match.venue);
            Opponent opponent1;
            Opponent opponent2;
            opponent1 = match.opponent1;
            opponent2 = match.opponent2;

            // Stays null when there is no result, which makes the give-up branch below fall
            // through to the normal score display.
            List<Integer> giveups = null;
            if (match.result != null) {
                giveups = match.result.giveups;
            }

            // Built from the opponent_one and opponent_two fields, not from the Opponent objects
            // read above.
            holder.tv_opponents.setText(getOpponents(match));

            String status = match.status;

            // Recycled rows keep their earlier visibility and padding, so both are reset here.
            // Without this, a score or a give-up padding from an earlier match would leak into
            // this row.
            holder.linear_score.setVisibility(View.GONE);
            holder.tv_unrecorded.setVisibility(View.GONE);
            holder.iv_left_score.setPadding(0, 0, mNormalPadding, 0);
            holder.iv_right_score.setPadding(mNormalPadding, 0, 0, 0);

            MatchResult result = match.result;

            //刷新轮空场次和弃权场次
            if (status.equals("recorded") || (match.result != null && match.result.id > 0)) {
                if (result != null) {
                    if (giveups != null && !giveups.isEmpty()) {    //弃权
                        holder.linear_score.setVisibility(View.VISIBLE);
                        // Final scores index GREEN_SCORE_DRAWABLE directly, so each must be a
                        // valid index into that array.
                        holder.iv_left_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent1FinalScore]);
                        holder.iv_right_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent2FinalScore]);
                        // Each entry of 1 replaces the left image and each entry of 2 replaces the
                        // right one; other values are ignored. Example: scores 3 and 0 with
                        // giveups [2] show the score-3 image on the left and the give-up image on
                        // the right, with small padding.
                        int size = giveups.size();
                        for (int i = 0; i < size; i++) {
                            int temp = giveups.get(i);
                            if (temp == 1) {
                                holder.iv_left_score.setImageResource(R.drawable.green_no_wo_s);
                                holder.iv_left_score.setPadding(0, 0, mSmallPadding, 0);
                            } else if (temp == 2) {
                                holder.iv_right_score.setImageResource(R.drawable.green_no_wo_s);
                                holder.iv_right_score.setPadding(mSmallPadding, 0, 0, 0);
                            }
                        }
                    } else {    //正常
                        // A missing opponent marks a bye, so the bye label is shown instead of
                        // scores.
                        if (opponent1 == null || opponent2 == null) {
                            holder.tv_unrecorded.setVisibility(View.VISIBLE);
                            holder.tv_unrecorded.setText(NULL_NAME);
                        } else {
                            holder.linear_score.setVisibility(View.VISIBLE);
                            holder.iv_left_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent1FinalScore]);
                            holder.iv_right_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent2FinalScore]);
                        }
                    }
                } else {
                    // Recorded status but no result object: the row reports the match as
                    // unrecorded.
                    holder.tv_unrecorded.setVisibility(View.VISIBLE);
                    holder.tv_unrecorded.setText(R.string.match_unrecorded);
                }
            } else if (!status.equals("draft")) {
                holder.tv_unrecorded.setVisibility(View.VISIBLE);
                holder.tv_unrecorded.setText(R.string.match_unrecorded);
            }

            if (match.scheduledStartDate != null) {
                holder.tv_time.setText(DateFormat.format("yyyy-MM-dd kk:mm", match.scheduledStartDate));
            } else {
                // Cleared so that a recycled row does not keep the previous match's time.
                holder.tv_time.setText("");
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView tv_match_number;
        TextView tv_match_table;
        TextView tv_opponents;
        TextView tv_time;
        TextView tv_title;

        LinearLayout linear_score;
        ImageView iv_left_score;
        ImageView iv_right_score;

        TextView tv_unrecorded;
        RelativeLayout relative_content;
    }

    @Override
    public void ifFirstPositionInSection(View convertView, int position, boolean ifFirst) {
        // The holder tag is set in getView, so this needs a view that getView produced.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (ifFirst) {
            holder.tv_title.setVisibility(View.VISIBLE);
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }
    }

    @Override
    public void ifLastPositionInSection(View convertView, int position, boolean ifLast) {

    }

    private String getOpponents(Match match) {
        // Fills the two placeholders of the opponents_vs string with the match's two opponent
        // names.
        return mResources.getString(R.string.opponents_vs, match.opponent_one, match.opponent_two);
    }


}
