package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a game's bulletins: title and release date.
 */
public class BulletinAdapter extends BaseAdapter {

	private List<Bulletin> mList;
	private LayoutInflater mInflater;

	public BulletinAdapter(Context context, List<Bulletin> bulletins) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getItem never dereference null.
		mList = bulletins == null ? new ArrayList<Bulletin>() : bulletins;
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

	/**
	 * Returns the live backing list.
	 */
	public List<Bulletin> getSrcList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bulletin_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_bulletin_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_bulletin_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bulletin bulletin = mList.get(position);
		holder.title.setText(bulletin.title);
		holder.time.setText(bulletin.createdDate == null ? "" : DateFormat.format("yyyy-MM-dd kk:mm", bulletin.createdDate));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
	}
}
