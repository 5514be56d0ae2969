/*
 * Feeds a round picker list with one row per round index, from 0 up to the current round count.
 * Each row shows its 1-based round label, a selected state and a finish mask. The round count and
 * the selected index are plain fields that the caller updates through the setters and the
 * add/remove methods, and getView reads both on every bind. For each row, getView also asks the
 * owning RecordPointsActivity whether that round is finished. The remove methods refresh the list
 * themselves, while the setters and add methods leave notifyDataSetChanged to the caller.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;

public class RoundNumberAdapterPort extends BaseAdapter {

    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Number of rows; the rows are the round indexes 0 to mMaxRound - 1.
     */
    private int mMaxRound = 0;
    private RecordPointsActivity mActivity;
    private int mSelectedPosition = 0;

    public RoundNumberAdapterPort(RecordPointsActivity context, int maxRound) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResources = context.getResources();
        this.mMaxRound = maxRound;
        this.mActivity = context;
    }

    public int setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        return position;
    }

    public int setMaxRound(int round) {
        this.mMaxRound = round;
        return mMaxRound;
    }

    @Override
    public int getCount() {
        return mMaxRound;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data of their own: the item is the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.round_number_picker_item_port, null);
            holder = new ViewHolder();
            holder.tv_number = (TextView) view.findViewById(R.id.tv_round);
            holder.iv_finish_mask = (ImageView) view.findViewById(R.id.iv_finish_mask);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        (holder.tv_number).setText(mResources.getString(R.string.round_number, position + 1));

        // Set in both branches because a recycled row may still be marked selected from its
        // previous position.
        if (mSelectedPosition == position) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        // Reset to GONE first so that a recycled row which showed a finished round's mask does not
        // keep it for an unfinished round.
        holder.iv_finish_mask.setVisibility(View.GONE);
        if (mActivity.ifRoundFinish(position)) {
            holder.iv_finish_mask.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {

        public TextView tv_number;
        public ImageView iv_finish_mask;

    }

    public int addRound() {
        ++mMaxRound;
        return mMaxRound;
    }

    public int addRound(int count) {
        mMaxRound = mMaxRound + count;
        return mMaxRound;
    }

    public int removeLastRound() {
        --mMaxRound;
        this.notifyDataSetChanged();
        return mMaxRound;
    }

    public int removeRound(int count) {
        mMaxRound = mMaxRound - count;
        this.notifyDataSetChanged();
        return mMaxRound;
    }
}
