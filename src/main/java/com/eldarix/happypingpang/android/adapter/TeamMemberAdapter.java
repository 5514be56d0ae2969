/*
 * Lists team members with avatar, full name, credit amount and city, and shows a checked box for
 * each member whose select state is true. Select states live in mSelectState, a list parallel to
 * mList with one Boolean per user, seeded from each user's hasEnrolled flag. The constructor,
 * clear and addList keep the two lists the same length. changeSelectState updates an entry without
 * redrawing, so the caller refreshes the list when it needs to.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

    private List<User> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private ImageLoader mImageCacheManager;
    private static final String CREDIT = "积分";
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    private Load mLoad;
    /**
     * Index i holds the select state of mList.get(i); a user added to mList any other way than
     * through addList gets no entry, and getView then throws for that position.
     */
    private List<Boolean> mSelectState;
    private int contestId;

    public TeamMemberAdapter(Context context, List<User> list, int contestID,
            Load load) {
        mContext = context;
        mList = list;
        mLoad = load;
        contestId = contestID;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mList == null) {
            mList = new ArrayList<User>();
        }
        mSelectState = new ArrayList<Boolean>();
        initSelectState();
        mImageCacheManager = ImageLoader.getInstance();
    }

    /**
     * This appends rather than replaces, so it relies on mSelectState being empty, as the
     * constructor creates it.
     */
    private void initSelectState() {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            User u = mList.get(i);
            mSelectState.add(u.hasEnrolled);
        }
    }

    private class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_credits;
        TextView tv_address;
        CheckBox chk;
        TextView sign_state;
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<User> getUserList() {
        return mList;
    }

    /**
     * Both lists are emptied together to keep them parallel; the view is not notified.
     */
    public void clear() {
        mList.clear();
        mSelectState.clear();
    }

    /**
     * Both lists are appended to, so 3 existing users plus 2 new ones give 5 states, the last two
     * taken from the new users' hasEnrolled.
     */
    public void addList(List<User> list) {
        mList.addAll(list);
        // only the appended users need a select state
        for (User u : list) {
            mSelectState.add(u.hasEnrolled);
        }
    }

    /**
     * when the user click checkbox, change the select state of some player
     */
    public void changeSelectState(int position, boolean select) {
        // Replaces the state at this index, which must be below getCount(); the row is not redrawn
        // until the adapter is notified.
        mSelectState.set(position, select);
    }

    public boolean getSelectState(int position) {
        return mSelectState.get(position);
    }

    public List<Boolean> getSelectStates() {
        return mSelectState;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.team_member_list_item,
                    null);
            holder.iv_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_user_avater);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            holder.tv_credits = (TextView) convertView
                    .findViewById(R.id.tv_user_credits);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_user_address);
            holder.chk = (CheckBox) convertView.findViewById(R.id.chk_select);
            holder.sign_state = (TextView) convertView
                    .findViewById(R.id.sign_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = mList.get(position);

        // display user avatar
        holder.iv_avatar.setImageResource(R.drawable.user_default_avatar);
        if (Utils.ifUrlValid(user.profile.avatar)) {
            mImageCacheManager.displayImage(user.profile.avatar,
                    holder.iv_avatar, options);
        }

        // user name
        holder.tv_name.setText(NameUtils.getFullName(user));

        // user credits
        if (user.credit != null) {
            holder.tv_credits.setText(String.valueOf(user.credit.amount)
                    + CREDIT);
        } else {
            holder.tv_credits.setText("");
        }

        // user city
        holder.tv_address.setText(user.profile.cityText);

        // An unselected member's checkbox is made invisible but still keeps its space in the row,
        // so only selected members show a checked box.
        holder.chk.setChecked(mSelectState.get(position));
        if (!mSelectState.get(position)) {
            holder.chk.setVisibility(View.INVISIBLE);
        } else {
            holder.chk.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
