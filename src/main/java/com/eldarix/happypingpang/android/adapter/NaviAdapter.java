/*
 * Shows a list of drawable resource ids as row backgrounds, one row per id. Only the last row
 * shows the start button and only its container reacts to taps; both send clicks to one shared
 * listener. That listener either calls MainActivity.startActivity(true) or finishes a
 * FunctionActivity or UserCenterActivity host, depending on setNavi's flag and the host activity's
 * type.
 */
package com.eldarix.happypingpang.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.MainActivity;
import com.eldarix.happypingpang.android.activities.user.FunctionActivity;
import com.eldarix.happypingpang.android.activities.user.UserCenterActivity;

import java.util.List;

public class NaviAdapter extends BaseAdapter {
    /**
     * Each entry is a drawable resource id used as a row background.
     */
    private List<Integer> srcList;
    private Context mContext;
    /**
     * Defaults to true; setNavi(false) turns off the MainActivity action in the click listener.
     */
    private boolean ifNavi = true;
    private LayoutInflater mInflater;

    public NaviAdapter(Context context, List<Integer> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        srcList = list;
    }

    @Override
    public int getCount() {
        return srcList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the resource id stored at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNavi(boolean ifNavi) {
        this.ifNavi = ifNavi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.navi_item, null);
            holder = new Holder();
            holder.btn = (Button) convertView.findViewById(R.id.btn_start);
            holder.relative_item = (RelativeLayout) convertView.findViewById(R.id.relative_container);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The start button appears only on the last row; on all other rows it is hidden.
        if (position == getCount() - 1) {
            holder.btn.setVisibility(View.VISIBLE);
        } else {
            holder.btn.setVisibility(View.GONE);
        }

        // 设置最后一个
        holder.btn.setOnClickListener(mOnClickListener);

        // The list entry is applied directly as a background resource, so every entry must be a
        // valid drawable id.
        holder.relative_item.setBackgroundResource(srcList.get(position));
        // The listener is cleared on other rows because a recycled view could otherwise keep the
        // last row's listener.
        if (position == srcList.size() - 1) {
            holder.relative_item.setOnClickListener(mOnClickListener);
        } else {
            holder.relative_item.setOnClickListener(null);
        }

        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The MainActivity action needs ifNavi to be true; apart from that, only a
            // FunctionActivity or UserCenterActivity host reacts, by finishing itself.
            if (ifNavi && mContext instanceof MainActivity) {
                ((MainActivity) mContext).startActivity(true);
            } else if (mContext instanceof FunctionActivity || mContext instanceof UserCenterActivity) {
                ((Activity) mContext).finish();
            }
        }
    };

    private class Holder {
        Button btn;
        RelativeLayout relative_item;
    }
}
