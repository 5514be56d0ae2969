/*
 * Binds a list of MatchItemBean game summaries to rows showing title, category icon, status text,
 * arena, schedule, enrollment and focus counts, an action label, and a strip of photo thumbnails.
 * Rows are recycled through a ViewHolder kept in the view tag. The action label's icon, text and
 * colour depend only on whether the game is "open". Tapping the thumbnails logs an analytics event
 * and opens GamePhotosActivity for that game.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.MatchItemBean;
import com.eldarix.happypingpang.android.hppgame.ui.GamePhotosActivity;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.widget.LinearRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

	private int size = 4;

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private ArrayList<MatchItemBean> mList;

	public GameListAdapter(Context context, ArrayList<MatchItemBean> list) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A view is inflated only when none can be recycled, and its holder is stored in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.libgame_listitem_game_summary, null);
			viewHolder = new ViewHolder();
			
			viewHolder.imageList = (LinearRectImageView) convertView
					.findViewById(R.id.image_list);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.imgType = (ImageView) convertView
					.findViewById(R.id.game_type);

			viewHolder.dateFromNow = (TextView) convertView
					.findViewById(R.id.date_from_now);

			viewHolder.gameLocation = (TextView) convertView
					.findViewById(R.id.game_location);
			viewHolder.gameTime = (TextView) convertView
					.findViewById(R.id.game_time);

			viewHolder.enrollNum = (TextView) convertView
					.findViewById(R.id.game_baoming);
			viewHolder.focus = (TextView) convertView
					.findViewById(R.id.game_renqi);
			viewHolder.gameAction = (TextView) convertView
					.findViewById(R.id.game_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An out-of-range position, or a null bean just below, returns the view without binding
		// any data.
		if (mList == null || i >= mList.size()) {
			return convertView;
		}

		final MatchItemBean bean = mList.get(i);

		if (bean == null) {
			return convertView;
		}

		// The title is written only when the name is non-empty.
		if (!TextUtils.isEmpty(bean.name)) {
			viewHolder.title.setText(bean.name);
		}

		// Only the four known categories set an icon; any other category makes no image call.
		if ("regular".equals(bean.category)) {
			viewHolder.imgType
					.setImageResource(R.drawable.libgame_icon_putongsai);
		} else if ("credit".equals(bean.category)) {
			viewHolder.imgType
					.setImageResource(R.drawable.libgame_icon_jifensai);
		} else if ("sand".equals(bean.category)) {
			viewHolder.imgType
					.setImageResource(R.drawable.libgame_icon_shabansai);
		} else if ("gaoxiao".equals(bean.category)) {
			viewHolder.imgType
					.setImageResource(R.drawable.libgame_icon_gaoxiaosai);
		}

		// An "open" game shows a countdown in days from niceFromNow. "completed" and "over" share
		// one text, and an unknown status clears the field.
		if ("open".equals(bean.status)) {
			viewHolder.dateFromNow.setText("距报名截止剩： " + bean.niceFromNow()
					+ "天");
		} else if ("closed".equals(bean.status)) {
			viewHolder.dateFromNow.setText("报名截止");
		} else if ("started".equals(bean.status)) {
			viewHolder.dateFromNow.setText("正在比赛");
		} else if ("completed".equals(bean.status)) {
			viewHolder.dateFromNow.setText("已结束");
		} else if ("over".equals(bean.status)) {
			viewHolder.dateFromNow.setText("已结束");
		} else if ("published".equals(bean.status)) {
			viewHolder.dateFromNow.setText("已发布");
		} else {
			viewHolder.dateFromNow.setText("");
		}

		// Concatenation with "" turns a null arena into the text "null".
		viewHolder.gameLocation.setText(""+bean.arena);
		viewHolder.gameTime.setText(bean.niceDate(bean.scheduledStartDate)
				+ "-" + bean.niceDate(bean.scheduledEndDate));

		viewHolder.enrollNum.setText("" + bean.enrollNum);
		viewHolder.focus.setText("" + bean.focus);

		if ("open".equals(bean.status)) {
			// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
			// first set to its minimum size; without this the icon would not take its natural
			// size.
			Drawable drawable = (mContext.getResources()
					.getDrawable(R.drawable.libgame_btn_icon_baoming));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.gameAction.setCompoundDrawables(drawable, null, null,
					null);
			viewHolder.gameAction.setText("报名参赛");

			viewHolder.gameAction.setTextColor(mContext.getResources().getColor(
					R.color.libcom_red_ff4500_color));
		} else {
			Drawable drawable = (mContext.getResources()
					.getDrawable(R.drawable.libgame_btn_icon_kanduizhen));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.gameAction.setCompoundDrawables(drawable, null, null,
					null);
			viewHolder.gameAction.setText("查看详情");
			viewHolder.gameAction.setTextColor(mContext.getResources().getColor(
					R.color.libcom_text_gray_dark_929292_color));
		}

		// The thumbnail strip shows only when the photo count is positive; otherwise it is set to
		// GONE.
		if (bean.photos != null && bean.photos.count > 0) {

			ArrayList<String> avatarList = new ArrayList<String>();
			if (bean.photos != null && bean.photos != null) {
				// Collection stops at the first null, empty or case-insensitive "null" entry. Each
				// kept path becomes a full forum URL, and the whole list is then converted into
				// thumbnail URLs.
				for (String avatar : bean.photos.detail) {
					if (avatar == null || TextUtils.isEmpty(avatar)
							|| TextUtils.equals(avatar.toLowerCase(), "null")) {
						break;
					}
					avatarList.add(ForumImageUtil.getForumFullUrl(avatar));
				}
			}
			viewHolder.imageList.setVisibility(View.VISIBLE);
			viewHolder.imageList.setImages(ForumImageUtil
					.getThumbUrl(avatarList));
			viewHolder.imageList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							GamePhotosActivity.class);
					// The game id is passed to the photo screen as a string extra.
					intent.putExtra("game_id", String.valueOf(bean.id));
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext,"3009");
				}
			});
		}else{
			viewHolder.imageList.setVisibility(View.GONE);
			
		}

		return convertView;
	}

	static class ViewHolder {
		LinearRectImageView imageList;
		TextView title;
		ImageView imgType;

		TextView dateFromNow;

		TextView gameLocation;
		TextView gameTime;

		TextView enrollNum;
		TextView focus;

		TextView gameAction;
	}
}
