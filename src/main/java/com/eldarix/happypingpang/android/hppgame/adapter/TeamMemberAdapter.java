/*
 * Shows one row per member of a single PlayerTeamBean: avatar, name, credit, gender marker and an
 * online-enrolment badge. The current user is marked by comparing each member's user_id with the
 * local user id from the application object. Tapping an avatar opens that member's user card
 * through RouterHelper.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerTeamBean;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TeamMemberAdapter extends BaseAdapter {
    private PlayerTeamBean mData;
    private Context mContext;

    public TeamMemberAdapter(Context context, PlayerTeamBean data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        int size = 0;
        // A missing team or member list counts as zero rows instead of failing.
        if (mData != null && mData.members != null) {
            size = mData.members.size();
        }
        return size;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.libgame_contest_person_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avater);
            viewHolder.gender = (ImageView) convertView.findViewById(R.id.tv_gender_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.point = (TextView) convertView.findViewById(R.id.points);
            viewHolder.result = (TextView) convertView.findViewById(R.id.result);
            viewHolder.des = (TextView) convertView.findViewById(R.id.des);
            viewHolder.enroll = (ImageView) convertView.findViewById(R.id.enrolltype);
            viewHolder.me = (TextView) convertView.findViewById(R.id.tv_gender_icon_me);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may carry the previous member's visibility states, so every optional
        // marker is reset before this member's data is applied.
        viewHolder.enroll.setVisibility(View.INVISIBLE);
        viewHolder.result.setVisibility(View.INVISIBLE);
        viewHolder.me.setVisibility(View.INVISIBLE);
        viewHolder.gender.setVisibility(View.VISIBLE);
        final PlayerTeamBean.Member member = mData.members.get(position);
        viewHolder.name.setText(member.realname + "");
        viewHolder.point.setText("积分：" + member.credit);
        int icon = R.drawable.libgame_avater_female;
        // Only the exact value "male" selects the male placeholder and the selected gender icon.
        // Any other value, including null, falls back to female.
        if ("male".equals(member.gender)) {
            icon = R.drawable.libgame_avater_male;
            viewHolder.gender.setSelected(true);
        } else {
            icon = R.drawable.libgame_avater_female;
            viewHolder.gender.setSelected(false);
        }

        // Assumes the application object is an AppHelper; any other application class would fail
        // this cast.
        AppHelper appHelper = (AppHelper)mContext.getApplicationContext();
        // For the signed-in member, the "me" marker takes the gender icon's place. The icon is
        // made INVISIBLE, not GONE, so the row layout does not shift.
        if(appHelper.getLocalUserId() == Integer.valueOf(member.user_id)){
            viewHolder.me.setVisibility(View.VISIBLE);
            viewHolder.gender.setVisibility(View.INVISIBLE);
        }

        // The gender placeholder is set first so it shows while ImageLoader fetches the remote
        // avatar asynchronously into the same view.
        viewHolder.avatar.setImageResource(icon);
        ImageLoader.getInstance().displayImage(ForumImageUtil.getAvatarFullUrl(member.avatar), viewHolder.avatar, ImageLoaderUtil.avatarOptions);

        // TextUtils.equals tolerates a null enroll_type; the badge appears only for "app".
        if (TextUtils.equals(member.enroll_type, "app")) {
            viewHolder.enroll.setVisibility(View.VISIBLE);
        }

        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterHelper.startUserCardActivity(mContext, member.user_id);
            }
        });

        // Every row shows the same text, derived from the team's created value rather than
        // anything per member.
        viewHolder.des.setText(mData.niceDate(mData.created));
        return convertView;
    }

    static class ViewHolder {
        CircleImageView avatar;
        ImageView gender;
        TextView name;
        TextView point;      //积分
        TextView result;    //取消报名 或这 报名成功
        ImageView enroll;     //报名类型，线上还是线下标志
        TextView des;         //报名时间，取消报名时间

        TextView me;
    }
}
