/*
 * Lets the user drag a member of either team onto one of five position slots on that team's side
 * of the screen. Long-pressing a row fills a shared floating item with that member and places it
 * over the row. It also binds a touch listener whose bounds cover that team's half. While
 * dragging, each move clears that side's highlights and highlights the first visible slot the item
 * overlaps. On release the item animates onto that slot and is laid out there, or is hidden if no
 * slot overlaps. The item's tag holds the dragged MovableUser, whose team id decides which side's
 * slots are checked.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.TouchMoveListener;
import com.eldarix.happypingpang.oldandroid.adapter.UserAdapter;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MovableUser;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamVsSettingActivity extends Activity implements View.OnClickListener{

	private static final String TAG = TeamVsSettingActivity.class.getSimpleName();
	
	/**
	 * Static, so every instance shares it. It is set in init and subtracted from window y
	 * coordinates before they are used as layout positions for the floating item.
	 */
	private static int mStatusbarHeight;
	
	private Activity mActivity;
	
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;
	private TextView mTextView_Title;
	
	private FrameLayout mFrameLayout_RoundA;
	private FrameLayout mFrameLayout_RoundB;
	private FrameLayout mFrameLayout_RoundC;
	private FrameLayout mFrameLayout_RoundD;
	private FrameLayout mFrameLayout_RoundE;
	private FrameLayout mFrameLayout_RoundU;
	private FrameLayout mFrameLayout_RoundV;
	private FrameLayout mFrameLayout_RoundX;
	private FrameLayout mFrameLayout_RoundY;
	private FrameLayout mFrameLayout_RoundZ;
	
	private ListView mListView_LeftTeam;
	private ListView mListView_RightTeam;
	private TextView mTextView_LeftTeamName;
	private TextView mTextView_RightTeamName;
	
	private View mView_MovableUserItem;
	private ImageView mImageView_MovableUserHead;
	private TextView mTextView_MovableUserName;
	private TextView mTextView_MovableUserCredits;
	
	private ImageLoader mImageCacheManager;
	
	/**
	 * Slots in order a to e on the left and x, y, z, u, v on the right. The order matters because
	 * getIntersectedPosition returns the first overlapping visible slot.
	 */
	private List<TextView> mLeftPositionList;
	private List<TextView> mRightPositionList;
	
	/**
	 * Read from the intent in parse. initData and every team-id comparison dereference it, so the
	 * intent must carry it.
	 */
	private SectionMatchListItem mSectionMatch;
	
	private Animation mLeftMemberVsPositionInSelectedAnimation;
	private Animation mRightMemberVsPositionInSelectedAnimation;
	
	/**
	 * Set true by a touch listener's move start and cleared when the drop finishes, either at
	 * animation end or at once when no slot is hit. Long-presses that arrive meanwhile are
	 * ignored.
	 */
	private boolean mIsMoving = false;

	private TouchMoveListener mLeftTeamMemberTouchListener;
	private TouchMoveListener mRightTeamMemberTouchListener;
	/**
	 * Avatars for the floating item are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_vs_setting);
		mActivity = this;
		init();
	}// end of onCreate
	@Override
	protected void onStart() {
		super.onStart();
		
	}// end of onStart
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}// end of onDestroy	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}// end of onBackPressed

	/**
	 * Initialize the object.
	 */
	private void init() {
		// The order is needed. findViews must run before setListeners, which attaches listeners to
		// the found views. parse must run before initData, which reads mSectionMatch. The status
		// bar height is stored before any long-press can use it.
		findViews();
		setListeners();
		parse();
		
		mStatusbarHeight = this.getStatusBarHeight(mActivity);
		
		mImageCacheManager = ImageLoader.getInstance();
		initData();
	}// end of init()
	
	/**
	 * Initialize the views in the activity.
	 */
	private void findViews() {
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Title  = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.title_member_vs_setting);
		mTextView_Title.setSelected(true);
		
		mFrameLayout_RoundA = (FrameLayout) findViewById(R.id.frame_round_a);
		mFrameLayout_RoundB = (FrameLayout) findViewById(R.id.frame_round_b);
		mFrameLayout_RoundC = (FrameLayout) findViewById(R.id.frame_round_c);
		mFrameLayout_RoundD = (FrameLayout) findViewById(R.id.frame_round_d);
		mFrameLayout_RoundE = (FrameLayout) findViewById(R.id.frame_round_e);
		
		mFrameLayout_RoundX = (FrameLayout) findViewById(R.id.frame_round_x);
		mFrameLayout_RoundY = (FrameLayout) findViewById(R.id.frame_round_y);
		mFrameLayout_RoundZ = (FrameLayout) findViewById(R.id.frame_round_z);
		mFrameLayout_RoundU = (FrameLayout) findViewById(R.id.frame_round_u);
		mFrameLayout_RoundV = (FrameLayout) findViewById(R.id.frame_round_v);
		
		TextView tv_round_a = (TextView) findViewById(R.id.tv_round_a);
		TextView tv_round_b = (TextView) findViewById(R.id.tv_round_b);
		TextView tv_round_c = (TextView) findViewById(R.id.tv_round_c);
		TextView tv_round_d = (TextView) findViewById(R.id.tv_round_d);
		TextView tv_round_e = (TextView) findViewById(R.id.tv_round_e);
		
		TextView tv_round_x = (TextView) findViewById(R.id.tv_round_x);
		TextView tv_round_y = (TextView) findViewById(R.id.tv_round_y);
		TextView tv_round_z = (TextView) findViewById(R.id.tv_round_z);
		TextView tv_round_u = (TextView) findViewById(R.id.tv_round_u);
		TextView tv_round_v = (TextView) findViewById(R.id.tv_round_v);
		
		mLeftPositionList = new ArrayList<TextView>();
		mLeftPositionList.add(tv_round_a);
		mLeftPositionList.add(tv_round_b);
		mLeftPositionList.add(tv_round_c);
		mLeftPositionList.add(tv_round_d);
		mLeftPositionList.add(tv_round_e);
		
		mRightPositionList = new ArrayList<TextView>();
		mRightPositionList.add(tv_round_x);
		mRightPositionList.add(tv_round_y);
		mRightPositionList.add(tv_round_z);
		mRightPositionList.add(tv_round_u);
		mRightPositionList.add(tv_round_v);
		
		mListView_LeftTeam  = (ListView) findViewById(R.id.lv_left_team_member_list);
		mListView_RightTeam = (ListView) findViewById(R.id.lv_right_team_member_list);
		
		mTextView_LeftTeamName  = (TextView) findViewById(R.id.tv_left_team_name);
		mTextView_RightTeamName = (TextView) findViewById(R.id.tv_right_team_name);
		
		// One floating item is reused for every drag; setUserItem refills it and replaces its tag
		// each time.
		mView_MovableUserItem        = findViewById(R.id.view_movable_useritem);
		mImageView_MovableUserHead   = (ImageView) findViewById(R.id.iv_user_head);
		mTextView_MovableUserName    = (TextView) findViewById(R.id.tv_user_name);
		mTextView_MovableUserCredits = (TextView) findViewById(R.id.tv_user_credits);
	}// end of findViews()
	
	/**
	 * Set listeners to the widgets.
	 */
	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		
		// Starts a drag from the left list. It marks the row selected in its adapter and binds the
		// left listener to the floating item. It tags the item with the member and team one's id,
		// then lays the item out over the pressed row. Returning true consumes the long press.
		mListView_LeftTeam.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A drag is already in progress, so the press is consumed without starting
				// another.
				if (mIsMoving) {
					return true;
				}//end of if
				
				UserAdapter adapter = (UserAdapter) parent.getAdapter();
				User user = (User) adapter.getItem(position);
				
				adapter.setSelectedUser(user.id);
				adapter.notifyDataSetChanged();
				
				// The listener is attached per long-press rather than once, so the drag uses the
				// bounds of the side the member came from.
				mView_MovableUserItem.setOnTouchListener(mLeftTeamMemberTouchListener);
				
				MovableUser movableUser = new MovableUser();
				movableUser.user = user;
				movableUser.teamId = mSectionMatch.match.opponent1.team.id;
				
				int[] startCoordinate = new int[2];
				view.getLocationInWindow(startCoordinate);
				
				// Window coordinates include the status bar. For example, a row at window y 400
				// with a 72 px status bar places the item at y 328.
				startCoordinate[1] = startCoordinate[1] - mStatusbarHeight;
				setUserItem(movableUser);
				onMove(startCoordinate);
				
				return true;
			}
		});
		
		// Mirrors the left handler, but uses the right listener and team two's id.
		mListView_RightTeam.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIsMoving) {
					return true;
				}// end of if
				
				UserAdapter adapter = (UserAdapter) parent.getAdapter();
				User user = (User) adapter.getItem(position);
				
				adapter.setSelectedUser(user.id);
				adapter.notifyDataSetChanged();
				
				mView_MovableUserItem.setOnTouchListener(mRightTeamMemberTouchListener);
				
				MovableUser movableUser = new MovableUser();
				movableUser.user = user;
				movableUser.teamId = mSectionMatch.match.opponent2.team.id;
				
				int[] startCoordinate = new int[2];
				view.getLocationInWindow(startCoordinate);
				
				startCoordinate[1] = startCoordinate[1] - mStatusbarHeight;
				setUserItem(movableUser);
				onMove(startCoordinate);
				
				int itemWidth  = mView_MovableUserItem.getMeasuredWidth();
				int itemHeight = mView_MovableUserItem.getMeasuredHeight();
				Log.i(TAG, "&&&& startCoordinate: x =" + startCoordinate[0] + ", y = " + startCoordinate[1]);
				mView_MovableUserItem.layout(startCoordinate[0], startCoordinate[1], 
							startCoordinate[0] + itemWidth, startCoordinate[1] + itemHeight);
				
				return true;
			}
		});
		
		// Half the screen width splits the two sides. For example, 1080 px gives 540, so the left
		// listener gets bounds 0 to 540 and the right one 540 to 1080.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int dividerPosition = width / 2;
		
		// Both listeners share the same callbacks and differ only in their bounds. Move start sets
		// mIsMoving, each move refreshes the highlight, and move end hands off to
		// moveWithAnimation.
		mLeftTeamMemberTouchListener = new TouchMoveListener(mActivity, 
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
						// Clearing first keeps at most one slot selected, since only one
						// intersected slot is highlighted per move.
						refreshPosition();	// clear the selection.
						
						TextView textView = getIntersectedPosition();
						if (null != textView) {
							// Highlight the intersected position.
							textView.setSelected(true);
						}// end of if
					}
				});
		mLeftTeamMemberTouchListener.setleftBound(0);
		mLeftTeamMemberTouchListener.setRightBound(dividerPosition);
		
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
						refreshPosition();	// clear the selection.
						
						TextView textView = getIntersectedPosition();
						if (null != textView) {
							// If the item exists, highlight it.
							textView.setSelected(true);
						}// end of if
					}
				});
		mRightTeamMemberTouchListener.setleftBound(dividerPosition);
		mRightTeamMemberTouchListener.setRightBound(width);
	}// end of setListeners()
	
	/**
	 * Deselects every slot on the dragged member's side. The side is the right list when the tag's
	 * team id equals team two's id, and the left list otherwise.
	 */
	private void refreshPosition() {
		MovableUser movableUser = (MovableUser) mView_MovableUserItem.getTag();
		// No tag means no member has been long-pressed yet, so there is nothing to clear.
		if (null == movableUser) {
			return;
		}// end of if
		
		List<TextView> scaleTextViewList = mLeftPositionList;
		if (movableUser.teamId == mSectionMatch.match.opponent2.team.id) {
			scaleTextViewList = mRightPositionList;
		}// end of if
		
		int count = scaleTextViewList.size();
		for (int i = 0; i < count; i++) {
			scaleTextViewList.get(i).setSelected(false);
		}// end of for
	}// end of refreshPosition()
	
	/**
	 * Compares the floating item's current layout bounds with each visible slot on the dragged
	 * member's side and returns the first overlap. It returns null when nothing overlaps or no
	 * member is tagged. The side is the left list for team one's id, and the right list otherwise.
	 */
	private TextView getIntersectedPosition() {
		View movableUserItem = mView_MovableUserItem;
		
		int MovableUserItemLeft   = movableUserItem.getLeft();
		int MovableUserItemTop    = movableUserItem.getTop();
		int MovableUserItemRight  = movableUserItem.getRight(); 
		int MovableUserItemBottom = movableUserItem.getBottom();
		
		MovableUser movableUser = (MovableUser) movableUserItem.getTag();
		if (null == movableUser) {
			return null;
		}// end of if
		
		List<TextView> scaleTextViewList;
		if (movableUser.teamId == mSectionMatch.match.opponent1.team.id) {
			scaleTextViewList = mLeftPositionList;
		} else {
			scaleTextViewList = mRightPositionList;
		}// end of if - else
		
		int count = scaleTextViewList.size();
		for (int i = 0; i < count; i++) {
			TextView textView = scaleTextViewList.get(i);
			// Hidden or gone slots are skipped, so they can never be highlighted or receive a
			// drop.
			if (textView.getVisibility() != View.VISIBLE) {
				continue;
			}// end of if
			
			int textViewLeft   = textView.getLeft();
			int textViewTop    = textView.getTop();
			int textViewRight  = textView.getRight();
			int textViewBottom = textView.getBottom();
			
			// This is a strict overlap on both axes, so touching edges do not count. For example,
			// an item spanning x 100 to 200 and a slot spanning 200 to 300 do not intersect,
			// because 200 < 200 fails.
			boolean intersect = (MovableUserItemLeft < textViewRight && textViewLeft < MovableUserItemRight)
				&& (MovableUserItemTop < textViewBottom && textViewTop < MovableUserItemBottom);
			
			if (intersect) {
				return textView;
			}// end of if
		}// end of for
		
		return null;
	}// end of getIntersectedPosition()
	
	/**
	 * Move the movable user item onto the intersected position with an animation.
	 */
	private void moveWithAnimation() {
		// The animation offset is the slot's top-left minus the item's top-left. For example, an
		// item at (50, 300) and a slot at (20, 120) give a translation of (-30, -180). With no
		// slot, the item is hidden and the drag ends at once, because no animation end will clear
		// mIsMoving.
		TextView textView = getIntersectedPosition();
		View MovableUserItem = mView_MovableUserItem;
		
		final TranslateAnimation translateAnimation;
		
		if (null != textView) {
			int startLeft = MovableUserItem.getLeft();
			int endLeft   = textView.getLeft();
			int startTop  = MovableUserItem.getTop();
			int endTop    = textView.getTop();
			
			int duration = getResources().getInteger(R.integer.anim_duration);
			translateAnimation =  new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, endLeft - startLeft,
					TranslateAnimation.ABSOLUTE, 0, 
					TranslateAnimation.ABSOLUTE, endTop - startTop);
			translateAnimation.setDuration(duration);
			// Fill-after keeps the item drawn at the slot until onAnimationEnd lays it out there.
			translateAnimation.setFillAfter(true);

			translateAnimation.setAnimationListener(mAnimationListener);
			MovableUserItem.startAnimation(translateAnimation);
		}else {
			MovableUserItem.setVisibility(View.INVISIBLE);
			mIsMoving = false;
		}// end of if
	}// end of moveWithAnimation()
	
	/**
	 * Listener for the animation.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}// end of onAnimationStart()
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}// end of onAnimationRepeat()
		@Override
		public void onAnimationEnd(Animation animation) {
			// Lays the movable team item out on the slot, then resets its translation.
			TextView textView = getIntersectedPosition();
			if (null != textView) {
				mView_MovableUserItem.layout(textView.getLeft(), textView.getTop(),
						textView.getLeft() + mView_MovableUserItem.getWidth(),
						textView.getTop() + mView_MovableUserItem.getHeight());
			}
			// Replacing the fill-after animation with a zero-offset one stops the old translation
			// from being applied on top of the new layout position.
			TranslateAnimation resetTranslateAnimation =  new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0, 
					TranslateAnimation.ABSOLUTE, 0);
			mView_MovableUserItem.setAnimation(resetTranslateAnimation);
			
			// The drop is complete, so long-presses start new drags again.
			mIsMoving = false;
		}// end of onAnimationEnd()
	};// end of mAnimationListener
	
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. If no identifier is found,
	 * getIdentifier yields 0 and the result stays 0, so coordinates are used unshifted.
	 */
	public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().
              getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
	    	result = context.getResources().
		             getDimensionPixelSize(resourceId);
        }// end of if
        return result;
    }// end of getStatusBarHeight
	
	/**
	 * Read the section match from the intent extras.
	 */
	private void parse() {
		Intent intent = this.getIntent();
		if (null != intent) {
			// The bundle form under "match111" is tried first, then a serialized "match" extra.
			// One of them must be present, because initData dereferences the result.
			mSectionMatch = SectionMatchListItem.createFromBundle(intent.getExtras(), "match111");
			if (mSectionMatch == null) mSectionMatch = (SectionMatchListItem) intent.getSerializableExtra("match");
		}// end of if
	}// end of parse()
	
	/**
	 * The left list shows team one's members and the right list team two's. This matches the team
	 * ids that the two long-press handlers put on the floating item.
	 */
	private void initData() {
		Match match = mSectionMatch.match;
		mTextView_LeftTeamName.setText(match.opponent_one);
		mTextView_RightTeamName.setText(match.opponent_two);
		
		UserAdapter adapter = new UserAdapter(mActivity, match.opponent1.team.memberList);
		mListView_LeftTeam.setAdapter(adapter);
		
		adapter = new UserAdapter(mActivity, match.opponent2.team.memberList);
		mListView_RightTeam.setAdapter(adapter);
	}// end of initData()
	
	/**
	 * Fills the floating item with the member's name, credits and avatar. The avatar falls back to
	 * the default drawable when the URL check fails. The tag is set last, and later lookups read
	 * it to pick the side.
	 */
	private void setUserItem(MovableUser movableUser) {
		User user = movableUser.user;
		mTextView_MovableUserName.setText(NameUtils.getFullName(user));
		mTextView_MovableUserCredits.setText(getResources().getString(R.string.credits2, user.credit.amount));
		String avatarUrl = user.profile.avatar;
		
		if (Utils.ifUrlValid(avatarUrl)) {
			mImageCacheManager.displayImage(avatarUrl, mImageView_MovableUserHead, options);
		} else {
			mImageView_MovableUserHead.setImageResource(R.drawable.user_default_avatar);
		}// end of if - else
		
		mView_MovableUserItem.setTag(movableUser);
	}// end of setUserItem()
	
	/**
	 * Shows the item and places it directly with layout at the given top-left. The size comes from
	 * its last measured width and height rather than from layout params.
	 */
	private void onMove(int[] startCoordinate) {
    	mView_MovableUserItem.setVisibility(View.VISIBLE);
    	
    	int itemWidth  = mView_MovableUserItem.getMeasuredWidth();
		int itemHeight = mView_MovableUserItem.getMeasuredHeight();
    	
		Log.i(TAG, "&&&& startCoordinate: x =" + startCoordinate[0] + ", y = " + startCoordinate[1]);
    	mView_MovableUserItem.layout(startCoordinate[0], startCoordinate[1], 
    			startCoordinate[0] + itemWidth, startCoordinate[1] + itemHeight);
    }// end of onMove()
	
	
	@Override
	public void onClick(View button) {
		
	}//end of onClick()
}
