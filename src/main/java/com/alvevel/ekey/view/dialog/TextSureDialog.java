/*
 * Single-button version of the same pattern: construction inflates the layout and binds the title,
 * content and confirm button. setinit fills in the text, and setOnPositiveListener sets the button
 * label and handler. The button does not close the dialog on its own, so callers such as
 * BaseActivity call dismiss() inside their listener.
 */
package com.alvevel.ekey.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvevel.ekey.R;

public class TextSureDialog extends Dialog {
    private TextView bt_ok;
    private TextView tv_title;
    private TextView tv_content;

    public TextSureDialog(Context context) {
        super(context, R.style.dialog);
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_textsure, null);
        tv_title = view.findViewById(R.id.dialog_textsure_title);
        tv_content = view.findViewById(R.id.dialog_textsure_content);
        bt_ok = view.findViewById(R.id.dialog_textsure_btsure);
        super.setContentView(view);
    }

    public void setinit(String title,String content){
        tv_title.setText(title);
        tv_content.setText(content);

    }

    public void setOnPositiveListener(String text, View.OnClickListener listener) {
        bt_ok.setText(text);
        bt_ok.setOnClickListener(listener);
    }

}
