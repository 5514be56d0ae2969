/*
 * A filter bar that opens a full-screen popup where the user picks sex, sort order, technique and
 * grip, then reports the choice to a listener. init builds the popup from R.layout.coach_condition
 * and then wires the listeners. Each group's checked-change listener copies the checked button's
 * tag into one of four tag fields, and nothing is searched at that point. The confirm button and
 * OnSearch both pass those four tags, together with CitySelectActivity.select, to the registered
 * OnCoachConditionSearchListener. setTags stores new tags and clicks the matching buttons so the
 * popup shows the same choice.
 */
package com.eldarix.happypingpang.oldandroid.coach;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.eldarix.happypingpang.oldandroid.widget.RadioGroupMultiple;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseConditionView;

public class CoachConditionView extends BaseConditionView{
	
	/**
	 * sexGroup and sortGroup are plain RadioGroups. techGroup and holdGroup are
	 * RadioGroupMultiple, but initListeners still gives them a RadioGroup.OnCheckedChangeListener.
	 */
	private RadioGroup sexGroup;
	private RadioGroup sortGroup;
	private RadioGroupMultiple techGroup;
	private RadioGroupMultiple holdGroup;
	
	private RadioButton sexAllBtn;
	private RadioButton sexManBtn;
	private RadioButton sexWomanBtn;
	private RadioButton techAllBtn;
	private RadioButton techFastBtn;
	private RadioButton techLoopBtn;
	private RadioButton techServeBtn;
	private RadioButton techLightBtn;
	private RadioButton techLongBtn;
	private RadioButton techPositiveBtn;
	private RadioButton techRubberBtn;
	
	private RadioButton sortAllBtn;
	private RadioButton sortPriceBtn;
	private RadioButton sortEvaBtn;
	private RadioButton sortRecordBtn;
	private RadioButton holdAllBtn;
	private RadioButton holdLeftHBtn;
	private RadioButton holdLeftVBtn;
	private RadioButton holdRightVBtn;
	private RadioButton HoldRightHBtn;
	
	/**
	 * checkBtnByTag searches these arrays, comparing each element's view tag with a tag string.
	 */
	private RadioButton[] sexArray={sexAllBtn,sexManBtn,sexWomanBtn};
	private RadioButton[] techArray={techAllBtn,techFastBtn,techLoopBtn,
			techServeBtn,techLightBtn,techLongBtn,techPositiveBtn,techRubberBtn};
	private RadioButton[] sortArray={sortAllBtn,sortPriceBtn,sortEvaBtn,sortRecordBtn};
	/**
	 * Order matters: checkBtnByTag clicks element 0 for a null tag, so for grip the "all" button
	 * is clicked.
	 */
	private RadioButton[] holdArray={holdAllBtn,holdLeftVBtn,holdLeftHBtn,holdRightVBtn,HoldRightHBtn};
	
	/**
	 * The title bar and popup belong to the popup's inflated layout, not to this view's own
	 * layout.
	 */
	private TitleBarView titleBar;
	private PopupWindow condition;
	
	//筛选条这在不同环境下代表的条件
	private String tagSex;
	private String tagSort;
	private String tagTech;
	private String tagHold;

	/**
	 * Supplies the screen height and status bar height that size and place the popup.
	 */
	private Screen mScreen;
	/**
	 * Stays null until setCoachConditionSearchListener is called; both search paths skip the
	 * callback while it is null.
	 */
	private OnCoachConditionSearchListener mListener;
	
	
	public CoachConditionView(Context context) {
		super(context);
	}
	
	public CoachConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoachConditionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCoachConditionSearchListener(OnCoachConditionSearchListener listener){
		mListener=listener;
	}

	@Override
	protected void init() {
		// initConditionWindow must run before initListeners, because the listeners attach to the
		// groups and title bar it looks up; in the other order those fields would still be null.
		super.init();
		mScreen=new Screen(getContext());
		initConditionWindow();
		initListeners();
	}
	
