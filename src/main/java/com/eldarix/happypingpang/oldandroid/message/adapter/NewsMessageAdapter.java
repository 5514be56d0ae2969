/*
 * Turns a list of news message beans into list rows of two kinds: "push" beans get a title row,
 * "reply" beans get a comment row with avatar, nickname, label, origin link and comment text, and
 * anything else falls back to the title row. Each getView call creates or recycles a row, caches
 * its child views in a ViewHolder kept as the view tag, and binds the bean. It also reattaches
 * handlers that hand the row position to the OnMessageClickListener, so that listener has to be
 * set first. Long pressing a row builds a new delete popup into the shared popupWindow field and
 * then anchors it with showPop1.
 */
package com.eldarix.happypingpang.oldandroid.message.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.message.OnMessageClickListener;
import com.eldarix.happypingpang.oldandroid.message.bean.NewsMessageBean;
import com.eldarix.happypingpang.oldandroid.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsMessageAdapter extends BaseAdapter {

	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_MAX_COUNT = 2;
	private ArrayList<NewsMessageBean> data;
	private Context context;
	private OnMessageClickListener listener;
	/**
	 * One popup for the whole adapter; the init methods overwrite it and the show methods display
	 * the latest one.
	 */
	private PopupWindow popupWindow;

	public NewsMessageAdapter(Context context,
			ArrayList<NewsMessageBean> data) {
		this.data = data;
		this.context = context;
	}

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// With no list the adapter reports zero rows.
		return data == null ? 0 : data.size();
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
	public int getItemViewType(int position) {
		// Returns 0 for "push", 1 for "reply", and 0 for null or unknown strings, keeping results
		// inside the range getViewTypeCount declares.
		String type = data.get(position).getType();
		if (type != null) {
			if ("push".equals(type)) {
				return TYPE_NEWS;
			} else if ("reply".equals(type)) {
				return TYPE_COMMENT;
			}
		}
		return TYPE_NEWS;
	}

	@Override
	public int getViewTypeCount() {
		// Must be one more than the highest type returned, here 2 for types 0 and 1.
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for new rows; recycled ones reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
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
			// Found after the switch, so both row layouts need hint and time views.
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsMessageBean bean = data.get(position);
		// Recomputed because recycled rows skip the branch above but still need type-specific
		// binding.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_NEWS:
			holder.time.setText(bean.getShow());
			holder.hint
					.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
							: View.INVISIBLE);
			holder.view1_title.setText(bean.getSubject());
			break;
		case TYPE_COMMENT:
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();

			// Loaded asynchronously from the URL in the bean's user info, cached in memory and on
			// disc.
			ImageLoader.getInstance().displayImage(
					bean.getUserInfo().getImg(), holder.avatar,
					options);
			holder.view2_name.setText(bean.getUserInfo().getNickname());
			// The label picks the first string when the app's user id equals the bean's user id.
			String txt = SportsApp.mAppInstance.getUserId() == bean
					.getUser_id() ? "你的评论" : "回复你";
			holder.view2_type.setText(txt);
			holder.view2_origin.setText("[原文] " + bean.getSubject());
			holder.time.setText(bean.getShow());
			holder.hint
					.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
							: View.INVISIBLE);

			/**
			 * 评论的点击处理
			 */
			holder.view2_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Handlers are set on each bind, so after recycling they carry the row's
					// current position.
					listener.onOpen(position);
				}
			});

			/**
			 * 跳转原文的点击处理
			 */
			holder.view2_origin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onGotoOrigin(position);
				}
			});
			break;
		}
		/**
		 * 长按弹出Popwindow
		 */
		final ViewHolder temp = holder;
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Creates the popup before showPop1 reads the field.
				initPopWindow1(bean, position);
				int type = getItemViewType(position);
				switch (type) {
				case TYPE_NEWS:
					showPop1(temp.view1_title);
					break;
				case TYPE_COMMENT:
					showPop1(temp.view2_comment);
					break;
				}
				// true consumes the press, so the click listener does not fire on release.
				return true;
			}
		});

		/**
		 * 点击条目打开消息
		 */
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onOpen(position);
			}
		});
		return convertView;
	}

	/**
	 * Three-action popup: delete, go to origin and open, each forwarding the position and closing
	 * the popup afterwards.
	 */
	private void initPopWindow2(TribuneMessageBean bean, final int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_popup2, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView delete = (TextView) view.findViewById(R.id.delete);
		TextView source = (TextView) view.findViewById(R.id.source);
		TextView comment = (TextView) view.findViewById(R.id.comment);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
		source.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onGotoOrigin(position);
				popupWindow.dismiss();
			}
		});
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onOpen(position);
				popupWindow.dismiss();
			}
		});
	}

	public void showPop2(View view) {
		// Shifts the popup 30 px right and up by height/3 plus dip2px(context, 44); with height 60
		// and 88 from dip2px the y offset is -20 - 88 = -108.
		popupWindow.showAsDropDown(view, 30, -view.getHeight() / 3
				- Utils.dip2px(context, 44));
		// These take effect on the visible window only after update().
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Only a delete action; it notifies the listener, then dismisses.
	 */
	private void initPopWindow1(NewsMessageBean bean, final int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_popup1, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView delete = (TextView) view.findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}

	public void showPop1(View view) {
		// Horizontal offset is half the anchor width minus 80, so a 300 px wide anchor gives 70.
		popupWindow.showAsDropDown(view, view.getWidth() / 2 - 80, -view
				.getHeight()
				/ 3 - Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Only the fields for the row's layout are set; the others stay null.
	 */
	static class ViewHolder {
		TextView view1_title;
		GifTextView view2_comment;
		TextView view2_name;
		TextView view2_type;
		TextView view2_origin;
		View hint;
		TextView time;
		RoundedRectangleImage avatar;
	}
}
