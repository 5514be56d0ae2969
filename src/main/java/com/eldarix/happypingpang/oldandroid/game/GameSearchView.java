/*
 * Condition bar for contest searches that opens a full-screen popup to pick a game kind, a contest
 * status and a game type. Choices made in the popup only go into the *_tmp fields. Submit copies
 * them to the committed tag_* fields and sends the city, type and status to the listener, while
 * cancel restores the staged values from the committed ones. The type list is filled in init from
 * a RequestGetGameType response. The tag fields are static, so all instances share them, and each
 * instance's init resets them through revert.
 */
package com.eldarix.happypingpang.oldandroid.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestGetGameType;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOGameType;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetGameType;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseConditionView;

import java.util.List;

public class GameSearchView extends BaseConditionView {

	private View status_start;
	private View status_over;
	private View status_all;
	private View status_baoming;
	private View status_baoming_end;
	private View game_type_all;
	private View game_type_pingpang;
	private View game_type_yumao;

	/**
	 * The highlighted type entry, either select_all or a generated type view; the previous one is
	 * deselected before a new one is set, so only one stays highlighted.
	 */
	private TextView selected;
	/**
	 * Committed status; the matching *_tmp field holds the staged choice that submit or cancel
	 * settles.
	 */
	private static String tag_statu;
	private static String tag_statu_tmp;
	private static String tag_type;
	private static String tag_type_tmp;
	private static String tag_game;
	private static String tag_game_tmp;
	private LinearLayout typeLinear;
	private PopupWindow condition;
	private OnGameSearchListener listener;
	private TextView select_all;
	
	public void revert() {
		// Status "" is the tag of status_all, so the reset means type "all", any status and game
		// "pingpang".
		tag_type = "all";
		tag_statu = "";
		tag_game = "pingpang";
		
		tag_type_tmp = tag_type;
		tag_statu_tmp = tag_statu;
		tag_game_tmp = tag_game;
	}
	
	public void doRefresh() {
		// Sends the committed type and status with no keyword; does nothing until a listener is
		// set.
		if (listener != null) {
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
		}
	}

