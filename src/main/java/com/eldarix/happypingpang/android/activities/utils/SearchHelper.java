package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * a helper for search bar
 * </p>
 * 
 * 
 */
public class SearchHelper implements View.OnClickListener {

	private Activity mActivity;

	private ImageView mImageView_Search;
	private EditText mEditText_Search;
	private RelativeLayout mRelativeLayout_SearchBar;

	private Button mButton_Search;
	private ImageView mImageView_Clear;
	private ISearch mSearchListener;

	/**
	 * ctor.
	 * 
	 * @param context
	 */
	public SearchHelper(Activity context) {
		mActivity = context;
		findViews();
		setListeners();
		// The bar starts hidden. findViews must run first, because setListeners and this line use
		// the views it looks up.
		mRelativeLayout_SearchBar.setVisibility(View.GONE);
	}

	private void findViews() {
		mImageView_Search = (ImageView) mActivity.findViewById(R.id.iv_search);
		mEditText_Search = (EditText) mActivity.findViewById(R.id.edit_search);
		mRelativeLayout_SearchBar = (RelativeLayout) mActivity
				.findViewById(R.id.relative_search);
		mButton_Search = (Button) mActivity.findViewById(R.id.btn_search);
		mImageView_Clear = (ImageView) mActivity.findViewById(R.id.iv_clear);
	}

	/**
	 * set the search button's visibility
	 * 
	 * @param b
	 */
	public void setQueryVisiable(boolean b) {
		mImageView_Search.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	private void setListeners() {
		mImageView_Search.setOnClickListener(this);
		mButton_Search.setOnClickListener(this);
		mImageView_Clear.setOnClickListener(this);
	}

	/**
	 * set a listener for search event
	 * 
	 * @see ISearch
	 * @param listener
	 *            if null, the parent activity must implament interface
	 *            {@link ISearch}
	 */
	public void setSearchListener(ISearch listener) {
		// With a null listener, the activity is used if it implements ISearch. Otherwise the
		// previous listener is kept.
		if (listener == null) {
			if (mActivity instanceof ISearch) {
				mSearchListener = (ISearch) mActivity;
			}

		} else {
			mSearchListener = listener;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard and bar are hidden whether or not a listener is set. The analytics event
		// and onSearchStart fire only with a listener, and they receive the trimmed text.
		if (v == mImageView_Search) {
			hideKeyboard();
			setVisibility(View.GONE);

			if (mSearchListener != null) {
				MobclickAgent.onEvent(mActivity, "Button_Search");
				mSearchListener.onSearchStart(getSearchText());
			}
		} else if (v == mButton_Search) {
			// The search button goes through the icon's click path, so both buttons behave the
			// same.
			mImageView_Search.performClick();
		} else if (v == mImageView_Clear) {
			mEditText_Search.setText("");
		}
	}

	/**
	 * get the current visibility for this search bar
	 * 
	 * @return
	 */
	public int getVisibility() {
		return mRelativeLayout_SearchBar.getVisibility();
	}

	/**
	 * switch the visibility
	 */
	public void setVisibility() {
		// Any state other than VISIBLE, INVISIBLE as well as GONE, counts as hidden and shows the
		// bar.
		int visibility = mRelativeLayout_SearchBar.getVisibility();
		if (visibility == View.VISIBLE) {
			hideSearchBar();
		} else {
			showSearchBar();
		}
	}

	/**
	 * set the search bar's visibility
	 * 
	 * @param visibility
	 */
	public void setVisibility(int visibility) {
		mRelativeLayout_SearchBar.setVisibility(visibility);
	}

	public void hideKeyboard() {
		KeyboardUtils.hideKeyboard(mActivity, mEditText_Search);
	}

	/**
	 * hide search bar
	 */
	public void hideSearchBar() {
		mRelativeLayout_SearchBar.setVisibility(View.GONE);
	}

	/**
	 * show search bar
	 */
	public void showSearchBar() {
		mRelativeLayout_SearchBar.setVisibility(View.VISIBLE);
	}

	/**
	 * set text in search box
	 * 
	 * @param text
	 */
	public void setSearchText(String text) {
		mEditText_Search.setText(text);
	}

	/**
	 * get the text in search bar
	 * 
	 * @return
	 */
	public String getSearchText() {
		// Leading and trailing whitespace is removed, so all-blank input gives an empty string.
		return mEditText_Search.getText().toString().trim();
	}

	/**
	 * set the hint text of the search box
	 * 
	 * @param text
	 */
	public void setSearchHintText(String text) {
		mEditText_Search.setHint(text);
	}

	/**
	 * <p>
	 * a listener for search event
	 * </p>
	 * 
	 * 
	 */
	public interface ISearch {
		/**
		 * be called when search start
		 * 
		 * @param query
		 *            searching term
		 */
		public void onSearchStart(String query);

		/**
		 * be called when search end
		 * 
		 * @param query
		 *            searching term
		 */
		public void onSearchEnd(String query);
	}
}
