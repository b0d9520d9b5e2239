/*
 * Each language row stores a short code through MyApplication, which persists it in FileUtils; the
 * back button leaves without storing anything. After a choice, the "flag" extra decides what
 * happens next. When it is absent or 0, every tracked activity is closed and LoginActivity starts
 * anew in the stored language; any other value just closes this screen.
 */
package com.alvevel.ekey.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvevel.ekey.R;
import com.alvevel.ekey.common.MyApplication;
import com.alvevel.ekey.tools.ActivityUtil;
import com.alvevel.ekey.view.BaseActivity;

/**
 * Lists the languages the app has strings for. A choice is kept; opened from the login screen
 * (flag 0) it brings back a fresh login screen in that language.
 */
public class LanguageSetting extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_setting);
        TextView title = findViewById(R.id.title_layout_title);
        ImageButton btnback = findViewById(R.id.title_layout_btnback);
        title.setText(getResources().getString(R.string.language));
        btnback.setOnClickListener(this);
        findViewById(R.id.language_english).setOnClickListener(this);
        findViewById(R.id.language_chinese).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back returns early so it skips the restart step below; the two language rows break out
        // of the switch to reach it.
        switch (v.getId()) {
            case R.id.title_layout_btnback:
                finish();
                return;
            case R.id.language_english:
                MyApplication.getInstance().setLanguage("en");
                break;
            case R.id.language_chinese:
                MyApplication.getInstance().setLanguage("zh");
                break;
        }
        if (getIntent().getIntExtra("flag", 0) == 0) {
            // Clears the whole tracked stack before starting login, so no screen built in the old
            // language stays behind.
            ActivityUtil.getInstance().clearActivity();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            finish();
        }
    }
}
