package com.eldarix.happypingpang.oldandroid.message.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.message.OnMessageClickListener;
import com.eldarix.happypingpang.oldandroid.message.bean.CoachMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CoachMessageAdapter extends BaseAdapter {
    private ArrayList<CoachMessageBean> data;
    private Context context;
    private static final int TYPE_COACH = 1;
    private static final int TYPE_NOR = 0;
    private static final int TYPE_MAX_COUNT = TYPE_NOR + 2;
    private OnMessageClickListener listener;

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public CoachMessageAdapter(Context context, ArrayList<CoachMessageBean> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return null == data ? 0 : data.size();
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
        String type = data.get(position).getType();
        if (type != null && "coach".equals(type)) {
            return TYPE_COACH;
        } else {
            return TYPE_NOR;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_COACH:
                    convertView = LayoutInflater.from(context).inflate(R.layout.message_item_type1, null);
                    holder.view1_title = (TextView) convertView.findViewById(R.id.title);
                    break;
                case TYPE_NOR:
                    convertView = LayoutInflater.from(context).inflate(R.layout.message_item_type3, null);
                    holder.view2_name = (TextView) convertView.findViewById(R.id.name);
                    holder.view2_type = (TextView) convertView.findViewById(R.id.type);
                    holder.avatar = (RoundedRectangleImage) convertView.findViewById(R.id.avatar);
                    break;
            }
            holder.hint = convertView.findViewById(R.id.hint);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CoachMessageBean bean = data.get(position);
        switch (getItemViewType(position)) {
            case TYPE_COACH:
                holder.time.setText(bean.getShow());
                holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE : View.INVISIBLE);
                holder.view1_title.setText(bean.getSubject());
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onOpen(position);
                    }
                });
                break;
            case TYPE_NOR:
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();
                ImageLoader.getInstance().displayImage(bean.getUserInfo().getImg(), holder.avatar, options);
                holder.view2_name.setText(bean.getUserInfo().getNickname());
                holder.view2_type.setText(bean.getSubject());
                holder.time.setText(bean.getShow());
                holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE : View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onOpen(position);
                    }
                });
                break;
        }
        final ViewHolder finalholder = holder;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                initPopWindow1(bean, position);
                int type = getItemViewType(position);
                switch (type) {
                    case TYPE_COACH:
                        showPop1(finalholder.view1_title);
                        break;
                    case TYPE_NOR:
                        showPop1(finalholder.view2_type);
                        break;
                }

                return true;
            }
        });
        return convertView;
    }

    private PopupWindow popupWindow;

    private void initPopWindow2(CoachMessageBean bean, final int position) {
        View popupView2 = LayoutInflater.from(context).inflate(R.layout.message_popup2, null);
        popupWindow = new PopupWindow(popupView2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView delete = (TextView) popupView2.findViewById(R.id.delete);
        TextView source = (TextView) popupView2.findViewById(R.id.source);
        TextView comment = (TextView) popupView2.findViewById(R.id.comment);

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDelete(position);
                popupWindow.dismiss();
            }
        });
        source.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onGotoOrigin(position);
                popupWindow.dismiss();
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOpen(position);
                popupWindow.dismiss();
            }
        });

    }

    public void showPop2(View view) {
        popupWindow.showAsDropDown(view, 30, -view.getHeight() / 3 - Utils.dip2px(context, 44));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private void initPopWindow1(CoachMessageBean bean, final int position) {
        View popupView1 = LayoutInflater.from(context).inflate(R.layout.message_popup1, null);
        popupWindow = new PopupWindow(popupView1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        TextView delete2 = (TextView) popupView1.findViewById(R.id.delete);
        delete2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDelete(position);
                popupWindow.dismiss();
            }
        });
    }

    public void showPop1(View view) {
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - 80, -view.getHeight() / 3 - Utils.dip2px(context, 44));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }


    static class ViewHolder {
        RoundedRectangleImage avatar;
        TextView view1_title;
        TextView view2_type;
        TextView view2_name;
        TextView view2_origin;
        GifTextView view2_comment;
        View hint;
        TextView time;
    }
}
