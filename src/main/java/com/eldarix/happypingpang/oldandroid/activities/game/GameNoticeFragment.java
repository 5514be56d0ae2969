/*
 * Shows the bulletins for one game, passed in the arguments under "game". The list loads once when
 * the view is created; tapping a row opens BulletinDetailActivity with that bulletin and the
 * game's name.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.BulletinAdapter;
import com.eldarix.happypingpang.oldandroid.business.Bulletin;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestBulletins;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNoticeFragment extends Fragment {
    private ListView mListView_Bulletins;

    /**
     * Filled by the load callback and read by the click handler, which uses row positions as
     * indexes into it.
     */
    public List<Bulletin> list = new ArrayList<Bulletin>();
    private Load mLoad;
    private View content;
    private Game mGame = new Game();

    public GameNoticeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a serializable Game under "game" in the arguments; it replaces the default Game
        // set on the field.
        mGame = (Game) getArguments().getSerializable("game");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.game_notice, container, false);
        mListView_Bulletins = (ListView) content.findViewById(R.id.lv_bulletin);
        // The empty image shows until an adapter with bulletins is set.
        mListView_Bulletins.setEmptyView(content.findViewById(R.id.iv_content_none));
        mLoad = new Load(getActivity());
        mLoad.setProgressDialogVisiility(false);
        onLoad();
        mListView_Bulletins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(),
                        BulletinDetailActivity.class);
                Bundle data = new Bundle();
                // The list has no header rows, so the tapped position indexes the list directly.
                Bulletin bulletin = list.get(position);
                bulletin.toBundle(data, "bulletin");
                intent.putExtra("gamename", mGame.name);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        return content;
    }

    /**
     * Requests bulletins by the game's id. On success the list is cleared and filled from
     * "bulletinList", where a missing array counts as zero entries; the adapter is set only when
     * something was parsed, so the empty image stays otherwise. A JSON error leaves the list as
     * far as it was filled.
     */
    private void onLoad() {
        RequestBulletins bulletins = new RequestBulletins();
        bulletins.mGameId = mGame.id;
        mLoad.load(bulletins, new ICallback() {
            @Override
            public void callback(boolean success, String rspData) {
                if (success) {
                    try {
                        list.clear();
                        JSONObject object = new JSONObject(rspData);
                        JSONArray bulletinList = object.optJSONArray("bulletinList");
                        for (int i = 0, j = bulletinList == null ? 0 : bulletinList.length(); i < j; i++) {
                            Bulletin bulletin = Bulletin.createFromJson(bulletinList.optJSONObject(i));
                            list.add(bulletin);
                        }
                        if (!list.isEmpty()) {
                            setAdapter(1000, list);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Either branch wraps the bulletins in a new BulletinAdapter and sets it on the list; the only
     * caller passes 1000.
     */
    private void setAdapter(int state, List<Bulletin> bulletins) {
        if (state == 1002) {
            BulletinAdapter mAdapter = new BulletinAdapter(getActivity(), bulletins);
            mListView_Bulletins.setAdapter(mAdapter);
        } else {
            BulletinAdapter mAdapter = new BulletinAdapter(getActivity(), bulletins);
            mListView_Bulletins.setAdapter(mAdapter);
        }
    }
}
