/*
 * Lets the user pick an activity location on a Baidu map and returns it to the caller as a
 * StadiumBean. The location can be their own position, the address under the map centre, or a
 * venue from a nearby POI list. The first usable location fix, a reverse-geocoded map centre after
 * a drag, or a tap on the locate button each set rankFirstStadium and stadiumPoint, then start a
 * city POI search. The POI listener fills stadiumsNearby, and refreshStadiums puts those results
 * behind rankFirstStadium in showedStadiums, which the adapter renders. Row taps change the shared
 * stadiumPoint, and submit sends it back under "stadium".
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.venue.VenueApplyActivity;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.ArrayList;

public class SelectLocationActivity extends Activity implements View.OnClickListener{
    private static final String TAG = SelectLocationActivity.class.getSimpleName();
    private MapView mapView;
    private BaiduMap mMap;
    private EditText search;
    private Button addBtn;
    private Button switchBtn;
    private Load mLoad;
    /**
     * Map centre after the last drag. It is also set from the first fix and by addOverLay, and is
     * nulled while a reverse geocode is pending.
     */
    private LatLng mPoint;
    /**
     * Coordinates of the first accepted location fix. It stays null until then, and the locate
     * button does nothing while it is null.
     */
    private LatLng pointnow;
    /**
     * The currently chosen place, which the submit button sends back. When it is null, submit just
     * finishes with no result.
     */
    private StadiumBean stadiumPoint;
    private BDLocation locationPoint;
    /**
     * First accepted location fix. Once it is set, later callbacks from the location client are
     * ignored.
     */
    private BDLocation locationNow;
    /**
     * Entry pinned as row 0 of the list: either the current position or the reverse-geocoded map
     * centre. While it is null, refreshStadiums shows no list.
     */
    private StadiumBean rankFirstStadium;

    private ListView stadiumsList;
    private StadiumAdapter adapter;
    /**
     * Raw results of the latest POI search, rebuilt from scratch on each result.
     */
    private ArrayList<StadiumBean> stadiumsNearby = new ArrayList<StadiumBean>();
    /**
     * Exactly what the adapter shows: rankFirstStadium followed by stadiumsNearby.
     */
    private ArrayList<StadiumBean> showedStadiums = new ArrayList<StadiumBean>();
    /**
     * Built from the first location fix and reused whenever the locate button is tapped.
     */
    private StadiumBean stadiumNow;

    private LocationClient mLocClient;
    private PoiSearch mPoiSearch;
    /**
     * Row that shows the check mark. It is reset to 0 whenever a new first entry is chosen,
     * because row 0 then matches stadiumPoint.
     */
    private int selectedPosition = 0;

    private AdapterView.OnItemClickListener onListItemClickLister = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectLocationActivity.this.selectedPosition = position;
            adapter.notifyDataSetChanged();
            stadiumPoint = showedStadiums.get(position);
            // Locations are stored as "longitude,latitude", so index 1 is the latitude and index 0
            // the longitude for LatLng; for example "116.40,39.91" gives LatLng(39.91, 116.40).
            // Panning here is not a touch, so onActionUp does not run and the list is not rebuilt.
            String[] locs = stadiumPoint.location.split(",");
            LatLng point = new LatLng(Double.valueOf(locs[1]), Double.valueOf(locs[0]));
            mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        }
    };
    private TitleBarView title;
    private android.view.View.OnClickListener titltListener = new android.view.View.OnClickListener(){
        @Override
        public void onClick(final View v) {
            if( v.getId() == R.id.cancel ){
                finish();
            }
            else if( v.getId() == R.id.submit ){
                // If nothing is picked yet (no fix, or a geocode is pending or failed), the screen
                // closes without setting a result, so the caller sees RESULT_CANCELED.
                if( stadiumPoint == null ) {
                    finish();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("stadium", stadiumPoint);
                // A zero id adds stadiumtype = 1 alongside the bean; a non-zero id sends the bean
                // alone.
                if(stadiumPoint.id == 0){
                    intent.putExtra("stadiumtype", 1);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };
    private ProgressBar progress;

    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        public void onGetPoiResult(PoiResult result) {
            //获取POI检索结果
            stadiumsNearby.clear();
            // Each POI becomes a bean in the same "longitude,latitude" form used elsewhere, with
            // region resolved to a city code from the POI's city name. A null result leaves the
            // list empty.
            if(result != null && result.getAllPoi() != null){
                for( PoiInfo poi : result.getAllPoi() ){
                    StadiumBean sb = new StadiumBean();
                    sb.name = poi.name;
                    sb.location = poi.location.longitude+","+poi.location.latitude;
                    sb.address = poi.address;
                    sb.region = DialogCityDB.getCityCode(SelectLocationActivity.this, poi.city);
                    stadiumsNearby.add(sb);
                }
            }
            // The progress bar is hidden and the list rebuilt even on an empty result;
            // refreshStadiums then decides whether anything shows.
            progress.setVisibility(View.GONE);
            refreshStadiums();
        }
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialised before setContentView inflates the layout that holds
        // the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.sport_activity_select_location);
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        title = (TitleBarView)findViewById(R.id.sport_detail_titleBar);
        title.setTitle("活动地点");
        title.setCancel(R.drawable.btn_back, titltListener);
        title.setSubmit("完成", titltListener);
        title.setSubmit(getResources().getColor(R.color.white));
        addBtn = (Button) findViewById(R.id.empty_view_add);
        switchBtn = (Button) findViewById(R.id.empty_viwe_switch);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), VenueApplyActivity.class);
                startActivity(i);
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the user returns from CitySelectActivity, onResume re-runs the search for
                // the chosen city.
                Intent i = new Intent(v.getContext(), CitySelectActivity.class);
                v.getContext().startActivity(i);
            }
        });
        mapView = (MapView) findViewById(R.id.map_view);
        mMap = mapView.getMap();
        initMapView();
        search = (EditText) findViewById(R.id.search_display);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key searches in the selected city when its state is not "0", and
                // otherwise in the city of the first fix. Empty text falls back to the default
                // keyword of searchInCity(String). With neither city available, nothing is
                // searched, but the key is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSystemKeyBoard(v.getContext(), search);
                    CitySelectActivity.City city = GlobalBataUtil.getSelectCity(SelectLocationActivity.this);
                    if(city != null && !city.state.equals("0")){
                        if(TextUtils.isEmpty(search.getText()))
                            searchInCity(city.name);
                        else
                            searchInCity(city.name, search.getText().toString());
                    }else if(locationNow != null){
                        if(TextUtils.isEmpty(search.getText()))
                            searchInCity(locationNow.getCity());
                        else
                            searchInCity(locationNow.getCity(), search.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_location_now).setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The progress bar stays visible until the first POI result or a failed geocode hides it.
        progress.setVisibility(View.VISIBLE);
        stadiumsList = (ListView) findViewById(R.id.list);
        adapter = new StadiumAdapter();
        stadiumsList.setAdapter(adapter);
        stadiumsList.setOnItemClickListener(onListItemClickLister);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.search_display){
            Intent i = new Intent(this, SearchStadiumActivity.class);
            // Request code 1 is the one onActivityResult checks for before forwarding.
            startActivityForResult(i, 1);
        }else if(id == R.id.iv_location_now){
            // The tap is ignored until a fix has been accepted.
            if(locationNow == null || pointnow == null)
                return;
            // Restores the current position as both the selection and row 0, then re-searches its
            // city. The old rows stay on screen until the new POI result arrives.
            stadiumPoint = stadiumNow;
            rankFirstStadium = stadiumPoint;
            selectedPosition = 0;
            mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pointnow));
            stadiumsNearby.clear();
            progress.setProgress(0);
            searchInCity(locationNow.getCity());
        }
    }

    private LatLng castLatLan(String location) {
        String[] locs = stadiumPoint.location.split(",");
        return new LatLng(Double.valueOf(locs[1]), Double.valueOf(locs[0]));
    }

    private void initMapView() {
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置地图显示的缩放比例

        mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        // Only the finger lift counts, and it is the map centre at that moment, not the touch
        // point, that gets reverse-geocoded.
        mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPoint = mMap.getMapStatus().target;
                    onActionUp(mPoint);
                }
            }
        });
        // 定位初始化
        mLocClient = new LocationClient(this);
        // Accepts only GPS, cache, offline or network fixes. The first such fix seeds the
        // current-position state, marks it on the map, starts a POI search in its city and stops
        // the client. Any callbacks still delivered after that are dropped by the locationNow
        // guard.
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (locationNow != null)
                    return;
                if (location != null) {
                    int locType = location.getLocType();
                    if (locType == BDLocation.TypeGpsLocation// GPS定位结果
                            || locType == BDLocation.TypeCacheLocation// 缓存定位结果
                            || locType == BDLocation.TypeOffLineLocation // 离线定位结果
                            || locType == BDLocation.TypeNetWorkLocation// 网络定位结果
                            ) {
                        pointnow = new LatLng(location.getLatitude(), location.getLongitude());
                        locationNow = location;
                        stadiumNow = new StadiumBean();
                        stadiumNow.address = location.getAddrStr();
                        stadiumNow.name= location.getAddrStr();
                        stadiumNow.region = DialogCityDB.getCityCode(SelectLocationActivity.this, location.getCity());
                        stadiumNow.location = location.getLongitude()+","+location.getLatitude();
                        addOverLay(mMap, pointnow, pointnow);
                        rankFirstStadium = stadiumNow;
                        mPoint = pointnow;
                        locationPoint = locationNow;
                        stadiumPoint = stadiumNow;
                        searchInCity(location.getCity());
                        mLocClient.stop();
                        return;
                    } else {
                        CitySelectActivity.City dbCity = GlobalBataUtil.getSelectCity(SelectLocationActivity.this);
                        Long regionId = Long.valueOf(0);
                        if(dbCity != null){
                            regionId = Long.valueOf(GlobalBataUtil.getSelectCity(SelectLocationActivity.this).region);
                        }
                        // A fix of any other type hides the locate button, since there is no
                        // current position to return to. The client is stopped in every branch.
                        findViewById(R.id.iv_location_now).setVisibility(View.GONE);
                    }
                    mLocClient.stop();
                }else{
                    mLocClient.stop();
                }
            }
        });
        // Results from every searchInCity call come back through poiListener.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this.poiListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        mLocClient.setLocOption(option);
        // Fixes arrive asynchronously after start; until the first one, stadiumPoint is null.
        mLocClient.start();
        mapView.showZoomControls(false);
    }
    /**
     * The parameter shadows the field. The field is nulled so nothing stale is submitted while the
     * lookup runs, and the callback restores it from the captured parameter.
     */
    private void onActionUp(LatLng mPoint) {
        // Clears every list and the selection first, so no previous venue can be shown or
        // submitted while the new address is resolved.
        selectedPosition = 0;
        progress.setVisibility(View.VISIBLE);
        stadiumPoint = null;
        this.mPoint = null;
        locationPoint = null;
        stadiumsNearby.clear();
        showedStadiums.clear();
        rankFirstStadium = null;
        adapter.notifyDataSetChanged();
        searchLocation(mPoint, new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                SelectLocationActivity.this.mPoint = mPoint;
                // A failed lookup leaves stadiumPoint and rankFirstStadium null, so the list stays
                // empty and submit closes without a result.
                if(result == null || result.getAddressDetail() == null || result.getLocation() == null){
                    progress.setVisibility(View.GONE);
                    return;
                }
                // The address doubles as the name, which is why the adapter hides the address on
                // row 0.
                stadiumPoint = new StadiumBean();
                stadiumPoint.address = result.getAddress();
                stadiumPoint.name = result.getAddress();
                stadiumPoint.region = DialogCityDB.getCityCode(SelectLocationActivity.this, result.getAddressDetail().city);
                stadiumPoint.location = result.getLocation().longitude+","+result.getLocation().latitude;
                rankFirstStadium = stadiumPoint;
                searchInCity(result.getAddressDetail().city);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void searchInCity(String cityName) {
        searchInCity(cityName, "场馆");
    }

    private void searchInCity(String cityName, String search) {
        // A null city or keyword skips the search, leaving the progress bar and the list as they
        // are.
        if(cityName == null || search == null)
            return;
        // Integer.MAX_VALUE as the page capacity asks for all matches in a single page, since only
        // one page is ever requested.
        PoiCitySearchOption citySearch = new PoiCitySearchOption()
                .city(cityName)
                .keyword(search)
                .pageCapacity(Integer.MAX_VALUE);
        mPoiSearch.searchInCity(citySearch);
    }

    private void searchLocation(LatLng mPoint, OnGetGeoCoderResultListener listener) {
        // Creates a new GeoCoder per call, and its answer goes only to the given listener.
        GeoCoder mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(mPoint));
    }

    /**
     * 地图上绘制覆盖物
     *
     * @param mMap
     * @param loc
     */
    private void addOverLay(BaiduMap mMap, LatLng mPoint, LatLng loc) {
        // Sets the field mPoint and clears all overlays before adding the marker, so this method
        // leaves at most one marker on the map.
        this.mPoint = mPoint;
        mMap.clear();
        if (loc != null) {
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_dqdw_);
            MarkerOptions ooA = new MarkerOptions().position(loc).icon(bdA);
            mMap.addOverlay(ooA);
        }
        mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A stadium picked in SearchStadiumActivity is this screen's answer as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Forwards the returned intent unchanged, so the caller gets SearchStadiumActivity's
            // extras rather than ones built here.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs resume, pause and destroy forwarded from the activity lifecycle.
        mapView.onResume();
        // Every resume with a selected city whose state is not "0" repeats the search; this is how
        // a choice made in CitySelectActivity takes effect.
        CitySelectActivity.City city = GlobalBataUtil.getSelectCity(SelectLocationActivity.this);
        if(city != null && !city.state.equals("0")){
            if(TextUtils.isEmpty(search.getText()))
                searchInCity(city.name);
            else
                searchInCity(city.name, search.getText().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Renders showedStadiums. Row clicks read that list directly rather than going through
     * getItem, which returns null.
     */
    class StadiumAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            Log.i("SelectionLocation", "----"+(stadiumNow != null)+"/"+stadiumsNearby.size());
            return showedStadiums.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.sport_listitem_location, null);
                holder = new ViewHolder();
                holder.address = (TextView) convertView.findViewById(R.id.tvaddress);
                holder.title = (TextView) convertView.findViewById(R.id.tvtitle);
                holder.tvhint = (TextView) convertView.findViewById(R.id.tvhint);
                holder.select = (ImageView) convertView.findViewById(R.id.ivselect);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row at selectedPosition shows the check mark.
            holder.select.setVisibility(position==selectedPosition?View.VISIBLE:View.GONE);
            // Row 0 hides its address while rankFirstStadium is set, because that entry's name is
            // its address. The hint is hidden in both branches.
            if(rankFirstStadium != null && position == 0) {
                holder.tvhint.setVisibility(View.GONE);
                holder.address.setVisibility(View.GONE);
            } else {
                holder.tvhint.setVisibility(View.GONE);
                holder.address.setVisibility(View.VISIBLE);
            }

            holder.title.setText(showedStadiums.get(position).name);
            holder.address.setText(showedStadiums.get(position).address);
            return convertView;
        }

    }
    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView title;
        TextView address;
        ImageView select;
        TextView tvhint;
    }

    /**
     * Builds row 0 followed by the POI results. For example, the current position plus 3 venues
     * gives 4 rows. With 0 venues the list is emptied entirely, first entry included, and the
     * empty view appears.
     */
    private void refreshStadiums() {
        showedStadiums.clear();
        if(rankFirstStadium != null) {
            showedStadiums.add(rankFirstStadium);
            if(stadiumsNearby != null && stadiumsNearby.size() != 0)
                showedStadiums.addAll(stadiumsNearby);
            else
                showedStadiums.clear();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
                stadiumsList.setEmptyView(findViewById(R.id.empty_view));
            }
            return;
        }
        // No first entry means there was neither a location fix nor a geocoded centre, so the
        // toast asks for location access.
        Toast.makeText(this, "请允许快乐乒乓访问地理位置信息", Toast.LENGTH_SHORT).show();
    }
}
