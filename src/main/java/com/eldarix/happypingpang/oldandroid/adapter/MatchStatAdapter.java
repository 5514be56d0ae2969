/*
 * Shows a list of MatchStatItem rows, each a label with the two opponents' values side by side, in
 * the order of the given list; a null list becomes an empty one.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.MatchStatItem;

import java.util.ArrayList;
import java.util.List;

public class MatchStatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MatchStatItem> mList;

	public MatchStatAdapter(Context context, List<MatchStatItem> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference, so changes to the list show after notifyDataSetChanged.
		mList = list;
		if(mList == null){
			mList = new ArrayList<MatchStatItem>();
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.recorded_data_item_stat, null);
			holder.tv_data = (TextView) view.findViewById(R.id.tv_data);
			holder.tv_opp1_stat = (TextView) view.findViewById(R.id.tv_data_stat_left);
			holder.tv_opp2_stat = (TextView) view.findViewById(R.id.tv_data_stat_right);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MatchStatItem data = mList.get(index);
		holder.tv_data.setText(data.data);
		// String.valueOf is needed here: TextView.setText with an int would treat the number as a
		// string resource id.
		holder.tv_opp1_stat.setText(String.valueOf(data.opponent1Stat));
		holder.tv_opp2_stat.setText(String.valueOf(data.opponent2Stat));
		return view;
	}
	
	/**
	 * Holds the three text views of a row, kept as its tag for reuse.
	 */
	private class ViewHolder {
		TextView tv_data;
		TextView tv_opp1_stat;
		TextView tv_opp2_stat;
	}

}
