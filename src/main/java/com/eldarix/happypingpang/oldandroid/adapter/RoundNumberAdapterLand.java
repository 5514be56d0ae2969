/*
 * Lists rounds for selection in landscape, one row per round from 1 to mMaxRound. Rounds that
 * RecordPointsActivity reports as finished get a mask, and the selected position is highlighted.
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

/**
 * if select round num in land screen 局次列表adapter
 *
 */
public class RoundNumberAdapterLand extends BaseAdapter {
	/**
	 * Row count; the add and set methods change state without notifying, so callers must call
	 * notifyDataSetChanged themselves, while removeLastRound notifies on its own.
	 */
	private int mMaxRound;
	private RecordPointsActivity mActivity;
	private Resources mResources;
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first round is highlighted until another position is set.
	 */
	private int mSelectedPosition;
	
	public RoundNumberAdapterLand(RecordPointsActivity context, int roundNum) {
		mMaxRound = roundNum;
		mActivity = context;
		mResources = mActivity.getResources();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mMaxRound;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public int addRound() {
		++mMaxRound;
		return mMaxRound;
	}
	
	public int addRound(int num) {
		// Adds num rounds and returns the new total; for example, 3 plus 2 gives 5.
		mMaxRound += num;
		return mMaxRound;
	}
	
	public int setMaxRound(int num) {
		mMaxRound = num;
		return mMaxRound;
	}

	public int setSelectedPosition(int position) {
		mSelectedPosition = position;
		return mSelectedPosition;
	}
	
	public int removeLastRound() {
		--mMaxRound;
		notifyDataSetChanged();
		return mMaxRound;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.round_number_picker_item_land, null);
			holder = new ViewHolder();
			holder.tv_round = (TextView) view.findViewById(R.id.tv_round);
			holder.iv_finish_mask = (ImageView) view.findViewById(R.id.iv_finish_mask);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Rows are 0-based and labels 1-based: index 0 is formatted with 1.
		holder.tv_round.setText(mResources.getString(R.string.round_number, index + 1));
		// Hidden first so a recycled row shows the mask only when ifRoundFinish is true for this
		// index.
		holder.iv_finish_mask.setVisibility(View.GONE);
		if (mActivity.ifRoundFinish(index)) {
			holder.iv_finish_mask.setVisibility(View.VISIBLE);
		}
		if (mSelectedPosition == index) {
			holder.tv_round.setBackgroundResource(R.drawable.round_picker_selected_bkg);
		} else {
			// Clearing the background removes a highlight left from a previously selected row.
			holder.tv_round.setBackgroundDrawable(null);
		}
		return view;
	}

	private class ViewHolder {
		TextView tv_round;
		ImageView iv_finish_mask;// 已完成的局次显示遮罩
	}

}
