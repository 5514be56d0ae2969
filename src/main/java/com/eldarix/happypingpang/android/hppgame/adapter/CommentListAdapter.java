package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.GameCommentSummaryBean;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lists the latest comments of one match (the replies summary of the detail bean): avatar,
 * nickname, time and text of each.
 */
public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private MatchDetailBean mDataSource;

	public CommentListAdapter(Context context, MatchDetailBean dataSource) {
		mLayoutInflater = LayoutInflater.from(context);
		mDataSource = dataSource;
		mContext = context;
	}

	@Override
	public int getCount() {
		if (mDataSource != null && mDataSource.replies != null && mDataSource.replies.data != null) {
			return mDataSource.replies.data.size();
		}
		return 0;
	}

	@Override
	public GameCommentSummaryBean getItem(int position) {
		return mDataSource.replies.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.libgame_listitem_comment, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.comment_avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GameCommentSummaryBean comment = getItem(position);
		String avatar = null;
		String name = "";
		if (comment.user_info != null) {
			avatar = ForumImageUtil.getAvatarFullUrl(comment.user_info.img);
			name = comment.user_info.nickname == null ? "" : comment.user_info.nickname;
		}
		ImageLoader.getInstance().displayImage(avatar, viewHolder.avatar, ImageLoaderUtil.avatarOptions);
		viewHolder.name.setText(name);
		viewHolder.time.setText(mDataSource.niceCommentTime(comment.created));
		viewHolder.content.setText(comment.content == null ? "" : comment.content);
		return convertView;
	}

	public void updateDataSource(MatchDetailBean matchDetailBean) {
		mDataSource = matchDetailBean;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
