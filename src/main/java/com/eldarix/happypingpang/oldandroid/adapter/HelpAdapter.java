package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.business.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the help topics by title, one line each.
 */
public class HelpAdapter extends BaseAdapter {

	private List<HelpItem> mList;
	private LayoutInflater mInflater;

	public HelpAdapter(Context context, List<HelpItem> items) {
		mInflater = LayoutInflater.from(context);
		mList = items == null ? new ArrayList<HelpItem>() : items;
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
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).title);
		return convertView;
	}
}
