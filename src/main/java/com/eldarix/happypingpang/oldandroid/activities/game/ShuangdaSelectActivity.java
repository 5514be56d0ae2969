/*
 * Lets a logged-in user search for a doubles partner for a contest and return that partner's id to
 * the caller. onCreate needs a contestId extra and a logged-in session, or it finishes at once.
 * Each non-empty search key goes through load, which posts a MyRequest, parses the JSON array into
 * Person objects and fills the shared list ps. MyAdapter draws ps, and a row tap stores the pick
 * in the static selectP. The submit button returns the pick only once the terms checkbox is
 * ticked.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuangdaSelectActivity extends Activity implements
		View.OnClickListener, SearchView.OnSearchListener, AdapterView.OnItemClickListener {
	
	
	private ImageTitleBarView title;
	private TextView des;
	private SearchView search;
	private ListView persons;
	private Load mLoad;
	private MyAdapter adapter;
	private CheckBox agree;
	private int contestId;
	private ImageLoader imageLoader;
	private List<Person> ps=new ArrayList<Person>();
	
	 private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contestId=getIntent().getIntExtra("contestId",-1);
		// -1 is the default used when the "contestId" extra is missing, so a missing id or a
		// logged-out user ends the screen before any layout is set.
		if(contestId==-1||!SportsApp.mAppInstance.isLogined()){
			finish();
			return ;
		}selectP=null;
		setContentView(R.layout.shuangda);
		des=(TextView)findViewById(R.id.des);
		title=(ImageTitleBarView)findViewById(R.id.titlebar);
		search=(SearchView)findViewById(R.id.search_view);
		persons=(ListView)findViewById(R.id.persons);
		persons.setOnItemClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);
		title.setTitle("请选择您的队友");
		title.setLeft(R.drawable.btn_back, new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		search.setShow(true);
		search.setOnSearchListener(this);
		mLoad=new Load(this);
		mLoad.setProgressDialogVisiility(true);
		agree=(CheckBox)findViewById(R.id.agree);
		 imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * A failed request (success false) changes nothing on screen; only a successful one replaces
	 * the contents of ps.
	 */
	private void load(final String q){
		mLoad.load(new MyRequest(q), new ICallback() {
			
			@Override
			public void callback(boolean success, String json) {
				if(success){
					// Undoes the tip styling that onSearch applies for an empty key: background 0
					// is fully transparent and the text takes the result colour.
					des.setBackgroundColor(0);
					des.setTextColor(0xff74748a);
					try {
						ps.clear();
						JSONArray data=new JSONArray(json);
						// Highlighting is only applied for a real search; it wraps each occurrence
						// of the current search key in a font tag that getView later renders
						// through Html.fromHtml.
						boolean isSearch=!TextUtils.isEmpty(q);
						for(int i=0;i<data.length();i++){
							Person p=Person.parse(data.getJSONObject(i));
							ps.add(p);
							if(isSearch){
								if(!TextUtils.isEmpty(p.nickname))
								p.nickname=p.nickname.replace(search.getSearchKey(), "<font color='#49a3fd'>"+search.getSearchKey()+"</font>");
								if(!TextUtils.isEmpty(p.fullname))
									p.fullname=p.fullname.replace(search.getSearchKey(), "<font color='#49a3fd'>"+search.getSearchKey()+"</font>");
								if(!TextUtils.isEmpty(p.mobile))
									p.mobile=p.mobile.replace(search.getSearchKey(), "<font color='#49a3fd'>"+search.getSearchKey()+"</font>");	
							}
						}
						des.setText("搜索结果"+ps.size()+"人");
						// The adapter is built once around ps itself, so later loads only refill
						// that same list and call notifyDataSetChanged.
						if(adapter==null){adapter=new MyAdapter(ShuangdaSelectActivity.this, ps);persons.setAdapter(adapter);}
						else adapter.notifyDataSetChanged();
					} catch (Exception e) {
						// ps may already be cleared or part-filled when parsing fails, so the list
						// is refreshed to match before the error toast.
						if(adapter!=null) adapter.notifyDataSetChanged();
						Toast.makeText(ShuangdaSelectActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	/**
	 * Posts contestId and the logged-in user's id to the member-lookup path, and adds "name" only
	 * when the query is non-empty.
	 */
	class MyRequest extends JSONRequest {
		MyRequest(String q){
			setmRequestPath("/external/games/getUserByNicknameOrFullname");
			name=q;
		}
		String name;
		@Override
		public JSONObject requestData() {
			JSONObject args = new JSONObject();
			try {
				args.put("contestId", contestId);
				args.put("userId", SportsApp.mAppInstance.mAccount.mUser.id);
				if(!TextUtils.isEmpty(name))
				args.put("name", name);

			} catch (Exception e) {
			}
			return args;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:finish();break;
		// Submit needs both a chosen partner and the ticked terms box. The result uses code 100
		// and carries doublePlayerId plus contestId as a String, although the screen received it
		// as an int.
		case R.id.submit:{if(selectP==null){
			Toast.makeText(this, "请选择您的队友！", Toast.LENGTH_LONG).show();
			return;
		}if(!agree.isChecked()){
			Toast.makeText(this, "勾选接受“相关条款”后才能进行报名", Toast.LENGTH_LONG).show();
			return;}
		Intent data=new Intent();
		data.putExtra("doublePlayerId", selectP.id);
		data.putExtra("contestId", String.valueOf(contestId));
		setResult(100, data);
		finish();
		break;}
		case R.id.bottom:{
			startActivity(new Intent(this,ShuangdaRuleActivity.class));
			break;
		}
		}
	}
	@Override
	public void onSearch(String key) {
		// An empty key sends no request; it empties the list (once an adapter exists) and shows
		// the tip styling that load later removes.
		if(TextUtils.isEmpty(key)){
			if(adapter!=null){
				ps.clear();
			adapter.notifyDataSetChanged();
			}
			des.setBackgroundResource(R.drawable.tip_bg);
			des.setText("您还没有选择队友，开始搜索吧！");
			des.setTextColor(getResources().getColor(R.color.light_yellow));
			return;
		}
		load(key);
	}
class MyAdapter extends ArrayAdapter<Person>{
		
		public MyAdapter(Context context, List<Person> objects) {
			super(context, -1, objects);
		}

		/**
		 * Rows reuse convertView when given. The selection marker is chosen by identity against
		 * selectP, so only the exact object picked from ps is marked.
		 */
		public View getView(final int position, final View convertView,final  ViewGroup parent) {
			View vi;
			if(convertView==null){
				vi=View.inflate(getContext(), R.layout.double_person, null);
			}else vi=convertView;
			
			TextView name, phone, realname, city, points;
			ImageView avater;
			View select;
			name=(TextView)vi.findViewById(R.id.name);
			phone=(TextView)vi.findViewById(R.id.phone);
			realname=(TextView)vi.findViewById(R.id.real_name);
			city=(TextView)vi.findViewById(R.id.city);
			points=(TextView)vi.findViewById(R.id.points);
			avater=(ImageView)vi.findViewById(R.id.avater);
			
			select=vi.findViewById(R.id.select);
			Person p=getItem(position);
			if(p==selectP)select.setVisibility(View.VISIBLE);
			else select.setVisibility(View.INVISIBLE);
			name.setText(Html.fromHtml(p.nickname));
			// mobile and fullname go through Html.fromHtml so the font tags added during a search
			// show as coloured text.
			phone.setText(Html.fromHtml("手机尾号"+p.mobile));
			realname.setText(Html.fromHtml("姓名："+p.fullname));
			city.setText(p.city);
			points.setText(p.credit+"积分");
			
			imageLoader.displayImage(p.avatar, avater, options);
			return vi;
		}
	}
	public static Person selectP;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes ps directly, since the adapter is backed by that same list; the refresh
		// redraws every row's marker.
		selectP=ps.get(position);
		adapter.notifyDataSetChanged();
	}
	static class Person{
		String id ,fullname,nickname,mobile,credit,city,avatar;
		/**
		 * optString yields an empty string for absent keys, so missing fields never become null
		 * here.
		 */
		static Person parse(JSONObject json) {
			try {
				Person p = new Person();
				p.id = json.optString("id");
				p.fullname = json.optString("fullname");
				p.nickname = json.optString("nickname");
				p.credit = json.optString("credit");
				p.city = json.optString("city");
				p.mobile = json.optString("mobile");
				p.avatar =json.optString("avatar");
				// Relative avatar paths get the server prefix with exactly one slash between them:
				// "img/a.png" becomes mServer + "/img/a.png", and "/img/a.png" becomes mServer +
				// "/img/a.png". Values starting with "http" are kept as they are.
				if(!TextUtils.isEmpty(p.avatar)&&!p.avatar.startsWith("http")){
					if(p.avatar.startsWith("/"))p.avatar=JSONInterface.mServer+p.avatar;
					else p.avatar=JSONInterface.mServer+"/"+p.avatar;
				}
				
				return p;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
