/*
 * Lets the user search stadiums by name and returns the chosen one to the caller as a result.
 * Typing switches the right-hand button between cancel and search and shows a clear icon. Either
 * the IME search action or that button calls searchStadium, which sends a name query through Load
 * and refills listSearch. StadiumAdapter draws listSearch, showing the first row with the select
 * icon and no address. A row click puts that stadium under INTENT_STADIUM with RESULT_OK and
 * closes the screen.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.sports.api.StadiumXSearchlRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.StadiumsResponse;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;

import java.util.ArrayList;

/**
 * 创建活动时搜索球馆的页面
 */
public class SearchStadiumActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	// 选中球馆的Intent key
	public static final String INTENT_STADIUM = "stadium";

	/**
	 * Reads the enclosing activity's listSearch directly. getItem and getItemId return
	 * placeholders, so clicks use the position to index listSearch.
	 */
	class StadiumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its views are cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchStadiumActivity.this)
						.inflate(R.layout.sport_listitem_location, null);
				holder.address = (TextView) convertView
						.findViewById(R.id.tvaddress);
				holder.title = (TextView) convertView
						.findViewById(R.id.tvtitle);
				holder.tvhint = (TextView) convertView
						.findViewById(R.id.tvhint);
				holder.select = (ImageView) convertView
						.findViewById(R.id.ivselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The hint is hidden on every row.
			holder.tvhint.setVisibility(View.GONE);
			//第一项的显示和其他的有所不同
			if (position == 0) {
				holder.title.setText(listSearch.get(position).name);
				holder.address.setVisibility(View.GONE);
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.title.setText(listSearch.get(position).name);
				holder.address.setText(listSearch.get(position).address);
				holder.address.setVisibility(View.VISIBLE);
				holder.select.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	// 所有搜索到的球馆
	private ArrayList<StadiumBean> listSearch = new ArrayList<StadiumBean>();
	// 加载搜索球馆
	private Load mLoad;
	private EditText mSearchEdit;
	private TextView mTVCancel;
	private ImageView mIVClear;
	private ListView mListSearch;
	private StadiumBean stadium;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_activity_search_location);
		mSearchEdit = (EditText) findViewById(R.id.edit_search);
		mTVCancel = (TextView) findViewById(R.id.tv_cancel);
		mIVClear = (ImageView) findViewById(R.id.iv_clear);
		mListSearch = (ListView) findViewById(R.id.search_result);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// 设置Adapter，和点击事件
		mListSearch.setAdapter(new StadiumAdapter());
		mListSearch.setOnItemClickListener(this);
		mTVCancel.setOnClickListener(this);
		mIVClear.setOnClickListener(this);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty text turns the button into cancel and hides the clear icon; any text turns
				// it into search.
				if (arg0.length() == 0) {
					mIVClear.setVisibility(View.INVISIBLE);
					mTVCancel.setText("取消");
				} else {
					mTVCancel.setText("搜索");
					mIVClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// 根据Ime选项，来判断时候点击搜索
		mSearchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action runs a query and consumes the event; other
						// actions fall through to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchStadium(mSearchEdit.getText().toString());
							return true;
						}
						return false;
					}
				});
	}

	public void searchStadium(String query) {
		// The spinner stays visible until the callback hides it. Overlapping searches each clear
		// and refill the same list.
		progressBar.setVisibility(View.VISIBLE);
		StadiumXSearchlRequest request = new StadiumXSearchlRequest();
		request.name = query;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String arg1) {
				// The list is cleared on every reply, so a failed or unparsable search leaves no
				// results shown.
				listSearch.clear();
				if (success) {
					StadiumsResponse response;
					try {
						Gson gson = new Gson();
						response = gson.fromJson(arg1.toString(),
								StadiumsResponse.class);
						if (response != null && response.data != null
								&& response.data.size() > 0) {
							listSearch.addAll(response.data);						
						}
					} catch (Exception e) {
					}
				}
				((StadiumAdapter) mListSearch.getAdapter())
						.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			// The same button closes the screen when the box is empty and searches otherwise,
			// which matches the label set in onTextChanged.
			if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				// 文本为空，直接finish
				finish();
			} else {
				// 搜索
				searchStadium(mSearchEdit.getText().toString());
			}
		} else if (id == R.id.iv_clear) {// 清除搜索框
			// Clearing the text also fires onTextChanged, which hides the clear icon and resets
			// the label to cancel.
			mSearchEdit.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listSearch directly, in the same order the adapter draws it.
		stadium = listSearch.get(position);
		Intent intent = new Intent();
		// putExtra needs StadiumBean to be Serializable or Parcelable; the caller reads it back
		// under INTENT_STADIUM.
		intent.putExtra(INTENT_STADIUM, stadium);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Holds the views of one inflated row, found once and reused whenever the row is recycled.
	 */
	public class ViewHolder {
		TextView title;
		TextView address;
		TextView tvhint;
		ImageView select;
	}
}
