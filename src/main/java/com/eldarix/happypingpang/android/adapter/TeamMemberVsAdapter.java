/*
 * Adapter over a list of users for a two-sided versus row layout. It inflates
 * team_member_vs_list_item once per recycled view and caches the left and right avatars, names,
 * credits, win marks, score images, vs number and wait image in a ViewHolder. Count, item and id
 * all come straight from the list position.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.User;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberVsAdapter extends BaseAdapter {

    private List<User> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
     */
    public TeamMemberVsAdapter(Context context, List<User> list) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        if (mList == null) {
            mList = new ArrayList<User>();
        }
    }

    /**
     * Holds the row's child views so a recycled row skips repeated findViewById lookups; each
     * field pairs with one view id in the layout, with the left and right sides mirrored.
     */
    private class ViewHolder {
        public ImageView iv_left_user_avatar;
        public ImageView iv_right_user_avatar;
        public TextView tv_left_user_name;
        public TextView tv_right_user_name;
        public TextView tv_left_user_credits;
        public TextView tv_right_user_credits;
        public ImageView iv_left_user_win;
        public ImageView iv_right_user_win;
        public LinearLayout linear_score_container;
        public ImageView iv_left_score;
        public ImageView iv_right_score;
        public TextView tv_vs_number;
        public ImageView iv_wait;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the User at that position; an index outside 0 to getCount()-1 throws from the
        // list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // On a row's first use the layout is inflated without a parent and the holder is stored in
        // the view's tag; later calls for a recycled view read the holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.team_member_vs_list_item, (ViewGroup) null);
            holder.iv_left_user_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_left_player_head);
            holder.tv_left_user_name = (TextView) convertView
                    .findViewById(R.id.tv_left_player_name);
            holder.tv_left_user_credits = (TextView) convertView
                    .findViewById(R.id.tv_left_player_credits);
            holder.iv_right_user_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_right_player_head);
            holder.tv_right_user_name = (TextView) convertView
                    .findViewById(R.id.tv_right_player_name);
            holder.tv_right_user_credits = (TextView) convertView
                    .findViewById(R.id.tv_right_player_credits);
            holder.iv_left_user_win = (ImageView) convertView
                    .findViewById(R.id.iv_left_player_win);
            holder.iv_right_user_win = (ImageView) convertView
                    .findViewById(R.id.iv_right_player_win);
            holder.linear_score_container = (LinearLayout) convertView
                    .findViewById(R.id.linear_score);
            holder.iv_left_score = (ImageView) convertView
                    .findViewById(R.id.iv_left_score);
            holder.iv_right_score = (ImageView) convertView
                    .findViewById(R.id.iv_right_score);
            holder.tv_vs_number = (TextView) convertView
                    .findViewById(R.id.tv_vs_number);
            holder.iv_wait = (ImageView) convertView.findViewById(R.id.iv_wait);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = mList.get(position);

        return convertView;
    }

}
