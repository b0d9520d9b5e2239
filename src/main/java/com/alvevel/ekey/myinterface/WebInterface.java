/*
 * Sends the app's account, lock, key and record requests to one server, each on its own new
 * background thread. A public method fills a string map of form fields, hashing any password with
 * PASSKEY appended first, and starts a PostThread with a request id and a callback. The thread
 * posts the map, reads the code from the JSON reply and calls the Webcallback with the raw text,
 * the id and that code. On a network or JSON failure it passes id -2 instead and also messages
 * mHandler, which shows a toast through the context from setContext. GetThread follows the same
 * path for requests sent as a query string.
 */
package com.alvevel.ekey.myinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alvevel.ekey.R;
import com.alvevel.ekey.common.ApiResponse;
import com.alvevel.ekey.tools.DataUtils;
import com.alvevel.ekey.tools.LogUtils;
import com.alvevel.ekey.tools.OkHttpUtil;
import com.alvevel.ekey.tools.ToastUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lazily created singleton; every public request method returns at once after starting its thread,
 * so results arrive only through the callback.
 */
public class WebInterface {

    /**
     * Request ids: each method gives one to its thread, and the thread hands it back as the
     * callback's id, or -2 if the request failed.
     */
    public static final int UPDA_OPEN_RECORD = 45;
    public static final int EDIT_KEY_INFO = 47;
    public static final int OFFLINE_DATETIMEPASS = 43;
    public static final int CHECK_SYNC = 18;
    public static final int DEVICE_REMOTE_OPERATION = 32;
    public static final int FORGET_PASSWORD = 28;
    public static final int ADD_KEY = 11;
    public static final int CHANGE_PASSWORD = 71;
    public static final int CHANGE_USER_INFO = 70;
    public static final int LIST_OPERATION = 72;//用户操作查询
    private static WebInterface instance;

    /**
     * Appended to the plain password before hashing in login, tenantRegister, forgetPassword and
     * changePassword, so all four send hashes the server can compare.
     */
    private static String PASSKEY = "823F4A";

    public final static int GETBLUEKEY = 4;
    public final static int GET_PICCODE = 26;
    public final static int GET_VALID_CODE = 27;
    public final static int LOGIN = 1;
    /**
     * Shared by getBluetoothOpenRecord and listLockOpenRecord, so a callback cannot tell those two
     * replies apart by id.
     */
    public static final int OPEN_RECORD = 7;
    public final static int REGISTER = 2;
    public final static int SYNC_RECORD = 13;
    public final static int SYSTEM_GET = 5;
    /**
     * Shared by deviceInfoSet and deviceReset.
     */
    public final static int SYSTEM_SET = 6;
    public final static int ADD_ROOM_AUTHORIZATION = 20;
    public final static int DELETE_ROOM_AUTHORIZATION = 21;
    public final static int DELETE_KEY = 12;
    public final static int LOGOUT = 14;
    public final static int GET_LOCK_DETAIL = 15;
    public final static int LOCK_AUTHORIZATION = 16;
    public final static int OFFLINE_TEMPPASS = 17;
    public final static int ROOM_AUTHORIZATION = 19;

    /**
     * Shared by bluetooothDataCallback and getBlueKeyCallback.
     */
    public final static int  GETBLUEKEYCALLBACK = 22;


    /**
     * Read only by mHandler when it shows the server-error toast, so setContext must be called
     * before any request can fail.
     */
    private Context mContext;
    // The server's address; the system property ekey.url points the app at another one.
    private String url = System.getProperty("ekey.url", "https://service.example/customer");


