/*
 * Settings screen showing the account stored in MyApplication, with links to change the password
 * and to log out. Back finishes the screen, the change-password row opens ChangePasswordActivity,
 * and the exit button asks for confirmation in a TextOneDialog. Confirming logs out and returns to
 * the login screen; cancelling only closes the dialog.
 */
package com.alvevel.ekey.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvevel.ekey.R;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.ActivityUtil;
import com.alvevel.ekey.tools.FileUtils;
import com.alvevel.ekey.view.BaseActivity;
import com.alvevel.ekey.view.dialog.TextOneDialog;

public class UserSetting extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        ViewInit();
    }

    private void ViewInit() {
        TextView title = findViewById(R.id.title_layout_title);
        ImageButton btnback = findViewById(R.id.title_layout_btnback);
        title.setText(getResources().getString(R.string.setting));

        Button button_exit = findViewById(R.id.user_set_btexit);
        RelativeLayout rl_rechange_pass = findViewById(R.id.user_set_rechange_pass);
        btnback.setOnClickListener(this);
        button_exit.setOnClickListener(this);
        rl_rechange_pass.setOnClickListener(this);

        TextView tv_account = findViewById(R.id.user_set_account);
        // Shows the account set on MyApplication at login.
        tv_account.setText(MyApplication.getInstance().getAccount());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_layout_btnback:
                finish();
                break;
            case R.id.user_set_rechange_pass:
                intent.setClass(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.user_set_btexit:
                final TextOneDialog textOneDialog = new TextOneDialog(this);
                textOneDialog.setinit(getResources().getString(R.string.tips),
                        getResources().getString(R.string.log_out_tips));
                textOneDialog.setOnPositiveListener(getResources().getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // logout gets a null callback, so no reply is handled on this
                                // screen, and the steps below do not wait for it.
                                WebInterface.getInstance().logout(null);
                                ActivityUtil.getInstance().clearActivity();
                                // Only the password is cleared; the stored account remains, so the
                                // login screen opens with the account prefilled and an empty
                                // password.
                                FileUtils.getInstance().setInfo("password", "");
                                MyApplication.getInstance().setPassword("");
                                startActivity(new Intent(UserSetting.this, LoginActivity.class));
                                textOneDialog.dismiss();
                            }
                        });
                textOneDialog.setOnNegativeListener(getResources().getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                textOneDialog.dismiss();
                            }
                        });
                textOneDialog.show();
                break;
        }
    }
}
