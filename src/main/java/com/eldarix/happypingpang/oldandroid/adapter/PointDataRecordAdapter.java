package com.eldarix.happypingpang.oldandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scoring statistics of a round as the server words them, one line each.
 */
public class PointDataRecordAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;

	public PointDataRecordAdapter(Activity activity, List<String> records) {
		mInflater = LayoutInflater.from(activity);
		mList = records == null ? new ArrayList<String>() : records;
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
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position));
		return convertView;
	}
}
