package com.eldarix.happypingpang.android.hppgame.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.eldarix.happypingpang.android.libcom.widget.PhotoPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Square thumbnails of a match's photos. A tap shows the full photo in PhotoPopupWindow, counted
 * against the total number of photos the match has (set with setTotal), not just the loaded ones.
 */
public class GamePhotoAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> mPhotos;
	private int mTotal;

	public GamePhotoAdapter(Activity activity, ArrayList<String> photos) {
		mActivity = activity;
		mPhotos = photos;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Square cells: as tall as the grid's column is wide.
		int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				size > 0 ? size : AbsListView.LayoutParams.WRAP_CONTENT));
		ImageLoader.getInstance().displayImage(ForumImageUtil.getThumbUrl(getItem(position)), imageView,
				ImageLoaderUtil.imgOptions);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getItem(position);
				new PhotoPopupWindow(mActivity, new ArrayList<String>(Collections.singletonList(url)), url,
						position + 1, Math.max(mTotal, mPhotos.size()))
						.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		return imageView;
	}
}
