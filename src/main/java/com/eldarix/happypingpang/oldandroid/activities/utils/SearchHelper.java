/*
 * Wraps an activity's search bar so callers can show, hide or toggle it and read its query. Every
 * view is fetched from the activity in the constructor, so the activity's layout must already be
 * set by then. A tap on the search icon or the search button hides the keyboard and closes the
 * bar. If a listener is set, it also logs an analytics event and passes the trimmed text to the
 * listener. The clear icon only empties the field.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.umeng.analytics.MobclickAgent;

public class SearchHelper implements View.OnClickListener {

	

	public interface ISearch{
		void onSearchStart(String query);
		void onSearchEnd(String result);
	}
	
	private Activity mActivity;

	private RelativeLayout mRelativeLayout_SearchBar;
	private EditText mEditText_Search;
	private Button mButton_Search;
	private ImageView mImageView_Clear;
	private ImageView mImageView_Search;
	private ISearch mSearchListener;
	
	/**
	 * Views are looked up before listeners are attached, and the bar starts hidden until
	 * showSearchBar or the toggle opens it.
	 */
	public SearchHelper(Activity activity){
		this.mActivity = activity;
		findViews();
		setListeners();
		mRelativeLayout_SearchBar.setVisibility(View.GONE);
	}
	
	private void findViews() {
		mImageView_Search = (ImageView) mActivity
				.findViewById(R.id.iv_search);
		mEditText_Search = (EditText) mActivity
				.findViewById(R.id.edit_search);
		mRelativeLayout_SearchBar = (RelativeLayout) mActivity
				.findViewById(R.id.relative_search);
		mButton_Search = (Button) mActivity
				.findViewById(R.id.btn_search);
		mImageView_Clear = (ImageView) mActivity
				.findViewById(R.id.iv_clear);
	}
	public void setQueryVisiable(boolean visible){
		mImageView_Search.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	private void setListeners() {
		mImageView_Search.setOnClickListener(this);
		mButton_Search.setOnClickListener(this);
		mImageView_Clear.setOnClickListener(this);
	}
	

	/**
	 * Passing null falls back to the activity when it implements ISearch. Otherwise the current
	 * listener is left unchanged.
	 */
	public void setSearchListener(ISearch searchListener){
		if(searchListener==null){
			if(mActivity instanceof ISearch){
				mSearchListener = (ISearch)mActivity;
			}
		}else{
			mSearchListener = searchListener;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mImageView_Search) {
			hideKeyboard();
			setVisibility(View.GONE);
			// Without a listener the bar still closes and the keyboard still hides, but no event
			// is logged and no search starts.
			if (mSearchListener != null) {
				MobclickAgent.onEvent(mActivity, "Button_Search");
				mSearchListener.onSearchStart(getSearchText());
			}
		}else if(v==mButton_Search){
			// The button reuses the icon's branch through performClick, so both take the same
			// path.
			mImageView_Search.performClick();
		}else if(v==mImageView_Clear){
			mEditText_Search.setText("");
		}
		
	}
	
	public int getVisibility(){
		return mRelativeLayout_SearchBar.getVisibility();
	}

	/**
	 * Toggles the bar: VISIBLE becomes GONE, and either GONE or INVISIBLE becomes VISIBLE.
	 */
	public void setVisibility(){
		if(mRelativeLayout_SearchBar.getVisibility()==View.VISIBLE){
			hideSearchBar();
		}else{
			showSearchBar();
		}
	}
	
	public void setVisibility(int visibility){
		mRelativeLayout_SearchBar.setVisibility(visibility);
	}
	
	public void hideKeyboard(){
		KeyboardUtils.hideKeyboard(mActivity, mEditText_Search);
	}
	
	public void hideSearchBar(){
		mRelativeLayout_SearchBar.setVisibility(View.GONE);
	}
	
	public void showSearchBar(){
		mRelativeLayout_SearchBar.setVisibility(View.VISIBLE);
	}
	public void setSearchText(String text){
		mEditText_Search.setText(text);
	}
	
	/**
	 * Trimmed, so text of only spaces comes back as an empty string.
	 */
	public String getSearchText(){
		return mEditText_Search.getText().toString().trim();
	}
	
	public void setSearchHintText(String hintString){
		mEditText_Search.setHint(hintString);
	}
}
