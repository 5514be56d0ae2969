/*
 * Drives the energy screen: it shows the user's coin balance, today's activity record, product
 * lists and pop-up notices, and runs a Bluetooth LE sync from a paddle device to the server. Data
 * loads start in onCreateView (pop ad, then notice, and the top-friend avatar) and again in
 * onResume (coins, today's record, two product lists). A sync is a chain driven by gotoSyncStep:
 * SYNCING binds BluetoothLeService, the service callback stores the raw reading and moves to
 * CALCING, CALCING uploads it through doDataSync, and the upload result refreshes the record and
 * coins and moves to SUCCESS or ERROR. From SUCCESS or ERROR the screen returns to idle after 3
 * seconds. mHandler, step, isSync and lastSucceedTime are the shared state that keeps these
 * callbacks in order.
 */
package com.eldarix.happypingpang.android.energy;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.bluetooth.BluetoothLeService;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.energy.bean.DataSyncBean;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdPhoto;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyBean;
import com.eldarix.happypingpang.android.energy.bean.EnergyBeanResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyCoinResponse;
import com.eldarix.happypingpang.android.energy.bean.EnergyDataSyncParams;
import com.eldarix.happypingpang.android.energy.bean.EnergyUserIdParams;
import com.eldarix.happypingpang.android.energy.bean.InstantProduct;
import com.eldarix.happypingpang.android.energy.bean.Product;
import com.eldarix.happypingpang.android.energy.bean.ProductResponse;
import com.eldarix.happypingpang.android.energy.bean.TimeSyncResponse;
import com.eldarix.happypingpang.android.energy.bean.TopCompanyResponse;
import com.eldarix.happypingpang.android.energy.bean.TopFriend;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnergyFragment extends Fragment implements View.OnClickListener, ADViewPage.onCacheLoaderListener {

    /**
     * Handler message that steps the coin counter animation; arg1 is the current start value and
     * arg2 the target.
     */
    private static final int MSG_REFRESH_COINTS = 1;
    /**
     * Handler message sent 20 seconds after a successful sync; it closes the device link through
     * finishDataSync.
     */
    private static final int MSG_DISCONNECT_BLE = 2;
    private View btnSync;
    private View imgRotate;
    private View panelCoins;

    private View txtSyncing;
    private View txtCalcing;
    private View txtSuccess;
    private TextView txtCoins;
    private View txtError;

    private TextView txtLabelToday;
    private TextView txtLabelKaluli;
    private TextView txtNoData;
    private TextView txtHuipai;
    private TextView txtDianqiu;
    private TextView txtTime;
    private TextView txtSpeed;
    private EnergyAdView adview;
    private View panelData;
    private View panelProducts;
    private ImageView imgProduct1;
    private ImageView imgProduct2;
    private ImageView imgProduct3;
    private TextView txtName1;
    private TextView txtName2;
    private TextView txtName3;
    private TextView txtDes1;
    private TextView txtDes2;
    private TextView txtDes3;
    private LinearLayout hotProducts;

    private Load mLoad;
    private ProductResponse hotProductResponse;
    private ProductResponse instantProductResponse;

    private View panelFirst;
    private ImageView imgFirst;



    private ImageLoader imageLoader;

    private LinearLayout paneProduct1;
    private LinearLayout paneProduct2;
    private LinearLayout paneProduct3;

    /**
     * True from the tap that starts a sync until gotoSyncStep returns to SYNC_STEP_UNKONW; onClick
     * uses it to tell a start tap from a stop tap.
     */
    private boolean isSync;

    private CustomProgressDialog progressDialog;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .build();

    private EnergyBean todaySyncData;

    private List<EnergyAdPhoto> popAd;

    private TopCompanyResponse.TopCompany topCompany;

    /**
     * States of the sync UI. Each non-idle state has its own status text view, and entering
     * SYNCING or CALCING starts the next stage of the sync chain.
     */
    private enum SYNC_STEP {
        SYNC_STEP_UNKONW,
        SYNC_STEP_SYNCING,
        SYNC_STEP_CALCING,
        SYNC_STEP_SUCCSESING,
        SYNC_STEP_ERROR
    }

    private EnergyPopView popView;
    /**
     * The state whose text is showing now. It changes only when a transition animation ends, not
     * when gotoSyncStep is called.
     */
    private SYNC_STEP step = SYNC_STEP.SYNC_STEP_UNKONW;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; the coin animation and the delayed disconnect both run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_REFRESH_COINTS counts txtCoins up from arg1 to arg2, one message every 50 ms.
            switch (msg.what) {
                case MSG_REFRESH_COINTS:
                    int start = msg.arg1;
                    int end = msg.arg2;
                    // A target of 0 or a start already at the target just shows the final number
                    // and sends no further message.
                    if(end == 0){
                        txtCoins.setText("" + 0);
                    }else if(start >= end){
                        txtCoins.setText("" + end);
                    }else{
                        // Step size is one twentieth of the target, so the count takes about 20
                        // frames (about one second) whatever the total. Example: end 100 gives d
                        // 5, and frames start at 0, 5, 10 … 95.
                        int d = end /20;
                        int s;
                        // Targets under 40 give d of 0 or 1, so the step is forced to 1 and the
                        // display climbs by exactly one per frame. Example: end 15 shows 1, 2 …
                        // 14, then 15.
                        if(d <= 1){
                            d = 1;
                            s = 1;
                        }else{
                            // The shown value lands at a random point inside the current step
                            // (start to start+d-1), which makes the digits flicker while the real
                            // progress follows ns.
                            s = new Random().nextInt(d);
                        }
                        // ns is where the next frame starts. Once it would reach or pass the
                        // target, the exact target is shown and the chain stops. Example: end 100
                        // at start 95 gives ns 100, so "100" is shown.
                        int ns = start + d;
                        if(ns >= end){
                            txtCoins.setText("" + end);
                        }else{
                            int n = start + s;
                            txtCoins.setText("" + n);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_COINTS, ns, end), 50);
                        }
                    }
                    break;
                // Sent by getSumRecord after a successful sync so the Bluetooth link stays open
                // for 20 seconds before it is torn down.
                case MSG_DISCONNECT_BLE:
                    finishDataSync();
                    break;
            }
        }
    };

    /**
     * Binds every view and click listener, then starts the one-time loads. The pop-ad request
     * leads on to the notice request, and the top-friend request runs alongside it. Per-visit data
     * is loaded in onResume instead.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_energy_coins, container, false);
        v.findViewById(R.id.btnSync).setOnClickListener(this);
        imgRotate = v.findViewById(R.id.imgRotate);
        panelCoins = v.findViewById(R.id.panelCoins);
        txtSyncing = v.findViewById(R.id.txtSyncing);
        txtCalcing = v.findViewById(R.id.txtCalcing);
        txtSuccess = v.findViewById(R.id.txtSuccess);
        txtCoins = (TextView) v.findViewById(R.id.txtCoins);
        txtError = v.findViewById(R.id.txtError);
        txtLabelToday = (TextView) v.findViewById(R.id.txtLabelToday);
        txtLabelKaluli = (TextView) v.findViewById(R.id.txtLabelKaluli);
        txtNoData = (TextView) v.findViewById(R.id.txtNoData);
        txtHuipai = (TextView) v.findViewById(R.id.txtHuipai);
        txtDianqiu = (TextView) v.findViewById(R.id.txtDianqiu);
        txtTime = (TextView) v.findViewById(R.id.txtTime);
        txtSpeed = (TextView) v.findViewById(R.id.txtSpeed);
        adview = (EnergyAdView) v.findViewById(R.id.adview);
        panelData = v.findViewById(R.id.panelData);

        panelProducts = v.findViewById(R.id.paneProducts);
        imgProduct1 = (ImageView) v.findViewById(R.id.imgProduct1);
        imgProduct2 = (ImageView) v.findViewById(R.id.imgProduct2);
        imgProduct3 = (ImageView) v.findViewById(R.id.imgProduct3);

        txtName1 = (TextView) v.findViewById(R.id.txtName1);
        txtDes1 = (TextView) v.findViewById(R.id.txtDes1);

        txtName2 = (TextView) v.findViewById(R.id.txtName2);
        txtDes2 = (TextView) v.findViewById(R.id.txtDes2);

        txtName3 = (TextView) v.findViewById(R.id.txtName3);
        txtDes3 = (TextView) v.findViewById(R.id.txtDes3);

        hotProducts = (LinearLayout) v.findViewById(R.id.hotProducts);

        btnSync = v.findViewById(R.id.btnSync);

        // The Load helper carries the JSONRequest-based product calls in getHotProduct and
        // getInstantProduct. It must exist before onResume runs them.
        mLoad = new Load(getActivity());


        panelFirst = v.findViewById(R.id.panelFirst);
        imgFirst = (ImageView) v.findViewById(R.id.imgFirstAvatar);

        panelFirst.setOnClickListener(this);

        // Replaces the field's initial options so that empty or failed image URLs show the default
        // drawable.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.img_defult_)
                .showImageOnFail(R.drawable.img_defult_)
                .cacheOnDisc(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        panelData.setOnClickListener(this);
        v.findViewById(R.id.btnScan).setOnClickListener(this);
        initAdView();

        v.findViewById(R.id.btnCity1).setOnClickListener(this);
        v.findViewById(R.id.btnCity2).setOnClickListener(this);

        paneProduct1 = (LinearLayout) v.findViewById(R.id.paneProduct1);
        paneProduct1.setOnClickListener(this);
        paneProduct2 = (LinearLayout) v.findViewById(R.id.paneProduct2);
        paneProduct2.setOnClickListener(this);
        paneProduct3 = (LinearLayout) v.findViewById(R.id.paneProduct3);
        paneProduct3.setOnClickListener(this);
        v.findViewById(R.id.panelSync).setOnClickListener(this);

        // Both requests update views from their callbacks, so they are started only after every
        // view field is bound.
        loadPopAD();
        getTopFriend();

        return v;
    }

    /**
     * popView is taken from the host only when it is an EnergyActivity. Otherwise it stays null
     * and every notice or sync pop-up is skipped.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EnergyActivity) {
            popView = ((EnergyActivity)activity).getPopView();
        }
    }

    /**
     * Refreshes balance, today's record (with no sync UI, since showSpeed is false) and both
     * product lists each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCoins();
        getSumRecord(false);
        getHotProduct();
        getInstantProduct();
    }

    /**
     * Loads today's top friend. On a successful HTTP response it reveals panelFirst, which stays
     * hidden otherwise, and loads the avatar into it. Failures are ignored.
     */
    private void getTopFriend() {
        EnergyApiFactory.getUserAPISingleton().getTopfriend().enqueue(new Callback<CommonResponse<TopFriend>>() {
            @Override
            public void onResponse(Call<CommonResponse<TopFriend>> call, Response<CommonResponse<TopFriend>> response) {
                if (response.isSuccessful()) {
                    TopFriend data = response.body().data;
                    panelFirst.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(ForumImageUtil.getAvatarFullUrl(data.todayTopFriendAvatar), imgFirst);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<TopFriend>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the pop-up ad photos and prefetches each image into the loader's disk cache so the
     * pop-up can show them later. loadNotice always runs afterwards, success or failure, so the
     * notice request never starts before the ads are known.
     */
    private void loadPopAD() {
        EnergyApiFactory.getUserAPISingleton().getPopAd()
                .enqueue(new Callback<EnergyAdResponse>() {
                    @Override
                    public void onResponse(Call<EnergyAdResponse> call, Response<EnergyAdResponse> response) {
                        if (response.isSuccessful()) {
                            // popAd is set only when the list has entries, so with no photos it
                            // stays null and is passed on as null to popView.show.
                            if(response.body().data.photos != null && response.body().data.photos.size() > 0){
                                popAd = response.body().data.photos;
                                for(int i = 0; i < popAd.size(); ++i){
                                    EnergyAdPhoto s = popAd.get(i);
                                    // Each image is loaded without a target view. Only a completed
                                    // load is written to disk, and failures or IOExceptions are
                                    // dropped.
                                    imageLoader.loadImage(s.path, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            try {
                                                imageLoader.getDiskCache().save(imageUri, loadedImage);
                                            } catch (IOException e) {

                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                }
                            }
                        }
                        // Runs for any HTTP response, successful or not.
                        loadNotice();
                    }

                    @Override
                    public void onFailure(Call<EnergyAdResponse> call, Throwable t) {
                        loadNotice();
                    }
                });
    }

    /**
     * Fetches the top company and then shows the pop-up with it and the cached ads. After a
     * response the pop-up appears at most once per calendar day; after a network failure it is
     * shown without that check.
     */
    private void loadNotice() {
        EnergyApiFactory.getUserAPISingleton().getTopCompany()
                .enqueue(new Callback<TopCompanyResponse>() {
                    @Override
                    public void onResponse(Call<TopCompanyResponse> call, Response<TopCompanyResponse> response) {
                        if (response.isSuccessful()) {
                            // On an unsuccessful response topCompany keeps its earlier value,
                            // which may still be null.
                            topCompany = response.body().data;
                        }

                        if(popView != null){
                            // The preference holds the date of the last time the pop-up was shown.
                            // Matching today's yyyy-MM-dd string means it was already shown today.
                            String s = PreferenceUtils.getPrefString(getActivity(), "energyPopCompanyView", null);
                            String c = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            if(TextUtils.equals(s, c)){
                                return;
                            }
                            // The date is stored before the pop-up is shown, so a second response
                            // on the same day returns early.
                            PreferenceUtils.setPrefString(getActivity(), "energyPopCompanyView", c);
                            popView.show(topCompany, popAd);
                        }
                    }

                    // Network failure skips the daily check and shows whatever topCompany and
                    // popAd are already held.
                    @Override
                    public void onFailure(Call<TopCompanyResponse> call, Throwable t) {
                        if(popView != null){
                            popView.show(topCompany, popAd);
                        }
                    }
                });
    }


    /**
     * Public way to show the pop-up again on demand, with whatever data the earlier loads left
     * behind.
     */
    public void showNotice() {
        if(popView != null){
            popView.show(topCompany, popAd);
        }
    }

    /**
     * Loads the hot product list for the current user. The response's "data" field is itself
     * parsed as a JSON array string, and each element is mapped to an InstantProduct with Gson.
     */
    private void getHotProduct() {
        // UserIdRequest sends {"user_id": …} to this path through Load.
        UserIdRequest online = new UserIdRequest("/external/ExchangeCenter/getHotProduct");
        online.user_id = "" + ((AppHelper)getActivity().getApplicationContext()).getLocalUserId();
        mLoad.load(online, new ICallback() {
            @Override
            public void callback(boolean isConnected, String result) {
                // A JSON error leaves hotProductResponse at its old value (null on the first
                // load). updateProducts still runs so the panel reflects what is held.
                ProductResponse data = new ProductResponse();
                try {
                    JSONObject json = new JSONObject(result);
                    String data1 = json.getString("data");
                    JSONArray jsonArray = new JSONArray(data1);
                    data.data = new ArrayList<>();
                    Gson gson = new Gson();
                    for(int i = 0; i < jsonArray.length(); ++i){
                        InstantProduct product = gson.fromJson(jsonArray.getJSONObject(i).toString(), InstantProduct.class);
                        data.data.add(product);
                    }

                    // Stored only after every element parsed, so a half-parsed list is never kept.
                    hotProductResponse = data;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both product callbacks call updateProducts because either may arrive last. The
                // panel only appears once both lists are held.
                updateProducts();
            }
        });
    }


    /**
     * Same parsing as getHotProduct, but for the instant products shown in the three fixed slots.
     */
    private void getInstantProduct() {
        UserIdRequest online = new UserIdRequest("/external/ExchangeCenter/getInstantProduct");
        online.user_id = "" + ((AppHelper)getActivity().getApplicationContext()).getLocalUserId();
        mLoad.load(online, new ICallback() {
            @Override
            public void callback(boolean isConnected, String result) {

                ProductResponse data = new ProductResponse();
                try {
                    JSONObject json = new JSONObject(result);
                    String data1 = json.getString("data");
                    JSONArray jsonArray = new JSONArray(data1);
                    data.data = new ArrayList<>();
                    Gson gson = new Gson();
                    for(int i = 0; i < jsonArray.length(); ++i){
                        InstantProduct product = gson.fromJson(jsonArray.getJSONObject(i).toString(), InstantProduct.class);
                        data.data.add(product);
                    }

                    instantProductResponse = data;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                updateProducts();
            }
        });
    }

    /**
     * Fills the product panel. It needs both lists and at least three instant products; otherwise
     * the whole panel is hidden. Instant products 0–2 go into the three fixed slots, and every hot
     * product gets an inflated row.
     */
    private void updateProducts() {
        // The size check guards the get(0..2) calls below. With fewer than three instant items the
        // hot list is not shown either.
        if(hotProductResponse == null || instantProductResponse == null || instantProductResponse.data.size() < 3){
            panelProducts.setVisibility(View.GONE);
            return;
        }

        panelProducts.setVisibility(View.VISIBLE);
        imageLoader.displayImage(ForumImageUtil.getForumFullUrl(instantProductResponse.data.get(0).Product.image), imgProduct1, mImageLoadingListener);
        imageLoader.displayImage(ForumImageUtil.getForumFullUrl(instantProductResponse.data.get(1).Product.image), imgProduct2, mImageLoadingListener);
        imageLoader.displayImage(ForumImageUtil.getForumFullUrl(instantProductResponse.data.get(2).Product.image), imgProduct3, mImageLoadingListener);

        txtName1.setText(instantProductResponse.data.get(0).Product.name);
        txtName2.setText(instantProductResponse.data.get(1).Product.name);
        txtName3.setText(instantProductResponse.data.get(2).Product.name);

        // The remaining count is quantity minus sold, each parsed from a string. Example: quantity
        // "50", sold "12" shows 38. Any parse failure stops the remaining lines, so later slots
        // keep their old text.
        try{
            int l1 = Integer.parseInt(instantProductResponse.data.get(0).Product.quantity) - Integer.parseInt(instantProductResponse.data.get(0).Product.sold);
            txtDes1.setText(String.format("还剩%d份", l1));

            int l2 = Integer.parseInt(instantProductResponse.data.get(1).Product.quantity) - Integer.parseInt(instantProductResponse.data.get(1).Product.sold);
            txtDes2.setText(String.format("还剩%d份", l2));

            int l3 = Integer.parseInt(instantProductResponse.data.get(2).Product.quantity) - Integer.parseInt(instantProductResponse.data.get(2).Product.sold);
            txtDes3.setText(String.format("还剩%d份", l3));
        }catch (Exception e){

        }


        // The Product in each tag is what onClick reads to build the detail URL.
        paneProduct1.setTag(instantProductResponse.data.get(0).Product);
        paneProduct2.setTag(instantProductResponse.data.get(1).Product);
        paneProduct3.setTag(instantProductResponse.data.get(2).Product);

        // Rows are rebuilt from scratch on each call, so the two product callbacks never add
        // duplicate rows.
        hotProducts.removeAllViews();

        // Each row and its button get fixed ids (id_red and id_no) shared by all rows. onClick
        // tells rows apart only through the Product tag.
        for(InstantProduct s : hotProductResponse.data){
            Product product = s.Product;
            View v = View.inflate(getActivity(), R.layout.energy_product_item, null);
            ImageView img = (ImageView) v.findViewById(R.id.imgHot);
            imageLoader.displayImage(ForumImageUtil.getForumFullUrl(product.image), img, mImageLoadingListener);
            TextView textView = (TextView) v.findViewById(R.id.txtHotName);
            textView.setText(product.name);

            TextView txtCoins = (TextView) v.findViewById(R.id.txtCoins);
            txtCoins.setText(product.coin);

            // Clicking the row opens the product detail page.
            v.setTag(product);
            v.setId(R.id.id_red);

            TextView dh = (TextView) v.findViewById(R.id.duihuan);
            dh.setTag(product);
            // Clicking the button opens the buy page for the same product.
            dh.setId(R.id.id_no);

            dh.setOnClickListener(this);
            v.setOnClickListener(this);

            hotProducts.addView(v);
        }

    }

    /**
     * Uploads one device reading. It parses the raw hex string into four counters, builds the
     * one-element JSON array the dataSync call sends, and ends the sync either at once or from the
     * server callback. It runs on the CALCING step with the device id and data saved by the
     * service callback.
     */
    private void doDataSync(String did, String data) {

        int huipai = 0;
        int dianqiu = 0;
        int julidulong = 0;
        int suduxishu = 0;

        // Only a 24-character string is parsed. Hex fields sit at chars 10–13 (huipai), 14–17
        // (dianqiu), 18–19 (julidulong) and 20–23 (suduxishu); for example "00FF" in a field gives
        // 255. Any other length leaves all four at 0.
        if(data.length() == 24) {
            huipai = Integer.parseInt(data.substring(10, 14), 16);
            dianqiu = Integer.parseInt(data.substring(14, 18), 16);
            julidulong = Integer.parseInt(data.substring(18, 20), 16);
            suduxishu = Integer.parseInt(data.substring(20, 24), 16);
        }


        // params carries user id, token, time and sync_data. If the user id lookup throws, user_id
        // and token stay unset and the request goes on without them.
        EnergyDataSyncParams params = new EnergyDataSyncParams();
        try {
            params.user_id = String.valueOf(((AppHelper)getActivity().getApplicationContext()).getLocalUserId());
            // The token is the MD5 of a fixed prefix joined to the user id string, computed on the
            // client.
            params.token = FileUtils.md5("happypingpang" + params.user_id);
        } catch (Exception e) {

        }
        // Unix time in seconds.
        params.time = System.currentTimeMillis() / 1000;
        // The counters fill the JSON in the order dianqiu, suduxishu, julidulong, huipai, and the
        // raw string is sent too as original_data. user_id is inserted unquoted, so it appears as
        // a number.
        String sync_data = String.format("[{\"user_id\":%s,\"device_id\":\"%s\",\"duration\":%s,\"juggling\":%s,\"speed\":%s,\"swing\":%s,\"original_data\":\"%s\",\"source\":\"Android\"}]",
                params.user_id, did, dianqiu, suduxishu, julidulong, huipai, data);
        if(sync_data.length() == 0){
            dismissProgress();
            gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
            return;
        }

        // An all-zero reading (including any string that is not 24 characters long) skips the
        // upload and goes straight to SUCCESS. In this case no disconnect message is scheduled.
        if(huipai + dianqiu + julidulong + suduxishu == 0){
            dismissProgress();
            gotoSyncStep(SYNC_STEP.SYNC_STEP_SUCCSESING);
            return;
        }

        params.sync_data = sync_data;

        EnergyApiFactory.getUserAPISingleton().dataSync(params)
                .enqueue(new Callback<CommonResponse<DataSyncBean>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<DataSyncBean>> call, Response<CommonResponse<DataSyncBean>> response) {
                        // Success here means a body whose isOk() is true, not just an HTTP 2xx
                        // status.
                        if (response != null
                                && response.body() != null
                                && response.body().isOk()) {
                            // getSumRecord(true) is what moves the UI to SUCCESS and schedules the
                            // disconnect, so the progress dialog stays up until today's record has
                            // been re-read.
                            getSumRecord(true);
                            getCoins();
                            // The device's stored data is cleared only after the server accepted
                            // it.
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.clearSyncedData();//清除生效的数据
                            }
                            DataSyncBean data = response.body().data;
                            if(popView != null){
                                popView.show(true, data.topspeed, data.swingRankNextAvatar, data.swingRankNextName, data.swingRankUp, data.swingRankNextId);
                            }
                        } else {
                            // On rejection the Bluetooth link stays bound, unlike onFailure, which
                            // also calls finishDataSync.
                            panelData.setVisibility(View.GONE);
                            dismissProgress();
                            gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<DataSyncBean>> call, Throwable t) {
                        // A network failure hides today's data, ends the sync UI with ERROR and
                        // tears down the Bluetooth binding.
                        panelData.setVisibility(View.GONE);
                        dismissProgress();
                        gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
                        finishDataSync();
                    }
                });
    }

    /**
     * Requests server time and only logs it on an OK body. Failures are ignored.
     */
    private void timeSync() {
        EnergyApiFactory.getUserAPISingleton().timeSync()
                .enqueue(new Callback<TimeSyncResponse>() {
                    @Override
                    public void onResponse(Call<TimeSyncResponse> call, Response<TimeSyncResponse> response) {
                        if (response != null
                                && response.body() != null
                                && response.body().isOk()) {
                            TimeSyncResponse body = response.body();
                            Log.i("ddd", "-----" + body.data);
                        }
                    }

                    @Override
                    public void onFailure(Call<TimeSyncResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Loads today's record into the data panel. showSpeed is true only when called after a sync
     * upload; then the result also ends the sync: SUCCESS on an OK body, ERROR otherwise.
     */
    private void getSumRecord(final boolean showSpeed) {
        EnergyUserIdParams param = new EnergyUserIdParams();
        try {
            param.user_id = String.valueOf(((AppHelper)getActivity().getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }
        EnergyApiFactory.getUserAPISingleton().todayRecord(param)
                .enqueue(new Callback<EnergyBeanResponse>() {
                    @Override
                    public void onResponse(Call<EnergyBeanResponse> call, Response<EnergyBeanResponse> response) {
                        if (response != null
                                && response.body() != null
                                && response.body().isOk()) {
                            EnergyBean body = response.body().data;
                            try {
                                updateEnergyInfo(body);
                                // lastSucceedTime is set here, so the 20-second tap lockout in
                                // onClick starts from the moment the refreshed record arrives.
                                if (showSpeed) {
                                    dismissProgress();
                                    gotoSyncStep(SYNC_STEP.SYNC_STEP_SUCCSESING);
                                    lastSucceedTime = Calendar.getInstance().getTimeInMillis();
                                    // The device stays connected for 20 seconds after success
                                    // before MSG_DISCONNECT_BLE unbinds it.
                                    mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_BLE, 20 * 1000);//20S后断开设备
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (showSpeed) {
                            dismissProgress();
                            gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
                        }
                    }

                    // Any network failure hides the data panel, even on the plain refresh from
                    // onResume.
                    @Override
                    public void onFailure(Call<EnergyBeanResponse> call, Throwable t) {
                        panelData.setVisibility(View.GONE);
                        if (showSpeed) {
                            dismissProgress();
                            gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
                        }
                    }
                });
    }

    /**
     * Reads the coin balance. When txtCoins is on screen the value is counted up from 0 by
     * mHandler; when it is not visible it is set directly with no animation.
     */
    private void getCoins() {
        EnergyUserIdParams param = new EnergyUserIdParams();
        try {
            param.user_id = String.valueOf(((AppHelper)getActivity().getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }
        EnergyApiFactory.getUserAPISingleton().getCoins(param)
                .enqueue(new Callback<EnergyCoinResponse>() {
                    @Override
                    public void onResponse(Call<EnergyCoinResponse> call, Response<EnergyCoinResponse> response) {
                        if (response != null
                                && response.body() != null
                                && response.body().isOk()) {
                            EnergyCoinResponse body = response.body();
                            if(body != null && body.data != null){
                                // isShown is false while any ancestor such as panelCoins is hidden
                                // during a sync, so a balance that arrives then is set without the
                                // count-up.
                                if(!txtCoins.isShown()){
                                    txtCoins.setText("" + body.data.coin);
                                }else{
                                    // Starts the count at 0 toward the new balance. See
                                    // MSG_REFRESH_COINTS for the step rules.
                                    mHandler.obtainMessage(MSG_REFRESH_COINTS, 0, body.data.coin).sendToTarget();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EnergyCoinResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Spins imgRotate with the rotate_always animation until endRotateAnim clears it.
     */
    private void startRotateAnim() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_always);
        imgRotate.startAnimation(anim);
    }

    private void endRotateAnim() {
        imgRotate.clearAnimation();
    }

    /**
     * Moves the status area from this.step to the given step by sliding the old text out and the
     * new one in. The step field, view visibility and the next action change only in the listener
     * when the animation ends. Entering SYNCING binds the Bluetooth service, CALCING uploads,
     * SUCCESS and ERROR return to idle after 3 seconds, and idle shows the coins again.
     */
    private void gotoSyncStep(final SYNC_STEP step) {
        Log.i("EnergyFragment", "--  strp" + step.name());
        // Comparison is with the step already reached. Two calls made during one animation both
        // pass this check, because step changes only at animation end.
        if (step == this.step) {
            return;
        }

        // Needed before loading animations. Transitions requested after the fragment left its
        // activity are dropped, including the delayed return to idle.
        if (getActivity() == null) {
            return;
        }

        // The coin panel is hidden for every non-idle step and shown again only when the idle
        // step's animation ends.
        panelCoins.setVisibility(View.GONE);

        final View current;
        final View next;
        // Maps the current step to its text view; idle has none, so current is null on the first
        // transition.
        switch (this.step) {
            case SYNC_STEP_SYNCING:
                current = txtSyncing;
                break;
            case SYNC_STEP_CALCING:
                current = txtCalcing;
                break;
            case SYNC_STEP_SUCCSESING:
                current = txtSuccess;
                break;
            case SYNC_STEP_ERROR:
                current = txtError;
                break;
            default:
                current = null;
                break;
        }

        // Maps the target step the same way; going back to idle gives a null next.
        switch (step) {
            case SYNC_STEP_SYNCING:
                next = txtSyncing;
                break;
            case SYNC_STEP_CALCING:
                next = txtCalcing;
                break;
            case SYNC_STEP_SUCCSESING:
                next = txtSuccess;
                break;
            case SYNC_STEP_ERROR:
                next = txtError;
                break;
            default:
                next = null;
                break;
        }

        // One listener ends the transition. It is attached to exactly one animation, so the
        // follow-up action runs once.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (current != null) {
                    current.setVisibility(View.INVISIBLE);
                }

                if (next != null) {
                    next.setVisibility(View.VISIBLE);
                }

                // The step is committed here, after the animation, and only then does the action
                // for the new step start.
                EnergyFragment.this.step = step;

                // Idle restores the coins, stops the spinner and clears isSync so the next tap
                // starts a new sync.
                if (step == SYNC_STEP.SYNC_STEP_UNKONW) {
                    panelCoins.setVisibility(View.VISIBLE);
                    imgRotate.setVisibility(View.GONE);
                    endRotateAnim();
                    isSync = false;
                } else {
                    switch (step) {
                        case SYNC_STEP_SYNCING:
                            doSyncing();
                            break;

                        case SYNC_STEP_CALCING:
                            doCalcing();
                            break;
                        case SYNC_STEP_SUCCSESING:
                        case SYNC_STEP_ERROR:
                            // SUCCESS and ERROR both fall back to idle after 3 seconds.
                            mHandler.postDelayed(new Runnable() {//延时3秒变回初始状态
                                @Override
                                public void run() {
                                    gotoSyncStep(SYNC_STEP.SYNC_STEP_UNKONW);
                                }
                            }, 3 * 1000);
                            break;
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_in);
        Animation hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_left_out);

        // The listener goes on the incoming animation when there is one. A move to idle has no
        // incoming view, so the outgoing animation carries it instead.
        if (next != null) {
            showAnim.setAnimationListener(listener);
        } else {
            hideAnim.setAnimationListener(listener);
        }

        // Both animations start together, so the old text slides out while the new one slides in.
        if (next != null) {
            next.startAnimation(showAnim);
        }

        if (current != null) {
            current.startAnimation(hideAnim);
        }
    }

    /**
     * CALCING uploads the reading that onSucceed stored in mDID and mDATA.
     */
    private void doCalcing() {
        doDataSync(mDID, mDATA);
    }

    /**
     * SYNCING binds the Bluetooth service, and the reading comes back through mServiceConnection.
     */
    private void doSyncing() {
        startSync();
    }

    /**
     * Shows today's totals. A null body hides the data panel and labels and shows the no-data
     * text. The body's number fields arrive as strings and are parsed here, so a non-numeric
     * duration or speed throws back to getSumRecord's catch.
     */
    private void updateEnergyInfo(EnergyBean body) {
        if (body == null) {
            panelData.setVisibility(View.GONE);
            txtLabelKaluli.setVisibility(View.GONE);
            txtLabelToday.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            return;
        }

        panelData.setVisibility(View.VISIBLE);
        txtLabelKaluli.setVisibility(View.VISIBLE);
        txtLabelToday.setVisibility(View.VISIBLE);
        txtNoData.setVisibility(View.GONE);

        txtLabelKaluli.setText("消耗" + body.calorie + "卡路里");
        txtHuipai.setText(body.swing);
        txtDianqiu.setText(body.juggling);

        String format = null;

        // duration is handled as seconds: divided by 60 for minutes and by 3600 for hours.
        int m = Integer.parseInt(body.duration);
        SpannableString ss;
        // Below one minute the text is "0min" for 0 and "1min" for 1–59 seconds. The small-text
        // span covers chars 1–3, the "min" suffix.
        if (m < 60) {
            ss = new SpannableString(m == 0 ? "0min" : "1min");
            ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.textview_energy_small), 1, "min".length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (m < 60 * 60) {
            // Example: 125 seconds gives m 2 and "2min"; the span starts after one digit. Minutes
            // here are at most 59, so there are one or two digits.
            m /= 60;
            format = m + "min";
            ss = new SpannableString(m + "min");

            // The span starts after the digits: one digit for 1–9 minutes, two for 10–59.
            int start = m < 10 ? 1 : 2;
            ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.textview_energy_small), start, start + "min".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Example: 3725 seconds gives h 1 and 62 - 60 = 2 remaining minutes, so the text is
            // "1h2min".
            int h = m / 3600;
            format = h + "h";
            format = format + (m / 60 - h * 60) + "min";

            // The "h" and "min" positions are found in the built text, so the spans fit any number
            // of digits. In "1h2min" hi is 1 and mi is 3.
            int hi = format.indexOf("h");
            int mi = format.indexOf("min");
            ss = new SpannableString(format);
            ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.textview_energy_small), hi, hi + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.textview_energy_small), mi, mi + "min".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtTime.setText(ss);
        SpannableStringBuilder l = new SpannableStringBuilder();
        // Speed is parsed as a float and cut to an int before "km/h" is added in small text.
        // Example: "12.7" shows 12km/h.
        l.append(String.format("%d", (int) Float.parseFloat(body.speed)));
        SpannableString temp = new SpannableString("km/h");
        temp.setSpan(new TextAppearanceSpan(getActivity(), R.style.textview_energy_small), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        l.append(temp);
        txtSpeed.setText(l);
    }

    /**
     * Routes every click in the fragment by view id. Product rows read their Product from the view
     * tag, and the web pages get the local user id in the URL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSync:
            case R.id.panelSync:
                // Taps are ignored while the sync button is not visible, for example while a
                // status text has replaced the coin panel.
                if(!btnSync.isShown()){
                    return;
                }
                // A second tap during a sync only stops the spinner. The sync chain itself keeps
                // running, and isSync flips back to false below.
                if (isSync) {
                    imgRotate.setVisibility(View.GONE);
                    endRotateAnim();
                } else {
                    if (checkBle()) {
                        // Blocks a new sync within 20 seconds of the last success, the same window
                        // in which the device is still connected.
                        if(Calendar.getInstance().getTimeInMillis() - lastSucceedTime < 20 * 1000){
                            Toast.makeText(getActivity(), "请不要频繁同步数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        imgRotate.setVisibility(View.VISIBLE);

                        startRotateAnim();
                        gotoSyncStep(SYNC_STEP.SYNC_STEP_SYNCING);

                        showProgress();
                    } else {
                        return;
                    }
                }
                // Reached only when the sync was started or the spinner stopped. The early returns
                // for Bluetooth checks and the 20-second lock leave isSync unchanged.
                isSync = !isSync;
                break;
            case R.id.btnScan:
                // Request code 1 is matched in onActivityResult to open a scanned link.
                startActivityForResult(new Intent(getActivity(), EnergyScanActivity.class), 1);
                break;
            case R.id.btnCity1:
            case R.id.btnCity2:
            {
                AppHelper mApplication = (AppHelper)getActivity().getApplicationContext();
                String url = Domains.getInstance().getWapHome() + "/exchange_center/index/" + mApplication.getLocalUserId() + "/1";
                WebViewActivity.launchWebviewActivity(getContext(), WebViewActivity.class, url, null, false);
            }
            break;
            // Hot rows (id_red) and the three fixed slots all open the exchange detail page for
            // the Product in their tag.
            case R.id.id_red:
            case R.id.paneProduct1:
            case R.id.paneProduct2:
            case R.id.paneProduct3:
                {
                    Product product = (Product) v.getTag();
                    String url = Domains.getInstance().getWapHome() + "/exchange_center/detail/" + product.id +  "/detail/" + ((AppHelper)getActivity().getApplicationContext()).getLocalUserId()  + "/1";
                    WebViewActivity.launchWebviewActivity(getContext(), WebViewActivity.class, url, null, false);
                }
                break;

            // The buy button of a hot row opens the buy page instead of the detail page.
            case R.id.id_no:
            {
                Product product = (Product) v.getTag();
                String url = Domains.getInstance().getWapHome() + "/exchange_buy/buy/" + product.id +  "/detail/" + ((AppHelper)getActivity().getApplicationContext()).getLocalUserId()  + "/1";
                WebViewActivity.launchWebviewActivity(getContext(), WebViewActivity.class, url, null, false);
            }
            break;

            case R.id.panelData:
                startActivity(new Intent(getActivity(), EnergyHistoryActivity.class));
                break;
            case R.id.panelFirst:
                startActivity(new Intent(getActivity(), EnergyRankActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the scan result only. A returned "result" extra starting with "http" opens in the
     * web view. The Bluetooth-enable request (10001) is not handled here, so the user must tap
     * sync again after enabling Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if (result != null && result.startsWith("http")) {
                    WebViewActivity.launchWebviewActivity(getContext(), WebViewActivity.class, result, null, true);
                }
            }
        }
    }

    private void initAdView() {
        adview.onLoad();
    }

    /**
     * Shared by every product image. On failure it shows the default drawable centred on a light
     * grey background.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            ImageView img = (ImageView) view;
            img.setImageResource(R.drawable.img_defult_);
            img.setBackgroundColor(0xffe7e7e7);
            img.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Raw reading and device id from the last onSucceed, read later by doCalcing.
     */
    private String mDATA, mDID;
    /**
     * Set while the service is bound. Every use is null-checked except in onServiceDisconnected.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Time of the last successful sync in ms. 0 means none yet, so the first sync is never
     * blocked.
     */
    private Long lastSucceedTime = 0L;
    /**
     * Binding this connection starts the device read. On connect it initialises the service and
     * starts a sync whose callbacks either store the reading and move to CALCING, or tear down the
     * link and show ERROR.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(EnergyFragment.class.getSimpleName(), "-- BluetoothLeService onServiceConnected");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // A failed initialise finishes the host activity.
            if (!mBluetoothLeService.initialize()) {
                Log.e(EnergyFragment.class.getSimpleName(), "--- BluetoothLeService Unable to initialize Bluetooth");
                getActivity().finish();
            }

            // The listener is the only way the reading reaches the fragment; onSucceed and onFail
            // each end this binding's part of the chain.
            mBluetoothLeService.startSyncData(new BluetoothLeService.SyncDataStatusListener() {
                @Override
                public void onFail(final int errorCode) {
                    // Failure closes the dialog and fully releases the device and binding before
                    // touching the UI.
                    Log.e(EnergyFragment.class.getSimpleName(), "--- BluetoothLeService startSyncData onFail " + errorCode);
                    dismissProgress();
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.disconnect();
                        mBluetoothLeService.endSyncData();
                    }
                    // Wrapped because unbinding a connection that is no longer bound throws.
                    try {
                        getActivity().unbindService(mServiceConnection);
                    } catch (Exception e) {
                    }

                    // UI changes are posted to the main thread. Error code 1 adds a dialog asking
                    // the user to bind a device first.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(errorCode == 1){
                                    showNormalDialog();
                                }
                                // ERROR is entered only if the screen is still on SYNCING, so a
                                // late failure does not replace a SUCCESS or CALCING state.
                                if(step == SYNC_STEP.SYNC_STEP_SYNCING){
                                    gotoSyncStep(SYNC_STEP.SYNC_STEP_ERROR);
                                }
                            }
                        });
                    }
                }

                // Stores the reading before posting the step change, so doCalcing finds mDID and
                // mDATA set.
                @Override
                public void onSucceed(String did, String original) {
                    Log.e(EnergyFragment.class.getSimpleName(), "--- BluetoothLeService startSyncData onSucceed ");
                    mDATA = original;
                    mDID = did;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gotoSyncStep(SYNC_STEP.SYNC_STEP_CALCING);
                        }
                    });
                    if (mBluetoothLeService != null) {
                        // The device's synced data is cleared here, as soon as the reading is
                        // received, and again in doDataSync after the upload is accepted.
                        mBluetoothLeService.clearSyncedData();//清除生效的数据
                    }
                }
            });

        }

        // Called when the service's process is lost. It ends the sync, disconnects and drops the
        // reference.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService.endSyncData();
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
            Log.i(EnergyFragment.class.getSimpleName(), "-- BluetoothLeService onServiceDisconnected");
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if needed. The sync starts in
     * onServiceConnected.
     */
    public void startSync() {
        Intent bindIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Simple message dialog with one button that only dismisses it.
     */
    private void showNormalDialog() {


        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setMessage("请先到我的设备来绑定你的智能球拍设备");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        normalDialog.show();
    }

    /**
     * Ends the device sync and releases the binding. It is used after the 20-second delay on
     * success and on upload failure; unbind errors are swallowed for a binding already gone.
     */
    private void finishDataSync() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService.endSyncData();
        }
        try {
            getActivity().unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Releases the binding and drops the service reference so no late callback keeps using it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unbindService(mServiceConnection);
        } catch (Exception e) {
        }
        mBluetoothLeService = null;
    }

    /**
     * Kept as a field, so its value survives between checkBle calls.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Returns true only when the phone has Bluetooth LE, an adapter is available and it is
     * switched on. Every false result shows a toast or asks the user to enable Bluetooth.
     */
    public boolean checkBle() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), "您的手机蓝牙版本过低，不支持该功能", Toast.LENGTH_SHORT).show();
            return false;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);


        // The adapter is read from BluetoothManager only on Lollipop or later. On older systems
        // the field stays null and the unsupported toast is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "您的手机安卓版本过低，暂不支持该功能", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Asks the system to turn Bluetooth on and returns false, so the user must tap sync again
        // afterwards.
        if (!mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 10001);
            return false;
        }


        return true;
    }

    /**
     * Keeps a single non-cancelable dialog for the whole sync. Calls while it is showing do
     * nothing.
     */
    private void showProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            return;
        }
        // The dialog is created lazily on first use and reused afterwards.
        if(progressDialog == null){
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created; several sync outcomes call it more than once.
     */
    private void dismissProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Ad view callback: the ad strip is shown once its cache has loaded.
     */
    @Override
    public void onCacheLoader(int size) {
        adview.setVisibility(View.VISIBLE);
    }

    /**
     * JSONRequest for a given path whose body is just the user id. Callers must set user_id before
     * passing it to Load.
     */
    public class UserIdRequest extends JSONRequest {
        public UserIdRequest(String path) {
            setmRequestPath(path);
        }

        public String user_id;

        /**
         * A JSONException while building the body is printed and the object is returned as it
         * stands.
         */
        @Override
        public JSONObject requestData() {
            JSONObject user = new JSONObject();
            try {
                user.put("user_id", user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return user;
        }
    }
}
