/*
 * Feeds a list view with chat rooms, one row per ChatRoom in the list given to the constructor.
 * getView inflates the row layout only when no recycled view is offered. It keeps the row's child
 * views in a ViewHolder stored as the view's tag, then fills in the name, member count, unread
 * count, last message and its time, and the avatar. The adapter holds the caller's list itself, so
 * changes made to it, for example through getGameList, appear on the next redraw after
 * notifyDataSetChanged.
 */
package com.eldarix.happypingpang.oldandroid.chat;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Resources res;
	private List<ChatRoom> list;
	private SimpleDateFormat dateFormat;
	private ImageLoader mImageCacheManager;
	/**
	 * Shared by every avatar load: decoded images are cached in memory and on disk, so a recycled
	 * row can show a logo again from the cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public RoomsAdapter(Context context, List<ChatRoom> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();

		this.list = list;
		// A null list becomes an empty one, so getCount and getView never touch null; getGameList
		// then returns this new list.
		if (list == null) {
			this.list = new ArrayList<ChatRoom>();
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mImageCacheManager = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than an exception, e.g. position 3 on a
		// three-room list.
		if (position >= list.size())
			return null;
		return list.get(position);
	}

	/**
	 * Returns the backing list itself, so edits made through it change what the adapter shows.
	 */
	public List<ChatRoom> getGameList() {
		return list;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a room's id changes when rooms before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder kept in its tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.room_list_item, null);
			holder = new ViewHolder();

			holder.tv_unread_no = (TextView) view
					.findViewById(R.id.tv_unread_no);
			holder.iv_avater = (ImageView) view.findViewById(R.id.iv_game_avater);
			holder.tv_mode = (TextView) view.findViewById(R.id.tv_game_mode);
			holder.game_room_nums = (TextView) view.findViewById(R.id.game_room_nums);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_game_date);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_game_name);
			holder.apply = view.findViewById(R.id.apply);
			holder.iv_isnew = (ImageView) view.findViewById(R.id.iv_game_isnew);
			holder.iv_divider = (ImageView) view.findViewById(R.id.divider);
			holder.iv_divider2 = (ImageView) view.findViewById(R.id.divider2);
			holder.linear_content = (LinearLayout) view
					.findViewById(R.id.linear_content);
            holder.last_time = (TextView) view.findViewById(R.id.last_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The dividers and the new badge are hidden on every bind, because a recycled view may
		// still carry the visibility set for its previous row.
		holder.iv_divider2.setVisibility(View.GONE);
		holder.iv_divider.setVisibility(View.GONE);
		ChatRoom item = list.get(position);
		holder.iv_isnew.setVisibility(View.GONE);

		holder.tv_name.setText(item.roomName);
		holder.game_room_nums.setText("(" + item.membercount + ")");
		// The default avatar is set first so a recycled row never keeps the previous room's logo;
		// it is replaced only when gameLogo passes the URL check.
		holder.iv_avater.setImageResource(R.drawable.game_avatar);
		// date starts as the current time and keeps that value if lastmessagetime cannot be parsed
		// with this pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
        // A count of 3 shows "(3条未读)"; zero or less hides the label, so a recycled row shows no
        // stale count.
        if(item.unreadNO>0){
            holder.tv_unread_no.setText(String.format("(%d条未读)",item.unreadNO));
            holder.tv_unread_no.setVisibility(View.VISIBLE);
        }else
            holder.tv_unread_no.setVisibility(View.GONE);
        // An empty value and the literal text "null" both mean no time. A malformed value has its
        // ParseException swallowed, so the label then shows the current time.
        if (!TextUtils.isEmpty(item.lastmessagetime) && !"null".equals(item.lastmessagetime)) {
            try {
                date = df.parse(item.lastmessagetime);
            } catch (ParseException e) {
            }
            holder.last_time.setText(Utils.getDateStringNoYear(date));
            holder.last_time.setVisibility(View.VISIBLE);
        } else {
            holder.last_time.setVisibility(View.GONE);
        }
		holder.tv_date.setText(item.lastmessage);
		// Only URLs accepted by Utils.ifUrlValid are loaded; the URL is also stored as the image
		// view's tag.
		if (Utils.ifUrlValid(item.gameLogo)) {
			holder.iv_avater.setTag(item.gameLogo);
			mImageCacheManager.displayImage(item.gameLogo, holder.iv_avater,options);
		}
		return view;
	}

	/**
	 * Child views of one row, found once at inflate time and kept as that row's tag.
	 */
	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_mode;
		public TextView game_room_nums;
		public TextView tv_date;
		public ImageView iv_avater;
		public View apply;
		public LinearLayout linear_content;
		public ImageView iv_isnew;

		public ImageView iv_divider;
		public ImageView iv_divider2;
        public TextView tv_unread_no;
        public TextView last_time;
	}

}
