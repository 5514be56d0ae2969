/*
 * A search bar for a game list: a city label that opens a city picker, a button that opens a
 * full-screen condition popup, and a radio group for the user's own games. Filter choices live in
 * static fields as committed values and pending "_tmp" copies. Popup clicks change only the
 * pending copies; submit copies them to the committed ones and notifies the listener, and cancel
 * restores the pending copies from the committed ones. The game type buttons are built from a
 * server reply requested in init. invalidate compares the shared CitySelectActivity.select with
 * the last city seen and starts a new search when it changed.
 */
package com.eldarix.happypingpang.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestGetGameType;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOGameType;
import com.eldarix.happypingpang.android.business.dto.ResultGetGameType;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class GameSearchView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Load mLoad;

	private static List<SearchKey> locations = new ArrayList<SearchKey>();
	/**
	 * Last city this view reacted to; invalidate compares it with CitySelectActivity.select to
	 * decide whether to search again.
	 */
	private static CitySelectActivity.City local;
	static {
		locations.add(new SearchKey("苏州市", "ss"));
	}

	private static List<SearchKey> type = new ArrayList<SearchKey>();
	static {
		type.add(new SearchKey("全部赛事类型", "all"));
		type.add(new SearchKey("积分赛事", "credit"));
		type.add(new SearchKey("高校赛事", "gaoxiao"));
		type.add(new SearchKey("普通赛事", "regular"));
	}

	private static List<SearchKey> status = new ArrayList<SearchKey>();
	static {
		status.add(new SearchKey("全部状态", ""));
		status.add(new SearchKey("公开报名", "open"));
		status.add(new SearchKey("报名截止", "closed"));
		status.add(new SearchKey("已开赛", "started"));
		status.add(new SearchKey("比赛结束", "over"));
	}

	private RadioGroup myGame;
	/**
	 * Static, so it is shared by every instance. Starting at my_apply means a first check of
	 * my_apply fires no search.
	 */
	private static int mySelect = R.id.my_apply;
	private View allSearch;
	private TextView searchLocation;
	private PopupWindow condition;
	private PopupWindow window;
	/**
	 * Static, and reapplied by every invalidate through setShowAll.
	 */
	public static boolean isAll = true;

	private View game_type_all;
	private View game_type_pingpang;
	private View game_type_yumao;
	private View status_all;
	private View status_baoming;
	private View status_baoming_end;
	private View status_over;
	private View status_start;
	private TextView selected;
	private TextView select_all;
	private LinearLayout typeLinear;

	/**
	 * Committed filter values sent to the listener; the three _tmp fields below hold the unsaved
	 * popup choices. Being static, they are shared across instances and outlive any single view.
	 */
	private static String tag_game;
	private static String tag_type;
	private static String tag_statu;
	private static String tag_game_tmp;
	private static String tag_type_tmp;
	private static String tag_statu_tmp;
	private WheelView mWheelView_GameType;

	public GameSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GameSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameSearchView(Context context) {
		super(context);
		init();
	}

	private OnGameSearchListener listener;

	private void init() {
		// The cast throws a ClassCastException unless the view is created with an Activity
		// context.
		mLoad = new Load((Activity) getContext());
		mLoad.setCancelable(false);
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);

		local = CitySelectActivity.select;

		inflate(getContext(), R.layout.games_search_pop, this);
		searchLocation = (TextView) findViewById(R.id.search_location);
		searchLocation.setOnClickListener(this);
		findViewById(R.id.search_condition).setOnClickListener(this);
		if (CitySelectActivity.select != null) {
			searchLocation.setText(CitySelectActivity.select.name);
		}

		myGame = (RadioGroup) findViewById(R.id.my_search);
		myGame.setVisibility(View.GONE);
		myGame.setOnCheckedChangeListener(this);

		allSearch = findViewById(R.id.all_search);

		// Must run before the check below, because it assigns select_all.
		initCondition();

		// Must run before tag_type_tmp.equals, since the pending tags are null until revert sets
		// them.
		revert();

		if (tag_type_tmp.equals("all")) {
			select_all.setSelected(true);
			selected = select_all;
		}
		// request the game types and fill the type list

		mLoad.load(new RequestGetGameType(), new ICallback() {
			Gson g = new Gson();

			@Override
			public void callback(boolean ifSuccess, String result) {
				// The reply is parsed twice: first as DTOBase for the ok check, then as
				// ResultGetGameType for the list. A null or empty list leaves typeLinear's
				// existing children in place.
				DTOBase base = g.fromJson(result, new TypeToken<DTOBase>() {
				}.getType());
				if (base.isOk()) {
					ResultGetGameType data = g.fromJson(result, new TypeToken<ResultGetGameType>() {
					}.getType());
					List<DTOGameType> list = data.getData();
					if (list != null && !list.isEmpty()) {
						typeLinear.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							// Each button is tagged with its type key, which lets cancel find it
							// again with findViewWithTag.
							typeLinear.addView(generateGameTypeView(list.get(i).getName(), list.get(i)
									.getType()));
						}
					}
				}
			}
		});

	}

	/**
	 * Stores the mode in the static isAll so later invalidate calls keep showing the same section.
	 */
	public void setShowAll(boolean isAll) {
		if (isAll) {

			allSearch.setVisibility(View.VISIBLE);
			myGame.setVisibility(View.GONE);
		} else {
			allSearch.setVisibility(View.GONE);
			myGame.setVisibility(View.VISIBLE);
		}
		GameSearchView.isAll = isAll;
	}

	private void initCondition() {
		if (window == null) {
			getResources();

			View t = inflate(getContext(), R.layout.search_condition, null);
			// A background drawable together with outside touch lets a tap outside the popup
			// dismiss it.
			condition = new PopupWindow(t, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			condition.setBackgroundDrawable(new ColorDrawable(0));
			condition.setFocusable(true);
			condition.setTouchable(true);
			condition.setOutsideTouchable(true);

			game_type_all = t.findViewById(R.id.game_type_all);
			// The all and yumao buttons are disabled, so pingpang is the only game choice a user
			// can make. Each button's tag is the value copied into tag_game_tmp.
			game_type_all.setEnabled(false);
			game_type_all.setOnClickListener(this);
			game_type_all.setTag("all");
			game_type_yumao = t.findViewById(R.id.game_type_yumao);
			game_type_yumao.setEnabled(false);
			game_type_yumao.setOnClickListener(this);
			game_type_yumao.setTag("yumao");
			game_type_pingpang = t.findViewById(R.id.game_type_pingpang);
			game_type_pingpang.setOnClickListener(this);
			game_type_pingpang.setTag("pingpang");

			select_all = (TextView) t.findViewById(R.id.game_type_select_all);
			select_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selected != null) {
						selected.setSelected(false);
					}
					selected = select_all;
					select_all.setSelected(true);
					tag_type_tmp = "all";
				}
			});

			typeLinear = (LinearLayout) t.findViewById(R.id.game_type_linear);

			status_all = t.findViewById(R.id.status_all);
			status_all.setOnClickListener(this);
			// These tags are the exact strings updateCondition compares against; the empty string
			// means no status filter.
			status_all.setTag("");
			status_baoming = t.findViewById(R.id.status_baoming);
			status_baoming.setOnClickListener(this);
			status_baoming.setTag("open");
			status_baoming_end = t.findViewById(R.id.status_baoming_end);
			status_baoming_end.setOnClickListener(this);
			status_baoming_end.setTag("closed");
			status_start = t.findViewById(R.id.status_start);
			status_start.setOnClickListener(this);
			status_start.setTag("started");
			status_over = t.findViewById(R.id.status_over);
			status_over.setOnClickListener(this);
			status_over.setTag("over");

			t.findViewById(R.id.submit).setOnClickListener(this);
			t.findViewById(R.id.cancel).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Commits the pending choices. The listener must already be set, otherwise this line
			// throws a NullPointerException.
			tag_game = tag_game_tmp;
			tag_statu = tag_statu_tmp;
			tag_type = tag_type_tmp;
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
			condition.dismiss();
			break;
		case R.id.cancel:
			tag_game_tmp = tag_game;
			tag_statu_tmp = tag_statu;
			tag_type_tmp = tag_type;
			if (selected != null) {
				selected.setSelected(false);
			}
			// Re-highlights the button for the committed type. Example: committed "credit",
			// pending "gaoxiao": the pending value goes back to "credit", the gaoxiao view is
			// deselected and the view tagged "credit" is selected. "all" falls back to select_all
			// when no server button carries that tag.
			selected = (TextView) typeLinear.findViewWithTag(tag_type_tmp);
			if (selected == null && "all".equals(tag_type_tmp)) {
				selected = select_all;
			}
			if (selected != null) {
				selected.setSelected(true);
			}
			condition.dismiss();
			break;
		case R.id.btn_cancel:
			window.dismiss();
			break;
		case R.id.search_location:
			// The chosen city comes back through the static CitySelectActivity.select and is read
			// the next time invalidate runs.
			Intent i = new Intent(getContext(), CitySelectActivity.class);
			getContext().startActivity(i);
			break;
		case R.id.search_condition:
			// Refreshes the status highlights to match the pending values before the popup
			// appears.
			updateCondition();
			condition.showAtLocation(this, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.game_type_all:
		case R.id.game_type_pingpang:
		case R.id.game_type_yumao:
			tag_game_tmp = (String) v.getTag();
			updateCondition();
			break;
		case R.id.status_all:
		case R.id.status_baoming:
		case R.id.status_baoming_end:
		case R.id.status_start:
		case R.id.status_over:
			tag_statu_tmp = (String) v.getTag();
			updateCondition();
			break;
		}
	}

	private void updateCondition() {
		// The five values are distinct, so at most one status button is highlighted; any other
		// value highlights none.
		status_all.setSelected(TextUtils.equals(tag_statu_tmp, ""));
		status_baoming.setSelected(TextUtils.equals(tag_statu_tmp, "open"));
		status_baoming_end.setSelected(TextUtils.equals(tag_statu_tmp, "closed"));
		status_over.setSelected(TextUtils.equals(tag_statu_tmp, "over"));
		status_start.setSelected(TextUtils.equals(tag_statu_tmp, "started"));
		// Pingpang is always highlighted; the all and yumao buttons are disabled in initCondition.
		game_type_pingpang.setSelected(true);
	}

	public void setOnSearchListener(OnGameSearchListener l) {
		this.listener = l;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Re-checking the same id is ignored. Moving from my_apply to my_opp fires once with
		// "created".
		if (mySelect != checkedId) {
			mySelect = checkedId;
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, getMyGameType(mySelect));
		}
	}

	/**
	 * Any other id returns null, the same mytype the all-games search sends.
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

	static class SearchKey {
		String key;
		String value;

		SearchKey(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public interface OnGameSearchListener {
		void onGameSearch(CitySelectActivity.City city, String type, String status, String mytype);
	}

	/**
	 * Resets both the committed and the pending values, but leaves the highlighted views as they
	 * are.
	 */
	public void revert() {
		tag_type = "all";
		tag_statu = "";
		tag_game = "pingpang";
		tag_game_tmp = tag_game;
		tag_type_tmp = tag_type;
		tag_statu_tmp = tag_statu;
	}

	/**
	 * Repeats the committed search; does nothing until a listener is set.
	 */
	public void doRefresh() {
		if (listener != null) {
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
		}
	}

	/**
	 * Both parameters are ignored. Recording the current city first means the invalidate that
	 * follows sees no change and fires no search.
	 */
	public void invalidate(boolean Donot, String text) {
		local = CitySelectActivity.select;
		invalidate();
	}

	public void setCityText(String cityName, boolean isCurrlocation) {
		// Overwrites the label only for the current location or when the label is still empty.
		if (isCurrlocation || searchLocation.getText().length() == 0) {
			searchLocation.setText(cityName);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Before init has assigned searchLocation, only the base invalidate runs.
		if (searchLocation != null) {
			boolean needRefresh = false;
			if (CitySelectActivity.select != null) {
				searchLocation.setText(CitySelectActivity.select.name);

				// Example: local is city A and select is city B. The label shows B, needRefresh is
				// set, local becomes B and the listener fires once; the next call finds no change.
				// Going from a city to null also fires.
				if (!CitySelectActivity.select.equals(local)) {
					needRefresh = true;
				}
			} else {
				searchLocation.setText("全国");
				if (local != null) {
					needRefresh = true;
				}
			}
			// Updated before notifying, so a re-entrant invalidate from the listener sees no
			// change.
			local = CitySelectActivity.select;
			if (needRefresh && listener != null) {
				listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
			}

			setShowAll(isAll);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		invalidate();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Re-reads the shared city whenever this view's or an ancestor's visibility changes.
		invalidate();
	}

	/**
	 * Builds a 30dp tall, full-width button with a 10dp top margin, tagged with key. It starts
	 * selected when key matches the pending type. The shared selected field, also used by
	 * select_all, keeps only one type highlighted at a time.
	 */
	private View generateGameTypeView(String text, String key) {
		final TextView mTextView = new TextView(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(getContext(), 30));
		params.topMargin = Utils.dip2px(getContext(), 10);
		mTextView.setBackgroundResource(R.drawable.search_condition_btn);
		mTextView.setTextSize(17);
		mTextView.setTextColor(getContext().getResources().getColor(R.color.search_btn_textcolor));
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setText(text);
		mTextView.setTag(key);
		mTextView.setLayoutParams(params);
		if (tag_type_tmp.equals(key)) {
			mTextView.setSelected(true);
			selected = mTextView;
		}

		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected != null) {
					selected.setSelected(false);
				}
				selected = mTextView;
				mTextView.setSelected(true);
				// Only the pending type changes here; it takes effect when submit is pressed.
				tag_type_tmp = (String) v.getTag();
			}
		});

		return mTextView;
	}

}
