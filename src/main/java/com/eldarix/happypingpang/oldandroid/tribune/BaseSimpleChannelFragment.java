/*
 * Shows a list of channel items parsed from a JSON string stored in the fragment arguments, under
 * a key each subclass supplies. The fragment and its adapter share one list object: addItem
 * appends to it, and tapping a row's add icon removes that item when the host activity's listener
 * returns true.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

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
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;

import java.util.List;

public abstract class BaseSimpleChannelFragment extends Fragment{
	
	private SimpleChannelAdapter adapter;
	private ListView listView;
	private List<DTOChannelItem> list;
	
	/**
	 * Gives the argument key that holds the JSON list; a null return makes onCreate look up the
	 * empty-string key instead.
	 */
	protected abstract String getKey4rguments();
	
	@SuppressWarnings("serial")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so an arguments bundle must be set. A missing
		// or empty string leaves list null, and then onCreateView never creates an adapter.
		String listStr=getArguments()
				.getString(getKey4rguments()==null?"":getKey4rguments());
		if(listStr !=null&&!listStr.isEmpty())
			list = new Gson().fromJson(listStr,new TypeToken<List<DTOChannelItem>>(){}.getType());
	}
	
	/**
	 * 添加一个数据项，附加更新适配器。
	 * @param item
	 */
	public void addItem(DTOChannelItem item){
		// Does nothing until onCreateView has built the adapter, because both list and adapter
		// must be non-null.
		if(item !=null&& list!=null &&adapter !=null){
			list.add(item);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.channel_simple_fragment, container, false);
		listView=(ListView) v.findViewById(R.id.channel_simple_listView);
		if(list !=null){
			adapter=new SimpleChannelAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}
		return v;
	}
	
	private class SimpleChannelAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<DTOChannelItem>list;
		
		public SimpleChannelAdapter(Context context, List<DTOChannelItem> list) {
			this.inflater=LayoutInflater.from(context);
			this.list=list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DTOChannelItem item=(DTOChannelItem) getItem(position);
			// A recycled row view is reused, but its click listener is replaced on every call so
			// it refers to the item at this position.
			if(convertView==null)convertView=inflater.inflate(R.layout.channel_simple_item,parent,false);
			ImageView iv = (ImageView)convertView.findViewById(R.id.channel_simple_item_add);
			TextView tv=(TextView)convertView.findViewById(R.id.channel_simple_item_name);
			tv.setText(item.getName());
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This list is the fragment's own list object, so removing the item also drops
					// it from the fragment's data.
					if(list !=null && item !=null && (getActivity() instanceof OnChannelItemAddClickListenser)){
						if(((OnChannelItemAddClickListenser)getActivity()).onChannelItemAddClick(item)){
							list.remove(item);
							notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}
		
	}
	
}
