/*
 * Builds the list of point categories for RecordPointsActivity, one row per entry of
 * POINT_DATA_ARRAY with an add button for each side. Each button gets a listener that calls the
 * activity's addScore with one point, that side's player id and the matching label from
 * POINT_DATA_ARRAY_SERVER. Which sides are active comes from setAddEnable and from whether the
 * activity has a points record.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.utils.Strings;

/**
 * 所有得分分类的 list 适配器
 *
 */
public class PointDataAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static final int[] mDataArray = Strings.POINT_DATA_ARRAY;
	/**
	 * Read at the same position as mDataArray, so it must have at least as many entries.
	 */
	private static final int[] mDataArrayServer = Strings.POINT_DATA_ARRAY_SERVER;
	private RecordPointsActivity mActivity;
	/**
	 * Player id sent for a side that is disabled or when there is no points record.
	 */
	private final static int DEFAULT_OPPONENT_ID = -1;
	private boolean mIfLeftEnable = true;
	private boolean mIfRightEnable = true;
	private Resources mRes;
	
	public PointDataAdapter(Context context) {
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a RecordPointsActivity; any other context fails this cast.
		mActivity = (RecordPointsActivity)context;
		mRes = context.getResources();
	}

	@Override
	public int getCount() {
		return mDataArray.length;
	}

	@Override
	public Object getItem(int index) {
		return mDataArray[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void setAddEnable(boolean leftEnable, boolean rightEnable) {
		mIfLeftEnable = leftEnable;
		mIfRightEnable = rightEnable;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.point_data_item, null);
			holder = new ViewHolder();
			holder.iv_left_add = (ImageView) view.findViewById(R.id.iv_left_add_score_port);
			holder.iv_right_add = (ImageView) view.findViewById(R.id.iv_right_add_score_port);
			holder.tv_data = (TextView) view.findViewById(R.id.tv_data_port);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String data = mRes.getString(mDataArray[index]);
		int leftOperation = DEFAULT_OPPONENT_ID;
		int rightOperation = DEFAULT_OPPONENT_ID;
		// Without a points record, both stored flags are cleared, which disables both buttons for
		// this row and later rows until setAddEnable is called again.
		if (mActivity.mPointsRecord == null) {
			mIfLeftEnable = false;
			mIfRightEnable = false;
		}else {
			leftOperation = mIfLeftEnable ? mActivity.mPointsRecord.leftPlayerId
					: DEFAULT_OPPONENT_ID;
			rightOperation = mIfRightEnable ? mActivity.mPointsRecord.rightPlayerId
					: DEFAULT_OPPONENT_ID;
		}
		// New listeners are made on every bind so a recycled row carries this row's position and
		// player ids.
		holder.iv_left_add.setOnClickListener(new AddScoreClickListener(index, leftOperation));
		holder.iv_right_add.setOnClickListener(new AddScoreClickListener(index, rightOperation));
		holder.tv_data.setText(data);
		holder.iv_left_add.setEnabled(mIfLeftEnable);
		holder.iv_right_add.setEnabled(mIfRightEnable);
		
		return view;
	}
	
	private class AddScoreClickListener implements View.OnClickListener {
		private int mPosition;
		private int mOperation;
		
		public AddScoreClickListener(int position, int operationId) {
			mPosition = position;
			mOperation = operationId;
		}
		@Override
		public void onClick(View v) {
			int dataId = mDataArrayServer[mPosition];
			String data = mRes.getString(dataId);
			mActivity.addScore(1, mOperation, data);
		}
	}

	private class ViewHolder {
		ImageView iv_left_add;
		ImageView iv_right_add;
		
		TextView tv_data;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
