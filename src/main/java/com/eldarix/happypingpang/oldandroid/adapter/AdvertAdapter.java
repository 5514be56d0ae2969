/*
 * Feeds a list of advertisement images that pages without end: the reported count is huge, and
 * each position wraps onto the ad list by remainder. Each row is one image view. The image comes
 * from the ad's image URL through the shared image loader, and only when Utils.ifUrlValid accepts
 * that URL. A tap starts the activity from the intent that CommonIntent.url builds out of the ad's
 * link.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Advertisement;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.MyImageLoadingListener;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdvertAdapter extends BaseAdapter
{
	private final static String TAG = "AdvertAdapter";
	private Context mContext;
	private Resources mResources;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private List<Advertisement> list;
	
	/**
	 * Every row shares these options. With memory and disk caching, an ad image that comes round
	 * again while scrolling is served from cache instead of being fetched again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	/**
	 * 
	 * @param context
	 * @param advs
	 * 广告数据源
	 */
	public AdvertAdapter(Context context ,List<Advertisement> advs)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = mContext.getResources();
		imageLoader = ImageLoader.getInstance();
		// A null source becomes an empty list, so getCount returns 0. A non-null list is kept by
		// reference, not copied.
		list = (advs==null)?new ArrayList<Advertisement>():advs;
	}

	@Override
	public int getCount() 
	{
		// endless paging over the ads; nothing to show without ads
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position the same way getView does: with 3 ads, position 7 gives 7 % 3 = 1,
		// the second ad. This only holds while the list is non-empty, because a remainder by zero
		// throws.
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.advert_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_advert);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		LocalLog.i(TAG, "position = "+position+", size = "+list.size());
		Advertisement adv = list.get(position%list.size());
		
		String url = adv.imgUrl;
		if (Utils.ifUrlValid(url))
		{
			imageLoader.displayImage(url, holder.iv,options,new MyImageLoadingListener());
		}
		// Captured as final for the listener. The listener is replaced on every bind, so a
		// recycled view opens the link of the ad it now shows.
		final String requestUrl = adv.url;
		holder.iv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = CommonIntent.url(requestUrl);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder
	{
		ImageView iv;
	}
}
