/*
 * Draws a filter bar of location, type and status selectors and reports each change to an
 * OnGameSearchListener as a city plus type and status values. The selected indexes, the last seen
 * city and the all/mine mode are static, so every instance shares them and they outlive the view.
 * Type and status are picked on a wheel in a bottom popup that ensureWindow builds once.
 * refreshWheel fills the wheel, and onOk writes the chosen index back. Location opens
 * CitySelectActivity, and invalidate, run on attach and on visibility changes, picks up the new
 * city and fires a search only when it differs from local. A radio group replaces the bar when
 * isAll is false and reports an "enrolled" or "created" owner filter.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.ArrayWheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * City seen by the last invalidate; comparing CitySelectActivity.select against it decides
     * whether a search fires.
     */
    private static CitySelectActivity.City local;
    private TextView searchLocation, searchType, searchStatus;
    /**
     * Index into locations, kept the same way as typeSelect is for types.
     */
    private static int locationSelect;
    private static int typeSelect;
    /**
     * Starts at index 1 ("open"). revert() sets it back to 0; the three-key revert sets it to the
     * matching status, or 0.
     */
    private static int statusSelect = 1;

    /**
     * key is the label shown in the bar and on the wheel; value is what is passed to the listener.
     */
    static class SearchKey
    {
        String key;
        String value;

        SearchKey(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    private static List<SearchKey> locations = new ArrayList<SearchKey>();
    private static List<SearchKey> types = new ArrayList<SearchKey>();
    private static List<SearchKey> status = new ArrayList<SearchKey>();
    /**
     * List order fixes the indexes held in typeSelect, statusSelect and locationSelect, so index 0
     * is each list's fallback entry.
     */
    static
    {
        types.add(new SearchKey("全部赛事类型", "all"));
        types.add(new SearchKey("积分赛事", "credit"));
        types.add(new SearchKey("高校赛事", "gaoxiao"));
        types.add(new SearchKey("普通赛事", "regular"));
        locations.add(new SearchKey("苏州市", "ss"));
        status.add(new SearchKey("全部状态", ""));
        status.add(new SearchKey("公开报名", "open"));
        status.add(new SearchKey("报名截止", "closed"));
        status.add(new SearchKey("已开赛", "started"));
        status.add(new SearchKey("比赛结束", "over"));
    }

    private OnGameSearchListener listener;
    private WheelView mWheelView_GameType;
    private PopupWindow window;
    /**
     * View id of the selector whose wheel is open, so onOk knows which index to update.
     */
    private int select;
    private TextView title;
    /**
     * Last checked radio id; onCheckedChanged ignores a check of the same id.
     */
    private static int mySelect = R.id.my_apply;
    public static boolean isAll = true;

    private RadioGroup myGame;
    private View allSearch;

    /**
     * Maps the radio ids to owner filters; any other id gives null.
     */
    private String getMyGameType(int id)
    {
        if (id == R.id.my_apply)
        {
            return "enrolled";
        }
        else if (id == R.id.my_opp)
        {
            return "created";
        }
        return null;
    }

    public void revert()
    {
        // After zeroing the indexes, invalidate updates the labels and fires a search only if the
        // city has also changed.
        typeSelect = 0;
        locationSelect = 0;
        statusSelect = 0;
        invalidate();
    }

    /**
     * Keys that match no entry leave the index at 0.
     */
    public void revert(String locationKey, String typeKey, String statusKey)
    {
        // Each loop overwrites its index only on a match; all stored values are non-null, so a
        // null key matches nothing.
        typeSelect = 0;
        locationSelect = 0;
        statusSelect = 0;
        for (int i = 0; i < locations.size(); i++)
        {
            SearchKey sk = locations.get(i);
            if (TextUtils.equals(locationKey, sk.value))
            {
                locationSelect = i;
            }
        }
        for (int i = 0; i < types.size(); i++)
        {
            SearchKey sk = types.get(i);
            if (TextUtils.equals(typeKey, sk.value))
            {
                typeSelect = i;
            }
        }
        for (int i = 0; i < status.size(); i++)
        {
            SearchKey sk = status.get(i);
            if (TextUtils.equals(statusKey, sk.value))
            {
                statusSelect = i;
            }
        }
        invalidate();
    }

    public void doRefresh()
    {
        if (listener != null)
        {
            // Fires unconditionally with the current selections and no owner filter, unlike
            // invalidate, which fires only on a city change.
            listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
                    status.get(statusSelect).value, null);
        }
    }

    public void invalidate(boolean reset, String status)
    {
        // Both parameters are ignored. Setting local to the current city first means the following
        // invalidate sees no change and fires no search.
        local = CitySelectActivity.select;
        invalidate();
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        // The labels are null until init() runs; before that the call only reaches
        // super.invalidate.
        if(searchLocation==null)
            return;
        boolean locationChanged = true;
        // Example: local is city A and the user picked B in CitySelectActivity. This call sees a
        // change and fires a search, and the next call finds local equal to B and fires nothing.
        if (CitySelectActivity.select != null)
        {
            searchLocation.setText(CitySelectActivity.select.name);
            locationChanged = !CitySelectActivity.select.equals(local);
        }
        else
        {
            searchLocation.setText("全国");
            // With no city chosen, the label is "全国" and it counts as a change only if a city had
            // been seen before.
            locationChanged = local!=null;
        }
        local = CitySelectActivity.select;
        searchType.setText(types.get(typeSelect).key);
        searchStatus.setText(status.get(statusSelect).key);
        if (locationChanged && listener != null)
        {
            listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
                    status.get(statusSelect).value, null);
        }
        // Reapplies the static isAll so the bar or radio group matches the mode last set on any
        // instance.
        setShowAll(isAll);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on every visibility change, so coming back from CitySelectActivity refreshes the
        // location and may fire a search.
        invalidate();
    }

    public RoomSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RoomSearchView(Context context)
    {
        super(context);

        init();
    }

    private void init()
    {
        // Recording the current city here keeps the first invalidate from firing a search for a
        // city that did not change.
        local = CitySelectActivity.select;
        inflate(getContext(), R.layout.n_game_search, this);
        searchLocation = (TextView) findViewById(R.id.search_location);
        searchType = (TextView) findViewById(R.id.search_type);
        searchStatus = (TextView) findViewById(R.id.search_state);
        searchLocation.setOnClickListener(this);
        searchType.setOnClickListener(this);
        searchStatus.setOnClickListener(this);
        if(CitySelectActivity.select!=null){
        	searchLocation.setText(CitySelectActivity.select.name);
        }

        myGame = (RadioGroup) findViewById(R.id.my_search);
        myGame.setVisibility(View.GONE);
        myGame.setOnCheckedChangeListener(this);

        allSearch = findViewById(R.id.all_search);
    }

    public void setShowAll(boolean isAll)
    {
        if (isAll)
        {
            allSearch.setVisibility(View.VISIBLE);
            myGame.setVisibility(View.GONE);
        }
        else
        {
            allSearch.setVisibility(View.GONE);
            myGame.setVisibility(View.VISIBLE);
        }
        // Stored statically so later invalidate calls on any instance restore this mode.
        RoomSearchView.isAll = isAll;
    }

    private void ensureWindow()
    {
        // The popup and wheel are built once and reused; refreshWheel only swaps the adapter, the
        // index and the title.
        if (window == null)
        {
            Resources res = getResources();

            View root = View.inflate(getContext(), R.layout.wheelview_picker, null);
            mWheelView_GameType = (WheelView) root.findViewById(R.id.wheelview);
            title = (TextView) root.findViewById(R.id.wheel_title);
            final int textSize = (int) res.getDimension(R.dimen.textsize_in_wheelview);
            final int additionalItemHeight = (int) res.getDimension(R.dimen.additional_item_height_in_wheelview);
            final int additionalItemSpace = (int) res.getDimension(R.dimen.additional_item_space_in_wheelview);
            final int padding = (int) res.getDimension(R.dimen.padding_in_wheelview);
            final int labelOffset = (int) res.getDimension(R.dimen.label_offset_in_wheelview);
            mWheelView_GameType.setTextSize(textSize);
            mWheelView_GameType.setAdditionalItemHeight(additionalItemHeight);
            mWheelView_GameType.setAdditionalItemSpace(additionalItemSpace);
            mWheelView_GameType.setPadding(padding);
            mWheelView_GameType.setLabelOffset(labelOffset);
            mWheelView_GameType.setVisibleItems(5);
            root.findViewById(R.id.btn_cancel).setOnClickListener(this);
            root.findViewById(R.id.btn_ok).setOnClickListener(this);

            root.setVisibility(View.VISIBLE);
            window = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A transparent background, with focus and outside touch enabled, lets taps outside
            // the popup close it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
        }
    }

    private void refreshWheel(final int id)
    {
        ensureWindow();
        List<SearchKey> l = null;
        int select = 0;
        if (id == R.id.search_type)
        {
            l = types;
            select = typeSelect;
            title.setText("请选择赛事类型");
        }
        else if (id == R.id.search_state)
        {
            l = status;
            select = statusSelect;
            title.setText("请选择赛事状态");
        }
        else if (id == R.id.search_location)
        {
            l = locations;
            select = locationSelect;
        }
        else
        {
            return;
        }
        List<String> Label = new ArrayList<String>();
        for (SearchKey s : l)
        {
            Label.add(s.key);
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(Label);
        mWheelView_GameType.setAdapter(adapter);
        // The wheel opens on the saved index for that list, so an unconfirmed popup leaves the
        // selection unchanged.
        mWheelView_GameType.setCurrentItem(select);

        window.showAtLocation(this, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.search_location)
        {
            // The picked city is not returned here; invalidate reads CitySelectActivity.select
            // when this view becomes visible again.
            Intent i = new Intent(getContext(), CitySelectActivity.class);
            getContext().startActivity(i);
        }
        else if (id == R.id.search_type || id == R.id.search_state)
        {
            select = v.getId();
            refreshWheel(v.getId());
        }
        else if (id == R.id.btn_cancel)
        {
            window.dismiss();
        }
        else if (id == R.id.btn_ok)
        {
            onOk();
        }

    }

    private void onOk()
    {
        if (select == R.id.search_type)
        {
            // Example: the type wheel at index 2 sets typeSelect to 2, so the listener receives
            // the type value "gaoxiao".
            typeSelect = mWheelView_GameType.getCurrentItem();
        }
        else if (select == R.id.search_state)
        {
            statusSelect = mWheelView_GameType.getCurrentItem();
        }
        else if (select == R.id.search_location)
        {
            locationSelect = mWheelView_GameType.getCurrentItem();
        }
        // The listener fires on every OK, even when the index did not change, and the owner filter
        // is always null.
        if (listener != null)
        {
            listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
                    status.get(statusSelect).value, null);
        }
        invalidate();
        window.dismiss();
    }

    public void setOnSearchListener(OnGameSearchListener listener)
    {
        this.listener = listener;
    }

    public interface OnGameSearchListener
    {
        public abstract void onGameSearch(CitySelectActivity.City city, String gameType, String status, String ownerGame);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (RoomSearchView.mySelect == checkedId)
        {
            return;
        }
        RoomSearchView.mySelect = checkedId;
        // Example: checking my_opp reports the current type and status with the owner filter
        // "created".
        listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value, status.get(statusSelect).value,
                getMyGameType(RoomSearchView.mySelect));

    }
}
