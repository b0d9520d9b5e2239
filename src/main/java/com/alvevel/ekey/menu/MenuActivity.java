/*
 * Lists the user's room authorizations and unlocks a room's lock over Bluetooth LE when a list
 * item asks for it. Server replies arrive through onRequestData and are posted to mHandler.
 * mHandler then refreshes the list, writes the server-issued key bytes to the lock, or reports the
 * server's decoding of lock data. An unlock runs senddata, BleInit, searchBLE and BleConnect,
 * which check Bluetooth, location and permissions. It then scans for the lock by MAC or by
 * advertised name, connects, requests a key and writes the returned key to the lock. Lock
 * notifications are either forwarded to the server or decrypted and checked here, and
 * ConnectThread disconnects after an idle countdown held in connectCount. The fields
 * respRoomAuthorization, bleDevice and devicekey carry the selected room, its device and its key
 * across these callbacks.
 */
package com.alvevel.ekey.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.alvevel.ekey.R;
import com.alvevel.ekey.common.ApiResponse;
import com.alvevel.ekey.common.BluetoothUtils;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.menu.adapter.RoomAuthAdapter;
import com.alvevel.ekey.menu.data.BluetoothData;
import com.alvevel.ekey.menu.data.LockOpenRecord;
import com.alvevel.ekey.menu.data.RespRoomAuthorization;
import com.alvevel.ekey.myinterface.TransportData;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.ActivityUtil;
import com.alvevel.ekey.tools.Aes;
import com.alvevel.ekey.tools.AesHandle;
import com.alvevel.ekey.tools.CRC16;
import com.alvevel.ekey.tools.DataUtils;
import com.alvevel.ekey.tools.LogUtils;
import com.alvevel.ekey.tools.NetUtils;
import com.alvevel.ekey.tools.TimeUtils;
import com.alvevel.ekey.tools.ToastUtils;
import com.alvevel.ekey.view.BaseActivity;
import com.alvevel.ekey.view.dialog.ProgressBarTextDialog;
import com.alvevel.ekey.view.dialog.TextOneDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own refresh listener, web callback, BLE connect and read/write callback, and
 * TransportData receiver, so each step of the unlock flow returns to this one instance.
 */
public class MenuActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , WebInterface.Webcallback, BluetoothUtils.ConnectCallback , BluetoothUtils.RWCallBack, TransportData {

    private TextView tv_tips;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private RoomAuthAdapter roomAuthAdapter;
    /**
     * Backing list for the adapter; replaced as a whole by each successful room list reply and
     * indexed by pos in senddata, so it has to stay in the same order as the list the adapter
     * shows.
     */
    private List<RespRoomAuthorization> roomAuthorizations = new ArrayList<>();

    /**
     * Request code for the runtime location permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 110;
    /**
     * Request code for the location settings screen opened by searchBLE; onActivityResult
     * continues the connection when it returns with location on.
     */
    public static final int GPS = 10;
    /**
     * Handler message code sent by ConnectThread when the idle countdown ends; it shares the value
     * 10 with GPS, but one is a handler message code and the other an activity request code.
     */
    private static final int DISCONNECT = 10;
    /**
     * Idle-disconnect timer for the current connection; replaced on each successful connect and
     * interrupted before a new connect and in onDestroy.
     */
    private ConnectThread connectThread;

