/*
 * Lists point-data categories for RecordPointsActivity, one row per entry of
 * Strings.POINT_DATA_ARRAY, each with a label and add buttons for the left and right player. The
 * rows themselves are disabled, so taps reach only the add icons. Each icon's listener looks up
 * the POINT_DATA_ARRAY_SERVER entry at the same position and passes it, with a player id, to the
 * activity's addScore. setAddEnable chooses which side is active, and the activity's mPointsRecord
 * supplies the player ids.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.android.utils.Strings;

/**
 * 记录比赛各种数据的适配器
 */
public class PointDataAdapter extends BaseAdapter{
	//可用选项
	private LayoutInflater mInflater;
	/**
	 * Both flags are forced to false in getView while the activity has no points record, and they
	 * stay false until setAddEnable is called again.
	 */
	private boolean mIfLeftEnable = true;
	private boolean mIfRightEnable = true;

    private static final int[] mDataArray = Strings.POINT_DATA_ARRAY;
    /**
     * Indexed by the same position as mDataArray, so it needs at least as many entries.
     */
    private static final int[] mDataArrayServer = Strings.POINT_DATA_ARRAY_SERVER;

    /**
     * Sent as the player id by a listener whose side is disabled.
     */
    private static final int DEFAULT_OPPONENT_ID = -1; //默认的选手ID
    private RecordPointsActivity mActivity;

    private Resources mRes;

	public PointDataAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a RecordPointsActivity, or this cast throws ClassCastException.
        mActivity = (RecordPointsActivity) context;
        mRes = context.getResources();
	}

	@Override
	public int getCount() {
		return mDataArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mDataArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false makes every row non-selectable, so only the add icons respond to
		// touches.
		return false;
	}

	/**
	 * Does not refresh the list; the new flags reach the icons the next time getView binds a row.
	 */
	public void setAddEnable(boolean ifLeftEnable, boolean ifRightEnable) {
		this.mIfLeftEnable = ifLeftEnable;
		this.mIfRightEnable = ifRightEnable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.point_data_item, null);
            holder = new ViewHolder();
            holder.iv_left_add = (ImageView) convertView.findViewById(R.id.iv_left_add_score_port);
            holder.iv_right_add = (ImageView) convertView.findViewById(R.id.iv_right_add_score_port);
            holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data_port);

            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }

        String dataString = mRes.getString(mDataArray[position]);

        // Without a points record there are no player ids to read, so both sides are disabled
        // before the listeners are built.
        if (mActivity.mPointsRecord == null) {
            mIfLeftEnable = false;
            mIfRightEnable = false;
        }

        // A new listener is made on each bind and holds this row's position along with either the
        // side's player id or DEFAULT_OPPONENT_ID.
        holder.iv_left_add.setOnClickListener(new AddScoreClickListener(position, mIfLeftEnable ? mActivity.mPointsRecord.leftPlayerId : DEFAULT_OPPONENT_ID));
        holder.iv_right_add.setOnClickListener(new AddScoreClickListener(position, mIfRightEnable ? mActivity.mPointsRecord.rightPlayerId : DEFAULT_OPPONENT_ID));

		holder.tv_data.setText(dataString);
        holder.iv_left_add.setEnabled(mIfLeftEnable);
        holder.iv_right_add.setEnabled(mIfRightEnable);

        return convertView;
	}

    private class AddScoreClickListener implements View.OnClickListener {
        private int mPosition;
        private int mOperation;

        public AddScoreClickListener(int position, int operation) {
            mPosition = position;
            mOperation = operation;
        }

        @Override
        public void onClick(View v) {
            // Looks up the server-side string for the tapped row, which is then sent to addScore
            // along with the stored player id.
            String str = mRes.getString(mDataArrayServer[mPosition]);
            mActivity.addScore(1, mOperation, str);
        }
    }

	private class ViewHolder {
        ImageView iv_left_add;
        ImageView iv_right_add;
        TextView tv_data;
	}
}
