/*
 * Shows one row per MatchStatItem, with a data label and the two opponents' values side by side. A
 * null list is replaced by an empty one, so getCount returns 0 rather than failing. Rows are
 * recycled through a ViewHolder that caches the three text views.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.MatchStatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛参赛选手得分统计结果
 */
public class MatchStatAdapter extends BaseAdapter {
	private List<MatchStatItem> mList;
	private LayoutInflater mInflater;

	public MatchStatAdapter(Context context, List<MatchStatItem> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
        if (list == null) {
            mList = new ArrayList<MatchStatItem>();
        }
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the layout_ attributes on the item's root element are not applied
			// from a parent.
			convertView = mInflater.inflate(R.layout.recorded_data_item_stat, null);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.tv_opp1_stat = (TextView) convertView.findViewById(R.id.tv_data_stat_left);
			holder.tv_opp2_stat = (TextView) convertView.findViewById(R.id.tv_data_stat_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchStatItem item = mList.get(position);
		holder.tv_data.setText(item.data);
		// String.valueOf turns each stat into text; if the field is an int, passing it to setText
		// directly would be read as a resource id.
		holder.tv_opp1_stat.setText(String.valueOf(item.opponent1Stat));
		holder.tv_opp2_stat.setText(String.valueOf(item.opponent2Stat));

		return convertView;
	}

	private class ViewHolder {
		TextView tv_data;
		TextView tv_opp1_stat;
		TextView tv_opp2_stat;
	}
}
