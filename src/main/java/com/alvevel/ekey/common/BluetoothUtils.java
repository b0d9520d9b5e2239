/*
 * A single shared instance wraps BleManager for one lock at a time. conncetBLe records the
 * RWCallBack and starts the connection, and reports the outcome to the ConnectCallback. The caller
 * then runs receiveNotify and goWrite on the connected device. Notify data and write results both
 * go to the RWCallBack from the most recent conncetBLe, so that call must come first.
 */
package com.alvevel.ekey.common;

import android.bluetooth.BluetoothGatt;

import com.alvevel.ekey.tools.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Connects to a lock through BleManager, subscribes to its notify characteristic and writes to its
 * write characteristic, reporting to the screen's callbacks.
 */
public class BluetoothUtils {

    /**
     * Fixed 128-bit GATT UUIDs; both the notify and the write characteristic are looked up under
     * this one service.
     */
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    private static BluetoothUtils instance;
    /**
     * Replaced on each conncetBLe and null before the first one; a notification or write result
     * arriving while it is null would throw NullPointerException.
     */
    private RWCallBack rwCallBack;

    public static synchronized BluetoothUtils getInstance() {
        if (instance == null) {
            instance = new BluetoothUtils();
        }
        return instance;
    }

    /**
     * Only forwards each BleManager connection event to the matching ConnectCallback method; no
     * retry or connection state is kept here.
     */
    public void conncetBLe(BleDevice bleDevice, final ConnectCallback connectCallback, RWCallBack rwCallBack) {
        this.rwCallBack = rwCallBack;
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                connectCallback.connectfaile(bleDevice, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                connectCallback.connectsuccess(bleDevice, gatt, status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                connectCallback.disconnected(isActiveDisConnected, device, gatt, status);
            }
        });
    }

    public void receiveNotify(BleDevice bleDevice) {
        BleManager.getInstance().notify(bleDevice, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
            @Override
            public void onNotifyFailure(BleException exception) {
                LogUtils.e("BluetoothUtils", exception.getMessage());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Each changed value of the notify characteristic is passed on as raw bytes;
                // framing and decryption are left to the receiver.
                rwCallBack.notifySuccess(data);
            }
        });
    }

    public void goWrite(BleDevice bleDevice, byte[] data) {
        BleManager.getInstance().write(bleDevice, SERVICE_UUID, WRITE_UUID, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // The total chunk count is dropped, so the receiver sees only the length of the
                // chunk just written and BleManager's current index.
                rwCallBack.writesuccess(justWrite.length, current, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                // The exception is dropped; the receiver learns only that the write failed.
                rwCallBack.writefaile();
            }
        });
    }

    public interface ConnectCallback {
        void connectsuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

        void connectfaile(BleDevice bleDevice, BleException exception);

        void disconnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status);
    }

    public interface RWCallBack {
        void notifySuccess(byte[] data);

        void writefaile();

        void writesuccess(int datalen, int what, byte[] data);
    }
}
