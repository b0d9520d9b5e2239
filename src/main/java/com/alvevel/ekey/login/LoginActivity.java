/*
 * Login screen: it prefills the account and password last saved through FileUtils, sends a login
 * request through WebInterface with this activity as callback, and handles the reply on the main
 * thread. onRequestData hands each raw reply to mHandler keyed by request id, and only the LOGIN
 * id is acted on. A successful reply saves the typed credentials, copies the user fields into
 * MyApplication, opens MenuActivity and closes this screen; other replies show the server message.
 * The remaining links open the forgot-password, register and language screens.
 */
package com.alvevel.ekey.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevel.ekey.R;
import com.alvevel.ekey.common.ApiResponse;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.menu.MenuActivity;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.FileUtils;
import com.alvevel.ekey.tools.ToastUtils;
import com.alvevel.ekey.view.BaseActivity;

public class LoginActivity extends BaseActivity implements WebInterface.Webcallback, View.OnClickListener {

    private EditText ed_user, ed_password;
    private TextView tv_version;
    /**
     * Set from the login reply's countryId; holds "86" when the reply has none.
     */
    private String countryCode;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        ed_user = findViewById(R.id.login_user);
        ed_password = findViewById(R.id.login_password);

        Button bt_login = findViewById(R.id.bt_login);
        TextView bt_find = findViewById(R.id.bt_find_password);
        TextView bt_register = findViewById(R.id.bt_register);
        TextView tv_btn_language = findViewById(R.id.login_btn_language);
        tv_version = findViewById(R.id.login_version);

        tv_btn_language.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_find.setOnClickListener(this);
        bt_register.setOnClickListener(this);

        // Prefills the fields with the values stored after the last successful login.
        String account = FileUtils.getInstance().getInfo("account");
        String password = FileUtils.getInstance().getInfo("password");
        tv_version.setText("v" + MyApplication.getInstance().getLocalVersion());

        ed_user.setText(account);
        ed_password.setText(password);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // login response
                if (msg.what == WebInterface.LOGIN) {
                    // Parses the raw reply text; a null result is dropped without any message to
                    // the user.
                    ApiResponse resp = JSONObject.parseObject((String) msg.obj, ApiResponse.class);
                    if (resp == null) {
                        return;
                    }
                    if (resp.getCode() == 200) {
                        try {
                            JSONObject json = JSONObject.parseObject(resp.getData());
                            String account = json.getString("userAccount");
                            String userId = json.getString("userId");
                            // Example: a reply with no countryId gives null here, so countryCode
                            // becomes "86" before it is stored.
                            countryCode = json.getString("countryId");
                            if (countryCode == null) {
                                countryCode = "86";
                            }

                            // Stores what the fields hold when the reply arrives, not what was
                            // sent, so edits made while waiting are what get saved.
                            FileUtils.getInstance().setInfo("account",
                                    ed_user.getText().toString());
                            FileUtils.getInstance().setInfo("password",
                                    ed_password.getText().toString());

                            MyApplication.getInstance().setNickname(json.getString("userName"));
                            MyApplication.getInstance().setUserId(userId);
                            MyApplication.getInstance().setUserAccount(account);
                            MyApplication.getInstance().setCountryCode(countryCode);
                            MyApplication.getInstance().setAccount(ed_user.getText().toString());
                            MyApplication.getInstance().setPassword(ed_password.getText().toString());

                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MenuActivity.class);
                            startActivity(intent);

                            // Finishing removes the login screen from the back stack, so Back from
                            // the menu does not return here.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any code other than 200 shows the server's message text.
                        ToastUtils.showShort(LoginActivity.this, resp.getMessage());
                    }
                }
            }
        };

    }

    @Override
    public void onRequestData(final String result, final int id, final int code) {
        // The request id becomes msg.what so handleMessage can tell which call replied; code is
        // not used here.
        mHandler.obtainMessage(id, result).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_login:
                String account = ed_user.getText().toString();
                String password = ed_password.getText().toString();
                // Either field empty stops the request with a toast; nothing beyond emptiness is
                // checked.
                if (account.length() == 0 || password.length() == 0) {
                    ToastUtils.showShort(LoginActivity.this, getResources().
                            getString(R.string.toast_account_notnull));
                    return;
                }
                WebInterface.getInstance().login(account, null, password, this);
                break;
            case R.id.bt_find_password:
                intent.setClass(this, ForgetPassActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn_language:
                // LanguageSetting receives flag 0 with the launch.
                intent.putExtra("flag", 0);
                intent.setClass(this, LanguageSetting.class);
                startActivity(intent);
                break;
        }
    }

}
