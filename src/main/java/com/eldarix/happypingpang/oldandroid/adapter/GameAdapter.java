/*
 * Renders a list of games. Each row shows a status label, an icon, a coloured time line and a
 * status background, plus the region, the enrollment count, a one-day or date-range line and a
 * placard image loaded asynchronously. Game.getStatusInt turns the status into an index that picks
 * text and colour from Game's parallel arrays, while the time-line drawable is chosen from the raw
 * status string. The adapter is also a click listener: for the chat view id it checks login
 * through LoginHelper, then joins the chat room of the Game held in the clicked view's tag.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.chat.JoinChatRoom;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	private Resources res;
	private LayoutInflater mInflater;
	/**
	 * Display pattern for the visible date text. A separate local format in getView is used only
	 * to compare days.
	 */
	private SimpleDateFormat dateFormat;
	private ImageLoader mImageCacheManager;
	public int longClick = -1;
	private Load mLoad;
	private List<Game> list;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	

	public GameAdapter(Activity context, List<Game> games) {
		activity = context;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = activity.getResources();
		list = games;
		if (list == null) {
			list = new ArrayList<Game>();
		}
		// Passed to JoinChatRoom.joinRoom when a chat click is handled.
		mLoad = new Load(activity);
		dateFormat = new SimpleDateFormat("yyyy年M月d日");
		mImageCacheManager = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end yield null instead of throwing.
		if (position >= list.size()) {
			return null;
		} else {
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Game> getGameList() {
		return list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.game_list_item, null);
			holder = new ViewHolder();
			holder.iv_avater = (CicleImage) convertView
					.findViewById(R.id.iv_game_avater);
			holder.tv_mode = (TextView) convertView
					.findViewById(R.id.tv_game_mode);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_game_date);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.linear_content = (LinearLayout) convertView
					.findViewById(R.id.linear_content);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.persons = (TextView) convertView.findViewById(R.id.persons);
			holder.guesses = (TextView) convertView.findViewById(R.id.guesses);
			holder.photos = (TextView) convertView.findViewById(R.id.photos);
			holder.time_color = (ImageView) convertView.findViewById(R.id.time_color);
			holder.game_status = convertView.findViewById(R.id.game_status);
			holder.game_pre_state = (ImageView)convertView.findViewById(R.id.game_pre_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Game game = list.get(position);
		Utils.dip2px(activity, 40);
		
		int status = Game.getStatusInt(game.status);
		// The status index must fall within both GAME_STATUS_TEXT and GAME_STATUS_TEXT_COLOR,
		// which are read with the same index here and below.
		holder.tv_mode.setText(Game.GAME_STATUS_TEXT[status]);
		
		// Only open and closed games show a state icon. Otherwise the view is hidden, so a
		// recycled row does not keep an icon from another game.
		if (status == Game.STATUS_OPEN) {
			holder.game_pre_state.setImageResource(R.drawable.game_enroll);
			holder.game_pre_state.setVisibility(View.VISIBLE);
		} else if (status==Game.STATUS_CLOSED) {
			holder.game_pre_state.setImageResource(R.drawable.game_pause);
			holder.game_pre_state.setVisibility(View.VISIBLE);
		} else {
			holder.game_pre_state.setVisibility(View.GONE);
		}
		holder.location.setText(game.region);
		holder.persons.setText(game.enrollCount + "人报名");
		holder.guesses.setVisibility(View.GONE);
		
		// Compares the raw status string, so status must not be null; unknown values get the gray
		// line.
		if (game.status.equals("open")) {
			holder.time_color.setImageResource(R.drawable.bule_line);
		} else if (game.status.equals("closed")) {
			holder.time_color.setImageResource(R.drawable.red_line);
		} else if(game.status.equals("started")){
			holder.time_color.setImageResource(R.drawable.orange_line);
		} else {
			holder.time_color.setImageResource(R.drawable.gray_line);
		}
		holder.game_status.setBackgroundColor(res.getColor(Game.GAME_STATUS_TEXT_COLOR[status]));
		
		holder.tv_name.setText(game.name);

		if (game.scheduledStartDate != null && game.scheduledEndDate != null) {
			// Start and end are compared as day strings, so times within the same day count as one
			// day. Equal strings give the one-day text with the start only; otherwise the range
			// text shows both ends.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String startDate = dateFormat.format(game.scheduledStartDate);
			String endDate = dateFormat.format(game.scheduledEndDate);

			if (TextUtils.equals(startDate, endDate)) {
				holder.tv_date.setText(res.getString(
						R.string.game_date_one_day,
						this.dateFormat.format(game.scheduledStartDate)));
			} else {
				holder.tv_date.setText(res.getString(R.string.game_date,
						this.dateFormat.format(game.scheduledStartDate),
						this.dateFormat.format(game.scheduledEndDate)));
			}
		} else {
			holder.tv_date.setText(res.getString(R.string.game_no_time));
		}
		
		//avatar
		final CicleImage image = holder.iv_avater;
		// The placeholder and the cleared tag come first. This way a recycled view never shows
		// another game's placard while this one loads, or when this game has no valid URL.
		image.setImageResource(R.drawable.game_avatar);
		image.setTag(null);
		if (Utils.ifUrlValid(game.placard)) {
			image.setTag(game.placard);
			final int borderWidth = Utils.dip2px(activity, 1);
			image.drawAnnulus(borderWidth, 0xffffffff);
			// loadImage only hands the bitmap to the callback, so the row applies it itself.
			mImageCacheManager.loadImage(game.placard,options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The tag holds the URL this view was last bound to. If the row was recycled
					// for another game before loading finished, the URIs differ and the bitmap is
					// dropped. Only a matching load sets the image and redraws the ring in its
					// loaded colour.
					if (!TextUtils.equals(imageUri, (String) image.getTag())) {
						return;
					}
					image.setImageBitmap(loadedImage);
					image.drawAnnulus(borderWidth, 0xff454749);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chat:
			// A true result ends the click here. Otherwise the view's tag must hold a Game, whose
			// id names the room.
			if (LoginHelper.checkLoginDialog(activity)) {
				return;
			}
			Game clubMeeting = (Game) v.getTag();
			JoinChatRoom.joinRoom(mLoad, activity, clubMeeting.id);
			break;
		default:
			break;
		}

	}

	private class ViewHolder {
		public TextView tv_mode, tv_date, tv_name, location, persons, guesses,
				photos;
		public LinearLayout linear_content;
		private CicleImage iv_avater;
		public ImageView time_color,game_pre_state;
		public View game_status;
	}
}
