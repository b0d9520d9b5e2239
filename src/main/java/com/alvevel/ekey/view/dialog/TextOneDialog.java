/*
 * Two-button message dialog styled with R.style.dialog. The constructor inflates its layout and
 * binds the title, content and both buttons, so setinit and the listener setters can be called
 * right after construction and before show(). Clicking a button runs only the given listener;
 * nothing here dismisses the dialog, so listeners must call dismiss() themselves.
 */
package com.alvevel.ekey.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvevel.ekey.R;

public class TextOneDialog extends Dialog {
    private TextView bt_ok;
    private TextView bt_cancel;
    private TextView tv_title;
    private TextView tv_content;

    public TextOneDialog(Context context) {
        super(context, R.style.dialog);
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_textone, null);
        tv_title = view.findViewById(R.id.dialog_textone_title);
        tv_content = view.findViewById(R.id.dialog_textone_content);
        bt_cancel = view.findViewById(R.id.dialog_textone_btcancel);
        bt_ok = view.findViewById(R.id.dialog_textone_btsure);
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
    /**
     * Sets the second button's label and handler. Without this call, the button keeps the label
     * from the layout and has no listener.
     */
    public void setOnNegativeListener(String text, View.OnClickListener listener) {
        bt_cancel.setText(text);
        bt_cancel.setOnClickListener(listener);
    }

}
