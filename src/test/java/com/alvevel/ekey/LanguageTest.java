/*
 * Checks that the language picked on the settings screen changes the login texts, and that the
 * choice still holds on a fresh launch.
 */
package com.alvevel.ekey;

import android.app.Activity;

import com.alvevel.ekey.login.LanguageSetting;
import com.alvevel.ekey.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends AppTest {

    private static LoginActivity choose(Activity login, int language) throws Exception {
        login.findViewById(R.id.login_btn_language).performClick();
        // Each choice ends in a new LoginActivity, so the texts are read from the returned
        // activity, not the old one.
        LanguageSetting setting = next(login, LanguageSetting.class);
        setting.findViewById(language).performClick();
        return next(setting, LoginActivity.class);
    }

    @Test
    public void chosenLanguageShowsOnEveryStart() throws Exception {
        LoginActivity chinese = choose(launch(), R.id.language_chinese);
        assertEquals("登录", text(chinese.getWindow().getDecorView(), R.id.bt_login));
        // A second launch() builds a new activity, which proves that the choice outlives the one
        // it was made on.
        assertEquals("注册", text(launch().getWindow().getDecorView(), R.id.bt_register));
        LoginActivity english = choose(chinese, R.id.language_english);
        assertEquals("Log in", text(english.getWindow().getDecorView(), R.id.bt_login));
    }
}
