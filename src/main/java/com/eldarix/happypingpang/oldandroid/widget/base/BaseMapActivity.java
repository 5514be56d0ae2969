/*
 * Hosts a map screen that shows at most one marker and can place it from a passed point, a
 * location fix or subclass code. `onCreate` inflates the layout, finds the views and wires the
 * back button and the subclass title bar. It then sets up the map, reads the launch extras and,
 * unless told not to, starts the location client. The first accepted fix goes to
 * `onReceiveLocationImpl` and stops the client. Map taps go to `onMapClickImpl`. Subclasses
 * override those two hooks. `addOverLay` keeps `mPoint` equal to the marker shown. Resume, pause
 * and destroy are forwarded to the `MapView`.
 */
package com.eldarix.happypingpang.oldandroid.widget.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

public abstract class BaseMapActivity extends Activity{
    private TitleBarView titleBarView;
    private MapView mapView;

    protected BaiduMap mMap;

    private LocationClient mLocClient;

    /**
     * Replaced by the "location" extra in `parseIntent`; the default of true means a launch
     * without that extra starts locating.
     */
    private boolean needLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_map_edit);
        initViews();
        initListeners();
        initMapView();

        // Must follow `initViews`, because `addOverLay` needs `mMap`, and precede the check below,
        // because it sets `needLocation`.
        parseIntent(getIntent());

        if (needLocation) {
            locationAddress();
        }
    }

    private void parseIntent(Intent intent) {
        needLocation = intent.getBooleanExtra("location", true);
        Parcelable point = intent.getParcelableExtra("point");
        if (point != null) {
            addOverLay(mMap, (LatLng)point);
        }
    }

    /**
     * Launches without a preset marker point.
     */
    public static void LaunchMapActivity(Context ctx, Class<?> clazz, boolean needLocation){
        LaunchMapActivity(ctx,clazz,needLocation,null);
    }

    /**
     * The extra keys match those read in `parseIntent`, and `clazz` is the concrete subclass to
     * start.
     */
    public static void LaunchMapActivity(Context ctx, Class<?> clazz, boolean needLocation, LatLng point){
        Intent intent = new Intent(ctx,clazz);
        intent.putExtra("location", needLocation);
        // With a null point no "point" extra is added, so `parseIntent` places no marker.
        if(point != null) intent.putExtra("point", point);
        ctx.startActivity(intent);
    }

    protected void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.widget_map_edit_titleBar);
        mapView = (MapView) findViewById(R.id.widget_map_edit_mapView);
        mMap = mapView.getMap();
    }
    /**
     * Default handling of a fix only moves the marker to its coordinates; subclasses extend this
     * with address data.
     */
    protected void onReceiveLocationImpl(BDLocation location) {
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        addOverLay(mMap, point);
    }
    private void locationAddress() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null callback result is dropped without stopping the client.
                if (location == null) {
                    return;
                }
                // only successful location results are accepted
                switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeCacheLocation:
                    case BDLocation.TypeOffLineLocation:
                    case BDLocation.TypeNetWorkLocation:
                        onReceiveLocationImpl(location);
                        // Stopping after the first accepted fix places the marker once. Results of
                        // any type not listed are ignored while the client stays started with the
                        // 5000 ms scan span.
                        mLocClient.stop();
                        break;
                }
            }

        });

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        mLocClient.setLocOption(option);
        mLocClient.start();

    }
    private void initListeners() {
        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the back button is set, so a subclass receives a title bar that already
        // closes the activity.
        initTitleBar(titleBarView);
    }
    protected abstract void initTitleBar(TitleBarView titleBar);
    private void initMapView() {
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starts at zoom level 16; `addOverLay` later recenters without changing the zoom.
        mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                onMapClickImpl(point);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI taps are not passed to `onMapClickImpl`; only plain map taps are.
                return false;
            }
        });

    }

    /**
     * Last point given to `addOverLay`, i.e. the position of the marker currently shown; null
     * until one is placed.
     */
    protected LatLng mPoint;
    protected void addOverLay(BaiduMap baiduMap, LatLng point) {
        mPoint = point;
        // Clearing all overlays first is what keeps the map to a single marker.
        baiduMap.clear();
        BitmapDescriptor bit = BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation_inmap);
        OverlayOptions options = new MarkerOptions().position(point).icon(bit);
        baiduMap.addOverlay(options);
        // Centers the map on the new marker.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * No-op by default, so in this class a tap does not move the marker.
     */
    protected void onMapClickImpl(LatLng point){

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The `MapView` needs these lifecycle calls forwarded to pause and resume its rendering.
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }



    @Override
    protected void onDestroy() {
        // `mLocClient` is null when locating was turned off by the launch intent, so only a
        // started client is stopped.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
        mapView.onDestroy();
    }
}
