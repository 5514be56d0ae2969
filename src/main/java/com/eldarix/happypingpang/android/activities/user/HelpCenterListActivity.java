/*
 * Lists the help topics and opens HelpCenterActivity for the one tapped. initData builds a
 * HelpItem for each title in the help_item_title array, using the matching entry of
 * help_item_content and the position as id. A tap sends that item in a Bundle under "help_item",
 * the key HelpCenterActivity reads.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.adapter.HelpAdapter;
import com.eldarix.happypingpang.android.business.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterListActivity extends Activity {

	private TextView mTextView_Title;
	private ImageView mImageView_Back;
	private ImageView mImageView_Search;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center_list);
		init();
	}
	
	private void init() {
		findViews();
		setListeners();
		initData();
	}
	
	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.help_center);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		
		mListView = (ListView) findViewById(R.id.lv_help);
	}
	
	private void setListeners() {
		mImageView_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpCenterListActivity.this.onBackPressed();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The adapter is read back from the list, so this relies on initData having set a
				// HelpAdapter.
				HelpAdapter help = (HelpAdapter) mListView.getAdapter();
				HelpItem helpItem = (HelpItem) help.getItem(index);
				if(null != helpItem){
					Intent intent = new Intent(HelpCenterListActivity.this, HelpCenterActivity.class);
					Bundle b = new Bundle();
					// The "help_item" key must match the key HelpCenterActivity passes to
					// HelpItem.createFromBundle.
					helpItem.toBundle(b, "help_item");
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initData() {
		String[] titleArray = getResources().getStringArray(R.array.help_item_title);
		String[] contentArray = getResources().getStringArray(R.array.help_item_content);
		List<HelpItem> list = new ArrayList<HelpItem>();
		// The loop runs over the titles, so help_item_content needs at least as many entries or
		// contentArray[i] throws.
		int len = titleArray.length;
		for(int i = 0; i < len; i++){
			HelpItem item = new HelpItem();
			// The id is the list position, and HelpCenterActivity uses it to index its page array:
			// item 0 opens help_center1.htm.
			item.id = i;
			item.title = titleArray[i];
			item.content = contentArray[i];
			list.add(item);
		}
		HelpAdapter adapter = new HelpAdapter(this, list);
		mListView.setAdapter(adapter);
	}
}
