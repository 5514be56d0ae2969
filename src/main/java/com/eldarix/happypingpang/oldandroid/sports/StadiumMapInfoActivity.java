/*
 * Shows one stadium on a Baidu map. The stadium arrives as a serializable intent extra; its name
 * and address fill two text views, and its location string becomes a point that gets a marker and
 * centres the map. onCreate must set up the views before the map, because initMapView uses the
 * BaiduMap that initViews takes from the MapView. The MapView is passed the activity's resume,
 * pause and destroy calls.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

public class StadiumMapInfoActivity extends Activity {
	/**
	 * Intent extra key for the StadiumBean. If the extra is absent, the screen closes at once.
	 */
	public static final String ARGS_STADIUM = "stadium";
	private StadiumBean bean;

	protected String city;

	protected TextView spaceName;
	protected TextView spaceDetail;
	private BaiduMap mMap;
	private Load mLoad;
	private MapView mapView;
	private LocationClient mLocClient;
	protected LatLng mPoint;

	//标题
	private TitleBarView title;

	private View.OnClickListener titltListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.cancel) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_activity_stadium_map_info);

		bean = (StadiumBean) getIntent().getSerializableExtra(ARGS_STADIUM);
		// Calling finish() inside onCreate skips onResume and onPause, so mapView is never used
		// there while still null.
		if (bean == null) {
			finish();
			return;
		}

		initTitleBar();
		initViews();
		initMapView();
	}

	private void initViews(){
		spaceName = (TextView) findViewById(R.id.widget_map_edit_space_name);
		spaceDetail = (TextView) findViewById(R.id.widget_map_edit_space_detail);

		mapView = (MapView) findViewById(R.id.widget_map_edit_mapView);
		mMap = mapView.getMap();

		spaceName.setText(bean.name);
		spaceDetail.setText(bean.address);

	}

	protected void initTitleBar() {
		title = (TitleBarView) findViewById(R.id.stadium_map_titleBar);
		title.setTitle("球馆位置");
		title.setCancel(R.drawable.btn_back, titltListener);
	}

	private void initMapView() {
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The zoom is set first, so the later move to the marker changes only the centre.
		mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));

		// location is stored as "longitude,latitude"
		String [] location = bean.location.split(",");
		// For "120.5,30.2", index 0 is longitude 120.5 and index 1 is latitude 30.2. Index 1 goes
		// first because LatLng takes latitude first.
		addOverLay(new LatLng(Double.valueOf(location[1]), Double.valueOf(location[0])));
	}

	private void addOverLay(LatLng point) {
		mPoint = point;
		// Clearing first keeps just one marker on the map.
		mMap.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation_inmap);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		.position(point)
		.icon(bitmap);
		//在地图上添加Marker，并显示
		mMap.addOverlay(option);
		mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mapView is still null when onCreate returned early.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}	
}
