package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the players of one of the user's games (extra "game_id", opened by InviteByGameActivity
 * with TYPE 2) from /v1/my/inviteUsers. Tapping a player opens the player's page, where a buddy
 * request can be sent.
 */
public class BuddySearchActivity extends Activity implements AdapterView.OnItemClickListener {

	static class Player {
		private String user_id;
		private String nickname;

		@Override
		public String toString() {
			return nickname == null ? "" : nickname;
		}
	}

	static class PlayersResult extends DTOBase {
		private List<Player> data;
	}

	class LoadPlayersRequest extends JSONRequest {
		LoadPlayersRequest() {
			setmRequestPath("/v1/my/inviteUsers");
		}

		@Override
		public JSONObject requestData() {
			JSONObject parameters = new JSONObject();
			try {
				parameters.put("userId", SportsApp.mAppInstance.getUserId());
				parameters.put("token", SportsApp.mAppInstance.getToken());
				parameters.put("game_id", mGameId);
			} catch (Exception e) {
			}
			return parameters;
		}
	}

	private String mGameId;
	private final List<Player> players = new ArrayList<Player>();
	private ArrayAdapter<Player> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_bygame);
		mGameId = getIntent().getStringExtra("game_id");

		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("赛事球友");
		titlebar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<Player>(this, android.R.layout.simple_list_item_1, players);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Load load = new Load(this);
		load.setProgressDialogVisiility(true);
		load.setHttpMethod("POST");
		load.load(new LoadPlayersRequest(), new ICallback() {
			@Override
			public void callback(boolean status, String response) {
				PlayersResult res = null;
				try {
					res = new Gson().fromJson(response, PlayersResult.class);
				} catch (Exception e) {
				}
				if (res == null || !res.isOk() || res.data == null || res.data.isEmpty()) {
					Toast.makeText(BuddySearchActivity.this, "该赛事暂无可邀请的球友", Toast.LENGTH_LONG).show();
					return;
				}
				players.clear();
				players.addAll(res.data);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utils.jump2UserInfo(this, players.get(position).user_id);
	}
}
