/*
 * Android creates this Application once per process, before any activity. onCreate stores the
 * static instance and initialises WebInterface and BleManager before any screen uses them. The
 * user fields live only in memory and are lost when the process ends. The language is read from
 * and written to FileUtils storage, so it survives restarts.
 */
package com.alvevel.ekey.common;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.FileUtils;
import com.clj.fastble.BleManager;

/**
 * The app's singleton. It keeps the logged-in user's fields for the screens that read them and
 * hands its context to WebInterface and BleManager.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and null before it, so getInstance returns null if called any earlier.
     */
    private static MyApplication instance;

    private String nickname;
    private String userId;
    private String userAccount;
    private String countryCode;
    private String account;
    private String password;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WebInterface.getInstance().setContext(this);
        BleManager.getInstance().init(this);
    }

    public String getLocalVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get an empty string instead of an exception when the package info cannot be
            // found.
            return "";
        }
    }

    public String getLanguage() {
        // Empty when no language was ever stored, since FileUtils reads unset keys as "";
        // LanguageUtils.attachBaseContext keeps the device locale for an empty language.
        return FileUtils.getInstance().getInfo("language");
    }

    public void setLanguage(String language) {
        FileUtils.getInstance().setInfo("language", language);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
