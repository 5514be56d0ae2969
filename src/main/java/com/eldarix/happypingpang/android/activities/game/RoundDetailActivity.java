/*
 * Shows the details of one match round: its number, the two opponents' scores and a list of stat
 * lines fetched from the server. init finds views and sets listeners first, then parse reads a
 * MatchRoundDetail from the "match_round_detail" bundle entry; if it is missing, a toast is shown
 * and the activity finishes. onLoad sends a RequestRoundDetail through a reused Load, and the
 * callback turns the reply's "listStat" array into list rows. Any failure shows a "no related
 * info" toast.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.adapter.PointDataRecordAdapter;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.RequestRoundDetail;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单局数据详情
 * 
 */
public class RoundDetailActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RoundDetailActivity";

	private Activity mActivity;

	private TextView mTextView_Title;

	private TextView mTextView_Back;

	// 单局详情
	private MatchRoundDetail mRoundDetail;

	private TextView mTextView_RoundNumber;

	private TextView mTextView_RoundScore;

	private ListView mListView_Data;

	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.round_detail);
		mActivity = this;
		init();
	}

	private void init() {
		// Views must be found before parse and the text setting below, which write into the
		// round-number and score views.
		findViews();
		setListeners();

		parse();
		if (mRoundDetail == null) {
			return;
		}
		
		// position is zero-based, so position 2 is displayed as round "3". A missing extra gives
		// -1, which displays as round "0".
		int position = getIntent().getIntExtra("position", -1);

		mTextView_RoundNumber.setText(mActivity.getString(R.string.round_number, String.valueOf(position+1)));
		String space = mActivity.getString(R.string.space);
		StringBuilder builder = new StringBuilder();
		// Joins the two scores with the space resource on both sides of the colon, e.g. 11 and 9
		// give "11", space, ":", space, "9".
		builder.append(mRoundDetail.opponent1Score).append(space).append(":")
				.append(space).append(mRoundDetail.opponent2Score);
		mTextView_RoundScore.setText(builder.toString());
		onLoad();

	}

	private void parse() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mRoundDetail = MatchRoundDetail.createFromBundle(bundle,
					"match_round_detail");
		}

		if (mRoundDetail == null) {
			Toast.makeText(mActivity, R.string.bundle_error, Toast.LENGTH_SHORT)
			.show();
			finish();
		}
		
		
	}

	private void findViews() {

		mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
		mTextView_Title.setText(R.string.round_data_list);
		mTextView_Title.setSelected(true);
		mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
		mTextView_Back.setText("");
		mTextView_Back.setBackgroundResource(R.drawable.white_back);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_titlebar);
		relativeLayout.setSelected(true);
		
		mTextView_RoundNumber  = (TextView) findViewById(R.id.tv_round_number);
		mTextView_RoundScore  = (TextView) findViewById(R.id.tv_round_score);
		mListView_Data = (ListView) findViewById(R.id.lv_data_port);

	}

	private void setListeners() {
		mTextView_Back.setOnClickListener(this);

	}

	private void onLoad() {

		// Load is created once and reused. Its progress dialog cannot be cancelled, and its own
		// toasts are turned off because the callback shows its own message.
		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
			mLoad.setCancelable(false);
			mLoad.ifShowToast(false);
		}

		// new request, param: id, callback_load
		RequestRoundDetail requestRoundDetail = new RequestRoundDetail();
		// The request is keyed by the round detail's id.
		requestRoundDetail.mResultDetailId = mRoundDetail.id;
		mLoad.load(requestRoundDetail, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String message) {
				if (ifSuccess) {
					LocalLog.i("TAG", "message");
					// message is the json string

					JSONArray jsonarray;
					try {
						// optJSONArray returns null when "listStat" is absent or not an array.
						// length() then throws, and the catch below turns that into the failure
						// toast.
						jsonarray = new JSONObject(message).optJSONArray("listStat");
						int length = jsonarray.length();
						List<String> data = new ArrayList<String>();
						for(int i = 0; i < length; i++){
							// Each element is stored as its string form, one list row per element.
							data.add(jsonarray.optString(i));
						}

						// 填充列表数据
						setAdapter(data);

					} catch (Exception e) {
						LocalLog.e(TAG, "exception", e);
						// Clearing ifSuccess routes parse errors into the same failure toast as a
						// failed request.
						ifSuccess = false;
					}
				}

				if (!ifSuccess) {
					Toast.makeText(mActivity, R.string.message_no_related_info,
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	// 填充列表数据
	private void setAdapter(List<String> data) {


		 PointDataRecordAdapter adp = new
		 PointDataRecordAdapter(mActivity, data);

		mListView_Data.setAdapter(adp);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so any click here closes the screen.
		if (v == mTextView_Back) {
			finish();
		}

	}

}
