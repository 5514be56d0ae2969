/*
 * Draws news message rows in one of two layouts and passes taps and long presses to an
 * OnMessageClickListener by row position. getItemViewType picks the layout from the row's type
 * text, and getView inflates a layout once per recycled view, keeping its child views in a
 * ViewHolder. A long press builds a new popup with a delete action and shows it next to the row's
 * title or comment view. The list given to the constructor is kept as the same object, so changes
 * the owner makes appear after notifyDataSetChanged.
 */
package com.eldarix.happypingpang.android.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.message.bean.NewsMessageBean;
import com.eldarix.happypingpang.android.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsMessageAdapter extends BaseAdapter {

	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	/**
	 * ListView needs view types in the range 0 to getViewTypeCount() - 1, so types 0 and 1 with a
	 * count of 2 meet that rule.
	 */
	private static final int TYPE_MAX_COUNT = 2;

	private Context context;
	private ArrayList<NewsMessageBean> data;
	/**
	 * Replaced on every long press; showPop1 and showPop2 show whichever popup was built last, so
	 * an init method must run before them.
	 */
	private PopupWindow popupWindow;
	private OnMessageClickListener listener;

	public NewsMessageAdapter(Context context, ArrayList<NewsMessageBean> data) {
		this.data = data;
		this.context = context;
	}

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// The activities read rows from their own list by position, so getItem and getItemId are
		// not used for that.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		String type = data.get(position).getType();
		// "push", null and any unknown type use the news layout; only "reply" uses the comment
		// layout.
		return (null != type && type.equals("push")) ? TYPE_NEWS
				: ((null != type && type.equals("reply")) ? TYPE_COMMENT
						: TYPE_NEWS);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// ListView hands back only views of the same view type, so a recycled view's holder
		// already has the fields this position needs.
		if (null == convertView) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case TYPE_NEWS:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_item_type1, null);
				holder.view1_title = (TextView) convertView
						.findViewById(R.id.title);
				break;
			case TYPE_COMMENT:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_item_type2, null);
				holder.view2_comment = (GifTextView) convertView
						.findViewById(R.id.comment);
				holder.view2_origin = (TextView) convertView
						.findViewById(R.id.link);
				holder.view2_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.view2_type = (TextView) convertView
						.findViewById(R.id.type);
				holder.avatar = (RoundedRectangleImage) convertView
						.findViewById(R.id.avatar);
				break;
			}
			// hint and time are looked up in both layouts, so each layout must contain these ids.
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsMessageBean bean = data.get(position);
		switch (getItemViewType(position)) {
		case TYPE_NEWS:
			holder.time.setText(bean.getShow());
			holder.hint.setVisibility(("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE));
			holder.view1_title.setText(bean.getSubject());
			break;
		case TYPE_COMMENT:
			DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader mImageLoader = ImageLoader.getInstance();
			// Comment rows load the avatar through the shared ImageLoader, with memory and disk
			// caching on.
			mImageLoader.displayImage(bean.getUserInfo().getImg(),
					holder.avatar, mImageOptions);

			holder.view2_name.setText(bean.getUserInfo().getNickname());
			// Shows "你的评论" when the row's user_id equals the signed-in user's id, and "回复你"
			// otherwise.
			holder.view2_type
					.setText(SportsApp.mAppInstance.getUserId() == bean
							.getUser_id() ? "你的评论" : "回复你");
			holder.view2_origin.setText("[原文] " + bean.getSubject());
			holder.time.setText(bean.getShow());
			holder.hint.setVisibility(("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE));

			// Listeners are set again on every bind, so a recycled view calls back with its
			// current position, not an old one.
			holder.view2_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOpen(position);
				}
			});

			holder.view2_origin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onGotoOrigin(position);
				}
			});
			break;
		}

		final ViewHolder holder1 = holder;
		// Like the click listeners, the long-press listener is set on every bind and captures this
		// bind's row and position.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				initPopWindow1(bean, position);

				switch (getItemViewType(position)) {
				case TYPE_NEWS:
					showPop1(holder1.view1_title);
					break;
				case TYPE_COMMENT:
					showPop1(holder1.view2_comment);
					break;
				}
				// Returning true consumes the long press so no click follows on release.
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOpen(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		View hint;
		TextView time;
		TextView view1_title;
		RoundedRectangleImage avatar;
		TextView view2_name;
		TextView view2_type;
		TextView view2_origin;
		GifTextView view2_comment;
	}

	/**
	 * Builds a popup with delete, source and comment actions; each action passes the position to
	 * the listener and then closes the popup.
	 */
	private void initPopWindow2(TribuneMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup2, null);

		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Gives the popup a transparent background; on older Android versions PopupWindow handles
		// outside touches only when a background is set.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView deleteview = (TextView) popView.findViewById(R.id.delete);
		TextView originview = (TextView) popView.findViewById(R.id.source);
		TextView commentview = (TextView) popView.findViewById(R.id.comment);

		deleteview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});

		originview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onGotoOrigin(position);
				popupWindow.dismiss();
			}
		});
		commentview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onOpen(position);
				popupWindow.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void showPop2(View view) {
		// x is 30 px right of the anchor; y rises by a third of the anchor height plus
		// Utils.dip2px(context, 44), so a 90 px anchor and a result of 88 give -118.
		popupWindow.showAsDropDown(view, 30, -view.getHeight() / 3
				- Utils.dip2px(context, 44));
		// Focus and outside touch are set after the popup is shown, and update() applies them to
		// the visible window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private void initPopWindow1(NewsMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup1, null);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView deleteview = (TextView) popView.findViewById(R.id.delete);
		deleteview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void showPop1(View view) {
		// x is half the anchor width minus 80 px, so a 400 px wide title gives 120; y uses the
		// same rise as showPop2.
		popupWindow.showAsDropDown(view, view.getWidth() / 2 - 80,
				-view.getHeight() / 3 - Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
}
