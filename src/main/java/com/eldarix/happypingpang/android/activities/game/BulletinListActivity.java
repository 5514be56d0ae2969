/*
 * Lists a game's bulletins and opens BulletinDetailActivity for the one tapped. The game comes
 * from the "game" extra or from the id at the end of the data URI, and the URI wins when both are
 * present. When the static list holds exactly one bulletin, onCreate forwards straight to the
 * detail screen and finishes. When the list is set but holds more or fewer, it is shown as is.
 * Otherwise RequestBulletins is loaded for mGame.id, and its "bulletinList" JSON array is parsed.
 * An empty or failed load shows the "none" layout in place of the list.
 */
package com.eldarix.happypingpang.android.activities.game;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.adapter.BulletinAdapter;
import com.eldarix.happypingpang.android.business.Bulletin;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestBulletins;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表Activity
 */
public class BulletinListActivity extends Activity implements View.OnClickListener
{
	private final static String TAG="BulletinListActivity";
	
	private BulletinListActivity	 	mActivity;
	
	private TextView	mTextView_Title;
	private ImageView	mImageView_Back,
					 	mImageView_Search;
	private RelativeLayout mRelativeLayout_Whole;//关联mNonView,其动态加载和移除依赖它
	private View mNoneView;//加载失败时的容错布局
	private ListView mListView_Bulletins;
	
	private Load mLoad;
	private List<Bulletin> mBulletinList;//自定义的适配器BaseAdapter中bulletinList
	
