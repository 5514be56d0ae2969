/*
 * Shows a paged list of the games the signed-in user has taken part in and, when one is tapped,
 * opens BuddySearchActivity for that game. onCreate wires the ListView to GameAdapter over the
 * shared games list and calls load(true), and onScroll calls load(false) near the bottom of the
 * list. Each load sends a LoadGameRequest through Load, whose body reads the current page field.
 * The callback parses a SearchResult with Gson, appends its games and refreshes the adapter. The
 * isLoad and canLoad flags keep requests from overlapping and stop paging once a page comes back
 * short.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InviteByGameActivity extends Activity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    private ListView listView;
    private GameAdapter adapter;
    /**
     * 1-based page number; load sets it before each request, and LoadGameRequest reads it when
     * building the body.
     */
    private int page = 1;
    private Load mLoad;
    /**
     * Last parsed response, held in a field so the callback can test it after the parse attempt.
     */
    private SearchResult res;
    /**
     * Cleared once a page returns a count other than 20, after which scrolling requests nothing
     * more.
     */
    private boolean canLoad = true;
    /**
     * True while a request is in flight, so onScroll does not start a second one.
     */
    private boolean isLoad = false;
    /**
     * Game record filled by Gson, with field names matching the JSON keys; start and end cache the
     * parsed dates.
     */
    static class SearchGame {
        private String id;
        private String name;
        private String category;
        private String type;
        private String description;
        private String scheduled_start_date;
        private String scheduled_end_date;
        private Date start,end;

        public String getId() {
            return id;
        }

        /**
         * Parses scheduled_end_date as milliseconds since the epoch on the first call and caches
         * the Date in end. Returns an empty string when the value is empty or not a number, or
         * when formatting throws.
         */
        public String getEndStr() {
            try {
                if (end == null && !TextUtils.isEmpty(scheduled_end_date)) {
                    long time = Long.parseLong(scheduled_end_date);
                    end = new Date(time);
                }

                if (end != null) {
                    return DateFormat.format("yyyy年MM月dd日", end).toString();
                }
            } catch (Exception e) {
            }

            return "";
        }

        /**
         * Same as getEndStr, but for scheduled_start_date, caching the result in start.
         */
        public String getStartStr() {
            try {
                if (start == null && !TextUtils.isEmpty(scheduled_start_date)) {
                    long time = Long.parseLong(scheduled_start_date);
                    start = new Date(time);
                }

                if (start != null) {
                    return  DateFormat.format("yyyy年MM月dd日", start).toString();
                }
            } catch (Exception e) {
            }

            return "";
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getScheduled_start_date() {
            return scheduled_start_date;
        }

        public void setScheduled_start_date(String scheduled_start_date) {
            this.scheduled_start_date = scheduled_start_date;
        }

        public String getScheduled_end_date() {
            return scheduled_end_date;
        }

        public void setScheduled_end_date(String scheduled_end_date) {
            this.scheduled_end_date = scheduled_end_date;
        }
    }

    /**
     * Response envelope: isOk comes from DTOBase and data holds one page of games.
     */
    static class SearchResult extends DTOBase {
        private List<SearchGame> data;

        public List<SearchGame> getData() {
            return data;
        }

        public void setData(List<SearchGame> data) {
            this.data = data;
        }
    }

    /**
     * Backing list shared with the adapter; the load callback changes it and onItemClick indexes
     * into it by position.
     */
    private List<SearchGame> games = new ArrayList<SearchGame>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_bygame);

        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setHttpMethod("POST");

        TitleBarView titlebar = (TitleBarView)findViewById(R.id.titlebar);
        titlebar.setTitle("通过赛事");
        titlebar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        adapter = new GameAdapter(this, games);
        listView.setAdapter(adapter);

        load(true);
    }

    /**
     * With first, resets to page 1 and shows the progress dialog. Otherwise the counter advances
     * before the request, so page 2 follows page 1 and so on.
     */
    private void load(boolean first) {
        if (first) {
            page = 1;
            mLoad.setProgressDialogVisiility(true);
        } else {
            page++;
            Toast.makeText(this, "加载下一页", Toast.LENGTH_LONG).show();
        }
        isLoad = true;
        mLoad.load(new LoadGameRequest(), new ICallback() {
            @Override
            public void callback(boolean status, String response) {
                // Cleared first, so a later scroll can start the next page whatever this response
                // holds.
                isLoad = false;
                mLoad.setProgressDialogVisiility(false);
                try {
                    // A parse failure is swallowed, leaving res as it was.
                    res = (new Gson()).fromJson(response, SearchResult.class);
                } catch (Exception e){

                }

                // A first-page response replaces the list instead of appending to it.
                if (page == 1) {
                    games.clear();
                }

                // Closes the screen when there is no response, it is not OK, or it has no data
                // list, or when the page is empty and nothing was shown before. An empty later
                // page with games already listed goes to the else branch.
                if (res == null || !res.isOk() || res.getData() == null || (res.getData().size() <= 0 && games.size() <= 0)) {
                    Toast.makeText(InviteByGameActivity.this, "很抱歉，您没有参加过赛事", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    games.addAll(res.getData());
                    adapter.notifyDataSetChanged();
                    // A page of exactly 20, the limit sent in the request, allows another load;
                    // for example, 13 games marks this as the last page.
                    if (res.getData().size() != 20) {
                        canLoad = false;
                    }
                }
            }
        });
    }

    /**
     * Resource id -1 is passed because getView inflates its own row layout instead of relying on
     * ArrayAdapter's default view.
     */
    class GameAdapter extends ArrayAdapter<SearchGame> {
        public GameAdapter(Context context, List<SearchGame> list) {
            super(context, -1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only new ones are inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.invite_bygame_item, null);
            }

            SearchGame game = getItem(position);
            TextView txtName = (TextView)convertView.findViewById(R.id.gameName);
            txtName.setText(game.getName());

            try {
                txtName = (TextView)convertView.findViewById(R.id.gameTime);
                // Joins the start and end dates with a dash; either side is empty when its date
                // cannot be parsed.
                txtName.setText(String.format("比赛时间: %s-%s", game.getStartStr(), game.getEndStr()));
            } catch (Exception e) {

            }

            return convertView;
        }
    }

    class LoadGameRequest extends JSONRequest {
        LoadGameRequest() {
            setmRequestPath("/v1/my/inviteGames");
        }

        @Override
        public JSONObject requestData() {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("userId", SportsApp.mAppInstance.getUserId());
                parameters.put("token", SportsApp.mAppInstance.getToken());
                // page is read when the body is built, so it reflects the increment made in load.
                parameters.put("page", page);
                parameters.put("limit", 20);
            } catch (Exception e) {

            }

            return parameters;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into games, the adapter's backing list.
        SearchGame game = games.get(position);
        Intent intent = new Intent(this, BuddySearchActivity.class);
        // Passes TYPE 2 and the chosen game's id as extras to BuddySearchActivity.
        intent.putExtra("TYPE", 2);
        intent.putExtra("game_id", game.getId());
        this.startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the last row is visible, the list has scrolled past its first
        // row, no request is running and the previous page was full. For example, 20 items with
        // rows 12 to 19 visible gives 12 + 8 >= 20.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoad && canLoad) {
            load(false);
        }
    }
}
