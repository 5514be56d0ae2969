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
import com.eldarix.happypingpang.android.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.GifTextView;
import com.eldarix.happypingpang.android.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TribuneMessageAdapter extends BaseAdapter {
	private ArrayList<TribuneMessageBean> data;
	private Context context;
	private PopupWindow popupWindow;
	private OnMessageClickListener listener;

	public TribuneMessageAdapter(Context context,
			ArrayList<TribuneMessageBean> data) {
		this.data = data;
		this.context = context;
	}

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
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

	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_MAX_COUNT = TYPE_COMMENT + 1;

	@Override
	public int getItemViewType(int position) {
		String type = data.get(position).getType();
		if ((type != null && "push".equals(type)))
			return TYPE_NEWS;
		else if (type != null && "reply".equals(type)) {
			return TYPE_COMMENT;
		}
		return TYPE_NEWS;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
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
			case TYPE_NEWS:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_item_type1, null);
				holder.view1_title = (TextView) convertView
						.findViewById(R.id.title);
				break;
			}
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TribuneMessageBean bean = data.get(position);
		switch (getItemViewType(position)) {
		case TYPE_COMMENT:
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(bean.getUserInfo().getImg(), holder.avatar,
					options);
			holder.view2_name.setText(bean.getUserInfo().getNickname());
			String type;
			if (SportsApp.mAppInstance.getUserId() == bean.getUser_id())
				type = "你的评论";
			else
				type = "回复你";
			holder.view2_type.setText(type);
			holder.view2_origin.setText("[原文] " + bean.getSubject());

			holder.view2_comment.setExpress(true);
			String suffix = "";
			if (bean.getSecond() != null) {
				suffix = " || " + bean.getSecond().nickname + ": "
						+ bean.getSecond().content;
				holder.view2_comment.setSpanText(
						bean.getContent() + suffix,
						new int[] { bean.getContent().length() + 4,
								bean.getContent().length() + 6
										+ bean.getSecond().nickname.length(),
								bean.getContent().length() + 6
										+ bean.getSecond().nickname.length()
										+ bean.getSecond().content.length() },
						new int[] { 0, R.style.gif_textview_blue,
								R.style.gif_textview_grey });
			} else {
				holder.view2_comment.setSpanText(bean.getContent() + suffix);
			}

			holder.time.setText(bean.getShow());

			holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE);

			holder.view2_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					listener.onOpen(position);
				}
			});

			holder.view2_origin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.onGotoOrigin(position);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.onRead(position);
				}
			});

			break;
		case TYPE_NEWS:
			holder.time.setText(bean.getShow());
			holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE
					: View.INVISIBLE);
			holder.view1_title.setText(bean.getSubject());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					listener.onOpen(position);
				}
			});
			break;
		}

		final ViewHolder holder1 = holder;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				initPopWindow1(bean, position);
				switch (getItemViewType(position)) {
				case TYPE_COMMENT:
					showPop1(holder1.view2_comment);
					break;
				case TYPE_NEWS:
					showPop1(holder1.view1_title);
					break;
				}
				return true;
			}
		});
		return convertView;
	}

	private void initPopWindow2(TribuneMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup2, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		TextView deleteview = (TextView) popView.findViewById(R.id.delete);
		TextView originview = (TextView) popView.findViewById(R.id.source);
		TextView commentview = (TextView) popView.findViewById(R.id.comment);

		deleteview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
		originview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onGotoOrigin(position);
				popupWindow.dismiss();
			}
		});

		commentview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onOpen(position);
				popupWindow.dismiss();
			}
		});

	}

	public void showPop2(View parent) {
		popupWindow.showAsDropDown(parent, 30, -parent.getHeight() / 3
				- Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private void initPopWindow1(TribuneMessageBean bean, final int position) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.message_popup1, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		TextView view = (TextView) popView.findViewById(R.id.delete);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}

	public void showPop1(View parent) {
		popupWindow.showAsDropDown(parent, parent.getWidth() / 2 - 80,
				-parent.getHeight() / 3 - Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	static class ViewHolder {
		RoundedRectangleImage avatar;
		TextView view1_title;
		TextView view2_name, view2_type, view2_origin;
		GifTextView view2_comment;
		View hint;
		TextView time;
	}

}
