/*
 * Shows numbered rounds for RecordPointsActivity's round picker, one row per round up to
 * mMaxRound. Callers change the count with addRound, setMaxRound and removeLastRound, and the
 * highlighted row with setSelectedPosition. Only removeLastRound refreshes the list itself, so
 * after the other calls the caller must call notifyDataSetChanged. Each row asks the activity
 * through ifRoundFinish whether to show the finished mask.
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

/**
 * 场次选择的适配器
 *
 */
public class RoundNumberAdapterLand extends BaseAdapter {
    private int mMaxRound;
    private Resources mResources;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int mSelectedPosition;
	private RecordPointsActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * 构造列表适配器
     *
     * @param activity 上下文对象
     * @param count 总场数
     */
    public RoundNumberAdapterLand(RecordPointsActivity activity, int count) {
        mMaxRound = count;
        mActivity = activity;
        mResources = mActivity.getResources();
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mMaxRound;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
	}

    /**
     * 添加一场
     *
     * @return
     */
    public int addRound() {
        // Pre-increment returns the new count; for example, 3 becomes 4 and 4 is returned.
        return ++mMaxRound;
	}

    /**
     * 添加多场
     *
     * @param round
     * @return
     */
    public int addRound(int round) {
        // Returns the updated total; for example, 3 rounds plus 2 returns 5.
        return mMaxRound += round;
    }

    /**
     * 设置最大场次
     * @param round
     * @return
     */
    public int setMaxRound(int round) {
    	this.mMaxRound = round;
    	return round;
    }

    /**
     * 设置当前选中的 position
     * @param position
     * @return
     */
    public int setSelectedPosition(int position) {
		this.mSelectedPosition = position;
    	return position;
    }

    /**
     * 移除最后一场
     *
     * @return
     */
    public int removeLastRound() {
        --mMaxRound;
        notifyDataSetChanged();
        return mMaxRound;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
			convertView = mInflater.inflate(R.layout.round_number_picker_item_land, null);
			holder = new ViewHolder();
			holder.tv_round = (TextView) convertView.findViewById(R.id.tv_round);
			holder.iv_finish_mask = (ImageView) convertView.findViewById(R.id.iv_finish_mask);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions start at 0, so row 0 is labeled with round 1.
		holder.tv_round.setText(mResources.getString(R.string.round_number, position + 1));
		// Hidden first because a recycled row may still show the mask of a finished round.
		holder.iv_finish_mask.setVisibility(View.GONE);
		if (mActivity.ifRoundFinish(position)) {
			holder.iv_finish_mask.setVisibility(View.VISIBLE);
		}
		if (mSelectedPosition == position) {
			holder.tv_round.setBackgroundResource(R.drawable.round_picker_selected_bkg);
		} else {
			// Removes the highlight that a recycled row may carry from the earlier selected
			// position.
			holder.tv_round.setBackgroundDrawable(null);
		}

        return convertView;
    }

    private class ViewHolder {
        TextView tv_round;
        ImageView iv_finish_mask;
    }
}
