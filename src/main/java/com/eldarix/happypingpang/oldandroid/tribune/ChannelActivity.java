/*
 * Lets the user curate a grid of up to eight followed channels, choosing candidates from three
 * category pages or from a paged search. onCreate builds the title bar, grid and search wrappers,
 * then loadData fetches the user's channels, fills the grid and only afterwards builds the tab
 * wrapper, so channelTabWrapper stays null until that reply arrives. Items move both ways:
 * additions from the author fragment and the search list go through DragGridWrapper.addItem, and
 * deleting a grid cell hands the item back to its category fragment. On back, the grid's current
 * order is posted to the server, and on success it is returned to the caller as JSON under "list"
 * before finishing.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestAddChannel;
import com.eldarix.happypingpang.oldandroid.business.RequestGetAllChannel;
import com.eldarix.happypingpang.oldandroid.business.RequestSearchChannel;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannels;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetAllChannel;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultSearchChannel;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Implements the add-click listener so that a fragment hosted here can push a candidate channel
 * into the grid.
 */
public class ChannelActivity extends FragmentActivity implements OnChannelItemAddClickListenser {

    private Load mLoad;
    /**
     * The wrappers are held in static fields so the static nested classes can reach each other:
     * grid delete buttons call channelTabWrapper, search rows call dragGridWrapper, and the title
     * bar calls searchWrapper.
     */
    private static TitleBarWrapper titleBarWrapper;
    private static DragGridWrapper dragGridWrapper;
    private static ChannelTabWrapper channelTabWrapper;
    private static SearchWrapper searchWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // One Load instance is shared by the activity and SearchWrapper, so every request here is
        // a POST that shows a progress dialog the user cannot cancel.
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        mLoad.setHttpMethod("POST");
        mLoad.setCancelable(false);
        mLoad.setProgressDialogVisiility(true);

        titleBarWrapper = new TitleBarWrapper(this);
        dragGridWrapper = new DragGridWrapper(this);
        searchWrapper = new SearchWrapper(this, mLoad);
        // The search panel starts hidden; hide also clears the search field.
        searchWrapper.hide();

        MobclickAgent.onEvent(ChannelActivity.this, "2050");

