/*
 * Lets the user drag members of two teams from their lists onto position slots. A long click on a
 * list item fills one shared floating item view with that member and lays it at the item's window
 * position, shifted up by the status bar height. It then attaches a TouchMoveListener whose bounds
 * are that team's half of the screen. While dragging, the slot the view overlaps is highlighted.
 * On release, the view is animated onto that slot's top-left corner, or hidden if it overlaps
 * none. mIsMoving blocks new drags until the animation ends or a drop misses, and parse must run
 * before initData because initData reads mSectionMatch.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.activities.utils.TouchMoveListener;
import com.eldarix.happypingpang.android.adapter.UserAdapter;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MovableUser;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamVsSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TeamVsSettingActivity";

	private Activity mActivity;

	private TextView mTextView_Cancel, mTextView_Submit;

	private TextView mTextView_Title;

	/**
	 * Built from the intent extras; the ids of its match's opponent1 and opponent2 teams decide
	 * which side's slot list a dragged member is matched against.
	 */
	private SectionMatchListItem mSectionMatch;

	/**
	 * One floating view reused for every drag; its tag holds the MovableUser it currently shows,
	 * and refreshPosition and getIntersectedPosition read that tag.
	 */
	private View mView_MovableUserItem;

	// user item's head, name and credits TextView in mView_MovableUserItem
	private ImageView mImageView_MovableUserHead;

	private TextView mTextView_MovableUserName, mTextView_MovableUserCredits;

	private ImageLoader mImageCacheManager;

	/**
	 * Slot TextViews in the fixed order a, b, c, d, e and x, y, z, u, v; getIntersectedPosition
	 * scans them in this order, so the first overlapping slot wins.
	 */
	private List<TextView> mLeftPositionList, mRightPositionList;

	// position views of the left team
	private FrameLayout mFrameLayout_RoundA, mFrameLayout_RoundB,
			mFrameLayout_RoundC, mFrameLayout_RoundD, mFrameLayout_RoundE;

	// position views of the right team
	private FrameLayout mFrameLayout_RoundX, mFrameLayout_RoundY,
			mFrameLayout_RoundZ, mFrameLayout_RoundU, mFrameLayout_RoundV;

	private TextView mTextView_LeftTeamName, mTextView_RightTeamName;

	private ListView mListView_LeftTeam, mListView_RightTeam;

	// touch listeners set on the movable view when dragging a member of the
	// left or right team
	private TouchMoveListener mLeftTeamMemberTouchListener,
			mRightTeamMemberTouchListener;

	/**
	 * Static, so it is shared by every instance of this activity; it is subtracted from window y
	 * coordinates when a drag starts.
	 */
	private static int mStatusbarHeight = 0;

	/**
	 * Set true by onMoveStart and cleared only when the drop animation ends or a drop misses every
	 * slot; both long click handlers do nothing while it is true.
	 */
	private boolean mIsMoving = false;

	/**
	 * Avatar images shown on the floating view are cached both in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * ***************************************************************************
	 * Animation
	 */
	private Animation mLeftMemberVsPositionInSelectedAnimation,
			mRightMemberVsPositionInSelectedAnimation;

	/** Animation listener using to listener animations in this activity */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Lays the item out on the target slot, then replaces the fill-after translation with a
			// zero-offset one. Clearing mIsMoving lets the next long click on either list start a
			// new drag.
			TextView tvPosition = getIntersectedPosition();
			// Null when the view's layout bounds overlap no visible slot; then only the animation
			// reset below happens.
			if (tvPosition != null) {
				int width = mView_MovableUserItem.getWidth();
				int height = mView_MovableUserItem.getHeight();
				// The TranslateAnimation only shifted where the view was drawn, so its real bounds
				// are moved onto the slot here before the fill-after animation is dropped.
				mView_MovableUserItem.layout(tvPosition.getLeft(),
						tvPosition.getTop(), tvPosition.getLeft() + width,
						tvPosition.getTop() + height);
			}
			// Replacing the fill-after animation with a zero offset stops the old translation from
			// being drawn on top of the new layout position, which would shift the view a second
			// time by the same delta.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
			mView_MovableUserItem.setAnimation(anim);
			mIsMoving = false;
		}

	};

	/**
	 * END Animation
	 * ************************************************************
	 * ***************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_vs_setting);
		mActivity = this;
		// init needs the content view set above, because findViews looks up views from it.
		init();
	}

	/**
	 * Order matters: views must be found before listeners are attached to them, and parse must
	 * fill mSectionMatch before initData reads it. The status bar height is also read before any
	 * long click can use it.
	 */
	private void init() {
		findViews();
		setListeners();
		parse();
		mStatusbarHeight = getStatusBarHeight(mActivity);
		mImageCacheManager = ImageLoader.getInstance();
		initData();
	}

	private void findViews() {
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.title_member_vs_setting);
		mTextView_Title.setSelected(true);
		/******************************* Left Team **************************************************/
		mFrameLayout_RoundA = (FrameLayout) findViewById(R.id.frame_round_a);
		mFrameLayout_RoundB = (FrameLayout) findViewById(R.id.frame_round_b);
		mFrameLayout_RoundC = (FrameLayout) findViewById(R.id.frame_round_c);
		mFrameLayout_RoundD = (FrameLayout) findViewById(R.id.frame_round_d);
		mFrameLayout_RoundE = (FrameLayout) findViewById(R.id.frame_round_e);

		/******************************* Right Team **************************************************/
		mFrameLayout_RoundX = (FrameLayout) findViewById(R.id.frame_round_x);
		mFrameLayout_RoundY = (FrameLayout) findViewById(R.id.frame_round_y);
		mFrameLayout_RoundZ = (FrameLayout) findViewById(R.id.frame_round_z);
		mFrameLayout_RoundU = (FrameLayout) findViewById(R.id.frame_round_u);
		mFrameLayout_RoundV = (FrameLayout) findViewById(R.id.frame_round_v);

		/*************** get position TextView of all team member positions *****************/
		TextView tv_a = (TextView) findViewById(R.id.tv_round_a);
		TextView tv_b = (TextView) findViewById(R.id.tv_round_b);
		TextView tv_c = (TextView) findViewById(R.id.tv_round_c);
		TextView tv_d = (TextView) findViewById(R.id.tv_round_d);
		TextView tv_e = (TextView) findViewById(R.id.tv_round_e);

		TextView tv_x = (TextView) findViewById(R.id.tv_round_x);
		TextView tv_y = (TextView) findViewById(R.id.tv_round_y);
		TextView tv_z = (TextView) findViewById(R.id.tv_round_z);
		TextView tv_u = (TextView) findViewById(R.id.tv_round_u);
		TextView tv_v = (TextView) findViewById(R.id.tv_round_v);

		/*********************************** List of left team member positions ******************************************/
		mLeftPositionList = new ArrayList<TextView>();
		mLeftPositionList.add(tv_a);
		mLeftPositionList.add(tv_b);
		mLeftPositionList.add(tv_c);
		mLeftPositionList.add(tv_d);
		mLeftPositionList.add(tv_e);

		/*********************************** List of right team member positions ******************************************/
		mRightPositionList = new ArrayList<TextView>();
		mRightPositionList.add(tv_x);
		mRightPositionList.add(tv_y);
		mRightPositionList.add(tv_z);
		mRightPositionList.add(tv_u);
		mRightPositionList.add(tv_v);

		/************************************ get ListView of team member list ************************************/
		mListView_LeftTeam = (ListView) findViewById(R.id.lv_left_team_member_list);
		mListView_RightTeam = (ListView) findViewById(R.id.lv_right_team_member_list);

		/*************************************** Team Name Text View **************************************************/
		mTextView_LeftTeamName = (TextView) findViewById(R.id.tv_left_team_name);
		mTextView_RightTeamName = (TextView) findViewById(R.id.tv_right_team_name);

		mView_MovableUserItem = findViewById(R.id.view_movable_useritem);
		mImageView_MovableUserHead = (ImageView) findViewById(R.id.iv_user_head);
		mTextView_MovableUserName = (TextView) findViewById(R.id.tv_user_name);
		mTextView_MovableUserCredits = (TextView) findViewById(R.id.tv_user_credits);
	}

	/**
	 * Setting Listeners
	 */
	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);

		mListView_LeftTeam
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// process only when not moving
						if (!mIsMoving) {
							UserAdapter adapter = (UserAdapter) parent
									.getAdapter();
							User member = (User) adapter.getItem(position);
							// Marks the pressed member in the adapter, and the refresh redraws the
							// list to show it.
							adapter.setSelectedUser(member.id);
							adapter.notifyDataSetChanged();
							// The left listener carries the left half-screen bounds, so dragging
							// this member uses them.
							mView_MovableUserItem
									.setOnTouchListener(mLeftTeamMemberTouchListener);
							MovableUser user = new MovableUser();
							user.user = member;
							// teamId records which side the member came from; the slot lookups
							// compare it with the match's team ids.
							user.teamId = mSectionMatch.match.opponent1.team.id;

							int[] startCoordinate = new int[2];
							view.getLocationInWindow(startCoordinate);
							// For example, an item at window (40, 300) with a 50 pixel status bar
							// places the floating view at (40, 250).
							startCoordinate[1] -= mStatusbarHeight;

							// The view's content and tag must be set before it is shown and laid
							// out, so the move callbacks see the right MovableUser.
							setUserItem(user);
							onMove(startCoordinate);
						}
						// Returning true consumes the long click, including when a drag is already
						// running and nothing was done.
						return true;
					}
				});

		mListView_RightTeam
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Mirrors the left handler, using opponent2's team id and the right-half
						// listener.
						if (!mIsMoving) {
							UserAdapter adapter = (UserAdapter) parent
									.getAdapter();
							User member = (User) adapter.getItem(position);
							adapter.setSelectedUser(member.id);
							adapter.notifyDataSetChanged();
							mView_MovableUserItem
									.setOnTouchListener(mRightTeamMemberTouchListener);
							MovableUser user = new MovableUser();
							user.user = member;
							user.teamId = mSectionMatch.match.opponent2.team.id;

							int[] startCoordinate = new int[2];
							view.getLocationInWindow(startCoordinate);
							startCoordinate[1] -= mStatusbarHeight;

							setUserItem(user);
							onMove(startCoordinate);
							// Lays the view out again with the same measured size and start
							// coordinate that onMove just used.
							int width = mView_MovableUserItem.getMeasuredWidth();
							int height = mView_MovableUserItem
									.getMeasuredHeight();
							Log.i(TAG, "&&&& startCoordinate: x ="
									+ startCoordinate[0] + ", y = "
									+ startCoordinate[1]);
							mView_MovableUserItem.layout(startCoordinate[0],
									startCoordinate[1], startCoordinate[0]
											+ width, startCoordinate[1]
											+ height);
						}
						return true;
					}
				});

		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// For a 1080 pixel wide screen, middle is 540: left team bounds are 0 to 540 and right
		// team bounds are 540 to 1080.
		int middle = screenWidth / 2;

		mLeftTeamMemberTouchListener = new TouchMoveListener(mActivity,
				new TouchMoveListener.MoveCallback() {

					@Override
					public void onMoveStart() {
						mIsMoving = true;
					}

					@Override
					public void onMoveEnd() {
						// Called when the touch drag finishes, to snap the view onto a slot or
						// hide it.
						moveWithAnimation();
					}

					@Override
					public void onMove() {
						// Clears every slot on this side first, so that only the slot overlapped
						// at this moment stays highlighted.
						refreshPosition();
						TextView tvPosition = getIntersectedPosition();
						if (tvPosition != null) {
							tvPosition.setSelected(true);
						}
					}
				});
		mLeftTeamMemberTouchListener.setleftBound(0);
		mLeftTeamMemberTouchListener.setRightBound(middle);

		mRightTeamMemberTouchListener = new TouchMoveListener(mActivity,
				new TouchMoveListener.MoveCallback() {

					@Override
					public void onMoveStart() {
						mIsMoving = true;
					}

					@Override
					public void onMoveEnd() {
						moveWithAnimation();
					}

					@Override
					public void onMove() {
						refreshPosition();
						TextView tvPosition = getIntersectedPosition();
						if (tvPosition != null) {
							tvPosition.setSelected(true);
						}
					}
				});
		mRightTeamMemberTouchListener.setleftBound(middle);
		mRightTeamMemberTouchListener.setRightBound(screenWidth);
	}

	/**
	 * Deselects each slot on the dragged member's side. Any teamId other than opponent2's id uses
	 * the left list, and nothing happens when the view has no tag.
	 */
	private void refreshPosition() {
		TextView tvPosition;
		MovableUser user = (MovableUser) mView_MovableUserItem.getTag();
		if (user != null) {
			List<TextView> list = mLeftPositionList;
			if (user.teamId == mSectionMatch.match.opponent2.team.id) {
				list = mRightPositionList;
			}
			for (int i = 0, size = list.size(); i < size; i++) {
				tvPosition = list.get(i);
				tvPosition.setSelected(false);
			}
		}
	}

	/**
	 * Hit test on layout bounds, not on any animated offset. Only VISIBLE slots count, and the
	 * first one in list order is returned. Rect.intersects needs real overlap, so a view whose
	 * right edge is 250 does not hit a slot whose left edge is 250, but a right edge of 251 does.
	 */
	private TextView getIntersectedPosition() {
		View movableView = mView_MovableUserItem;

		int movableViewLeft = movableView.getLeft();
		int movableViewTop = movableView.getTop();
		int movableViewRight = movableView.getRight();
		int movableViewBottom = movableView.getBottom();

		MovableUser user = (MovableUser) (movableView.getTag());
		if (user != null) {
			List<TextView> list;
			// Here the test is on opponent1: any other teamId falls through to the right slot
			// list.
			if (user.teamId == mSectionMatch.match.opponent1.team.id) {
				list = mLeftPositionList;
			} else {
				list = mRightPositionList;
			}

			TextView tvPosition;
			for (int i = 0, size = list.size(); i < size; i++) {
				tvPosition = list.get(i);
				if (tvPosition.getVisibility() == View.VISIBLE) {
					int positionLeft = tvPosition.getLeft();
					int positionTop = tvPosition.getTop();
					int positionRight = tvPosition.getRight();
					int positionBottom = tvPosition.getBottom();

					if (Rect.intersects(new Rect(movableViewLeft,
							movableViewTop, movableViewRight,
							movableViewBottom), new Rect(positionLeft,
							positionTop, positionRight, positionBottom))) {
						return tvPosition;
					}
				}
			}
		}

		return null;
	}

	/**
	 * On release, the view is either animated to an overlapped slot or hidden. In both cases
	 * mIsMoving is cleared only once the view has settled.
	 */
	private void moveWithAnimation() {
		TextView tvPosition = getIntersectedPosition();
		View moveView = mView_MovableUserItem;
		if (tvPosition != null) {
			int fromXType = TranslateAnimation.ABSOLUTE;
			int toXType = TranslateAnimation.ABSOLUTE;
			int fromYType = TranslateAnimation.ABSOLUTE;
			int toYType = TranslateAnimation.ABSOLUTE;

			int defaultLeft = 0;
			int defaultTop = 0;

			// move mView_MovableUserItem onto the top-left corner of the
			// target position view
			int fromX = moveView.getLeft();
			int toX = tvPosition.getLeft();

			int fromY = moveView.getTop();
			int toY = tvPosition.getTop();

			int fromXDelta = defaultLeft;
			int toXDelta = toX - fromX;
			int fromYDelta = defaultTop;
			// Deltas are relative to the current layout. For example, a view at (120, 400) dropped
			// on a slot at (200, 380) animates from offset (0, 0) to (80, -20).
			int toYDelta = toY - fromY;

			int duration = getResources().getInteger(R.integer.anim_duration);
			TranslateAnimation animation = new TranslateAnimation(fromXType,
					fromXDelta, toXType, toXDelta, fromYType, fromYDelta,
					toYType, toYDelta);
			animation.setDuration(duration);
			// Fill-after keeps the view drawn at the slot until onAnimationEnd moves its real
			// bounds there.
			animation.setFillAfter(true);
			animation.setAnimationListener(mAnimationListener);

			// The listener is attached before starting, so onAnimationEnd fires once and clears
			// mIsMoving.
			moveView.startAnimation(animation);
		} else {
			// A drop that overlaps no slot hides the view. The flag is cleared here because no
			// animation will end to clear it.
			moveView.setVisibility(View.INVISIBLE);
			mIsMoving = false;
		}
	}

	/**
	 * Obtain status bar's height
	 * 
	 * @param context
	 *            context used to read the resources
	 * @return the current status bar's height, 0 if unknown
	 */
	public int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimen named status_bar_height; getIdentifier returns 0 when it is
		// not found, and the height then stays 0.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Reads the match under the extras key "match111". mSectionMatch stays null when the activity
	 * has no intent.
	 */
	private void parse() {
		final Intent intent = getIntent();
		if (intent != null) {
			mSectionMatch = SectionMatchListItem
					.createFromBundle(intent.getExtras(), "match111");
		}
	}

	/**
	 * Shows both team names and gives each list its own UserAdapter over that team's member list,
	 * so the long click handlers can cast their adapters to UserAdapter.
	 */
	private void initData() {
		Match match = mSectionMatch.match;
		mTextView_LeftTeamName.setText(match.opponent_one);
		mTextView_RightTeamName.setText(match.opponent_two);

		UserAdapter leftAdapter = new UserAdapter(mActivity,
				match.opponent1.team.memberList);
		mListView_LeftTeam.setAdapter(leftAdapter);

		UserAdapter rightAdapter = new UserAdapter(mActivity,
				match.opponent2.team.memberList);
		mListView_RightTeam.setAdapter(rightAdapter);
	}

	/**
	 * Fills the floating view with the member's full name, credit amount and avatar. The tag is
	 * stored last, so the move callbacks read this member.
	 */
	private void setUserItem(MovableUser user) {
		User member = user.user;
		mTextView_MovableUserName.setText(NameUtils.getFullName(member));
		mTextView_MovableUserCredits.setText(getResources().getString(
				R.string.credits2, member.credit.amount));
		String url = member.profile.avatar;
		// A URL that passes Utils.ifUrlValid is loaded through the ImageLoader with the cache
		// options; otherwise the bundled default avatar is shown.
		if (Utils.ifUrlValid(url)) {
			mImageCacheManager.displayImage(url, mImageView_MovableUserHead,
					options);
		} else {
			mImageView_MovableUserHead
					.setImageResource(R.drawable.user_default_avatar);
		}
		mView_MovableUserItem.setTag(user);
	}

	/**
	 * Makes the floating view visible and lays it out with its measured width and height, with its
	 * top-left corner at startCoordinate.
	 */
	private void onMove(int[] startCoordinate) {
		mView_MovableUserItem.setVisibility(View.VISIBLE);
		int width = mView_MovableUserItem.getMeasuredWidth();
		int height = mView_MovableUserItem.getMeasuredHeight();
		Log.i(TAG, "&&&& startCoordinate: x =" + startCoordinate[0] + ", y = "
				+ startCoordinate[1]);
		mView_MovableUserItem.layout(startCoordinate[0], startCoordinate[1],
				startCoordinate[0] + width, startCoordinate[1] + height);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
