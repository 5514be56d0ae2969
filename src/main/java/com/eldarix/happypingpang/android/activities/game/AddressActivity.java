/*
 * Shows where a game is held: parse reads a DiliverInfo from the launching intent's "diliver_info"
 * extra and fills the address, contact and note texts, while init sets up a Baidu map, asks
 * LocationHelper for the device position and searches the map for the arena. The map engine is
 * started in onCreate before setContentView inflates the MapView. The MapView's lifecycle is
 * forwarded from onPause, onResume, onDestroy and the save and restore callbacks.
 * mMyLocationOverlay is shared: the location callback adds the device marker to it, and
 * SearchPoint is handed the same overlay. Tapping the note text hides the note panel and offers to
 * dial the contact's phone.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.SearchPoint;
import com.eldarix.happypingpang.android.activities.utils.BaiduMap;
import com.eldarix.happypingpang.android.activities.utils.CustomPoiOverlay;
import com.eldarix.happypingpang.oldandroid.activities.utils.FooterLink;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.LocationHelper;

import java.util.List;

/**
 * 比赛地点详情Activity
 * 包括地址框，比赛名，联系人和电话等信息 
 */
public class AddressActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = "AddressActivity";
	
	private Activity mActivity;
	private BaiduMap mBaiduMap;
	private ImageView mImageView_Back,
					  mImageView_Search;
	private TextView mTextView_Address,		//详细地点
					 mTextView_Contact,		//联系人和电话(主界面)
					 mTextView_Title,		//标题
					 mTextView_Note;		//联系人和电话(提示框)
	private LinearLayout mLinearLayout_Note;
	private MapView mMapView;				//地图
	private MapController mMapController=null;
	private MKMapViewListener mMapListener = null;//地图事件监听器
	
	private FooterLink mFooterLink;
	
	private LocationHelper mLocationHelper;
	private Location mMyLocation;
	private CustomPoiOverlay mMyLocationOverlay=null;
	
	private DiliverInfo mDiliverInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mActivity=this;
		mBaiduMap=new BaiduMap();
		// The engine manager is initialized with the application context before setContentView so
		// that it exists when the layout inflates the MapView; its mBMapManager is later passed to
		// regMapViewListener and destroyed in onDestroy.
		mBaiduMap.initEngineManager(mActivity.getApplicationContext());
		setContentView(R.layout.address);
		init();
	}
	
	
	/**
	 * Order matters here: findViews must run first because initMapView, parse and setListeners use
	 * its views, and initMapView must run before regMapViewListener because it creates
	 * mMapListener. If parse leaves mDiliverInfo null, the activity is already finishing and the
	 * venue search is skipped, though the location request has already been sent.
	 */
	private void init()
	{
		findViews();
		initMapView();
		
		mMapController = mMapView.getController();
		mMapView.regMapViewListener(mBaiduMap.mBMapManager, mMapListener);
		mMapView.refresh();
		
		//定位
		mLocationHelper=new LocationHelper(mActivity);
		mLocationHelper.setIfLocationDetail(false);
		mLocationHelper.setIfShowProgress(false);
		// Coordinates are turned into the integer microdegrees GeoPoint takes by multiplying by
		// 1E6 and truncating, so a latitude of 30.5 becomes 30500000.
		mLocationHelper.find(new LocationHelper.ICallBack()
		{
			@Override
			public void callback(Location location)
			{
				if (location != null)
				{
					Drawable mark = getResources().getDrawable(
							R.drawable.icon_mylocation_inmap);
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					MKPoiInfo poiInfo = new MKPoiInfo();					
					poiInfo.pt = point;
					mMyLocationOverlay.addPoint(poiInfo, mark, false);
					
					// The overlay is removed before it is added, so it stays in the map's overlay
					// list once however many fixes arrive.
					List<Overlay> overlays = mMapView.getOverlays();
					if (overlays.contains(mMyLocationOverlay)) {
						overlays.remove(mMyLocationOverlay);
					}

					overlays.add(mMyLocationOverlay);
					mMapView.refresh();
					
					// The fix is kept so that onResume can show the popup again.
					mMyLocation = location;
					
					mMapController.animateTo(new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6)));
					showMyLocationPop(location);
					
					
				}
				
			}
		});
		
		
		setListeners();
		
		
		parse();
		if(mDiliverInfo==null)
		{
			return;
		}
		//在比赛名称下方显示封装着地址基本信息的按钮
		mFooterLink=new FooterLink(mActivity,mDiliverInfo.gameId,mDiliverInfo.gameName,mDiliverInfo.regionTextShort);
		//比赛名称
		String title=mDiliverInfo.contestName;
		if(title!=null&& title.length()>0)
		{
			mTextView_Title.setText(title);
		}
		
		
		//在图中搜索场馆
		Drawable mark = getResources().getDrawable(R.drawable.icon_mylocation_inmap);
		mMyLocationOverlay = new CustomPoiOverlay(mark, mActivity, mMapView);
		SearchPoint searchPoint = new SearchPoint(mBaiduMap, mMapView, mActivity, mMyLocationOverlay);
		
		// A lazy match strips every (...), {...}, [...] and full-width （...） group, so "Sports
		// Hall (East Gate)" becomes "Sports Hall " with the trailing space kept. The region text
		// is searched together with this key.
		String key =  mDiliverInfo.arena.replaceAll("\\(.*?\\)|\\{.*?\\}|\\[.*?\\]|\\（.*?\\）", ""); //去括号 
		
		LocalLog.i(TAG, "******  area = "+key);
		searchPoint.search(mDiliverInfo.regionText, key);
	}

	/**
	 * The address joins region and arena with the R.string.space text. Contact and phone are
	 * joined the same way for the main view and split by a newline for the note panel.
	 * mDiliverInfo is set only after all three texts are filled; without an intent or extras it
	 * stays null and the activity finishes.
	 */
	private void parse() {
		
		Intent intent=getIntent();
		if(intent!=null)
		{
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				//配送和地址信息
				DiliverInfo diliverInfo=DiliverInfo.createFromBundle(bundle, "diliver_info");
				
				String space=getResources().getString(R.string.space);//多留一格空间给换行
				
				//地址
				String tvAddressText=diliverInfo.regionText+space+diliverInfo.arena;
				mTextView_Address.setText(tvAddressText);
				
				//联系人和电话
				String tvContactPhoneText=getResources().getString(R.string.text_contact)+diliverInfo.contact
						+space+getResources().getString(R.string.text_phone)+diliverInfo.phone;
				
				mTextView_Contact.setText(tvContactPhoneText);
				
				//联系人、电话
				String tvNoteText=getResources().getString(R.string.text_contact)+diliverInfo.contact+"\n"
						+getResources().getString(R.string.text_phone)+diliverInfo.phone;
				mTextView_Note.setText(tvNoteText);
				
				mDiliverInfo=diliverInfo;
				
			}
		}
		
		if(mDiliverInfo==null)
		{
			finish();
			return;
		}
	}

	/**
	 * Each call builds a new PopupOverlay and shows the background bitmap at the location, raised
	 * by the pop_marker_yoffset_inmap dimension. A null location, as in onResume before any fix,
	 * does nothing.
	 */
	private void showMyLocationPop(final Location location) {
		if (location != null) {
			PopupOverlay pop = new PopupOverlay(mMapView,new PopupClickListener() {

				@Override
				public void onClickedPopup(int arg0) {
					Toast.makeText(mActivity, "我在这里,"+"arg0 = "+arg0, Toast.LENGTH_SHORT).show();
				}
			});

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pop_inmap_bkg);
			GeoPoint p = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));

			int yOffset = (int) getResources().getDimension(R.dimen.pop_marker_yoffset_inmap);
			
			pop.showPopup(bmp, p, yOffset);
		}
	}
	
	
	/**
	 * The map starts at zoom 14 with clicks and built-in zoom controls on. The listener reacts
	 * only to taps on map POIs, toasting their text; its other callbacks are empty.
	 */
	private void initMapView()
	{
		mMapView.setLongClickable(true);
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		mMapListener = new MKMapViewListener()
		{
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) 
			{
				if(mapPoiInfo!=null)
				{
					String title = "";
					title = mapPoiInfo.strText;
					Toast.makeText(mActivity,title,Toast.LENGTH_SHORT).show();
				}
			}

			
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
			
			@Override
			public void onMapAnimationFinish() {
			}

		};
	}

	
	/**
	 * Besides looking up views, this sets the default title, which init replaces with the contest
	 * name when there is one. It hides the search icon while keeping its space and starts with the
	 * note panel gone.
	 */
	private void findViews()
	{
		mMapView=(MapView) findViewById(R.id.bmapView);
		
		mTextView_Address=(TextView) findViewById(R.id.tv_address);
		
		mTextView_Contact=(TextView) findViewById(R.id.tv_contact);
		
		mTextView_Title=(TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.tab_game_address);
		mTextView_Title.setSelected(true);
		
		mImageView_Back=(ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search=(ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.INVISIBLE);
		
		mLinearLayout_Note=(LinearLayout) findViewById(R.id.linear_note);
		mLinearLayout_Note.setVisibility(View.GONE);
		
		mTextView_Note=(TextView) findViewById(R.id.tv_note);
	}
	
	
	private void setListeners()
	{
		mImageView_Back.setOnClickListener(this);
		mTextView_Note.setOnClickListener(this);
		mLinearLayout_Note.setOnClickListener(this);
	}
	
	
	@Override
	protected void onStart() 
	{
		
		super.onStart();
	}


	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		showMyLocationPop(mMyLocation);//location有可能为空
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// Location updates stop and the MapView is destroyed before the shared engine manager; the
		// manager is nulled so that the check skips a second destroy.
		mLocationHelper.onStop();
		mMapView.destroy();
        if(mBaiduMap.mBMapManager!=null)
        {
        	mBaiduMap.mBMapManager.destroy();
        	mBaiduMap.mBMapManager=null;
        }
		super.onDestroy();
	}
	
	
	public void setNoteVisibility(int visibility)
	{
		
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // The map's state is saved in the same bundle as the activity's and restored from it
        // below.
        mMapView.onSaveInstanceState(outState);  
    }  
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        mMapView.onRestoreInstanceState(savedInstanceState);  
    }  

	/**
	 * A tap on the panel background only hides it, while a tap on its text also opens the call
	 * dialog.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v==mImageView_Back)
		{
			onBackPressed();
		}
		else if(v==mTextView_Note)
		{
			//隐藏提示框，弹出拨打电话对话框
			mLinearLayout_Note.setVisibility(View.GONE);
			showCallDialog();
		}
		else if(v==mLinearLayout_Note)
		{
			mLinearLayout_Note.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Makes the contact note panel visible; onClick hides it again.
	 */
	public void showNote() {
		mLinearLayout_Note.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The contact is the title. Only the positive button dials, through CommonIntent.phoneDial
	 * with the stored phone; cancel has a null listener and just closes the dialog.
	 */
	private void showCallDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
		builder.setTitle(mDiliverInfo.contact);
		String tvMessage="是否拨打电话 ："+mDiliverInfo.phone+"  联系 "+mDiliverInfo.contact;
		builder.setMessage(tvMessage);
		
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent=CommonIntent.phoneDial("拨打电话", mDiliverInfo.phone);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
		
	}
}
