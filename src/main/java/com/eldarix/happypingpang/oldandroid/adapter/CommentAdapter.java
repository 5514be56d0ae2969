package com.eldarix.happypingpang.oldandroid.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.business.Comment;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments on a picture: the releaser's avatar and name, the date and the text.
 */
public class CommentAdapter extends BaseAdapter {

	private List<Comment> mList;
	private LayoutInflater mInflater;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public CommentAdapter(Activity activity, List<Comment> comments) {
		mInflater = LayoutInflater.from(activity);
		mList = comments == null ? new ArrayList<Comment>() : comments;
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
			convertView = mInflater.inflate(R.layout.comment_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		String avatar = null;
		if (comment.releaser != null) {
			String name = comment.releaser.profile == null ? null : comment.releaser.profile.name;
			holder.name.setText(name != null ? name : NameUtils.getName(comment.releaser));
			avatar = comment.releaser.profile == null ? null : comment.releaser.profile.avatar;
		} else {
			holder.name.setText("");
		}
		if (Utils.ifUrlValid(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, holder.avatar, options);
		} else {
			holder.avatar.setImageResource(R.drawable.user_default_avatar);
		}
		holder.time.setText(comment.releaseDate == null ? "" : DateFormat.format("yyyy-MM-dd kk:mm", comment.releaseDate));
		holder.content.setText(comment.content);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
