/*
 * Shows a run of navigation pages, with each list entry being a drawable resource id used as a
 * row's background. Only the last row shows the start button and takes clicks on its whole area.
 * The shared listener then either calls MainActivity.startActivity(true) or finishes a hosting
 * FunctionActivity or UserCenterActivity, depending on the context type and the ifNavi flag.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.MainActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.FunctionActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;

import java.util.List;

public class NaviAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Integer> srcList;
	private Context mContext;
	/**
	 * When true, a click with a MainActivity context calls startActivity(true); setNavi changes
	 * it.
	 */
	private boolean ifNavi = true;

	public NaviAdapter(Context context, List<Integer> list) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		srcList = list;
	}

	@Override
	public int getCount() {
		return srcList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position rather than the resource id.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public void setNavi(boolean flag) {
		ifNavi = flag;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		Holder h;
		if (view == null) {
			view = mInflater.inflate(R.layout.navi_item, null);
			h = new Holder();
			h.btn = (Button) view.findViewById(R.id.btn_start);
			h.relative_item = (RelativeLayout) view
					.findViewById(R.id.relative_container);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}

		// The button visibility and the item listener are both set on every bind, so a recycled
		// row loses them when it is not the last one.
		if (index == this.getCount() - 1) {
			h.btn.setVisibility(View.VISIBLE);

		} else {
			h.btn.setVisibility(View.GONE);
		}
		h.btn.setOnClickListener(mOnClickListener);
		h.relative_item.setBackgroundResource(srcList.get(index));
		if(index == srcList.size() -1){
			h.relative_item.setOnClickListener(mOnClickListener);
		}else{
			h.relative_item.setOnClickListener(null);
		}
		return view;
	}

	private class Holder {
		Button btn;
		RelativeLayout relative_item;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ifNavi && mContext instanceof MainActivity) {
				((MainActivity) mContext).startActivity(true);
			} else if (mContext instanceof FunctionActivity
					|| mContext instanceof UserCenterActivity) {
				((Activity) mContext).finish();
			}

		}
	};

}
