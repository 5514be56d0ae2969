/*
 * Binds a list of matches to list rows, each showing two sides (single players, doubles pairs or
 * teams) with names, avatars, credits, score images, a winner badge and schedule text. The
 * constructor fixes the display mode once from the contest's mode. getView reuses recycled rows
 * through ViewHolder, then reorders the sides so the signed-in user's side is drawn on the left,
 * flipping the give-up flags with them. The section callbacks show the section title and new badge
 * only on a section's first row. Click listeners open a name popup, a user page or a user card
 * depending on the contest mode and login state.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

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

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.PopTextViewHelper;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.TeamMemberListActivity;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VsAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
	private Context mContext;
	private List<SectionMatchListItem> mMatchList;
	private LayoutInflater mInflater;

	private GameContest mGameContest;
	private Resources mResources;

	/**
	 * Only two display modes exist: MODE_TEAM when the contest mode is "team", and MODE_PLAYER for
	 * every other mode, including "double" and "single".
	 */
	private static final int MODE_TEAM = 0;
	private static final int MODE_PLAYER = 1;
	private int mContestMode = MODE_PLAYER;
	/**
	 * Names may wrap to two lines in team contests and are limited to one line otherwise; the
	 * constructor sets this and getView applies it to both name views.
	 */
	private int mMaxLines = 1;
	private static final int MAXLINES_FOR_TEAMNAME = 2;
	private static final int MAXLINES_FOR_USERNAME = 1;
	/**
	 * Shown in every avatar slot before any image loads; the constructor replaces it with the team
	 * logo in team contests.
	 */
	private int mDefaultDrawableId = R.drawable.user_default_avatar;

	/**
	 * Appended to a side's name when the match result lists that side as having given up.
	 */
	private static final String GIVEUP_NAME = "(弃权)";
	/**
	 * Shown as the name of a missing side, and used to keep GIVEUP_NAME off such a side.
	 */
	private static final String NULL_NAME = "(轮空)";

	private ImageLoader mImageCacheManager;

	/**
	 * Right or left padding for score images: the normal value for numeric scores, the small value
	 * when a give-up image replaces the score.
	 */
	private int mNormalPadding = 0;
	private int mSmallPadding = 0;

	/**
	 * Shared by every displayImage call in this adapter, so loaded avatars and logos are cached
	 * both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * gameContest must not be null, because its mode is read at once; a null match list becomes an
	 * empty list, so getCount returns 0 instead of throwing.
	 */
	public VsAdapter(Context context, List<SectionMatchListItem> matchList , GameContest gameContest) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);

		this.mResources = context.getResources();

		this.mMatchList = matchList;
		if (mMatchList == null) {
			mMatchList = new ArrayList<SectionMatchListItem>();
		}

		mImageCacheManager = ImageLoader.getInstance();
		
		mGameContest = gameContest;
		if (gameContest.mode.equals("team")) {
			mContestMode = MODE_TEAM;
			mMaxLines = MAXLINES_FOR_TEAMNAME;
			mDefaultDrawableId = R.drawable.team_logo;
		}
		else {
			mContestMode = MODE_PLAYER;
			mMaxLines = MAXLINES_FOR_USERNAME;
		}
		
		// getDimension returns pixels as a float; the cast truncates it, for example 7.5 becomes
		// 7.
		mNormalPadding = (int) mResources.getDimension(R.dimen.points_normal_padding);
		mSmallPadding = (int) mResources.getDimension(R.dimen.points_small_padding);
	}

	public void setTitleVisibility() {

	}

	private PopTextViewHelper mPopTextViewHelper;

	/**
	 * Must be called before any name is tapped, since NameClickListener calls this helper with no
	 * null check.
	 */
	public void setPopTextViewHelper(PopTextViewHelper helper) {
		mPopTextViewHelper = helper;
	}

	public PopTextViewHelper getPopTextViewHelper() {
		return mPopTextViewHelper;
	}

	public int getCount() {
		return mMatchList.size();
	}

	public Object getItem(int position) {
		return mMatchList.get(position);
	}

	/**
	 * The row's position doubles as its id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the list the adapter reads, not a copy, so changes made through it show up in the
	 * rows the adapter builds afterwards.
	 */
	public List<SectionMatchListItem> getList() {
		return mMatchList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Views are inflated and their children looked up only for new rows; recycled rows carry
		// their ViewHolder in the tag, which is also why every image, text and visibility below is
		// reset on each bind.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.vs_section_list_item, parent, false);

			holder = new ViewHolder();
			holder.relative_user_info = (RelativeLayout) view.findViewById(R.id.relative_user_info);
			holder.tv_user_name_credits = (TextView) view.findViewById(R.id.tv_user_name_credits);
			holder.tv_user_job = (TextView) view.findViewById(R.id.tv_user_job);
			holder.tv_user_feature = (TextView) view.findViewById(R.id.tv_user_feature);
			holder.iv_focus = (ImageView) view.findViewById(R.id.iv_focus);

			holder.relative_container = (RelativeLayout) view.findViewById(R.id.relative_container);
			holder.iv_left_user_avatar = (ImageView) view.findViewById(R.id.iv_left_player_head);
			holder.iv_left_user_avatar1 = (ImageView) view.findViewById(R.id.iv_left_player_head1);
			holder.iv_left_user_win = (ImageView) view.findViewById(R.id.iv_left_player_win);
			holder.tv_left_user_name = (TextView) view.findViewById(R.id.tv_left_player_name);
			holder.tv_left_user_credits = (TextView) view.findViewById(R.id.tv_left_player_credits);

			holder.iv_right_user_avatar = (ImageView) view.findViewById(R.id.iv_right_player_head);
			holder.iv_right_user_avatar1 = (ImageView) view.findViewById(R.id.iv_right_player_head1);
			holder.iv_right_user_win = (ImageView) view.findViewById(R.id.iv_right_player_win);
			holder.tv_right_user_name = (TextView) view.findViewById(R.id.tv_right_player_name);
			holder.tv_right_user_credits = (TextView) view.findViewById(R.id.tv_right_player_credits);

			holder.tv_null = (TextView) view.findViewById(R.id.tv_null);

			holder.relative_left_player = (RelativeLayout) view.findViewById(R.id.relative_left_player);
			holder.relative_right_player = (RelativeLayout) view.findViewById(R.id.relative_right_player);

			holder.linear_score_container = (LinearLayout) view.findViewById(R.id.linear_score);
			holder.iv_left_score = (ImageView) view.findViewById(R.id.iv_left_score);
			holder.iv_right_score = (ImageView) view.findViewById(R.id.iv_right_score);

			holder.iv_wait = (ImageView) view.findViewById(R.id.iv_wait);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_match_name = (TextView) view.findViewById(R.id.tv_title);
			holder.iv_isnew = (ImageView) view.findViewById(R.id.iv_isnew);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		SectionMatchListItem item = mMatchList.get(position);
		if (item != null) {
			holder.tv_match_name.setText(item.section);
		}

		// item.match is read with no null check, so every list entry needs a match.
		Date displayDate = item.match.scheduledStartDate;
		if (displayDate != null) {
			// groupRound is stored zero-based and shown one-based: a groupRound of 0 is formatted
			// into R.string.group_round as 1.
			String groupString = mResources.getString(R.string.group_round, item.match.groupRound + 1);
			// The first line holds the start time, for example "2020-05-01 14:30" (kk is a 1-24
			// hour), and the second line holds the round text, the match's display number and the
			// venue.
			String displayString = DateFormat.format("yyyy-MM-dd kk:mm", displayDate) + "\n" + groupString + " " + item.match._displayNumber
					+ " " + item.match.venue;
			holder.tv_time.setText(displayString);
		} else {
			// With no scheduled date, "recorded" shows the finished text and every other status,
			// null included, shows blank.
			if ("recorded".equalsIgnoreCase(item.match.status)) {
				holder.tv_time.setText(R.string.match_finished);
			} else if ("active".equalsIgnoreCase(item.match.status)) {
				String uncfinished = "";
				holder.tv_time.setText(uncfinished);
			} else {
				holder.tv_time.setText("");
			}
		}

		Opponent opponent1 = item.match.opponent1;
		Opponent opponent2 = item.match.opponent2;
		// A copy of the result's give-up flags, because the side swaps below rewrite the flags in
		// place and the match's own result must stay as it is.
		final List<Integer> giveUpList = new ArrayList<Integer>();
		if (item.match.result != null) {
			int giveupSize = item.match.result.giveups.size();
			for (int i = 0; i < giveupSize; i++) {
				giveUpList.add(item.match.result.giveups.get(i));
			}
		}
		/**
		 * 这里我们要确保左右名称正确排序 left区 right区
		 */
		String left = item.match.opponent_one;
		String right = item.match.opponent_two;
		// Reorders the sides so the signed-in user's side is drawn on the left. Give-up flag 1
		// refers to whatever side is on the left and 2 to the right, so every swap also exchanges
		// 1 and 2.
		if (mContestMode == MODE_PLAYER) {
			if (mGameContest.mode.equals("double")) {
				// Swaps only when the signed-in user is one of opponent2's players and is not one
				// of opponent1's (or opponent1 or its user is missing). In doubles both sides need
				// a two-entry players array with users set.
				if (((opponent1 == null || opponent1.user == null) || 
						(opponent1.players[0].user.id != SportsApp.mAppInstance.mAccount.mUser.id && opponent1.players[1].user.id != SportsApp.mAppInstance.mAccount.mUser.id)) && opponent2 != null
						&& opponent2.user != null && (opponent2.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id || opponent2.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)) {
					left = item.match.opponent_two;
					right = item.match.opponent_one;

					int giveupSize = giveUpList.size();
					for (int i = 0; i < giveupSize; i++) {
						// For example flags [1] become [2] after the swap, so the give-up marker
						// follows the original first side onto the right; values other than 1 and
						// 2 are left alone.
						if (giveUpList.get(i) == 1) {
							giveUpList.set(i, 2);
						} else if (giveUpList.get(i) == 2) {
							giveUpList.set(i, 1);
						}
					}
					Opponent tempObj = opponent1;
					opponent1 = opponent2;
					opponent2 = tempObj;
				}
				// 以自己为左
				if (opponent1 != null && opponent1.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
					Opponent temp = opponent1.players[1];
					opponent1.players[1] = opponent1.players[0];
					opponent1.players[0] = temp;
				}

			} else {

				// Singles: swap only when opponent2 is the signed-in user and opponent1 is not, so
				// a match the user does not play keeps its stored order.
				if ((opponent1 == null || opponent1.user == null || opponent1.user.id != SportsApp.mAppInstance.mAccount.mUser.id)
						&& opponent2 != null && opponent2.user != null && opponent2.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
					left = item.match.opponent_two;
					right = item.match.opponent_one;

					int giveupSize = giveUpList.size();
					for (int i = 0; i < giveupSize; i++) {
						if (giveUpList.get(i) == 1) {
							giveUpList.set(i, 2);
						} else if (giveUpList.get(i) == 2) {
							giveUpList.set(i, 1);
						}
					}

					Opponent tempObj = opponent1;
					opponent1 = opponent2;
					opponent2 = tempObj;

				}
			}
			holder.tv_left_user_credits.setVisibility(View.VISIBLE);
			holder.tv_right_user_credits.setVisibility(View.VISIBLE);
		} else {
			// Team contests only check opponent2's member list. If the user is a member, the flags
			// are flipped now and the second swap below puts opponent2 on the left; otherwise the
			// two swaps cancel and the stored order stays, with the flags untouched.
			if (opponent2 != null && ifContainUserInTeam(opponent2.team, SportsApp.mAppInstance.mAccount.mUser.id)) {
				int giveupSize = giveUpList.size();
				for (int i = 0; i < giveupSize; i++) {
					if (giveUpList.get(i) == 1) {
						giveUpList.set(i, 2);
					} else if (giveUpList.get(i) == 2) {
						giveUpList.set(i, 1);
					}
				}
			} else {
				Opponent tempObj = opponent1;
				opponent1 = opponent2;
				opponent2 = tempObj;
			}
			// Stored side names are kept when present; an empty name falls back to the team name,
			// or to colony_name when no team is attached.
			if ((right == null || right.length() <= 0) && opponent1 != null) {
				if (opponent1.team != null) {
					right = opponent1.team.name;
				} else {
					right = opponent1.colony_name;
				}
			}
			if ((left == null || left.length() <= 0) && opponent2 != null) {
				if (opponent2.team != null) {
					left = opponent2.team.name;
				} else {
					left = opponent2.colony_name;
				}
			}

			// Set here for team rows, though the credit views are shown again below and hidden
			// entirely at the end of getView.
			holder.tv_left_user_credits.setVisibility(View.INVISIBLE);
			holder.tv_right_user_credits.setVisibility(View.INVISIBLE);

			// the names above were taken crosswise, so the sides swap to match them
			Opponent tempObj = opponent1;
			opponent1 = opponent2;
			opponent2 = tempObj;
		}

		// 确定左右2个位置的数据
		holder.iv_left_user_avatar.setImageResource(mDefaultDrawableId);
		holder.iv_left_user_avatar1.setImageResource(mDefaultDrawableId);
		holder.tv_left_user_credits.setVisibility(View.VISIBLE);
		holder.iv_left_user_avatar1.setVisibility(View.GONE);
		if (opponent1 != null) {
			String avatarUrl = null;
			int credit = 0;
			// Team rows take the logo and name from the team when one is attached, and otherwise
			// keep the names chosen above.
			if (mContestMode == MODE_TEAM) {
				if (opponent1.team != null) {
					avatarUrl = opponent1.team.logo;
					left = opponent1.team.name;
				}
				credit = opponent1.credit;
				holder.tv_left_user_credits.setText(mResources.getString(R.string.credits, String.valueOf(credit)));
			} else {
				if (mGameContest.mode.equals("double")) {
					holder.iv_left_user_avatar1.setVisibility(View.VISIBLE);
					String avatar1 = opponent1.players[0].avatar;
					// In doubles each avatar's tag holds its player's user id, which
					// AvatarClickListener reads to choose whom to open.
					holder.iv_left_user_avatar1.setTag(opponent1.players[1].user.id);
					holder.iv_left_user_avatar.setTag(opponent1.players[0].user.id);
					if (!TextUtils.isEmpty(avatar1)) {
						mImageCacheManager.displayImage(JSONInterface.avaterPre + avatar1, holder.iv_left_user_avatar, options);
					}
					String avatar2 = opponent1.players[1].avatar;
					if (!TextUtils.isEmpty(avatar2)) {
						mImageCacheManager.displayImage(JSONInterface.avaterPre + avatar2, holder.iv_left_user_avatar1, options);
					}
					int credit1 = opponent1.players[0].credit;
					int credit2 = opponent1.players[1].credit;

					// Doubles show the pair's summed credits; for example player credits of 120
					// and 95 give 215.
					holder.tv_left_user_credits.setText("积分和："+(credit1 + credit2));

					left = NameUtils.getFullName(opponent1.players[0].user) + " + "
							+ NameUtils.getFullName(opponent1.players[1].user);

				} else {
					if (opponent1.user != null) {
						avatarUrl = opponent1.avatar;
						// The signed-in user is labelled with R.string.self instead of a full
						// name; only the left side does this, because the swaps above can only put
						// the user there.
						left = opponent1.user.id == SportsApp.mAppInstance.mAccount.mUser.id ? mResources.getString(R.string.self)
								: NameUtils.getFullName(opponent1.user);
					}
					credit = opponent1.credit;
					holder.tv_left_user_credits.setText(mResources.getString(R.string.credits, String.valueOf(credit)));

					// Tags the avatar with the player's user id; a null user throws here and the
					// exception is swallowed so binding goes on.
					try {
						holder.iv_left_user_avatar.setTag(opponent1.user.id);
					} catch (Exception e) {
					}

				}
			}
			// Avatar paths are relative and prefixed with JSONInterface.avaterPre; when the check
			// fails the default image set above remains.
			if (Utils.ifUrlValid(avatarUrl)) {
				mImageCacheManager.displayImage((JSONInterface.avaterPre + avatarUrl), holder.iv_left_user_avatar, options);
			}
			// A name that UnKnownValue reports as unknown is shown as NULL_NAME, which also keeps
			// GIVEUP_NAME off it below.
			if (UnKnownValue.ifUnknown(left)) {
				left = NULL_NAME;
			}
		} else {
			// With no left side the credit view is hidden and the name always becomes NULL_NAME.
			holder.tv_left_user_credits.setText(NULL_NAME);
			holder.tv_left_user_credits.setVisibility(View.INVISIBLE);
			left = NULL_NAME;
		}
		// 右边2号位置初始化
		holder.iv_right_user_avatar.setImageResource(mDefaultDrawableId);
		holder.tv_right_user_credits.setVisibility(View.VISIBLE);
		holder.iv_right_user_avatar1.setVisibility(View.GONE);
		// Mirrors the left side, with no self label; the default image is reset only on the first
		// right avatar.
		if (opponent2 != null) {
			String rightAvatarUrl = null;
			if (mContestMode == MODE_TEAM) {
				if (opponent2.team != null) {
					rightAvatarUrl = opponent2.team.logo;
					right = opponent2.team.name;
				}
				holder.tv_right_user_credits.setText(mResources.getString(R.string.credits, String.valueOf(opponent2.credit)));
			} else {
				if (mGameContest.mode.equals("double")) {
					holder.iv_right_user_avatar1.setTag(opponent2.players[1].user.id);
					holder.iv_right_user_avatar.setTag(opponent2.players[0].user.id);

					holder.iv_right_user_avatar1.setVisibility(View.VISIBLE);
					String avatar1 = opponent2.players[0].avatar;
					if (!TextUtils.isEmpty(avatar1)) {
						mImageCacheManager.displayImage(JSONInterface.avaterPre + avatar1, holder.iv_right_user_avatar, options);
					}
					String avatar2 = opponent2.players[1].avatar;
					if (!TextUtils.isEmpty(avatar2)) {
						mImageCacheManager.displayImage(JSONInterface.avaterPre + avatar2, holder.iv_right_user_avatar1, options);
					}
					int credit1 = opponent2.players[0].credit;
					int credit2 = opponent2.players[1].credit;
					holder.tv_right_user_credits.setText("积分和："+(opponent2.players[0].credit + opponent2.players[1].credit) + "分");

					right = NameUtils.getFullName(opponent2.players[0].user) + " + " + NameUtils.getFullName(opponent2.players[1].user);
				} else {
					if (opponent2.user != null) {
						rightAvatarUrl = opponent2.avatar;
						right = NameUtils.getFullName(opponent2.user);
					}
					holder.tv_right_user_credits.setText(mResources.getString(R.string.credits, String.valueOf(opponent2.credit)));
				}
			}
			if (Utils.ifUrlValid(rightAvatarUrl)) {
				mImageCacheManager.displayImage(JSONInterface.avaterPre + rightAvatarUrl, holder.iv_right_user_avatar, options);
			}
		} else {
			holder.tv_right_user_credits.setText(NULL_NAME);
			holder.tv_right_user_credits.setVisibility(View.INVISIBLE);
			// Unlike the left side, a missing right side keeps any stored name and falls back to
			// NULL_NAME only when that name is empty.
			if (right == null || right.length() <= 0) {
				right = NULL_NAME;
			}
			try {
				holder.iv_left_user_avatar.setTag(opponent2.user.id);
			} catch (Exception e) {
			}
		}

		// mark the names of the sides that gave up
		final int giveupSize = giveUpList.size();
		for (int i = 0; i < giveupSize; i++) {
			final int giveUpFlag = giveUpList.get(i);
			if (giveUpFlag == 1) {
				if (!left.equals(NULL_NAME) && !left.contains(GIVEUP_NAME)) {
					left += GIVEUP_NAME;
				}
			} else if (giveUpFlag == 2) {
				if (!right.equals(NULL_NAME) && !right.contains(GIVEUP_NAME)) {
					right += GIVEUP_NAME;
				}
			}
		}

		holder.tv_left_user_name.setText(left);
		holder.tv_right_user_name.setText(right);
		holder.tv_left_user_name.setMaxLines(mMaxLines);
		holder.tv_right_user_name.setMaxLines(mMaxLines);
		// Clears the schedule text set above whenever either side, or either side's user, is
		// missing.
		if (opponent1 == null || opponent1.user == null || opponent2 == null || opponent2.user == null) {
			holder.tv_time.setText("");
		}

		// Badges and the empty-slot label start hidden on every bind, and the branches below show
		// only what the match needs.
		holder.iv_left_user_win.setVisibility(View.GONE);
		holder.iv_right_user_win.setVisibility(View.GONE);
		holder.tv_null.setVisibility(View.GONE);

		// By Java precedence this reads (status set and not "recorded") or no result. Such matches
		// show the waiting image; a match with a null status and a result falls through to the
		// later branches.
		if (item.match.status != null && !item.match.status.equalsIgnoreCase("recorded") || item.match.result == null) {
			holder.iv_wait.setVisibility(View.VISIBLE);
			holder.linear_score_container.setVisibility(View.GONE);
		} else if (((opponent1 != null && opponent2 != null) || !giveUpList.isEmpty())) {
			holder.iv_wait.setVisibility(View.GONE);
			holder.linear_score_container.setVisibility(View.VISIBLE);

			int left_score = 0;
			int right_score = 0;
			// Reference equality tells whether the sides were swapped: when opponent1 is still the
			// match's own first opponent its score goes left, otherwise the two final scores trade
			// places.
			if (opponent1 == item.match.opponent1) {
				left_score = item.match.result.opponent1FinalScore;
				right_score = item.match.result.opponent2FinalScore;
			} else {
				left_score = item.match.result.opponent2FinalScore;
				right_score = item.match.result.opponent1FinalScore;
			}

			// Each final score is used directly as an index into GREEN_SCORE_DRAWABLE, so it must
			// lie within that array's bounds.
			holder.iv_left_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[left_score]);
			holder.iv_right_score.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[right_score]);
			holder.iv_left_score.setPadding(0, 0, mNormalPadding, 0);
			holder.iv_right_score.setPadding(mNormalPadding, 0, 0, 0);

			final int giveUpListSize = giveUpList.size();
			for (int i = 0; i < giveUpListSize; i++) {
				final int giveUpFlag = giveUpList.get(i);
				// A give-up replaces that side's score image with green_no_wo_s and uses the small
				// padding.
				if (giveUpFlag == 1) {
					holder.iv_left_score.setImageResource(R.drawable.green_no_wo_s);
					holder.iv_left_score.setPadding(0, 0, mSmallPadding, 0);
				} else if (giveUpFlag == 2) {
					holder.iv_right_score.setImageResource(R.drawable.green_no_wo_s);
					holder.iv_right_score.setPadding(mSmallPadding, 0, 0, 0);
				}
			}

			// The winner badge goes to whichever displayed side has the result's winnerOpponentId,
			// checking the left side first.
			if (opponent1 != null && opponent1.id == item.match.result.winnerOpponentId) {
				holder.iv_left_user_win.setVisibility(View.VISIBLE);
			} else if (opponent2 != null && opponent2.id == item.match.result.winnerOpponentId) {
				holder.iv_right_user_win.setVisibility(View.VISIBLE);
			}

			holder.iv_wait.setVisibility(View.GONE);
			holder.linear_score_container.setVisibility(View.VISIBLE);
		} else {
			// Recorded result with a side missing and no give-ups: scores are hidden and tv_null
			// is shown, though the winner badge is still set.
			holder.iv_wait.setVisibility(View.GONE);
			holder.linear_score_container.setVisibility(View.GONE);
			holder.tv_null.setVisibility(View.VISIBLE);

			if ("recorded".equalsIgnoreCase(item.match.status) && item.match.result != null) {

				if (opponent1 != null && opponent1.id == item.match.result.winnerOpponentId) {
					holder.iv_left_user_win.setVisibility(View.VISIBLE);
				} else if (opponent2 != null && opponent2.id == item.match.result.winnerOpponentId) {
					holder.iv_right_user_win.setVisibility(View.VISIBLE);
				}
			}
		}

		// Team rows never show credits; GONE here overrides every visibility set earlier in this
		// method.
		if (mContestMode == MODE_TEAM) {
			holder.tv_left_user_credits.setVisibility(View.GONE);
			holder.tv_right_user_credits.setVisibility(View.GONE);
		}
		// Names open the popup only outside doubles, where a name is a single person or team; in
		// doubles the second avatars take clicks instead.
		if (!mGameContest.mode.equals("double")) {
			holder.tv_left_user_name.setOnClickListener(new NameClickListener(position, holder.tv_left_user_name));
			holder.tv_right_user_name.setOnClickListener(new NameClickListener(position, holder.tv_right_user_name));
		}else{
			holder.iv_left_user_avatar1.setOnClickListener(new AvatarClickListener(position, opponent1));
			holder.iv_right_user_avatar1.setOnClickListener(new AvatarClickListener(position, opponent2));
		}
		
		// Listeners are rebuilt on every bind so a recycled row never keeps the previous match's
		// opponents.
		holder.iv_left_user_avatar.setOnClickListener(new AvatarClickListener(position, opponent1));
		holder.iv_right_user_avatar.setOnClickListener(new AvatarClickListener(position, opponent2));

		return view;
	}

	/**
	 * Returns true only when the team's member list holds a user with the given id; a null team or
	 * member list gives false.
	 */
	private boolean ifContainUserInTeam(Team team, int userId) {
		boolean flag = false;
		if (team != null) {
			List<User> memberList = team.memberList;
			if (memberList != null) {
				int size = memberList.size();
				for (int i = 0; i < size; i++) {
					User user = memberList.get(i);
					if (user.id == userId) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Shows the tapped name's full text in the shared popup, anchored at the name view's position
	 * in the window.
	 */
	public class NameClickListener implements View.OnClickListener {
		private int position;
		private TextView view;

		public NameClickListener(int position, TextView view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			mPopTextViewHelper.setText(view.getText().toString());
			mPopTextViewHelper.showPopupWindow(location);
		}

	}
	
	/**
	 * In doubles the target comes from the tapped avatar's tag; in singles from the bound
	 * opponent's user; in team contests, or with a null opponent, a tap does nothing.
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private int position = 0;
		private Opponent opp;

		public AvatarClickListener(int position, Opponent opp) {
			this.position = position;
			this.opp = opp;
		}

		@Override
		public void onClick(View v) {

			if (mGameContest.mode.equals("double")) {
				int viewID = v.getId();
				// Only the four avatar views carry user-id tags, so taps from any other view are
				// ignored.
				if (viewID == R.id.iv_left_player_head1 || viewID == R.id.iv_left_player_head
						|| viewID == R.id.iv_right_player_head1 || viewID == R.id.iv_right_player_head) {
					Object tag = v.getTag();
					if (tag != null && tag instanceof Integer) {

						Intent intent = new Intent();
						User user = new User();
						user.id = (Integer) tag;
						// Ids of 0 or less are ignored. A signed-in user tapping their own avatar
						// opens UserInfoActivity with a User holding only that id; any other
						// player, or any tap while signed out, opens the user card.
						if (user.id > 0) {
							intent.setClass(mContext, UserInfoActivity.class);
							Bundle bundle = new Bundle();
							if (SportsApp.mAppInstance.isLogined()) {
								if (SportsApp.mAppInstance.mAccount.mUser.id != user.id) {
									RouterHelper.startUserCardActivity(mContext, String.valueOf(user.id));
									return;
								}
								user.toBundle(bundle, "user");
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} else {
								RouterHelper.startUserCardActivity(mContext, String.valueOf(user.id));
							}
						}

					}
				}

			} else if (mGameContest.mode.equals("single") && opp != null) {
				// Requires the application object to implement AppHelper, or this cast throws.
				final AppHelper helper = (AppHelper) mContext.getApplicationContext();
				helper.jumpToUserInfo(mContext, String.valueOf(opp.user.id));
			}

		}

	}
	
	/**
	 * Opens the team's member list in team contests, passing the team, the contest id and action
	 * 1; in any other mode it opens the opponent's user info. A null opponent does nothing.
	 */
	private void startActivity(Opponent opp, GameContest gameContest) {
		if (opp != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			if (gameContest.mode.equals("team")) {
				intent.setClass(mContext, TeamMemberListActivity.class);
				opp.team.toBundle(bundle, "team");
				bundle.putInt("contest_id", gameContest.id);
				bundle.putInt("action", 1);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			} else {

				final AppHelper helper = (AppHelper) mContext.getApplicationContext();
				helper.jumpToUserInfo(mContext, String.valueOf(opp.user.id));

			}

		}
	}

	@Override
	public void ifFirstPositionInSection(View view, int position, boolean isFirst) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (isFirst) {
			holder.tv_match_name.setVisibility(View.VISIBLE);

		} else {
			holder.tv_match_name.setVisibility(View.GONE);
			holder.iv_isnew.setVisibility(View.GONE);
		}
		// The new badge needs both a new match and a visible title, so at most the first row of a
		// section shows it.
		if (mMatchList.get(position).match.isNew && holder.tv_match_name.getVisibility() == View.VISIBLE) {
			holder.iv_isnew.setVisibility(View.VISIBLE);
		} else {
			holder.iv_isnew.setVisibility(View.GONE);
		}
	}

	@Override
	public void ifLastPositionInSection(View view, int position, boolean isLast) {
		// 末尾不出现内容
	}

	/**
	 * Child views are looked up once at inflation and reused on every later bind of the same row.
	 */
	public class ViewHolder {
		public RelativeLayout relative_user_info;
		public TextView tv_user_name_credits;
		public TextView tv_user_job;
		public TextView tv_user_feature;
		public ImageView iv_focus;

		public RelativeLayout relative_container;
		public ImageView iv_left_user_avatar;
		public ImageView iv_left_user_avatar1;
		public ImageView iv_left_user_win;
		public TextView tv_left_user_name;
		public TextView tv_left_user_credits;

		public ImageView iv_right_user_avatar;
		public ImageView iv_right_user_avatar1;
		public ImageView iv_right_user_win;
		public TextView tv_right_user_name;
		public TextView tv_right_user_credits;

		public TextView tv_null;// 轮空情况

		public RelativeLayout relative_left_player;
		public RelativeLayout relative_right_player;
		public LinearLayout linear_score_container;
		public ImageView iv_left_score;
		public ImageView iv_right_score;
		public ImageView iv_wait;// 状态

		public TextView tv_time;
		public TextView tv_match_name;
		public ImageView iv_isnew;
	}

}
