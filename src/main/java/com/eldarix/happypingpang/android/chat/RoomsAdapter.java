/*
 * Backs a list view of chat rooms. The constructor keeps the caller's list, or an empty one when
 * given null. getView inflates a row, or reuses a recycled one, and caches its child views in a
 * ViewHolder tag. It then fills in the room name, member count, unread count, last message and its
 * time, and the room logo. Logos load through the shared ImageLoader singleton. The adapter holds
 * the caller's list itself rather than a copy, and getGameList hands out that same list.
 */
package com.eldarix.happypingpang.android.chat;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatRoom> list;
	private Resources res;
	// 日期格式化
	private SimpleDateFormat dateFormat;
	// 头像获取及缓存
	private ImageLoader mImageCacheManager;
	/**
	 * Built once per adapter and reused for every displayImage call; memory and disc caching let
	 * the loader reuse a logo already fetched when rows are recycled.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	public RoomsAdapter(Context context, List<ChatRoom> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();
		this.list = list;
		if (this.list == null) {// 避免空指针
			this.list = new ArrayList<ChatRoom>();
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.mImageCacheManager = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end, for example position 5 on a five-room
		// list, instead of throwing.
		if (position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when rooms are inserted or removed.
		return position;
	}

	/**
	 * Returns the adapter's own backing list, so edits made through it change what the adapter
	 * shows.
	 */
	public List<ChatRoom> getGameList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new row is inflated and each
		// child view is looked up once and stored in the tag. Recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.room_list_item, null);
			holder = new ViewHolder();
			holder.tv_unread_no = (TextView) convertView
					.findViewById(R.id.tv_unread_no);
			holder.iv_avater = (ImageView) convertView
					.findViewById(R.id.iv_game_avater);
			holder.tv_mode = (TextView) convertView
					.findViewById(R.id.tv_game_mode);
			holder.game_room_nums = (TextView) convertView
					.findViewById(R.id.game_room_nums);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_game_date);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.apply = convertView.findViewById(R.id.apply);
			holder.iv_isnew = (ImageView) convertView
					.findViewById(R.id.iv_game_isnew);
			holder.iv_divider = (ImageView) convertView
					.findViewById(R.id.divider);
			holder.iv_divider2 = (ImageView) convertView
					.findViewById(R.id.divider2);
			holder.linear_content = (LinearLayout) convertView
					.findViewById(R.id.linear_content);

			holder.last_time = (TextView) convertView
					.findViewById(R.id.last_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Dividers and the new marker are reset on every bind, so a recycled row never keeps
		// visibility set for an earlier item.
		holder.iv_divider2.setVisibility(View.GONE);

		holder.iv_divider.setVisibility(View.GONE);

		ChatRoom game = list.get(position);

		holder.iv_isnew.setVisibility(View.GONE);

		holder.tv_name.setText(game.roomName);
		holder.game_room_nums.setText("(" + game.membercount + ")");
		// The default avatar is set before any logo load, so a recycled row does not keep the
		// previous room's logo when this room has no valid URL.
		holder.iv_avater.setImageResource(R.drawable.game_avatar);

		// Starts as the current time and is replaced only by a successful parse below.
		Date d = new Date();

		if (game.unreadNO > 0) {
			// For unreadNO 3 the label reads (3条未读); zero or negative counts hide the label.
			holder.tv_unread_no.setText(String.format("(%d条未读)", game.unreadNO));
			holder.tv_unread_no.setVisibility(View.VISIBLE);
		} else {
			holder.tv_unread_no.setVisibility(View.GONE);
		}

		// The text "null" is treated the same as an empty value and hides the time view.
		if (TextUtils.isEmpty(game.lastmessagetime)
				|| "null".equals(game.lastmessagetime)) {
			holder.last_time.setVisibility(View.GONE);
		} else {
			// Expects the pattern year-month-day hour:minute:second; any other shape throws
			// ParseException, and d keeps the current time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				d = sdf.parse(game.lastmessagetime);
			} catch (ParseException e) {
				// 解析失败时显示当前时间
			}
			holder.last_time.setText(Utils.getDateStringNoYear(d));
			holder.last_time.setVisibility(View.VISIBLE);
		}
		holder.tv_date.setText(game.lastmessage);

		// Only a URL accepted by Utils.ifUrlValid starts a load; otherwise the default avatar set
		// above stays.
		if (Utils.ifUrlValid(game.gameLogo)) {
			holder.iv_avater.setTag(game.gameLogo);
			mImageCacheManager.displayImage(game.gameLogo, holder.iv_avater, options);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public ImageView iv_avater;
		public TextView game_room_nums;
		public ImageView iv_isnew;
		public TextView tv_date;
		public TextView tv_mode;
		public TextView tv_name;
		public TextView tv_unread_no;
		public View apply;
		public ImageView iv_divider;
		public ImageView iv_divider2;
		public LinearLayout linear_content;

		public TextView last_time;
	}

}
