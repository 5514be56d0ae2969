/*
 * Shows a paged, pull-to-refresh news list with an ad pager in the list header and a keyword
 * search. onCreateView builds the view once and caches it. It creates one SearchValue for the
 * "pingpang" type, makes it currentSearch and starts the first loadNews. Refresh, search and
 * scrolling to the bottom each change the page state on currentSearch and call loadNews again. The
 * loadNews callback parses the response's "data" object into NewsBean rows: page 1 replaces the
 * list and later pages append to it. NewsAdapter picks one of three row layouts per item, and a
 * tap on a row opens NewDetailActivity with the tapped NewsBean.
 */
package com.eldarix.happypingpang.oldandroid.news;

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

import com.eldarix.happypingpang.android.libcom.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends TabFragment implements
		RTPullListView.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ADViewPage.onCacheLoaderListener {

	/**
	 * Set up in onCreateView to show a cancelable progress dialog with toasts turned off; each
	 * page request goes through it.
	 */
	private Load mLoad;
	private TitleBarView titleBar;
	/**
	 * Never reassigned in this class, so getCategoryIndex reports 0.
	 */
	private int cateIndex = 0;

	@Override
	public int getCategoryIndex() {
		return cateIndex;
	}

	/**
	 * Request body for the news list path; loadNews fills page, type and keywords from
	 * currentSearch before sending, and each page holds up to limit (20) entries.
	 */
	class NewsRequest extends JSONRequest {
		private int page;
		private int limit = 20;
		private String type;
		private String searchKeyWords;

		NewsRequest() {
			setmRequestPath("/external/news/getNewsList");
		}

		/**
		 * The searchKeywords key is only added for a non-empty keyword, so a request with no
		 * keyword carries just page, limit and type.
		 */
		@Override
		public JSONObject requestData() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page", page);
				jsonObject.put("limit", limit);
				jsonObject.put("type", type);
				if (!TextUtils.isEmpty(searchKeyWords)) {
					jsonObject.put("searchKeywords", searchKeyWords);
				}
			} catch (Exception e) {

			}
			return jsonObject;
		}
	}

	/**
	 * Header views added to this list shift adapter positions, which onScroll and onItemClick
	 * correct for with getHeaderViewsCount.
	 */
	private RTPullListView all;

	/**
	 * Cached root view; later onCreateView calls return it as is, so listeners, the header and the
	 * first load are set up only once.
	 */
	private View content;

	/**
	 * Paging state for one query. page starts at 1. isLoad is true while a request is pending.
	 * hasMorePages is true when the last response allows another page.
	 */
	class SearchValue {
		boolean isLoad = false;
		int page = 1;// 页
		int selection;// 第一个可见项
		List<NewsBean> newsList = new ArrayList<NewsBean>();// 数据
		NewsAdapter adapter;// 适配器
		/**
		 * The callback resets this to false at its start and sets it true only when the response's
		 * "page" value is nonzero.
		 */
		boolean hasMorePages;
		String type;
		String searchKeyWords;
	}

	private SearchView mSearchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view skips reinflating and re-requesting page 1.
		if (content != null) {
			return content;
		}
		content = inflater.inflate(R.layout.news_list, null, false);
		all = (RTPullListView) content.findViewById(R.id.all);
		all.setonRefreshListener(this);
		all.setOnItemClickListener(this);

		mSearchView = (SearchView) content
				.findViewById(R.id.news_list_search_view);
		mSearchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String keyword) {
				NewsFragment.this.search(keyword);
			}
		});

		// mLoad must exist before loadNews runs below, since loadNews sends through it.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(true);
		mLoad.ifShowToast(false);
		// Only this one SearchValue is created; currentSearch must be set before loadNews and any
		// scroll callback, as both dereference it.
		pingpang = new SearchValue();
		pingpang.type = "pingpang";
		currentSearch = pingpang;
		all.setOnScrollListener(this);

		titleBar = (TitleBarView) content.findViewById(R.id.news_list_titleBar);
		titleBar.setTitle("新闻");

		loadNews();

		initHeadView();
		
		return content;
	}

	private ADViewPage ad;

	/**
	 * Inflates the header that holds the ad pager and adds it to the list. Ad clicks send
	 * analytics event "2038" with the position as a string, and this fragment is registered so
	 * onCacheLoader can reveal the pager.
	 */
	private void initHeadView() {
		View head_view = View.inflate(getActivity(), R.layout.news_n_title,
				null);
		all.addHeaderView(head_view);
		
		ad = (ADViewPage) head_view.findViewById(R.id.adview);
		ad.setOnAdClickListener(new ADViewPage.OnAdClickListener() {

			@Override
			public void onAdClick(View view, int position) {
				MobclickAgent.onEvent(getActivity(), "2038", position + "");

			}
		});
		ad.cacheLoaderListener = this;
	}

	private SearchValue pingpang;
	private SearchValue currentSearch;

	/**
	 * Copies page, type and keywords into a fresh request. isLoad is set true so onScroll starts
	 * no second page until the callback clears it.
	 */
	private void loadNews() {
		NewsRequest request = new NewsRequest();
		request.page = currentSearch.page;
		request.type = currentSearch.type;
		request.searchKeyWords = currentSearch.searchKeyWords;
		currentSearch.isLoad = true;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				// Closes the refresh header on any page-1 callback, including one whose result
				// fails to parse.
				if (currentSearch.page == 1) all.onRefreshComplete();
				currentSearch.isLoad = false;
				// Cleared before parsing so a failed or empty response stops further paging.
				currentSearch.hasMorePages = false;
				try {
					JSONObject jsonObject = new JSONObject(result);
					jsonObject = jsonObject.optJSONObject("data");
					if (jsonObject != null) {
						JSONObject topNew = jsonObject.optJSONObject("topNews");
						JSONArray items = jsonObject.optJSONArray("news");

						// 广告加在HeadView上啊
						if (!jsonObject.isNull("ad")) {
							// The pager is given the whole data object, not only the "ad" value,
							// and becomes visible only when parseData returns true.
							if (ad.parseData(jsonObject.toString())) {
								ad.setVisibility(View.VISIBLE);
							}
						}

						// With neither topNews nor news, the list is left untouched, so an empty
						// page 1 keeps the previous rows.
						if (topNew == null && items == null) {
							currentSearch.hasMorePages = false;
							return;
						}
						// Page 1 clears the rows so a refresh or new search replaces them; later
						// pages append.
						if (currentSearch.page == 1) {
							all.onRefreshComplete();
							currentSearch.newsList.clear();
						}

						// topNews is added only as the first row of an empty list. Example: page 1
						// with topNews and 20 items gives 21 rows; page 2 with topNews and 20
						// items skips topNews and gives 41 rows.
						if (currentSearch.newsList.size() == 0
								&& topNew != null) {
							currentSearch.newsList
									.add(NewsBean.parse(topNew));
						}

						if (items != null) {
							for (int i = 0; i < items.length(); i++) {
								currentSearch.newsList.add(NewsBean.parse(items
										.optJSONObject(i)));
							}
						}
						// The adapter wraps newsList itself, so later changes to that list show
						// after notifyDataSetChanged.
						if (currentSearch.adapter == null) {
							currentSearch.adapter = new NewsAdapter(
									getActivity(), currentSearch.newsList);
							all.setAdapter(currentSearch.adapter);
						} else {
							currentSearch.adapter.notifyDataSetChanged();
						}
						// A missing "page" reads as 0 and ends paging; any nonzero value allows
						// another request.
						int pageCount = jsonObject.optInt("page");
						currentSearch.hasMorePages = pageCount == 0 ? false
								: true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Keeps the current keyword and reloads from the first page.
	 */
	@Override
	public void onRefresh() {
		currentSearch.page = 1;
		loadNews();
	}

	/**
	 * The keyword is stored on currentSearch, so later refreshes and pages keep filtering by it.
	 * Resetting to page 1 makes the results replace the list. Also sends analytics event "2037".
	 */
	@Override
	public void search(String keyword) {
		MobclickAgent.onEvent(getActivity(), "2037");
		currentSearch.searchKeyWords = keyword;
		currentSearch.page = 1;
		loadNews();

	}

	@Override
	public String getSearchKey() {
		if (currentSearch != null)
			return currentSearch.searchKeyWords;
		return null;
	}

	/**
	 * Loads the next page when the last row is visible and the list is not scrolled to the top.
	 * Example: totalItemCount 22, firstVisibleItem 15, visibleItemCount 7 gives 15 + 7 = 22, so
	 * page 2 is requested if no load is pending and hasMorePages is true.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentSearch.selection = firstVisibleItem;
		if (firstVisibleItem != 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// Returns when the list holds nothing but headers.
			if (totalItemCount - all.getHeaderViewsCount() <= 0)
				return;
			// 加载更多数据
			if (!currentSearch.isLoad && currentSearch.hasMorePages) {
				Toast.makeText(getActivity(), R.string.load_next_page,
						Toast.LENGTH_SHORT).show();
				// The page is incremented before loadNews so the request carries the next page
				// number.
				currentSearch.page++;
				loadNews();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Positions count header views first, so the header count is subtracted to index the adapter,
	 * and taps on headers are ignored. The NewsBean goes into the Intent as the Serializable extra
	 * "news".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 打开到新闻详情
		if (position < all.getHeaderViewsCount()) return;
		NewsBean news = currentSearch.adapter.getItem(position
				- all.getHeaderViewsCount());
		Intent intent = new Intent(getActivity(), NewDetailActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}

	/**
	 * Passes -1 as the layout because getView inflates its own layouts. Images go through the
	 * shared ImageLoader, cached in memory and on disk.
	 */
	class NewsAdapter extends ArrayAdapter<NewsBean> {
		private DisplayImageOptions options;
		private ImageLoader mImageCacheManager;

		public NewsAdapter(Context context, List<NewsBean> objects) {
			super(context, -1, objects);
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).build();
			mImageCacheManager = ImageLoader.getInstance();
		}

		/**
		 * A row with three or more images is type 2 even when it also has a logo. Otherwise, an
		 * empty logo gives type 1, otherwise type 0. Types must stay in 0..2 to match
		 * getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			NewsBean newsBean = getItem(position);
			if (newsBean.getImages() == null || newsBean.getImages().length < 3) {
				if (TextUtils.isEmpty(newsBean.getLogo())) {
					return 1;// 文字类型
				} else {
					return 0;// 带图片类型
				}
			} else {
				return 2;// 多图类型
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * A new view is inflated only when convertView is null. Because getViewTypeCount reports
		 * 3, a recycled view comes from a row of the same type, so the layout matches. Every
		 * layout needs title, comment and new_flag; types 0 and 1 also need news_icon and summary,
		 * and type 2 needs image1 to image3.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsBean newsBean = getItem(position);
			if (convertView == null) {
				int type = getItemViewType(position);
				switch (type) {
				case 0:// 带图片类型
					convertView = View.inflate(getContext(),
							R.layout.news_item_normal, null);
					break;
				case 1:// 文字类型
					convertView = View.inflate(getContext(),
							R.layout.news_item_normal_noimg, null);
					break;
				case 2:// 多图类型
					convertView = View.inflate(getContext(),
							R.layout.news_item_images, null);
					break;
				}

			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(newsBean.getTitle());

			TextView comment = (TextView) convertView
					.findViewById(R.id.comment);
			comment.setText(newsBean.getViews());

			if (getItemViewType(position) == 0
					|| getItemViewType(position) == 1) {
				String discuss = newsBean.getSummary();
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.news_icon);
				// A summary longer than 26 characters is cut only when a logo is shown. Example:
				// 30 characters become the first 25 plus "...", 28 in all. A 26-character summary
				// is kept whole.
				if (!TextUtils.isEmpty(newsBean.getLogo())) {
					mImageCacheManager.displayImage(newsBean.getLogo(),
							imageView, options);
					imageView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(discuss)) {
						if (discuss.length() > 26) {
							discuss = discuss.substring(0, 25) + "...";
						}
					}
				}
				TextView summary = (TextView) convertView
						.findViewById(R.id.summary);
				summary.setText(discuss);
			} else if (getItemViewType(position) == 2) {
				ImageView imageView0 = (ImageView) convertView
						.findViewById(R.id.image1);
				// Type 2 means at least three image URLs, so indexes 0 to 2 exist; any further
				// images are not shown.
				mImageCacheManager.displayImage(newsBean.getImages()[0],
						imageView0, options);
				imageView0 = (ImageView) convertView.findViewById(R.id.image2);
				mImageCacheManager.displayImage(newsBean.getImages()[1],
						imageView0, options);
				imageView0 = (ImageView) convertView.findViewById(R.id.image3);
				mImageCacheManager.displayImage(newsBean.getImages()[2],
						imageView0, options);
			}

			TextView newFlag = (TextView) convertView
					.findViewById(R.id.new_flag);
			// Tags pair up onto shared colors; a tag outside "0" to "8", or null, leaves the
			// view's existing text color unchanged.
			if (TextUtils.equals(newsBean.getApp_tag(), "0")) {
				newFlag.setTextColor(0xfff05b5a);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "1")) {
				newFlag.setTextColor(0xfff05b5a);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "2")) {
				newFlag.setTextColor(0xff45ce86);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "3")) {
				newFlag.setTextColor(0xff45ce86);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "4")) {
				newFlag.setTextColor(0xff7c74fc);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "5")) {
				newFlag.setTextColor(0xff7c74fc);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "6")) {
				newFlag.setTextColor(0xff4795fd);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "7")) {
				newFlag.setTextColor(0xffc37dff);
			} else if (TextUtils.equals(newsBean.getApp_tag(), "8")) {
				newFlag.setTextColor(0xfff0a159);
			}

			// An empty mark hides the flag but keeps its space in the row.
			if (TextUtils.isEmpty(newsBean.getMark())) {
				newFlag.setVisibility(View.INVISIBLE);
			} else {
				newFlag.setVisibility(View.VISIBLE);
				newFlag.setText(newsBean.getMark());
			}
			return convertView;
		}
	}

	/**
	 * Serializable so a whole entry can be passed to the detail screen through the Intent.
	 */
	public static class NewsBean implements Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String logo;
		private String title;
		private String created;
		private String summary;
		private String views;
		private String app_tag;
		private String discuss;
		private String mark;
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

		/**
		 * Returns null for null input; otherwise missing string keys read as empty through
		 * optString.
		 */
		public static NewsBean parse(JSONObject jsonObject) {
			if (jsonObject == null) {
				return null;
			}
			NewsBean n = new NewsBean();
			n.id = jsonObject.optString("id");
			// A JSON null logo stays null rather than becoming text. A relative path gets a
			// leading slash and the server prefix: "img/a.png" becomes "/img/a.png" and then
			// mServer + "/img/a.png". Values starting with "http" are kept as they are.
			n.logo = jsonObject.isNull("logo") ? null : jsonObject
					.optString("logo");
			if (!TextUtils.isEmpty(n.logo) && !n.logo.startsWith("http")) {
				if (!n.logo.startsWith("/")) {
					n.logo = "/" + n.logo;
				}
				n.logo = JSONInterface.mServer + n.logo;
			}

			n.title = jsonObject.optString("title");
			n.created = jsonObject.optString("created");
			n.summary = jsonObject.optString("summary");
			n.views = jsonObject.optString("views");
			// mark stays null when missing or JSON null, and the adapter then hides the flag.
			if (!jsonObject.isNull("mark")) {
				n.mark = jsonObject.optString("mark");
			}
			n.app_tag = jsonObject.optString("app_tag");
			n.discuss = jsonObject.optString("discuss");
			JSONArray jsonArray = jsonObject.optJSONArray("images");
			if (jsonArray != null) {
				// An empty JSON array gives a zero-length, non-null array; the adapter selects
				// type 2 only with at least three entries.
				n.images = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each image URL follows the same prefixing rule as the logo.
					n.images[i] = jsonArray.optString(i);
					if (!TextUtils.isEmpty(n.images[i])
							&& !n.images[i].startsWith("http")) {
						if (!n.images[i].startsWith("/")) {
							n.images[i] = "/" + n.images[i];
						}
						n.images[i] = JSONInterface.mServer + n.images[i];
					}
				}
			}
			return n;
		}

		/**
		 * @return the discuss
		 */
		public String getDiscuss() {
			return discuss;
		}

		/**
		 * @param discuss
		 *            the discuss to set
		 */
		public void setDiscuss(String discuss) {
			this.discuss = discuss;
		}

		public static long getSerialversionuid() {
			return serialVersionUID;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics sees one visible period per resume.
		MobclickAgent.onPageStart("NewsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");
	}

	/**
	 * Reveals the pager whenever it reports ads, whatever the result value.
	 */
	@Override
	public void onCacheLoader(int result) {
		if(ad.hasAD()) {
			ad.setVisibility(View.VISIBLE);
		}
	}
}
