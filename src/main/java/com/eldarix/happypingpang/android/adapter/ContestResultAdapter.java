/*
 * Supplies the rows of a ranked contest result list, binding each Opponent to a recycled row with
 * its rank, award badge, avatar, name and a credits or location line. The constructor fixes one of
 * three modes from the contest type string, and getView branches on that mode to find avatar, name
 * and city: one user, a pair of players, or a team that falls back to a user. Each avatar first
 * shows a placeholder drawable, which the shared ImageLoader replaces when the URL passes
 * Utils.ifUrlValid. In pair mode both avatars carry their User as the view tag, and onClick reads
 * that tag to open the user info screen.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.business.District;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContestResultAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<Opponent> mOpponentList;
    /**
     * Placeholder avatar resource. getView reassigns it from a row's gender whenever one is
     * present, and in team mode it stays team_logo because getView checks for that value first.
     */
    private int mDefaultDrawableId = R.drawable.user_default_avatar;
    private Resources mResources;
    private Context mContext;
    private ImageLoader mImageCacheManager;
    /**
     * Separator text that player rows put between the credits text and the city.
     */
    private String mSpaceString;
    private static final int MODE_TEAM = 0;
    private static final int MODE_PLAYER = 1;
    private static final int MODE_DOUBLE = 2;
    /**
     * Set once by the constructor, so every row of one adapter uses the same mode.
     */
    private int mContestMode = MODE_PLAYER;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * Indexed by rank minus one, so ranks 1 to 3 map to indices 0 to 2; the switch in getView lets
     * only those ranks reach it.
     */
    private static final int[] AWARD_DRAWABLE = new int[]{
            R.drawable.result_award_1,
            R.drawable.result_award_2,
            R.drawable.result_award_3
    };

    /**
     * contestType must be non-null because equals is called on it: "team" selects team mode and
     * the team logo placeholder, "double" selects pair mode, and any other value selects player
     * mode. A null list becomes an empty list, so getCount returns 0.
     */
    public ContestResultAdapter(Context context, List<Opponent> list, String contestType) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResources = context.getResources();
        this.mOpponentList = list;
        this.mContext = context;
        if (null == list) {
            this.mOpponentList = new ArrayList<Opponent>();
        }
        this.mImageCacheManager = ImageLoader.getInstance();
        this.mSpaceString = mResources.getString(R.string.space);
        if (contestType.equals("team")) {
            mContestMode = MODE_TEAM;
            mDefaultDrawableId = R.drawable.team_logo;
        } else if (contestType.equals("double")) {
            mContestMode = MODE_DOUBLE;
        } else {
            mContestMode = MODE_PLAYER;
        }
    }

    @Override
    public int getCount() {
        return mOpponentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOpponentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int id, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.contest_result_list_item, null);
            holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.iv_award = (ImageView) convertView.findViewById(R.id.iv_award);
            holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_user_avater);
            holder.tv_support = (TextView) convertView.findViewById(R.id.tv_support);
            holder.tv_credit_address = (TextView) convertView.findViewById(R.id.tv_user_credits);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = null;
        String name = null;
        String address = "";
        String gender = null;
        Opponent opp = mOpponentList.get(id);

        // The support label is hidden on every bind.
        holder.tv_support.setVisibility(View.INVISIBLE);

        holder.tv_rank.setText(String.valueOf(opp.rank));
        int rank = opp.rank;
        holder.tv_rank.setVisibility(View.VISIBLE);
        // Both branches set the badge and the enabled state because a recycled row may still carry
        // another rank's state. For example, rank 2 shows AWARD_DRAWABLE[1] (result_award_2) with
        // the rank text enabled, and rank 7 hides the badge and disables the text.
        switch (rank) {
            case 1:
            case 2:
            case 3:
                holder.iv_award.setImageResource(AWARD_DRAWABLE[rank - 1]);
                holder.iv_award.setVisibility(View.VISIBLE);
                holder.tv_rank.setEnabled(true);
                break;
            default:
                holder.tv_rank.setEnabled(false);
                holder.iv_award.setVisibility(View.INVISIBLE);
                break;
        }

        if (mContestMode == MODE_PLAYER) {
            if (null != opp.user) {
                url = opp.user.profile.avatar;
                name = NameUtils.getFullName(opp.user);

                // When only a city code is known, the district name is looked up and written back
                // into the profile, so later binds of the same opponent skip the lookup.
                if (TextUtils.isEmpty(opp.user.profile.cityText)) {
                    if (!TextUtils.isEmpty(opp.user.profile.city)) {
                        District tmp = DialogCityDB.getItemInfoByCode(mContext, opp.user.profile.city);
                        if (null != tmp) {
                            opp.user.profile.cityText = tmp.district;
                        }
                    }
                }

                address = UnKnownValue.getValue(opp.user.profile.cityText);
                gender = opp.user.profile.gender;

                if (id == 0) {
                    if (SportsApp.mAppInstance.isLogined()) {
                        if (opp.user.id == SportsApp.mAppInstance.getUserId()) {
                            holder.tv_rank.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } else if (mContestMode == MODE_DOUBLE) {
            // The second avatar is looked up on each bind instead of being kept in the holder. It
            // is only made visible here, which works because the mode is fixed for every row.
            ImageView iv_avater1 = (ImageView) convertView.findViewById(R.id.iv_user_avater1);
            // The tags hold the Users that onClick reads. players needs at least two entries, each
            // with a user and a profile.
            iv_avater1.setTag(opp.players[1].user);
            holder.iv_avater.setTag(opp.players[0].user);
            iv_avater1.setVisibility(View.VISIBLE);
            url = opp.players[0].user.profile.avatar;
            String avater1 = opp.players[1].user.profile.avatar;
            // Any pending load on this recycled view is cancelled before the placeholder is reset,
            // so an earlier row's image cannot arrive on it later.
            mImageCacheManager.cancelDisplayTask(iv_avater1);
            iv_avater1.setImageResource(R.drawable.user_default_avatar);
            if (Utils.ifUrlValid(avater1)) {
                mImageCacheManager.displayImage(avater1, iv_avater1, options);
            }
            iv_avater1.setOnClickListener(this);
            holder.iv_avater.setOnClickListener(this);
            // The name shows both players joined by " + ".
            name = NameUtils.getFullName(opp.players[0].user) + " + " + NameUtils.getFullName(opp.players[1].user);

        } else {
            if (null != opp.team) {
                url = opp.team.logo;
                name = opp.team.name;
            } else if (null != opp.user) {
                url = opp.user.profile.avatar;
                name = NameUtils.getName(opp.user);
                gender = opp.user.profile.gender;
                address = UnKnownValue.getValue(opp.user.profile.cityText);
            }
        }

        // Team mode keeps the team logo. Otherwise "true" selects the male avatar, any other
        // non-empty value except the text "null" selects the female avatar, and an empty or "null"
        // value selects the generic avatar. A null gender leaves the previous value unchanged.
        if (mDefaultDrawableId != R.drawable.team_logo && gender != null) {
            if (!TextUtils.isEmpty(gender) && !"null".equals(gender)) {
                if ("true".equals(gender)) {
                    mDefaultDrawableId = R.drawable.avater_male;
                } else {
                    mDefaultDrawableId = R.drawable.avater_female;
                }
            } else {
                mDefaultDrawableId = R.drawable.user_default_avatar;
            }

        }
        // The placeholder is set before the asynchronous load so a recycled row does not show a
        // stale image while it loads.
        holder.iv_avater.setImageResource(mDefaultDrawableId);
        if (Utils.ifUrlValid(url)) {
            mImageCacheManager.displayImage(url, holder.iv_avater, options);
        }
        holder.tv_name.setText(name);
        String credit_city = "";
        if (mContestMode == MODE_TEAM) {
            // In team mode address is set only in the user fallback branch, so team rows show an
            // empty line.
            credit_city = address;
        } else if (mContestMode == MODE_DOUBLE) {
            // The line shows the sum of both players' credit amounts. For example, 120 and 80 give
            // "积分和:200积分".
            int credit = opp.players[0].user.credit.amount + opp.players[1].user.credit.amount;
            credit_city = "积分和:" + credit + "积分";
        } else {
            // Player mode formats the credits string with the amount and appends the separator and
            // the city. opp.user must be non-null here.
            credit_city = mResources.getString(R.string.credits, opp.user.credit.amount);
            credit_city += mSpaceString + address;
        }
        holder.tv_credit_address.setText(credit_city);
        return convertView;
    }

    /**
     * Holds a row's child views so they are looked up only once, when the row is inflated.
     */
    private class ViewHolder {
        ImageView iv_avater;
        ImageView iv_award;
        TextView tv_name;
        TextView tv_credit_address;
        TextView tv_rank;
        TextView tv_support;
    }

    /**
     * Listens only on the pair mode avatars, whose tag must be a User. A viewer who is not logged
     * in always passes the clicked user in the bundle under "user".
     */
    @Override
    public void onClick(View view) {
        User user = (User) view.getTag();
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        if (SportsApp.mAppInstance.isLogined()) {
            User myUser = SportsApp.mAppInstance.mAccount.mUser;
            // Own profile is opened without passing the user along
            if (myUser.id != user.id) {
                user.toBundle(bundle, "user");
                intent.putExtras(bundle);
            }
        } else {
            user.toBundle(bundle, "user");
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }
}
