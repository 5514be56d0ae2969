/*
 * Base fragment for tabs that sit under a shared top bar. It stores per-tab settings that the bar
 * reads: up to two right-side icon resources, where -1 means no icon, plus a search flag, a
 * location flag, parameters, a search helper and a status listener. The empty hooks (clicks,
 * loadData, search) are for subclasses to fill in, and onCreate throws unless the host activity is
 * a FragmentActivity.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.eldarix.happypingpang.oldandroid.activities.utils.SearchHelper;

public class TabFragment extends Fragment {

	protected String key;
	private boolean canSearch;
	private boolean hasLocation = false;

	/**
	 * Left at -1, TopMenuView hides the matching icon. Any other value is shown as that drawable
	 * resource.
	 */
	protected int rightMenuDraw = -1;
	protected int rightMenuDraw2 = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(getActivity() instanceof FragmentActivity))
			throw new RuntimeException("must a MyFragmentActivity");
	}

	public void onRightMenuClick() {

	}

	public int getRightMenuDraw() {
		return rightMenuDraw;
	}

	public int getRightMenuDraw2() {
		return rightMenuDraw2;
	}


	public void loadData() {
	}

    public MyFragmentActivity getMyActivity(){
        return (MyFragmentActivity) getActivity();
    }

	public boolean canSearch() {
		return canSearch;
	}

	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	public void onLcationClick() {
	}

	public void setLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	/**
	 * Set through the varargs setter, so a call with no arguments stores an empty array, not null.
	 */
	protected Object[] params;

	public void setParams(Object... params) {
		this.params = params;
	}

	public void search(String key) {
	}

	public String getSearchKey() {
		return key;
	}

	protected SearchHelper mSearchHelper;

	public void setSearchHelper(SearchHelper mSearchHelper) {
		this.mSearchHelper = mSearchHelper;
	}

	/**
	 * Hides the keyboard before the search bar. When no helper has been set, it does nothing.
	 */
	protected void hideSearchHelper() {
		if (mSearchHelper != null) {
			mSearchHelper.hideKeyboard();
			mSearchHelper.hideSearchBar();
		}
	}

	public int getCategoryIndex() {
		return 0;
	}

	protected OnStatusListener onStatusListener;

	public OnStatusListener getOnStatusListener() {
		return onStatusListener;
	}

	public void setOnStatusListener(OnStatusListener onStatusListener) {
		this.onStatusListener = onStatusListener;
	}

	public void onEditMenuClick() {
	}

	public String getSearchHint() {
		// Default hint for the search bar. Subclasses override it to give their own prompt.
		return "请输入关键字";
	}

	/**
	 * Lets a tab tell its host whether it can publish right now, so the host can enable or disable
	 * a publish action.
	 */
	public interface OnStatusListener {
		public void onStatus(TabFragment fragment, boolean canPublish);
	}

}
