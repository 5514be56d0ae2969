/*
 * Lets the user pick team members and returns the picks as JSON. onCreate reads the contest, team,
 * gender, snap flag and any earlier selection from the intent. When isSnap is false the search box
 * is hidden and the team's members load at once; otherwise members are found by searching a name
 * or phone number. Both paths append Person entries to mList, which MyAdapter renders, and tapping
 * a row toggles that person in selectList. The next button serializes selectList into the
 * "selectList" extra with RESULT_OK, and TeamListActivity.onChildActivityResult reads that extra
 * back.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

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
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestGetTeamMembersList;
import com.eldarix.happypingpang.oldandroid.business.RequestSearchMember;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOMember;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTeamMemberList;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetTeamMembersList;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMembersSelectActivity extends Activity{
	
	private ImageLoader loader;
	/**
	 * 比赛活动ID
	 */
	private String contestId;
	
	/**
	 * 比赛性别
	 */
	private String gender;
	
	private TitleBarView title;
	/**
	 * Avatars are cached in memory and on disk, so rows scrolled back into view reuse them.
	 */
	private DisplayImageOptions options =new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * 下一步按钮
	 */
	private Button nextBtn;
	
	/**
	 * Chooses between search mode (true) and loading the team's existing members (false); read in
	 * initViews.
	 */
	private boolean isSnap;

	
	/**
	 * 球队Id
	 */
	private String teamId;
	
	/**
	 * 搜索输入框
	 */
	private SearchView search;
	
	/**
	 * 搜索结果
	 */
	private TextView searchResult;
	
	/**
	 * 搜索结果列表
	 */
	private ListView searchResultListView;
	
	/**
	 * 搜索结果布局
	 */
	private LinearLayout searchResultLinear;
	
	private Load mLoad;
	/**
	 * 已选列表
	 */
	private List<Person> selectList=new ArrayList<Person>();
	
	/**
	 * Rows shown by MyAdapter, filled by a search or by loadData; selectList holds the ticked
	 * ones, matched by Person.equals on id.
	 */
	private List<Person> mList=new ArrayList<Person>();
	
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_members_select);
		loader=ImageLoader.getInstance();
		// The caller must supply extras, since getExtras is dereferenced directly; teamId and
		// isSnap are read through the intent's own getters instead.
		contestId=getIntent().getExtras().getString("contestId");
		teamId=getIntent().getStringExtra("teamId");
		gender=getIntent().getExtras().getString("gender");
		isSnap=getIntent().getBooleanExtra("isSnap", false);
		String list=getIntent().getExtras().getString("list");
		// Gson returns null for a missing "list" extra, in which case an empty list is used.
		selectList=new Gson().fromJson(list, new TypeToken<List<Person>>(){}.getType());
		if(selectList==null){
			selectList=new ArrayList<Person>();
		}
		
		
		mLoad = new Load(this);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		
		findViews();
		initViews();
	}
	

	private void initViews() {
		title.setTitle("选择球队成员");
		// Outside search mode the search box is hidden and the team list loads at once, so only
		// loadData fills mList.
		if(!isSnap){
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
			public void onSearch(String s) {
				// Empty input shows an error on the search box and sends no request.
				if (!checkInput(s)) {
					return;
				}
				// Old results are cleared and the old adapter refreshed before the request, so the
				// list is empty while the search runs.
				mList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				RequestSearchMember request=new RequestSearchMember();
				request.contestId=contestId;
				// Maps the gender text to the request code: "male" gives 1, "female" gives 0 and
				// anything else gives -1. gender must be present, since equals is called on it.
				if(gender.equals("male")){
					request.gender=1;
				}else if(gender.equals("female")){
					request.gender=0;
				}else{
					request.gender=-1;
				}
				request.leader=false;
				request.userName=s;
				mLoad.load(request,new ICallback() {
					
					@Override
					public void callback(boolean ok, String result) {
						// A reply that is not ok leaves the cleared list as it is.
						if(ok){
							try {
								JSONObject jsonObj=new JSONObject(result);
								JSONArray array = jsonObj.getJSONArray("member");
								for(int i=0;i<array.length();i++){
									// Entries that Person.parse rejects with null, such as those
									// without "gender" or "head", are skipped.
									Person p=Person.parse(array.optJSONObject(i));
									if(p!=null){
										mList.add(p);
									}
								}
								searchResultLinear.setVisibility(View.VISIBLE);
								searchResultListView.setVisibility(View.VISIBLE);
								// A new adapter gets the query so that matching parts of names are
								// coloured; the count label shows the number of hits, such as "3".
								adapter=new MyAdapter(request.userName);
								searchResultListView.setAdapter(adapter);
								searchResult.setText(""+mList.size());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
		
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggles by id. Because Person.equals compares ids, a person restored from the
				// incoming JSON counts as selected even though it is a different object from the
				// search row.
				if(selectList.contains(mList.get(position))){
					selectList.remove(mList.get(position));
				}else{
					selectList.add(mList.get(position));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	private void findViews() {
		nextBtn = (Button) findViewById(R.id.team_members_next_btn);
		title = (TitleBarView) findViewById(R.id.titlebar);
		search=(SearchView) findViewById(R.id.team_members_search_input);
		search.setShow(true);
		search.setSearchHintText("搜索团队成员或手机号");
		searchResult=(TextView) findViewById(R.id.team_members_serch_result);
		searchResultLinear=(LinearLayout) findViewById(R.id.team_members_search_result_linear);
		searchResultLinear.setVisibility(View.INVISIBLE);
		searchResultListView=(ListView) findViewById(R.id.team_members_listview);
		searchResultListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The user id is sent as a string built from getUserId.
		RequestGetTeamMembersList request=new RequestGetTeamMembersList();
		request.userId=SportsApp.mAppInstance.getUserId()+"";
		request.contestId=contestId;
		request.teamId=teamId;
		  
		mLoad.load(request, new ICallback(){
			@Override
			public void callback(boolean ok, String json) {
				// The reply is parsed twice: first as DTOBase to check isOk, then as the full
				// team-member result.
				DTOBase base = new Gson().fromJson(json, new TypeToken<DTOBase>() {
				}.getType());
				if (base != null && base.isOk()) {
					ResultGetTeamMembersList list = new Gson().fromJson(json, new TypeToken<ResultGetTeamMembersList>() {
					}.getType());
					DTOTeamMemberList data = list.getData();
					if(data!=null){
						List<DTOMember> members = data.getMembers();
						if(members!=null){
							// Each member is converted with Person.parse(DTOMember). After the
							// loop the list shows every member and the count label shows their
							// total.
							for (int i = 0; i < members.size(); i++) {
								mList.add(Person.parse(members.get(i)));
								searchResultLinear.setVisibility(View.VISIBLE);
								searchResultListView.setVisibility(View.VISIBLE);
								adapter=new MyAdapter("");
								searchResultListView.setAdapter(adapter);
								searchResult.setText(""+mList.size());
							}
						}
					}
				}
			}
		});
		
	
	}
	/**
	 * 选择完成回传
	 */
	private void onFinish(){
		// With nothing selected no result is set, so the caller receives RESULT_CANCELED and no
		// data; the screen closes either way.
		if(selectList!=null&&!selectList.isEmpty()){
			Intent intent =new Intent();
			String result=new Gson().toJson(selectList);
			intent.putExtra("selectList", result);
			setResult(RESULT_OK,intent);
		}
		finish();
	}
	
	private class MyAdapter extends BaseAdapter{
		/**
		 * Query text coloured inside each full name.
		 */
		private String mSearchText;
		public MyAdapter(String searchText){
			mSearchText=searchText;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=View.inflate(TeamMembersSelectActivity.this, R.layout.team_members_list_item, null);
			}
			CicleImage icon=(CicleImage) convertView.findViewById(R.id.team_members_list_item_head);
			ImageView sex=(ImageView) convertView.findViewById(R.id.team_members_list_item_sex);
			/**
			 * 姓名
			 */
			TextView name=(TextView) convertView.findViewById(R.id.team_members_list_item_name);
			
			/**
			 * 积分
			 */
			TextView score=(TextView) convertView.findViewById(R.id.team_members_list_item_score);
			/**
			 * 城市
			 */
			TextView city=(TextView) convertView.findViewById(R.id.team_members_list_item_city);
			/**
			 * 联系方式
			 */
			TextView phone=(TextView) convertView.findViewById(R.id.team_members_list_item_phone);
			/**
			 * 联系方式叙述标签“联”
			 */
			TextView text2=(TextView) convertView.findViewById(R.id.team_members_list_item_phone_txt);
			
			TextView selected=(TextView) convertView.findViewById(R.id.team_members_list_item_selected);
			
			// Gender "1" enables the sex icon and shows the male avatar; any other value shows the
			// female one. That avatar stays until ImageLoader replaces it with the image at
			// mServer plus "/" plus head.
			if(mList.get(position).gender.equals("1")){
				sex.setEnabled(true);
				icon.setImageResource(R.drawable.avater_male);
			}else{
				sex.setEnabled(false);
				icon.setImageResource(R.drawable.avater_female);
			}
			loader.displayImage(JSONInterface.mServer+"/"+mList.get(position).head, icon, options);
			
			Person p=(Person) getItem(position);
			
			// The tick is shown for rows whose id is in selectList.
			if(selectList.contains(p)){
				selected.setVisibility(View.VISIBLE);
			}else{
				selected.setVisibility(View.GONE);
			}
			
			city.setText(mList.get(position).city);
			String mob=mList.get(position).mobile;
			// A missing or empty mobile, or the literal text "null", hides the phone label and
			// clears the number.
			if(mob==null||mob.isEmpty()||mob.equals("null")){
				phone.setText("");
				text2.setVisibility(View.GONE);
			}else{
				text2.setVisibility(View.VISIBLE);
				phone.setText(mob);
			}
			// Colours the first occurrence of the search text in the full name; for fullname
			// "abcde" and search "cd", indexOf gives 2 and characters 2 to 4 are coloured.
			ForegroundColorSpan redSpan = new ForegroundColorSpan(0xff228ece);  
			SpannableStringBuilder builder = new SpannableStringBuilder(mList.get(position).fullname);
			int indexOfSearch = mList.get(position).fullname.indexOf(mSearchText);
			if (indexOfSearch != -1) {
				builder.setSpan(redSpan, indexOfSearch,
						indexOfSearch + mSearchText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(builder);
			} else {
				name.setText(mList.get(position).fullname);
			}
			// Credit is shown with the points suffix, as in "120积分".
			score.setText(mList.get(position).credit+"积分");
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selection when the screen is destroyed; any result was already serialized in
		// onFinish.
		selectList.clear();
	}
	/**
	 * Row data for one member, passed between screens as Gson JSON; equality depends on id alone.
	 */
	static class Person implements Serializable {
		/**
		 * 唯一ID
		 */
		String id;
		/**
		 * 全名
		 */
		String fullname;
		/**
		 * 全名提示
		 */
		String fullnametip;
		/**
		 * 昵称
		 */
		String nickname;
		/**
		 * 昵称提示
		 */
		String nicknametip;
		/**
		 * 城市
		 */
		String city;
		/**
		 * 联系方式
		 */
		String mobile;
		/**
		 * 积分
		 */
		String credit;
		/**
		 * 性别
		 */
		String gender;
		/**
		 * 头像
		 */
		String head;

		/**
		 * Copies fields from a team-member DTO; a null DTO yields a Person whose fields are all
		 * null.
		 */
		static Person parse(DTOMember m) {
			Person p = new Person();
			if (m != null) {
				p.city = m.getCityText();
				p.credit = m.getAmount();
				p.fullname = m.getFullname();
				p.gender = m.getGender();
				p.head = m.getAvatar();
				p.id = m.getUser_id();
				p.mobile = m.getMobile();
				p.nickname = m.getUsername();
			}
			return p;
		}
		
		/**
		 * Fields read with optString default to empty strings, but a missing "gender" or "head"
		 * throws; any exception makes parse return null.
		 */
		static Person parse(JSONObject jsonObject) {
			try {
				Person p = new Person();
				p.id = jsonObject.optString("id");
				p.fullname = jsonObject.optString("fullname");
				p.fullnametip = jsonObject.optString("fullnametip");
				p.nickname = jsonObject.optString("nickname");
				p.nicknametip = jsonObject.optString("nicknametip");
				p.credit = jsonObject.optString("credit");
				p.city = jsonObject.optString("city");
				p.mobile = jsonObject.optString("mobile");
				p.gender = jsonObject.getString("gender");
				p.head = jsonObject.getString("head");
				return p;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public boolean equals(Object o) {
			if(o instanceof Person){
				// Only ids are compared, so two entries with the same id are the same person
				// whatever their other fields hold.
				return ((Person)o).id.equals(id);
			}
			return false;
		}
	}
	
	/**
	 * Only null or empty text fails; text made of spaces passes.
	 */
	private boolean checkInput( String text) {
		if (text == null || text.isEmpty()) {
			search.setError("输入不能为空！");
			return false;
		}
		return true;
	}
	
}
