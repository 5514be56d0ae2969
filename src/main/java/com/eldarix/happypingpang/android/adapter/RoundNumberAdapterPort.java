/*
 * Feeds a list widget with one row per round, numbered from 1 up to a round count the adapter
 * keeps itself rather than a data list. Callers raise or lower that count and choose a selected
 * index. Each row then shows its label, its selected state, and a finish mask that it asks the
 * owning RecordPointsActivity for through ifRoundFinish.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.game.RecordPointsActivity;

public class RoundNumberAdapterPort extends BaseAdapter {

    private Resources mResources;
    private LayoutInflater mInflater;
    /**
     * Row count; positions run from 0 to mMaxRound-1, so a value of 5 shows rounds 1 through 5.
     */
    private int mMaxRound = 0;// the max round this contest can have
    /**
     * Index of the row drawn as selected; it starts at the first round.
     */
    private int mSelectedPosition = 0;
    private RecordPointsActivity mActivity;

    public RoundNumberAdapterPort(RecordPointsActivity context,
            int maxRound) {
        this.mInflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.mResources = context.getResources();
        this.mMaxRound = maxRound;
        this.mActivity = context;
    }

    private class ViewHolder {
        TextView tv_number;
        ImageView iv_finish_mask;
    }

    public int getCount() {
        return this.mMaxRound;
    }

    public Object getItem(int position) {
        // Item and id are both the position itself, because a row carries nothing beyond its
        // index.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike removeLastRound and removeRound, this does not call notifyDataSetChanged, so the
     * caller must refresh the list after growing it; the same holds for addRound(int), setMaxRound
     * and setSelectedPosition.
     */
    public int addRound() {
        mMaxRound++;
        return mMaxRound;
    }

    public int addRound(int count) {
        mMaxRound = mMaxRound + count;
        return mMaxRound;
    }

    public int setMaxRound(int maxRound) {
        mMaxRound = maxRound;
        return mMaxRound;
    }

    public int setSelectedPosition(int position) {
        mSelectedPosition = position;
        return position;
    }

    public int removeLastRound() {
        mMaxRound--;
        this.notifyDataSetChanged();
        return mMaxRound;
    }

    public int removeRound(int count) {
        mMaxRound = mMaxRound - count;
        this.notifyDataSetChanged();
        return mMaxRound;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(
                    R.layout.round_number_picker_item_port, null);
            holder = new ViewHolder();
            holder.tv_number = (TextView) convertView
                    .findViewById(R.id.tv_round);
            holder.iv_finish_mask = (ImageView) convertView
                    .findViewById(R.id.iv_finish_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // display round number
        holder.tv_number.setText(mResources.getString(R.string.round_number,
                position + 1));

        // selected
        if (mSelectedPosition == position) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        // whether the round has finished
        holder.iv_finish_mask.setVisibility(View.GONE);
        if (mActivity.ifRoundFinish(position)) {
            holder.iv_finish_mask.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
