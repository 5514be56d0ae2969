/*
 * Binds contest ranking entries to rows of contest_result_list_item. The mode string given at
 * construction picks the row content: "team" shows team name and logo, "double" shows two players
 * with two avatars and summed credits, and anything else shows one player with credits and the
 * oftenApper text. Every row shows its rank, an award icon for ranks 1 to 3, a default avatar that
 * the shared ImageLoader replaces when a usable URL exists, and the name. In double mode each
 * avatar carries its player as tag, so this adapter's onClick can open that player's user card.
 */
package com.eldarix.happypingpang.oldandroid.game.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.game.bean.ContextResultUser;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContestResultAdapter extends BaseAdapter implements View.OnClickListener{

	private List<ContextResultUser> mOpponentList;
	private int mContestMode = MODE_PLAYER;
	private LayoutInflater mInflater;
	private ImageLoader mImageCacheManager;
	private Context mContext;
	private String mSpaceString;

	private static final int MODE_TEAM = 0;
	private static final int MODE_PLAYER = 1;
	private static final int MODE_DOUBLE = 2;
	private Resources mResources;

	/**
	 * Award icons indexed by rank minus one, so rank 2 maps to result_award_2.
	 */
	private static final int[] AWARD_DRAWABLE = { R.drawable.result_award_1,
			R.drawable.result_award_2, R.drawable.result_award_3 };
	/**
	 * Default avatar shown before an image loads; team_logo in team mode, otherwise rewritten from
	 * the gender of player rows in getView.
	 */
	private int mDefaultDrawableId = R.drawable.user_default_avatar;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	public ContestResultAdapter(Context context,
			List<ContextResultUser> opponentList, String mode) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();

		mOpponentList = opponentList;
		mContext = context;
		// A null list becomes empty so getCount and getView need no null checks.
		if (opponentList == null) {
			mOpponentList = new ArrayList<ContextResultUser>();
		}

		mImageCacheManager = ImageLoader.getInstance();

		mSpaceString = mResources.getString(R.string.space);

		// mode must not be null, since equals is called on it; unknown values fall back to player
		// mode.
		if (mode.equals("team")) {
			mContestMode = MODE_TEAM;
			mDefaultDrawableId = R.drawable.team_logo;
		} else if (mode.equals("double")) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;

		// New rows cache their child views in a ViewHolder stored as the view tag; recycled rows
		// reuse it, so each field below is set again for every position.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.contest_result_list_item, null);

			holder.tv_rank = (TextView) view.findViewById(R.id.tv_rank);
			holder.iv_award = (ImageView) view.findViewById(R.id.iv_award);
			holder.iv_avater = (CircleImageView) view.findViewById(R.id.iv_user_avater);
			holder.tv_support = (TextView) view.findViewById(R.id.tv_support);
			holder.tv_credit_address = (TextView) view.findViewById(R.id.tv_user_credits);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_user_name);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		ContextResultUser data = mOpponentList.get(position);

		holder.tv_support.setVisibility(View.INVISIBLE);
		holder.tv_rank.setText(String.valueOf(data.rank));
		final int rank = data.rank;

		holder.tv_rank.setVisibility(View.VISIBLE);
		// Other ranks hide the icon with INVISIBLE, which keeps its space, and disable the rank
		// text.
		if (rank == 1 || rank == 2 || rank == 3) {
			holder.iv_award.setImageResource(AWARD_DRAWABLE[rank - 1]);
			holder.iv_award.setVisibility(View.VISIBLE);
			holder.tv_rank.setEnabled(true);
		} else {
			holder.tv_rank.setEnabled(false);
			holder.iv_award.setVisibility(View.INVISIBLE);
		}

		String avaterUrl = null;
		String name = null;
		String address = "";
		String gender = null;
		if (mContestMode == MODE_PLAYER) {
			avaterUrl = generateAvatar(data.avatar);
			name = getFullName(data);
			if (!TextUtils.isEmpty(data.oftenApper)
					&& !"null".equals(data.oftenApper)) {
				address = data.oftenApper;
			}
			gender = data.gender;
			if (position == 0 && SportsApp.mAppInstance.isLogined()
					&& Integer.valueOf(data.id) == SportsApp.mAppInstance.getUserId()) {
				holder.tv_rank.setVisibility(View.VISIBLE);
			}
		} else if (mContestMode == MODE_DOUBLE) {
			// Double entries need at least two players: index 0 feeds the main avatar and the
			// first name, index 1 the second avatar and name.
			CircleImageView subAvater = (CircleImageView) view
					.findViewById(R.id.iv_user_avater1);
			// Each avatar carries its player as tag, which onClick reads to know whose card to
			// open.
			subAvater.setTag(data.players.get(1));
			holder.iv_avater.setTag(data.players.get(0));
			subAvater.setVisibility(View.VISIBLE);

			subAvater.setImageResource(mDefaultDrawableId);
			avaterUrl = generateAvatar(data.players.get(0).avatar);
			String avaterUrl1 = generateAvatar(data.players.get(1).avatar);
			if (Utils.ifUrlValid(avaterUrl1)) {
				mImageCacheManager.displayImage(avaterUrl1, subAvater, options);
			}
			subAvater.setOnClickListener(this);
			holder.iv_avater.setOnClickListener(this);

			name = getFullName(data.players.get(0)) + " + "
					+ getFullName(data.players.get(1));
		} else if (mContestMode == MODE_TEAM) {
			avaterUrl = generateAvatar(data.avatar);
			name = data.colony_name;

		}
		// default avatar depends on the player's gender
		if (mDefaultDrawableId != R.drawable.team_logo && gender != null) {
			if (!TextUtils.isEmpty(gender) && !"null".equals(gender)) {
				if ("true".equals(gender) || "1".equals(gender)
						|| "male".equals(gender)) {
					mDefaultDrawableId = R.drawable.avater_male;
				} else {
					mDefaultDrawableId = R.drawable.avater_female;
				}
			} else {
				mDefaultDrawableId = R.drawable.user_default_avatar;
			}
		}
		holder.iv_avater.setImageResource(mDefaultDrawableId);
		// The default stays when the URL fails Utils.ifUrlValid or ends in boy.gif or girl.gif.
		if (Utils.ifUrlValid(avaterUrl) && !avaterUrl.endsWith("boy.gif") && !avaterUrl.endsWith("girl.gif")) {
			mImageCacheManager.displayImage(avaterUrl, holder.iv_avater, options);
		}
		
		holder.tv_name.setText(name);

		if (mContestMode == MODE_TEAM) {
			// In team mode address is still its initial empty string.
			holder.tv_credit_address.setText(address);
		} else if (mContestMode == MODE_DOUBLE) {
			// Shows the two players' credits summed, e.g. 120 and 80 give 200, between fixed
			// labels.
			int sum = data.players.get(0).credit + data.players.get(1).credit;
			address = "积分和:" + sum;
			address += "积分";
			holder.tv_credit_address.setText(address);
		} else {

			// Formats data.credit through R.string.credits and appends a space plus the oftenApper
			// text, or only the space when that text was empty or "null".
			address = mResources.getString(R.string.credits, data.credit)
					+ mSpaceString + address;
			holder.tv_credit_address.setText(address);
		}
		return view;
	}

	private class ViewHolder {
		TextView tv_rank;
		ImageView iv_award;
		CircleImageView iv_avater;
		TextView tv_credit_address;
		TextView tv_name;
		TextView tv_support;
	}

	private String generateAvatar(String avatarUrl) {
		if (avatarUrl == null) {
			return null;
		} else if (avatarUrl.startsWith("http://")) {
			return avatarUrl;
		} else {
			if (!avatarUrl.startsWith("/")) {
				avatarUrl = "/" + avatarUrl;
			}
			return JSONInterface.mWebServer + avatarUrl;
		}
	}

	@Override
	public void onClick(View v) {
		// This listener is set only on the double-mode avatars, whose tag is a ContextResultUser.
		ContextResultUser user = (ContextResultUser) v.getTag();
		RouterHelper.startUserCardActivity(mContext,user.user_id);
	}

	/**
	 * Returns a fixed self label when user_id equals the current app user id, else fullname, else
	 * username when fullname is empty or UnKnownValue.ifUnknown flags it, passed through
	 * UnKnownValue.getValue; user_id must parse as an int or Integer.valueOf throws.
	 */
	public static String getFullName(ContextResultUser user) {
		String name = null;
		if (user != null) {
			if (SportsApp.mAppInstance.getUserId() == Integer.valueOf(user.user_id)) {
				return "我";
			}

			if (!TextUtils.isEmpty(user.fullname)) {
				name = user.fullname;
			}
			if (UnKnownValue.ifUnknown(name)) {
				name = user.username;
			}
		}
		
		return UnKnownValue.getValue(name);
	}
}
