/*
 * Shows one round of a match. The round number comes from the zero-based "position" extra and the
 * score from a MatchRoundDetail stored in the extras under "match_round_detail". The round id is
 * then sent as a RequestRoundDetail through Load. Each entry of the reply's "listStat" array
 * becomes one string row of a PointDataRecordAdapter list. A missing detail shows an error toast
 * and finishes the activity before anything is requested.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.PointDataRecordAdapter;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.RequestRoundDetail;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoundDetailActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RoundDetailActivity";

	private Activity mActivity;
	
	private TextView mTextView_Title;
	private TextView mTextView_Back;	
	
	private TextView mTextView_RoundNumber;
	private TextView mTextView_RoundScore;
	
	private ListView mListView_Data;
	
	private MatchRoundDetail mRoundDetail;
	
	private Load mLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.round_detail);
		mActivity = this;
		init();
	}
	
	private void init() {
		findViews();
		setListeners();
		parse();
		if (mRoundDetail == null) {
			return;
		}
		// Position is zero-based, so position 2 is shown as round 3.
		int mIndex = getIntent().getIntExtra("position", -1);
		mTextView_RoundNumber.setText(mActivity.getString(R.string.round_number, String.valueOf(mIndex+1)));
		String space = mActivity.getString(R.string.space);
		int opp1Score = mRoundDetail.opponent1Score;
		int opp2Score = mRoundDetail.opponent2Score;
		// The score is built as the first score, the space string, a colon, the space string and
		// the second score, for example 11 and 9 joined around the colon.
		mTextView_RoundScore.setText(opp1Score + space + ":" + space + opp2Score);
		onLoad();
	}
	
	private void parse() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mRoundDetail = MatchRoundDetail.createFromBundle(bundle, "match_round_detail");
		}
		if (mRoundDetail == null) {
			Toast.makeText(mActivity, R.string.bundle_error, Toast.LENGTH_SHORT).show();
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
		((RelativeLayout) findViewById(R.id.relative_titlebar)).setSelected(true);
		mTextView_RoundNumber = (TextView) findViewById(R.id.tv_round_number);
		mTextView_RoundScore = (TextView) findViewById(R.id.tv_round_score);
		mListView_Data = (ListView) findViewById(R.id.lv_data_port);
	}
	
	private void setListeners() {
		mTextView_Back.setOnClickListener(this);
	}
	
	private void onLoad() {
		// The Load is built once and reused. Its progress dialog cannot be cancelled and its own
		// toasts are turned off, because the callback shows its own failure message.
		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
			mLoad.setCancelable(false);
			mLoad.ifShowToast(false);
		}
		
		RequestRoundDetail req = new RequestRoundDetail();
		req.mResultDetailId = mRoundDetail.id;
		mLoad.load(req, new ICallback() {
			
			@Override
			public void callback(boolean result, String message) {
				if (result) {
					LocalLog.i("TAG", "message");
					try {
						JSONObject jsonObject = new JSONObject(message);
						JSONArray jsonArray = jsonObject.optJSONArray("listStat");
						int length = jsonArray.length();
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < length; i ++) {
							// Each array element is taken as a string, so an element that is an
							// object becomes its JSON text.
							String dataRecord = jsonArray.optString(i);
							list.add(dataRecord);
						}
						setAdapter(list);
					} catch (Exception e) {
						LocalLog.e(TAG, "exception", e);
						// A parse error is turned into a failed result, so it shows the same
						// no-information toast as a failed request.
						result = false;
					}
				} 
				if (!result) {
					Toast.makeText(mActivity, R.string.message_no_related_info, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void setAdapter(List<String> list) {
		PointDataRecordAdapter adapter = new PointDataRecordAdapter(mActivity, list);
		mListView_Data.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		// The resume and pause calls are paired so the analytics library can record the time spent
		// on this page.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView_Back) {
			finish();
		}
	}

}
