/*
 * Shows channel authors decoded from the JSON string under the "authors" argument, each row with a
 * name, description, logo image and add button. onCreate parses the list and takes the shared
 * ImageLoader, and onCreateView binds the list to the ListView through AuthorAdapter, which holds
 * the same list object. addItem appends to that list. Pressing a row's add button asks the host
 * activity, through OnChannelItemAddClickListenser, whether to take the item, and the item is
 * dropped from the list when the activity answers true.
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
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择频道
 */
public class ChannelAuthorFragment extends Fragment {

	private ListView listView;
	/**
	 * Starts empty, so an absent or empty "authors" string still gives an adapter with zero rows.
	 */
	private List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
	private View view;
	private AuthorAdapter adapter;
	private ImageLoader loader;
	/**
	 * Logos are cached both in memory and on disk, so rows scrolled back into view can reuse an
	 * image already fetched.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loader = ImageLoader.getInstance();
		String json = getArguments().getString("authors");

		if (json != null && !json.isEmpty()) {
			list = new Gson().fromJson(json,
					new TypeToken<List<DTOChannelItem>>() {
					}.getType());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.channel_author_fragment, null, false);

		listView = (ListView) view.findViewById(R.id.channel_author_listView);

		if (list != null) {
			adapter = new AuthorAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}

		return view;
	}

	/**
	 * Ignored until onCreateView has created the adapter.
	 */
	public void addItem(DTOChannelItem item) {
		if (item == null || list == null || adapter == null) {
			return;
		}

		list.add(item);
		adapter.notifyDataSetChanged();
	}
	
	private class AuthorAdapter extends BaseAdapter {

		private List<DTOChannelItem> list;
		private LayoutInflater inflater;
		private Context context;

		public AuthorAdapter(Context context, List<DTOChannelItem> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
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
			final DTOChannelItem item = (DTOChannelItem) getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.channel_author_item,
						parent, false);
			}

			RoundedRectangleImage img = (RoundedRectangleImage) convertView
					.findViewById(R.id.channel_author_item_img);
			TextView dec = (TextView) convertView
					.findViewById(R.id.channel_author_item_dec);
			TextView name = (TextView) convertView
					.findViewById(R.id.channel_author_item_name);
			ImageView add = (ImageView) convertView
					.findViewById(R.id.channel_author_item_add);

			// A null entry returns the row with its views looked up but nothing set on them.
			if (item == null) {
				return convertView;
			}

			name.setText(item.getName());
			dec.setText(item.getDescription());
			// The placeholder is set first, so a recycled row does not show the previous author's
			// logo while the new one loads.
			img.setImageResource(R.drawable.guess_main_head_bg);
			// The URL is the upload server base joined to the item's logo path by a single slash.
			loader.displayImage(JSONInterface.mUpuloadServer + "/"
					+ item.getLogo(), img, options);

			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (ChannelAuthorFragment.this.getActivity() == null
							|| !(ChannelAuthorFragment.this.getActivity() instanceof OnChannelItemAddClickListenser)) {
						return;
					}

					if (((OnChannelItemAddClickListenser) ChannelAuthorFragment.this
							.getActivity()).onChannelItemAddClick(item)) {
						// remove uses equals and drops the first matching entry, then
						// notifyDataSetChanged redraws the list with one row fewer.
						list.remove(item);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

	}

}