    /**
     * Created with the looper of the thread that builds the activity, so replies are handled on
     * the main thread; msg.what is the request code or a negative status, and msg.obj is the JSON
     * text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Negative codes are failure statuses with no request code, so only the dialog is
            // closed and the status goes to setLoginStatus.
            if (msg.what < 0) {
                ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                setLoginStatus(msg.what);
                return;
            }

            // Idle timeout from ConnectThread. That message has no obj, so after disconnecting it
            // falls into the empty-json branch below, which clears the refresh spinner and the
            // dialog.
            if (msg.what == DISCONNECT && bleDevice != null && BleManager.getInstance().isConnected(bleDevice)) {
                BleManager.getInstance().disconnect(bleDevice);
            }

            String json = (String) msg.obj;
            // Empty or missing replies end any pending refresh or unlock progress without an error
            // message.
            if (json == null || json.length() == 0) {
                swipeRefreshLayout.setRefreshing(false);
                ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                return;
            }

            ApiResponse apiResponse = JSONObject.parseObject(json, ApiResponse.class);
            if (apiResponse == null) {
                ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            switch (msg.what) {
                case WebInterface.ROOM_AUTHORIZATION://获取房间列表
                    swipeRefreshLayout.setRefreshing(false);
                    if (apiResponse.getCode() == 200) {
                        // On success the whole list is replaced; on a failed code the previous
                        // list is kept and shown again by ListInit.
                        roomAuthorizations = JSONObject.parseArray(apiResponse.getData(), RespRoomAuthorization.class);
                    } else {
                        ToastUtils.showShort(MenuActivity.this, apiResponse.getMessage());
                    }
                    ListInit();
                    break;
                case WebInterface.GETBLUEKEY://获取链接设备的key
                    if (apiResponse.getCode() == 200) {
                        // keydata is a hex string written as raw bytes to the lock; deviceKey is
                        // kept in devicekey for decrypting the lock's reply in notifySuccess, and
                        // the progress dialog stays open until that reply or a write failure.
                        JSONObject jsonObject = JSONObject.parseObject(apiResponse.getData());
                        String keyData = jsonObject.getString("keydata");
                        devicekey = jsonObject.getString("deviceKey");
                        byte[] data = DataUtils.HexStringToArrayBytes(keyData);
                        BluetoothUtils.getInstance().goWrite(bleDevice, data);
                    } else {
                        ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                        ToastUtils.showShort(MenuActivity.this, apiResponse.getMessage());
                    }
                    break;
                case WebInterface.GETBLUEKEYCALLBACK://回传信息
                    // Answer to lock data forwarded for apartment type 2 in notifySuccess. Only
                    // device status 01 is reported to the user, a decode failure gets its own
                    // message, and the dialog closes here in every outcome.
                    if (apiResponse.getCode() == 200) {
                        BluetoothData bluetoothData = JSONObject.parseObject(apiResponse.getData(), BluetoothData.class);
                        if (bluetoothData != null) {
                            if (bluetoothData.isSuccess()) {
                                if (bluetoothData.getDeviceStatus() != null) {
                                    switch (bluetoothData.getDeviceStatus()) {
                                        case "01"://处于开启位置
                                            ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.unlock_suc));
                                            break;
                                        case "02"://处于关闭位置
                                            break;
                                        case "00"://位置未知
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.unlock_faile_data_error));
                            }
                        }
                    } else {
                        ToastUtils.showShort(MenuActivity.this, apiResponse.getMessage());
                    }
                    ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                    break;
                default:
                    // Any other request code only clears the progress indicators.
                    swipeRefreshLayout.setRefreshing(false);
                    ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                    break;
            }
        }
    };
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_rent);

        // ViewInit runs first because the list reply handled in mHandler uses swipeRefreshLayout,
        // tv_tips and the adapter.
        ViewInit();
        DataInit();
    }

    private void ViewInit() {
        swipeRefreshLayout = findViewById(R.id.main_swipe_refresh);
        tv_tips = findViewById(R.id.main_tips);
        TextView title = findViewById(R.id.title_layout_title);
        ImageButton btnback = findViewById(R.id.title_layout_btnback);
        title.setText(getResources().getString(R.string.keylist));
        TextView bt_setting = findViewById(R.id.title_layout_bttext);
        bt_setting.setVisibility(View.VISIBLE);
        bt_setting.setText(getResources().getString(R.string.setting));
        listView = findViewById(R.id.main_listview);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        roomAuthAdapter = new RoomAuthAdapter(this, this);
        listView.setAdapter(roomAuthAdapter);

        bt_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, UserSetting.class));
            }
        });

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextOneDialog textOneDialog = new TextOneDialog(MenuActivity.this);
                textOneDialog.setinit(getResources().getString(R.string.tips)
                        , getResources().getString(R.string.dialog_system_exit));
                textOneDialog.setOnPositiveListener(getResources().getString(R.string.confirm)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming exit disconnects and releases the BLE manager before
                                // clearing the activities, the same teardown as a double back
                                // press.
                                BleManager.getInstance().disconnectAllDevice();
                                BleManager.getInstance().destroy();
                                ActivityUtil.getInstance().clearActivity();
                                textOneDialog.dismiss();
                            }
                        });
                textOneDialog.setOnNegativeListener(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textOneDialog.dismiss();
                    }
                });
                textOneDialog.show();
            }
        });
    }

    private void DataInit() {
        // Loads the room list on start; the reply arrives as ROOM_AUTHORIZATION in mHandler.
        WebInterface.getInstance().listRoomAuthorization(this);
    }

    private void ListInit() {

        // Shows the empty hint when there are no rooms, including after a failed first load, which
        // leaves the list empty.
        if (roomAuthorizations.size() == 0) {
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(getResources().getString(R.string.no_blue_key));
        } else {
            tv_tips.setVisibility(View.GONE);
        }
        roomAuthAdapter.setList(roomAuthorizations);
    }

    /**
     * Returns a new list of rooms whose name contains filter, case-sensitive; an empty filter
     * matches every room.
     */
    private List<RespRoomAuthorization> filterRoomAuth(String filter) {

        List<RespRoomAuthorization> filtered = new ArrayList<>();
        for (RespRoomAuthorization roomAuthorization : roomAuthorizations) {
            if (roomAuthorization.getRoomName().contains(filter)) {
                filtered.add(roomAuthorization);
            }
        }
        return filtered;
    }


