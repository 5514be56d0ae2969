/*
 * Provides a filter bar for game searches by city, game type and game status. Types and statuses
 * are picked from a shared wheel popup, while the city comes from CitySelectActivity. The chosen
 * indexes live in static fields, so every instance, including new ones, shows the same choices.
 * Each change reaches the OnGameSearchListener as the city, the type value, the status value and
 * an optional own-games filter. invalidate() redraws the labels and also fires the listener when
 * CitySelectActivity.select differs from the last city seen. Because it runs on attach and on
 * visibility changes, returning from the city picker triggers a new search.
 */
package com.eldarix.happypingpang.android.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.widget.wheelview.ArrayWheelAdapter;
import com.eldarix.happypingpang.android.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Last city this view has seen; it is static, so one comparison state is shared by all
	 * instances.
	 */
	private static CitySelectActivity.City local;

	private OnGameSearchListener listener;
	private View allSearch;
	private RadioGroup myGame;

	private TextView searchLocation;
	private TextView searchType;
	private TextView searchStatus;
	/**
	 * Id of the label that opened the wheel, read by onOk to decide which index to store.
	 */
	private int select;

	/**
	 * Static indexes into locations, types and status. Status starts at 1, the "open" entry, while
	 * revert() resets it to 0.
	 */
	private static int locationSelect;
	private static int typeSelect;
	private static int statusSelect = 1;
	/**
	 * Radio button id last reported through onCheckedChanged, used to suppress repeated callbacks.
	 */
	private static int mySelect = R.id.my_apply;
	/**
	 * Chooses between the filter row and the own-games radio group; invalidate() applies it again
	 * on every redraw.
	 */
	public static boolean isAll = true;

	private PopupWindow window;

	private WheelView mWheelView_GameType;
	private TextView title;

	/**
	 * key is the text shown on a label and in the wheel; value is what is passed to the listener.
	 */
	static class SearchKey {
		String key;
		String value;

		SearchKey(String key, String value) {
			this.key = key;
			this.value = value;
		}

	}

	/**
	 * The location label takes its text from CitySelectActivity.select, not from this list.
	 */
	private static List<SearchKey> locations = new ArrayList<SearchKey>();
	private static List<SearchKey> types = new ArrayList<SearchKey>();
	private static List<SearchKey> status = new ArrayList<SearchKey>();
	static {
		types.add(new SearchKey("全部赛事类型", "all"));
		types.add(new SearchKey("积分赛事", "credit"));
		types.add(new SearchKey("高校赛事", "gaoxiao"));
		types.add(new SearchKey("普通赛事", "regular"));

		locations.add(new SearchKey("苏州市", "ss"));

		// An empty value stands for all statuses.
		status.add(new SearchKey("全部状态", ""));
		status.add(new SearchKey("公开报名", "open"));
		status.add(new SearchKey("报名截止", "closed"));
		status.add(new SearchKey("已开赛", "started"));
		status.add(new SearchKey("比赛结束", "over"));
	}

	/**
	 * Maps the two radio ids to "enrolled" and "created"; any other id gives null.
	 */
	private String getMyGameType(int id) {
		String myGameType = null;
		switch (id) {
		case R.id.my_apply:
			myGameType = "enrolled";
			break;
		case R.id.my_opp:
			myGameType = "created";
			break;
		}
		return myGameType;
	}

	public void revert() {
		typeSelect = 0;
		locationSelect = 0;
		statusSelect = 0;
		invalidate();
	}

	/**
	 * Each loop leaves its index at the last matching entry, or at 0 when nothing matches; for
	 * example revert(null, "credit", "closed") gives typeSelect 1 and statusSelect 2.
	 */
	public void revert(String location, String type, String status) {
		typeSelect = 0;
		locationSelect = 0;
		statusSelect = 0;

		for (int i = 0; i < locations.size(); i++) {
			SearchKey k = locations.get(i);
			if (TextUtils.equals(location, k.value)) {
				locationSelect = i;
			}
		}

		for (int i = 0; i < types.size(); i++) {
			SearchKey k = types.get(i);
			if (TextUtils.equals(type, k.value)) {
				typeSelect = i;
			}
		}

		for (int i = 0; i < RoomSearchView.status.size(); i++) {
			SearchKey k = RoomSearchView.status.get(i);
			if (TextUtils.equals(status, k.value)) {
				statusSelect = i;
			}
		}

		invalidate();
	}

	/**
	 * Reports the current filters again without an own-games type.
	 */
	public void doRefresh() {
		if (listener != null) {
			listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
					status.get(statusSelect).value, null);
		}
	}

	/**
	 * Both parameters are ignored. Recording the current city first means the following
	 * invalidate() sees no change and does not fire the listener.
	 */
	public void invalidate(boolean listen, String type) {
		local = CitySelectActivity.select;
		invalidate();
	}

	public void invalidate() {
		super.invalidate();
		// Does nothing until init() has assigned the views.
		if (searchLocation != null) {
			boolean needRefrsh = false;
			if (CitySelectActivity.select != null) {
				searchLocation.setText(CitySelectActivity.select.name);
				// A switch from no city to a city, from a city to none, or between two different
				// cities triggers a search; the same city again does not.
				if (!CitySelectActivity.select.equals(local)) {
					needRefrsh = true;
				}
			} else {
				searchLocation.setText("全国");
				if (local != null) {
					needRefrsh = true;
				}
			}
			// Recorded before the listener fires, so later redraws with the same city do not
			// search again.
			local = CitySelectActivity.select;

			searchType.setText(types.get(typeSelect).key);
			searchStatus.setText(status.get(statusSelect).key);

			if (needRefrsh && listener != null) {
				listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
						status.get(statusSelect).value, null);
			}
			setShowAll(isAll);
		}
	}

	/**
	 * Redraws when attached or shown again, which picks up a city chosen in CitySelectActivity.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		invalidate();
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		invalidate();
	}

	public RoomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoomSearchView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Starting from the current city keeps the first invalidate() from firing a search.
		local = CitySelectActivity.select;
		View.inflate(getContext(), R.layout.n_game_search, this);
		searchLocation = (TextView) findViewById(R.id.search_location);
		searchType = (TextView) findViewById(R.id.search_type);
		searchStatus = (TextView) findViewById(R.id.search_state);

		searchLocation.setOnClickListener(this);
		searchType.setOnClickListener(this);
		searchStatus.setOnClickListener(this);

		if (CitySelectActivity.select != null) {
			searchLocation.setText(CitySelectActivity.select.name);
		}

		myGame = (RadioGroup) findViewById(R.id.my_search);
		myGame.setVisibility(View.GONE);
		myGame.setOnCheckedChangeListener(this);
		allSearch = findViewById(R.id.all_search);
	}

	public void setShowAll(boolean isAll) {
		if (isAll) {
			allSearch.setVisibility(View.VISIBLE);
			myGame.setVisibility(View.GONE);
		} else {
			allSearch.setVisibility(View.GONE);
			myGame.setVisibility(View.VISIBLE);
		}
		RoomSearchView.isAll = isAll;
	}

	/**
	 * Builds the picker popup once and reuses it for both the type list and the status list.
	 */
	private void initWindow() {
		if (window == null) {
			Resources res = getResources();
			View t = View.inflate(getContext(), R.layout.wheelview_picker, null);
			mWheelView_GameType = (WheelView) t.findViewById(R.id.wheelview);
			title = (TextView) t.findViewById(R.id.wheel_title);

			int textSize = (int) res.getDimension(R.dimen.textsize_in_wheelview);
			int additionalItemHeight = (int) res
					.getDimension(R.dimen.additional_item_height_in_wheelview);
			int additionalItemSpace = (int) res
					.getDimension(R.dimen.additional_item_space_in_wheelview);

			int padding = (int) res.getDimension(R.dimen.padding_in_wheelview);
			int labelOffset = (int) res.getDimension(R.dimen.label_offset_in_wheelview);

			mWheelView_GameType.setTextSize(textSize);
			mWheelView_GameType.setAdditionalItemHeight(additionalItemHeight);
			mWheelView_GameType.setAdditionalItemSpace(additionalItemSpace);
			mWheelView_GameType.setPadding(padding);

			mWheelView_GameType.setLabelOffset(labelOffset);
			mWheelView_GameType.setVisibleItems(5);

			t.findViewById(R.id.btn_cancel).setOnClickListener(this);
			t.findViewById(R.id.btn_ok).setOnClickListener(this);

			t.setVisibility(View.VISIBLE);

			// A full-screen transparent popup that is focusable and can be dismissed by touching
			// outside it.
			window = new PopupWindow(t, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
		}
	}

	/**
	 * Fills the wheel with the labels of the chosen list and preselects the stored index; any id
	 * other than the three labels does nothing.
	 */
	private void refreshWheel(int id) {
		initWindow();
		List<SearchKey> temp;
		int i;
		switch (id) {
		case R.id.search_location:
			temp = locations;
			i = locationSelect;
			break;
		case R.id.search_type:
			temp = types;
			i = typeSelect;
			title.setText("请选择赛事类型");
			break;
		case R.id.search_state:
			temp = status;
			i = statusSelect;
			title.setText("请选择赛事状态");
			break;
		default:
			return;
		}
		List<String> gameTypeList = new ArrayList<String>();
		for (SearchKey e : temp) {
			gameTypeList.add(e.key);
		}

		ArrayWheelAdapter mGameTypeAdapter = new ArrayWheelAdapter(
				gameTypeList);
		mWheelView_GameType.setAdapter(mGameTypeAdapter);
		mWheelView_GameType.setCurrentItem(i);

		window.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			window.dismiss();
			break;
		case R.id.search_location:
			// The location label opens the city picker instead of the wheel; the change shows up
			// in the next invalidate().
			Intent i = new Intent(getContext(), CitySelectActivity.class);
			getContext().startActivity(i);
			break;
		case R.id.search_type:
		case R.id.search_state:
			select = v.getId();
			refreshWheel(v.getId());
			break;
		case R.id.btn_ok:
			onOk();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the wheel position for the list that opened it, notifies the listener, then redraws.
	 * That redraw can fire the listener a second time if the city also changed.
	 */
	private void onOk() {
		switch (select) {
		case R.id.search_location:
			locationSelect = mWheelView_GameType.getCurrentItem();
			break;
		case R.id.search_type:
			typeSelect = mWheelView_GameType.getCurrentItem();
			break;
		case R.id.search_state:
			statusSelect = mWheelView_GameType.getCurrentItem();
			break;
		}
		if (listener != null) {
			listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
					status.get(statusSelect).value, null);
		}
		invalidate();
		window.dismiss();
	}

	public interface OnGameSearchListener {
		void onGameSearch(CitySelectActivity.City city, String type,
				String state, String myGameType);
	}

	public void setOnSearchListener(OnGameSearchListener listener) {
		this.listener = listener;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Fires only when the checked button changes, passing the own-games type mapped from its
		// id.
		if (mySelect != checkedId) {
			mySelect = checkedId;
			listener.onGameSearch(CitySelectActivity.select, types.get(typeSelect).value,
					status.get(statusSelect).value, getMyGameType(mySelect));
		}
	}

}
