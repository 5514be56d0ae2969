/*
 * Shows advertisement images as a list that never ends, mapping every position back onto the real
 * list with a modulo. Each row loads its advert's image through the shared ImageLoader, with
 * memory and disc caching. A tap on the image starts the intent built by CommonIntent.url for that
 * advert's link. Reused rows keep their ImageView in a ViewHolder tag, so the view is looked up
 * only once.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.Advertisement;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.MyImageLoadingListener;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdvertAdapter extends BaseAdapter {
    private static final String TAG = "AdvertAdapter";

    private LayoutInflater mInflater;
    private Resources mResources;
    private List<Advertisement> list;

    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and passed to every displayImage call, so images are cached
     * both in memory and on disc.
     */
    private DisplayImageOptions options;
    private Context mContext;

    public AdvertAdapter(Context context, List<Advertisement> list) {
        options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();
        imageLoader = ImageLoader.getInstance();

        // A null list becomes an empty one, so getCount, getItem and getView can call list methods
        // without null checks. The given list is kept by reference, so later changes to it show on
        // the next refresh.
        this.list = list == null ? new ArrayList<Advertisement>() : list;
    }

    @Override
    public int getCount() {
        // Endless looping list; nothing to show when there are no adverts
        return list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Maps the position onto the real list: with 3 adverts, position 7 gives 7 % 3 = 1, the
        // second advert. This is only reached for a non-empty list, because getCount is 0
        // otherwise.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw position, not the mapped index, so two positions that show the same
        // advert still get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.advert_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_advert);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalLog.i(TAG, "position = " + position + ", size = " + list.size());

        // Uses the same mapping as getItem, so the row and getItem agree on which advert a
        // position shows.
        Advertisement advert = list.get(position % list.size());
        String urlStr = advert.imgUrl;
        // Only URLs accepted by Utils.ifUrlValid are handed to the ImageLoader.
        if (Utils.ifUrlValid(urlStr)) {
            imageLoader.displayImage(urlStr, holder.iv, options, new MyImageLoadingListener());
        }

        // Copied into a final local so the anonymous listener can capture it. The listener is
        // replaced on each bind, so a reused row opens the link of the advert it now shows.
        final String url = advert.url;
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonIntent.url(url);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView iv;
    }
}
