/*
 * Lays out pages of GameImage items as a waterfall of columns inside an ElasticScrollView, without
 * going through a ListView adapter. The constructor builds one vertical LinearLayout per column
 * and registers a pull-to-refresh listener. Both load() and a refresh run a LoadTask, which pauses
 * and then builds a page of 20 items in the background. Its onPostExecute turns the result into a
 * success or failure code and posts it to mHandler. The handler then appends the items (load), or
 * clears and refills the columns (refresh), and keeps mPageNumber up to date. addList places each
 * new item, built by getView, starting at the shortest column and moving round-robin.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.activities.image.ImageDetailActivity;
import com.eldarix.happypingpang.android.activities.image.ImageListActivity;
import com.eldarix.happypingpang.oldandroid.business.GameImage;
import com.eldarix.happypingpang.oldandroid.business.LinearColumn;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.MyImageLoadingListener;
import com.eldarix.happypingpang.android.widget.ElasticScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 相册适配器
 * 
 */
public class AlbumAdapter {

	private static final String TAG = "AlbumAdapter";

	/**
	 * getView picks one of these placeholders with position % 4, so the array needs at least four
	 * entries.
	 */
	private static final int[] DRAWABLES = { R.drawable.shortcut_mygame_normal,
			R.drawable.tab_contest_playerlist_normal,
			R.drawable.user_head_large_bkg, R.drawable.navi1 };

	private LayoutInflater mInflater;

	private Resources mResources;
	private ImageLoader mImageCacheManager;
	private DisplayImageOptions options;
	private List<GameImage> mGameImageList;
	private List<LinearColumn> mColumnList;

	/**
	 * Width in pixels that each column may use. initLayout sets it, and resizeBitmap uses it as
	 * the widest a placeholder bitmap may be.
	 */
	private int mColumnWidth = 0;
	/**
	 * Replaced in initLayout by the image_waterfall_column_count resource.
	 */
	private int mColumnCount = 3;
	/**
	 * Number of pages loaded. It starts at 0, onLoadEnd raises it after each successful load, and
	 * a refresh resets it to 1.
	 */
	private int mPageNumber = 0;

	private ImageListActivity mActivity;
	private ElasticScrollView mScrollView;
	/**
	 * Set by cancel() and cleared when a LoadTask is constructed. While it is true, onPostExecute
	 * posts nothing.
	 */
	private boolean mCancel;

	public static final int COUNT_PER_PAGE = 20;

	/**
	 * Sent as the filter parameter of every load and refresh request.
	 */
	private final int FILTER_FLAG;

	/**
	 * Sent as the first task parameter. LoadTask reads it back to tell a refresh from a page load.
	 */
	private static final int ACTION_LOAD = 100;
	private static final int ACTION_REFRESH = 101;

	private static final int LOAD_IMAGE_SUCCESS = 1;// 加载更多成功
	private static final int REFRESH_IMAGE_SUCCESS = 2;// 刷新成功

	private static final int LOAD_IMAGE_FAIL = -1;// 加载更多失败
	private static final int REFRESH_IMAGE_FAIL = -2;// 刷新失败

	private OnLoadListener mOnLoadListener;

	private LoadTask mTask;

	public AlbumAdapter(ImageListActivity activity,
			ElasticScrollView scrollView, int fliterFlag) {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		FILTER_FLAG = fliterFlag;
		mActivity = activity;
		mScrollView = scrollView;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = activity.getResources();
		mImageCacheManager = ImageLoader.getInstance();
		mGameImageList = new ArrayList<GameImage>();

		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// 初始化放照片布局的容器
		int padding = (int) mResources
				.getDimension(R.dimen.image_list_container_padding_left);
		int margin = (int) mResources
				.getDimension(R.dimen.image_list_item_margin_left);

		int count = mResources
				.getInteger(R.integer.image_waterfall_column_count);
		mColumnCount = count;

		// Takes the screen width, subtracts padding on both sides and a left plus right margin per
		// column, then splits the rest evenly. For example, width 720, padding 10, margin 5 and 3
		// columns gives (720 - 20 - 30) / 3 = 223.
		mColumnWidth = (mActivity.getWindowManager().getDefaultDisplay()
				.getWidth() - padding * 2 - count * 2 * margin)
				/ mColumnCount;
		LocalLog.i(TAG, "column width = " + mColumnWidth + ", padding = "
				+ padding + ", margin = " + margin);

		mColumnList = new ArrayList<LinearColumn>();
		for (int i = 0; i < mColumnCount; i++) {
			LinearLayout layout = new LinearLayout(mActivity);
			// Width 0 with weight 1 makes the columns share the row's width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			params.weight = 1;
			params.setMargins(margin, 0, margin, 0);
			layout.setLayoutParams(params);
			LinearColumn column = new LinearColumn();
			column.height = 0;
			column.linearLayout = layout;
			mColumnList.add(column);
			mScrollView.addChild(layout);
		}

		// Pull-to-refresh on the scroll view starts a refresh LoadTask through this listener.
		mScrollView.setOnRefreshListener(mOnRefreshListener);
	}

