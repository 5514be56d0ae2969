/*
 * Shows four fixed navigation images in a swipeable ViewFlow. findViews builds the drawable list,
 * wraps it in a NaviAdapter with navi mode turned off, and starts on the first image.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.os.Bundle;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.adapter.NaviAdapter;
import com.eldarix.happypingpang.android.widget.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class FunctionActivity extends Activity {
	private static final String TAG = "FunctionActivity";
	private FunctionActivity mActivity;
	private ViewFlow mViewFlow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);
		mActivity = this;
		findViews();
	}
	
	private void findViews(){
		mViewFlow = (ViewFlow) findViewById(R.id.flow_navi);
		List<Integer> mList = getList();
		NaviAdapter naviAdpater = new NaviAdapter(mActivity, mList);
		naviAdpater.setNavi(false);
		mViewFlow.setAdapter(naviAdpater);
		// Sets a side buffer of 2 on the ViewFlow and then selects index 0, the first of the four
		// images.
		mViewFlow.setmSideBuffer(2);
		mViewFlow.setSelection(0);
	}
	
	private List<Integer> getList(){
		// The order in this array is the swipe order, navi1 through navi4.
		int[] array = new int[]{R.drawable.navi1, R.drawable.navi2, R.drawable.navi3, R.drawable.navi4};
		List<Integer> list = new ArrayList<Integer>();
		int len = array.length;
		for(int i = 0; i < len; i++){
			list.add(array[i]);
		}
		return list;
	}
}
