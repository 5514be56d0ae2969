/*
 * Shows a paged, pull-to-refresh news list with an ad banner header, for two categories that each
 * keep their own paging state. onCreateView builds the list and the Load helper, and then loadNews
 * sends a NewsRequest. Its callback parses the response's "data" object into NewsBean rows and
 * appends them to currentSearch's list. Refresh, search and a category switch reset or swap
 * currentSearch before loading. Scrolling to the end asks for the next page when one is flagged
 * and no load is running. Tapping a row passes its Serializable NewsBean to NewDetailActivity.
 */
package com.eldarix.happypingpang.android.activities.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.ADViewPage;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.eldarix.happypingpang.android.widget.TopMenuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends TabFragment implements RTPullListView.OnRefreshListener ,
                    AbsListView.OnScrollListener, AdapterView.OnItemClickListener,  TopMenuView.OnCateSlectListener,ADViewPage.onCacheLoaderListener{
    private View content;
    private RTPullListView all;
    private Load mLoad;
    
    /**
     * One state holder per category; pingpang is the starting category and yumao is loaded only
     * when first selected.
     */
    private SearchValue pingpang;
    private SearchValue yumao;
    /**
     * Every callback, scroll and click handler reads and writes this holder, so swapping it in
     * OnCateSlect redirects all of them.
     */
    private SearchValue currentSearch;
    
    private ADViewPage ad;
	
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
     						     Bundle savedInstanceState) {
    	 content = inflater.inflate(R.layout.news_list, container, false);
		
    	 all = (RTPullListView)content.findViewById(R.id.all);
    	 all.setonRefreshListener(this);
    	 all.setOnScrollListener(this);
    	 all.setOnItemClickListener(this);
    	
    	
    	 // The loader shows a progress dialog that the user cannot cancel and shows no toast for
    	 // results.
    	 mLoad = new Load(getActivity());
    	 mLoad.setProgressDialogVisiility(true);
    	 mLoad.setCancelable(false);
		 mLoad.ifShowToast(false);
    	
		 pingpang = new SearchValue();
		 pingpang.type = "pingpang";
		 
		 yumao = new SearchValue();
		 yumao.type = "yumaoqiu";
    	
		 // Must be set before loadNews, because the request's page, type and keywords are copied
		 // from it.
		 currentSearch =  pingpang;
		 
		 // The response callback uses ad, which is only assigned by initHeadView on the next line,
		 // so it relies on the response arriving after this method has run.
		 loadNews();
    	 initHeadView();
		 
    	 MobclickAgent.onEvent(getActivity(), "NEWS_LIST");
         return content;
        }

     private void initHeadView(){
    	View gameTitle = View.inflate(getActivity(), R.layout.game_n_title, null);
		all.addHeaderView(gameTitle);
		
		ad = (ADViewPage)gameTitle.findViewById(R.id.adview);
		ad.setOnAdClickListener(new ADViewPage.OnAdClickListener() {
			@Override
			public void onAdClick(View v, int item) {
				MobclickAgent.onEvent(getActivity(), "Button_Banner_News",""+item);
			}});
		// Registers this fragment as the banner's cache listener, so onCacheLoader below is called
		// through cacheLoaderListener.
		ad.cacheLoaderListener = this;
		
	}
     
	/**
	 * Holds the last index passed to OnCateSlect and is reported by getCategoryIndex; it starts at
	 * 0 to match pingpang.
	 */
	private int cateIndex = 0;
	@Override
	public int getCategoryIndex(){
		return cateIndex;
	}
	
     private void loadNews() {
    	NewsRequest r = new NewsRequest();
    	r.page = currentSearch.page;
    	r.type = currentSearch.type;
    	r.searchKeyWords = currentSearch.searchKeyWords;
    	// Set before sending, so onScroll does not fire a second page request while this one is in
    	// flight.
    	currentSearch.isLoad = true;
    	mLoad.load(r, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				// currentSearch is read when the response arrives, not when it was sent, so a
				// category switch in between puts these results into the newly selected category.
				if (currentSearch.page == 1) all.onRefreshComplete();
				currentSearch.isLoad = false; 
				// Paging is turned off first, so a failed or unparsable response stops further
				// page requests until a refresh or search.
				currentSearch.hasMorePages = false;
				
				try {
					JSONObject json = (new JSONObject(result));
					json = json.optJSONObject("data");
					if (json != null) {
						JSONObject top = json.optJSONObject("topNews");
						JSONArray news = json.optJSONArray("news");

	                    if (!json.isNull("ad")) {
	                        // The banner is given the whole "data" object, not just its "ad"
	                        // member, and is shown only when parsing reports an ad.
	                        boolean hasAD = ad.parseData(json.toString());
	                        if (hasAD) {
	                            ad.setVisibility(View.VISIBLE);
	                        }
	                    }
						
						if (top != null || news != null) {
							if (currentSearch.page == 1) {
								all.onRefreshComplete();
								// Page 1 replaces the list instead of appending, which is what
								// refresh and search depend on.
								currentSearch.newsList.clear();
							}
							
							// The headline item is inserted only into an empty list, so it appears
							// at the top of page 1 and is ignored on later pages.
							if (currentSearch.newsList.size() == 0 && top != null) {//第一页的头条新闻
								currentSearch.newsList.add(NewsBean.parse(top));
							}
							
							for (int i = 0; news != null && i < news.length(); i++) {
								JSONObject obj = news.optJSONObject(i);
								currentSearch.newsList.add(NewsBean.parse(obj));
							}
							
							if (currentSearch.adapter == null) {
								// The adapter wraps newsList itself, so later pages need only
								// notifyDataSetChanged; one adapter is kept per category.
								currentSearch.adapter = new NewsAdapter(getActivity(), currentSearch.newsList);
								all.setAdapter(currentSearch.adapter);
							} else {
								currentSearch.adapter.notifyDataSetChanged();
							}
							
							// True means another page may be requested.
							// It follows a non-zero "page" in the response.
							int page = json.optInt("page");
							currentSearch.hasMorePages =  page != 0;
						} else {
							currentSearch.hasMorePages = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
     }
     
    @Override
    public void search(String key){
    	// A new keyword always restarts at page 1 of the current category.
    	currentSearch.searchKeyWords = key;
    	currentSearch.page = 1;
    	loadNews();
    }
    
    @Override
    public String getSearchKey() {
    	return currentSearch!=null ? currentSearch.searchKeyWords:null;
    }
     
    @Override
    public void onRefresh() {
    	currentSearch.page = 1;
    	loadNews();
    }

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Stored so that OnCateSlect can restore this category's scroll position after a switch.
		currentSearch.selection = firstVisibleItem;
		
		// Continues only when the last row is visible and the list is not at its top. For example,
		// first 5 with 10 visible out of 15 continues, but a list that fits on one screen starting
		// at 0 returns.
		if (firstVisibleItem == 0 || (visibleItemCount + firstVisibleItem != totalItemCount)) {
			return;
		}
		
		// Stops when the list holds only header rows and no news.
		if (totalItemCount - all.getHeaderViewsCount() <= 0) {
			return;
		}
		
		if (currentSearch.isLoad) {
			return;
		}
		
		if (!currentSearch.hasMorePages) {
			return;
		}
		
		Toast.makeText(getActivity(), R.string.load_next_page,  Toast.LENGTH_SHORT).show();
		
		// The page number is raised before loadNews reads it; the callback then appends because
		// the page is no longer 1.
		currentSearch.page ++;
		loadNews();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int item, long id) {
		 // Header rows take the first positions, so the header count is subtracted. With one
		 // header, position 3 maps to adapter item 2.
		 if (item < all.getHeaderViewsCount()) return;
		 NewsBean bean = currentSearch.adapter.getItem(item- all.getHeaderViewsCount());
		 Intent i = new Intent(getActivity(), NewDetailActivity.class);
		 i.putExtra("news", bean);
		 startActivity(i);
	}
	
	@Override
	public void OnCateSlect(int index) {
		cateIndex = index;
		// Index 1 loads yumao on its first selection and otherwise restores its adapter and scroll
		// position; any other index changes cateIndex but keeps the current category.
		switch(index){
			case 0 :
				currentSearch = pingpang;
				all.setAdapter(currentSearch.adapter);
				all.setSelection(currentSearch.selection);
				break;
			case 1:
				currentSearch = yumao;
				if (currentSearch.adapter == null) {
					loadNews();
				} else {
					all.setAdapter(currentSearch.adapter);
					all.setSelection(currentSearch.selection);
				}
				break;
		}
		
		Activity m = getActivity();
		if (m instanceof HppActivity) {
			((HppActivity)m).updateSearchView(this);
		}
	}
	
	@Override
	public void onCacheLoader(int size) {
		// Shows the banner once its cache reports ad data.
		if (ad.hasAD())
		  ad.setVisibility(View.VISIBLE);
	}
	
     /**
      * 新闻首页的adapter
      */
     class NewsAdapter extends ArrayAdapter<NewsBean> {
    	 /**
    	  * Images for every row are cached in memory and on disk.
    	  */
    	 private DisplayImageOptions options = new DisplayImageOptions.Builder()
    		.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
    	 private ImageLoader mImageCacheManager;
    	 
		public NewsAdapter(Context context,  List<NewsBean> objects) {
			// No layout resource is passed because getView inflates its own layout for each row
			// type.
			super(context, -1, objects);
			mImageCacheManager = ImageLoader.getInstance();
		}
		
		public int getViewTypeCount() {
			// Must cover the values 0 to 2 returned by getItemViewType, so recycled views are only
			// reused for rows of the same layout.
			return 3;
		}
		
		public int getItemViewType(int position) {
			NewsBean b = getItem(position);
			// Three or more images give type 2; otherwise a logo gives 0 and no logo gives 1. For
			// example, two images and a logo give type 0.
			if (b.getImages() == null || b.getImages().length < 3) {
				if (TextUtils.isEmpty(b.getLogo()))
					return 1;
				else return 0;
			}
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			NewsBean bean  = getItem(position);
			// A recycled view already has the layout for this view type, so inflation happens only
			// when there is nothing to reuse.
			if(convertView == null){
				switch(getItemViewType(position)) {
				case 0 : //只有logo
					convertView = View.inflate(getContext(), R.layout.news_item_normal,null);
					break;
				case 2 : //有3张图
					convertView = View.inflate(getContext(), R.layout.news_item_images, null);
					break;
				default : //没有图和logo
					convertView = View.inflate(getContext(),R.layout.news_item_normal_noimg,null);
					break;
				}
			}
			
			((TextView)convertView.findViewById(R.id.title)).setText(bean.getTitle());
			((TextView)convertView.findViewById(R.id.comment)).setText(bean.getViews());
			
			if(getItemViewType(position) == 0  ||  getItemViewType(position) == 1 ){
					
				String summary = bean.getSummary();

				ImageView news_icon= ((ImageView)convertView.findViewById(R.id.news_icon));
				
				if (!TextUtils.isEmpty(bean.getLogo())) {
					mImageCacheManager.displayImage(bean.getLogo(), news_icon,options);
					news_icon.setVisibility(View.VISIBLE);
					
					// The summary is shortened only when a logo is shown, and only beyond 26
					// characters. A 30-character summary becomes its first 25 characters plus
					// "...", 28 in total.
					if (!TextUtils.isEmpty(summary) && summary.length() > 26) {
						summary = summary.substring(0,25);
						summary += "...";
					}
				}
				((TextView)convertView.findViewById(R.id.summary)).setText(summary);
			}else{
							
				// Type 2 guarantees at least three entries, so indexes 0 to 2 exist; any extra
				// images are not shown.
				ImageView image1 = (ImageView)convertView.findViewById(R.id.image1);
				mImageCacheManager.displayImage(bean.getImages()[0],image1,options);
				ImageView image2 = (ImageView)convertView.findViewById(R.id.image2);
				mImageCacheManager.displayImage(bean.getImages()[1],image2,options);
				
				ImageView image3 = (ImageView)convertView.findViewById(R.id.image3);
				mImageCacheManager.displayImage(bean.getImages()[2],image3,options);
				
			}
			
			TextView new_flag = (TextView)convertView.findViewById(R.id.new_flag);
			// Tags are grouped into colour pairs; a tag outside 0 to 8 leaves the text colour
			// unchanged.
			if(TextUtils.equals(bean.getApp_tag(),"0")){
				new_flag.setTextColor(0xFFF05B5A);
			} else if (TextUtils.equals(bean.getApp_tag(),"1")) {
				new_flag.setTextColor(0xFFF05B5A);
			} else if (TextUtils.equals(bean.getApp_tag(),"2")) {
				new_flag.setTextColor(0xFF45CE86);
			} else if (TextUtils.equals(bean.getApp_tag(),"3")) {
				new_flag.setTextColor(0xFF45CE86);
			} else if (TextUtils.equals(bean.getApp_tag(),"4")) {
				new_flag.setTextColor(0xFF7C74FC);
			} else if (TextUtils.equals(bean.getApp_tag(),"5")) {
				new_flag.setTextColor(0xFF7C74FC);
			} else if (TextUtils.equals(bean.getApp_tag(),"6")) {
				new_flag.setTextColor(0xFF4795FD);
			} else if (TextUtils.equals(bean.getApp_tag(),"7")) {
				new_flag.setTextColor(0xFFC37DFF);
			} else if (TextUtils.equals(bean.getApp_tag(),"8")) {
				new_flag.setTextColor(0xFFF0A159);
			}
			
			if (TextUtils.isEmpty(bean.getMark()))  {
				// INVISIBLE keeps the badge's space in the layout while hiding it.
				new_flag.setVisibility(View.INVISIBLE);
			} else {
				new_flag.setVisibility(View.VISIBLE);
				new_flag.setText(bean.getMark());
			}

			
			return convertView;
		}
	}
     
    /**
     * Per-category state: page number, in-flight flag, whether more pages exist, keyword, rows,
     * their adapter and last scroll position.
     */
    class SearchValue {
    	NewsAdapter adapter;
    	boolean isLoad = false;
        int page = 1;
        String searchKeyWords;
        boolean hasMorePages;
    	String type;
    	List<NewsBean> newsList = new ArrayList<NewsBean>();
    	int selection;
	}

     
     class NewsRequest extends JSONRequest {
     	/**
     	 * Each request asks for 20 items per page.
     	 */
     	private int limit =20;
     	private int page ;
     	private String searchKeyWords;
     	private String type;
     	NewsRequest(){
     		setmRequestPath("/external/news/getNewsList");
     	}
     	
     	@Override
     	public JSONObject requestData() {
     		JSONObject o = new JSONObject();
     		try {
     			o.put("page", page);
     			o.put("limit", limit);
     			o.put("type", type);
     			// The keyword is sent only when it is non-empty. An exception from put is
     			// swallowed, so the body may be sent partly filled.
     			if (!TextUtils.isEmpty(searchKeyWords))
     			   o.put("searchKeywords", searchKeyWords);
			} catch (Exception e) {
			}
     		return o;
     	}
     	
     }
     
    /**
     * Serializable so that a row can be passed whole as an Intent extra to NewDetailActivity.
     */
    public static class NewsBean implements Serializable{
		private static final long serialVersionUID = 1L;
		private String id;
    	private String logo;
    	private String title;
    	private String created;
    	private String summary;
    	private String views;
    	private String mark;
    	private String app_tag;
    	private String discuss;
    	
		private String[] images;
    	
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getLogo() {
			return logo;
		}
		
		public void setLogo(String logo) {
			this.logo = logo;
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}
		
		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getViews() {
			return views;
		}

		public void setViews(String views) {
			this.views = views;
		}

		public String getApp_tag() {
			return app_tag;
		}

		public void setApp_tag(String app_tag) {
			this.app_tag = app_tag;
		}

		public String getMark() {
			return mark;
		}

		public void setMark(String mark) {
			this.mark = mark;
		}

		public String[] getImages() {
			return images;
		}

		public void setImages(String[] images) {
			this.images = images;
		}

		public static long getSerialversionuid() {
			return serialVersionUID;
		}

		/**
		 * Returns null for a null object. Relative logo and image paths get a leading "/" if
		 * missing and are prefixed with JSONInterface.mServer; for example, "img/a.jpg" becomes
		 * mServer + "/img/a.jpg". Values starting with "http" are kept as they are.
		 */
		public static NewsBean parse(JSONObject json) {
			NewsBean bean = null;
			if (json != null) {
				bean = new NewsBean();
				bean.id = json.optString("id");
				// Checked with isNull because optString turns a JSON null into the text "null",
				// which would then be treated as a logo path.
				bean.logo = json.isNull("logo")?null:json.optString("logo");
				
				if (!TextUtils.isEmpty(bean.logo) && !bean.logo.startsWith("http")) {
					if (!bean.logo.startsWith("/")) bean.logo = "/" + bean.logo;
					bean.logo = JSONInterface.mServer + bean.logo;
				}
				
				bean.title = json.optString("title");
				bean.created  = json.optString("created");
				bean.summary = json.optString("summary");
				bean.views = json.optString("views");
				// mark stays null when it is absent or null, so the adapter hides the badge for
				// this row.
				if (!json.isNull("mark")) {
					bean.mark = json.optString("mark");
				}
				
				bean.app_tag = json.optString("app_tag");
				bean.discuss = json.optString("discuss");
				
				JSONArray array = json.optJSONArray("images");
				if (array != null) {
					// An empty "images" array still yields a non-null, zero-length array; the
					// adapter types the row as images only with at least three entries.
					bean.images = new String[array.length()];
					
					for (int i = 0; i <array.length(); i ++) {
						bean.images[i] = array.optString(i);
						if (!TextUtils.isEmpty(bean.images[i]) && !bean.images[i].startsWith("http")) {
							if (!bean.images[i].startsWith("/")) bean.images[i] = "/" + bean.images[i];
							bean.images[i] = JSONInterface.mServer + bean.images[i];
						}
					}
				}
			}
			return bean;
		}

		public String getDiscuss() {
			return discuss;
		}

		public void setDiscuss(String discuss) {
			this.discuss = discuss;
		}
    	
    }
}
