package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;

/**
 * Stand-in for StatusBarUtil (com.jaeger.library), which no registry here serves: colours the
 * activity's status bar, darkened by alpha (0 keeps the colour, 255 is black).
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color, int alpha) {
        float keep = 1 - alpha / 255f;
        activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }
}
