/*
 * Lets the user arrange their followed channels. It fetches all channels for the current user,
 * puts the followed ones into a draggable grid capped at eight, shows three channel groups in a
 * tabbed pager, and offers a paged search panel. The nested wrappers reach each other through the
 * activity's static fields: deleting a grid cell hands the item to the tab wrapper, and a search
 * result's add button puts it into the grid. onCreate builds the title bar, grid and search panel
 * before loading data, and the tab wrapper exists only after that load succeeds. On back, the grid
 * order is posted to the server and the activity finishes.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestAddChannel;
import com.eldarix.happypingpang.android.business.RequestGetAllChannel;
import com.eldarix.happypingpang.android.business.RequestSearchChannel;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.business.dto.DTOChannels;
import com.eldarix.happypingpang.android.business.dto.ResultGetAllChannel;
import com.eldarix.happypingpang.android.business.dto.ResultSearchChannel;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.SearchView.OnCancelListener;
import com.eldarix.happypingpang.android.widget.SearchView.OnSearchListener;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Implements onChannelItemAddClick, which forwards an item to the grid; its return value tells the
 * caller whether the grid accepted the item.
 */
public class ChannelActivity extends FragmentActivity implements
		OnChannelItemAddClickListenser {
	/**
	 * These static fields are reassigned on every onCreate. The nested static classes and
	 * anonymous listeners read them directly, for example the title bar's search button calls
	 * searchWrapper.
	 */
	private static TitleBarWrapper titleBarWrapper;
	static DragGridWrapper dragGridWrapper;
	static ChannelTabWrapper channelTabWrapper;
	static SearchWrapper searchWrapper;
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);

		// One Load instance is configured here (POST, a progress dialog that cannot be cancelled)
		// and shared by the activity's own requests and the search panel.
		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		mLoad.setCancelable(false);
		mLoad.setProgressDialogVisiility(true);

		titleBarWrapper = new TitleBarWrapper(this);

		dragGridWrapper = new DragGridWrapper(this);

		searchWrapper = new SearchWrapper(this, mLoad);
		// The search panel starts hidden and is opened only by the title bar's search button.
		searchWrapper.hide();

		MobclickAgent.onEvent(ChannelActivity.this, "Button_CHANNEL_CUSTOM");
		loadData();
	}

	/**
	 * Parses the response twice: first as DTOBase to check isOk, then as ResultGetAllChannel for
	 * the payload. The grid gets the followed list from getChannel, and the tab wrapper gets the
	 * whole data object for its three groups. channelTabWrapper is assigned only here, so the
	 * grid's delete buttons, which hand removed items to it, depend on this response.
	 */
	private void loadData() {
		RequestGetAllChannel request = new RequestGetAllChannel();
		request.userId = SportsApp.mAppInstance.getUserId() + "";
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				DTOBase dto = (new Gson()).fromJson(result,
						new TypeToken<DTOBase>() {
						}.getType());
				if (dto.isOk()) {
					ResultGetAllChannel getAllChannel = (new Gson()).fromJson(
							result,
							new TypeToken<ResultGetAllChannel>() {
							}.getType());
					dragGridWrapper.addItems(getAllChannel.getData()
							.getChannel());
					channelTabWrapper = new ChannelTabWrapper(
							ChannelActivity.this, getAllChannel.getData());
				}
			}
		});
	}

	/**
	 * Back first closes an open search panel. Otherwise it saves the grid order to the server. The
	 * callback always finishes the activity, but it sets RESULT_OK with the JSON list only when
	 * the server reply parses and is ok. The title bar's done button also comes through here.
	 */
	@Override
	public void onBackPressed() {
		if (searchWrapper.isShown()) {
			searchWrapper.hide();
		} else {
			RequestAddChannel addChannel = new RequestAddChannel();
			addChannel.list = dragGridWrapper.getItems();
			addChannel.userId = SportsApp.mAppInstance.getUserId() + "";
			mLoad.load(addChannel, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					DTOBase dto = (new Gson()).fromJson(result,
							new TypeToken<DTOBase>() {
							}.getType());
					if (dto != null && dto.isOk()) {
						Intent intent = new Intent();
						// The list is serialized from the grid at callback time, so it reflects
						// the order the user left on screen.
						intent.putExtra("list",
								(new Gson()).toJson(dragGridWrapper.getItems()));
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			});
		}
	}

	/**
	 * A null item is refused without touching the grid; otherwise the grid's duplicate and cap
	 * checks decide the result.
	 */
	@Override
	public boolean onChannelItemAddClick(DTOChannelItem item) {
		if (item != null) {
			return dragGridWrapper.addItem(item);
		}
		return false;
	}

	/**
	 * Sets up the title bar: its cancel slot is labelled as a done button and runs the back flow,
	 * so it saves the grid; its submit slot shows the search icon and opens the search panel.
	 */
	static class TitleBarWrapper {
		private TitleBarView titleBarView;

		public TitleBarWrapper(final Activity parentActivity) {
			initViews(parentActivity);
			initListeners(parentActivity);
		}

		private void initViews(Activity parentActivity) {
			titleBarView = (TitleBarView) parentActivity
					.findViewById(R.id.channel_titleBar);
			titleBarView.setTitle("我的关注");
		}

		private void initListeners(final Activity parentActivity) {
			titleBarView.setCancel("完成", new OnClickListener() {
				@Override
				public void onClick(View v) {
					parentActivity.onBackPressed();
				}
			});
			titleBarView.setSubmit(R.drawable.new_search_bg,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							searchWrapper.show();
						}
					});
		}
	}

	/**
	 * Owns the list behind the draggable grid and the finish button that ends edit mode.
	 */
	static class DragGridWrapper {
		DynamicGridView dynamicGridView;
		CheeseDynamicAdapter adapter;
		Button finishBtn;
		private List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
		private Context context;

		public DragGridWrapper(Activity parentActivity) {
			context = parentActivity;
			initViews(parentActivity);
			initListeners();
		}

		/**
		 * Returns true only when the item is actually appended. A duplicate, as the adapter's
		 * contains judges it, shows a toast naming the item. A full grid shows a limit toast. For
		 * example, with eight cells present a ninth add is refused even if it is new.
		 */
		public boolean addItem(DTOChannelItem item) {
			if (adapter.contains(item)) {
				Toast.makeText(context,
						new StringBuilder().append(item.getName())
								.append(" 已存在！").toString(), Toast.LENGTH_LONG)
						.show();
				return false;
			} else {
				if (adapter.getCount() < 8) {
					adapter.add(item);
					return true;
				} else {
					Toast.makeText(context, "最多只能添加8个频道！", Toast.LENGTH_LONG)
							.show();
					return false;
				}
			}
		}

		private void initViews(Activity parentActivity) {
			dynamicGridView = (DynamicGridView) parentActivity
					.findViewById(R.id.channel_dynamic_grid);
			// The grid has four columns, so the eight-item cap fills at most two rows.
			adapter = new CheeseDynamicAdapter(parentActivity, list, 4);
			dynamicGridView.setAdapter(adapter);

			finishBtn = (Button) parentActivity
					.findViewById(R.id.channel_finish_btn);
			// The finish button stays hidden until a long press enters edit mode.
			finishBtn.setVisibility(View.GONE);
		}

		/**
		 * A long press starts the drag at that cell, switches the adapter into edit mode so delete
		 * icons appear, and shows the finish button. Finish reverses all three steps. Plain item
		 * clicks do nothing.
		 */
		private void initListeners() {
			dynamicGridView
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							dynamicGridView.startEditMode(position);
							adapter.setEditMode(true);
							finishBtn.setVisibility(View.VISIBLE);
							return true;
						}
					});
			dynamicGridView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
						}
					});
			finishBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dynamicGridView.stopEditMode();
					adapter.setEditMode(false);
					finishBtn.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Appends the server's list in one call and ignores null or empty input. Unlike addItem,
		 * it applies neither the duplicate check nor the eight-item cap.
		 */
		public void addItems(List<DTOChannelItem> channelItems) {
			if (channelItems != null && !channelItems.isEmpty()) {
				adapter.add(channelItems);
			}
		}

		/**
		 * Returns the adapter's current items in display order, so drags are reflected. It returns
		 * null only if the adapter has not been built.
		 */
		public List<DTOChannelItem> getItems() {
			if (adapter != null) {
				@SuppressWarnings("unchecked")
				List<DTOChannelItem> items = (List<DTOChannelItem>) adapter
						.getItems();
				return items;
			} else {
				return null;
			}
		}

		public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {
			private boolean isEdit = false;
			private Context context;

			public CheeseDynamicAdapter(Context context, List<?> items,
					int columnCount) {
				super(context, items, columnCount);
				this.context = context;
			}

			/**
			 * Redrawing makes every visible cell rebind, so delete icons appear or vanish at once.
			 */
			public void setEditMode(boolean isEdit) {
				this.isEdit = isEdit;
				notifyDataSetChanged();
			}

			// The first two channels are fixed and cannot be moved
			@Override
			public boolean canReorder(int position) {
				return position != 0 && position != 1;
			}

			/**
			 * Uses the view-holder pattern. Because a holder is reused for different positions,
			 * build must reset the colour and the delete listener on every bind.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				CheeseViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.channel_drag_grid_item, null);
					holder = new CheeseViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (CheeseViewHolder) convertView.getTag();
				}
				DTOChannelItem item = (DTOChannelItem) getItem(position);
				holder.build(item.getName(), position);
				return convertView;
			}

			class CheeseViewHolder {
				private TextView channelText;
				private ImageView image;

				private CheeseViewHolder(View view) {
					channelText = (TextView) view
							.findViewById(R.id.channel_drag_grid_item_text);
					image = (ImageView) view
							.findViewById(R.id.channel_drag_grid_item_del);
				}

				/**
				 * Positions 0 and 1 get grey text and never show a delete icon; other cells get
				 * dark text. In edit mode, a movable cell's icon removes the item from the grid
				 * and passes it to the tab wrapper, which routes it by type. Outside edit mode, or
				 * on fixed cells, the listener is cleared so a recycled view cannot keep an older
				 * one.
				 */
				void build(String name, final int index) {
					channelText.setText(name);
					if (index == 0 || index == 1) {
						channelText.setTextColor(Color.parseColor("#979797"));
					} else {
						channelText.setTextColor(Color.parseColor("#292c33"));
					}

					if (isEdit) {
						if (index != 0 && index != 1) {
							image.setVisibility(View.VISIBLE);
							image.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The index is captured at bind time, and the item is looked
									// up only when the icon is clicked.
									Object item = getItem(index);
									remove(item);
									channelTabWrapper
											.addItem((DTOChannelItem) item);
								}
							});
						} else {
							image.setVisibility(View.GONE);
							image.setOnClickListener(null);
						}
					} else {
						image.setVisibility(View.GONE);
						image.setOnClickListener(null);
					}
				}
			}
		}
	}

	/**
	 * Runs the search panel with page-based loading of 20 results per request, appending pages as
	 * the list is scrolled to its end.
	 */
	static class SearchWrapper {
		SearchView searchView;
		LinearLayout searchLinear;
		ListView listView;
		SearchAdapter adapter;
		List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
		View emptyView;

		/**
		 * pageIndex starts at 1. isLoading blocks overlapping requests. isEmpty records that a
		 * short page arrived, which stops further scrolling loads.
		 */
		int pageIndex = 1;
		boolean isLoading = false, isEmpty = false;
		private Load mLoad;

		public SearchWrapper(Activity parentActivity, Load mLoad) {
			this.mLoad = mLoad;
			initViews(parentActivity);
			initListeners();
		}

		private void initViews(Activity parentActivity) {
			searchView = (SearchView) parentActivity
					.findViewById(R.id.channel_search_view);
			searchLinear = (LinearLayout) parentActivity
					.findViewById(R.id.channel_search_linear);
			listView = (ListView) parentActivity
					.findViewById(R.id.channel_search_result_listView);

			// The empty view is added beside the list and kept hidden. It becomes the list's empty
			// view only after the first search response, so nothing shows "empty" before a search.
			emptyView = LayoutInflater.from(parentActivity).inflate(
					R.layout.channel_search_empty_view, searchLinear, false);
			((ViewGroup) listView.getParent()).addView(emptyView);
			emptyView.setVisibility(View.GONE);

			adapter = new SearchAdapter(parentActivity, list);
			listView.setAdapter(adapter);
		}

		private void initListeners() {
			searchView.setOnSearchListener(new OnSearchListener() {
				@Override
				public void onSearch(String key) {
					// Old results are cleared at once, but a new request starts only if none is in
					// flight. When it starts, paging restarts at page 1 and the end flag is reset.
					list.clear();
					adapter.notifyDataSetChanged();
					if (!isLoading) {
						pageIndex = 1;
						isEmpty = false;
						loadData(pageIndex);
					}
				}
			});
			searchView.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel() {
					hide();
				}
			});
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last row is visible. For example, first 15 + visible 5 ==
					// total 20 loads page 2. The count check stops it firing on an empty list,
					// where 0 + 0 == 0. The pre-increment advances the field before the request is
					// sent.
					if ((firstVisibleItem + visibleItemCount == totalItemCount)
							&& !isLoading && adapter.getCount() > 0
							&& !isEmpty) {
						loadData(++pageIndex);
					}
				}
			});
		}

		/**
		 * The parameter shadows the field. isLoading is set before sending and cleared in the
		 * callback whatever the result. The search key is read from the search view when the
		 * request is built.
		 */
		final void loadData(final int pageIndex) {
			isLoading = true;
			RequestSearchChannel searchChannel = new RequestSearchChannel();
			searchChannel.limit = "20";
			searchChannel.page = pageIndex + "";
			searchChannel.searchName = searchView.getSearchKey();
			mLoad.load(searchChannel, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					isLoading = false;
					DTOBase dto = (new Gson()).fromJson(result,
							new TypeToken<DTOBase>() {
							}.getType());
					if (dto.isOk()) {
						ResultSearchChannel searchChannel = (new Gson())
								.fromJson(
										result,
										new TypeToken<ResultSearchChannel>() {
										}.getType());
						// A short page means there are no further results
						if (searchChannel.getData().size() < 20) {
							isEmpty = true;
						}
						// Results are appended, so page 2 extends page 1. A page of exactly 20
						// keeps paging open, while a page of 7 sets isEmpty and ends it.
						list.addAll(searchChannel.getData());
						adapter.notifyDataSetChanged();
						listView.setEmptyView(emptyView);
					}
				}
			});
		}

		/**
		 * View.isShown is true only when the panel and all its ancestors are visible.
		 */
		public boolean isShown() {
			return searchLinear.isShown();
		}

		public void show() {
			searchLinear.setVisibility(View.VISIBLE);
		}

		/**
		 * Clears the search view before hiding. This runs on cancel, on back, and after a result
		 * is added.
		 */
		public void hide() {
			searchView.clear();
			searchLinear.setVisibility(View.GONE);
		}

		/**
		 * Holds the same list reference as the wrapper, so the wrapper's clear and addAll appear
		 * here after notifyDataSetChanged.
		 */
		class SearchAdapter extends BaseAdapter {
			List<DTOChannelItem> list;
			private LayoutInflater inflater;

			public SearchAdapter(Context context, List<DTOChannelItem> list) {
				this.list = list;
				this.inflater = LayoutInflater.from(context);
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final DTOChannelItem item = (DTOChannelItem) getItem(position);
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.channel_search_item, parent, false);
				}
				TextView name = (TextView) convertView
						.findViewById(R.id.channel_search_item_name);
				final ImageView add = (ImageView) convertView
						.findViewById(R.id.channel_search_item_add);
				// The listener is replaced on every bind so it captures this row's item. The click
				// adds the item to the grid, ignoring whether the grid refused it, then drops it
				// from the results and closes the panel.
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dragGridWrapper.addItem(item);
						list.remove(item);
						notifyDataSetChanged();
						hide();
					}
				});
				name.setText(item.getName());
				return convertView;
			}
		}
	}

	/**
	 * Pairs three radio buttons with a three-page pager: page 0 is liaoba, page 1 authors, page 2
	 * city. Tab clicks move the pager, and page changes check the matching tab.
	 */
	static class ChannelTabWrapper {
		RadioButton liaoba, authors, citys;
		ViewPager pager;
		private ChannelAuthorFragment channelAuthorFragment;
		private ChannelChatFragment channelChatFragment;
		private ChannelCityFragment channelCityFragment;
		private ChannelAdapter adapter;
		private List<Fragment> list = new ArrayList<Fragment>();

		public ChannelTabWrapper(FragmentActivity parentActivity,
				DTOChannels dtoChannels) {
			// Each fragment gets its own Bundle carrying its channel group as JSON under its own
			// key.
			// Fragments restored by the fragment manager are reused so the pager and this wrapper
			// share the same instances.
			Bundle bundle = new Bundle();
			channelAuthorFragment = (ChannelAuthorFragment) findPagerFragment(
					parentActivity, 1);
			if (channelAuthorFragment == null) {
				channelAuthorFragment = new ChannelAuthorFragment();
				bundle.putString("authors",
						(new Gson()).toJson(dtoChannels.getAuthors()));
				channelAuthorFragment.setArguments(bundle);
			}

			channelChatFragment = (ChannelChatFragment) findPagerFragment(
					parentActivity, 0);
			if (channelChatFragment == null) {
				channelChatFragment = new ChannelChatFragment();
				bundle = new Bundle();
				bundle.putString("liaoba",
						(new Gson()).toJson(dtoChannels.getLiaoba()));
				channelChatFragment.setArguments(bundle);
			}

			channelCityFragment = (ChannelCityFragment) findPagerFragment(
					parentActivity, 2);
			if (channelCityFragment == null) {
				channelCityFragment = new ChannelCityFragment();
				bundle = new Bundle();
				bundle.putString("city",
						(new Gson()).toJson(dtoChannels.getCities()));
				channelCityFragment.setArguments(bundle);
			}

			// This insertion order fixes the pager positions 0, 1 and 2. It must match the
			// positions passed to findPagerFragment above and the tab indices.
			list.add(channelChatFragment);
			list.add(channelAuthorFragment);
			list.add(channelCityFragment);
			initViews(parentActivity);
			initListeners();
		}

		/**
		 * Builds the tag FragmentPagerAdapter gives the fragments it adds,
		 * "android:switcher:<pager id>:<position>". It returns null when no fragment with that tag
		 * exists yet.
		 */
		private static Fragment findPagerFragment(FragmentActivity activity,
				int position) {
			return activity.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.channel_viewpager + ":"
							+ position);
		}

		/**
		 * Routes a removed grid item to the fragment for its type string: "city", "liaoba" or
		 * "author". Other types, and null items, are ignored.
		 */
		public void addItem(DTOChannelItem item) {
			if (item != null) {
				if (item.getType().equals("city")) {
					channelCityFragment.addItem(item);
				} else if (item.getType().equals("liaoba")) {
					channelChatFragment.addItem(item);
				} else if (item.getType().equals("author")) {
					channelAuthorFragment.addItem(item);
				}
			}
		}

		private void initListeners() {
			liaoba.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(0);
				}
			});
			authors.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(1);
				}
			});
			citys.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(2);
				}
			});
			pager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int position) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the checked tab in step when the user swipes instead of tapping.
					if (position == 0) {
						liaoba.setChecked(true);
					} else if (position == 1) {
						authors.setChecked(true);
					} else if (position == 2) {
						citys.setChecked(true);
					}
				}
			});
		}

		private void initViews(FragmentActivity parentActivity) {
			liaoba = (RadioButton) parentActivity
					.findViewById(R.id.channel_tab_liaoba);
			// liaoba starts checked to match the pager's first page.
			liaoba.setChecked(true);
			authors = (RadioButton) parentActivity
					.findViewById(R.id.channel_tab_authors);
			citys = (RadioButton) parentActivity
					.findViewById(R.id.channel_tab_city);

			pager = (ViewPager) parentActivity
					.findViewById(R.id.channel_viewpager);
			adapter = new ChannelAdapter(parentActivity
					.getSupportFragmentManager(), list);
			pager.setAdapter(adapter);
		}

		/**
		 * Serves fragments from the fixed list by position. FragmentPagerAdapter keeps them in the
		 * fragment manager under the position-based tags.
		 */
		private class ChannelAdapter extends FragmentPagerAdapter {
			private List<Fragment> list;

			public ChannelAdapter(FragmentManager fm, List<Fragment> list) {
				super(fm);
				this.list = list;
			}

			@Override
			public Fragment getItem(int arg0) {
				return list.get(arg0);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		}
	}
}
