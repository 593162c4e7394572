package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

/** A waiting dialog with a spinner and an optional message. */
public class LoadingDialog extends Dialog {
    private TextView loadingText;
    private String msg = "";

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        loadingText = findViewById(R.id.loading_text);
        // onCreate runs on the first show, so the message already set is applied once the view
        // exists.
        showMsg();
    }

    private void showMsg() {
        // loadingText stays null until onCreate has run; before that the message is only stored.
        if (loadingText != null) {
            loadingText.setText(msg);
            loadingText.setVisibility(msg.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Cleared so a reused dialog does not keep the last message.
        msg = "";
        showMsg();
        super.show();
    }

    public void showAndMsg(String msg) {
        // Shown first so onCreate has bound loadingText before the message is applied.
        super.show();
        this.msg = msg;
        showMsg();
    }

    /** Shows the message and closes by itself after millis. */
    public void showAndMsg(String msg, long millis) {
        showAndMsg(msg);
        // Nothing cancels this post, so the dialog is dismissed after millis whatever was shown
        // meanwhile.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this::dismiss, millis);
    }
}
