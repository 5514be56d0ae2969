package com.eldarix.happypingpang.oldandroid.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelBean;

import java.util.LinkedHashMap;

/**
 * Rows of the message centre, one per channel in the server's order: the channel's name and its
 * unread count (hidden at 0, "99+" above 99). The map is the fragment's own, so a reload shows
 * after notifyDataSetChanged.
 */
public class ChannelAdapter extends BaseAdapter {

	private LinkedHashMap<String, MessageChannelBean> mChannels;
	private LayoutInflater mInflater;

	public ChannelAdapter(Context context, LinkedHashMap<String, MessageChannelBean> channels) {
		mInflater = LayoutInflater.from(context);
		mChannels = channels;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get(getKey(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String getKey(int position) {
		return (String) mChannels.keySet().toArray()[position];
	}

	/**
	 * The label of a channel key; an unknown key is shown as it is.
	 */
	private static String getName(String key) {
		if ("news".equals(key)) {
			return "新闻";
		} else if ("talks".equals(key)) {
			return "论坛";
		} else if ("games".equals(key)) {
			return "赛事";
		} else if ("coaches".equals(key)) {
			return "教练";
		} else if ("acts".equals(key)) {
			return "活动";
		}
		return key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.channel_adapter_item, parent, false);
		}
		String key = getKey(position);
		TextView name = (TextView) convertView.findViewById(R.id.channel_name);
		TextView unread = (TextView) convertView.findViewById(R.id.channel_unread);
		name.setText(getName(key));
		int count = mChannels.get(key).getUnread();
		unread.setText(count > 99 ? "99+" : String.valueOf(count));
		unread.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
