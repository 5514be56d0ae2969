package com.eldarix.happypingpang.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.bluetooth.bean.BindDeviceParams;
import com.eldarix.happypingpang.android.bluetooth.bean.CommonParams;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.user.UserFragment;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds the user's smart racket. With a racket bound (extras "mac_add" and "device_name") it shows
 * that racket with an unbind button; otherwise it scans for Bluetooth LE devices for a while and
 * lists them, each with a bind button. Binding and unbinding go to the server; the racket's MAC
 * address is its device id there.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BindDeviceActivity extends FragmentActivity implements SearchResultAdapter.OnBindListener {
    private static final long SCAN_PERIOD = 10000;
    private static final int REQUEST_ENABLE_BT = 1;

    private final ArrayList<ScanResult> mResults = new ArrayList<ScanResult>();
    private SearchResultAdapter mAdapter;
    private TextView mHint;
    private BluetoothLeScanner mScanner;
    private boolean mScanning;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice() == null || TextUtils.isEmpty(result.getDevice().getName())) {
                return;
            }
            for (int i = 0; i < mResults.size(); i++) {
                if (mResults.get(i).getDevice().getAddress().equals(result.getDevice().getAddress())) {
                    mResults.set(i, result);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
            mResults.add(result);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFailed(int errorCode) {
            mScanning = false;
            mHint.setText("搜索设备失败");
        }
    };

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (TextUtils.isEmpty(mAdapter.getBindedMac())) {
                mHint.setText(mResults.isEmpty() ? "没有找到设备，请打开球拍后重试" : "请选择要绑定的设备");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        WidgetTitleBar titleBar = (WidgetTitleBar) findViewById(R.id.bind_device_titleBar);
        titleBar.setTitle("我的设备");
        titleBar.setCancel(this);
        mHint = (TextView) findViewById(R.id.bind_device_hint);

        mAdapter = new SearchResultAdapter(this, mResults, this);
        mAdapter.setBindedMac(getIntent().getStringExtra("mac_add"));
        mAdapter.setBindedName(getIntent().getStringExtra("device_name"));
        ((ListView) findViewById(R.id.bind_device_list)).setAdapter(mAdapter);

        if (TextUtils.isEmpty(mAdapter.getBindedMac())) {
            startScan();
        } else {
            mHint.setText("已绑定设备");
        }
    }

    private void startScan() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            mHint.setText("您的手机不支持蓝牙");
            return;
        }
        if (!adapter.isEnabled()) {
            mHint.setText("请打开蓝牙");
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            mHint.setText("请打开蓝牙");
            return;
        }
        mResults.clear();
        mAdapter.notifyDataSetChanged();
        mHint.setText("正在搜索设备...");
        mScanning = true;
        mScanner.startScan(mScanCallback);
        mHint.postDelayed(mStopScan, SCAN_PERIOD);
    }

    private void stopScan() {
        mHint.removeCallbacks(mStopScan);
        if (mScanning && mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // Bluetooth was switched off meanwhile; the scan has ended with it.
            }
        }
        mScanning = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    private String localUserId() {
        return String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
    }

    @Override
    public void onBind(final ScanResult scanResult) {
        stopScan();
        final BindDeviceParams params = new BindDeviceParams();
        params.user_id = localUserId();
        params.token = FileUtils.md5("happypingpang" + params.user_id);
        params.device_id = scanResult.getDevice().getAddress();
        params.device_name = scanResult.getDevice().getName();
        EnergyApiFactory.getUserAPISingleton().bindDevice(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() != null && response.body().isOk(BindDeviceActivity.this)) {
                    UserFragment.mBindDeviceAddress = params.device_id;
                    UserFragment.mBindDeviceName = params.device_name;
                    mAdapter.setBindedMac(params.device_id);
                    mAdapter.setBindedName(params.device_name);
                    mHint.setText("已绑定设备");
                    Toast.makeText(BindDeviceActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Toast.makeText(BindDeviceActivity.this, "绑定失败，请检查网络", Toast.LENGTH_SHORT).show();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onUnBind(String mac) {
        CommonParams params = new CommonParams();
        params.user_id = localUserId();
        EnergyApiFactory.getUserAPISingleton().unbindDevice(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() != null && response.body().isOk(BindDeviceActivity.this)) {
                    UserFragment.mBindDeviceAddress = null;
                    UserFragment.mBindDeviceName = null;
                    mAdapter.setBindedMac(null);
                    mAdapter.setBindedName(null);
                    Toast.makeText(BindDeviceActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    startScan();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Toast.makeText(BindDeviceActivity.this, "解绑失败，请检查网络", Toast.LENGTH_SHORT).show();
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