	/**
	 * Only the record sort option depends on sparring mode; GONE also removes it from the layout.
	 */
	public void setSparring(boolean isSparring){
		if(isSparring){
			sortRecordBtn.setVisibility(View.VISIBLE);
		}
		else {
			sortRecordBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The fields are set first, and then each matching button is clicked. That click fires the
	 * group listener, which writes the same tag back into the field.
	 */
	public void setTags(String sex,String tech,String sort,String hold){
		tagSex=sex;
		tagSort=sort;
		tagTech=tech;
		tagHold=hold;
		checkBtnByTag(tagSex, sexArray);
		checkBtnByTag(tagSort, sortArray);
		checkBtnByTag(tagTech, techArray);
		checkBtnByTag(tagHold, holdArray);
	}
	
	/**
	 * For a non-null tag, every non-null button whose tag equals it is clicked; if none matches,
	 * nothing is clicked and the earlier check stays. A null array does nothing.
	 */
	private void checkBtnByTag(String tag,RadioButton[] btns){
		if(btns!=null){
			if(tag!=null){
				for (int i = 0; i < btns.length; i++) {
					if(btns[i]!=null){
						// The view tag is cast to String, so a tag of any other type would throw
						// ClassCastException here.
						if(TextUtils.equals((String)btns[i].getTag(), tag)){
							btns[i].performClick();
						}
					}
				}
			}
			else {
				if(btns.length>0){
					btns[0].performClick();
				}
			}
		}
	}
	
    @Override
	protected void OnSearch() {
    	if(mListener!=null){
			mListener.onConditonSearch(CitySelectActivity.select,tagSex, tagTech, tagSort, tagHold);
    	}
	}
	
	@Override
	protected void popupConditionWindow() {
		if(condition!=null){
			// Drawn at x 0 with a y offset equal to the status bar height, so it starts just below
			// the status bar. With a screen height of 1920 and a status bar of 75, the popup is
			// 1845 tall at y 75, which fills the rest of the screen.
			condition.showAtLocation(this, Gravity.NO_GRAVITY, 0,mScreen.getStatusBarHeight(this));
		}
	}
	
	private void initConditionWindow(){
		View view=View.inflate(getContext(), R.layout.coach_condition, null);
		condition=new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,mScreen.getHeight()-mScreen.getStatusBarHeight(view));
		// The transparent background, together with outside-touchable, lets a tap outside the
		// popup dismiss it.
		condition.setBackgroundDrawable(new ColorDrawable(0x00000000));
		condition.setFocusable(true);
		condition.setTouchable(true);
		condition.setOutsideTouchable(true);
		
		sexGroup=(RadioGroup)view.findViewById(R.id.coach_condition_sex_group);
		sortGroup=(RadioGroup)view.findViewById(R.id.coach_condition_sort_group);
		techGroup=(RadioGroupMultiple)view.findViewById(R.id.coach_condition_tech_group);
		holdGroup=(RadioGroupMultiple)view.findViewById(R.id.coach_condition_hold_group);
		
		sexAllBtn=(RadioButton)view.findViewById(R.id.coach_condition_sex_all);
		sexManBtn=(RadioButton)view.findViewById(R.id.coach_condition_sex_man);
		sexWomanBtn=(RadioButton)view.findViewById(R.id.coach_condition_sex_woman);
		techAllBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_all);
		techFastBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_fast);
		techLoopBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_loop);
		techServeBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_serve);
		techLightBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_light);
		techLongBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_long);
		techPositiveBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_positive);
		techRubberBtn=(RadioButton)view.findViewById(R.id.coach_condition_tech_rubber);
		sortAllBtn=(RadioButton)view.findViewById(R.id.coach_condition_sort_all);
		sortEvaBtn=(RadioButton)view.findViewById(R.id.coach_condition_sort_eva);
		sortPriceBtn=(RadioButton)view.findViewById(R.id.coach_condition_sort_price);
		sortRecordBtn=(RadioButton)view.findViewById(R.id.coach_condition_sort_record);
		holdAllBtn=(RadioButton)view.findViewById(R.id.coach_condition_hold_all);
		holdLeftHBtn=(RadioButton)view.findViewById(R.id.coach_condition_hold_left_h);
		holdLeftVBtn=(RadioButton)view.findViewById(R.id.coach_condition_hold_left_v);
		holdRightVBtn=(RadioButton)view.findViewById(R.id.coach_condition_hold_right_v);
		HoldRightHBtn=(RadioButton)view.findViewById(R.id.coach_condition_hold_right_h);
		
		titleBar=(TitleBarView)view.findViewById(R.id.coach_condition_titleBar);
		titleBar.setTitle("筛选");
		// The record sort option starts hidden; only sparring mode shows it.
		setSparring(false);
	}

	private void initListeners(){
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's tag becomes the current sex filter value.
				tagSex=(String) group.findViewById(checkedId).getTag();
			}
		});
		sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tagSort=(String) group.findViewById(checkedId).getTag();
			}
		});
		techGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tagTech=(String) group.findViewById(checkedId).getTag();
			}
		});
		holdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tagHold=(String) group.findViewById(checkedId).getTag();
			}
		});
		// Sends the current selection and then dismisses the popup; the dismiss happens even when
		// no listener is set.
		titleBar.setSubmit("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onConditonSearch(CitySelectActivity.select,tagSex, tagTech, tagSort, tagHold);
				}
				condition.dismiss();
			}
		});
		// Back only dismisses. Tags already changed by the group listeners are kept, so the next
		// confirm or OnSearch sends them.
		titleBar.setCancel(R.drawable.btn_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				condition.dismiss();
			}
		});
	}
	
	/**
	 * Receives the city and the four filter tags. CoachFragment ignores the city and turns the
	 * tags into URL query parameters.
	 */
	public static interface OnCoachConditionSearchListener{
		/**
		 * 条件搜索
		 * @param city 城市
		 * @param sex 性别筛选
		 * @param tech 技术筛选
		 * @param sort 排序规则
		 * @param hold 握拍方式
		 */
		public void onConditonSearch(CitySelectActivity.City city ,String sex,String tech,String sort,String hold);
	}
}
