/*
 * Shows a ranked, paged list of the users under one tag, with pull-to-refresh and automatic
 * load-more. The tag id and the title come from the launching intent's "tagid" and "tagname"
 * extras. A refresh and a load-more both call loadData. It asks for the next page from how many
 * users mUserList already holds, appends the parsed result and sets the load-more footer from the
 * page size. MyAdapter draws mUserList. The first load starts from an auto-refresh posted shortly
 * after onCreate, which runs the same path as a manual pull.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreListViewContainer;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;
import com.eldarix.happypingpang.android.locationlib.citydb.CityDB;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.TagUserRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.TagUserBean;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 标签
 *
 */
public class TagInfoActivity extends Activity {

	private WidgetTitleBar mTitleBar;
	private ListView mListView;
	private MyAdapter mAdapter;
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	private PtrFrameLayout mPtrFrameLayout;

	/**
	 * Rows drawn by MyAdapter and the only paging state: its size decides which page loadData asks
	 * for next, so a refresh must clear it before reloading.
	 */
	private ArrayList<TagUserBean> mUserList = new ArrayList<TagUserBean>();
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libgame_activity_tag_info);
		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setCancelable(true);
		mLoad.setProgressDialogVisiility(true);

		// 标题栏
		mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
		mTitleBar.setCancel(this);
		mTitleBar.setTitle(getIntent().getStringExtra("tagname"));

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
	 // Keeps the refresh header up for at least one second even when the request returns sooner.
	 mPtrFrameLayout.setLoadingMinTime(1000);
	     mPtrFrameLayout.setPtrHandler(new PtrHandler() {
	         @Override
	         public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	             // A pull starts a refresh only when the list is scrolled to its top; mListView is
	             // assigned below and is read only when a pull is attempted.
	             return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
	         }

	         @Override
	         public void onRefreshBegin(final PtrFrameLayout frame) {
	             // Clearing mUserList sets the page offset in loadData back to zero, and the
	             // adapter is told at once so it does not keep a stale count; the footer is
	             // removed right away, before the delayed reload runs.
	             mPtrFrameLayout.postDelayed(new Runnable() {
	                 @Override
	                 public void run() {
	                	 mUserList.clear();
	                	 mAdapter.notifyDataSetChanged();
	                	 loadData();
	                 }
	             }, 200);
	             mLoadMoreListViewContainer.removeFooter();
	         }
	     });

		mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		mLoadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mLoadMoreListViewContainer.setAutoLoadMore(true);
		mLoadMoreListViewContainer.setShowLoadingForFirstPage(true);
		
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Ends any refresh indicator before fetching the next page, which is appended to
				// the list rather than replacing it.
				mPtrFrameLayout.refreshComplete();
				loadData();
			}
		});

		// Starts the first load through the refresh path, which clears the list and calls
		// loadData.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				 mPtrFrameLayout.autoRefresh(false);
			}
		}, 150);


	}
	private void loadData(){
		TagUserRequest tagUserRequest = new TagUserRequest();
		tagUserRequest.setTag_id(getIntent().getStringExtra("tagid"));
		tagUserRequest.user_id = String.valueOf(((AppHelper)getApplication()).getLocalUserId());
		// With a limit of 10 and 20 users loaded, 20/10 = 2 is added to the request's starting
		// page; integer division means a short last page adds nothing extra.
		final int DATA_LIMIT = tagUserRequest.limit;
		// next page index follows from how many users are already loaded
		tagUserRequest.page += mUserList.size()/tagUserRequest.limit;
		mLoad.load(tagUserRequest, new ICallback() {
			@Override
			public void callback(boolean isSucsessed, String json) {
				try {
				CommonResponse<ArrayList<TagUserBean>>  gsonData = new Gson().fromJson(json, new TypeToken<CommonResponse<ArrayList<TagUserBean>>>() {
				 }.getType());
				// An empty or unparsable body shows the error footer and stops the refresh
				// indicator without touching the list.
				if (gsonData == null) {
					mLoadMoreListViewContainer.useDefaultFooter();
					mLoadMoreListViewContainer.loadMoreError(0, null);
					mAdapter.notifyDataSetChanged();
					mPtrFrameLayout.refreshComplete();
					return;
				}
				if (gsonData.isOk(TagInfoActivity.this)
						&& gsonData != null && gsonData.data != null) {
					mUserList.addAll(gsonData.data);
				}
				// A full page (size equal to DATA_LIMIT) leaves load-more on. A failure with a
				// server message shows an error. A short page marks the end only if a full page
				// came earlier. Any other failure shows an error.
				if(gsonData.isOk(TagInfoActivity.this)
						&& gsonData.data.size() == DATA_LIMIT){
						mLoadMoreListViewContainer.useDefaultFooter();//显示加载更多
						mLoadMoreListViewContainer.loadMoreFinish(false, true);

				}else if((!gsonData.isOk(TagInfoActivity.this)&&!TextUtils.isEmpty(gsonData.msg))){
					mLoadMoreListViewContainer.useDefaultFooter();
					mLoadMoreListViewContainer.loadMoreError(0, null);
				}else if(gsonData.isOk(TagInfoActivity.this)&&
						gsonData.data.size() < DATA_LIMIT){
					// With a limit of 10, a second page of 4 leaves 14 users, and 14 ≥ 10 shows
					// the end; a first page of 4 leaves 4 < 10 and the footer is left as it was.
					if(mUserList.size() >= DATA_LIMIT){
					mLoadMoreListViewContainer.useDefaultFooter();
					mLoadMoreListViewContainer.loadMoreFinish(false,false);
					}
				}else{
					mLoadMoreListViewContainer.useDefaultFooter();
					mLoadMoreListViewContainer.loadMoreError(0, null);
				}
				mAdapter.notifyDataSetChanged();
				mPtrFrameLayout.refreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	static class ViewHolder {
		ImageView image;
	}

	/**
	 * Builds each row from mUserList by position, so the position doubles as the rank in the order
	 * the pages arrived.
	 */
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return mUserList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			TagUserBean item = mUserList.get(position);
			// A new row is inflated on every call and convertView is ignored, so no recycled view
			// carries another user's state.
			convertView = LayoutInflater.from(TagInfoActivity.this).inflate(
					R.layout.libgame_listitem_tag_info, null);
			TextView rank = (TextView) convertView.findViewById(R.id.rank);
		    CircleImageView head = (CircleImageView) convertView.findViewById(R.id.fast_content_item_head);
			ImageView sex = (ImageView) convertView.findViewById(R.id.fast_content_item_sex);
			TextView me = (TextView)convertView.findViewById(R.id.fast_content_item_me);
			TextView name = (TextView) convertView.findViewById(R.id.nickname);
			TextView location = (TextView) convertView.findViewById(R.id.location);
			TextView rate1 = (TextView) convertView.findViewById(R.id.rate1);
			TextView rate2 = (TextView) convertView.findViewById(R.id.rate2);

			// The first three positions show trophy images instead of text; from position 3 on the
			// text is position+1, so position 3 shows 4.
			if(0 == position){
				rank.setText("");
				rank.setBackgroundResource(R.drawable.gamefast_icon_jiangbeip1);
			}else if(1 == position){
				rank.setText("");
				rank.setBackgroundResource(R.drawable.gamefast_icon_jiangbeip2);
			}else if(2 == position){
				rank.setText("");
				rank.setBackgroundResource(R.drawable.gamefast_icon_jiangbeip3);
			}else{
				rank.setText(""+(position+1));
			}
		  try {
			  // The "me" marker compares the app's user id, as text, with the row's id.
			  if((SportsApp.mAppInstance.getUserId()+"").equals(item.id)){//如果是我
				  me.setVisibility(View.VISIBLE);
			  }else{
				  me.setVisibility(View.GONE);
			  }
			// Sex "1" enables the sex icon and sets the male avatar. Anything else, null included,
			// disables it and sets the female avatar. ImageLoader then loads item.info.img into
			// the same view.
			if(item.info.sex != null && item.info.sex.equals("1")){//男
				sex.setEnabled(true);
				head.setImageResource(R.drawable.avater_male);
			}else{
				sex.setEnabled(false);
				head.setImageResource(R.drawable.avater_female);
			}
			name.setText(item.info.name);
			ImageLoader.getInstance().displayImage(item.info.img,head, ImageLoaderUtil.avatarOptions);
			rate1.setText(item.match.win+"/"+(item.match.win+item.match.lose));
			// The win rate is an integer percent: 7 wins and 3 losses give "7/10" and 700/10 =
			// 70%. With no games the division is skipped and "0%" is shown.
			if((item.match.win+item.match.lose) != 0){
				rate2.setText(item.match.win*100/(item.match.win+item.match.lose)+"%");
			}else {
				rate2.setText("0%");
			}
			location.setText(""+CityDB.getItemInfoByCode(TagInfoActivity.this, item.info.city).name);
		  }catch (Exception e){
			  // A failure in any field is printed, and the row is returned with the fields set up
			  // to that point.
			  e.printStackTrace();
		  }
			return convertView;
		}
	}
}
