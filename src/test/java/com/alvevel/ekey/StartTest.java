/*
 * Covers how the app starts and how it is left. The launcher is prefilled with the account and
 * password saved through FileUtils. The key list has two ways out: the back icon, which asks for
 * confirmation in a dialog, and a double back press. In each case the test checks the activity's
 * isFinishing state before and after the step that should close it.
 */
package com.alvevel.ekey;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.menu.MenuActivity;
import com.alvevel.ekey.menu.UserSetting;
import com.alvevel.ekey.tools.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsSavedAccountPasswordAndVersion() throws Exception {
        // These are saved before launch(), since the test expects them in the fields as soon as
        // the screen exists.
        FileUtils.getInstance().setInfo("account", ACCOUNT);
        FileUtils.getInstance().setInfo("password", PASSWORD);
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(ACCOUNT, text(activity.getWindow().getDecorView(), R.id.login_user));
        assertEquals(PASSWORD, text(activity.getWindow().getDecorView(), R.id.login_password));
        assertEquals("v1.0.0", text(activity.getWindow().getDecorView(), R.id.login_version));
    }

    @Test
    public void backIconAsksThenClosesEveryActivity() throws Exception {
        MenuActivity menu = login(ACCOUNT, PASSWORD);
        menu.findViewById(R.id.title_layout_bttext).performClick();
        UserSetting setting = next(menu, UserSetting.class);
        // The icon is clicked on menu although UserSetting was opened over it. Confirming must
        // still finish both activities.
        menu.findViewById(R.id.title_layout_btnback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.dialog_system_exit), text(dialog.getWindow().getDecorView(), R.id.dialog_textone_content));
        // Only showing the dialog must not finish anything; the activity finishes only after the
        // confirm button.
        assertFalse(menu.isFinishing());
        dialog.findViewById(R.id.dialog_textone_btsure).performClick();
        assertTrue(menu.isFinishing());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void twoBackPressesCloseEveryActivity() throws Exception {
        MenuActivity menu = login(ACCOUNT, PASSWORD);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly. The first press only toasts and leaves the activity open.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.toast_system_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // Nothing advances the clock between the two presses, so the second one follows the first
        // at once.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
    }
}
