/*
 * Binds team members to rows of team_member_list_item. The list given to the constructor is held
 * by reference, so clear, addList and the caller's own changes all act on the same data, and none
 * of these methods notifies the list view. Each row gets a gender-based default avatar, which the
 * shared ImageLoader replaces when the avatar path passes Utils.ifUrlValid. The avatar opens the
 * member's user card when clicked. The row also shows the display name, credits and oftenApper
 * text, with its checkbox hidden.
 */
package com.eldarix.happypingpang.oldandroid.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.game.bean.TeamMember;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TeamMember> mList;
	private ImageLoader mImageCacheManager;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private static final String CREDIT = "积分";
	private int contestId;
	private Load mLoad;

	public TeamMemberAdapter(Context context, List<TeamMember> objects, int contestId, Load load) {
		mContext = context;
		mList = objects;
		mLoad = load;
		this.contestId = contestId;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null list becomes an empty one so getCount and getView need no null checks.
		if (mList == null) {
			mList = new ArrayList<TeamMember>();
		}
		initSelectState();
		mImageCacheManager = ImageLoader.getInstance();
	}

	private void initSelectState() {

		int size = mList.size();

		for (int i = 0; i < size; i++) {
			TeamMember data = mList.get(i);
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

	public List<TeamMember> getUserList() {
		return mList;
	}

	public void clear() {
		mList.clear();
	}

	public void addList(List<TeamMember> list) {
		mList.addAll(list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;

		// Recycled rows reuse the ViewHolder from the view tag; every text below is therefore set
		// or cleared so no value from an earlier position remains.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.team_member_list_item, null);
			holder.iv_avatar = (ImageView) view
					.findViewById(R.id.iv_user_avater);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_credits = (TextView) view
					.findViewById(R.id.tv_user_credits);
			holder.tv_address = (TextView) view
					.findViewById(R.id.tv_user_address);
			holder.chk = (CheckBox) view.findViewById(R.id.chk_select);
			holder.sign_state = (TextView) view.findViewById(R.id.sign_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		TeamMember data = mList.get(position);

		// Chosen per row: "true" or "male" gives avater_male, any other non-empty text except
		// "null" gives avater_female, and null, empty or "null" keep the generic avatar.
		int defaultZodiaID = R.drawable.user_default_avatar;

		if (data.gender != null) {
			if (!TextUtils.isEmpty(data.gender)
					&& !"null".equals(data.gender)) {
				if ("true".equals(data.gender) || "male".equals(data.gender)) {
					defaultZodiaID = R.drawable.avater_male;
				} else {
					defaultZodiaID = R.drawable.avater_female;
				}
			} else {
				defaultZodiaID = R.drawable.user_default_avatar;
			}
		}
		holder.iv_avatar.setImageResource(defaultZodiaID);
		if (Utils.ifUrlValid(data.avatar) ) {
			// The stored path is prefixed with JSONInterface.avaterPre to form the image URL.
			mImageCacheManager.displayImage(JSONInterface.avaterPre + data.avatar, holder.iv_avatar, options);
		}
		// Captured by the click listener; each bind installs a new listener, so a recycled row
		// opens the card of the member it currently shows.
		final TeamMember user = data;
		
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 RouterHelper.startUserCardActivity(mContext,String.valueOf(user.user_id));
			}
		});
		
		holder.tv_name.setText(getFullName(data));
		if (data.credit != null) {
			holder.tv_credits.setText(data.credit + CREDIT);
		}else {
			holder.tv_credits.setText("");
		}

		if (!TextUtils.isEmpty(data.oftenApper)
				&& !"null".equals(data.oftenApper)) {
			holder.tv_address.setText(data.oftenApper);
		} else {
			holder.tv_address.setText("");
		}

		holder.chk.setVisibility(View.INVISIBLE);

		return view;
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_credits;
		TextView tv_address;
		TextView sign_state;
		CheckBox chk;
	}

	/**
	 * Follows the same naming rule as ContestResultAdapter.getFullName: a fixed self label for the
	 * current user, else fullname, else username, passed through UnKnownValue.getValue; user_id
	 * must be an int or numeric text for Integer.valueOf.
	 */
	public static String getFullName(TeamMember user) {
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
