/*
 * Adapts a list of User objects to rows built from a two-sided versus layout. Each side has a
 * name, credits and avatar slot, and the row also has win marks, a score area with a match number,
 * and a wait icon. A null list is replaced by an empty one, so getCount returns zero instead of
 * failing. getView inflates a row only when no recycled view is offered, and it caches every child
 * lookup in a ViewHolder tag so that later binds of a recycled row reuse them. Item ids are simply
 * the positions.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.User;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberVsAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stored by reference, not copied, so later changes the caller makes to the list show once the
	 * list view is refreshed.
	 */
	private List<User> mList;
	
	public TeamMemberVsAdapter(Context context, List<User> list) {
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		if (null == mList) {
			mList = new ArrayList<User>();
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.team_member_vs_list_item, null);
			holder.iv_left_user_avatar = (ImageView) convertView.findViewById(R.id.iv_left_player_head);
			holder.tv_left_user_name = (TextView) convertView.findViewById(R.id.tv_left_player_name);
			holder.tv_left_user_credits = (TextView) convertView.findViewById(R.id.tv_left_player_credits);
			
			holder.iv_right_user_avatar = (ImageView) convertView.findViewById(R.id.iv_right_player_head);
			holder.tv_right_user_name = (TextView) convertView.findViewById(R.id.tv_right_player_name);
			holder.tv_right_user_credits = (TextView) convertView.findViewById(R.id.tv_right_player_credits);
			
			holder.iv_left_user_win = (ImageView) convertView.findViewById(R.id.iv_left_player_win);
			holder.iv_right_user_win = (ImageView) convertView.findViewById(R.id.iv_right_player_win);
			
			holder.linear_score_container = (LinearLayout) convertView.findViewById(R.id.linear_score);
			holder.iv_left_score = (ImageView) convertView.findViewById(R.id.iv_left_score);
			holder.iv_right_score = (ImageView) convertView.findViewById(R.id.iv_right_score);
			holder.tv_vs_number = (TextView) convertView.findViewById(R.id.tv_vs_number);
			
			holder.iv_wait = (ImageView) convertView.findViewById(R.id.iv_wait);
			
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mList.get(position);
		
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row; it is stored as the row's tag and read back from
	 * there whenever the row is recycled.
	 */
	private class ViewHolder {
		public ImageView iv_left_user_avatar;
		public TextView tv_left_user_name;
		public TextView tv_left_user_credits;
		public ImageView iv_right_user_avatar;
		public TextView tv_right_user_name;
		public TextView tv_right_user_credits;
		public ImageView iv_left_user_win;
		public ImageView iv_right_user_win;
		public LinearLayout linear_score_container;
		public ImageView iv_left_score;
		public ImageView iv_right_score;
		public TextView tv_vs_number;

		public ImageView iv_wait;
		
	}
	
}
