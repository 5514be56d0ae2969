/*
 * Base fragment for tabs hosted by a MyFragmentActivity. It holds what the host reads back:
 * whether the tab can search, the right menu drawables, a search hint, parameters and a status
 * listener. The hooks search, loadData, onRightMenuClick and onEditMenuClick are empty here for
 * subclasses to fill. onCreate refuses any other activity type, so the cast in getMyActivity holds
 * from then on.
 */
package com.eldarix.happypingpang.android.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.android.activities.utils.SearchHelper;

public class TabFragment extends Fragment {

    private boolean   canSearch;

    /**
     * Both right menu drawables default to -1 and are returned unchanged by their getters;
     * subclasses assign them.
     */
    protected int     rightMenuDraw  = -1;

    protected int     rightMenuDraw2 = -1;

    protected Object[] params;

    protected OnStatusListener onStatusListener;

    protected SearchHelper mSearchHelper;

    public TabFragment() {
        super();
    }

    /**
     * Returned by getSearchKey. Nothing here assigns it, so it stays null unless a subclass sets
     * it.
     */
    protected String key;

    public void search(String key) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!(getActivity() instanceof MyFragmentActivity)){
            throw new RuntimeException("must a MyFragmentActivity");
        }
    }

    public int getRightMenuDraw() {
        return rightMenuDraw;
    }

    public int getRightMenuDraw2() {
        return rightMenuDraw2;
    }

    /**
     * actionBar的右侧按钮的点击事件，子类重写onRightMenuClick来实现
     */
    public void onRightMenuClick() {

    }

    public void onEditMenuClick() {
    }

    public MyFragmentActivity getMyActivity() {
        return (MyFragmentActivity) getActivity();
    }

    public void loadData() {

    }

    public String getSearchHint() {
        // Default hint asking the user to enter a keyword; subclasses may override it.
        return "请输入关键字";
    }

    public boolean canSearch() {
        return canSearch;
    }

    public void setCanSearch(boolean search) {
        this.canSearch = search;
    }

    public void setParams(Object... param) {
        this.params = param;
    }

    public String getSearchKey() {
        return key;
    }

    public void setSearchHelper(SearchHelper searchHelper) {
        this.mSearchHelper= searchHelper;
    }

    public int getCategoryIndex() {
        return 0;
    }

    /**
     * Does nothing when no helper has been set.
     */
    protected void hideSearchHelper() {
        if(mSearchHelper != null) {
            mSearchHelper.hideKeyboard();
            mSearchHelper.hideSearchBar();
        }
    }

    public OnStatusListener getOnStatusListener() {
        return onStatusListener;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    public static interface OnStatusListener {
        void onStatus(TabFragment baseFragment, boolean showSearch);
    }

}
