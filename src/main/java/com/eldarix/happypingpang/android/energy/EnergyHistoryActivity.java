/*
 * Shows a signed-in user's table-tennis totals and a paged history of their play records in one
 * scrolling list. Page requests go through loadRecrods, which sends the current page number and,
 * on a matching reply, appends the records and advances page. A pull-to-refresh gesture, the
 * load-more footer, onRefresh, onScroll and onResume all start loads. The list adapter shares the
 * activity's data list and sumData field, so a fetch only has to change those and call
 * notifyDataSetChanged. Row 0 is always the totals header and record rows follow it.
 */
package com.eldarix.happypingpang.android.energy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.energy.bean.EnergyBean;
import com.eldarix.happypingpang.android.energy.bean.EnergyBeanResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyRecentRecordsResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyUserIdParams;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreListViewContainer;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.widget.CircleImageView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the pull listener for RTPullListView (onRefresh) and as a scroll listener whose onScroll
 * starts the next page near the end of the list.
 */
public class EnergyHistoryActivity extends Activity implements RTPullListView.OnRefreshListener,
        AbsListView.OnScrollListener {
    private WidgetTitleBar titleBar;

    /**
     * Backing list passed to the adapter, so rows are added or cleared here and then shown with
     * notifyDataSetChanged.
     */
    private List<EnergyBean> data = new ArrayList<>();
    private HistroyAdapter adapter;
    private ListView mListView;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    private PtrFrameLayout mPtrFrameLayout;

    /**
     * Next page to request, counting from 1; any value below 1 (set to -1 after an empty reply)
     * makes loadRecrods do nothing until something sets it back to 1.
     */
    private int page;

    /**
     * Set while a records request is in flight, so onScroll does not send a second request for the
     * same page.
     */
    private boolean isLoading;

    /**
     * Latest totals for the header row; while it is null the header shows zeros.
     */
    private EnergyBean sumData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        setContentView(R.layout.activity_energy_history);
        titleBar = (WidgetTitleBar) findViewById(R.id.message_title_bar);
        titleBar.setTitle("乒乓数据");
        titleBar.setCancel(this);
        // The decor view is the whole window, so the find calls in initListView reach views from
        // the content layout.
        initListView(getWindow().getDecorView());
    }

    private void initListView(View root) {
        mPtrFrameLayout = (PtrFrameLayout) root
                .findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms even if the reply comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // The list, not the content argument, decides whether a pull may start, so refresh
                // begins only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 200 ms delay, page goes back to 1 so the reply replaces the list rather
                // than adding to it.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        loadRecrods();
                    }
                }, 200);
            }

        });

        // The adapter keeps a reference to data, so later changes to that list show up without a
        // new adapter.
        adapter = new HistroyAdapter(this, data);
        mListView = (ListView) root.findViewById(R.id.load_more_small_image_list_view);
        mListView.setAdapter(adapter);

        // load more container
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) root
                .findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.useDefaultFooter();

        // Reaching the footer calls the load-more handler by itself, with no tap needed.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setShowLoadingForFirstPage(true);

        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Any pull-refresh indicator still showing is closed before the next page is
                // requested.
                mPtrFrameLayout.refreshComplete();
                loadRecrods();
            }
        });

        // first load
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // About 150 ms after setup, this starts the first refresh in code with the header
                // shown, which leads to onRefreshBegin and a page-1 load.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen: it requests the current page of records and fetches
        // the totals again.
        loadRecrods();
        getSumRecord();
    }

    /**
     * Fetches the totals for the header row; failed or not-ok replies are dropped and the header
     * keeps its last values.
     */
    private void getSumRecord(){
        EnergyUserIdParams params = new EnergyUserIdParams();
        try {
            // If the application context cannot give the local user id, the exception is swallowed
            // and the request goes out without user_id.
            params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }
        EnergyApiFactory.getUserAPISingleton().sumRecord(params).enqueue(new Callback<EnergyBeanResponse>() {
            @Override
            public void onResponse(Call<EnergyBeanResponse> call, final Response<EnergyBeanResponse> response) {
                if(response == null || response.body() == null || !response.body().isOk())
                    return;
                // The header row reads sumData when it is drawn, so storing it and notifying the
                // adapter is all it takes to update the display.
                sumData = response.body().data;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<EnergyBeanResponse> call, Throwable t) {
            }
        });
    }

    private void loadRecrods(){
        // After the last page, page is -1 and this returns before anything is sent.
        if(page<1)
            return;
        isLoading = true;
        // Keeps the page this request was for, so the reply can be matched against page when it
        // arrives.
        final int requestedPage = page;

        EnergyUserIdParams params = new EnergyUserIdParams();
        try {
            params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
            params.page = page;
        } catch (Exception e) {
        }
        EnergyApiFactory.getUserAPISingleton().recentRecords(params).enqueue(new Callback<EnergyRecentRecordsResponse>() {
            @Override
            public void onResponse(Call<EnergyRecentRecordsResponse> call, final Response<EnergyRecentRecordsResponse> response) {
                // A reply for a page that is no longer the current one is ignored.
                if (requestedPage != page)
                    return;
                // Only a reply for the current page reaches here; it clears the loading flag and
                // closes the refresh header before the body is checked.
                isLoading = false;
                mPtrFrameLayout.refreshComplete();
                if(response == null || response.body() == null || !response.body().isOk())
                    return;
                EnergyRecentRecordsResponse res = response.body();
                if(res!=null && res.data!=null && res.data.size() > 0){
                    // A page-1 reply replaces the whole list; later pages are appended.
                    if(page==1){
                        data.clear();
                    }
                    // page goes up only after a non-empty reply, so the same page number is not
                    // requested twice in a row. For example, after page 2 returns rows, the next
                    // call asks for page 3.
                    page++;
                    data.addAll(res.data);
                    adapter.notifyDataSetChanged();
                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                }else{
                    // An empty page means nothing more is available, so further loads are blocked;
                    // the first flag passed to loadMoreFinish tells whether the list is still
                    // empty.
                    page=-1;
                    mLoadMoreListViewContainer.loadMoreFinish(data.isEmpty(), false);
                }
            }

            @Override
            public void onFailure(Call<EnergyRecentRecordsResponse> call, Throwable t) {
                // A failed request leaves page unchanged, so the next trigger asks for the same
                // page again.
                mLoadMoreListViewContainer.loadMoreError(0, null);
                mPtrFrameLayout.refreshComplete();
                isLoading = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Starting again at page 1 makes the reply clear and refill the list.
        page = 1;
        loadRecrods();
    }

    /**
     * Adapter with two row layouts: position 0 is the totals header from sumData, and position n
     * (n >= 1) is record n-1 of data. With 3 records, getCount returns 4.
     */
    class HistroyAdapter extends ArrayAdapter<EnergyBean> {
        private DisplayImageOptions options;
        private Map<String, Bitmap> bitmaps;
        private ImageLoader imageLoader;


        public HistroyAdapter(Context context, List<EnergyBean> objects) {
            // The resource id of -1 is never inflated, because getView inflates its own layouts
            // for both row types.
            super(context, -1, objects);
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).build();
            bitmaps = new HashMap<String, Bitmap>();
            imageLoader = ImageLoader.getInstance();

        }

        // position 0 is the summary header, records follow it
        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Nullable
        @Override
        public EnergyBean getItem(int position) {
            // The header has no EnergyBean, so position 0 gives null and every other position
            // moves back one. For example, position 2 gives record index 1.
            if (position == 0)
                return null;
            return super.getItem(position - 1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because getViewTypeCount and getItemViewType split the rows into two types, a
            // recycled convertView here is always a header view.
            if (position == 0) {
                if (convertView == null) {
                    convertView = View
                            .inflate(getContext(),
                                    R.layout.energy_all_data_item, null);
                }
                // A new click listener is set each time the header is bound; tapping the button
                // opens EnergyActivity.
                convertView.findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EnergyActivity.launch(EnergyHistoryActivity.this);
                    }
                });
                CircleImageView avatar = (CircleImageView) convertView
                        .findViewById(R.id.avatar);
                // The avatar comes from the application's stored account profile, not from
                // sumData.
                AccountHelper account = ((SportsApp) getApplication()).getmAccount();
                avatar.setBorderColor(getResources().getColor(R.color.white));
                avatar.setBorderWidth(ScreenUtil.dip2px(getContext(), 1));
                imageLoader.displayImage(account.mUser.profile.avatar, avatar);

                TextView txtHuipai = (TextView) convertView
                        .findViewById(R.id.txtHuipai);
                TextView txtHour = (TextView) convertView
                        .findViewById(R.id.txtHour);
                TextView lableHour = (TextView) convertView
                        .findViewById(R.id.lableHour);
                TextView txMin = (TextView) convertView.findViewById(R.id.txMin);
                TextView txtDianqiu = (TextView) convertView
                        .findViewById(R.id.txtDianqiu);
                TextView txtSpeed = (TextView) convertView
                        .findViewById(R.id.txtSpeed);
                TextView labelSpeed = (TextView) convertView
                        .findViewById(R.id.labelSpeed);
                TextView txtKaluli = (TextView) convertView
                        .findViewById(R.id.txtKaluli);

                // Each count is shown as received, with "0" used until the totals reply arrives.
                txtHuipai.setText(sumData==null ?"0":sumData.swing);
                txtDianqiu.setText(sumData==null ? "0" : sumData.juggling);
                txtKaluli.setText(sumData==null ? "0" : sumData.calorie);
                // If duration is missing or cannot be parsed, including when sumData is null, the
                // exception is swallowed and the time shows as 0.
                int totalSeconds = 0;
                try {
                    totalSeconds = Integer.parseInt(sumData.duration);
                } catch (Exception e) {

                }
                // Durations of 1 to 59 seconds round up to 1 minute. For durations under an hour
                // the hour label is hidden and only minutes are shown.
                if (totalSeconds < 60) {
                    lableHour.setVisibility(View.INVISIBLE);
                    txtHour.setText("");
                    txMin.setText(totalSeconds == 0 ? "0" : "1");
                } else if (totalSeconds < 3600) {
                    lableHour.setVisibility(View.INVISIBLE);
                    txtHour.setText("");
                    txMin.setText("" + (totalSeconds / 60));
                } else {
                    lableHour.setVisibility(View.VISIBLE);
                    int hour = totalSeconds / 3600;
                    // Minutes left over after whole hours. For example, 3725 s gives hour 1 and
                    // min 62 - 60 = 2.
                    int min = totalSeconds / 60 - hour * 60;
                    txtHour.setText("" + hour);
                    txMin.setText("" + min);
                }
                double speed = 0;
                try {
                    speed = Double.parseDouble(sumData.speed);
                } catch (Exception e) {

                }
                // The speed is cut to a whole number, so 12.7 is shown as 12.
                txtSpeed.setText(String.format("%d", (int) speed));
                labelSpeed.setText("km/h");
            } else {
                if (convertView == null) {
                    convertView = View
                            .inflate(getContext(),
                                    R.layout.energy_history_item, null);
                }
                View txtToday = convertView.findViewById(R.id.txtToday);

                TextView txtDate = (TextView) convertView
                        .findViewById(R.id.txtDateOther);
                // Only the first record row (position 1) shows the today marker. Every later row
                // shows its date text instead.
                txtToday.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                txtDate.setVisibility(position != 1 ? View.VISIBLE : View.GONE);

                TextView txtSpeed = (TextView) convertView
                        .findViewById(R.id.txtSpeed);
                TextView txtTime = (TextView) convertView
                        .findViewById(R.id.txtTime);
                TextView txtHuipai = (TextView) convertView
                        .findViewById(R.id.txtHuipai);
                TextView txtDianqiu = (TextView) convertView
                        .findViewById(R.id.txtDianqiu);
                TextView txtDateOther = (TextView) convertView
                        .findViewById(R.id.txtDateOther);
                TextView txtKaluli = (TextView) convertView
                        .findViewById(R.id.txtKaluli);

                // Positions here are always at least 1, so getItem returns a real record.
                EnergyBean energyBean = getItem(position);
                txtHuipai.setText(energyBean.swing == null?"0":energyBean.swing);
                txtDianqiu.setText(energyBean.juggling == null ? "0" : energyBean.juggling);
                txtDateOther.setText(energyBean.date);
                txtKaluli.setText(String.format("%s卡路里", energyBean.calorie != null ? energyBean.calorie : "0"));

                int totalSeconds = 0;
                try {
                    totalSeconds = Integer.parseInt(energyBean.duration);
                } catch (Exception e) {

                }
                SpannableString text;

                // Each time text below uses the small text style on just the unit letters. In
                // "0min" or "1min", characters 1 to 4 are the "min" part.
                if (totalSeconds < 60) {
                    text = new SpannableString((totalSeconds == 0
                            ? "0min" : "1min"));
                    text.setSpan(new TextAppearanceSpan(
                                    getContext(), R.style.textview_energy_small), 1, 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (totalSeconds < 3600) {
                    // the unit starts after one or two minute digits
                    int start = totalSeconds / 60 / 10;
                    // Whole minutes from 60 to 599 s are 1 to 9 (one digit), and from 600 to 3599
                    // s they are 10 to 59 (two digits). For example, 750 s is 12 min: 750/60/10 =
                    // 1, so start is 2 and the span covers "min" in "12min".
                    start = start < 1 ? 1 : 2;
                    text = new SpannableString(totalSeconds / 60 + "min");
                    text.setSpan(new TextAppearanceSpan(
                                    getContext(), R.style.textview_energy_small), start,
                            start + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // For 3725 s the text becomes "1h2min".
                    int hour = totalSeconds / 3600;
                    int min = totalSeconds / 60 - (hour * 60);
                    String hText = hour + "h";
                    String mText = "" + min + "min";
                    String timeText = hText + mText;
                    // Searching for the unit letters finds their positions whatever the number of
                    // digits. In "1h2min", "h" is at index 1 and "min" starts at index 2.
                    int index1 = timeText.indexOf("h");
                    int index2 = timeText.indexOf("min");
                    text = new SpannableString(timeText);
                    text.setSpan(new TextAppearanceSpan(
                            getContext(), R.style.textview_energy_small), index1,
                            index1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new TextAppearanceSpan(
                                    getContext(), R.style.textview_energy_small), index2,
                            index2 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                txtTime.setText(text);

                SpannableStringBuilder builder = new SpannableStringBuilder();

                double speed = 0;
                try {
                    speed = Double.parseDouble(energyBean.speed);
                } catch (Exception e) {

                }
                // The speed number, cut to a whole number, is followed by a "km/h" unit in the
                // small text style, and the builder joins the two styled pieces.
                text = new SpannableString(String.format("%d", (int) speed));
                builder.append(text);
                text = new SpannableString("km/h");
                text.setSpan(new TextAppearanceSpan(
                                getContext(), R.style.textview_energy_small), 0,
                        text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(text);
                txtSpeed.setText(builder);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Return values must be 0 or 1, below getViewTypeCount, so the list view recycles
            // headers and record rows separately.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load is started only when the list is not at its top and the last visible row has
        // reached the end of the list.
        if(firstVisibleItem!=0 && firstVisibleItem + visibleItemCount >= totalItemCount){
            // No new request is made while one is in flight, or after an empty page has set page
            // to -1.
            if(!isLoading && page>0){
                loadRecrods();
            }
        }
    }
}
