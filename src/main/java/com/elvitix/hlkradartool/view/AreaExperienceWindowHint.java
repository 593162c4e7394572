/*
 * Shows a non-cancelable hint dialog with a message and two buttons. Each button calls the
 * matching PeriodListener method and then dismisses. The message is held in strDialogMsg, so it
 * can be set before the views exist. onCreate applies it on the first show, and updateMsgAndShow
 * also writes it straight into the view on later calls.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class AreaExperienceWindowHint extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private Button confirmBtn, cancelBtn;
    private String strCancel = "", strConfirm = "";
    private TextView titleTv, dialogMsg;
    private View view1;
    private String strDialogMsg;

    public AreaExperienceWindowHint(Context context) {
        super(context);
        this.context = context;
    }

    public AreaExperienceWindowHint(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_experience_hint);
        view1 = (View) findViewById(R.id.view1);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        dialogMsg = (TextView) findViewById(R.id.dialog_msg);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if (!strCancel.equalsIgnoreCase("")) {
            cancelBtn.setText(strCancel);
        }
        if (!strConfirm.equalsIgnoreCase("")) {
            confirmBtn.setText(strConfirm);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A null message leaves the layout's own text in place, which happens when the dialog is
        // shown without going through updateMsgAndShow.
        if (strDialogMsg != null) {
            dialogMsg.setText(strDialogMsg);
        }
    }

    /**
     * 更新提示信息并显示对话框
     *
     * @param msg  提示信息
     */
    public void updateMsgAndShow(String msg) {
        this.strDialogMsg = msg;
        // On the first call, showing makes the dialog create its views, and onCreate already
        // applies the stored message. The check below covers later calls, where the dialog may
        // already be showing older text.
        if (!this.isShowing()) {
            this.show();
        }
        if (dialogMsg != null) {
            dialogMsg.setText(strDialogMsg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
            // Both buttons dismiss after notifying, so the listener never has to close the dialog;
            // with no listener, each button just dismisses.
            case R.id.confirm_btn:
                if (listener != null) {
                    listener.refreshListener();
                }
                dismiss();
                break;
        }

    }

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }

}
