/*
 * Lists help topics and opens the chosen one in HelpCenterActivity. initData builds one HelpItem
 * per entry of the help_item_title array, pairs it with the same index in help_item_content, and
 * gives it that index as its id. A tap puts the item into a bundle under "help_item", which
 * HelpCenterActivity reads to pick the page.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.adapter.HelpAdapter;
import com.eldarix.happypingpang.oldandroid.business.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心 帮助条目列表
 * 
 */
public class HelpCenterListActivity extends Activity {

    private ListView mListView;

    private TextView mTextView_Title;
    private ImageView mImageView_Back;
    private ImageView mImageView_Search;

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
        // Hides the search button while keeping its space in the title bar.
        mImageView_Search.setVisibility(View.INVISIBLE);

        mListView = (ListView) findViewById(R.id.lv_help);
    }

    private void setListeners() {
        mImageView_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The item is looked up by position through the adapter set in initData.
                HelpAdapter adapter = (HelpAdapter) mListView.getAdapter();
                HelpItem item = (HelpItem) adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(HelpCenterListActivity.this, HelpCenterActivity.class);
                    Bundle bundle = new Bundle();
                    // The key must match the one passed to HelpItem.createFromBundle in
                    // HelpCenterActivity.
                    item.toBundle(bundle, "help_item");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The contents array is read at the same index as titles, so it needs at least as many
        // entries as the titles array.
        String[] titles = getResources().getStringArray(R.array.help_item_title);
        String[] contents = getResources().getStringArray(R.array.help_item_content);
        List<HelpItem> items = new ArrayList<HelpItem>();
        for (int i = 0, len = titles.length; i < len; i++) {
            HelpItem item = new HelpItem();
            // The id is the list position, which HelpCenterActivity uses directly as its index
            // into URLS.
            item.id = i;
            item.title = titles[i];
            item.content = contents[i];
            items.add(item);
        }
        HelpAdapter adapter = new HelpAdapter(HelpCenterListActivity.this, items);
        mListView.setAdapter(adapter);
    }

}
