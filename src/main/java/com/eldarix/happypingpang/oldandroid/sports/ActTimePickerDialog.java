/*
 * Shows a dialog with five wheels for year, month, day, hour and ten-minute step, seeded from the
 * calendar given to the constructor. On confirm it builds a Calendar from the wheel positions and
 * passes it to the listener, but only if that time is not in the past. showDialog inflates the
 * layout and sets up each wheel through initWheel. The day wheel reads the year and month wheels
 * to size itself. A month change rebuilds the day wheel. checkVaild stores its result in
 * selectedCalendar before the listener reads it.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.OnWheelChangedListener;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.OnWheelScrollListener;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.WheelView;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.adapters.ArrayWheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class ActTimePickerDialog {
	private String[] yearArray;
	private int year;
	private int month;
	private int day;
	private int hh;
	private int mm;
	private Dialog dialog;
	private Button btnDatePicker;
	private Calendar selectedCalendar;
	private Activity context;
	private Calendar initCalendar;

	public ActTimePickerDialog(Calendar init_time_calendar) {
		this.initCalendar = init_time_calendar;
	}

	/**
	 * 显示时间选择的对话框
	 * 
	 * @param act
	 *            调用该对话框的activity
	 * @param listener
	 *            提交时间的回调接口
	 */
	public void showDialog(final Activity act, final OnSubmintListener listener) {
		this.context = act;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sport_dialog_select_act_start_time);

		// 加载轮子
		initWheel(context, R.id.wheel_year);
		initWheel(context, R.id.wheel_month);
		// The day wheel is set up after the year and month wheels because its length comes from
		// the selected year and month, and from yearArray, which the year wheel fills.
		initWheel(context, R.id.wheel_day);
		initWheel(context, R.id.wheel_hh);
		initWheel(context, R.id.wheel_mm);
		// 确认时间
		btnDatePicker = (Button) dialog
				.findViewById(R.id.btn_finish_datetimepicker);
		btnDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断选择的时间是否是最新时间
				if (!checkVaild(act)) {
					// On a past time a toast has already been shown, and the dialog stays open so
					// the user can pick again.
					return;
				}
				if (listener != null) {
					listener.onSubmit(selectedCalendar);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 判断选择的时间是否是最新时间
	 * 
	 * @param activity
	 *            当前Activity
	 * @return true 合法 false 当前选择的时间在现在以前
	 */
	private boolean checkVaild(Activity activity) {
		// Starts from now and adds the year wheel index (0 or 1) as an offset, so the year comes
		// from the clock's current year, not from initCalendar. Seconds and milliseconds keep
		// their current values.
		selectedCalendar = Calendar.getInstance();
		selectedCalendar.add(Calendar.YEAR,
				getWheel(R.id.wheel_year).getCurrentItem());
		// Month wheel indices 0..11 match Calendar.MONTH directly even though the wheel displays
		// 1..12. The day index is 0-based, hence the +1 below.
		selectedCalendar.set(Calendar.MONTH,
				getWheel(R.id.wheel_month).getCurrentItem());
		// 注意Calendar里月份和天数
		selectedCalendar.set(Calendar.DATE,
				getWheel(R.id.wheel_day).getCurrentItem() + 1);
		selectedCalendar.set(Calendar.HOUR_OF_DAY,
				getWheel(R.id.wheel_hh).getCurrentItem());
		// The minute wheel steps by ten, so index 3 gives minute 30.
		selectedCalendar.set(Calendar.MINUTE,
				getWheel(R.id.wheel_mm).getCurrentItem() * 10);
		// Any time earlier than this instant is rejected, including a ten-minute slot that already
		// passed in the current hour.
		if (selectedCalendar.getTimeInMillis() < Calendar.getInstance()
				.getTimeInMillis()) {
			Toast.makeText(activity, "请选择最新的活动时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 根据资源id得到相对应的轮子
	 * 
	 * @param id
	 *            轮子的资源id
	 * @return 轮子
	 */
	private WheelView getWheel(int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/**
	 * 根据资源Id初始化相应的轮子
	 * 
	 * @param context
	 *            应用上下文
	 * @param id
	 *            轮子的资源id
	 */
	private void initWheel(Context context, int id) {
		WheelView wheel = getWheel(id);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		// 设置背影
		wheel.setWheelBackground(R.color.white);
		// 选中的前景
		wheel.setWheelForeground(R.color.transparent);
		// 设置上下阴影的颜色
		wheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x00FFFFFF);
		// 显示item的个数
		wheel.setVisibleItems(5);

		String[] wheelList;
		if (id == R.id.wheel_year) {
			wheel.setCyclic(false);
			// 显示初始年和下一年
			wheelList = new String[] {
					String.valueOf(initCalendar.get(Calendar.YEAR)),
					String.valueOf(initCalendar.get(Calendar.YEAR) + 1) };
			yearArray = wheelList;
			wheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
					wheelList));
			// year keeps its default of 0 here, so the wheel opens on initCalendar's year, the
			// first entry.
			wheel.setCurrentItem(year);
		} else if (id == R.id.wheel_month) {
			wheel.setCyclic(true);
			wheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
			// Calendar.MONTH is 0-based, which matches the wheel index for the displayed months
			// 1..12.
			wheel.setCurrentItem(initCalendar.get(Calendar.MONTH));
			// Each month change rebuilds the day wheel so its length follows the chosen month.
			wheel.addChangingListener(changedListener);
		} else if (id == R.id.wheel_day) {
			wheel.setCyclic(true);
			Calendar cal = Calendar.getInstance();
			// The day is set to 1 before the year and month change, so a current day such as 31
			// cannot roll the calendar into the following month.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR,
					Integer.parseInt(yearArray[getWheel(R.id.wheel_year)
							.getCurrentItem()]) // 获取选中的年份
					);
			cal.set(Calendar.MONTH, getWheel(R.id.wheel_month).getCurrentItem()); // 0-11
			// 以cal刷新日期
			int daycount = cal.getActualMaximum(Calendar.DAY_OF_MONTH); // 该月总天数
			day = day > daycount ? daycount : day;
			wheel.setViewAdapter(new NumericWheelAdapter(context, 1, daycount));
			// Every rebuild resets the selection to initCalendar's day, at index day minus one.
			wheel.setCurrentItem(initCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		} else if (id == R.id.wheel_hh) {
			wheel.setCyclic(true);
			wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
			// Preselects the hour after initCalendar's hour; hour 23 wraps to 0.
			wheel.setCurrentItem(initCalendar.get(Calendar.HOUR_OF_DAY) + 1 <= 23 ? initCalendar
					.get(Calendar.HOUR_OF_DAY) + 1 : 0);
		} else if (id == R.id.wheel_mm) {
			wheel.setCyclic(true);
			String[] minute_str = { "00", "10", "20", "30", "40", "50" };
			wheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
					minute_str));
			wheel.setCurrentItem(mm);
		}
	}

	/**
	 * 时间提交的事件监听接口
	 */
	public interface OnSubmintListener {
		/**
		 * 在提交时间时的回调接口
		 * 
		 * @param calendar
		 *            所提交的时间
		 */
		void onSubmit(Calendar calendar);
	}

	// 是否处于滚动状态
	private boolean wheelScrolled = false;
	// 注意年份和月份，两者是深度关联的
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		// When scrolling stops, the day wheel is rebuilt. The year wheel then moves to next year
		// if the scrolled wheel's index is below the current month. Example: the current month
		// index is 5 and the wheel is at 2, so year index 1 is selected.
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// 滚动结束后重新加载日期选择的轮子
			initWheel(context, R.id.wheel_day);
			// 根据当前的月份和滚动轮子的位置设置年份的轮子的位置
			if (Calendar.getInstance().get(Calendar.MONTH) > wheel
					.getCurrentItem()) {
				getWheel(R.id.wheel_year).setCurrentItem(1);
			} else {
				getWheel(R.id.wheel_year).setCurrentItem(0);
			}
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes made during an active scroll are skipped here; onScrollingFinished does the
			// rebuild then.
			if (!wheelScrolled) {
				initWheel(context, R.id.wheel_day);
			}
		}
	};
}
