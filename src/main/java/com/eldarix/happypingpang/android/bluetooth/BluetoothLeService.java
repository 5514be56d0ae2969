package com.eldarix.happypingpang.android.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.eldarix.happypingpang.android.bluetooth.bean.BindDeviceResp;
import com.eldarix.happypingpang.android.bluetooth.bean.CommonParams;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the play record from the user's bound smart racket over Bluetooth LE. startSyncData asks
 * the server which racket is bound (its id is the racket's MAC address), connects to it, and
 * subscribes to the notify characteristic of its service (HPPGattAttibutes); the racket's record
 * arrives there and is handed to the listener as hex text. clearSyncedData tells the racket that
 * the record was taken. Listener calls come on the main thread.
 */
public class BluetoothLeService extends Service {

    /** No racket is bound to the user. */
    private static final int ERROR_NO_DEVICE = 1;
    /** The racket could not be reached or did not answer in time. */
    private static final int ERROR_CONNECT = 2;

    private static final long SYNC_TIMEOUT = 20000;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Written to the write characteristic once the record has been taken. */
    private static final byte[] CMD_CLEAR_DATA = new byte[]{0x02};

    public interface SyncDataStatusListener {
        void onFail(int errorCode);

        void onSucceed(String did, String original);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private SyncDataStatusListener mListener;
    private String mDeviceAddress;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_CONNECT);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        endSyncData();
        disconnect();
        return super.onUnbind(intent);
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public void startSyncData(SyncDataStatusListener listener) {
        mListener = listener;
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, SYNC_TIMEOUT);
        CommonParams params = new CommonParams();
        try {
            params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
        } catch (Exception e) {
        }
        EnergyApiFactory.getUserAPISingleton().getBindState(params).enqueue(new Callback<CommonResponse<BindDeviceResp>>() {
            @Override
            public void onResponse(Call<CommonResponse<BindDeviceResp>> call, Response<CommonResponse<BindDeviceResp>> response) {
                if (mListener == null) {
                    return;
                }
                CommonResponse<BindDeviceResp> body = response.body();
                if (body == null || !body.isOk()) {
                    fail(ERROR_CONNECT);
                } else if (body.data == null || body.data.Device == null || TextUtils.isEmpty(body.data.Device.device_id)) {
                    fail(ERROR_NO_DEVICE);
                } else {
                    connect(body.data.Device.device_id);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<BindDeviceResp>> call, Throwable t) {
                fail(ERROR_CONNECT);
            }
        });
    }

    private void connect(String address) {
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            fail(ERROR_CONNECT);
            return;
        }
        disconnect();
        mDeviceAddress = address;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        if (mBluetoothGatt == null) {
            fail(ERROR_CONNECT);
        }
    }

    /**
     * Tells the racket to drop the record it has sent.
     */
    public void clearSyncedData() {
        BluetoothGattCharacteristic write = getCharacteristic(HPPGattAttibutes.UUID_WRITE);
        if (write != null) {
            write.setValue(CMD_CLEAR_DATA);
            mBluetoothGatt.writeCharacteristic(write);
        }
    }

    /**
     * Stops waiting for a record; the listener hears nothing more.
     */
    public void endSyncData() {
        mHandler.removeCallbacks(mTimeout);
        mListener = null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(String uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(HPPGattAttibutes.UUID_SERVER));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    /** Reports the failure once, on the main thread. */
    private void fail(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SyncDataStatusListener listener = mListener;
                endSyncData();
                if (listener != null) {
                    listener.onFail(errorCode);
                }
            }
        });
    }

    private void succeed(final String did, final String original) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SyncDataStatusListener listener = mListener;
                endSyncData();
                if (listener != null) {
                    listener.onSucceed(did, original);
                }
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(ERROR_CONNECT);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic notify = getCharacteristic(HPPGattAttibutes.UUID_NOTIFY);
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
                fail(ERROR_CONNECT);
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!UUID.fromString(HPPGattAttibutes.UUID_NOTIFY).equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                hex.append(String.format("%02X", b & 0xff));
            }
            succeed(mDeviceAddress, hex.toString());
        }
    };
}
