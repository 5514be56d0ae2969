/*
 * Builds one image-list page: it inflates a scroll container, hands it to an AlbumAdapter together
 * with a filter flag, and loads the next page each time the user scrolls to the bottom. The
 * adapter reports each load's start and end through mOnLoadListener, which shows or hides the
 * loading text. The owning activity should call onDestroy or cancel, which both pass on to the
 * adapter's cancel().
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.image.ImageListActivity;
import com.eldarix.happypingpang.android.adapter.AlbumAdapter;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.ElasticScrollView;

public class ImageListWrapper {
	private static final String TAG = "ImageListWrapper";
	private View mContentView;
	private ElasticScrollView mScrollView;
	private TextView mTextView_Loading;
	private AlbumAdapter mImageAdapter;
	private ImageListActivity mActivity;
	/**
	 * Filter values; the one given to the constructor is stored in FILTER_FLAG and passed
	 * unchanged to AlbumAdapter.
	 */
	public static final int LOAD_FOR_ALL = 0;
	public static final int LOAD_FOR_HOT = 1;
	public static final int LOAD_FOR_LIKE = 2;
	private final int FILTER_FLAG;

	public ImageListWrapper(int filter, ImageListActivity acitivty) {
		this.FILTER_FLAG = filter;
		mActivity = acitivty;
		init();
		LocalLog.i(TAG, "new filter = " + filter);
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContentView = inflater.inflate(R.layout.image_list_content, null);
		mScrollView = (ElasticScrollView) mContentView.findViewById(R.id.waterfall_scroll);
		mTextView_Loading = (TextView) mContentView.findViewById(R.id.tv_loading);

		// Both listeners are attached before the first load, so that load's start and end already
		// reach the loading text.
		mImageAdapter = new AlbumAdapter(mActivity, mScrollView, FILTER_FLAG);
		mImageAdapter.setOnLoadListener(mOnLoadListener);
		mImageAdapter.setOnScrollListener(mOnScrollListener);
		mImageAdapter.getView();
		// The first load asks for the page after the adapter's current page number, for example
		// page 1 when it reports 0.
		mImageAdapter.load(mImageAdapter.getPageNumber() + 1);

		setListeners();
	}

	private void setListeners() {
	}

	/**
	 * Only onBottom acts; top and scroll events are ignored.
	 */
	private ElasticScrollView.OnScrollListener mOnScrollListener = new ElasticScrollView.OnScrollListener() {

		@Override
		public void onTop() {

		}

		@Override
		public void onScroll() {

		}

		@Override
		public void onBottom() {
			LocalLog.i(TAG, "onBottom");
			// Each time the bottom is reached, getPageNumber() + 1 is requested.
			mImageAdapter.load(mImageAdapter.getPageNumber() + 1);

		}
	};

	private AlbumAdapter.OnLoadListener mOnLoadListener = new AlbumAdapter.OnLoadListener() {

		@Override
		public void onStart() {
			mTextView_Loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onEnd() {
			mTextView_Loading.setVisibility(View.GONE);
		}
	};

	public View getContentView() {
		return mContentView;
	}

	public void onDestroy() {
		LocalLog.i(TAG, "onDestroy. filter = " + FILTER_FLAG);
		cancel();
	}

	public void cancel() {
		mImageAdapter.cancel();
	}
}