	public GameSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GameSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameSearchView(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		// initCondition must run first because it creates select_all; revert has just set
		// tag_type_tmp to "all", so select_all always starts highlighted here.
		initCondition();
		revert();
		if (tag_type_tmp.equals("all")) {
			select_all.setSelected(true);
			selected = select_all;
		}
		
		// fetch the game types and fill the type list with them
		mLoad.load(new RequestGetGameType(), new ICallback() {
			
			@Override
			public void callback(boolean res, String result) {
				// The response is read as DTOBase to check isOk, then read again as
				// ResultGetGameType for the list. A null or empty list leaves the current type
				// views in place.
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<DTOBase>() {}.getType();
				DTOBase resp = gson.fromJson(result, type);
				if (resp.isOk()) {
					type = new TypeToken<ResultGetGameType>() {}.getType();
					List<DTOGameType> list = ((ResultGetGameType) gson.fromJson(result, type)).getData();
					if (list != null && !list.isEmpty()) {
						typeLinear.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							typeLinear.addView(generateGameTypeView(list.get(i).getName(), list.get(i).getType()));
						}
					}
				}
			}
		});
	}
	
	private void initCondition() {

		// The popup and its views are built once per instance; later calls reuse them.
		if (condition == null) {

			View view = View.inflate(getContext(), R.layout.search_condition, null);
			// Full-screen, with a transparent background and outside touches enabled, so a tap
			// outside the popup content dismisses it.
			condition = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			condition.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			condition.setFocusable(true);
			condition.setTouchable(true);
			condition.setOutsideTouchable(true);
			
			game_type_all = view.findViewById(R.id.game_type_all);
			// The "all" and "yumao" game options are disabled and get no clicks, so only pingpang
			// can be chosen; updateCondition always highlights it.
			game_type_all.setEnabled(false);
			game_type_all.setOnClickListener(this);
			game_type_all.setTag("all");
			
			game_type_yumao = view.findViewById(R.id.game_type_yumao);
			game_type_yumao.setEnabled(false);
			game_type_yumao.setOnClickListener(this);
			game_type_yumao.setTag("yumao");
			
			game_type_pingpang = view.findViewById(R.id.game_type_pingpang);
			game_type_pingpang.setOnClickListener(this);
			game_type_pingpang.setTag("pingpang");
			
			select_all = (TextView) view.findViewById(R.id.game_type_select_all);
			// Handled apart from onClick because select_all is a type entry, not a game or status
			// option; it stages type "all".
			select_all.setOnClickListener(new View.OnClickListener() {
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
			
			typeLinear = (LinearLayout) view.findViewById(R.id.game_type_linear);

			status_all = view.findViewById(R.id.status_all);
			status_all.setOnClickListener(this);
			// Each status view's tag is the value staged when it is clicked; "" stands for all
			// statuses.
			status_all.setTag("");

			status_baoming = view.findViewById(R.id.status_baoming);
			status_baoming.setOnClickListener(this);
			status_baoming.setTag("open");

			status_baoming_end = view.findViewById(R.id.status_baoming_end);
			status_baoming_end.setOnClickListener(this);
			status_baoming_end.setTag("closed");

			status_start = view.findViewById(R.id.status_start);
			status_start.setOnClickListener(this);
			status_start.setTag("started");

			status_over = view.findViewById(R.id.status_over);
			status_over.setOnClickListener(this);
			status_over.setTag("over");

			// Both buttons are handled in onClick below.
			view.findViewById(R.id.submit).setOnClickListener(this);
			view.findViewById(R.id.cancel).setOnClickListener(this);

		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.game_type_all
				|| id == R.id.game_type_pingpang
				|| id == R.id.game_type_yumao) {
			// Game and status clicks only stage a value and refresh the highlights; nothing is
			// sent until submit.
			tag_game_tmp = (String) v.getTag();
			updateCondition();

		} else if (id == R.id.status_all
				|| id == R.id.status_baoming
				|| id == R.id.status_baoming_end
				|| id == R.id.status_over
				|| id == R.id.status_start) {
			tag_statu_tmp = (String) v.getTag();
			updateCondition();

		} else if (id == R.id.cancel) {
			// Throws away the staged choices and moves the type highlight back to the committed
			// type.
			tag_game_tmp = tag_game;
			tag_statu_tmp = tag_statu;
			tag_type_tmp = tag_type;
			if (selected != null) {
				selected.setSelected(false);
			}
			// Generated type views carry their type as tag, but "all" lives on select_all outside
			// typeLinear, so the lookup falls back to it, e.g. tag_type "all" finds no child and
			// highlights select_all.
			selected = (TextView) typeLinear.findViewWithTag(tag_type_tmp);
			if (selected == null && "all".equals(tag_type_tmp)) {
				selected = select_all;
			}
			if (selected != null) {
				selected.setSelected(true);
			}
			condition.dismiss();
		} else if (id == R.id.submit) {
			// tag_game is committed but not passed to the listener, which receives only type and
			// status, with a null keyword.
			tag_game = tag_game_tmp;
			tag_statu = tag_statu_tmp;
			tag_type = tag_type_tmp;
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
			condition.dismiss();
		}
	}

	private void updateCondition() {
		// The staged status decides which status view is highlighted; an unknown value highlights
		// none.
		status_all.setSelected(TextUtils.equals(tag_statu_tmp, ""));
		status_baoming.setSelected(TextUtils.equals(tag_statu_tmp, "open"));
		status_baoming_end.setSelected(TextUtils.equals(tag_statu_tmp, "closed"));
		status_over.setSelected(TextUtils.equals(tag_statu_tmp, "over"));
		status_start.setSelected(TextUtils.equals(tag_statu_tmp, "started"));
		game_type_pingpang.setSelected(true);
	}

	public void setOnSearchListener(OnGameSearchListener l) {
		this.listener = l;
	}
	
	/**
	 * Builds a 30dp-tall type entry with a 10dp top margin and the type value as its tag. It
	 * starts highlighted when that value matches the staged type, and a click moves the highlight
	 * to it and stages its type.
	 */
	private View generateGameTypeView(String text, final String tag) {
		final TextView mTextView = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 30));
		params.topMargin = Utils.dip2px(getContext(), 10);
		mTextView.setBackgroundResource(R.drawable.search_condition_btn);
		mTextView.setTextSize(17);
		mTextView.setTextColor(getContext().getResources().getColor(R.color.search_btn_textcolor));
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setText(text);
		mTextView.setTag(tag);
		mTextView.setLayoutParams(params);
		// tag_type_tmp is never null here because revert runs in init before the load that creates
		// these views.
		if (tag_type_tmp.equals(tag)) {
			mTextView.setSelected(true);
			selected = mTextView;
		}
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected != null) {
					selected.setSelected(false);
				}
				selected = mTextView;
				mTextView.setSelected(true);
				tag_type_tmp = (String) v.getTag();
			}
		});
		return mTextView;
	}

	@Override
	protected void OnSearch() {
		if (listener != null) {
			listener.onGameSearch(CitySelectActivity.select, tag_type, tag_statu, null);
		}
	}

	@Override
	protected void popupConditionWindow() {
		// Highlights are refreshed from the staged values before the popup is shown at the bottom
		// of this view's window.
		updateCondition();
		condition.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	}

	public interface OnGameSearchListener {
		/**
		 * Every call in this class passes null as keyword.
		 */
		public void onGameSearch(CitySelectActivity.City city, String type, String status, String keyword);
	}

}
