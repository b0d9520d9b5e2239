/*
 * Robolectric tests drive the account screens end to end against the server: login, registration,
 * forgotten password, password change, logout, an ended session and an unreachable server. Each
 * test builds real activities, types into their views and clicks. It then waits for the
 * asynchronous replies with await or awaitToast before asserting. Accounts are made unique with
 * System.nanoTime so runs do not collide on the shared server. codesAndConfirm gives registration
 * and password reset one shared script.
 */
package com.alvevel.ekey;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.alvevel.ekey.login.ForgetPassActivity;
import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.login.RegisterActivity;
import com.alvevel.ekey.menu.ChangePasswordActivity;
import com.alvevel.ekey.menu.MenuActivity;
import com.alvevel.ekey.menu.UserSetting;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void loginChecksTheFieldsAndThePasswordThenSavesTheAccount() throws Exception {
        // Empty fields are rejected on the screen before any request, so the toast is checked at
        // once without waiting.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLogin(login, "", "");
        assertEquals(string(R.string.toast_account_notnull), ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, so the reply arrives later and is awaited by its
        // text.
        clickLogin(login, ACCOUNT, "654321");
        awaitToast("Wrong account or password");
        clickLogin(login, ACCOUNT, PASSWORD);
        next(login, MenuActivity.class);
        assertEquals(ACCOUNT, FileUtils.getInstance().getInfo("account"));
        assertEquals(PASSWORD, FileUtils.getInstance().getInfo("password"));
    }

    /** The register screen's flow, on RegisterActivity or ForgetPassActivity, up to the login screen. */
    private static void codesAndConfirm(Class<? extends RegisterActivity> type, String account, String password) throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(type).setup().get();
        ImageView picture = screen.findViewById(R.id.forget_pass_graphic_img);
        // The picture code loads asynchronously; clicking the image requests a new one, and the
        // test waits until the drawable object changes.
        await(() -> picture.getDrawable() != null);
        Drawable first = picture.getDrawable();
        picture.performClick();
        await(() -> picture.getDrawable() != first);
        type(screen, R.id.forget_pass_account, account);
        type(screen, R.id.forget_pass_graphic, logged("picture code"));
        Button verify = screen.findViewById(R.id.forget_pass_btverify);
        verify.performClick();
        // Sending the code turns the button into a countdown that starts with the residual string
        // and disables it.
        await(() -> verify.getText().toString().startsWith(string(R.string.residual)));
        assertFalse(verify.isEnabled());
        type(screen, R.id.forget_pass_verifycode, logged("verification code for " + account));
        type(screen, R.id.forget_pass_password, password);
        screen.findViewById(R.id.forget_pass_confirm).performClick();
        next(screen, LoginActivity.class);
    }

    @Test
    public void registerNeedsAnAccountThenCreatesOneThatLogsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Asking for a code with an empty account is refused on screen before any request is made.
        register.findViewById(R.id.forget_pass_btverify).performClick();
        assertEquals(string(R.string.toast_account_notnull), ShadowToast.getTextOfLatestToast());
        String account = "tenant" + System.nanoTime() + "@example.com";
        codesAndConfirm(RegisterActivity.class, account, "secret1");
        login(account, "secret1");
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        // For nanoTime 123456789012 the remainder is 6789012, giving the account "13906789012"; it
        // has fewer digits when the remainder starts with zeros.
        String account = "1390" + System.nanoTime() % 10000000;
        codesAndConfirm(RegisterActivity.class, account, "secret1");
        codesAndConfirm(ForgetPassActivity.class, account, "secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password must now fail, which shows the reset replaced it.
        clickLogin(login, account, "secret1");
        awaitToast("Wrong account or password");
        login(account, "secret2");
    }

    @Test
    public void changePasswordChecksItsFieldsThenAsksForANewLogin() throws Exception {
        String account = "tenant" + System.nanoTime() + "@example.com";
        codesAndConfirm(RegisterActivity.class, account, "secret1");
        MenuActivity menu = login(account, "secret1");
        menu.findViewById(R.id.title_layout_bttext).performClick();
        UserSetting setting = next(menu, UserSetting.class);
        assertEquals(account, text(setting.getWindow().getDecorView(), R.id.user_set_account));
        setting.findViewById(R.id.user_set_rechange_pass).performClick();
        ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
        await(() -> ((ImageView) change.findViewById(R.id.change_pass_graphic_img)).getDrawable() != null);
        // Each row holds an old password, a new password and the expected toast: an empty old one,
        // a new one rejected with pass_tips, and a new one equal to the old.
        String[][] cases = {{"", "secret2", string(R.string.old_pwd) + string(R.string.data_emty)},
                {"secret1", "12345", string(R.string.pass_tips)}, {"secret1", "secret1", string(R.string.pass_same)}};
        for (String[] c : cases) {
            type(change, R.id.change_pass_oldpass, c[0]);
            type(change, R.id.change_pass_newpass, c[1]);
            change.findViewById(R.id.change_pass_confirm).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The old-password field still holds secret1 from the last case, so only the new password
        // and the picture code are typed.
        type(change, R.id.change_pass_newpass, "secret2");
        type(change, R.id.change_pass_graphic, logged("picture code"));
        change.findViewById(R.id.change_pass_confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textsure_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.dialog_changepass_tips), text(dialog.getWindow().getDecorView(), R.id.dialog_textsure_content));
        dialog.findViewById(R.id.dialog_textsure_btsure).performClick();
        // Confirming the dialog clears the saved password before the screen returns to login.
        assertEquals("", FileUtils.getInstance().getInfo("password"));
        next(change, LoginActivity.class);
        login(account, "secret2");
    }

    @Test
    public void logoutClearsThePasswordAndEndsTheSession() throws Exception {
        MenuActivity menu = login(ACCOUNT, PASSWORD);
        menu.findViewById(R.id.title_layout_bttext).performClick();
        UserSetting setting = next(menu, UserSetting.class);
        // The session count is taken before logout so the test can wait for the server to drop
        // one.
        int sessions = server.sessions.size();
        setting.findViewById(R.id.user_set_btexit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textone_btsure).performClick();
        next(setting, LoginActivity.class);
        assertEquals("", FileUtils.getInstance().getInfo("password"));
        await(() -> server.sessions.size() < sessions);
        final int[] code = {0};
        // After logout a request must end with status -3, the value this test expects once the
        // session is gone.
        WebInterface.getInstance().listRoomAuthorization((result, id, status) -> code[0] = status);
        await(() -> code[0] == -3);
    }

    @Test
    public void anEndedSessionAsksForANewLogin() throws Exception {
        MenuActivity menu = login(ACCOUNT, PASSWORD);
        // Emptying every server session makes the next refresh find none, and the screen answers
        // with the login dialog.
        server.sessions.clear();
        menu.onRefresh();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.login_tips1), text(dialog.getWindow().getDecorView(), R.id.dialog_textsure_content));
        dialog.findViewById(R.id.dialog_textsure_btsure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerOrAnErrorPageIsToasted() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server is first down entirely. Then a second HttpServer on the same port answers
        // every path with a 502 HTML page, and both cases must give the same server-error toast.
        server.stop();
        HttpServer proxy = null;
        try {
            clickLogin(login, ACCOUNT, PASSWORD);
            awaitToast(string(R.string.toast_server_error));
            // Reset so the second wait cannot pass on the first toast.
            ShadowToast.reset();
            proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            proxy.createContext("/", exchange -> {
                byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
                exchange.sendResponseHeaders(502, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            proxy.start();
            clickLogin(login, ACCOUNT, PASSWORD);
            awaitToast(string(R.string.toast_server_error));
        } finally {
            if (proxy != null) {
                proxy.stop(0);
            }
            // Restarts the shared server on its port whatever happened, so later tests find it
            // running.
            server.start(port);
        }
    }
}
