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
import com.eldarix.happypingpang.oldandroid.message.OnMessageClickListener;
import com.eldarix.happypingpang.oldandroid.message.bean.SportMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds every row with the join layout and opens a delete popup on long press.
 */
public class SportMessageAdapter extends BaseAdapter {

	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_JOIN = 2;
	/**
	 * Must exceed TYPE_JOIN (2), the only type returned.
	 */
	private static final int TYPE_MAX_COUNT = 3;
	private ArrayList<SportMessageBean> data;
	private Context context;
	private OnMessageClickListener listener;
	/**
	 * Replaced on each long press.
	 */
	private PopupWindow popupWindow;

	public SportMessageAdapter(Context context,
			ArrayList<SportMessageBean> data) {
		this.data = data;
		this.context = context;
	}

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Null data shows an empty list.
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
		// Every row uses the join layout.
		return TYPE_JOIN;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// All views share one type, so any recycled view carries this holder.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_JOIN:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_item_type3, null);
				holder.view2_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.view2_type = (TextView) convertView
						.findViewById(R.id.type);
				holder.avatar = (RoundedRectangleImage) convertView
						.findViewById(R.id.avatar);
				break;
			}
			// The join layout must contain hint and time.
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SportMessageBean bean = data.get(position);
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_JOIN:
		// Cached in memory and on disc so recycled rows reuse the avatar.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(
					bean.getUserInfo().getImg(),
					holder.avatar, options2);
			holder.view2_name.setText(bean.getUserInfo().getNickname());
			// The subject fills the type field in this layout.
			holder.view2_type.setText(bean.getSubject());
			holder.time.setText(bean.getShow());
			// Only "yes" shows the marker; INVISIBLE keeps its space.
			holder.hint
					.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
							: View.INVISIBLE);
			//  	点击了TA
			convertView.setOnClickListener(new OnClickListener() {
				
				// Set only in the TYPE_JOIN case, which covers every row here. Rebinding keeps the
				// position current.
				@Override
				public void onClick(View v) {
					listener.onOpen(position);
					
				}
			});
		
			break;
		}
		/**
		 * 长按弹出Popwindow
		 */
		final ViewHolder temp = holder;
		// Rebound on each call so a reused view reports its current position.
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Must precede showPop1, which shows the field's current window.
				initPopWindow1(bean, position);
				int type = getItemViewType(position);
				switch (type) {
				case TYPE_JOIN:
					showPop1(temp.view2_type);
					break;
				}
				// Returning true consumes the press, so no click follows on release.
				return true;
			}
		});

		return convertView;
	}

	private void initPopWindow2(SportMessageBean bean, final int position) {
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
		popupWindow.showAsDropDown(view, 30, -view.getHeight() / 3
				- Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private void initPopWindow1(SportMessageBean bean, final int position) {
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

	/**
	 * For a 400 by 90 px anchor, with dip2px returning 88, x = 120 and y = -118, so the popup sits
	 * over the anchor.
	 */
	public void showPop1(View view) {
		popupWindow.showAsDropDown(view, view.getWidth() / 2 - 80, -view
				.getHeight()
				/ 3 - Utils.dip2px(context, 44));
		// update() applies flags set after the window is shown.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	static class ViewHolder {
		TextView view1_title;
		TextView view2_name;
		TextView view2_type;
		View hint;
		TextView time;
		RoundedRectangleImage avatar;
	}
}
