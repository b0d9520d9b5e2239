/*
 * Base class for the app tests. The first test class in a JVM starts the server from
 * stubs/data.json and publishes its URL in the ekey.url system property; later classes reuse that
 * server, its log and its records. The helpers drive activities through Robolectric, and every
 * waiting helper builds on await, which pumps the main looper. next takes the intent an activity
 * started and builds that activity. login chains clickLogin and next to reach the key list.
 */
package com.alvevel.ekey;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvevel.ekey.login.LoginActivity;
import com.alvevel.ekey.menu.MenuActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against one server stand-in per JVM on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "123456";
    /**
     * Static, so one server and one port are shared by every test class run in the same JVM.
     */
    protected static Server server;
    protected static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the first class to run starts the server; the null check makes later @BeforeClass
        // calls do nothing.
        if (server == null) {
            server = new Server("stubs/data.json");
            port = server.start(0);
            // The URL carries the port that start returned, and it is set before any test method
            // builds an activity.
            System.setProperty("ekey.url", "http://127.0.0.1:" + port + "/customer");
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    public static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling runs every task posted to the main looper so far, including the BleManager
            // callbacks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that already holds
            // passes even when the time is up. The 20 ms sleep leaves other threads time to post
            // their work.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void awaitToast(final String text) throws Exception {
        // This compares against the latest toast only, so a toast that a later one replaces
        // between two polls is missed.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the server's log last gave after "prefix ...: ". */
    public static String logged(String prefix) {
        // Later matches overwrite earlier ones, so the last matching line wins, and the result is
        // null when no line matches. The value is everything after the line's last ": ", so "code
        // for X: 1234" gives "1234".
        String found = null;
        for (String line : server.log) {
            if (line.startsWith(prefix)) {
                found = line.substring(line.lastIndexOf(": ") + 2);
            }
        }
        return found;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String text(View root, int id) {
        // The id must name a TextView in this tree; a missing id or another view type throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the launcher activity that the manifest names. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; a manifest with no launcher activity for the package makes
        // get(0) throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are ready to read.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Waits until the activity starts another of the given class, and opens that one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand the intent out.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The message is the class that was actually started, so a mismatch shows which activity
        // was opened instead.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Logs in on the login screen and returns the key list it opens. */
    public static MenuActivity login(String account, String password) throws Exception {
        // Built directly rather than through launch(), so login does not depend on which activity
        // the manifest makes the launcher.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLogin(login, account, password);
        return next(login, MenuActivity.class);
    }

    public static void clickLogin(LoginActivity login, String account, String password) {
        // The text is set directly on the fields, with no key events.
        type(login, R.id.login_user, account);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.bt_login).performClick();
    }
}
