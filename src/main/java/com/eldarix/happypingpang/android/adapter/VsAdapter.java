/*
 * Binds match rows from a sectioned list, each showing two opponents side by side with avatars,
 * names, credits, the schedule or status text, and a score, forfeit or waiting indicator. The
 * constructor fixes the contest mode once from the contest's mode string, and getView reads that
 * mode, plus a separate "double" check, on every bind to pick the team, singles or doubles path.
 * When the signed-in user takes part, the two opponents are swapped so that the user is drawn on
 * the left, and the forfeit markers are remapped to match. The section list calls
 * ifFirstPositionInSection on views built by getView, using the ViewHolder tag, to show a section
 * title only on the first row. Name taps open a popup through the PopTextViewHelper, which must be
 * set beforehand.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.game.TeamMemberListActivity;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.activities.utils.PopTextViewHelper;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Drawables;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also implements the section list's callback, so the list can ask it to show or hide a row's
 * title once it knows where that row sits in its section.
 */
public class VsAdapter extends BaseAdapter implements
        SectionListAdapter.IPositionInSection
{
    /**
     * MODE_TEAM and MODE_PLAYER are the only values mContestMode takes; doubles counts as
     * MODE_PLAYER and is told apart by comparing mGameContest.mode to "double".
     */
    private static final int MODE_TEAM = 0;
    private static final int MODE_PLAYER = 1;
    /**
     * Shown in place of a missing opponent. It is also matched by equals when the forfeit suffix
     * is added, so a bye name never gets GIVEUP_NAME appended.
     */
    private static final String NULL_NAME = "(轮空)";
    private static final String GIVEUP_NAME = "(弃权)";
    /**
     * Set once in the constructor and never changed afterwards, so one adapter serves one contest
     * type.
     */
    private int mContestMode = MODE_PLAYER;
    private LayoutInflater mInflater;
    private PopTextViewHelper mPopTextViewHelper;
    private List<SectionMatchListItem> mMatchList;
    private ImageLoader mImageCacheManager;
    private Resources mResources;
    private static final int MAXLINES_FOR_TEAMNAME = 2;
    private static final int MAXLINES_FOR_USERNAME = 1;
    /**
     * Team names may wrap to two lines and player names get one; getView applies this to both name
     * views on every bind.
     */
    private int mMaxLines = MAXLINES_FOR_USERNAME;
    private Context mContext;
    /*
     * if team contest, the default image is team_logo; if player contest, then
     * default image is user_default_avatar;
     */
    private int mDefaultDrawableId = R.drawable.user_default_avatar;
    /**
     * Right or left padding, in pixels, beside the score images. The small value is used when a
     * forfeit image replaces the score digit.
     */
    private int mNormalPadding = 0;
    private int mSmallPadding = 0;
    /**
     * Shared by every displayImage call, so avatars and logos are cached both in memory and on
     * disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    private GameContest mGameContest;

    /**
     * gameContest must be non-null, because its mode is read here and again during every bind; a
     * null matchList is replaced by an empty list so that getCount returns 0.
     */
    public VsAdapter(Context context, List<SectionMatchListItem> matchList,
                     GameContest gameContest)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mResources = context.getResources();
        mMatchList = matchList;
        if (matchList == null)
        {
            mMatchList = new ArrayList<SectionMatchListItem>();
        }
        mImageCacheManager = ImageLoader.getInstance();
        mGameContest = gameContest;
        // Only the exact string "team" selects team mode, with its two-line names and team logo
        // default; any other mode, including "double", falls to the player settings.
        if (gameContest.mode.equals("team"))
        {
            mContestMode = MODE_TEAM;
            mMaxLines = MAXLINES_FOR_TEAMNAME;
            mDefaultDrawableId = R.drawable.team_logo;
        }
        else
        {
            mContestMode = MODE_PLAYER;
            mMaxLines = MAXLINES_FOR_USERNAME;
        }
        // getDimension returns a float in pixels, and the cast truncates it to whole pixels for
        // setPadding.
        mNormalPadding = (int) mResources
                .getDimension(R.dimen.points_normal_padding);
        mSmallPadding = (int) mResources
                .getDimension(R.dimen.points_small_padding);
    }

    /**
     * Must be called before a singles name can be tapped, because NameClickListener calls
     * mPopTextViewHelper directly with no null check.
     */
    public void setPopTextViewHelper(PopTextViewHelper popTextViewHelper)
    {
        mPopTextViewHelper = popTextViewHelper;
    }

    public PopTextViewHelper getPopTextViewHelper()
    {
        return mPopTextViewHelper;
    }

    public void setTitleVisibility()
    {

    }

    @Override
    public int getCount()
    {
        return mMatchList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMatchList.get(position);
    }

    /**
     * The id is the row position itself, so ids are not stable when the list contents change.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so edits made through it change
     * what getView binds on the next refresh.
     */
    public List<SectionMatchListItem> getList()
    {
        return mMatchList;
    }

    /**
     * Builds a row in fixed stages: view holder lookup, time text, choosing the left and right
     * opponents and remapping forfeits, the left side, the right side, forfeit suffixes, the
     * result area, and finally the click listeners. Each stage resets the visibilities it touches,
     * because a recycled convertView still carries the state of whatever row it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A fresh row is inflated and its views are looked up once into a ViewHolder stored as the
        // tag; recycled rows reuse that holder, and ifFirstPositionInSection relies on the same
        // tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.vs_section_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.relative_user_info = (RelativeLayout) convertView
                    .findViewById(R.id.relative_user_info);
            holder.tv_user_name_credits = (TextView) convertView
                    .findViewById(R.id.tv_user_name_credits);
            holder.tv_user_job = (TextView) convertView
                    .findViewById(R.id.tv_user_job);
            holder.tv_user_feature = (TextView) convertView
                    .findViewById(R.id.tv_user_feature);
            holder.iv_focus = (ImageView) convertView
                    .findViewById(R.id.iv_focus);
            holder.relative_container = (RelativeLayout) convertView
                    .findViewById(R.id.relative_container);
            holder.iv_left_user_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_left_player_head);
            holder.iv_left_user_avatar1 = (ImageView) convertView
                    .findViewById(R.id.iv_left_player_head1);
            holder.iv_left_user_win = (ImageView) convertView
                    .findViewById(R.id.iv_left_player_win);
            holder.tv_left_user_name = (TextView) convertView
                    .findViewById(R.id.tv_left_player_name);
            holder.tv_left_user_credits = (TextView) convertView
                    .findViewById(R.id.tv_left_player_credits);
            holder.iv_right_user_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_right_player_head);
            holder.iv_right_user_avatar1 = (ImageView) convertView
                    .findViewById(R.id.iv_right_player_head1);
            holder.iv_right_user_win = (ImageView) convertView
                    .findViewById(R.id.iv_right_player_win);
            holder.tv_right_user_name = (TextView) convertView
                    .findViewById(R.id.tv_right_player_name);
            holder.tv_right_user_credits = (TextView) convertView
                    .findViewById(R.id.tv_right_player_credits);
            holder.tv_null = (TextView) convertView.findViewById(R.id.tv_null);
            holder.relative_left_player = (RelativeLayout) convertView
                    .findViewById(R.id.relative_left_player);
            holder.relative_right_player = (RelativeLayout) convertView
                    .findViewById(R.id.relative_right_player);
            holder.linear_score_container = (LinearLayout) convertView
                    .findViewById(R.id.linear_score);
            holder.iv_left_score = (ImageView) convertView
                    .findViewById(R.id.iv_left_score);
            holder.iv_right_score = (ImageView) convertView
                    .findViewById(R.id.iv_right_score);
            holder.iv_wait = (ImageView) convertView.findViewById(R.id.iv_wait);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_match_name = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.iv_isnew = (ImageView) convertView
                    .findViewById(R.id.iv_isnew);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // item.match is read below whether or not item is null, so each list entry is expected to
        // be non-null and to carry a match.
        SectionMatchListItem item = mMatchList.get(position);
        if (item != null)
        {
            holder.tv_match_name.setText(item.section);
        }
        // A scheduled date takes priority over status. For example, groupRound 0 is passed as 1
        // into the group_round string, so the rounds the user sees start at 1. The text is the
        // date, a newline, then the round, the display number and the venue.
        Date date = item.match.scheduledStartDate;
        if (date != null)
        {
            String roundNumber = mResources.getString(R.string.group_round,
                    item.match.groupRound + 1);
            holder.tv_time.setText(DateFormat.format("yyyy-MM-dd kk:mm", date)
                    + "\n" + roundNumber + " " + item.match._displayNumber
                    + " " + item.match.venue);
        }
        else if ("recorded"
                .equalsIgnoreCase(item.match.status))
        {
            // A recorded match with no schedule date shows the finished label; every other status
            // clears the text, so a recycled row does not keep the previous row's time.
            holder.tv_time.setText(R.string.match_finished);
        }
        else if ("active"
                .equalsIgnoreCase(item.match.status))
        {
            holder.tv_time.setText("");
        }
        else
        {
            holder.tv_time.setText("");
        }

        Opponent leftOpp;
        Opponent rightOpp;
        Opponent opp1 = item.match.opponent1;
        Opponent opp2 = item.match.opponent2;
        // The forfeit markers are copied into a new list because they may be rewritten below when
        // the sides swap. The copy keeps those changes out of the match's own result. Value 1
        // marks opponent1 and value 2 marks opponent2.
        List<Integer> giveups = new ArrayList<Integer>();
        if (item.match.result != null)
        {
            int size = item.match.result.giveups.size();
            for (int i = 0; i < size; i++)
            {
                giveups.add(item.match.result.giveups.get(i));
            }
        }
        // Defaults to opponent_one on the left and opponent_two on the right. This order holds
        // unless the current user belongs to the second opponent.
        String leftName = item.match.opponent_one;// 以第一参赛名字 默认为左边
        String rightName = item.match.opponent_two;
        if (mContestMode == MODE_PLAYER)
        {
            if (mGameContest.mode.equals("double"))
            {
                // A doubles opponent goes left when either of its two players is the signed-in
                // user. The check reads players[0] and players[1] directly, so each doubles
                // opponent that has a user needs two players, each with a user.
                if (opp1 != null
                        && opp1.user != null
                        && (opp1.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id || opp1.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id))
                {
                    leftOpp = opp1;
                    rightOpp = opp2;
                }
                else if (opp2 != null
                        && opp2.user != null
                        && (opp2.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id || opp2.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id))
                {
                    leftOpp = opp2;
                    rightOpp = opp1;
                    leftName = item.match.opponent_two;
                    rightName = item.match.opponent_one;
                    // The sides were swapped, so 1 and 2 are exchanged to keep each marker on the
                    // opponent it named. For example, giveups [1] becomes [2], and the forfeit
                    // label then lands on the right, where opponent1 is now drawn.
                    if (giveups != null)
                    {
                        int size = giveups.size();

                        for (int i = 0; i < size; i++)
                        {
                            if (giveups.get(i) == 1)
                            {
                                giveups.set(i, 2);
                            }
                            else if (giveups.get(i) == 2)
                            {
                                giveups.set(i, 1);
                            }
                        }
                    }
                }
                else
                {
                    leftOpp = opp1;
                    rightOpp = opp2;
                }
                // This puts the current user first in the pair, so they get the main avatar. The
                // swap writes into the shared players array, so it lasts across later binds.
                // Running it again changes nothing, because the user is then already at index 0.
                // A bye on the left skips this.
                if (leftOpp != null
                        && leftOpp.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)
                {
                    Opponent temp = leftOpp.players[1];
                    leftOpp.players[1] = leftOpp.players[0];
                    leftOpp.players[0] = temp;
                }
            }
            else
            {
                // In singles the opponent whose own user is the signed-in user goes left. If
                // neither opponent matches, the original order stays.
                if (opp1 != null && opp1.user != null
                        && opp1.user.id == SportsApp.mAppInstance.mAccount.mUser.id)
                {
                    leftOpp = opp1;
                    rightOpp = opp2;
                }
                else if (opp2 != null && opp2.user != null
                        && opp2.user.id == SportsApp.mAppInstance.mAccount.mUser.id)
                {
                    // Both the opponents and the preset names are swapped together, so each name
                    // stays with its avatar.
                    leftOpp = opp2;
                    rightOpp = opp1;
                    leftName = item.match.opponent_two;
                    rightName = item.match.opponent_one;
                    if (giveups != null)
                    {
                        int size = giveups.size();
                        for (int i = 0; i < size; i++)
                        {
                            if (giveups.get(i) == 1)
                            {
                                giveups.set(i, 2);
                            }
                            else if (giveups.get(i) == 2)
                            {
                                giveups.set(i, 1);
                            }
                        }
                    }
                }
                else
                {
                    leftOpp = opp1;
                    rightOpp = opp2;
                }
            }
           holder.tv_left_user_credits.setVisibility(View.VISIBLE);
           holder.tv_right_user_credits.setVisibility(View.VISIBLE);
        }
        else
        {
            // In team mode, membership is checked only against opponent2's team; when the user is
            // on that team it moves left and the forfeit markers are remapped. The preset names
            // are not swapped here, so the name filled in below for an empty side, and the
            // team-name override in the avatar stage, supply the swapped names.
            if (opp2 != null
                    && ifContainUserInTeam(opp2.team,
                    SportsApp.mAppInstance.mAccount.mUser.id))
            {
                leftOpp = opp2;
                rightOpp = opp1;
                if (giveups != null)
                {
                    int size = giveups.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (giveups.get(i) == 1)
                        {
                            giveups.set(i, 2);
                        }
                        else if (giveups.get(i) == 2)
                        {
                            giveups.set(i, 1);
                        }
                    }
                }
            }
            else
            {
                leftOpp = opp1;
                rightOpp = opp2;
            }
            // An empty preset name is filled from the opponent's team name, or from colony_name
            // when no team is attached. A missing opponent leaves the name empty, and the bye
            // handling fills it in later.
            if (rightName == null || rightName.length() <= 0)
            {
                if (rightOpp != null)
                {
                    if (rightOpp.team != null)
                    {
                        rightName = rightOpp.team.name;
                    }
                    else
                    {
                        rightName = rightOpp.colony_name;
                    }
                }
            }
            if (leftName == null || leftName.length() <= 0)
            {
                if (leftOpp != null)
                {
                    if (leftOpp.team != null)
                    {
                        leftName = leftOpp.team.name;
                    }
                    else
                    {
                        leftName = leftOpp.colony_name;
                    }
                }
            }
            // These visibilities are provisional: the avatar stage sets the left credits back to
            // VISIBLE, and the end of getView hides both with GONE in team mode.
            holder.tv_left_user_credits.setVisibility(View.INVISIBLE);
            holder.tv_right_user_credits.setVisibility(View.INVISIBLE);
        }

        // set avatar
        String imageUrl = null;
        // Both left avatars are reset to the mode's default image before any load starts, so a row
        // with no URL never shows a recycled picture. The second avatar stays hidden unless the
        // doubles path shows it.
        holder.iv_left_user_avatar.setImageResource(mDefaultDrawableId);
        holder.iv_left_user_avatar1.setImageResource(mDefaultDrawableId);
        holder.tv_left_user_credits.setVisibility(View.VISIBLE);
        holder.iv_left_user_avatar1.setVisibility(View.GONE);
        if (leftOpp != null)
        {
            if (mContestMode == MODE_TEAM)
            {
                if (leftOpp.team != null)
                {
                    imageUrl = leftOpp.team.logo;
                    leftName = leftOpp.team.name;
                }
                // A team's credit comes from the opponent itself, not its members. The team logo
                // and name override whatever name was chosen earlier when a team is attached.
                int credit = leftOpp.credit;
                holder.tv_left_user_credits.setText(mResources.getString(
                        R.string.credits, String.valueOf(credit)));
            }
            else
            {
                // Doubles shows both partners: players[0] in the main avatar and players[1] in the
                // second. Each avatar's tag is that player's user id, and the displayed name joins
                // both full names with " + ".
                if (mGameContest.mode.equals("double"))
                {
                    holder.iv_left_user_avatar1.setVisibility(View.VISIBLE);
                    String avatarUrl = leftOpp.players[0].user.profile.avatar;
                    holder.iv_left_user_avatar1.setTag(leftOpp.players[1].user.id);
                    holder.iv_left_user_avatar.setTag(leftOpp.players[0].user.id);
                    if (!TextUtils.isEmpty(avatarUrl))
                    {
                        mImageCacheManager.displayImage(avatarUrl,
                                holder.iv_left_user_avatar, options);
                    }
                    avatarUrl = leftOpp.players[1].user.profile.avatar;
                    if (!TextUtils.isEmpty(avatarUrl))
                    {
                        mImageCacheManager.displayImage(avatarUrl,
                                holder.iv_left_user_avatar1, options);
                    }
                    // The credits line shows the partners' summed credit, for example 120 + 95
                    // giving 215, after the fixed prefix.
                    holder.tv_left_user_credits.setText("积分和："
                            + (leftOpp.players[0].credit+leftOpp.players[1].credit));
                    leftName = NameUtils.getFullName(leftOpp.players[0].user)
                            + " + "
                            + NameUtils.getFullName(leftOpp.players[1].user);
                }
                else
                {
                    if (leftOpp.user != null)
                    {
                        imageUrl = leftOpp.user.profile.avatar;
                        // In singles the left side holds the signed-in user whenever they play, so
                        // their name is replaced by the self label; the right side never needs
                        // that check.
                        leftName = leftOpp.user.id == SportsApp.mAppInstance.mAccount.mUser.id
                                ? mResources.getString(R.string.self)
                                : NameUtils.getFullName(leftOpp.user);
                    }
                    int credit = leftOpp.credit;
                    holder.tv_left_user_credits.setText(mResources.getString(
                            R.string.credits, String.valueOf(credit)));
                }
            }
            // Only singles and team logos go through this URL check; the doubles branch leaves
            // imageUrl null and loads its avatars itself.
            if (Utils.ifUrlValid(imageUrl))
            {
                mImageCacheManager.displayImage(imageUrl,
                        holder.iv_left_user_avatar, options);
            }
            // A name that UnKnownValue flags is shown as the bye label, and the forfeit stage then
            // leaves it alone.
            if (UnKnownValue.ifUnknown(leftName))
            {
                leftName = NULL_NAME;
            }
        }
        else
        { // BYE
            // A missing left opponent always gets the bye name, replacing any preset name, and its
            // credits are hidden.
            holder.tv_left_user_credits.setText(NULL_NAME);
            holder.tv_left_user_credits.setVisibility(View.INVISIBLE);
            leftName = NULL_NAME;
        }
        // imageUrl is cleared so the left side's URL cannot carry over to a right opponent that
        // has none.
        imageUrl = null;
        holder.iv_right_user_avatar.setImageResource(mDefaultDrawableId);
        holder.tv_right_user_credits.setVisibility(View.VISIBLE);
        holder.iv_right_user_avatar1.setVisibility(View.GONE);
        // Mirrors the left side, except that the right side shows no self label and its doubles
        // credits text adds a points suffix.
        if (rightOpp != null)
        {
            if (mContestMode == MODE_TEAM)
            {
                if (rightOpp.team != null)
                {
                    imageUrl = rightOpp.team.logo;
                    rightName = rightOpp.team.name;
                }
                holder.tv_right_user_credits.setText(mResources.getString(
                        R.string.credits, String.valueOf(rightOpp.credit)));
            }
            else
            {
                if (mGameContest.mode.equals("double"))
                {
                    holder.iv_right_user_avatar1.setTag(rightOpp.players[1].user.id);
                    holder.iv_right_user_avatar.setTag(rightOpp.players[0].user.id);
                    holder.iv_right_user_avatar1.setVisibility(View.VISIBLE);
                    String avatarUrl = rightOpp.players[0].user.profile.avatar;
                    if (!TextUtils.isEmpty(avatarUrl))
                    {
                        mImageCacheManager.displayImage(avatarUrl,
                                holder.iv_right_user_avatar, options);
                    }
                    avatarUrl = rightOpp.players[1].user.profile.avatar;
                    if (!TextUtils.isEmpty(avatarUrl))
                    {
                        mImageCacheManager.displayImage(avatarUrl,
                                holder.iv_right_user_avatar1, options);
                    }
                    int credit = (rightOpp.players[0].credit + rightOpp.players[1].credit);
                    holder.tv_right_user_credits.setText("积分和："
                            + (rightOpp.players[0].credit+rightOpp.players[1].credit)+"分");
                    rightName = NameUtils.getFullName(rightOpp.players[0].user)
                            + " + "
                            + NameUtils.getFullName(rightOpp.players[1].user);
                }
                else
                {
                    // A singles opponent without a user keeps the preset or swapped name and the
                    // default avatar, but still shows its credit.
                    if (rightOpp.user != null)
                    {
                        imageUrl = rightOpp.user.profile.avatar;
                        rightName = NameUtils.getFullName(rightOpp.user);
                    }
                    holder.tv_right_user_credits.setText(mResources.getString(
                            R.string.credits, String.valueOf(rightOpp.credit)));
                }
            }
            if (Utils.ifUrlValid(imageUrl))
            {
                mImageCacheManager.displayImage(imageUrl,
                        holder.iv_right_user_avatar, options);
            }
        }
        else
        { // BYE
            holder.tv_right_user_credits.setText(NULL_NAME);
            holder.tv_right_user_credits.setVisibility(View.INVISIBLE);
            // Unlike the left side, a missing right opponent keeps a non-empty preset name and
            // falls back to the bye name only when the name is empty.
            if (rightName == null || rightName.length() <= 0)
            {
                rightName = NULL_NAME;
            }
        }
        // Each marker appends the forfeit suffix to its side's name at most once: the contains
        // check makes [1, 1] give "name(弃权)" rather than a doubled suffix, and bye names are
        // skipped.
        if (giveups != null)
        {
            int size = giveups.size();
            for (int i = 0; i < size; i++)
            {
                int value = giveups.get(i);
                if (value == 1)
                {
                    if (!leftName.equals(NULL_NAME)
                            && !leftName.contains(GIVEUP_NAME))
                    {
                        leftName = leftName + GIVEUP_NAME;
                    }
                }
                else if (value == 2)
                {
                    if (!rightName.equals(NULL_NAME)
                            && !rightName.contains(GIVEUP_NAME))
                    {
                        rightName = rightName + GIVEUP_NAME;
                    }
                }
            }
        }

        holder.tv_left_user_name.setText(leftName);
        holder.tv_right_user_name.setText(rightName);

        // Applied on every bind, though the value only changes between adapters, because a
        // recycled view could have been set by another adapter instance.
        holder.tv_left_user_name.setMaxLines(mMaxLines);
        holder.tv_right_user_name.setMaxLines(mMaxLines);

        // Any side without a user clears the time text, even one set above. Team opponents with no
        // user and byes therefore show no time.
        if (leftOpp == null || leftOpp.user == null || rightOpp == null
                || rightOpp.user == null)
        {
            holder.tv_time.setText("");
        }
        // Both winner badges and the bye text are hidden first, so only the branch below that
        // matches this row turns one back on.
        holder.iv_left_user_win.setVisibility(View.GONE);
        holder.iv_right_user_win.setVisibility(View.GONE);
        // result set
        holder.tv_null.setVisibility(View.GONE);
        // Results are drawn when the status is missing or "recorded" and a result exists; any
        // other state shows the waiting icon instead of scores.
        if ((item.match.status == null || item.match.status
                .equalsIgnoreCase("recorded")) && item.match.result != null)
        {
            // A bye with no forfeits shows the bye text instead of scores. The winner badge is set
            // only when the status is explicitly "recorded", and only on a side that has an
            // opponent.
            if ((leftOpp == null || rightOpp == null) && giveups.isEmpty())
            {
                holder.iv_wait.setVisibility(View.GONE);
                holder.linear_score_container.setVisibility(View.GONE);
                holder.tv_null.setVisibility(View.VISIBLE);
                if ("recorded".equalsIgnoreCase(item.match.status)
                        && item.match.result != null)
                {
                    if (leftOpp != null
                            && leftOpp.id == item.match.result.winnerOpponentId)
                    {
                        holder.iv_left_user_win.setVisibility(View.VISIBLE);
                    }
                    else if (rightOpp != null
                            && rightOpp.id == item.match.result.winnerOpponentId)
                    {
                        holder.iv_right_user_win.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                holder.iv_wait.setVisibility(View.GONE);
                holder.linear_score_container.setVisibility(View.VISIBLE);
                int leftScore;
                int rightScore;
                // Scores belong to opponent1 and opponent2, so an identity check on leftOpp tells
                // whether the sides were swapped. For example, after a swap, opponent2's score is
                // shown on the left.
                if (leftOpp == item.match.opponent1)
                {
                    leftScore = item.match.result.opponent1FinalScore;
                    rightScore = item.match.result.opponent2FinalScore;
                }
                else
                {
                    leftScore = item.match.result.opponent2FinalScore;
                    rightScore = item.match.result.opponent1FinalScore;
                }
                // Each final score is used as an index into GREEN_SCORE_DRAWABLE, so it must lie
                // between 0 and that array's length minus one.
                holder.iv_left_score
                        .setImageResource(Drawables.GREEN_SCORE_DRAWABLE[leftScore]);
                holder.iv_right_score
                        .setImageResource(Drawables.GREEN_SCORE_DRAWABLE[rightScore]);
                holder.iv_left_score.setPadding(0, 0, mNormalPadding, 0);
                holder.iv_right_score.setPadding(mNormalPadding, 0, 0, 0);

                // A forfeit replaces that side's digit with the forfeit image and narrows its
                // padding; this step follows the score setup, so it overrides it.
                int size = giveups.size();
                for (int i = 0; i < size; i++)
                {
                    int temp = giveups.get(i);
                    if (temp == 1)
                    {
                        holder.iv_left_score
                                .setImageResource(R.drawable.green_no_wo_s);
                        holder.iv_left_score.setPadding(0, 0, mSmallPadding, 0);
                    }
                    else if (temp == 2)
                    {
                        holder.iv_right_score
                                .setImageResource(R.drawable.green_no_wo_s);
                        holder.iv_right_score.setPadding(mSmallPadding, 0, 0,
                                0);
                    }
                }
                // The badge goes to the side whose opponent id equals winnerOpponentId; if neither
                // matches, as with a draw or a missing id, no badge is shown.
                if (leftOpp != null
                        && leftOpp.id == item.match.result.winnerOpponentId)
                {
                    holder.iv_left_user_win.setVisibility(View.VISIBLE);
                }
                else if (rightOpp != null
                        && rightOpp.id == item.match.result.winnerOpponentId)
                {
                    holder.iv_right_user_win.setVisibility(View.VISIBLE);
                }
                holder.iv_wait.setVisibility(View.GONE);
                holder.linear_score_container.setVisibility(View.VISIBLE);
            }
        }
        else
        { // set wait to true.
            holder.iv_wait.setVisibility(View.VISIBLE);
            holder.linear_score_container.setVisibility(View.GONE);
        }

        // Team rows never show credits, whatever was set above; this runs last so it wins over the
        // earlier visibility changes.
        if (mContestMode == MODE_TEAM)
        {
            holder.tv_left_user_credits.setVisibility(View.GONE);
            holder.tv_right_user_credits.setVisibility(View.GONE);
        }
        // Singles names open a popup with the full text, which helps when one line cuts a name
        // off. Doubles instead gives the second avatars click listeners.
        if (!mGameContest.mode.equals("double"))
        {
            holder.tv_left_user_name.setOnClickListener(new NameClickListener(
                    position, holder.tv_left_user_name));
            holder.tv_right_user_name.setOnClickListener(new NameClickListener(
                    position, holder.tv_right_user_name));
        }
        else
        {
            holder.iv_left_user_avatar1.setOnClickListener(new AvatarClickListener(
                    position, leftOpp));
            holder.iv_right_user_avatar1.setOnClickListener(new AvatarClickListener(
                    position, rightOpp));
        }
        // New listeners are set on every bind so that a recycled view refers to this row's
        // opponents and not the ones it showed before.
        holder.iv_left_user_avatar.setOnClickListener(new AvatarClickListener(
                position, leftOpp));
        holder.iv_right_user_avatar.setOnClickListener(new AvatarClickListener(
                position, rightOpp));
        return convertView;
    }

    /**
     * Holds the row position and the opponent drawn on that side at bind time. That opponent is
     * the one left after any swap, not simply opponent1 or opponent2.
     */
    private class AvatarClickListener implements View.OnClickListener
    {

        private int position = 0;
        private Opponent opp;

        public AvatarClickListener(int position, Opponent opp)
        {
            this.position = position;
            this.opp = opp;
        }

        @Override
        public void onClick(View v)
        {
        }
    }

    /**
     * Scans the team's member list for a user id. A null team or a null member list counts as not
     * a member, and the first matching member returns true.
     */
    private boolean ifContainUserInTeam(Team team, int userId)
    {
        boolean res = false;
        if (team == null)
        {
            return res;
        }
        List<User> member = team.memberList;
        if (member == null)
        {
            return res;
        }
        int length = member.size();
        for (int i = 0; i < length; i++)
        {
            if (member.get(i).id == userId)
            {
                return true;
            }
        }
        return res;
    }

    /**
     * Builds an intent from the contest mode. Team contests open the team member list with the
     * team bundle, the contest id and action 1; other modes open the user info screen with the
     * opponent's user bundle. A null opponent does nothing.
     */
    private void startActivity(Opponent opponent, GameContest gameContest)
    {
        if (opponent != null)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The team branch reads opponent.team and the other branch reads opponent.user, so the
            // matching field must be non-null.
            if (gameContest.mode.equals("team"))
            {
                intent.setClass(mContext, TeamMemberListActivity.class);
                opponent.team.toBundle(bundle, "team");
                bundle.putInt("contest_id", gameContest.id);
                bundle.putInt("action", 1);
            }
            else
            {
                intent.setClass(mContext, UserInfoActivity.class);
                opponent.user.toBundle(bundle, "user");
            }
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds the name view itself, not the clicked view, so the popup text and position come from
     * the name TextView the listener was made for.
     */
    public class NameClickListener implements View.OnClickListener
    {
        private int position;
        private TextView view;

        public NameClickListener(int position, TextView view)
        {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v)
        {
            // Window coordinates of the name view's top-left corner are passed to the helper,
            // which places the popup from them. The text is read at click time, so it includes any
            // forfeit suffix.
            int[] coordinates = new int[2];
            view.getLocationInWindow(coordinates);
            mPopTextViewHelper.setText(view.getText().toString());
            mPopTextViewHelper.showPopupWindow(coordinates);
        }
    }

    /**
     * Caches the row's child views, found once per inflated row, so that rebinding a recycled row
     * needs no findViewById calls.
     */
    public class ViewHolder
    {
        public RelativeLayout relative_user_info;
        public RelativeLayout relative_container;
        public ImageView iv_left_user_avatar;
        public ImageView iv_left_user_avatar1;
        public ImageView iv_left_user_win;// 左边用户赢得标志
        public TextView tv_left_user_name;
        public TextView tv_user_name_credits;
        public TextView tv_user_job;
        public TextView tv_user_feature;
        public ImageView iv_focus;
        public RelativeLayout relative_left_player;
        public RelativeLayout relative_right_player;
        public LinearLayout linear_score_container;
        public ImageView iv_left_score;
        public ImageView iv_right_score;
        public ImageView iv_wait;// 等待
        public TextView tv_time;// 时间

        public TextView tv_left_user_credits;
        public ImageView iv_right_user_avatar;
        public ImageView iv_right_user_avatar1;
        public ImageView iv_right_user_win;// 右边用户赢得标志
        public TextView tv_right_user_name;
        public TextView tv_right_user_credits;

        public TextView tv_null; // Null, 空轮、弃权等显示为null

        public TextView tv_match_name;// 比赛名子
        public ImageView iv_isnew;
    }

    /**
     * Expects a view from getView, since it casts the tag to ViewHolder. Only a section's first
     * row keeps the title visible.
     */
    @Override
    public void ifFirstPositionInSection(View view, int position,
            boolean ifFirst)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (ifFirst)
        {
            holder.tv_match_name.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_match_name.setVisibility(View.GONE);
            holder.iv_isnew.setVisibility(View.GONE);
        }
        // The new-match icon shows only when the match is flagged new and this row's title is
        // visible. Later rows in a section therefore never show it, even for new matches.
        SectionMatchListItem item = mMatchList.get(position);
        if (item.match.isNew && holder.tv_match_name.getVisibility() == View.VISIBLE)
        {
            holder.iv_isnew.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_isnew.setVisibility(View.GONE);
        }
    }

    @Override
    public void ifLastPositionInSection(View view, int position, boolean ifLast)
    {
    }
}
