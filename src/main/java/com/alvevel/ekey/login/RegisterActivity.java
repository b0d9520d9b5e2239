/*
 * Registration form: on open it loads a graphic code image, the user types that code to ask for a
 * verification code, then submits account, password and verification code. Every WebInterface
 * reply arrives in onRequestData and is posted to handler, which switches on the request id. A
 * successful verification-code request disables its button and starts a 120 second TimeCount that
 * relabels it each second. The protected getTitleId and submit can be overridden by a subclass,
 * and the handler also accepts FORGET_PASSWORD replies.
 */
package com.alvevel.ekey.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevel.ekey.R;
import com.alvevel.ekey.common.ApiResponse;
import com.alvevel.ekey.login.data.RespGraphicCode;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.ToastUtils;
import com.alvevel.ekey.view.BaseActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, WebInterface.Webcallback {


    private EditText ed_account, ed_password, ed_graphic, ed_code;
    private Button bt_confirm, bt_verify;
    private ImageView iv_graphic;
    private TextView title;
    private ImageButton btnback;

    private Handler handler;
    private TimeCount timeCount;
    /**
     * Holds the last graphic code reply; its codeId is sent with the typed code, and while it is
     * null the verification-code request is refused.
     */
    RespGraphicCode respGraphicCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpass);
        ViewInit();
        DataInit();

        // Created on the main thread in onCreate, so replies posted from onRequestData are handled
        // there. Empty or unparseable replies are dropped before the id is checked.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                if (s == null || s.length() == 0) {
                    return;
                }
                ApiResponse response = JSONObject.parseObject(s, ApiResponse.class);
                if (response == null) {
                    return;
                }
                switch (msg.what) {
                    // verification code sent
                    case WebInterface.GET_VALID_CODE:
                        if (response.getCode() == 200) {
                            bt_verify.setEnabled(false);
                            // 120000 ms total ticking every 1000 ms gives about 120 ticks; the
                            // button stays disabled until onFinish.
                            timeCount = new TimeCount(120000, 1000);
                            timeCount.start();
                            ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.operate_suc));
                        } else {
                            ToastUtils.showShort(RegisterActivity.this, response.getMessage());
                        }
                        break;
                    // graphic code image
                    case WebInterface.GET_PICCODE:
                        if (response.getCode() == 200) {
                            // Kept so a later verification-code request can send its codeId.
                            respGraphicCode = JSONObject.parseObject(response.getData(), RespGraphicCode.class);
                            String base64 = respGraphicCode.getImageBase64();
                            if (base64 != null) {
                                // Cuts off the data-URI prefix before decoding. Example:
                                // "data:image/png;base64,AAAA" has "base64," at index 15, so the
                                // substring starts at 22 and leaves "AAAA".
                                String data = base64.substring(base64.indexOf("base64,") + 7);
                                byte[] decode = Base64.decode(data, Base64.DEFAULT);
                                // If the bytes are not an image, decodeByteArray returns null and
                                // the view is cleared.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                iv_graphic.setImageBitmap(bitmap);
                            }
                        } else {
                            ToastUtils.showShort(RegisterActivity.this, response.getMessage());
                        }
                        break;
                    // registration or password reset result
                    case WebInterface.REGISTER:
                    // Both request kinds share one branch: on success the login screen is started
                    // and a success toast shown.
                    case WebInterface.FORGET_PASSWORD:
                        if (response.getCode() == 200) {
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.operate_suc));
                        } else {
                            ToastUtils.showShort(RegisterActivity.this, response.getMessage());
                        }
                        break;
                }
            }
        };
    }

    private void ViewInit() {
        ed_account = findViewById(R.id.forget_pass_account);
        ed_password = findViewById(R.id.forget_pass_password);
        ed_graphic = findViewById(R.id.forget_pass_graphic);
        ed_code = findViewById(R.id.forget_pass_verifycode);
        bt_confirm = findViewById(R.id.forget_pass_confirm);
        bt_verify = findViewById(R.id.forget_pass_btverify);
        iv_graphic = findViewById(R.id.forget_pass_graphic_img);
        title = findViewById(R.id.title_layout_title);
        btnback = findViewById(R.id.title_layout_btnback);

        // Title text comes from getTitleId, so an override changes the heading without touching
        // the layout.
        title.setText(getResources().getString(getTitleId()));
        btnback.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        bt_verify.setOnClickListener(this);
        iv_graphic.setOnClickListener(this);
    }

    /**
     * Loads the first graphic code image as soon as the screen opens.
     */
    private void DataInit() {
        WebInterface.getInstance().getPicCode(this);
    }

    @Override
    public void onClick(View v) {
        String content;

        switch (v.getId()) {
            case R.id.title_layout_btnback:
                finish();
                break;
            case R.id.forget_pass_btverify:
                //获取验证码
                content = ed_account.getText().toString();
                // The account must be non-empty, and a graphic code must have loaded and been
                // typed, before a verification code is requested.
                if (content.length() == 0) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.toast_account_notnull));
                    return;
                }
                String codeText = ed_graphic.getText().toString();
                if (codeText.length() == 0 || respGraphicCode == null) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.toast_graphiccode_notnull));
                    return;
                }
                if (content.contains("@")) {
                    WebInterface.getInstance().getValidPicCode(0,
                            null, content, respGraphicCode.getCodeId(), codeText,
                            0, this);
                } else {
                    WebInterface.getInstance().getValidPicCode(1,
                            "86", content, respGraphicCode.getCodeId(), codeText,
                            0, this);
                }
                break;
            case R.id.forget_pass_confirm:
                //提交注册
                content = ed_account.getText().toString();
                if (content.length() == 0) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.toast_account_notnull));
                    return;
                }
                String newpass = ed_password.getText().toString();
                // An empty password shows the same account-empty toast as an empty account.
                if (newpass.length() == 0) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.toast_account_notnull));
                    return;
                }
                String verifycode = ed_code.getText().toString();
                if (verifycode.length() == 0) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.toast_verifycode_notnull));
                    return;
                }
                // Same account-type split as the verification-code request, so both calls describe
                // the account the same way.
                if (content.contains("@")) {
                    submit(0, null, content, verifycode, newpass);
                } else {
                    submit(1, "86", content, verifycode, newpass);
                }
                break;
            // Tapping the image fetches a fresh graphic code, replacing respGraphicCode when the
            // reply arrives.
            case R.id.forget_pass_graphic_img:
                WebInterface.getInstance().getPicCode(this);
                break;
        }
    }

    protected int getTitleId() {
        return R.string.register;
    }

    /**
     * Default sends a tenant registration with this activity as callback, so the reply comes back
     * through onRequestData.
     */
    protected void submit(Integer accountType, String countryId, String account, String validCode, String password) {
        WebInterface.getInstance().tenantRegister(accountType, countryId, account, validCode, password, this);
    }

    @Override
    public void onRequestData(String result, int id, int code) {
        handler.obtainMessage(id, result).sendToTarget();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not update the views after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Counts down on the verify button: each tick shows the residual label plus whole seconds
     * left, and onFinish restores the retrieve label and re-enables the button.
     */
    private class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            bt_verify.setText(getResources().getString(R.string.retrieve));
            bt_verify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. Example: 119500 ms left shows 119s.
            String time = getResources().getString(R.string.residual) + String.valueOf(millisUntilFinished / 1000) + "s";
            bt_verify.setText(time);
        }
    }
}