    @Override
    public void onRefresh() {
        // Pull to refresh repeats the list request; the spinner is cleared when the reply, or an
        // empty reply, is handled.
        WebInterface.getInstance().listRoomAuthorization(this);
    }

    @Override
    public void onRequestData(String json, int what, int status) {
        LogUtils.i("MenuActivity", "返回数据" + what);

        // A negative status is sent as the message code in place of what, which mHandler treats as
        // a failure.
        if (status < 0) {
            mHandler.obtainMessage(status,json).sendToTarget();
        }else {
            mHandler.obtainMessage(what, json).sendToTarget();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the Bluetooth enable request from BleInit; on consent the flow resumes at
        // searchBLE.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                searchBLE();
            } else {
                ToastUtils.showShort(this, getResources().getString(R.string.toast_open_bluetooth));
            }
        } else if (requestCode == GPS) {
            if (NetUtils.isGpsEnabled(this)) {
                if (checkPermission()) {
                    BleConnect();
                }
            } else {
                ToastUtils.showShort(this, getResources().getString(R.string.toast_no_local_open));
            }
        }
    }

    /**
     * Returns true only when both location permissions are granted; otherwise it starts a request
     * for the missing ones and returns false, and the flow resumes in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        // Only the permissions that are not granted yet are requested.
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // One or two permissions were requested, so every result present must be granted
                // to go on; any denial ends the attempt and closes the dialog.
                if ((permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    //表示同意权限
                    BleConnect();
                } else {
                    ToastUtils.showShort(this, getResources().getString(R.string.toast_position_permission));
                    ProgressBarTextDialog.newinstance(this).dismiss();
                }
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 3000 ms exit: the first shows the hint and records its time,
            // and the second tears down BLE and clears the activities. Example: presses at 10,000
            // and 12,500 ms exit, while presses at 10,000 and 13,500 ms only show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                ToastUtils.showLong(this, getResources().getString(R.string.toast_system_exit));
                exitTime = System.currentTimeMillis();
            } else {
                BleManager.getInstance().disconnectAllDevice();
                BleManager.getInstance().destroy();
                ActivityUtil.getInstance().clearActivity();
            }
            // The back key is always consumed here, so the activity never finishes through the
            // default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs respRoomAuthorization set by senddata. Apartment type 2 locks are found by name, so
     * only other types need a device MAC; a missing type rejects the room.
     */
    public void BleInit() {

        if (respRoomAuthorization.getApartmentType() == null ||
                (respRoomAuthorization.getApartmentType() != 2 && respRoomAuthorization.getDeviceMac() == null)) {
            ToastUtils.showShort(this, getResources().getString(R.string.type_not_math));
            return;
        }

        // With Bluetooth off, the system enable dialog is shown and onActivityResult with code 1
        // resumes the flow.
        if (BleManager.getInstance().isBlueEnable()) {
            searchBLE();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * 是否定位
     */
    private void searchBLE() {

        /**
         * 因为android 6.0版本之后需要动态权限申请定位权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 a BLE scan needs location turned on and location permission.
            // Without location, the settings screen opens and onActivityResult with GPS resumes
            // the flow.
            if (NetUtils.isGpsEnabled(this)) {
                if (checkPermission()) {
                    BleConnect();
                }
            } else {
                ToastUtils.showShort(this, getResources().getString(R.string.toast_no_local_open));
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS);
            }
        } else
            BleConnect();
    }

    @Override
    public void senddata(int typ, int pos, Object object) {

        // Type 1 is an unlock request for the list item at pos.
        if (typ == 1) {//请求开锁
            RespRoomAuthorization roomAuthorization = roomAuthorizations.get(pos);

            // Resets the idle countdown to 20 ticks of 500 ms, about 10 s, so tapping a connected
            // lock keeps its connection open that much longer.
            connectCount.set(20);
            // Fast path: the same room is tapped again while its device is still connected, so the
            // key is requested at once without scanning.
            if (respRoomAuthorization != null && roomAuthorization.getRoomId().equals(respRoomAuthorization.getRoomId())
                    && bleDevice != null && BleManager.getInstance().isConnected(bleDevice)) {
                String mac = bleDevice.getMac();
                Date startTime = respRoomAuthorization.getBeginTime();
                Date endTime = respRoomAuthorization.getEndTime();
                long timestamp = System.currentTimeMillis();
                if (startTime == null || endTime == null) {
                    // The fourth argument is 0 when the room has no time window and 1 when begin
                    // and end times are sent in epoch milliseconds.
                    WebInterface.getInstance().getBluetoothKey(mac, respRoomAuthorization.getRoomId(), 1, 0, null, null, TimeUtils.getCurrentTimeZone(), timestamp, respRoomAuthorization.getApartmentType(), this);
                } else {
                    WebInterface.getInstance().getBluetoothKey(mac, respRoomAuthorization.getRoomId(), 1, 1, startTime.getTime(), endTime.getTime(), TimeUtils.getCurrentTimeZone(), timestamp, respRoomAuthorization.getApartmentType(), this);
                }
                ProgressBarTextDialog.newinstance(this).init(getResources().getString(R.string.unlocking));
                ProgressBarTextDialog.newinstance(this).show();
            } else {
                // A different room drops the remembered device so BleConnect scans again; the same
                // room keeps it and reconnects directly.
                if (respRoomAuthorization == null || !roomAuthorization.getRoomId().equals(respRoomAuthorization.getRoomId()))
                    bleDevice = null;
                respRoomAuthorization = roomAuthorization;
                BleInit();
            }
        }
    }

    private String devicekey;

    private Mybluescan mybluescan = new Mybluescan();
    /**
     * Set by the scan callback when a matching device is found and cleared before each scan, so
     * onScanFinished connects only after a match in that scan.
     */
    private boolean scansuccesss;
    /**
     * Room chosen by the last unlock request; later BLE and key steps read its type, MAC, room id
     * and time window.
     */
    private RespRoomAuthorization respRoomAuthorization;

    /**
     * Picks the lock during a scan and stops scanning at the first match; onScanFinished connects
     * only if a match was recorded.
     */
    private class Mybluescan extends BleScanCallback {

        @Override
        public void onScanStarted(boolean success) {

        }

        @Override
        public void onScanning(BleDevice result) {
            String macData = result.getMac();
            // Types other than 2 match on the exact MAC string from the room record.
            if (respRoomAuthorization.getApartmentType() != 2) {
                if (macData.equals(respRoomAuthorization.getDeviceMac())) {
                    bleDevice = result;
                    scansuccesss = true;
                    BleManager.getInstance().cancelScan();
                }
            } else {
                String name = result.getName();
                // Type 2 names are read by position: characters 3-4 hold a mode code, and in mode
                // 01 characters 5-12 hold two 4-digit hex numbers, so at least 13 characters are
                // needed.
                if (name != null && name.contains("HAC") && name.length() >= 13) {
                    if (name.substring(3, 5).equals("00")) {
                        // Mode 00 expects one exact name: HAC00, the room IP as at least 4
                        // uppercase hex digits, the sub-room number, then 00. Example: room IP 26
                        // gives 1A, padded to 001A, so a sub-room number reading 05 expects
                        // HAC00001A0500.
                        StringBuilder deviceno = new StringBuilder(Integer.toHexString(respRoomAuthorization.getRoomIp()).toUpperCase());
                        while (deviceno.length() < 4)
                            deviceno.insert(0, "0");
                        String expectedName = "HAC00" + deviceno + respRoomAuthorization.getSubRoomNo() + "00";
                        // HAC0000000000 is accepted for any room in mode 00.
                        if (expectedName.equals(name) || "HAC0000000000".equals(name)) {
                            bleDevice = result;
                            scansuccesss = true;
                            BleManager.getInstance().cancelScan();
                        }
                    } else if (name.substring(3, 5).equals("01")) {
                        int ip1;
                        int ip2;
                        try {
                            // Mode 01 covers a range of room IPs: characters 5-8 and 9-12 are the
                            // lower and upper bounds in hex, both inclusive. Example:
                            // HAC010010001F accepts room IPs 16 to 31, and a name that is not
                            // valid hex is skipped.
                            ip1 = Integer.parseInt(name.substring(5, 9), 16);
                            ip2 = Integer.parseInt(name.substring(9, 13), 16);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (respRoomAuthorization.getRoomIp() >= ip1 && respRoomAuthorization.getRoomIp() <= ip2) {
                            bleDevice = result;
                            scansuccesss = true;
                            BleManager.getInstance().cancelScan();
                        }
                    } else if (name.substring(3, 5).equals("02")) {
                        // Mode 02 matches any room.
                        bleDevice = result;
                        scansuccesss = true;
                        BleManager.getInstance().cancelScan();
                    }
                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {

            // Both conditions are needed: the flag confirms that this scan, not an earlier one,
            // set bleDevice.
            if (bleDevice != null && scansuccesss) {
                //已经搜索到了指定的蓝牙设备
                ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.scan_success));
                BluetoothUtils.getInstance().conncetBLe(bleDevice, MenuActivity.this, MenuActivity.this);
            } else {
                //未搜索到指定的蓝牙设备
                ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
                ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.toast_device_isexited));
            }

        }

    }

    /**
     * 当前扫描到或已连接的蓝牙设备
     */
    private BleDevice bleDevice;

    /**
     * Stops any running idle timer first so it cannot disconnect the new attempt. Then it scans
     * when no device is remembered or connects to the remembered one, and the dialog it shows is
     * closed by a later failure or by the lock's reply.
     */
    private void BleConnect() {

        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }

        /**
         * 推荐的蓝牙设备不是前一把，或者之前根本没有连接上蓝牙
         */
        if (bleDevice == null) {
            //断开之前的连接，进行重新搜索
            BleManager.getInstance().disconnectAllDevice();
            // Cleared so a match left over from an earlier scan does not count.
            scansuccesss = false;

            BleManager.getInstance().scan(mybluescan);
        } else {
            BluetoothUtils.getInstance().conncetBLe(bleDevice, this, this);
        }
        ProgressBarTextDialog.newinstance(this).init(getResources().getString(R.string.unlocking));
        ProgressBarTextDialog.newinstance(this).show();
    }

    @Override
    public void connectsuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
        ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.connect_success));
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                while (count < 50) {
                    try {
                        Thread.sleep(10);
                        count++;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Notifications are enabled before the key request, so they are active by
                        // the time the key is written and the lock replies.
                        BluetoothUtils.getInstance().receiveNotify(bleDevice);

                        String mac = bleDevice.getMac();
                        Date startTime = respRoomAuthorization.getBeginTime();
                        Date endTime = respRoomAuthorization.getEndTime();
                        long timestamp = System.currentTimeMillis();
                        if (startTime == null || endTime == null) {
                            WebInterface.getInstance().getBluetoothKey(mac, respRoomAuthorization.getRoomId(), 1, 0, null, null, TimeUtils.getCurrentTimeZone(), timestamp, respRoomAuthorization.getApartmentType(), MenuActivity.this);
                        } else {
                            WebInterface.getInstance().getBluetoothKey(mac, respRoomAuthorization.getRoomId(), 1, 1, startTime.getTime(), endTime.getTime(), TimeUtils.getCurrentTimeZone(), timestamp, respRoomAuthorization.getApartmentType(), MenuActivity.this);
                        }

                        // The timer starts from the countdown set in senddata, 20 ticks of 500 ms.
                        connectThread = new ConnectThread();
                        connectThread.start();
                    }
                });
            }
        }.start();
    }

    @Override
    public void connectfaile(BleDevice bleDevice, BleException exception) {
        // Forgets the device so the next unlock scans again.
        ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
        ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.toast_connect_faile));
        MenuActivity.this.bleDevice = null;
    }

    @Override
    public void disconnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status) {

        // Cleared before the finishing check so a later unlock always scans again; the toast is
        // skipped when the activity is going away.
        bleDevice = null;
        if (MenuActivity.this.isFinishing() || MenuActivity.this.isDestroyed())
            return;
        ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.device_disconnected));
    }

    @Override
    public void notifySuccess(byte[] data) {
        String strData = DataUtils.byteToHexString(data);

        /**
         * 公寓类型为2时，将数据加上B5前缀直接回传服务器
         */
        if (respRoomAuthorization.getApartmentType() == 2) {
            strData = "B5" + strData;
            WebInterface.getInstance().bluetooothDataCallback(bleDevice.getMac(), strData, this);
        } else {
            // On the local path the dialog closes on any notification, even one rejected below.
            ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();

            // 14 hex characters is the smallest frame: after the 3 trailing bytes are dropped, a
            // length byte, 2 CRC bytes and a type byte remain, with an empty payload.
            if (strData == null || strData.length() < 14) {
                LogUtils.i("DoorLockActivity", "数据长度错误" + (strData == null ? 0 : strData.length()));
                return;
            }

            // Drops the last 3 bytes, 6 hex characters; what remains is length byte, payload,
            // 2-byte CRC and 1-byte type.
            String temdata = strData.substring(0, strData.length() - 6);

            String crc = temdata.substring(temdata.length() - 6, temdata.length() - 2);
            // The CRC covers only the payload between the length byte and the CRC, and is compared
            // as hex text.
            String crc1 = CRC16.getCRC16(temdata.substring(2, temdata.length() - 6));
            if (!crc.equals(crc1)) {
                LogUtils.i("DoorLockActivity", "CRC校验错误" + crc1);
                return;
            }

            // The length byte counts every byte after itself. Example: 20 hex characters are 10
            // bytes, so the first byte must read 09.
            int datalen = Integer.parseInt(temdata.substring(0, 2), 16);
            if (datalen != temdata.length() / 2 - 1) {
                LogUtils.i("DoorLockActivity", "数据长度错误" + temdata.length());
                return;
            }

            // The trailing type byte selects how decryptCommandAes decodes the payload; a null
            // result means it could not.
            String type = temdata.substring(temdata.length() - 2, temdata.length());
            String payload = temdata.substring(2, temdata.length() - 6);
            String packet = AesHandle.decryptCommandAes(type, payload);
            if (packet == null) {
                return;
            }

            int datalenaft = packet.length();

            if (!packet.startsWith("03")) {//数据校验不通过
                LogUtils.i("DoorLockActivity", "协议类型不符" + packet.substring(0, Math.min(2, datalenaft)));
                return;
            }

            // The decrypted packet needs a 21-byte header: the device id at hex characters 14-25,
            // the encryption type at 26-27, and private data from character 42, which must hold at
            // least 12 bytes.
            if (datalenaft < 42) {
                LogUtils.i("DoorLockActivity", "通用数据包长度不符" + datalenaft);
                return;
            }

            String enctyp = packet.substring(26, 28);
            String privateData = packet.substring(42);

            if (privateData.length() < 24) {
                LogUtils.i("DoorLockActivity", "私有数据包长度不符" + datalenaft);
                return;
            }

            // The room's MAC without colons is both decryption input and the value the packet's
            // device id must match; BleInit required a MAC for these types.
            String mac = respRoomAuthorization.getDeviceMac().replace(":", "");
            String key = devicekey;
            if (key != null) {
                // The server key is decrypted with the MAC's last byte modulo 9 as the second
                // argument. Example: a MAC ending in 3F gives 63 % 9 = 0.
                key = Aes.decryptStr(key, Integer.parseInt(mac.substring(mac.length() - 2), 16) % 9);
            }
            // srcdata starts with a function code byte and a status byte; shorter results are
            // dropped.
            String srcdata = AesHandle.decryptAes(enctyp, privateData, mac, key);
            if (srcdata == null || srcdata.length() < 4) {
                return;
            }

            String fundata = srcdata.substring(0, 2);
            String status = srcdata.substring(2, 4);

            // A packet whose device id differs from the room's MAC is ignored, even after it
            // decrypted.
            String deviceid = packet.substring(14, 26);
            if (!deviceid.equals(mac)) {
                return;
            }

            // Only functions 03, 04 and 1A with status 01 give feedback; the other listed codes
            // are accepted and ignored.
            switch (fundata) {
                case "01":
                    break;
                case "00":
                    break;
                case "03":
                    switch (status) {
                        case "01"://开锁成功
                            ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.unlock_suc));
                            break;
                        case "02"://开锁失败
                            break;
                    }
                    break;
                case "04":
                    switch (status) {
                        case "01"://开锁成功
                            ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.unlock_suc));
                            // Function 04 success also uploads one open record with valid type 5,
                            // the current time in ms and the user account, but only when the room
                            // has a device id.
                            List<LockOpenRecord> lockOpenRecords = new ArrayList<>();
                            LockOpenRecord lockOpenRecord = new LockOpenRecord();
                            lockOpenRecord.setValidType(5);
                            lockOpenRecord.setOpenTime(System.currentTimeMillis());
                            lockOpenRecord.setOperateUserId(MyApplication.getInstance().getUserAccount());
                            lockOpenRecords.add(lockOpenRecord);
                            if (respRoomAuthorization.getDeviceId() != null)
                                WebInterface.getInstance().updaLockOpenRecord(respRoomAuthorization.getDeviceId(), JSONArray.toJSONString(lockOpenRecords), MenuActivity.this);
                            break;
                        case "02"://开锁失败
                            break;
                    }
                    break;
                case "08":
                    break;
                case "11":
                    break;
                case "12":
                    break;
                case "13":
                    break;
                case "17":
                    break;
                case "1A":
                    switch (status) {
                        case "01"://开锁成功
                            ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.unlock_suc));
                            break;
                        case "02"://开锁失败
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void writefaile() {
        ProgressBarTextDialog.newinstance(MenuActivity.this).dismiss();
        ToastUtils.showShort(MenuActivity.this, getResources().getString(R.string.toast_ble_send_faile));
    }

    @Override
    public void writesuccess(int datalen, int what, byte[] data) {

    }

    /**
     * Remaining idle ticks shared by senddata, which sets them, and ConnectThread, which counts
     * them down on its own thread, hence the atomic type.
     */
    private final AtomicInteger connectCount = new AtomicInteger();

    /**
     * Counts connectCount down once per 500 ms and sends DISCONNECT to mHandler at zero. An
     * interrupt exits without disconnecting, which is how BleConnect and onDestroy cancel it.
     * Example: a count of 20 disconnects after about 10 s unless senddata resets it first.
     */
    private class ConnectThread extends Thread {

        @Override
        public void run() {

            while (connectCount.get() > 0) {
                try {
                    Thread.sleep(500);
                    connectCount.decrementAndGet();
                } catch (InterruptedException e) {
                    return;
                }
            }
            mHandler.sendEmptyMessage(DISCONNECT);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the idle timer so it cannot post to mHandler after the activity is gone.
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        super.onDestroy();
    }
}
