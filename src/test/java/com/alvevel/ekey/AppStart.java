package com.alvevel.ekey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import standin.Lock;

/**
 * The app's start, as its host does it: the server stand-in on 127.0.0.1 with stubs/data.json,
 * the data file's locks in range, and the manifest's launcher activity opened in Robolectric.
 * Prints the texts that the screen shows. Run: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Lock.IN_RANGE.addAll(server.locks());
        print(launch().getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
