package com.eldarix.happypingpang.oldandroid.sports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.sports.bean.ActivitySummaryBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the find-mate list: the creator, when the activity was posted, its title and start
 * time, and how many joined and commented.
 */
public class ActivitiesListAdapter extends BaseAdapter {

	private List<ActivitySummaryBean> mList;
	private LayoutInflater mInflater;

	public ActivitiesListAdapter(Context context, List<ActivitySummaryBean> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
			convertView = mInflater.inflate(R.layout.activities_list_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.posttime = (TextView) convertView.findViewById(R.id.createtime);
			holder.title = (TextView) convertView.findViewById(R.id.act_title);
			holder.starttime = (TextView) convertView.findViewById(R.id.tv_act_time);
			holder.participants = (TextView) convertView.findViewById(R.id.tv_proposer);
			holder.comments = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivitySummaryBean bean = mList.get(position);
		if (bean.creator != null) {
			ImageLoader.getInstance().displayImage(SportUtil.filterUserAvatar(bean.creator.avatar), holder.avatar,
					SportUtil.options);
			holder.nickname.setText(bean.creator.nickname);
		} else {
			holder.avatar.setImageResource(R.drawable.avater_male);
			holder.nickname.setText("");
		}
		holder.posttime.setText(SportUtil.nicePostTime(bean.created));
		holder.title.setText("" + bean.title);
		// start_time is in seconds.
		holder.starttime.setText(SportUtil.toYYYYMMDDHHMM(bean.start_time * 1000.0));
		holder.participants.setText(bean.follow_num + " 人参加");
		holder.comments.setText("" + bean.comment_num);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView posttime;
		TextView title;
		TextView starttime;
		TextView participants;
		TextView comments;
	}
}
