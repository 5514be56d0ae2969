package com.eldarix.happypingpang.oldandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a team's members (avatar, full name, credits); the member chosen with setSelectedUser is
 * shown selected.
 */
public class UserAdapter extends BaseAdapter {

	private List<User> mList;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Id of the selected member; -1 while none is selected.
	 */
	private int mSelectedUserId = -1;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public UserAdapter(Activity activity, List<User> users) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = users == null ? new ArrayList<User>() : users;
	}

	/**
	 * Takes effect at the next getView, so callers refresh the list after changing it.
	 */
	public void setSelectedUser(int userId) {
		mSelectedUserId = userId;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.credits = (TextView) convertView.findViewById(R.id.tv_user_credits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mList.get(position);
		holder.name.setText(NameUtils.getFullName(user));
		holder.credits.setText(user.credit == null ? ""
				: mActivity.getResources().getString(R.string.credits2, user.credit.amount));
		String avatar = user.profile == null ? null : user.profile.avatar;
		if (Utils.ifUrlValid(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, holder.avatar, options);
		} else {
			holder.avatar.setImageResource(R.drawable.user_default_avatar);
		}
		convertView.setSelected(user.id == mSelectedUserId);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView credits;
	}
}
