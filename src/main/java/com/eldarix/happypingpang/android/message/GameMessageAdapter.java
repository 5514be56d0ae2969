/*
 * Turns a list of game message beans into list rows with two layouts. A type of "reply" gets a
 * comment row with avatar, name, label and original-post link. Every other type gets a title-only
 * row. Taps and long presses pass the row position to an OnMessageClickListener set by the owner.
 * A long press builds a delete popup into the shared popupWindow field and then shows it, so a
 * show method only displays whichever popup was built last.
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
import com.eldarix.happypingpang.android.message.bean.GameMessageBean;
import com.eldarix.happypingpang.android.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GameMessageAdapter extends BaseAdapter {

	/**
	 * Used to inflate the row and popup layouts and to size popup offsets.
	 */
	private Context context;

	/**
	 * The same list object the owner passed in, since it is kept as given. The owner changes it
	 * and then calls notifyDataSetChanged; rows are read from it by position.
	 */
	private ArrayList<GameMessageBean> data;

	public GameMessageAdapter(Context context,
			ArrayList<GameMessageBean> data) {
		this.data = data;
		this.context = context;

	}

	/**
	 * The row and popup handlers call this with no null check, so it must be set before any row is
	 * clicked.
	 */
	private OnMessageClickListener listener;

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position.
		return (null == data) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by position, and bindings read the data list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The view type ids must stay between 0 and TYPE_MAX_COUNT - 1, because the framework keeps
	 * one recycle pool per type.
	 */
	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_MAX_COUNT = 2;

	@Override
	public int getItemViewType(int position) {
		// For example, "reply" gives TYPE_COMMENT, while "push", null or any other string falls
		// back to TYPE_NEWS.
		String type = data.get(position).getType();
		if (null != type && "push".equals(type)) {
			return TYPE_NEWS;
		} else if (null != type && "reply".equals(type)) {
			return TYPE_COMMENT;
		} else {
			return TYPE_NEWS;
		}

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Two view types are declared, so a recycled convertView always comes from the same
		// layout, and its tagged holder has the fields for that type filled in.
		ViewHolder holder = null;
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
			// Looked up after either layout is inflated, so both row layouts need a hint and a
			// time view.
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy so the long-click handler below can reach the views of this row.
		final ViewHolder finalHolder = holder;

		final GameMessageBean bean = data.get(position);

		// Every field is bound again on each call, because a recycled row still shows the previous
		// item's content.
		switch (getItemViewType(position)) {
		case TYPE_NEWS:
			holder.time.setText(bean.getShow());
			// The unread marker shows only when getUnread is exactly "yes". INVISIBLE keeps its
			// space, so the row layout does not shift.
			holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE);
			holder.view1_title.setText(bean.getSubject());
			break;
		case TYPE_COMMENT:
			// Caching in memory and on disk lets a reused row show an avatar that was already
			// fetched without loading it again.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bean.getUserInfo().getImg(),
					holder.avatar, options);
			holder.view2_name.setText(bean.getUserInfo().getNickname());

			// Compares the logged-in user id with the message's user id. Equal ids give "你的评论" and
			// any other id gives "回复你".
			holder.view2_type
					.setText(SportsApp.mAppInstance.getUserId() == bean
							.getUser_id().intValue() ? "你的评论" : "回复你");
			holder.view2_origin.setText("[原文] " + bean.getSubject());
			holder.time.setText(bean.getShow());
			holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE);
			// The click listeners are set again on every bind so that they capture this row's
			// current position, not the position of a recycled row.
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

		// Each long press builds a new popup for this row and anchors it on the title or comment
		// view. Returning true consumes the press, so the row's click does not also fire.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				initPopWindow1(bean, position);
				switch (getItemViewType(position)) {
				case TYPE_NEWS:
					showPop1(finalHolder.view1_title);
					break;
				case TYPE_COMMENT:
					showPop1(finalHolder.view2_comment);
					break;
				}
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

	/**
	 * Replaced by each init call. The show methods use whatever instance is held here.
	 */
	private PopupWindow popupWindow;

	/**
	 * Builds a popup with delete, source and comment actions. Each action passes the position to
	 * the listener and then closes the popup.
	 */
	private void initPopWindow2(TribuneMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup2, null);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background lets touches outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView deleteview = ((TextView) popView.findViewById(R.id.delete));
		TextView originview = ((TextView) popView.findViewById(R.id.source));
		TextView commentview = ((TextView) popView.findViewById(R.id.comment));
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

	public void showPop2(View clickView) {
		// The popup sits 30 px right of the anchor. It is lifted by a third of the anchor's height
		// plus Utils.dip2px(context, 44): a 90 px anchor gives -30 minus that value.
		popupWindow.showAsDropDown(clickView, 30,
				-clickView.getHeight() / 3 - Utils.dip2px(context, 44));

		// These flags are set after the popup is shown, so update() is needed for them to take
		// effect.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.update();

	}

	private void initPopWindow1(GameMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup1, null);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		TextView view = (TextView) popView.findViewById(R.id.delete);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}

	public void showPop1(View clickView) {
		// Places the popup horizontally at the anchor's centre minus 80 px. For example, a 400 px
		// wide anchor gives an x offset of 120.
		popupWindow.showAsDropDown(clickView, clickView.getWidth() / 2 - 80,
				-clickView.getHeight() / 3 - Utils.dip2px(context, 44));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.update();

	}

	/**
	 * The view1_ field is filled only for the news layout. The view2_ fields and avatar are filled
	 * only for the comment layout. time and hint are filled for both.
	 */
	static class ViewHolder {
		TextView view1_title;

		GifTextView view2_comment;
		TextView view2_name;
		TextView view2_type;
		TextView view2_origin;
		RoundedRectangleImage avatar;

		TextView time;
		View hint;
	}
}