    /**
     * The last context set is used for every later error toast, whichever request failed.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops two threads
     * that both passed the outer check from building two instances. The first call also builds
     * mHandler, which binds to that thread's Looper, so it must be made on a thread that has one.
     */
    public static WebInterface getInstance() {
            if (instance == null)
                synchronized (WebInterface.class) {
                    if (instance == null)
                        instance = new WebInterface();
                }
            return instance;
    }

/**
 * Sends the account with a hashed password; the reply comes back under the LOGIN id.
 */
public void login(String phoneNum, String country, String password,  Webcallback webcallback) {
    Map<String, String> params = new HashMap<>();
    // Hashes the password with PASSKEY appended, never the bare password.
    String md5_psd = DataUtils.GetMD5Code(password + PASSKEY);

    params.put("account", phoneNum);
    // Lowercased so the server always receives the same text, whatever case the hash helper
    // returns.
    params.put("password", md5_psd.toLowerCase());
    params.put("loginClient", "1");
    params.put("loginIdentifyType", "1");
    // Left out entirely when null rather than sent empty.
    if (country != null)
        params.put("countryId", country);
    PostThread thread = new PostThread(LOGIN, url + "/security/login", params, webcallback);
    thread.start();
}

    /**
     * Sends only the same fixed loginClient and loginIdentifyType values as login.
     */
    public void logout(Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("loginClient", "1");
        params.put("loginIdentifyType", "1");
        PostThread thread = new PostThread(LOGOUT, url + "/security/logout", params, webcallback);
        thread.start();
    }
    /**
     * Asks for the state of the request identified by recordId; the reply arrives under
     * CHECK_SYNC.
     */
    public void checkAsynRequestResult(String recordId, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("recordId", recordId);
        LogUtils.i("WebInterface", "checkAsynRequestResult发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(CHECK_SYNC, url + "/search/checkAsynRequestResult", params, webcallback);
        thread.start();
    }
    public void getLockDetail(String deviceId, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        LogUtils.i("WebInterface", "getLockDetail发送参数:" + JSONObject.toJSONString(params));
        PostThread thread = new PostThread(GET_LOCK_DETAIL, url + "/apartment/getLockDetail", params, webcallback);
        thread.start();
    }

    /**
     * Sends no fields: the null map is passed on to postData as it is.
     */
    public void listRoomAuthorization(Webcallback webcallback) {
        PostThread thread = new PostThread(ROOM_AUTHORIZATION, url + "/tenant/listRoomAuthorization", null, webcallback);
        thread.start();
    }

    public void listLockAuthorization(String deviceId, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        /**
         * "deviceId"//设备ID
         * "status"//权限状态
         * "pageNo"//页码
         * "pageSize"//每页数据数
         */
        params.put("deviceId", deviceId);
        // Only status 1 and the first page of 30 are requested, so any authorizations beyond 30
        // are not returned by this call.
        params.put("status", String.valueOf(1));
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(30));
        LogUtils.i("WebInterface", "listLockAuthorization发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(LOCK_AUTHORIZATION, url + "/apartment/listLockAuthorization", params, webcallback);
        thread.start();
    }

    public void deviceRemoteOperation(String deviceId,Integer openStatus, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceId", deviceId);
        // String.valueOf on a null Integer yields the text null, which is then sent as the value.
        params.put("operationType", String.valueOf(openStatus));
        LogUtils.i("WebInterface", "deviceRemoteOperation发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(DEVICE_REMOTE_OPERATION, url + "/lock/deviceRemoteOperation", params, webcallback);
        thread.start();
    }
    /**
     * mac	Y	String	设备的MAC地址
     * roomId	Y	String	所属房间ID
     * openStatus	N	int	开启状态
     * isLimit	Y	int
     * startTime	N	long	开始时间
     * endTime	N	long	结束时间
     * timeZone	Y	String	用户时区
     * currentTime	Y	long	当前时间
     * source	Y	int	2 时使用 /apartment/getBluetoothKey
     */
    public void getBluetoothKey(String mac, String r_id,   Integer openStatus, Integer isLimit, Long startTime, Long endTime, String timeZone, Long currentTime, Integer source, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("roomId", r_id);
        if(openStatus !=null)
            params.put("openStatus", String.valueOf(openStatus));
        params.put("isLimit", String.valueOf(isLimit));
        params.put("currentTime",String.valueOf(currentTime));
        if(startTime!=null)
            params.put("startTime", String.valueOf(startTime));
        if(endTime!=null)
            params.put("endTime", String.valueOf(endTime));
        params.put("timeZone",timeZone);
        LogUtils.i("WebInterface", "getBluetoothKey发送参数:" + JSONObject.toJSONString(params));

        String getBluetoothKeyUrl = url + "/lock/getBluetoothKey";
        if(source == 2)
            getBluetoothKeyUrl = url + "/apartment/getBluetoothKey";
        PostThread thread = new PostThread(GETBLUEKEY, getBluetoothKeyUrl, params, webcallback);
        thread.start();
    }

    /**
     * Posts the MAC and the content string unchanged under GETBLUEKEYCALLBACK.
     */
    public void bluetooothDataCallback(String mac, String data, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("content", data);
        LogUtils.i("WebInterface", "bluetooothDataCallback发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(GETBLUEKEYCALLBACK, url + "/apartment/bluetooothDataCallback", params, webcallback);
        thread.start();
    }

    /**
     * Same fields and id as bluetooothDataCallback, but posted to a different path.
     */
    public void getBlueKeyCallback(String mac, String data, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("content", data);
        LogUtils.i("WebInterface", "getBlueKeyCallback发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(GETBLUEKEYCALLBACK, url + "/apartment/getBlueKeyCallback", params, webcallback);
        thread.start();
    }


/**
 * deviceStatus is sent only when given; the reply comes back under SYSTEM_GET.
 */
public void deviceInfoGet(String mac, String r_id,Integer deviceStatus, Webcallback callback) {
    Map<String, String> params = new HashMap<>();

    params.put("deviceMac", mac);
    params.put("roomId", r_id);
    if (deviceStatus != null)
        params.put("deviceStatus", String.valueOf(deviceStatus));
    LogUtils.i("WebInterface", "deviceInfoGet发送参数:" + JSONObject.toJSONString(params));

    PostThread thread = new PostThread(SYSTEM_GET, url + "/app/deviceInfoGet", params, callback);
    thread.start();
}



    /**
     * time and timeZone are always put, even when null, while deviceStatus and info are left out
     * when null.
     */
    public void deviceInfoSet(String mac, String r_id, Integer deviceStatus,String timeZone,String time,String info, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("roomId", r_id);
        if(deviceStatus !=null)
        params.put("deviceStatus", String.valueOf(deviceStatus));
        params.put("time", time);
        params.put("timeZone", timeZone);
        if (info != null)
            params.put("info", info);

        LogUtils.i("WebInterface", "deviceInfoSet发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(SYSTEM_SET, url + "/app/deviceInfoSet", params, webcallback);
        thread.start();
    }


    /**
     * deviceStatus is always the fixed text 5 here, whatever the caller wants, and the reply uses
     * the same SYSTEM_SET id as deviceInfoSet.
     */
    public void deviceReset(String mac, String r_id,String timeZone, String time,  Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("roomId", r_id);
        params.put("deviceStatus","5");
        params.put("time",time);
        params.put("timeZone",timeZone);
        LogUtils.i("WebInterface", "deviceInfoSet发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(SYSTEM_SET, url + "/app/deviceReset", params, webcallback);
        thread.start();
    }

    /**
     * recordNum is optional; without it the field is left out.
     */
    public void getBluetoothOpenRecord(String mac, String r_id, Integer recordNum, Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceMac", mac);
        params.put("roomId", r_id);
        if (recordNum != null)
            params.put("recordNum", String.valueOf(recordNum));

        LogUtils.i("WebInterface", "getBluetoothOpenRecord发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(OPEN_RECORD, url + "/app/getBluetoothOpenRecord", params, webcallback);
        thread.start();
    }

    /**
     * Always asks for page 1 with up to 200 records; the time bounds are sent as given and only
     * when not null.
     */
    public void listLockOpenRecord(String deviceId,String beginTime, String endTime, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceId", deviceId);
        if (beginTime!=null)
            params.put("beginTime", beginTime);
        if (endTime != null)
            params.put("endTime", endTime);

        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(200));

        PostThread thread = new PostThread(OPEN_RECORD, url + "/apartment/listLockOpenRecord", params, callback);
        thread.start();
    }




    /**
     * Sends no fields under GET_PICCODE.
     */
    public void getPicCode(Webcallback webcallback) {
        PostThread thread = new PostThread(GET_PICCODE, url + "/security/getPicValidCode", null, webcallback);
        thread.start();
    }

    /**
     * accountType and country are optional, but codeType always goes through String.valueOf, so a
     * null becomes the text null.
     */
    public void getValidPicCode(Integer accountType,  String country, String phoneNum, String picId, String psdCode, Integer codeType, Webcallback webcallback) {

        Map<String, String> params = new HashMap<>();
        if (accountType != null)
            params.put("accountType", String.valueOf(accountType));

        params.put("validCodeType", String.valueOf(codeType));
        if (country != null)
            params.put("countryId", country);
        params.put("account", phoneNum);
        params.put("loginIdentifyType", "1");
        params.put("picValidCodeId", picId);
        params.put("picValidCode", psdCode);
        LogUtils.i("WebInterface", "getValidCode发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(GET_VALID_CODE, url + "/security/getAccountValidCode", params, webcallback);
        thread.start();
    }


    /**
     * Registers with userName set to the account itself and the password hashed the same way as in
     * login.
     */
    public void tenantRegister(Integer accountType, String countryId, String account, String validCode,
                        String password,  Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();
        String md5_psd = DataUtils.GetMD5Code(password+PASSKEY);
        if (accountType != null)
            params.put("accountType", String.valueOf(accountType));
        if (countryId != null)
            params.put("countryId", countryId);
        params.put("account", account);
        params.put("userName", account);

        params.put("validCode", validCode);
        params.put("loginIdentifyType", "1");
        params.put("password",md5_psd.toLowerCase());

        // the password hash is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        // Removal works on the copy, so params, which the request sends, keeps the hash.
        logParams.remove("password");
        LogUtils.i("WebInterface", "forgetPassword发送参数:" + JSONObject.toJSONString(logParams));
        PostThread thread = new PostThread(REGISTER, url + "/security/tenantRegister", params, webcallback);
        thread.start();
    }

    /**
     * Same fields as tenantRegister without userName; the new password is hashed with PASSKEY
     * before sending.
     */
    public void forgetPassword(Integer accountType, String countryId, String account, String validCode,
                               String password,  Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();
        String md5_psd = DataUtils.GetMD5Code(password+PASSKEY);
        if (accountType != null)
            params.put("accountType", String.valueOf(accountType));
        if (countryId != null)
            params.put("countryId", countryId);
        params.put("account", account);
        params.put("validCode", validCode);
        params.put("loginIdentifyType", "1");
        params.put("password",md5_psd.toLowerCase());
        // the password hash is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("password");
        LogUtils.i("WebInterface", "forgetPassword发送参数:" + JSONObject.toJSONString(logParams));

        PostThread thread = new PostThread(FORGET_PASSWORD, url + "/security/forgetPassword", params, webcallback);
        thread.start();
    }

    /**
     * Both passwords are hashed with the same suffix, so the server can match the old hash against
     * the one stored at login or registration; a picture code id and answer are sent too.
     */
    public void changePassword(String userid, String oldPassword, String newPassword,String picValidCodeId,String picValidCode,Webcallback webcallback) {
        Map<String, String> params = new HashMap<>();
        String md5_oldPsd = DataUtils.GetMD5Code(oldPassword+PASSKEY);
        String md5_newPsd = DataUtils.GetMD5Code(newPassword+PASSKEY);

        params.put("userId", userid);
        params.put("oldPassword", md5_oldPsd.toLowerCase());
        params.put("newPassword", md5_newPsd.toLowerCase());
        params.put("picValidCodeId", picValidCodeId);
        params.put("picValidCode", picValidCode);
        params.put("loginIdentifyType", "1");
        // the password hashes are kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("oldPassword");
        logParams.remove("newPassword");
        LogUtils.i("WebInterface", "changePassword发送参数:" + JSONObject.toJSONString(logParams));

        PostThread thread = new PostThread(CHANGE_PASSWORD, url + "/security/changePassword", params, webcallback);
        thread.start();
    }
    public void changeUserInfo(String username, Webcallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", username);
        LogUtils.i("WebInterface", "changeUserInfo发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(CHANGE_USER_INFO, url + "/security/changeUserInfo", params, callback);
        thread.start();
    }

    /**
     * The phone number goes under authorizationUserId. validType is always 3 and validUser always
     * 2, and both times go through String.valueOf, so a null becomes the text null.
     */
    public void addRoomAuthorization(String roomId, String username, String tel, Long startTime,Long endTime,Webcallback webcallback ) {
        Map<String, String> params = new HashMap<>();

        params.put("authorizationName", username);
        params.put("authorizationUserId", tel);
        params.put("roomId", roomId);
        params.put("beginTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        params.put("validType",String.valueOf(3));
        params.put("validUser", String.valueOf(2));
        LogUtils.i("WebInterface", "addRoomAuthorization发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(ADD_ROOM_AUTHORIZATION, url + "/apartment/addRoomAuthorization", params, webcallback);
        thread.start();
    }



    public void deleteRoomAuthorization(String roomAuthorizationId, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("authorizationId", roomAuthorizationId);
        LogUtils.i("WebInterface", "deleteRoomAuthorization发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(DELETE_ROOM_AUTHORIZATION, url + "/apartment/deleteRoomAuthorization", params, callback);
        thread.start();
    }

    /**
     * Replies under DELETE_KEY; isDelete is always 0 and the id is left out when null.
     */
    public void deleteAuthorization(String authInfoId, Webcallback callback) {
        Map<String, String> params = new HashMap<>();
        if(authInfoId!=null)
            params.put("authInfoId", authInfoId);//授权编号（即key编号）
        params.put("isDelete", "0");

        LogUtils.i("WebInterface", "deleteLockAuthorization发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(DELETE_KEY, url + "/apartment/deleteLockAuthorization", params, callback);
        thread.start();
    }

    /**
     * validDay is sent as buildTime, with openCount fixed at 1 and SMS sending off.
     */
    public void addOfflineTempPass(String lockId, String validDay, String title, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("lockId", lockId);
        params.put("authorizationName", title);
        params.put("buildTime", validDay);
        params.put("openCount", "1");
        params.put("isSendSms", "0");

        LogUtils.i("WebInterface", "createOfflineTempPasss发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(OFFLINE_TEMPPASS, url + "/lock/createOfflineTempPass", params, callback);
        thread.start();
    }

    /**
     * The start and end texts are sent exactly as given, with SMS sending off.
     */
    public void createOfflineDatetimePass(String lockId, String startTime, String endTime, String title, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("lockId", lockId);
        params.put("authorizationName", title);
        params.put("beginDatetime",startTime );
        params.put("endDateTime",endTime );
        params.put("isSendSms", "0");

        LogUtils.i("WebInterface", "createOfflineDatetimePass发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(OFFLINE_DATETIMEPASS, url + "/lock/createOfflineDatetimePass", params, callback);
        thread.start();
    }
    /**
     * Parameters are renamed on the way: validType becomes isLimit and authorizationType becomes
     * validType. For example, arguments 1, 2, 3 for validType, validUser and authorizationType
     * send isLimit 1, validUser 2, validType 3; null times or mobile leave those fields out.
     */
    public void addKey(String lockId, String title, String startTime, String endTime, Integer validType
                       ,Integer validUser, Integer authorizationType, String authorizationMobile, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("lockId", lockId);
        params.put("authorizationName", title);
        params.put("isLimit", String.valueOf(validType));
        params.put("isLocked", "0");
        params.put("isOpen", "0");
        params.put("validUser", String.valueOf(validUser));
        params.put("validType", String.valueOf(authorizationType));
        if(authorizationMobile!=null)
            params.put("validData", String.valueOf(authorizationMobile));
        params.put("isSendSms", "0");
        params.put("sendChannel", "0");
        if(startTime!=null)
        params.put("beginTime",startTime );
        if(endTime!=null)
        params.put("endTime",endTime );
        LogUtils.i("WebInterface", "addLockAuthorization:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(ADD_KEY, url + "/lock/addLockAuthorization", params, callback);
        thread.start();
    }
    /**
     * Each field is left out when null, so with both null an empty map is posted.
     */
    public void editLockAuthInfo(String authInfoId, String name, Webcallback callback) {
        Map<String, String> params = new HashMap<>();
        if(authInfoId!=null)
        params.put("authInfoId", authInfoId);//授权编号（即key编号）
        if(name!=null)
            params.put("authorizationName", name);

        LogUtils.i("WebInterface", "editLockAuthInfo发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(EDIT_KEY_INFO, url + "/lock/editLockAuthInfo", params, callback);
        thread.start();
    }


    /**
     * data is a string already serialized by the caller and goes under recordList only when not
     * null.
     */
    public void syncOpenRecord(String r_id, String data, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("roomId", r_id);
        if (data != null)
            params.put("recordList", data);
        LogUtils.i("WebInterface", "syncOpenRecord发送参数:" + JSONObject.toJSONString(params));
        PostThread thread = new PostThread(SYNC_RECORD, url + "/app/syncOpenRecord", params, callback);
        thread.start();
    }

/**
 * The one request sent without logging its fields; content goes under openRecordList.
 */
public void updaLockOpenRecord(String deviceId, String content, Webcallback callback) {
    Map<String, String> params = new HashMap<>();
    params.put("deviceId", deviceId);
    params.put("openRecordList", content);
    PostThread thread = new PostThread(UPDA_OPEN_RECORD, url + "/lock/updateLockOpenRecord", params, callback);
    thread.start();
}

    /**
     * Paging values are always sent; each time bound is sent only when given.
     */
    public void listOperation(int pageNo, int pageSize, Long startTime, Long endTime, Webcallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        if (startTime != null)
        params.put("beginTime", String.valueOf(startTime));
        if (endTime != null)
        params.put("endTime", String.valueOf(endTime));

        LogUtils.i("WebInterface", "listOperation发送参数:" + JSONObject.toJSONString(params));

        PostThread thread = new PostThread(LIST_OPERATION, url + "/operation/listOperation", params, callback);
        thread.start();

    }
    /**
     * Receives failure messages from both thread classes and runs them on the Looper it was built
     * on, so the toast is never shown from a worker thread.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only -2 is acted on; any other message is ignored.
                case -2:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.toast_server_error));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One POST request per instance; its fields are set once in the constructor and read only by
     * run.
     */
    private class PostThread extends Thread {

        private String url;
        private Map<String, String> params;
        private WebInterface.Webcallback webcallback;
        /**
         * Starts as the request id and is replaced by -2 when the request fails.
         */
        private int flag;

        private PostThread(int flag, String url, Map<String, String> params, WebInterface.Webcallback webcallback) {

            this.flag = flag;
            this.url = url;
            this.params = params;
            this.webcallback = webcallback;

        }

        @Override
        public void run() {

            String result = null;
            // Stays -100 whenever no code is read: network failure, a reply that is not JSON, or a
            // parse that yields null.
            int requestCode = -100;
            try {
                // Blocks this worker thread until the reply arrives; an IOException leaves result
                // null.
                result = OkHttpUtil.getInstance().postData(url, params);

            } catch (IOException e) {

                LogUtils.e("WebInterface", e.getMessage());
            }

            if (result != null) {
                try {
                    ApiResponse apiReponse = JSONObject.parseObject(result, ApiResponse.class);
                    // Guards against parseObject returning null, which would otherwise throw when
                    // getCode is called.
                    if (apiReponse != null) {
                        requestCode = apiReponse.getCode();
                    }
                } catch (JSONException e) {
                    // Not the server's JSON, such as a proxy's error page: a server error.
                    LogUtils.e("WebInterface", e.getMessage());
                    result = null;
                }
            }
            // Network and parse failures end here alike: for example a dropped connection during
            // login yields a toast and then onRequestData(null, -2, -100).
            if (result == null) {
                flag = -2;
                // Sent before the callback runs, so the toast is queued even if the callback
                // throws.
                mHandler.sendEmptyMessage(flag);

            }
            // A null callback is allowed; the request is still sent and failures still toast. The
            // callback runs on this worker thread, not the UI thread.
            if (webcallback != null)
                webcallback.onRequestData(result, flag, requestCode);
        }
    }

    /**
     * Same flow as PostThread, but the parameters are encoded into the URL.
     */
    private class GetThread extends Thread {

        private String url;
        /**
         * A LinkedHashMap keeps insertion order, so the fields appear in the query in the order
         * they were put.
         */
        private LinkedHashMap<String, String> params;
        private WebInterface.Webcallback webcallback;
        private int flag;

        private GetThread(int flag, String url, LinkedHashMap<String, String> params, WebInterface.Webcallback webcallback) {

            this.flag = flag;
            this.url = url;
            this.params = params;
            this.webcallback = webcallback;

        }

        @Override
        public void run() {

            String result = null;
            int requestCode = -100;

            // A null map leaves the URL unchanged, while an empty map still adds a lone question
            // mark.
            if (params != null) {
                Iterator<String> keys = params.keySet().iterator();//获取存放参数的Map集合中键的集合
                Iterator<String> values = params.values().iterator();//获取存放参数的Map集合中值的集合

                StringBuffer requestURL = new StringBuffer();
                String name;
                String value;
                requestURL.append("?");

                // Walks the key and value iterators in step; both follow the map's same order, so
                // each name pairs with its own value.
                for (int i = 0; i < params.size(); i++)//遍历存放参数的Map集合
                {
                    try {
                        // Values are URL-encoded as UTF-8, so a space becomes a plus sign; for
                        // example a=x y and b=1 give ?a=x+y&b=1.
                        value = URLEncoder.encode(values.next(), "utf-8");
                    } catch (Exception ex) {
                        value = null;
                        ex.printStackTrace();
                    }

                    name = keys.next();//获取键的值（字符串）
                    requestURL.append(name + "=" + value);//将参数名称和参数组成一个字符串

                    // The separator is skipped after the last pair, so no trailing ampersand is
                    // added.
                    if (i != params.size() - 1)//判断是否为最后一个参数
                        requestURL.append("&");
                }
                url = url + requestURL.toString();
            }

            try {
                // An IOException here leaves result null and leads to the -2 path below.
                result = OkHttpUtil.getInstance().getData(url);
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    ApiResponse apiReponse = JSONObject.parseObject(result, ApiResponse.class);
                    if (apiReponse != null) {
                        requestCode = apiReponse.getCode();
                    }
                } catch (JSONException e) {
                    // Not the server's JSON, such as a proxy's error page: a server error.
                    LogUtils.e("WebInterface", e.getMessage());
                    result = null;
                }
            }
            // Same handling as PostThread: the failure id and the toast, then the callback with a
            // null result.
            if (result == null) {
                flag = -2;
                mHandler.sendEmptyMessage(flag);
            }
            if (webcallback != null)
                webcallback.onRequestData(result, flag, requestCode);
        }
    }

    /**
     * Receives the raw reply text or null, the request id or -2 on failure, and the server code or
     * -100 when none was read.
     */
    public interface Webcallback {
        void onRequestData(String result, int id, int code);
    }

}
