/*
 * Builds the rows of a contest entrant list from PlayerSingleBean, PlayerTeamBean or
 * PlayerDoubleBean items. The constructor first passes the list through sortPlayers, which moves
 * the local user's entry to the front and records the game type in the static mode. The instance
 * field rowMode then copies that value, and getView picks both the row layout and the fill-in
 * branch from rowMode. Single and double rows highlight the local user's entry with a gray
 * background, and each mode shows a rank label only when the bean has a rank.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerDoubleBean;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerSingleBean;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerTeamBean;
import com.eldarix.happypingpang.android.hppgame.ui.TeamMembersActivity;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists contest entrants in one of three row styles, chosen by rowMode: 1 single, 2 team,
 * 3 double.
 */
public class ContestPlayerAdapter extends ArrayAdapter {
    private int avaterWidth;
    private int lineWidth;

    /**
     * Java evaluates sortPlayers before super runs, and field initializers run after super
     * returns, so rowMode picks up the mode that sortPlayers has just set. With a null game_type
     * the static mode is left as it was. The -1 resource is never inflated, because getView
     * inflates its own layouts.
     */
    public ContestPlayerAdapter(Context context, List list, String game_type) {
        super(context, -1, sortPlayers(context, list, game_type));
        avaterWidth = ScreenUtil.dip2px(context, 45);
        lineWidth = ScreenUtil.dip2px(context, 1);
    }