	/**
	 * Static, so it outlives a single activity; judgeOnlyOne and init read it to choose between
	 * forwarding, showing it directly and loading.
	 */
	public static List<Bulletin> list;
	/**
	 * Static. onCreate overwrites it from each launch's extras or URI, and parse reads the extras
	 * only while it is still null, so a game from an earlier launch stays when neither source
	 * supplies one.
	 */
	public static Game mGame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.bulletin_list);
		if(getIntent().hasExtra("game"))
		{
			mGame=Game.createFromBundle(getIntent().getExtras(), "game");
		}
		
		// Any exception while reading the URI is swallowed, keeping whatever mGame the extras
		// gave.
		try
		{
			Intent intent=getIntent();
			Uri uri=intent.getData();
			if(uri!=null)
			{
				long gameId=ContentUris.parseId(uri);//失败时返回-1
				
				mGame=new Game();
				mGame.id=(int)gameId;
			}
			
		}
		catch(Exception e)
		{
			
		}
		
	
		if(judgeOnlyOne()==false)
		{
			init();
		}
		
	}
	
	/**
	 * The forwarded bundle holds the bulletin under "bulletin" and, under "diliver_info", a
	 * DiliverInfo with the game's id, name, contact, phone and region texts. mGame is read without
	 * a null check, so it must be set whenever list has one item. True tells the caller to skip
	 * its own setup.
	 */
	private boolean judgeOnlyOne()//判断是否只有一条通告,如果是则直接进入通告详情
	{
		//返回值
		boolean bool = false;
		
		if(list!=null&&list.size()==1)
		{
			Intent intent=new Intent(this,BulletinDetailActivity.class);
			Bundle bundle=new Bundle();
			list.get(0).toBundle(bundle, "bulletin");
			DiliverInfo diliverInfo=new DiliverInfo();
			diliverInfo.gameId=mGame.id;
			//联系人和电话
			diliverInfo.contact=mGame.contact;
			diliverInfo.phone=mGame.phone;
			//地址相关信息
			diliverInfo.regionText=mGame.regionText;
			diliverInfo.regionTextShort=mGame.regionTextShort;
			diliverInfo.gameName=mGame.name;
			diliverInfo.toBundle(bundle, "diliver_info");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			
			bool = true;
		}
		
		
		return bool;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * parse may finish the activity and leave mGame null, in which case no title or loading is set
	 * up. Otherwise the literal title replaces the resource title set in findViews.
	 */
	private void init()
	{
		findViews();
		setListeners();
		parse();
		if(mGame==null)
		{
			return;
		}
		mTextView_Title.setText("比赛公告");
		mLoad=new Load(mActivity);
		mLoad.setProgressDialogVisiility(true);
		
		if(list!=null)
		{
			setAdapter(1000,list);
		}
		else
		{
			onLoad();
		}
	}
	
	
	private void findViews()
	{
		mTextView_Title=(TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.notice_list);
		mTextView_Title.setSelected(true);
		mImageView_Back=(ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search=(ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		mImageView_Search.setEnabled(false);
		
		// Inflated without a parent; it is attached only when a load fails.
		mNoneView=getLayoutInflater().inflate(R.layout.none, null);
		mRelativeLayout_Whole=(RelativeLayout) findViewById(R.id.relative_whole);
		mListView_Bulletins=(ListView) findViewById(R.id.lv_bulletin);
	}
	
	
	private void setListeners()
	{
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);
		mListView_Bulletins.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// position indexes mBulletinList, which forList takes from the adapter's source
				// list. The game name is sent as a separate "gamename" extra next to the bundle.
				Intent intent=new Intent(mActivity,BulletinDetailActivity.class);
				Bundle bundle=new Bundle();
				//通告
				mBulletinList.get(position).toBundle(bundle, "bulletin");
				//比赛名称
				intent.putExtra("gamename",mGame.name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * The bundle is read only while mGame is null; onCreate takes a game in the extras first.
	 */
	private void parse()
	{
		//Game
		if(mGame==null)
		{
			Intent intent=getIntent();
			if(intent!=null)
			{
				Bundle bundle=intent.getExtras();
				if(bundle!=null)
				{
					//比赛
					mGame=Game.createFromBundle(bundle, "game");
				}
			}
			
			if(mGame==null)
			{
				finish();
				return;
			}
		}
	}

	
	
	/**
	 * The none view left by an earlier failure is removed first, so it is never added twice.
	 */
	private void onLoad()
	{
		//移除NoneView
		if(mRelativeLayout_Whole.indexOfChild(mNoneView)!=-1)
		{
			mRelativeLayout_Whole.removeView(mNoneView);
		}
		
		RequestBulletins requestBulletins=new RequestBulletins();
		
		requestBulletins.mGameId = mGame.id;
		
		mLoad.load(requestBulletins, new ICallback() {
			
			@Override
			public void callback(boolean ifSuccess, String result) 
			{
				if(ifSuccess==true)
				{
					try
					{
						List<Bulletin> bulletinList = new ArrayList<Bulletin>();

						JSONObject obj = new JSONObject(result);
						JSONArray array = obj.optJSONArray("bulletinList");
						// A missing "bulletinList" key gives length 0 and an empty list, which
						// counts as a failure below.
						int length = array==null ? 0 : array.length();
						for (int i = 0; i < length; i++) 
						{
							Bulletin bulletin = Bulletin.createFromJson(array.optJSONObject( i));
							
							bulletinList.add(bulletin);
						}
						//如果完成判断是否为1条通告
						if(judgeOnlyOne()==true)
						{
							return;
						}
						
						if(bulletinList==null||bulletinList.isEmpty())
						{
							ifSuccess=false;
						}
						else
						{
							setAdapter(1000, bulletinList);
						}
					}
					catch(JSONException e)
					{
						LocalLog.e(TAG, "load.callback(),exception", e);
						ifSuccess=false;
					}
				}
				
				// Reached after a failed request, a JSONException or an empty list.
				if(ifSuccess==false)
				{
					//显示NoneView
					mRelativeLayout_Whole.addView(mNoneView,1);//注意位置1
				}
				
			}
		});
	}
	
	
	/**
	 * Both branches build the same BulletinAdapter; the code only changes what forList does. For
	 * any code other than 1002, mBulletinList is taken from the adapter's source list, which item
	 * clicks rely on. Every caller here passes 1000.
	 */
	private void setAdapter(int CallBack,List<Bulletin> list)
	{
		if(CallBack==1002)
		{
			BulletinAdapter mBulletinAdapter=new BulletinAdapter(mActivity, list);
			mListView_Bulletins.setAdapter(mBulletinAdapter);
		}
		else
		{
			BulletinAdapter mBulletinAdapter=new BulletinAdapter(mActivity, list);
			mListView_Bulletins.setAdapter(mBulletinAdapter);
		}
		forList(CallBack);
	}
	
	private void forList(int callBack)
	{
		if(callBack!=1002)
		{
			BulletinAdapter mBulletinAdapter=(BulletinAdapter)mListView_Bulletins.getAdapter();
			mBulletinList=mBulletinAdapter.getSrcList();
		}
	}
		
	
	@Override
	protected void onStart() 
	{
		
		super.onStart();
	}

	
	@Override
	public void onClick(View v) 
	{
		if(v==mImageView_Back)
		{
			onBackPressed();
		}
		
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
