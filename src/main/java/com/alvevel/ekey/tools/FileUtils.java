/*
 * Every read and write goes to the private SharedPreferences file "ekey", fetched through
 * MyApplication each time, so it works only after the Application's onCreate.
 */
package com.alvevel.ekey.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvevel.ekey.common.MyApplication;

/**
 * Values kept by key across runs of the app; a key never set reads as "".
 */
public class FileUtils {

    private static FileUtils instance;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("ekey", Context.MODE_PRIVATE);
    }

    public String getInfo(String key) {
        return preferences().getString(key, "");
    }

    public void setInfo(String key, String value) {
        // apply writes to disk in the background, while getInfo sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }
}
