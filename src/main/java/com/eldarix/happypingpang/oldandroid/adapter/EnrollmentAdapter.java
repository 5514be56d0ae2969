/*
 * Binds a contest's enrollments to list rows in either team or player mode, chosen once in the
 * constructor from the mode string. Each row gets a name, an avatar, a credits or location line,
 * and a trailing text view that is either a cancel button or the application time. The button
 * appears only when the app is logged in, the enrollment has a user and it allows cancelling.
 * Pressing it opens a confirm dialog, and the positive choice hands the enrollment to the owning
 * activity's cancelApply. getSrcList returns the very list object the rows are drawn from.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.OpponentListActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.business.Enrollment;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentAdapter extends BaseAdapter {
private static final String TAG = "EnrollmentAdapter";
	private static final int MODE_TEAM = 0;
	private static final int MODE_PLAYER = 1;

	private OpponentListActivity mContext;
	private LayoutInflater mLayoutInflater;
	private List<Enrollment> mList;
	private Resources mResources;
	private String mSpaceString;
	private ImageLoader mImageCacheManager;
	/**
	 * Stays MODE_PLAYER unless the constructor receives exactly "team"; any other string,
	 * including "Team", selects player mode. The mode string must not be null, since equals is
	 * called on it directly.
	 */
	private int mContestMode = MODE_PLAYER;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	public EnrollmentAdapter(OpponentListActivity context,
			List<Enrollment> enrollments, String mode) {
		mContext = context;
		mResources = mContext.getResources();
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageCacheManager = ImageLoader.getInstance();
		mList = enrollments;
		// A null list is swapped for an empty one, so the count is 0 and getSrcList never returns
		// null.
		if (mList == null) {
			mList = new ArrayList<Enrollment>();
		}
		mSpaceString = mResources.getString(R.string.space);
		if (mode.equals("team")) {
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

	public List<Enrollment> getSrcList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.opponent_list_item,
					null);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.iv_avater = (ImageView) convertView
					.findViewById(R.id.iv_user_avater);
			viewHolder.tv_credits = (TextView) convertView
					.findViewById(R.id.tv_user_credits_address);
			viewHolder.tv_apply_time = (TextView) convertView
					.findViewById(R.id.tv_apply_time);
			viewHolder.relative_item = (RelativeLayout) convertView
					.findViewById(R.id.relative_item);
			
			viewHolder.bottomView = convertView.findViewById(R.id.view_bottom_divider);
			viewHolder.topView = convertView.findViewById(R.id.view_top_divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both dividers are reset before the position checks, because a recycled row can still
		// carry the visibility set for an earlier position. With 3 rows, row 0 shows neither
		// divider, row 1 only the top one, and row 2 both.
		viewHolder.topView.setVisibility(View.VISIBLE);
		viewHolder.bottomView.setVisibility(View.GONE);
		if (position == 0) {
			viewHolder.topView.setVisibility(View.GONE);
		}
		if (position == mList.size()-1) {
			viewHolder.bottomView.setVisibility(View.VISIBLE);
		}
		

		Enrollment enrollment = mList.get(position);
		if (enrollment != null) {
			String name = null;
			String credits = null;
			String avaterUrl = null;
			String avaterFlag = null;
			int amount = 0;
			String cityName = "";
			// Team mode shows the team's logo, name and "city zone" text. When no team is
			// attached, it falls back to the user's full name, avatar and city. The team
			// placeholder stays visible until a valid URL is loaded over it.
			if (mContestMode == MODE_TEAM) {
				if (enrollment.team != null) {
					avaterUrl = enrollment.team.logo;
					name = enrollment.team.name;
					credits = enrollment.team.cityText + " "
							+ enrollment.team.zoneText;
				}
				if (enrollment.team == null && enrollment.user != null) {
					name = NameUtils.getFullName(enrollment.user);
					if (enrollment.user.profile != null) {
						avaterUrl = enrollment.user.profile.avatar;
						credits = enrollment.user.profile.cityText;
					}
				}
				viewHolder.iv_avater.setImageResource(R.drawable.team_logo);
			} else {
				if (enrollment.user != null) {
					name = NameUtils.getFullName(enrollment.user);

					if (enrollment.user.profile != null) {
						avaterUrl = enrollment.user.profile.avatar;
						avaterFlag = enrollment.user.profile.gender;
						cityName = enrollment.user.profile.cityText;
					}

					if (enrollment.user.credit != null) {
						amount = enrollment.user.credit.amount;
					}
					// This line is built even when the user has no profile or credit. In that case
					// the amount stays 0 and the city empty, which gives the credits text followed
					// by the space string.
					credits = mResources.getString(R.string.credits, amount)
							+ mSpaceString + cityName;
				}

				// The placeholder follows the profile's gender text: empty or missing gives the
				// default avatar, exactly "true" gives the male one, and any other value gives the
				// female one.
				if (TextUtils.isEmpty(avaterFlag)) {
					viewHolder.iv_avater
							.setImageResource(R.drawable.user_default_avatar);
				} else {
					if (TextUtils.equals(avaterFlag, "true")) {
						viewHolder.iv_avater
								.setImageResource(R.drawable.avater_male);
					} else {
						viewHolder.iv_avater
								.setImageResource(R.drawable.avater_female);
					}
				}
			}
			if(Utils.ifUrlValid(avaterUrl))
			{
				mImageCacheManager.displayImage(avaterUrl, viewHolder.iv_avater,options);
			}
			viewHolder.tv_name.setText(name);
			viewHolder.tv_credits.setText(credits);
			// Button branch: it needs login, a user and canCancel. It restyles the time view and
			// gives it a new touch listener tied to this row's enrollment.
			if (SportsApp.mAppInstance.isLogined() && enrollment.user != null) {
				if (enrollment.canCancel) {
					viewHolder.tv_apply_time
							.setBackgroundResource(R.drawable.btn_silver_bkg);
					viewHolder.tv_apply_time
							.setText(R.string.contest_cancel_apply);
					viewHolder.tv_apply_time.setTextColor(mResources
							.getColor(R.color.dark_green));
					viewHolder.tv_apply_time
							.setOnTouchListener(new OnTouchListener(enrollment));
				}
				// In player mode, the logged-in account's own enrollment is labelled with the self
				// string instead of the name.
				if (mContestMode == MODE_PLAYER
						&& enrollment.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
					viewHolder.tv_name.setText(R.string.self);
				}
			}
			// This is the exact complement of the button condition, so every row takes one of the
			// two branches. It also clears the touch listener and clickable state that a recycled
			// row may still hold from a button binding. A missing created date leaves the text
			// empty.
			if (!enrollment.canCancel || !SportsApp.mAppInstance.isLogined() || enrollment.user == null) {
				String applyTime = "";
				if (enrollment.created != null) {
					applyTime = DateFormat.format("yyyy-MM-dd kk:mm", enrollment.created)
							.toString();
				}

				viewHolder.tv_apply_time
						.setBackgroundResource(R.color.transparent);
				viewHolder.tv_apply_time.setText(applyTime);
				viewHolder.tv_apply_time.setTextColor(mResources
						.getColor(R.color.dark_silver));
				viewHolder.tv_apply_time.setClickable(false);
				viewHolder.tv_apply_time.setOnTouchListener(null);
			}

		}
		return convertView;
	}

	/**
	 * A new instance is created for each bound row. isShowing stops a second dialog when a release
	 * arrives without a fresh press; either dialog button clears it.
	 */
	private class OnTouchListener implements View.OnTouchListener {
		private boolean isShowing = false;
		private Enrollment opp;

		public OnTouchListener(Enrollment opp) {
			this.opp = opp;
		}

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// Returning true for DOWN and for the other actions consumes the gesture, so the later
			// UP still reaches this listener. DOWN marks the view selected for the pressed look,
			// and UP unselects it before opening the dialog. OUTSIDE only unselects and returns
			// false.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				if (isShowing) {
					return true;
				}
				isShowing = true;
				v.setSelected(false);
				DialogHelper.showAlertPositiveNegative(mContext, mResources
						.getString(R.string.alert), mResources
						.getString(R.string.ask_cancel_apply),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								v.setSelected(false);
								isShowing = false;
								// Selection and the flag are reset before the activity cancels the
								// application. The negative button resets them the same way
								// without calling it.
								mContext.cancelApply(opp);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isShowing = false;
								v.setSelected(false);
							}
						});
				return true;
			} else if (action == MotionEvent.ACTION_DOWN) {
				isShowing = false;
				v.setSelected(true);
				return true;
			} else if (action == MotionEvent.ACTION_OUTSIDE) {
				v.setSelected(false);
				return false;
			} else {
				return true;
			}
		}
	}

	private class ViewHolder {
		TextView tv_name;
		ImageView iv_avater;
		TextView tv_credits;
		TextView tv_apply_time;
		RelativeLayout relative_item;
		View bottomView;
		View topView;
	}
}
