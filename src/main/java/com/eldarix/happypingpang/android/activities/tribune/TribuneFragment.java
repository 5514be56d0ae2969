/*
 * Shows forum channels as swipeable pages under a tab bar, with one ChannelItemFragment per
 * channel. Once the views are wired so that tab taps and swipes move each other, a POST request
 * fetches the user's channels. On success, the same channel list fills both the pager and the tab
 * bar, so tab i and page i match. Results from the channel editor rebuild the pages, and results
 * from the post screen refresh the current page. A public static refresh flag, when true, makes
 * the next resume or unhide reload the list once.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestGetDefaultList;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.business.dto.ResultGetDefaultList;
import com.eldarix.happypingpang.android.widget.FocumTabBar;
import com.eldarix.happypingpang.android.widget.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class TribuneFragment extends TabFragment {
	
	public TribuneFragment(){
		rightMenuDraw2 = R.drawable.btn_xie;
	}
	
	private FocumTabBar tabBar;
	private ViewPager viewPager;
	private Load mLoad;
	private List<String> data = new ArrayList<String>();
	/**
	 * Current pages in tab order; the post-screen result reads this list by tab index, so it must
	 * be replaced together with the adapter and the tab bar data.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Request codes that onActivityResult uses to tell which launched screen has returned.
	 */
	private static int REQ_CHANNEL = 1;
	private static int REQ_SEND = 2;
	private TribuneAdapter adapter;
	/**
	 * Checked and cleared in onResume and onHiddenChanged, so that one raised flag causes exactly
	 * one reload.
	 */
	public static boolean refresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single loader serves every loadData call, so reloads keep its POST method and
		// progress-dialog setting.
		mLoad = new Load(getActivity());
		mLoad.ifNoCheck(true);
    	mLoad.setHttpMethod("POST");
    	mLoad.setProgressDialogVisiility(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.tribune_fragment, container,false);
		// Views are looked up first because the listeners and the loadData callback both use
		// tabBar and viewPager.
		initViews(content);
		initListeners();
		loadData();		
		return content;
	}

	private void initViews(View content) {
		tabBar = (FocumTabBar) content.findViewById(R.id.focum_tabBar);
		viewPager = (ViewPager) content.findViewById(R.id.tribune_viewpager);
	}

	private void initListeners() {
		tabBar.setOnTabBarAddClickListener(new FocumTabBar.OnTabBarAddClickListener() {
			@Override
			public void onTabBarAddClick() {
				// The channel editor opens only when checkLoginDialog returns false.
				if(!LoginHelper.checkLoginDialog(TribuneFragment.this)) {
					Intent intent = new Intent(getActivity(),ChannelActivity.class);
					startActivityForResult(intent, REQ_CHANNEL);
				}
			}
		});
		tabBar.setOnTabClickListener(new FocumTabBar.OnTabClickListener() {
			@Override
			public void onTabClick(View v, int index) {
				viewPager.setCurrentItem(index);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Swiping moves the tab highlight to match the shown page.
				tabBar.performIndexClick(arg0);
			}		
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void loadData() {
		RequestGetDefaultList request = new RequestGetDefaultList();
		request.userId = "" + SportsApp.mAppInstance.getUserId();
		mLoad.load(request, new ICallback(){
			@Override
			public void callback(boolean ifSuccess, String result) {
				// The response is parsed once as the base type to check its status, and only then
				// as the full result type.
				DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>(){}.getType());
				if(base.isOk()){
					ResultGetDefaultList data = new Gson().fromJson(result, new TypeToken<ResultGetDefaultList>(){}.getType());
					// Each load builds fresh fragments and a new adapter, replacing every existing
					// page.
					fragments = generateFragments(data.getData().getChannels());
					adapter = new TribuneAdapter(getChildFragmentManager(), fragments);
					viewPager.setAdapter(adapter);
					tabBar.setData(data.getData().getChannels());				
				}
			}
		});
	}
	
	/**
	 * Wraps each channel in a ChannelItemFragment under the "channel" argument, so three channels
	 * give three pages; a null or empty list gives no pages.
	 */
	private List<Fragment> generateFragments(List<DTOChannelItem> list){
		List<Fragment> fragments = new ArrayList<Fragment>();
		if(list != null && !list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", list.get(i));
				Fragment fragment = new ChannelItemFragment();
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
		return fragments;
	}
	
	private class TribuneAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> list;
		
		public TribuneAdapter(FragmentManager fm,List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		// FragmentPagerAdapter finds an existing child fragment by a tag built from this id. An id
		// of its own per fragment keeps a rebuilt list from being served the old fragments.
		@Override
		public long getItemId(int position) {
			return System.identityHashCode(list.get(position));
		}
	}

	@Override
	public void onRightMenuClick() {}

	@Override
	public void onEditMenuClick() {
		if(!LoginHelper.checkLoginDialog(this)) {
			Intent intent = new Intent(getActivity(),TribunePublishActivity.class);
			// The selected channel is passed as "item" only when the tab bar has one.
			if(tabBar.getCurrentChannel() != null) {
				intent.putExtra("item", tabBar.getCurrentChannel());
			}
			startActivityForResult(intent, REQ_SEND);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads only when the fragment becomes visible and the flag is set; the flag is cleared
		// before loading.
		if(!hidden && refresh){
			refresh = false;
			loadData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(refresh){
			refresh = false;
			loadData();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQ_CHANNEL){		//从频道编辑页返回
				String json = data.getStringExtra("list");
				// A missing, empty or empty-list result leaves the current pages and tabs
				// unchanged.
				if(json != null && !json.isEmpty()){
					List<DTOChannelItem> channels  = new Gson().fromJson(json, new TypeToken<List<DTOChannelItem>>(){}.getType());
					if(channels != null && !channels.isEmpty()){
						// The new pages and tabs are built from the same list, so their order
						// stays aligned.
						fragments = generateFragments(channels);
						adapter = new TribuneAdapter(getChildFragmentManager(), fragments);
						viewPager.setAdapter(adapter);
						tabBar.setData(channels);
					}
				}
			}else if(requestCode == REQ_SEND){	//从发帖页返回
				int index = tabBar.getCurrentIndex();
				// A negative or out-of-range tab index yields null and skips the refresh; for
				// example, index 2 with two pages refreshes nothing.
				Fragment fragment = (index >= 0 && index < fragments.size()) ? fragments.get(index) : null;
				if(fragment instanceof ChannelItemFragment){
					((ChannelItemFragment) fragment).refresh();
				}
			}
		}
	}
}
