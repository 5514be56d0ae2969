/*
 * Binds a contest's enrollments to list rows with avatar, name, a credits or location line, and
 * either the sign-up time or a cancel button. The constructor chooses team or player mode from the
 * contest type. In team mode getView reads a team's logo and location and falls back to the
 * enrolled user, and in player mode it reads the user's avatar, gender, credits and city. When a
 * logged-in viewer sees an entry marked canCancel, the time label becomes a cancel button with an
 * OnTouchListener, which confirms through a dialog and passes the entry to the owning
 * OpponentListActivity's cancelApply. getSrcList returns the backing list itself, so changes to it
 * appear once the adapter is notified.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.game.OpponentListActivity;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.business.Enrollment;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Enrollment> mList;
    private ImageLoader mImageCacheManager;
    private Resources mResources;
    /**
     * Kept as OpponentListActivity, not a plain Context, because the cancel dialog calls its
     * cancelApply.
     */
    private OpponentListActivity mContext;
    private String mSpaceString;
    private static final int MODE_TEAM = 0;
    private static final int MODE_PLAYER = 1;
    private static final String TAG = "EnrollmentAdapter";
    private int mContestMode = MODE_PLAYER;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * contestType must be non-null. "team" selects team mode, and every other value, "double"
     * included, selects player mode. A null list becomes an empty list.
     */
    public EnrollmentAdapter(OpponentListActivity context, List<Enrollment> list, String contestType) {
        mContext = context;
        mResources = context.getResources();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageCacheManager = ImageLoader.getInstance();
        mList = list;
        if (mList == null) {
            mList = new ArrayList<Enrollment>();
        }
        mSpaceString = mResources.getString(R.string.space);
        if (contestType.equals("team")) {
            mContestMode = MODE_TEAM;
        } else {
            mContestMode = MODE_PLAYER;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the same list instance the adapter draws from, not a copy.
     */
    public List<Enrollment> getSrcList() {
        return mList;
    }

    @Override
    public View getView(final int id, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.opponent_list_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_user_avater);
            holder.tv_credits = (TextView) convertView.findViewById(R.id.tv_user_credits_address);
            holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
            holder.relative_item = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            holder.bottomView = convertView.findViewById(R.id.view_bottom_divider);
            holder.topView = convertView.findViewById(R.id.view_top_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both dividers are reset on each bind because rows are recycled. Every row except the
        // first shows the top divider, and only the last shows the bottom one. With three rows,
        // row 0 shows neither, row 1 shows the top one, and row 2 shows both.
        holder.topView.setVisibility(View.VISIBLE);
        holder.bottomView.setVisibility(View.GONE);
        if (id == 0) {
            holder.topView.setVisibility(View.GONE);
        }
        if (id == mList.size() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        String url = null;
        String name = null;
        String credit_city = null;
        String gender = null;
        Enrollment opp = mList.get(id);
        // A null entry skips all the binding below.
        if (opp != null) {
            if (mContestMode == MODE_TEAM) {
                if (null != opp.team) {
                    url = opp.team.logo;
                    name = opp.team.name;
                    // The team line is the city text and the zone text joined by one space.
                    credit_city = opp.team.cityText + " " + opp.team.zoneText;
                }
                // A team-mode entry without a team falls back to the enrolling user's name, avatar
                // and city.
                if (opp.team == null && opp.user != null) {
                    name = NameUtils.getFullName(opp.user);
                    if (opp.user.profile != null) {
                        url = opp.user.profile.avatar;
                        credit_city = opp.user.profile.cityText;
                    }
                }
                // The team placeholder is set first, and the asynchronous load below replaces it
                // when the URL is valid.
                holder.iv_avater.setImageResource(R.drawable.team_logo);
            } else {
                if (null != opp.user) {
                    name = NameUtils.getFullName(opp.user);
                    String tmp_city = "";
                    if (opp.user.profile != null) {
                        url = opp.user.profile.avatar;
                        gender = opp.user.profile.gender;
                        tmp_city = opp.user.profile.cityText;
                    }
                    // A missing credit shows as 0. The line is the formatted credits string, the
                    // separator, then the city, which stays "" when there is no profile.
                    int credit = 0;
                    if (opp.user.credit != null) {
                        credit = opp.user.credit.amount;
                    }
                    credit_city = mResources.getString(R.string.credits, credit);
                    credit_city = credit_city + mSpaceString + tmp_city;
                }
                // "true" selects the male avatar, any other non-empty value the female avatar, and
                // null or empty the generic one.
                if (TextUtils.isEmpty(gender)) {
                    holder.iv_avater.setImageResource(R.drawable.user_default_avatar);
                } else {
                    if (TextUtils.equals(gender, "true")) {
                        holder.iv_avater.setImageResource(R.drawable.avater_male);
                    } else {
                        holder.iv_avater.setImageResource(R.drawable.avater_female);
                    }
                }

            }

            if (Utils.ifUrlValid(url)) {
                mImageCacheManager.displayImage(url, holder.iv_avater, options);
            }
            holder.tv_name.setText(name);
            holder.tv_credits.setText(credit_city);

            boolean isLogined = SportsApp.mAppInstance.isLogined();
            if (isLogined && opp.user != null) {
                if (opp.canCancel) {
                    holder.tv_apply_time.setBackgroundResource(R.drawable.btn_silver_bkg);
                    holder.tv_apply_time.setText(R.string.contest_cancel_apply);
                    holder.tv_apply_time.setTextColor(mResources.getColor(R.color.dark_green));
                    // A new listener is made on each bind with the entry now shown, so a recycled
                    // button acts on the right enrollment.
                    holder.tv_apply_time.setOnTouchListener(new OnTouchListener(opp));
                }
                // In player mode the viewer's own row shows the self label in place of the name.
                if (mContestMode == MODE_PLAYER && opp.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
                    holder.tv_name.setText(R.string.self);
                }
            }
            // This is the exact opposite of the cancel branch's condition, so every bound row ends
            // up either as a cancel button or as a plain time label. A missing created date shows
            // an empty label.
            if (!opp.canCancel || !isLogined || opp.user == null) {
                String time = "";
                if (opp.created != null) {
                    time = DateFormat.format("yyyy-MM-dd kk:mm", opp.created).toString();
                }
                holder.tv_apply_time.setBackgroundResource(R.color.transparent);
                holder.tv_apply_time.setText(time);
                holder.tv_apply_time.setTextColor(mResources.getColor(R.color.dark_silver));
                // Removing the click state and the listener stops a recycled row that was a cancel
                // button from still reacting.
                holder.tv_apply_time.setClickable(false);
                holder.tv_apply_time.setOnTouchListener(null);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_avater;
        TextView tv_name;
        TextView tv_credits;
        TextView tv_apply_time;
        RelativeLayout relative_item;
        View topView;
        View bottomView;
    }

    /**
     * One listener is made per bound cancel button. isShowing keeps a second confirmation dialog
     * from opening from the same touch sequence.
     */
    private class OnTouchListener implements View.OnTouchListener {
        private Enrollment opp;
        private boolean isShowing = false;

        public OnTouchListener(Enrollment opp) {
            this.opp = opp;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Every event is consumed except ACTION_OUTSIDE, which is passed on.
            boolean isConsumeEvent = true;
            int action = event.getAction();
            // On release, ask for confirmation before cancelling the enrollment
            if (action == MotionEvent.ACTION_UP) {
                // The guard is set again by each new ACTION_DOWN and by either dialog button.
                if (!isShowing) {
                    isShowing = true;
                    v.setSelected(false);
                    DialogHelper.showAlertPositiveNegative(mContext,
                            mResources.getString(R.string.alert),
                            mResources.getString(R.string.ask_cancel_apply),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm button clears the selection, frees the guard,
                                    // and leaves the actual cancellation to the activity.
                                    v.setSelected(false);
                                    isShowing = false;
                                    mContext.cancelApply(opp);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isShowing = false;
                                    v.setSelected(false);
                                }
                            });

                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                isShowing = false;
                // Selecting the view gives the button its pressed look until the release or the
                // dialog clears it.
                v.setSelected(true);
            } else if (action == MotionEvent.ACTION_OUTSIDE) {
                v.setSelected(false);
                isConsumeEvent = false;
            }

            return isConsumeEvent;
        }
    }
}
