/*
 * Lists a game's bulletins and opens BulletinDetailActivity for a tapped row. The game comes from
 * the "game" extra or from a data URI id and is kept in the static mGame. A static list, when set,
 * is shown without a request. When that list holds exactly one bulletin, judgeOnlyOne goes
 * straight to the detail screen with a DiliverInfo built from mGame and finishes. Otherwise init
 * finds the views, resolves the game and either shows the static list or requests
 * RequestBulletins, parsing the "bulletinList" array and adding a placeholder view when nothing is
 * shown.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.BulletinAdapter;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestBulletins;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "BulletinListActivity";

	/**
	 * Static, so the value outlasts this instance and is read by the item-click handler; onCreate
	 * overwrites it whenever the intent carries a game extra or a URI.
	 */
	public static Game mGame;
	
	private BulletinListActivity mActivity;
	
	private RelativeLayout mRelativeLayout_Whole;
	private View mNoneView;
	private ListView mListView_Bulletins;
	private ImageView mImageView_Back, mImageView_Search;
	private TextView mTextView_Title;
	
	private Load mLoad;
	
	/**
	 * Static bulletin list that this class only reads; when it is non-null, init displays it
	 * instead of loading, and a size of one triggers the redirect.
	 */
	public static List<Bulletin> list;
	/**
	 * The list behind the adapter currently shown, used to map a clicked position to its bulletin.
	 */
	private List<Bulletin> mBulletinList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.bulletin_list);
		if (getIntent().hasExtra("game")) {
			mGame = Game.createFromBundle(getIntent().getExtras(), "game");
		}

		try {
			Uri uri = getIntent().getData();

			// A data URI overrides the extra: a URI ending in /7 replaces mGame with a new Game
			// whose only field set here is id 7.
			if (uri != null) {
				long id = ContentUris.parseId(uri);
				mGame = new Game();
				mGame.id = (int) id;
			}
		} catch (Exception e) {
		}
		
		// Checked before init, so a single-bulletin redirect never builds this screen's views.
		if(judgeOnlyOne()) {
			return;
		}
		init();
	}
	
	private boolean judgeOnlyOne() {
		if (list != null && list.size() == 1) {
			Intent intent = new Intent(BulletinListActivity.this,BulletinDetailActivity.class);
			Bundle bundle = new Bundle();
			list.get(0).toBundle(bundle, "bulletin");
			{
				DiliverInfo diliverInfo = new DiliverInfo();
				// mGame must be non-null here. Its contact, phone, region and name fields are
				// copied so the detail screen receives them under diliver_info.
				diliverInfo.gameId = mGame.id;
				diliverInfo.contact = mGame.contact;
				diliverInfo.phone = mGame.phone;
				diliverInfo.regionText = mGame.regionText;
				diliverInfo.regionTextShort = mGame.regionTextShort;
				diliverInfo.gameName = mGame.name;
				diliverInfo.toBundle(bundle, "diliver_info");
			}
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		findViews();
		setListeners();
		parse();
		mTextView_Title.setText("比赛公告");
		{
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
		}
		if (list != null) {
			setAdapter(1000, list);
		} else {
			onLoad();
		}
	}
	
	private void findViews() {
		mTextView_Title = (TextView)findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.notice_list);
		mTextView_Title.setSelected(true);
		mImageView_Back = (ImageView)findViewById(R.id.iv_titlebar_back);
		
		mImageView_Search = (ImageView)findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		mImageView_Search.setEnabled(false);
		
		// Inflated without a parent; onLoad's callback inserts it into mRelativeLayout_Whole when
		// there is nothing to show.
		mNoneView = getLayoutInflater().inflate(R.layout.none, null);
		mRelativeLayout_Whole = (RelativeLayout)findViewById(R.id.relative_whole);
		
		mListView_Bulletins = (ListView)findViewById(R.id.lv_bulletin);
	}
	
	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);
		mListView_Bulletins.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity,BulletinDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes mBulletinList, which setAdapter fills from the same list the
				// adapter displays.
				mBulletinList.get(position).toBundle(bundle, "bulletin");
				intent.putExtra("gamename", BulletinListActivity.mGame.name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void parse() {
		// A game set in onCreate, or left in the static field by an earlier instance, skips the
		// extras lookup.
		if (mGame != null) {
			return;
		}
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mGame = Game.createFromBundle(bundle, "game");
			}
		}
		if (mGame == null) {
			finish();
		}
	}
	
	private void onLoad() {
		// parse() already finished the activity when there is no game
		if (mGame == null) {
			return;
		}
		// Removes a placeholder left from an earlier attempt so the same view is not added twice.
		if (mRelativeLayout_Whole.indexOfChild(mNoneView) != -1) {
			mRelativeLayout_Whole.removeView(mNoneView);
		}
		RequestBulletins req = new RequestBulletins();
		req.mGameId = mGame.id;
		mLoad.load(req, new ICallback() {

			@Override
			public void callback(boolean status, String extra) {

				boolean isNotNull = true;
				final int KEY = 1000;
				if (status) {
					try {
						List<Bulletin> list = new ArrayList<Bulletin>();
						JSONObject jobj = new JSONObject(extra);
						JSONArray jarr = jobj.getJSONArray("bulletinList");
						final int LEN = jarr.length();
						for (int i = 0; i < LEN; i++) {
							Bulletin o = Bulletin.createFromJson(jarr.optJSONObject(i));
							list.add(o);
						}
						
						// judgeOnlyOne looks at the static list field, which this callback does
						// not assign; the parsed bulletins are only in the local list.
						if(judgeOnlyOne()) {
							return;
						}
						
						if (list.isEmpty()) {
							isNotNull = false;
						} else {
							setAdapter(KEY, list);
						}
					} catch (JSONException e) {
						isNotNull = false;
						LocalLog.e(TAG,
								"load.callback(),exception", e);
					}
				}

				// isNotNull becomes false only for an empty array or a JSON error; a failed
				// request (status false) adds no placeholder.
				if (!isNotNull) {
					final int INDEX = 1;
					mRelativeLayout_Whole.addView(mNoneView, INDEX);
				}
			}
		});
	}
	
	private void setAdapter(int KEY, List<Bulletin> list) {
		BulletinAdapter adapter = null;
		if (KEY == 1002) {
			adapter = new BulletinAdapter(mActivity, list);
			mListView_Bulletins.setAdapter(adapter);			
		} else {
			adapter = new BulletinAdapter(mActivity, list);
			mListView_Bulletins.setAdapter(adapter);			
		}
		// Both branches above build the same adapter, so KEY only matters to forList. Both callers
		// here pass 1000, so mBulletinList is always refreshed.
		forList(KEY);
	}
	
	private void forList(int KEY) {
		if (KEY != 1002) {
			mBulletinList = ((BulletinAdapter) mListView_Bulletins.getAdapter()).getSrcList();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Back) {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
