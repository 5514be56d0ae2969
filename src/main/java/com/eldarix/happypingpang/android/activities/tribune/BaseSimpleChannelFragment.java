/*
 * Shows a list of channel items decoded from a JSON string in the fragment arguments, under a key
 * each subclass supplies through getKey4rguments. onCreate parses the list, and onCreateView binds
 * it to the ListView through an inner adapter that holds the same list object. addItem and the row
 * add buttons then change that shared list and refresh the view. A row click is forwarded to the
 * host activity when it implements OnChannelItemAddClickListenser, and the item is removed only
 * when the activity returns true.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;

import java.util.List;

public  abstract class BaseSimpleChannelFragment extends Fragment {

	private List<DTOChannelItem> list;
	private SimpleChannelAdapter adapter;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null key is replaced by "". When the key has no entry, getString yields null, so list
		// stays null and no adapter is built later.
		String json = getArguments().getString(getKey4rguments()==null? "":getKey4rguments());

		if (json != null && !json.isEmpty()) {
			list = new Gson().fromJson(json,
					new TypeToken<List<DTOChannelItem>>() {
					}.getType());
		}
	}

	public void addItem(DTOChannelItem item) {
		// Does nothing before onCreateView has built the adapter, or when no list was parsed.
		if (item == null || list == null || adapter == null) {
			return;
		}

		list.add(item);
		adapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.channel_simple_fragment, container, false);

		listView = (ListView) view.findViewById(R.id.channel_simple_listView);

		if (list != null) {
			adapter = new SimpleChannelAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}

		return view;
	}

	private class SimpleChannelAdapter extends BaseAdapter {

		private List<DTOChannelItem> list;
		private LayoutInflater inflater;

		public SimpleChannelAdapter(Context context, List<DTOChannelItem> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so after a removal the ids of later rows shift down by
			// one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final DTOChannelItem item = (DTOChannelItem) getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.channel_simple_item,
						parent, false);
			}

			ImageView add = (ImageView) convertView
					.findViewById(R.id.channel_simple_item_add);
			TextView name = (TextView) convertView
					.findViewById(R.id.channel_simple_item_name);

			name.setText(item.getName());

			// A new listener is set on every bind, so a recycled row never keeps the item of its
			// previous position.
			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (list == null || item == null || BaseSimpleChannelFragment.this.getActivity()==null|| !(BaseSimpleChannelFragment.this.getActivity() instanceof OnChannelItemAddClickListenser)) {
						return;
					}
					
					// For a list of three, accepting the item at position 1 removes it from the
					// shared list, and getCount then reports 2.
					if(((OnChannelItemAddClickListenser)BaseSimpleChannelFragment.this.getActivity()).onChannelItemAddClick(item)){
						list.remove(item);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Returns the argument key holding the JSON list; a null return is treated as "".
	 */
	protected abstract String getKey4rguments() ;
}
