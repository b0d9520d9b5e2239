/*
 * Keeps connections in links, keyed by MAC, and delivers a write's answer through
 * onCharacteristicChanged only when notify was called for that MAC first.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Lock;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble), which no registry here serves. Instead of
 * a radio it reaches the lock stand-ins in Lock.IN_RANGE; every callback arrives on the main
 * thread, as FastBle's do.
 */
public class BleManager {

    private static BleManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private Application application;
    private volatile boolean scanning;

    private static class Link {
        final Lock lock;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Link(Lock lock, BleGattCallback gattCallback) {
            this.lock = lock;
            this.gattCallback = gattCallback;
        }
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public boolean isBlueEnable() {
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
    }

    /** Reports each lock in range until cancelScan, then the devices seen. */
    public void scan(final BleScanCallback callback) {
        scanning = true;
        main.post(() -> {
            callback.onScanStarted(true);
            List<BleDevice> seen = new ArrayList<>();
            for (Lock lock : Lock.IN_RANGE) {
                if (!scanning) {
                    break;
                }
                BleDevice device = new BleDevice(lock.mac, lock.name);
                seen.add(device);
                callback.onScanning(device);
            }
            scanning = false;
            callback.onScanFinished(seen);
        });
    }

    public void cancelScan() {
        scanning = false;
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        main.post(() -> {
            Lock lock = Lock.inRange(device.getMac());
            if (lock == null || lock.refuseConnect) {
                callback.onConnectFail(device, new BleException("the lock does not answer"));
            } else {
                links.put(device.getMac(), new Link(lock, callback));
                callback.onConnectSuccess(device, null, 0);
            }
        });
    }

    public void notify(final BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        main.post(() -> {
            Link link = links.get(device.getMac());
            if (link == null) {
                callback.onNotifyFailure(new BleException("not connected"));
            } else {
                link.notifyCallback = callback;
            }
        });
    }

    /** Hands the data to the connected lock; its answer comes back through the notification. */
    public void write(final BleDevice device, String serviceUuid, String writeUuid, final byte[] data, final BleWriteCallback callback) {
        main.post(() -> {
            Link link = links.get(device.getMac());
            if (link == null || link.lock.failWrite) {
                callback.onWriteFailure(new BleException("write failed"));
                return;
            }
            // FastBle splits a write into 20-byte packets by default and reports each one. This
            // stub reports a single packet of one, whatever the data's length.
            callback.onWriteSuccess(1, 1, data);
            byte[] answer = link.lock.answer(data);
            if (link.notifyCallback != null) {
                link.notifyCallback.onCharacteristicChanged(answer);
            }
        });
    }

    public boolean isConnected(BleDevice device) {
        return device != null && links.containsKey(device.getMac());
    }

    public void disconnect(final BleDevice device) {
        final Link link = links.remove(device.getMac());
        if (link != null) {
            main.post(() -> link.gattCallback.onDisConnected(true, device, null, 0));
        }
    }

    public void disconnectAllDevice() {
        for (Link link : links.values()) {
            disconnect(new BleDevice(link.lock.mac, link.lock.name));
        }
    }

    public void destroy() {
        disconnectAllDevice();
        scanning = false;
    }
}
