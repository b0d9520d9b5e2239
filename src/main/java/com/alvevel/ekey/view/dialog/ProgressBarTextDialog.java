package com.alvevel.ekey.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvevel.ekey.R;

public class ProgressBarTextDialog extends Dialog{
    private TextView textview;
    private static ProgressBarTextDialog pd;
    private static Context mcontext;

    /**
     * Returns the cached dialog while the same context is passed; a different context replaces it.
     * The static fields keep the last context and its dialog until that happens or until that
     * context is released.
     */
    public static ProgressBarTextDialog newinstance(Context context) {
        if (mcontext != context) {
            pd = new ProgressBarTextDialog(context);
            mcontext = context;
        }
        return pd;
    }

    /**
     * Drops the cached dialog of a context that is being destroyed.
     */
    public static void release(Context context) {
        if (mcontext == context) {
            pd = null;
            mcontext = null;
        }
    }

    public ProgressBarTextDialog(Context context) {
        super(context, R.style.dialog);
        initDialog();
    }

    private void initDialog() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progressbartext, null);
        textview = view.findViewById(R.id.dialog_progressbartext_text);
        super.setContentView(view);
    }

    /**
     * Also resets cancelable to true on every call.
     */
    public void init(String content){
        textview.setText(content);
        setCancelable(true);
    }

}
