/*
 * Fills contest entry list rows in one of three layouts, chosen by an integer mode: 1 shows single
 * users, 2 shows teams, and 3 shows doubles pairs. The constructor derives the mode from the
 * contest's mode string, and setMode can change it later. getView casts each item to User or Team
 * to match that mode. For doubles rows, getView stores user ids as view tags, and onClick reads
 * them to open UserInfoActivity. The sign-button branch of onClick asks for confirmation before
 * calling the hosting GameContestDetailActivity to apply or cancel.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.District;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameContestPersonAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * Row kind: 3 is doubles, 2 is team, 1 is single. getView uses it to pick the layout and how
     * each item is cast.
     */
    private int mode = 1;
    private Opponent team;
    private ImageLoader cacheManager;
    private GameContest contest;
    private int lineWidth;
    private int avaterWidth;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * When contest is null the mode stays 1. Otherwise contest.mode must be non-null, because it
     * is compared with equals. For example, "team" gives 2, and any string other than "double" or
     * "team" gives 1.
     */
    public GameContestPersonAdapter(Context context, List objects, GameContest contest) {
        super(context, -1, objects);
        this.contest = contest;
        cacheManager = ImageLoader.getInstance();
        if (team != null)
            mode = 1;
        if (contest != null) {
            if (contest.mode.equals("double"))
                mode = 3;
            else if (contest.mode.equals("team"))
                mode = 2;
            else
                mode = 1;
        }
        // Pixel sizes for 45dp and 1dp at the device density, worked out once for all rows.
        avaterWidth = Utils.dip2px(context, 45.0F);
        lineWidth = Utils.dip2px(context, 1.0F);
    }

    /**
     * This uses the same mapping as the constructor. It does not refresh the list, and the list
     * items must already be of the type the new mode expects (Team for 2 and 3, User for 1).
     */
    public void setMode(String mode) {
        if (mode.equals("double"))
            this.mode = 3;
        else if (mode.equals("team"))
            this.mode = 2;
        else
            this.mode = 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A layout is inflated only when there is no recycled view. A recycled row keeps whatever
        // layout it was first inflated with.
        if (convertView == null) {
            if (mode == 3) {
                view = View.inflate(getContext(), R.layout.contest_double_person_item, null);
            } else
                view = View.inflate(getContext(), R.layout.contest_person_item, null);
        } else {
            view = convertView;
        }
        CircleImageView avater = (CircleImageView) view.findViewById(R.id.avater);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView result = (TextView) view.findViewById(R.id.result);
        TextView typeTv = (TextView) view.findViewById(R.id.points);
        TextView scoreTv = (TextView) view.findViewById(R.id.city);
        TextView des = (TextView) view.findViewById(R.id.sign);
        TextView created = (TextView) view.findViewById(R.id.des);
        TextView allscore = (TextView) view.findViewById(R.id.points_team);
        View encrollType = view.findViewById(R.id.enrolltype);
        View encroll = view.findViewById(R.id.encroll);
        ImageView genderIcon = (ImageView) view.findViewById(R.id.tv_gender_icon);
        // This is hidden on every bind because rows are recycled. Only the single-user branch
        // shows it again, when the user has enrolled.
        encroll.setVisibility(View.GONE);
        TextView persons_apply = (TextView) view.findViewById(R.id.persons);
        TextView persons_mobile = (TextView) view.findViewById(R.id.mobile_persons);
        if (mode == 3) {//双打
            Team team = (Team) getItem(position);
            // A team that is null or has fewer than two members returns the row without binding
            // anything new.
            if (team == null) return view;
            if (team.memberList.size() < 2) return view;
            // The first member fills the left slot (avater, genderIcon, enrolltype, layout1,
            // name1). The second member fills the right slot, whichever gender each one is.
            User maleUser = team.memberList.get(0);
            User femaleUser = team.memberList.get(1);
            ImageView genderIcon1 = (ImageView) view.findViewById(R.id.tv_gender_icon1);
            CircleImageView avater1 = (CircleImageView) view.findViewById(R.id.avater1);
            View encrollType1 = view.findViewById(R.id.enrolltype1);
            View layout1 = view.findViewById(R.id.layout1);
            View layout2 = view.findViewById(R.id.layout2);
            // Any exception while binding is printed and swallowed, so the row may end up only
            // partly filled.
            try {
                int icon = -1;
                if (maleUser.profile.isMale()) {
                    icon = R.drawable.avater_male;
                    genderIcon.setSelected(true);
                } else {
                    icon = R.drawable.avater_female;
                    genderIcon.setSelected(false);
                }
                // The gender drawable is a placeholder. displayImage below replaces it once the
                // remote avatar loads.
                if (icon != -1)
                    avater.setImageResource(icon);
                if (femaleUser.profile.isMale()) {
                    icon = R.drawable.avater_male;
                    genderIcon1.setSelected(true);
                } else {
                    genderIcon1.setSelected(false);
                    icon = R.drawable.avater_female;
                }
                if (icon != -1)
                    avater1.setImageResource(icon);
                if (TextUtils.equals(maleUser.enroll_type, "app"))
                    encrollType.setVisibility(View.VISIBLE);
                else
                    encrollType.setVisibility(View.GONE);
                if (TextUtils.equals(femaleUser.enroll_type, "app"))
                    encrollType1.setVisibility(View.VISIBLE);
                else
                    encrollType1.setVisibility(View.GONE);
                cacheManager.displayImage(Profile.getAvater(femaleUser.profile.avatar), avater1, options);
                cacheManager.displayImage(Profile.getAvater(maleUser.profile.avatar), avater, options);
                // The adapter itself listens for clicks. The user ids stored as tags below are
                // what onClick reads to open a profile.
                layout1.setOnClickListener(this);
                layout2.setOnClickListener(this);
                typeTv.setText("积分和：" + team.allAmount + "积分");
                scoreTv.setVisibility(View.INVISIBLE);
                int userId1 = maleUser.id;
                int userId2 = femaleUser.id;
                layout1.setTag(userId1);
                layout2.setTag(userId2);
                TextView name1 = (TextView) view.findViewById(R.id.name1);
                TextView name2 = (TextView) view.findViewById(R.id.name2);
                // The signed-in user's own name is shown as "我" in place of the nickname. Only one
                // slot is checked first, so if both ids match, only name1 gets "我".
                if (SportsApp.mAppInstance.getUserId() == userId1) {
                    name1.setText("我");
                    name2.setText(femaleUser.profile.nickname);
                } else if (SportsApp.mAppInstance.getUserId() == userId2) {
                    name2.setText("我");
                    name1.setText(maleUser.profile.nickname);
                } else {
                    name1.setText(maleUser.profile.nickname);
                    name2.setText(femaleUser.profile.nickname);
                }
                created.setText(team.doubleCreate);
                created.setVisibility(View.VISIBLE);
                des.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            Team group = (Team) getItem(position);
            persons_apply.setVisibility(View.VISIBLE);
            persons_mobile.setVisibility(View.VISIBLE);
            // The same apply_count string formats both the enroll count and the app count.
            persons_apply.setText(getContext().getString(R.string.apply_count, group.enrollCount));
            persons_mobile.setText(getContext().getString(R.string.apply_count, group.appCount));
            allscore.setText("积分和：" + group.allAmount + "积分");
            name.setText(group.name);
            created.setVisibility(View.VISIBLE);
            des.setVisibility(View.GONE);
            result.setVisibility(View.INVISIBLE);
            genderIcon.setVisibility(View.GONE);
            // The team logo drawable is shown until the remote logo loads. No load is started when
            // group.logo is empty.
            avater.setImageResource(R.drawable.team_logo);
            if (!TextUtils.isEmpty(group.logo))
                cacheManager.displayImage(group.logo, avater, options);
            created.setText(group.doubleCreate);
        } else {
            User item = (User) getItem(position);
            encroll.setVisibility(item.hasEnrolled ? View.VISIBLE : View.GONE);
            // Here the view is set INVISIBLE rather than GONE, so it keeps its space in the
            // single-user row. The doubles branch uses GONE instead.
            if (TextUtils.equals(item.enroll_type, "app"))
                encrollType.setVisibility(View.VISIBLE);
            else
                encrollType.setVisibility(View.INVISIBLE);
            if (SportsApp.mAppInstance.getUserId() == item.id) {
                name.setText("我");
            } else
                name.setText(item.profile.nickname);
            created.setText(item.created);
            typeTv.setText(item.credit.amount + "积分");
            result.setVisibility(View.INVISIBLE);
            // When cityText is empty, the city code is looked up in DialogCityDB. The district
            // name is written back onto the profile, so later binds of the same item skip the
            // lookup. If the lookup returns nothing, the empty text is shown.
            if (TextUtils.isEmpty(item.profile.cityText)) {
                District city = DialogCityDB.getItemInfoByCode(getContext(), item.profile.city);
                if (city != null)
                    item.profile.cityText = city.district;
            }
            scoreTv.setText(item.profile.cityText);
            int icon = -1;
            // An empty gender gets the default avatar and a selected gender icon, the same
            // selection state as male.
            if (TextUtils.isEmpty(item.profile.gender)) {
                icon = R.drawable.user_default_avatar;
                genderIcon.setSelected(true);
            } else if (item.profile.isMale()) {
                icon = R.drawable.avater_male;
                genderIcon.setSelected(true);
            } else {
                icon = R.drawable.avater_female;
                genderIcon.setSelected(false);
            }
            if (icon != -1)
                avater.setImageResource(icon);
            // The image loader is only called when an avatar path exists. Otherwise the
            // placeholder chosen above remains.
            if (!TextUtils.isEmpty(item.profile.avatar))
                cacheManager.displayImage(Profile.getAvater(item.profile.avatar), avater, options);
            created.setVisibility(View.VISIBLE);
            des.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the sign view lead to a confirmation dialog. getContext must be an Activity,
        // because of the cast used to show the dialog.
        if (v.getId() == R.id.sign) {
            // When contest.isApply is true, the dialog asks to apply. Otherwise it asks to cancel
            // the existing application.
            if (contest.isApply) {
                DialogHelper.showAlertPositiveNegative((Activity) getContext(), getContext().getResources().getString(R.string.alert),
                        getContext().getResources().getString(R.string.ask_apply, contest.name), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirmed action only runs when the adapter sits in a
                                // GameContestDetailActivity. In any other host, confirming does
                                // nothing.
                                if (getContext() instanceof GameContestDetailActivity) {
                                    GameContestDetailActivity activity = (GameContestDetailActivity) getContext();
                                    // This applies to the whole contest, passing null and -1 for
                                    // the remaining arguments.
                                    activity.onApply(contest, null, -1);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            // The negative button has an empty listener, so pressing it only
                            // closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            } else {
                DialogHelper.showAlertPositiveNegative((Activity) getContext(), getContext().getResources().getString(R.string.alert),
                        getContext().getResources().getString(R.string.ask_cancel_apply), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getContext() instanceof GameContestDetailActivity) {
                                    GameContestDetailActivity activity = (GameContestDetailActivity) getContext();
                                    activity.cancelApply(contest);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        } else if (v.getId() == R.id.layout1 || v.getId() == R.id.layout2 || v.getId() == R.id.avater || v.getId() == R.id.avater1) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                // The User built here carries only the id taken from the tag.
                User getUser = new User();
                getUser.id = (Integer) tag;

                Intent utd = new Intent(getContext(), UserInfoActivity.class);//球友资料
                Bundle ubd = new Bundle();

                // When signed in and the id is the current account's own, the "user" bundle is not
                // added, so the intent starts with no extras. A guest always sends the bundle.
                if (SportsApp.mAppInstance.isLogined()) {
                    if (SportsApp.mAppInstance.mAccount.mUser.id != getUser.id) {
                        getUser.toBundle(ubd, "user");
                        utd.putExtras(ubd);
                    }
                } else {
                    getUser.toBundle(ubd, "user");
                    utd.putExtras(ubd);
                }

                // The activity is started from the adapter's context. In every case above this is
                // the same context that hosts the list.
                getContext().startActivity(utd);
            }
        }
    }

}
