/*
 * Lets the user tick team members for a contest entry and returns the ticks to the caller. With
 * isSnap false the team's members are fetched once by loadData and the search box is hidden; with
 * isSnap true nothing loads until the user searches by name or phone. Both paths append Person
 * rows to mList, which MyAdapter draws, and a tap on a row toggles that Person in selectList,
 * which MyAdapter also reads to show a tick. The next button sends selectList back as Gson JSON,
 * and the back button finishes with no result.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestGetTeamMembersList;
import com.eldarix.happypingpang.android.business.RequestSearchMember;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOMember;
import com.eldarix.happypingpang.android.business.dto.DTOTeamMemberList;
import com.eldarix.happypingpang.android.business.dto.ResultGetTeamMembersList;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.eldarix.happypingpang.android.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMembersSelectActivity extends Activity {
    private ImageLoader loader;
    /**
     * Avatars are cached in memory and on disc, so rows that scroll back into view reuse the
     * earlier download.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private ListView searchResultListView;
    private TextView searchResult;
    private TitleBarView title;
    private LinearLayout searchResultLinear;
    private Button nextBtn;

    private SearchView search;
    private MyAdapter adapter;
    /**
     * Holds the currently ticked members. It is compared through Person.equals, so a Person
     * matches by id, not by object identity. onCreate replaces it with the decoded "list" extra.
     */
    private List<Person> selectList = new ArrayList<Person>();
    /**
     * Backs every row of the list. It is cleared before each search and filled by loadData or by
     * the search callback.
     */
    private List<Person> mList = new ArrayList<Person>();
    private String contestId;
    private String teamId;

    private String gender;
    private Load mLoad;

    /**
     * When true, the search box is shown and the team list is not loaded. When false, the search
     * box is hidden and loadData runs at once.
     */
    private boolean isSnap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members_select);

        loader = ImageLoader.getInstance();

        contestId = getIntent().getExtras().getString("contestId");
        teamId = getIntent().getStringExtra("teamId");
        gender = getIntent().getExtras().getString("gender");
        // The flag defaults to false, so an intent without "isSnap" loads the team list.
        isSnap = getIntent().getBooleanExtra("isSnap", false);

        // Members chosen earlier arrive as Gson JSON under "list". Rows for them show as ticked,
        // and tapping one removes it. A missing "list" gives an empty selection.
        selectList = new Gson().fromJson(getIntent().getExtras().getString("list"),
                new TypeToken<List<Person>>() {
                }.getType());
        // Gson returns null for a null or empty JSON string, so this keeps selectList usable by
        // contains, add and remove.
        if (selectList == null) {
            selectList = new ArrayList<Person>();
        }

        // One Load serves both the team list request and every search. It cannot be cancelled,
        // sends POST and shows a progress dialog while it waits.
        mLoad = new Load(this);
        mLoad.setCancelable(false);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(true);

        nextBtn = (Button) findViewById(R.id.team_members_next_btn);
        title = (TitleBarView) findViewById(R.id.titlebar);
        search = (SearchView) findViewById(R.id.team_members_search_input);
        search.setShow(true);
        search.setSearchHintText("搜索团队成员或手机号");
        searchResult = (TextView) findViewById(R.id.team_members_serch_result);
        searchResultLinear = (LinearLayout) findViewById(R.id.team_members_search_result_linear);
        // The result header and the list stay invisible until the first successful response fills
        // mList.
        searchResultLinear.setVisibility(View.INVISIBLE);
        searchResultListView = (ListView) findViewById(R.id.team_members_listview);
        searchResultListView.setVisibility(View.INVISIBLE);

        title.setTitle("选择球队成员");

        if (!isSnap) {
            search.setVisibility(View.GONE);
            loadData();
        }

        title.setCancel(R.drawable.btn_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
        search.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String key) {
                // An empty or null key stops here, and checkInput puts an error on the search view
                // instead of sending a request.
                if (checkInput(key)) {
                    // Old results are cleared and the existing adapter is refreshed, so stale rows
                    // disappear before the new request returns. adapter is still null before the
                    // first result.
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    final RequestSearchMember request = new RequestSearchMember();
                    request.contestId = contestId;
                    // Gender strings map to request codes: "male" gives 1, "female" gives 0, and
                    // any other value gives -1.
                    if (gender.equals("male")) {
                        request.gender = 1;
                    } else if (gender.equals("female")) {
                        request.gender = 0;
                    } else {
                        request.gender = -1;
                    }
                    request.leader = false;
                    request.userName = key;
                    mLoad.load(request, new ICallback() {

                        @Override
                        public void callback(boolean ifSuccess, String result) {
                            try {
                                if (ifSuccess) {
                                    // The response must be an object with a "member" array. If
                                    // that array is missing, a JSONException is caught below and
                                    // the list stays empty.
                                    JSONArray jsonArray = new JSONObject(result).getJSONArray("member");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Person person = Person.parse(jsonArray.optJSONObject(i));
                                        // parse returns null when an entry lacks "gender" or
                                        // "head", so those entries are skipped rather than shown.
                                        if (person != null) {
                                            mList.add(person);
                                        }
                                    }
                                    searchResultLinear.setVisibility(View.VISIBLE);
                                    searchResultListView.setVisibility(View.VISIBLE);
                                    // A fresh adapter keeps the searched key, so the matching part
                                    // of each name is highlighted.
                                    adapter = new MyAdapter(request.userName);
                                    searchResultListView.setAdapter(adapter);
                                    searchResult.setText(mList.size() + "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row's Person. contains and remove rely on Person.equals, so a
                // member already in the "list" extra is matched by id.
                if (selectList.contains(mList.get(position))) {
                    selectList.remove(mList.get(position));
                } else {
                    selectList.add(mList.get(position));
                }
                // Redraws the rows so the tick marker follows the new selection.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the members of teamId in contestId for the logged-in user and shows them with no
     * highlight text.
     */
    private void loadData() {
        RequestGetTeamMembersList request = new RequestGetTeamMembersList();
        // These values are assigned through static fields of RequestGetTeamMembersList, so they
        // are shared by every instance of that class.
        RequestGetTeamMembersList.userId = SportsApp.mAppInstance.getUserId() + "";
        RequestGetTeamMembersList.contestId = contestId;
        RequestGetTeamMembersList.teamId = teamId;
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean ifSuccess, String result) {
                // The response is first parsed as DTOBase only to check isOk. A null or not-ok
                // response leaves mList empty and the list hidden.
                DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>() {
                }.getType());
                if (base != null && base.isOk()) {
                    ResultGetTeamMembersList data = new Gson().fromJson(result,
                            new TypeToken<ResultGetTeamMembersList>() {
                            }.getType());
                    DTOTeamMemberList dtoTeamMemberList = data.getData();
                    if (dtoTeamMemberList != null) {
                        List<DTOMember> list = dtoTeamMemberList.getMembers();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                // This overload never returns null. A null DTOMember still adds a
                                // Person whose fields are all null.
                                mList.add(Person.parse(list.get(i)));
                                searchResultLinear.setVisibility(View.VISIBLE);
                                searchResultListView.setVisibility(View.VISIBLE);
                                // An empty search text makes indexOf return 0 in getView. The span
                                // then covers zero characters, so names appear without a
                                // highlight.
                                adapter = new MyAdapter("");
                                searchResultListView.setAdapter(adapter);
                                searchResult.setText(mList.size() + "");
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * A result is set only when something is ticked. With an empty selection the activity finishes
     * with the default RESULT_CANCELED, and the caller gets no "selectList".
     */
    private void onFinish() {
        if (selectList != null && !selectList.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("selectList", new Gson().toJson(selectList));
            setResult(RESULT_OK, intent);
        }
        this.finish();
    }


    /**
     * Draws mList rows and reads selectList to decide whether each row shows the tick.
     */
    private class MyAdapter extends BaseAdapter {
        private String mSearchText;

        public MyAdapter(String searchText) {
            mSearchText = searchText;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change whenever mList is cleared or
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views keep their previous contents, so every view below is set again on
            // each call, including the tick and the phone label.
            if (convertView == null) {
                convertView = View.inflate(TeamMembersSelectActivity.this, R.layout.team_members_list_item, null);
            }
            CicleImage head = (CicleImage) convertView.findViewById(R.id.team_members_list_item_head);
            ImageView sex = (ImageView) convertView.findViewById(R.id.team_members_list_item_sex);
            TextView name = (TextView) convertView.findViewById(R.id.team_members_list_item_name);
            TextView score = (TextView) convertView.findViewById(R.id.team_members_list_item_score);
            TextView city = (TextView) convertView.findViewById(R.id.team_members_list_item_city);
            TextView phone = (TextView) convertView.findViewById(R.id.team_members_list_item_phone);
            TextView phoneTxt = (TextView) convertView.findViewById(R.id.team_members_list_item_phone_txt);
            TextView select = (TextView) convertView.findViewById(R.id.team_members_list_item_selected);
            // Gender "1" enables the sex icon and uses the male placeholder. Every other value
            // uses the female one. The placeholder stays until the loader replaces it.
            if (mList.get(position).gender.equals("1")) {
                sex.setEnabled(true);
                head.setImageResource(R.drawable.avater_male);
            } else {
                sex.setEnabled(false);
                head.setImageResource(R.drawable.avater_female);
            }
            // The image URL is the server base, a slash and the relative head path. For example,
            // head "img/a.png" becomes mServer + "/img/a.png".
            loader.displayImage(JSONInterface.mServer + "/" + mList.get(position).head, head, options);
            Person p = (Person) getItem(position);
            if (selectList.contains(p)) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
            city.setText(mList.get(position).city);
            String mobile = mList.get(position).mobile;
            // A null value, an empty string or the literal text "null" all count as no number. In
            // those cases the phone label is hidden and the text is blanked.
            if (mobile != null && !mobile.isEmpty() && !mobile.equals("null")) {
                phoneTxt.setVisibility(View.VISIBLE);
                phone.setText(mobile);
            } else {
                phone.setText("");
                phoneTxt.setVisibility(View.GONE);
            }

            // Highlight the matched part of the name
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF228ECE);
            SpannableStringBuilder builder = new SpannableStringBuilder(mList.get(position).fullname);
            int chageTextColor = -1;
            // Only the first occurrence is highlighted. For example, fullname "Li Wei" with search
            // text "Wei" gives index 3, so characters 3 to 6 are colored.
            chageTextColor = mList.get(position).fullname.indexOf(mSearchText);
            if (chageTextColor != -1) {
                builder.setSpan(blueSpan, chageTextColor, chageTextColor + mSearchText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setText(builder);
            } else {
                name.setText(mList.get(position).fullname);
            }
            score.setText(mList.get(position).credit + "积分");
            return convertView;
        }
    }

    /**
     * Row model. It is shared by both request paths and is round-tripped through Gson in the
     * "list" and "selectList" extras.
     */
    static class Person implements Serializable {
        String id;
        String fullname;
        String fullnametip;
        String nickname;
        String nicknametip;
        String credit;
        String city;
        String mobile;
        String gender;
        String head;

        /**
         * optString yields an empty string for missing keys, while getString throws for a missing
         * "gender" or "head". That exception is caught and turned into a null result.
         */
        static Person parse(JSONObject o) {
            Person person = null;
            try {
                person = new Person();
                person.id = o.optString("id");
                person.fullname = o.optString("fullname");
                person.fullnametip = o.optString("fullnametip");
                person.nickname = o.optString("nickname");
                person.nicknametip = o.optString("nicknametip");
                person.credit = o.optString("credit");
                person.city = o.optString("city");
                person.mobile = o.optString("mobile");
                person.gender = o.getString("gender");
                person.head = o.getString("head");
            } catch (Exception e) {
                person = null;
            }
            return person;
        }

        /**
         * Maps the team-list DTO: credit comes from amount, and nickname from username.
         * fullnametip and nicknametip stay null on this path.
         */
        static Person parse(DTOMember member) {
            Person person = new Person();
            if (member != null) {
                person.city = member.getCityText();
                person.credit = member.getAmount();
                person.fullname = member.getFullname();
                person.gender = member.getGender();
                person.head = member.getAvatar();
                person.id = member.getUser_id();
                person.mobile = member.getMobile();
                person.nickname = member.getUsername();
            }
            return person;
        }

        /**
         * Equality uses id alone, so two Person objects built from different sources match when
         * their ids are the same.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Person && ((Person) o).id.equals(id);
        }
    }

    /**
     * Returns false and shows an error for a null or empty key. Any other key passes, including
     * one made only of spaces.
     */
    private boolean checkInput(String key) {
        boolean canDoNext = true;
        if (key == null || key.isEmpty()) {
            canDoNext = false;
            search.setError("输入不能为空！");
        }

        return canDoNext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the ticked list as the activity is destroyed.
        selectList.clear();
    }

}
