/*
 * Hosts the activity list for one stadium. The stadium id arrives as the "id" extra and is handed
 * to a ContentFragment through its arguments. The fragment overrides the parent list's request so
 * that it queries only that stadium's activities. A missing or empty id closes the screen at once.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.StadiumXActsRequest;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

/**
 * 球馆详情页中的活动列表页面
 */
public class ActivitiesListActivity extends FragmentActivity {
	private FragmentManager manager;
	// 球馆id
	private String stadiumId;
	// title bar
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_list);
		stadiumId = getIntent().getStringExtra("id");
		// 该球馆id不合法
		if (stadiumId == null || stadiumId.isEmpty()) {
			// Without an id there is nothing to query, so the activity closes before any fragment
			// is added or any view is set up.
			finish();
			return;
		}
		manager = getSupportFragmentManager();
		ContentFragment fragment = new ContentFragment();
		Bundle b = new Bundle();
		b.putString("id", stadiumId);
		fragment.setArguments(b);
		// commitAllowingStateLoss lets the replace go through even after state has been saved,
		// though the transaction may then not be restored.
		manager.beginTransaction()
				.replace(R.id.activity_list_content, fragment)
				.commitAllowingStateLoss();
		initViews();
		initListeners();
	}

	/**
	 * init all views
	 */
	private void initViews() {
		titleBar = (TitleBarView) findViewById(R.id.activity_list_titleBar);
		titleBar.setTitle("找人打球");
	}

	/**
	 * init listeners
	 */
	private void initListeners() {
		titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 跳转到活动列表页面
	 * 
	 * @param context
	 *            上下文
	 * @param info_id
	 *            球馆id
	 */
	public static void launchActivitiesListActivity(Context context,
			String info_id) {
		// This is the same guard as in onCreate, so an empty id never starts the screen.
		if (info_id == null || info_id.isEmpty()) {
			return;
		}
		Intent intent = new Intent(context, ActivitiesListActivity.class);
		intent.putExtra("id", info_id);
		context.startActivity(intent);
	}

	/**
	 * 活动列表页面的fragment内容
	 */
	public static class ContentFragment extends ActivitiesListFragment {
		private String stadiumId;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The id is read before the parent onCreate so stadiumId is already set when the
			// parent's loadData calls buildRequest from onCreateView.
			stadiumId = getArguments().getString("id");
			super.onCreate(savedInstanceState);
		}

		@Override
		public JSONRequest buildRequest() {
			// Replaces the parent's paged city search with a request for this stadium alone; no
			// page number is set.
			StadiumXActsRequest request = new StadiumXActsRequest();
			request.stadium_id = this.stadiumId;
			return request;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.create_sport) {
				boolean bshow = LoginHelper.checkLoginDialog(this);
				if (bshow) {
					return;
				}
				// The new-activity screen receives the stadium id under "stadiumid", not "id".
				Intent intent = new Intent(getActivity(),
						SportNewActivity.class);
				// 需要把球馆id传进去
				intent.putExtra("stadiumid", stadiumId);
				startActivity(intent);
			}
		}

		/**
		 * Left empty so the parent's end-of-list paging never runs on this list.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}
}
