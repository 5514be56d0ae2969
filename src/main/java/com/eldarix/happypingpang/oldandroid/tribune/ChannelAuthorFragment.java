/*
 * Lists the author channels passed in as a JSON argument under "authors", showing each one's logo,
 * name and description, and lets the user move an author into the host's grid. onCreate parses the
 * argument and onCreateView binds the list to an adapter; addItem appends items the grid hands
 * back and has no effect until that adapter exists. A row's add button asks the host activity,
 * when it implements OnChannelItemAddClickListenser, to take the item, and removes the row only
 * when that call returns true.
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
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.oldandroid.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelAuthorFragment extends Fragment {

    private ImageLoader loader;
    /**
     * Loaded logos are cached both in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    private List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
    private ListView listView;
    private AuthorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = ImageLoader.getInstance();
        String json = getArguments().getString("authors");
        // With a null or empty argument the list stays the empty list it was created with.
        if (json != null && !json.isEmpty())
            list = new Gson().fromJson(json, new TypeToken<List<DTOChannelItem>>() {}.getType());
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.channel_author_fragment, null, false);
        listView = (ListView) view.findViewById(R.id.channel_author_listView);
        // Gson yields null when the argument is a JSON null, in which case no adapter is attached.
        if (list != null) {
            adapter = new AuthorAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        }
        return view;
    }

    public void addItem(DTOChannelItem item) {
        // Before onCreateView has built the adapter, an item handed back is dropped rather than
        // stored.
        if (item != null && list != null && adapter != null) {
            list.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    private class AuthorAdapter extends BaseAdapter {
        private Context context;
        private List<DTOChannelItem> list;
        private LayoutInflater inflater;

        public AuthorAdapter(Context context, List<DTOChannelItem> list) {
            // The adapter keeps the fragment's own list instance, so additions through addItem and
            // removals from the add button both change what is shown.
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final DTOChannelItem item = (DTOChannelItem) getItem(i);
            if (view == null)
                view = inflater.inflate(R.layout.channel_author_item, viewGroup, false);
            RoundedRectangleImage image = (RoundedRectangleImage) view.findViewById(R.id.channel_author_item_img);
            TextView descText = (TextView) view.findViewById(R.id.channel_author_item_dec);
            TextView nameText = (TextView) view.findViewById(R.id.channel_author_item_name);
            ImageView addBtn = (ImageView) view.findViewById(R.id.channel_author_item_add);
            if (item != null) {
                nameText.setText(item.getName());
                descText.setText(item.getDescription());
                // The placeholder is set before the load starts so that a recycled row does not
                // show the previous author's logo while the new one loads.
                image.setImageResource(R.drawable.guess_main_head_bg);
                // The logo URL is the upload server address, a slash, and the item's logo path.
                loader.displayImage(JSONInterface.mUpuloadServer + "/" + item.getLogo(), image, options);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChannelAuthorFragment.this.getActivity() != null &&
                                ChannelAuthorFragment.this.getActivity() instanceof OnChannelItemAddClickListenser)
                            if (((OnChannelItemAddClickListenser) ChannelAuthorFragment.this.getActivity()).onChannelItemAddClick(item)) {
                                // The row is removed only after the host has accepted the item, so
                                // an item refused as a duplicate or over the limit stays listed.
                                list.remove(item);
                                notifyDataSetChanged();
                            }
                    }
                });
            }
            return view;
        }


    }
}
