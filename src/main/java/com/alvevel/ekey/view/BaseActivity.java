/*
 * Common base for the app's activities. Each instance registers itself with ActivityUtil on create
 * and removes itself on destroy. It also applies the stored language before its context is
 * attached, tints the status bar, and on Android N and later listens for connectivity broadcasts
 * for its whole lifetime. It publishes itself as the static netEvent listener and offers two
 * non-cancelable dialogs that clear the tracked activities and open LoginActivity.
 */
package com.alvevel.ekey.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvevel.ekey.R;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.common.NetBroadcastReceiver;
import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.tools.ActivityUtil;
import com.alvevel.ekey.tools.LanguageUtils;
import com.alvevel.ekey.view.dialog.ProgressBarTextDialog;
import com.alvevel.ekey.view.dialog.TextSureDialog;
import com.jaeger.library.StatusBarUtil;

public class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetChangeListener{

    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * Static and overwritten in every onCreate, so it refers to the most recently created
     * activity, not necessarily the visible one; cleared when that activity is destroyed.
     */
    public static NetBroadcastReceiver.NetChangeListener netEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netEvent = this;
        ActivityUtil.getInstance().addActivity(this);
        setStatusBar();
        // The receiver is created only under this version check, and onDestroy unregisters it
        // under the same check. The two conditions must stay identical, or unregisterReceiver
        // would be handed a null or never-registered receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //调用Context的registerReceiver（BroadcastReceiver，IntentFilter）方法进行动态注册
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netBroadcastReceiver=new NetBroadcastReceiver();
            //注册BroadcastReceiver
            registerReceiver(netBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Does nothing here; subclasses override it to react to network changes.
     */
    @Override
    public void onNetChange(int netMobile) {

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. On N and later the base context is wrapped with the language taken
        // from MyApplication; earlier versions keep the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            super.attachBaseContext(LanguageUtils.attachBaseContext(newBase, MyApplication.getInstance().getLanguage()));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    public void setStatusBar(){
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
    }

    public void setLoginStatus(Integer status){
        // Only codes -3, -5 and -7 show a dialog, and any other value does nothing. A null status
        // throws, because the comparisons unbox it. For example, -5 selects login_tips3, while -7
        // falls to the else branch and gets login_tips2.
        if (status==-3||status==-5||status==-7){
            String inittext = null;
            if (status==-3){
                inittext = getResources().getString(R.string.login_tips1);
            }else if (status==-5){
                inittext = getResources().getString(R.string.login_tips3);
            }else {
                inittext = getResources().getString(R.string.login_tips2);
            }
            final TextSureDialog textsureDialog = new TextSureDialog(this);
            textsureDialog.setinit(getResources().getString(R.string.tips),inittext);
            textsureDialog.setOnPositiveListener(getResources().getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming clears every activity tracked by ActivityUtil, opens the login
                    // screen, then closes the dialog. setCancelable(false) below leaves this
                    // button as the only way out.
                    ActivityUtil.getInstance().clearActivity();
                    startActivity(new Intent(BaseActivity.this,LoginActivity.class));
                    textsureDialog.dismiss();
                }
            });
            textsureDialog.setCancelable(false);
            textsureDialog.show();
        }
    }
    /**
     * Same confirm flow as setLoginStatus, but with a caller-supplied message and no status check.
     */
    public void exitActivity(String initstring) {
        final TextSureDialog textSureDialog = new TextSureDialog(BaseActivity.this);
        textSureDialog.setinit(getResources().getString(R.string.tips), initstring);
        textSureDialog.setOnPositiveListener(getResources().getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.getInstance().clearActivity();
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                textSureDialog.dismiss();
            }
        });
        textSureDialog.setCancelable(false);
        textSureDialog.show();
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().removeActivity(this);
        // Clears netEvent only if no newer activity has replaced it, so destroying an older
        // activity leaves the current listener in place.
        if (netEvent == this) {
            netEvent = null;
        }
        // Frees the progress dialog cached for this context, so its static fields do not keep the
        // destroyed activity.
        ProgressBarTextDialog.release(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            unregisterReceiver(netBroadcastReceiver);
        }
        super.onDestroy();
    }

}
