/*
 * Change-password screen for a logged-in user: it loads a graphic code image on open, checks the
 * old password, new password and typed code locally, then sends changePassword with the user id
 * from MyApplication and shows a progress dialog. Replies reach onRequestData, which posts them to
 * handler keyed by the reply code when it is negative and by the request id otherwise. Negative
 * codes go to setLoginStatus; a successful change shows a dialog whose confirm button clears the
 * saved password and returns to the login screen. Two checkboxes toggle whether each password
 * field shows its text.
 */
package com.alvevel.ekey.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevel.ekey.R;
import com.alvevel.ekey.common.ApiResponse;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.login.data.RespGraphicCode;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.ActivityUtil;
import com.alvevel.ekey.tools.FileUtils;
import com.alvevel.ekey.tools.LogUtils;
import com.alvevel.ekey.tools.ToastUtils;
import com.alvevel.ekey.view.BaseActivity;
import com.alvevel.ekey.view.dialog.ProgressBarTextDialog;
import com.alvevel.ekey.view.dialog.TextSureDialog;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, WebInterface.Webcallback, CompoundButton.OnCheckedChangeListener {

    private EditText ed_oldpass, ed_newpass, ed_piccode;
    private ImageView iv_piccode;
    /**
     * Last graphic code reply; null until an image loads, and while null the change request is
     * refused.
     */
    private RespGraphicCode respGraphicCode;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Negative what values are reply codes, not request ids (see onRequestData); they go
            // to setLoginStatus and the progress dialog is closed without parsing the body.
            if (msg.what < 0) {
                setLoginStatus(msg.what);
                ProgressBarTextDialog.newinstance(ChangePasswordActivity.this).dismiss();
                return;
            }
            ApiResponse response = JSONObject.parseObject((String) msg.obj, ApiResponse.class);
            switch (msg.what) {
                // graphic code image
                case WebInterface.GET_PICCODE:
                    if (response.getCode() == 200) {
                        respGraphicCode = JSONObject.parseObject(response.getData(), RespGraphicCode.class);
                        String base64 = respGraphicCode.getImageBase64();
                        if (base64 != null) {
                            // Strips everything through "base64,"; for
                            // "data:image/png;base64,AAAA" the cut starts at index 22, leaving
                            // "AAAA".
                            String data = base64.substring(base64.indexOf("base64,") + 7);
                            byte[] decode = Base64.decode(data, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            iv_piccode.setImageBitmap(bitmap);
                        }
                    } else {
                        ToastUtils.showShort(ChangePasswordActivity.this, response.getMessage());
                    }
                    break;
                // password change result
                case WebInterface.CHANGE_PASSWORD:
                    if (response.getCode() == 200) {
                        TextSureDialog textSureDialog = new TextSureDialog(ChangePasswordActivity.this);
                        textSureDialog.setinit(getResources().getString(R.string.tips),
                                getResources().getString(R.string.dialog_changepass_tips));
                        textSureDialog.setOnPositiveListener(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears both the stored and the in-memory password, so the login
                                // screen opens with an empty password field while the saved
                                // account stays.
                                FileUtils.getInstance().setInfo("password", "");
                                MyApplication.getInstance().setPassword("");
                                // ActivityUtil clearActivity runs before the login screen is
                                // started.
                                ActivityUtil.getInstance().clearActivity();
                                startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                                textSureDialog.dismiss();
                            }
                        });
                        textSureDialog.show();
                    } else {
                        ToastUtils.showShort(ChangePasswordActivity.this, response.getMessage());
                    }
                // CHANGE_PASSWORD has no break and falls into this default, so the progress dialog
                // is closed after success or failure; a graphic code reply breaks first and leaves
                // the dialog as is.
                default:
                    ProgressBarTextDialog.newinstance(ChangePasswordActivity.this).dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass);
        ViewInit();
    }

    private void ViewInit() {
        TextView title = findViewById(R.id.title_layout_title);
        ImageButton btnback = findViewById(R.id.title_layout_btnback);

        ed_oldpass = findViewById(R.id.change_pass_oldpass);
        ed_newpass = findViewById(R.id.change_pass_newpass);
        ed_piccode = findViewById(R.id.change_pass_graphic);

        CheckBox cb_oldpass = findViewById(R.id.change_pass_oldpass_cb);
        CheckBox cb_newpass = findViewById(R.id.change_pass_newpass_cb);
        iv_piccode = findViewById(R.id.change_pass_graphic_img);
        Button bt_confirm = findViewById(R.id.change_pass_confirm);

        title.setText(getResources().getString(R.string.change_pass));
        btnback.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        iv_piccode.setOnClickListener(this);
        cb_oldpass.setOnCheckedChangeListener(this);
        cb_newpass.setOnCheckedChangeListener(this);

        WebInterface.getInstance().getPicCode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_btnback:
                finish();
                break;
            case R.id.change_pass_confirm:
                String oldpass = ed_oldpass.getText().toString();
                String newpass = ed_newpass.getText().toString();
                String codetext = ed_piccode.getText().toString();
                // Checks run in order and the first failure shows a toast and stops: old empty,
                // new empty, either shorter than 6, both equal, graphic code missing. Example: old
                // "abc123" and new "abc12" fail the length check, since 5 is below 6.
                if (oldpass.length() == 0) {
                    String old_pwd = getResources().getString(R.string.old_pwd);
                    String data_emty = getResources().getString(R.string.data_emty);
                    ToastUtils.showShort(ChangePasswordActivity.this, old_pwd + data_emty);
                    return;
                }
                if (newpass.length() == 0) {
                    String new_pwd = getResources().getString(R.string.new_pwd);
                    String data_emty = getResources().getString(R.string.data_emty);
                    ToastUtils.showShort(ChangePasswordActivity.this, new_pwd + data_emty);
                    return;
                }
                if (newpass.length() < 6 || oldpass.length() < 6) {
                    ToastUtils.showShort(this, getResources().getString(R.string.pass_tips));
                    return;
                }
                if (oldpass.equals(newpass)) {
                    ToastUtils.showShort(ChangePasswordActivity.this,
                            getResources().getString(R.string.pass_same));
                    return;
                }
                // Needs both a loaded graphic code and typed text, because the codeId and the text
                // are sent together.
                if (respGraphicCode == null || codetext.length() == 0) {
                    String graphiccode = getResources().getString(R.string.graphiccode);
                    String data_emty = getResources().getString(R.string.data_emty);
                    ToastUtils.showShort(ChangePasswordActivity.this, graphiccode + data_emty);
                    return;
                }

                // getUserId_2 supplies the user id; the reply comes back through onRequestData.
                WebInterface.getInstance().changePassword(
                        MyApplication.getInstance().getUserId_2(), oldpass, newpass,
                        respGraphicCode.getCodeId(), codetext, this);

                // Shown after the request is sent; the handler's default branch or negative-code
                // branch closes it.
                ProgressBarTextDialog.newinstance(ChangePasswordActivity.this).init(getResources().getString(R.string.loading));
                ProgressBarTextDialog.newinstance(ChangePasswordActivity.this).show();
                break;
            case R.id.change_pass_graphic_img:
                WebInterface.getInstance().getPicCode(this);
                break;
        }
    }

    @Override
    public void onRequestData(String result, int id, int code) {
        LogUtils.i("ChangePasswordActivity", "返回数据" + result);
        // A negative code replaces the id as msg.what, routing it to the branch ahead of the
        // switch. Example: code -1 is posted as what -1 whatever the request id.
        if (code < 0) {
            handler.obtainMessage(code, result).sendToTarget();
        } else {
            handler.obtainMessage(id, result).sendToTarget();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.change_pass_oldpass_cb:
                // Checked shows the text in plain form, unchecked masks it again.
                if (isChecked) {
                    ed_oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ed_oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the transformation change.
                ed_oldpass.setSelection(ed_oldpass.length());
                break;
            case R.id.change_pass_newpass_cb:
                if (isChecked) {
                    ed_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ed_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                ed_newpass.setSelection(ed_newpass.length());
                break;
        }
    }
}