        loadData();
    }

    private void loadData() {
        RequestGetAllChannel requset = new RequestGetAllChannel();
        // The numeric user id is turned into a string by concatenating it with an empty string.
        requset.userId = SportsApp.mAppInstance.getUserId() + "";
        mLoad.load(requset, new ICallback() {
            @Override
            public void callback(boolean isNetout, String jsonStr) {
                // The reply is parsed once as DTOBase only to read its status, then parsed again
                // as the full result type.
                DTOBase base = new Gson().fromJson(jsonStr, new TypeToken<DTOBase>() {}.getType());
                if (base.isOk()) {
                    ResultGetAllChannel result = new Gson().fromJson(jsonStr, new TypeToken<ResultGetAllChannel>() {}.getType());
                    // The grid is filled first; the tab wrapper then receives the whole
                    // DTOChannels so it can seed its three category pages.
                    dragGridWrapper.addItems(result.getData().getChannel());
                    channelTabWrapper = new ChannelTabWrapper(ChannelActivity.this, result.getData());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the search panel is open, back only closes it; otherwise the grid is saved and the
        // activity finishes.
        if (searchWrapper.isShown())
            searchWrapper.hide();
        else {
            RequestAddChannel requset = new RequestAddChannel();
            // These are the grid adapter's items in their current order, so the server receives
            // any reordering done by dragging.
            requset.list = dragGridWrapper.getItems();
            requset.userId = SportsApp.mAppInstance.getUserId() + "";
            mLoad.load(requset, new ICallback() {
                @Override
                public void callback(boolean isNetout, String jsonStr) {
                    DTOBase base = new Gson().fromJson(jsonStr, new TypeToken<DTOBase>() {}.getType());
                    // The result is set only on a successful save, but finish runs either way, so
                    // a failed save returns to the caller without RESULT_OK.
                    if (base != null && base.isOk()) {
                        Intent intent = new Intent();
                        // The items are serialized again when the reply arrives, so the caller
                        // gets the grid exactly as it is at that moment.
                        intent.putExtra("list", new Gson().toJson(dragGridWrapper.getItems()));
                        ChannelActivity.this.setResult(RESULT_OK, intent);
                    }
                    ChannelActivity.this.finish();
                }
            });
        }
    }

    @Override
    public boolean onChannelItemAddClick(DTOChannelItem item) {
        if (item != null)
            return dragGridWrapper.addItem(item);
        return false;
    }

    /**
     * Wraps the draggable four-column grid of chosen channels and its finish button, which is
     * visible only while the grid is in edit mode.
     */
    private static class DragGridWrapper {

        private Context context;
        private CheeseDynamicAdapter adapter;
        DynamicGridView dynamicGridView;
        private List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
        private Button finishBtn;

        public DragGridWrapper(Activity activity) {
            context = activity;
            initViews(activity);
            initListeners();
        }

        /**
         * A duplicate is refused first, using the adapter's contains check; after that the count
         * is capped, e.g. a grid holding 7 items takes one more, and at 8 the next add is refused
         * with a toast and false.
         */
        public boolean addItem(DTOChannelItem item) {
            if (adapter.contains(item)) {
                Toast.makeText(this.context, item.getName() + " 已存在！", Toast.LENGTH_LONG).show();
                return false;
            } else if (adapter.getCount() < 8) {
                adapter.add(item);
                return true;
            } else {
                Toast.makeText(this.context, "最多只能添加8个频道！", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        private void initViews(Activity activity) {
            dynamicGridView = (DynamicGridView) activity.findViewById(R.id.channel_dynamic_grid);
            // The backing list starts empty; the server's items arrive later through addItems.
            adapter = new CheeseDynamicAdapter(activity, list, 4);
            dynamicGridView.setAdapter(adapter);
            finishBtn = (Button) activity.findViewById(R.id.channel_finish_btn);
            finishBtn.setVisibility(View.GONE);
        }

        private void initListeners() {
            dynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press starts drag editing at the pressed cell, switches the adapter
                    // into edit mode so delete icons appear, and reveals the finish button, which
                    // undoes all three.
                    dynamicGridView.startEditMode(position);
                    adapter.setEditMode(true);
                    finishBtn.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dynamicGridView.stopEditMode();
                    adapter.setEditMode(false);
                    finishBtn.setVisibility(View.GONE);
                }
            });
        }

        public void addItems(List<DTOChannelItem> list) {
            // A null or empty list leaves the grid unchanged.
            if (list != null && !list.isEmpty())
                adapter.add(list);
        }

        public List<DTOChannelItem> getItems() {
            // The adapter's items are cast through a raw List to be seen as channel items; null is
            // returned only when the adapter has not been built.
            return (adapter != null) ? (List<DTOChannelItem>) (List) adapter.getItems() : null;
        }

        /**
         * Renders each channel's name in a cell; positions 0 and 1 are fixed, so they are greyed
         * out, cannot be dragged and never get a delete icon.
         */
        public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {

            private Context context;
            private boolean isEdit = false;

            public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
                super(context, items, columnCount);
                this.context = context;
            }

            /**
             * Notifying the adapter rebinds every visible cell, so each cell shows or hides its
             * delete icon for the new mode.
             */
            public void setEditMode(boolean isEdit) {
                this.isEdit = isEdit;
                notifyDataSetChanged();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheeseViewHolder holder;
                if (convertView == null) {
                    // The holder is kept in the view's tag so that a recycled cell skips the
                    // findViewById lookups.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_drag_grid_item, null);
                    holder = new CheeseViewHolder(convertView);
                    convertView.setTag(holder);
                } else
                    holder = (CheeseViewHolder) convertView.getTag();
                holder.build(((DTOChannelItem) getItem(position)).getName(), position);
                return convertView;
            }

            @Override
            public boolean canReorder(int i) {
                // Only positions 0 and 1 refuse reordering, matching the two cells that build
                // greys out and leaves without a delete icon.
                return (i == 0 || i == 1) ? false : true;
            }

            private class CheeseViewHolder {
                private TextView channelText;
                private ImageView image;

                private CheeseViewHolder(View view) {
                    channelText = (TextView) view.findViewById(R.id.channel_drag_grid_item_text);
                    image = (ImageView) view.findViewById(R.id.channel_drag_grid_item_del);
                }

                void build(String title, final int index) {
                    this.channelText.setText(title);
                    if (index == 0 || index == 1)
                        this.channelText.setTextColor(Color.parseColor("#979797"));
                    else
                        this.channelText.setTextColor(Color.parseColor("#292c33"));

                    if (isEdit) {
                        if (index == 0 || index == 1) {
                            image.setVisibility(View.GONE);
                            // The listener is cleared because a recycled cell may still carry a
                            // delete listener bound to another position.
                            image.setOnClickListener(null);
                        } else {
                            image.setVisibility(View.VISIBLE);
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The index is captured at bind time; the item is removed from
                                    // the grid and given back to its category page through
                                    // channelTabWrapper, which drops it if its type matches none
                                    // of the three pages.
                                    Object item = getItem(index);
                                    remove(item);
                                    channelTabWrapper.addItem((DTOChannelItem) item);
                                }
                            });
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
     * Holds the three candidate pages in a fixed order (0 liaoba, 1 authors, 2 city) and keeps the
     * radio buttons and the pager in step.
     */
    private static class ChannelTabWrapper {
        private ChannelAdapter adapter;
        private List<Fragment> list = new ArrayList<Fragment>();
        private RadioButton liaoba, authors, citys;
        private ViewPager pager;
        private ChannelChatFragment channelChatFragment;
        private ChannelAuthorFragment channelAuthorFragment;
        private ChannelCityFragment channelCityFragment;

        public ChannelTabWrapper(FragmentActivity activity, DTOChannels channels) {
            Bundle bundle;
            // Fragments restored by the fragment manager are reused so the pager and this wrapper
            // share the same instances.
            channelAuthorFragment = (ChannelAuthorFragment) findPagerFragment(activity, 1);
            // Only a newly created fragment receives arguments from this reply; a restored
            // fragment keeps the arguments it already had.
            if (channelAuthorFragment == null) {
                channelAuthorFragment = new ChannelAuthorFragment();
                bundle = new Bundle();
                bundle.putString("authors", new Gson().toJson(channels.getAuthors()));
                channelAuthorFragment.setArguments(bundle);
            }

            channelChatFragment = (ChannelChatFragment) findPagerFragment(activity, 0);
            if (channelChatFragment == null) {
                channelChatFragment = new ChannelChatFragment();
                bundle = new Bundle();
                bundle.putString("liaoba", new Gson().toJson(channels.getLiaoba()));
                channelChatFragment.setArguments(bundle);
            }

            channelCityFragment = (ChannelCityFragment) findPagerFragment(activity, 2);
            if (channelCityFragment == null) {
                channelCityFragment = new ChannelCityFragment();
                bundle = new Bundle();
                bundle.putString("city", new Gson().toJson(channels.getCities()));
                channelCityFragment.setArguments(bundle);
            }

            // The order of this list defines the page positions, which must match the positions
            // used in findPagerFragment and the radio button indices.
            list.add(channelChatFragment);
            list.add(channelAuthorFragment);
            list.add(channelCityFragment);

            initViews(activity);
            initListeners();
        }

        private static Fragment findPagerFragment(FragmentActivity activity, int position) {
            // This is the tag FragmentPagerAdapter gives its fragments, built from the container
            // id and the item id, which defaults to the position.
            return activity.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.channel_viewpager + ":" + position);
        }

        public void addItem(DTOChannelItem item) {
            if (item != null) {
                // The item's type string selects the page it returns to; any other type is
                // ignored.
                if (item.getType().equals("city"))
                    channelCityFragment.addItem(item);
                else if (item.getType().equals("liaoba"))
                    channelChatFragment.addItem(item);
                else if (item.getType().equals("author"))
                    channelAuthorFragment.addItem(item);
            }
        }

        private void initListeners() {
            liaoba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a radio button moves the pager, while onPageSelected checks the
                    // matching button after a swipe, so both stay in sync whichever one the user
                    // uses.
                    pager.setCurrentItem(0);
                }
            });
            authors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(1);
                }
            });
            citys.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(2);
                }
            });
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int index) {
                    if (index == 0)
                        liaoba.setChecked(true);
                    else if (index == 1)
                        authors.setChecked(true);
                    else if (index == 2)
                        citys.setChecked(true);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

        }

        private void initViews(FragmentActivity activity) {
            liaoba = (RadioButton) activity.findViewById(R.id.channel_tab_liaoba);
            // Page 0 is checked at the start because the pager opens on its first page.
            liaoba.setChecked(true);
            authors = (RadioButton) activity.findViewById(R.id.channel_tab_authors);
            citys = (RadioButton) activity.findViewById(R.id.channel_tab_city);

            pager = (ViewPager) activity.findViewById(R.id.channel_viewpager);
            adapter = new ChannelAdapter(activity.getSupportFragmentManager(), list);
            pager.setAdapter(adapter);
        }

        private class ChannelAdapter extends FragmentPagerAdapter {

            private List<Fragment> list;

            public ChannelAdapter(FragmentManager fm, List<Fragment> list) {
                super(fm);
                this.list = list;
            }

            @Override
            public Fragment getItem(int i) {
                // FragmentPagerAdapter calls getItem only when the manager holds no fragment for
                // that position, so restored fragments are reused and this list must contain those
                // same instances.
                return list.get(i);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        }
    }

    /**
     * Runs a keyword search over channels 20 results per page, loads the next page when the list
     * is scrolled to the bottom, and moves a tapped result into the grid.
     */
    private static class SearchWrapper {
        private SearchView searchView;
        private LinearLayout searchLinear;
        private ListView listView;
        private SearchAdapter adapter;
        private List<DTOChannelItem> list = new ArrayList<DTOChannelItem>();
        private Load mLoad;
        private View emptyView;
        /**
         * Pages are counted from 1.
         */
        private int pageIndex = 1;

        /**
         * isLoading stops a second request while one is in flight; isEmpty records that the last
         * page has been reached.
         */
        private boolean isLoading = false;
        private boolean isEmpty = false;

        public SearchWrapper(Activity activity, Load mLoad) {
            this.mLoad = mLoad;
            initViews(activity);
            initListeners();
        }

        private void initViews(Activity activity) {
            searchView = (SearchView) activity.findViewById(R.id.channel_search_view);
            searchLinear = (LinearLayout) activity.findViewById(R.id.channel_search_linear);
            listView = (ListView) activity.findViewById(R.id.channel_search_result_listView);
            // The empty view is added next to the list but hidden, and becomes the list's empty
            // view only after the first successful reply, so no empty message appears before a
            // search.
            emptyView = LayoutInflater.from(activity).inflate(R.layout.channel_search_empty_view, searchLinear, false);
            ((ViewGroup) listView.getParent()).addView(emptyView);
            emptyView.setVisibility(View.GONE);
            adapter = new SearchAdapter(activity, list);
            listView.setAdapter(adapter);
        }

        private void initListeners() {
            searchView.setOnSearchListener(new SearchView.OnSearchListener() {
                @Override
                public void onSearch(String keyword) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // a new search starts again from the first page
                    pageIndex = 1;
                    isEmpty = false;
                    // The results and paging state are reset even while a load is running, but
                    // then no new request is started for this keyword.
                    if (!isLoading)
                        loadData(pageIndex);
                }
            });
            searchView.setOnCancelListener(new SearchView.OnCancelListener() {
                @Override
                public void onCancel() {
                    hide();
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The bottom is reached when the first visible index plus the visible count
                    // equals the total, e.g. 14 + 6 = 20 with 20 rows loaded, which loads page 2;
                    // requiring a non-zero count keeps scrolling from paging before the first
                    // results arrive.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoading && adapter.getCount() > 0 && !isEmpty)
                        loadData(++pageIndex);
                }
            });
        }

        private void loadData(int currentIndex) {
            // The flag is set before the request and cleared first thing in the callback, whatever
            // the reply's status.
            isLoading = true;
            RequestSearchChannel requset = new RequestSearchChannel();
            requset.limit = "20";
            requset.page = currentIndex + "";
            requset.searchName = searchView.getSearchKey();
            mLoad.load(requset, new ICallback() {
                @Override
                public void callback(boolean isNetout, String jsonStr) {
                    isLoading = false;
                    DTOBase base = new Gson().fromJson(jsonStr, new TypeToken<DTOBase>() {}.getType());
                    if (base.isOk()) {
                        ResultSearchChannel result = new Gson().fromJson(jsonStr, new TypeToken<ResultSearchChannel>() {}.getType());
                        // A short page marks the end, e.g. 13 results stop further requests; a
                        // last page of exactly 20 costs one more request that returns fewer.
                        if (result.getData().size() < 20)
                            isEmpty = true;
                        list.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                        listView.setEmptyView(emptyView);
                    }
                }
            });
        }

        public boolean isShown() {
            // View.isShown is false when the panel or any of its ancestors is not visible.
            return searchLinear.isShown();
        }

        public void show() {
            searchLinear.setVisibility(View.VISIBLE);
        }

        public void hide() {
            searchView.clear();
            searchLinear.setVisibility(View.GONE);
        }

        private class SearchAdapter extends BaseAdapter {
            private List<DTOChannelItem> list;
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
                    view = inflater.inflate(R.layout.channel_search_item, viewGroup, false);
                TextView textView = (TextView) view.findViewById(R.id.channel_search_item_name);
                // The listener is rebound on every getView so a recycled row acts on its current
                // item; a tap offers the item to the grid, removes it from the results whether or
                // not the grid accepted it, then closes and clears the panel.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dragGridWrapper.addItem(item);
                        list.remove(item);
                        notifyDataSetChanged();
                        hide();
                    }
                });
                textView.setText(item.getName());
                return view;
            }
        }
    }

    /**
     * Sets up the title bar: its title, a done button, and a search button that opens the search
     * panel.
     */
    private static class TitleBarWrapper {
        private TitleBarView titleBarView;

        public TitleBarWrapper(Activity activity) {
            initViews(activity);
            initListeners(activity);
        }

        private void initViews(Activity activity) {
            titleBarView = (TitleBarView) activity.findViewById(R.id.channel_titleBar);
            titleBarView.setTitle("我的关注");
        }

        private void initListeners(final Activity parentActivity) {
            titleBarView.setCancel("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The done button goes through onBackPressed, so it closes an open search
                    // panel or else saves the grid and finishes.
                    parentActivity.onBackPressed();
                }
            });
            titleBarView.setSubmit(R.drawable.new_search_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWrapper.show();
                }
            });
        }
    }

}
