/*
 * Keeps all of RegisterActivity's input handling and overrides only the title resource and the
 * final submit. That submit sends the collected fields to forgetPassword, with this screen as the
 * result callback.
 */
package com.alvevel.ekey.login;

import com.alvevel.ekey.R;
import com.alvevel.ekey.myinterface.WebInterface;

/**
 * The registration screen's flow on the same layout, ending in WebInterface.forgetPassword.
 */
public class ForgetPassActivity extends RegisterActivity {

    @Override
    protected int getTitleId() {
        return R.string.forget_password;
    }

    @Override
    protected void submit(Integer accountType, String countryId, String account, String validCode, String password) {
        WebInterface.getInstance().forgetPassword(accountType, countryId, account, validCode, password, this);
    }
}
