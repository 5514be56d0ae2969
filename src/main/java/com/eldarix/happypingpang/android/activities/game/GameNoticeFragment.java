/*
 * Lists the bulletins of the game passed in the fragment arguments. onCreateView starts a
 * background load of RequestBulletins for the game id. The callback fills list from the
 * "bulletinList" JSON array and sets the adapter. Tapping a row opens BulletinDetailActivity with
 * that bulletin and the game name.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.adapter.BulletinAdapter;
import com.eldarix.happypingpang.android.business.Bulletin;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestBulletins;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNoticeFragment extends Fragment {
	private ListView mListView_Bulletins;
	private Load mLoad;
	/**
	 * The adapter receives this same list, and the click handler indexes it by position, so its
	 * contents must match what the adapter shows.
	 */
	public List<Bulletin> list = new ArrayList<Bulletin>();

	private Game mGame = new Game();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGame = (Game) getArguments().getSerializable("game");
	}

	private View content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.game_notice, container, false);
		mListView_Bulletins = (ListView) content.findViewById(R.id.lv_bulletin);
		// The placeholder image is shown while no adapter is set or the adapter is empty.
		mListView_Bulletins.setEmptyView(content.findViewById(R.id.iv_content_none));
		mLoad = new Load(getActivity());
		// The load runs without a progress dialog.
		mLoad.setProgressDialogVisiility(false);
		onLoad();
		mListView_Bulletins.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), BulletinDetailActivity.class);
				Bundle bundle = new Bundle();
				list.get(position).toBundle(bundle, "bulletin");
				intent.putExtra("gamename", mGame.name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return content;
	}

	private void onLoad() {
		RequestBulletins request = new RequestBulletins();
		request.mGameId = mGame.id;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					if (ifSuccess) {
						// The list is cleared only on success, so a failed load leaves earlier
						// bulletins in place.
						list.clear();
						JSONObject jsonObject = new JSONObject(result);
						JSONArray bulletins = jsonObject.optJSONArray("bulletinList");
						// A missing array is treated as zero bulletins.
						int length = bulletins == null ? 0 : bulletins.length();
						for (int i = 0; i < length; i++) {
							Bulletin bulletin = Bulletin.createFromJson(bulletins.optJSONObject(i));
							list.add(bulletin);
						}
						// With no bulletins, no adapter is set, and the empty view stays on
						// screen.
						if (!list.isEmpty()) {
							setAdapter(1000, list);
						}
					}
				}
				catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Both branches build the same adapter; the 1000 passed by onLoad falls into the default case.
	 */
	private void setAdapter(int action, List<Bulletin> list) {
		switch (action) {
		case 1002:
			BulletinAdapter adapter = new BulletinAdapter(getActivity(), list);
			mListView_Bulletins.setAdapter(adapter);
			break;
		default:
			BulletinAdapter adapter2 = new BulletinAdapter(getActivity(), list);
			mListView_Bulletins.setAdapter(adapter2);
			break;
		}
	}

}