    /**
     * Mutates and returns the given list: each entry whose user_id equals the local user id is
     * removed and reinserted at index 0, so [A, B, Me, C] becomes [Me, A, B, C]. After a move,
     * index i holds the element that was at i-1 and has already been checked, so the loop goes on
     * without rechecking. The cast in each branch must match game_type or a ClassCastException is
     * thrown. A null list skips the reorder but still sets mode.
     */
    public static List<PlayerSingleBean> sortPlayers(Context context, List list, String game_type) {
        if (game_type != null) {
            if (game_type.equals("double")) {//双人赛的判定
                ContestPlayerAdapter.mode = 3;
                if (list != null) {
                    // Prefixing with "" turns the local id into a string, so it can be compared
                    // with the string user_id.
                    String user_id = "" + ((AppHelper) context.getApplicationContext()).getLocalUserId();
                    for (int i = 0; i < list.size(); i++) {
                        if (((PlayerDoubleBean) list.get(i)).user_id.equals(user_id)) {
                            PlayerDoubleBean item = (PlayerDoubleBean) list.get(i);
                            list.remove(item);
                            list.add(0, item);
                        }
                    }
                }
            } else if (game_type.equals("team")) {//团队赛的判定
                ContestPlayerAdapter.mode = 2;
                if (list != null) {
                    String user_id = "" + ((AppHelper) context.getApplicationContext()).getLocalUserId();
                    for (int i = 0; i < list.size(); i++) {
                        if (((PlayerTeamBean) list.get(i)).user_id.equals(user_id)) {
                            PlayerTeamBean item = (PlayerTeamBean) list.get(i);
                            list.remove(item);
                            list.add(0, item);
                        }
                    }
                }
            } else {//个人赛
                // Any non-null game_type other than double or team counts as a single contest.
                ContestPlayerAdapter.mode = 1;
                if (list != null) {
                    String user_id = "" + ((AppHelper) context.getApplicationContext()).getLocalUserId();
                    for (int i = 0; i < list.size(); i++) {
                        if (((PlayerSingleBean) list.get(i)).user_id.equals(user_id)) {
                            PlayerSingleBean item = (PlayerSingleBean) list.get(i);
                            list.remove(item);
                            list.add(0, item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /** The style sortPlayers or setMode last chose; each adapter keeps its own copy in rowMode. */
    private static int mode = 1;//默认个人赛
    private int rowMode = mode;
    //设置比赛模式  double双人赛   team团队赛   个人赛默认

    public void setMode(String mode) {
        if (mode.equals("double")) {
            ContestPlayerAdapter.mode = 3;
        } else if (mode.equals("team")) {
            ContestPlayerAdapter.mode = 2;
        } else {
            ContestPlayerAdapter.mode = 1;
        }
        rowMode = ContestPlayerAdapter.mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (rowMode == 3) {
                convertView = View.inflate(getContext(), R.layout.libgame_contest_double_person_item, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.libgame_contest_person_item, null);
            }
        }

        CircleImageView avater = (CircleImageView) convertView.findViewById(R.id.avater);
        ImageView mGenerIcon = (ImageView) convertView.findViewById(R.id.tv_gender_icon);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView result = (TextView) convertView.findViewById(R.id.result);
        TextView points = (TextView) convertView.findViewById(R.id.points);
        TextView des = (TextView) convertView.findViewById(R.id.des);

        ImageView enroll_type = (ImageView) convertView.findViewById(R.id.enrolltype);
        TextView mGender_icon_me = (TextView) convertView.findViewById(R.id.tv_gender_icon_me);

        // Recycled views keep the previous row's click listener and background, so both are reset
        // before each fill; only team rows then set a new row listener.
        convertView.setOnClickListener(null);
        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.libcom_white_ffffff_color));
        switch (rowMode) {
            case 1://个人赛

                // These are hidden first, so a recycled row does not keep the app badge, rank or
                // me marker of the item it showed before.
                enroll_type.setVisibility(View.INVISIBLE);
                result.setVisibility(View.INVISIBLE);
                mGender_icon_me.setVisibility(View.INVISIBLE);

                mGenerIcon.setVisibility(View.VISIBLE);

                final PlayerSingleBean bean = (PlayerSingleBean) getItem(position);
                // The app badge appears only when enroll_type is exactly "app"; TextUtils.equals
                // treats a null enroll_type as no match.
                if (TextUtils.equals(bean.enroll_type,"app")){
                    enroll_type.setVisibility(View.VISIBLE);
                }
                // Integer.valueOf parses bean.user_id, so a non-numeric id throws here. The
                // matching row swaps the gender icon for the me marker and turns gray.
                if (((AppHelper) getContext().getApplicationContext()).getLocalUserId() == Integer.valueOf(bean.user_id)) {
                    mGender_icon_me.setVisibility(View.VISIBLE);
                    mGenerIcon.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.libcom_background_gray_e9eef2_color));
                }
                name.setText(bean.realname);
                des.setText(bean.niceDate(bean.created));
                points.setText("积分：" + bean.amount);
                int imgRes = -1;
                // An empty gender falls back to the male avatar and a selected icon; any value
                // other than "male", such as "female", gets the female ones.
                if (TextUtils.isEmpty(bean.gender)) {
                    imgRes = R.drawable.libgame_avater_male;
                    mGenerIcon.setSelected(true);
                } else {
                    if ("male".equals(bean.gender)) {
                        imgRes = R.drawable.libgame_avater_male;
                        mGenerIcon.setSelected(true);
                    } else {
                        imgRes = R.drawable.libgame_avater_female;
                        mGenerIcon.setSelected(false);
                    }
                }
                if (imgRes != -1) {
                    avater.setImageResource(imgRes);
                }
                // The drawable set above is a placeholder that stays when avatar is empty;
                // otherwise ImageLoader replaces it asynchronously with the image at the full
                // avatar URL.
                if (!TextUtils.isEmpty(bean.avatar)) {
                    ImageLoader.getInstance().displayImage(ForumImageUtil.getAvatarFullUrl(bean.avatar), avater, ImageLoaderUtil.avatarOptions);
                }
                avater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouterHelper.startUserCardActivity(getContext(), bean.user_id);
                    }
                });
                // Rank 3 is shown as 第3名; an empty rank leaves the label hidden.
                if (!TextUtils.isEmpty(bean.rank)) {
                    result.setText("第" + bean.rank + "名");
                    result.setVisibility(View.VISIBLE);
                }


                break;
            case 2://团队赛

                // Team rows show no gender icon or me marker; only the app badge and the rank can
                // reappear below.
                enroll_type.setVisibility(View.INVISIBLE);
                result.setVisibility(View.INVISIBLE);
                mGender_icon_me.setVisibility(View.INVISIBLE);
                mGenerIcon.setVisibility(View.INVISIBLE);
                final PlayerTeamBean teamBean = (PlayerTeamBean) getItem(position);

                if (TextUtils.equals(teamBean.enroll_type,"app")){
                    enroll_type.setVisibility(View.VISIBLE);
                }

                name.setText(teamBean.colony_name);
                des.setText(teamBean.niceDate(teamBean.created));
                points.setText("积分和：" + teamBean.amount);
                // The team logo is the fallback when the team has no avatar.
                avater.setImageResource(R.drawable.libgame_team_logo);
                if (!TextUtils.isEmpty(teamBean.avatar))
                    ImageLoader.getInstance().displayImage(ForumImageUtil.getAvatarFullUrl(teamBean.avatar), avater, ImageLoaderUtil.avatarOptions);
                // Tapping a team row opens TeamMembersActivity with the whole bean as the
                // team_members extra; any failure to start it is swallowed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getContext(), TeamMembersActivity.class);
                            intent.putExtra("team_members", teamBean);
                            getContext().startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });
                if (!TextUtils.isEmpty(teamBean.rank)) {
                    result.setText("第" + teamBean.rank + "名");
                    result.setVisibility(View.VISIBLE);
                }
                break;


            case 3://双人赛
                PlayerDoubleBean doubleBean = (PlayerDoubleBean) getItem(position);
                // Rows with a null bean or fewer than two members are left as inflated or
                // recycled, with none of the fields below set.
                if (doubleBean != null && doubleBean.members.size() >= 2) {
                    result.setVisibility(View.INVISIBLE);
                    des.setText(doubleBean.niceDate(doubleBean.created));
                    final PlayerDoubleBean.Member player1 = doubleBean.members.get(0);
                    final PlayerDoubleBean.Member player2 = doubleBean.members.get(1);

                    points.setText("积分和：" + doubleBean.amount);

                    ImageView enroll_type1 = (ImageView) convertView.findViewById(R.id.enrolltype1);
                    ImageView enroll_type2 = (ImageView) convertView.findViewById(R.id.enrolltype2);

                    // Each member has their own app badge, reset to hidden first because the row
                    // may be recycled.
                    enroll_type1.setVisibility(View.INVISIBLE);
                    enroll_type2.setVisibility(View.INVISIBLE);

                    if (TextUtils.equals(player1.enroll_type,"app")){
                        enroll_type1.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.equals(player2.enroll_type,"app")){
                        enroll_type2.setVisibility(View.VISIBLE);
                    }


                    ImageView mGenderIconP1 = (ImageView) convertView.findViewById(R.id.tv_gender_icon1);
                    CircleImageView avaterP1 = (CircleImageView) convertView.findViewById(R.id.avater1);
                    TextView nameP1 = (TextView) convertView.findViewById(R.id.name1);

                    ImageView mGenderIconP2 = (ImageView) convertView.findViewById(R.id.tv_gender_icon2);
                    CircleImageView avaterP2 = (CircleImageView) convertView.findViewById(R.id.avater2);
                    TextView nameP2 = (TextView) convertView.findViewById(R.id.name2);

                    View layout1 = convertView.findViewById(R.id.layout1);
                    View layout2 = convertView.findViewById(R.id.layout2);


                    // Everything from here runs inside one try. A failure such as a non-numeric
                    // user_id is printed and leaves the remaining steps undone, for example names
                    // and rank unset.
                    try {
                        //第一位
                        int imgres1;
                        // A null or unknown gender counts as female here, unlike single rows,
                        // where an empty gender counts as male.
                        if ("male".equals(player1.gender)) {
                            imgres1 = R.drawable.libgame_avater_male;
                            mGenderIconP1.setSelected(true);
                        } else {
                            imgres1 = R.drawable.libgame_avater_female;
                            mGenderIconP1.setSelected(false);
                        }
                        avaterP1.setImageResource(imgres1);


                        int imgres2;
                        //第二位
                        if ("male".equals(player2.gender)) {
                            imgres2 = R.drawable.libgame_avater_male;
                            mGenderIconP2.setSelected(true);
                        } else {
                            imgres2 = R.drawable.libgame_avater_female;
                            mGenderIconP2.setSelected(false);
                        }
                        avaterP2.setImageResource(imgres2);

                        // The placeholders set above are replaced asynchronously by the avatar
                        // images, and each half of the row opens that member's profile when
                        // tapped.
                        ImageLoader.getInstance().displayImage(ForumImageUtil.getAvatarFullUrl(player2.avatar), avaterP2, ImageLoaderUtil.avatarOptions);
                        ImageLoader.getInstance().displayImage(ForumImageUtil.getAvatarFullUrl(player1.avatar), avaterP1, ImageLoaderUtil.avatarOptions);
                        layout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((AppHelper) getContext().getApplicationContext()).jumpToUserInfo(getContext(), player1.user_id);
                            }
                        });
                        layout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((AppHelper) getContext().getApplicationContext()).jumpToUserInfo(getContext(), player2.user_id);
                            }
                        });

                        int user_id1 = Integer.valueOf(player1.user_id);
                        int user_id2 = Integer.valueOf(player2.user_id);
                        // Each half stores its member's numeric id as a view tag. Whichever member
                        // is the local user is labelled 我 instead of their name, and the row turns
                        // gray. Because user_id1 is checked first, a pair with both ids equal
                        // shows 我 on the left only.
                        layout1.setTag(user_id1);
                        layout2.setTag(user_id2);


                        //设置自己
                        if (((AppHelper) getContext().getApplicationContext()).getLocalUserId() == user_id1) {
                            nameP1.setText("我");
                            nameP2.setText(player2.realname);
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.libcom_background_gray_e9eef2_color));
                        } else if (((AppHelper) getContext().getApplicationContext()).getLocalUserId() == user_id2) {
                            nameP2.setText("我");
                            nameP1.setText(player1.realname);
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.libcom_background_gray_e9eef2_color));
                        } else {
                            nameP1.setText(player1.realname);
                            nameP2.setText(player2.realname);
                        }


                        // Same rank label as the other modes, for example 第2名.
                        if (!TextUtils.isEmpty(doubleBean.rank)) {
                            result.setText("第" + doubleBean.rank + "名");
                            result.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return convertView;
    }


}