	/**
	 * layoutIndex is only passed on to the item's ClickListener. addList always passes a null
	 * convertView, so each item gets a freshly inflated view.
	 */
	public View getView(int position, View convertView, int layoutIndex) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_list_item, null);
			holder.tv_image_name = (TextView) convertView
					.findViewById(R.id.tv_image_name);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.tv_favorite_count = (TextView) convertView
					.findViewById(R.id.tv_favorite_count);
			holder.tv_forward_count = (TextView) convertView
					.findViewById(R.id.tv_forward_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GameImage gameImage = mGameImageList.get(position);
		holder.tv_image_name.setText(gameImage.name);
		holder.tv_comment_count.setText(String.valueOf(gameImage.commentCount));
		holder.tv_favorite_count
				.setText(String.valueOf(gameImage.favoriteCount));
		holder.tv_forward_count.setText(String.valueOf(gameImage.forwardCount));
		// An item with no URL gets a placeholder drawable scaled to the column width. An item with
		// a URL has its ImageView tagged with the URL and filled by the ImageLoader.
		if (gameImage.url == null) {
			Bitmap bmp = BitmapFactory.decodeResource(mResources,
					DRAWABLES[position % 4]);
			Bitmap resultBitmap = resizeBitmap(bmp);
			holder.iv_image.setImageBitmap(resultBitmap);
		} else {
			holder.iv_image.setTag(gameImage.url);
			mImageCacheManager.displayImage(gameImage.url, holder.iv_image,
					options, new MyImageLoadingListener());
		}

		((ViewGroup) convertView).getChildAt(0).setOnClickListener(
				new ClickListener(gameImage, convertView, layoutIndex));
		return convertView;
	}

	/**
	 * 各列高度不一样，选出当前高度最小的列的下标
	 */
	private int returnLayoutIndex() {
		// Scans the columns' current heights and keeps the first lowest one, because only a
		// strictly smaller height replaces the candidate. Heights 300, 200, 200 give index 1.
		int currentIndex = 0;
		List<LinearColumn> linears = mColumnList;
		int size = linears.size();
		int currentHeight = linears.get(currentIndex).linearLayout.getHeight();
		for (int i = 1; i < size; i++) {
			int heighti = linears.get(i).linearLayout.getHeight();
			final int EXP = 0;
			if (currentHeight - heighti > EXP) {
				currentHeight = heighti;
				currentIndex = i;
			}
		}

		return currentIndex;
	}

	public GameImage getItem(int position) {
		// A position past the end returns null instead of throwing.
		if (position >= mGameImageList.size()) {
			return null;
		}
		return mGameImageList.get(position);
	}

	/**
	 * 获取当前分页的数值
	 * */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Tells the listener that loading has started, then runs a task for the given page. The
	 * parameters must stay in the order action, page number, filter, because doInBackground reads
	 * action and page by index.
	 */
	public void load(int pageNumber) {
		onLoadStart();
		mTask = new LoadTask();
		BasicNameValuePair nameValuePair1 = new BasicNameValuePair("action",
				String.valueOf(ACTION_LOAD));
		BasicNameValuePair nameValuePair2 = new BasicNameValuePair(
				"pageNumber", String.valueOf(pageNumber));
		BasicNameValuePair nameValuePair3 = new BasicNameValuePair("filter",
				String.valueOf(FILTER_FLAG));
		mTask.execute(nameValuePair1, nameValuePair2, nameValuePair3);
	}

	/**
	 * 加载开始
	 */
	private void onLoadStart() {
		if (mOnLoadListener != null) {
			mOnLoadListener.onStart();
		}
	}

	/**
	 * 加载结束
	 */
	private void onLoadEnd() {
		if (mOnLoadListener != null) {
			mOnLoadListener.onEnd();
		}

		// Reached only after a successful load, since the failure branch of mHandler never calls
		// onLoadEnd.
		mPageNumber++;
	}

	private void addList(List<GameImage> list) {
		// A null list adds nothing.
		if (list != null) {
			mGameImageList.addAll(list);
			// The shortest column is read once, before any view is added, and placement goes
			// round-robin from there. With 3 columns, a start of 2 and 4 new items, they land in
			// columns 2, 0, 1, 2.
			int columnIndex = returnLayoutIndex();
			int size = list.size();
			// Index of the first new item in mGameImageList, since the new items were just
			// appended at the end.
			int index = mGameImageList.size() - list.size();
			for (int i = 0; i < size; i++, index++, columnIndex++) {
				columnIndex = columnIndex % mColumnCount;
				addToLayout(getView(index, null, columnIndex), columnIndex);
			}
		}
	}

	private void addToLayout(View view, int columnIndex) {
		mColumnList.get(columnIndex).linearLayout.addView(view);
	}

	private Bitmap resizeBitmap(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Only bitmaps wider than the column are scaled, keeping the aspect ratio: 446x300 with a
		// 223 column becomes 223x150. Narrower bitmaps are returned unchanged.
		if (width > mColumnWidth) {
			int newWidth = mColumnWidth;
			int newHeight = (int) ((newWidth * 1.0 / width) * height);
			Bitmap bmp = Bitmap.createScaledBitmap(src, newWidth, newHeight,
					false);
			// The unscaled source is recycled once the scaled copy exists, since only the copy is
			// returned.
			if (src != null && !src.isRecycled()) {
				src.recycle();
			}
			src = bmp;
		}

		return src;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.mOnLoadListener = loadListener;
	}

	/**
	 * 获取ScrollView控件
	 * */
	public void getView() {
		mScrollView.getView();
	}

	/**
	 * 刷新完毕
	 * */
	public void onRefreshComplete(List<GameImage> itemList) {
		// A null or empty list changes nothing. Otherwise the page count resets to 1 and the item
		// list is emptied, because removeAll of a list on itself removes every element. The new
		// items are then placed in the columns before the scroll view is told the refresh is done.
		if (itemList != null && itemList.size() > 0) {
			mPageNumber = 1;
			mGameImageList.removeAll(mGameImageList);
			addList(itemList);
			mScrollView.onRefreshComplete();
		}
	}

	public void setOnScrollListener(ElasticScrollView.OnScrollListener scrollListener) {
		mScrollView.setOnScrollListener(scrollListener);
	}

	/**
	 * 点击事件
	 */
	public class ClickListener implements View.OnClickListener {
		private GameImage mGameImage;
		private View mConvertView;
		private int mColumnIndex;

		public ClickListener(GameImage gameImage, View convertView,
				int columnIndex) {
			this.mGameImage = gameImage;
			this.mConvertView = convertView;
			this.mColumnIndex = columnIndex;
		}

		@Override
		public void onClick(View v) {
			// Starts ImageDetailActivity from the album's activity.
			Intent i = new Intent(mActivity, ImageDetailActivity.class);
			mActivity.startActivity(i);
		}

	}

	/**
	 * Cancels any running task and sets mCancel, so a task that still reaches onPostExecute posts
	 * no message. The flag holds until the next LoadTask is constructed.
	 */
	public void cancel() {
		if (mTask != null) {
			if (!mTask.isCancelled()) {
				mTask.cancel(true);
			}
		}

		mCancel = true;
	}

	/**
	 * 刷新监听
	 */
	private ElasticScrollView.OnRefreshListener mOnRefreshListener = new ElasticScrollView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh always asks for page 1 with ACTION_REFRESH, and it does not call the
			// OnLoadListener.
			mTask = new LoadTask();
			BasicNameValuePair nameValuePair1 = new BasicNameValuePair(
					"action", String.valueOf(ACTION_REFRESH));
			BasicNameValuePair nameValuePair2 = new BasicNameValuePair(
					"pageNumber", String.valueOf(1));
			BasicNameValuePair nameValuePair3 = new BasicNameValuePair(
					"filter", String.valueOf(FILTER_FLAG));
			mTask.execute(nameValuePair1, nameValuePair2, nameValuePair3);
		}
	};

	/**
	 * 加载任务
	 */
	private class LoadTask extends
			AsyncTask<BasicNameValuePair, List<GameImage>, List<GameImage>> {

		/**
		 * Both are filled from the parameters in doInBackground and read in onPostExecute.
		 */
		private int pageNumber = 0;
		private int action = ACTION_LOAD;

		public LoadTask() {
			// Clearing the shared flag here means any load or refresh started after cancel()
			// delivers its results again.
			mCancel = false;
		}

		@Override
		protected List<GameImage> doInBackground(BasicNameValuePair... params) {
			try {
				// Three-second pause, on the background thread, before the list is built.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			action = Integer.parseInt(params[0].getValue());
			pageNumber = Integer.parseInt(params[1].getValue());
			List<GameImage> list = new ArrayList<GameImage>();
			// Builds COUNT_PER_PAGE items whose ids start at the page number. Each count is i *
			// 111, so the item at i = 2 shows 222. The null URL makes getView use a placeholder
			// drawable.
			for (int i = 0; i < COUNT_PER_PAGE; i++) {
				GameImage gameImage = new GameImage();
				gameImage.id = pageNumber + i;
				gameImage.name = "图片" + gameImage.id;
				gameImage.description = "描述" + gameImage.id;

				gameImage.favoriteCount = i * 10 + i + i * 100;
				gameImage.forwardCount = i * 10 + i + i * 100;
				gameImage.commentCount = i * 10 + i + i * 100;

				gameImage.url = null;

				list.add(gameImage);
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<GameImage> result) {
			super.onPostExecute(result);

			// The code starts as load success and becomes load failure for a null or empty result.
			// If the task came from a refresh, it is then mapped to the refresh code for the same
			// outcome.
			if (!mCancel) {
				Message msg = mHandler.obtainMessage(LOAD_IMAGE_SUCCESS);
				if (result == null || result.size() <= 0) {
					msg.what = LOAD_IMAGE_FAIL;
				}

				// 是刷新产生的异步任务
				if (action == ACTION_REFRESH) {
					if (msg.what == LOAD_IMAGE_SUCCESS) {
						msg.what = REFRESH_IMAGE_SUCCESS;
					} else {
						msg.what = REFRESH_IMAGE_FAIL;
					}
				}
				msg.obj = result;
				// The result reaches mHandler as a message, so the list and the views change
				// inside handleMessage.
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructs the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Appends the page, then onLoadEnd tells the listener and raises the page count.
			case LOAD_IMAGE_SUCCESS:
				// Checked before the unchecked cast. A non-list obj skips adding but still ends
				// the load.
				if (msg.obj instanceof List) {
					addList((List<GameImage>) msg.obj);
				}
				onLoadEnd();
				break;
			// A failed load only shows a toast: the listener gets no onEnd and the page count
			// stays the same.
			case LOAD_IMAGE_FAIL:
				Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			// A successful refresh resets the page count to 1 and empties both the item list and
			// every column before placing the new items.
			case REFRESH_IMAGE_SUCCESS:
				mScrollView.onRefreshComplete();
				mPageNumber = 1;
				if (!mGameImageList.isEmpty()) {
					mGameImageList.clear();
					for (LinearColumn column : mColumnList) {
						column.linearLayout.removeAllViews();
					}
				}
				if (msg.obj instanceof List) {
					addList((List<GameImage>) msg.obj);
				}

				break;
			case REFRESH_IMAGE_FAIL:
				mScrollView.onRefreshComplete();
				Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载监听
	 */
	public interface OnLoadListener {
		/**
		 * 加载开始
		 */
		public void onStart();

		/**
		 * 加载结束
		 */
		public void onEnd();
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_comment_count;
		TextView tv_favorite_count;
		TextView tv_forward_count;
		TextView tv_image_name;
	}

}
