/*
 * Binds the bulletin list of a MatchDetailBean to rows that each hold one text view with the
 * bulletin title. Rows are recycled through a ViewHolder kept in the view tag. Tapping a title
 * logs an analytics event and opens GameBulletinActivity, passing the bulletin id and the game id
 * given to the constructor. updateDataSource swaps in a new bean and refreshes the list.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.ui.GameBulletinActivity;
import com.umeng.analytics.MobclickAgent;

public class GameBulletinListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private MatchDetailBean mDataSource;
	private String mGameID;

	public GameBulletinListAdapter(Context context,
			MatchDetailBean dataSource, String gameID) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataSource = dataSource;
		mContext = context;
		mGameID = gameID;

	}

	@Override
	public int getCount() {
		// Zero rows when either the bean or its bulletin list is null.
		if (mDataSource != null && mDataSource.bulletins != null) {
			return mDataSource.bulletins.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed only by position, so item lookup returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when the list has no view to recycle, and its holder is
		// stored in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.libgame_listitem_notice, null);
			viewHolder = new ViewHolder();

			viewHolder.notice = (TextView) convertView
					.findViewById(R.id.game_notice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position < mDataSource.bulletins.size()) {
			// String concatenation turns a null title into the text "null".
			viewHolder.notice.setText("" + mDataSource.bulletins.get(position).title);
			viewHolder.notice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Any exception thrown while building or starting the intent is swallowed, and
					// the tap does nothing.
					try {
						MobclickAgent.onEvent(mContext,"3021");
						// The id is read when the tap happens, from whatever bean is current at
						// that moment.
						int id = mDataSource.bulletins.get(position).id;
						Intent intent = new Intent(mContext,
								GameBulletinActivity.class);
						intent.putExtra("notice_id", String.valueOf(id));
						intent.putExtra("game_id", mGameID);
						mContext.startActivity(intent);
					} catch (Exception e) {

					}
				}
			});
		}
		return convertView;
	}

	public void updateDataSource(MatchDetailBean matchListDetailBean) {
		mDataSource = matchListDetailBean;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView notice;
	}
}
