/*
 * Shows a full-width picker pinned to the bottom of the screen with ten fixed rate choices, and
 * reports the chosen one as a text label through PeriodListener. The constructors only store the
 * context and listener. The views are found and wired in onCreate, so clicks can arrive only after
 * the dialog is shown. Tapping a choice calls refreshListener with its label and then dismisses,
 * while the cancel view calls cancelListener instead. Back presses and outside taps are disabled,
 * so the user closes the dialog by tapping one of its views.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class ShangBaosulvDailog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Receives the chosen label or the cancel event; the cancel branch checks it for null before
     * calling it.
     */
    private PeriodListener listener;
    private EditText areaName;
    private Button confirmBtn;
    private TextView tv_cancel;
    private TextView tv_4800;
    private TextView tv_9600;
    private TextView tv_19200;
    private TextView tv_38400;
    private TextView tv_57600;
    private TextView tv_115200;
    private TextView tv_230400;
    private TextView tv_460800;
    private TextView tv_500000;
    private TextView tv_961200;
   private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;

    /**
     * Stores only the context; the listener stays null.
     */
    public ShangBaosulvDailog(Context context) {
        super(context);
        this.context = context;
    }

    public ShangBaosulvDailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the theme and listener together with the extra label, flag and button texts given by
     * the caller.
     */
    public ShangBaosulvDailog(Context context, int theme, String defaultName
            , PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shangbaosulvdailog);

        //===============================================界面对齐==============================================
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //设置高度
        lp.gravity = Gravity.BOTTOM;   //显示在底部
        // Writing the changed attributes back is what applies the new width, height and gravity to
        // the window.
        mWindow.setAttributes(lp);
        //===============================================界面对齐==============================================

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        // All ten choice ids must exist in the shangbaosulvdailog layout; a missing one leaves its
        // field null and the setOnClickListener call below throws.
        tv_4800 = (TextView) findViewById(R.id.tv_4800);
        tv_9600 = (TextView) findViewById(R.id.tv_9600);
        tv_19200 = (TextView) findViewById(R.id.tv_19200);
        tv_38400 = (TextView) findViewById(R.id.tv_38400);
        tv_57600 = (TextView) findViewById(R.id.tv_57600);
        tv_115200 = (TextView) findViewById(R.id.tv_115200);
        tv_230400 = (TextView) findViewById(R.id.tv_230400);
        tv_460800 = (TextView) findViewById(R.id.tv_460800);
        tv_500000 = (TextView) findViewById(R.id.tv_500000);
        tv_961200 = (TextView) findViewById(R.id.tv_961200);

        // One handler serves the cancel view and every choice, and onClick tells them apart by
        // view id.
        tv_cancel.setOnClickListener(this);
        tv_4800.setOnClickListener(this);
        tv_9600.setOnClickListener(this);
        tv_19200.setOnClickListener(this);
        tv_38400.setOnClickListener(this);
        tv_57600.setOnClickListener(this);
        tv_115200.setOnClickListener(this);
        tv_230400.setOnClickListener(this);
        tv_460800.setOnClickListener(this);
        tv_500000.setOnClickListener(this);
        tv_961200.setOnClickListener(this);
        // With both cancel paths off, the dialog stays until one of its views is tapped or the
        // caller dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // The branches compare the clicked view's id against layout ids; an id matching no branch
        // does nothing and the dialog stays open.
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.cancelListener();
            }
            // Dismisses whether or not a listener was set.
            this.dismiss();
        } else if (id == R.id.confirm_btn) {
            if (!areaName.getText().toString().equals("")) {
                if (listener != null) {
                    listener.refreshListener(areaName.getText().toString());
                }
                this.dismiss();
            }
        } else if (id == R.id.tv_4800) {
            // Each choice passes a fixed label with its unit, not a number: tapping tv_4800 sends
            // "0.1Hz" and tv_961200 sends "200Hz", so the listener must parse the text if it needs
            // a value.
            listener.refreshListener("0.1Hz");
            this.dismiss();
        } else if (id == R.id.tv_9600) {
            listener.refreshListener("0.5Hz");
            this.dismiss();
        } else if (id == R.id.tv_19200) {
            listener.refreshListener("1Hz");
            this.dismiss();
        } else if (id == R.id.tv_38400) {
            listener.refreshListener("2Hz");
            this.dismiss();
        } else if (id == R.id.tv_57600) {
            listener.refreshListener("5Hz");
            this.dismiss();
        } else if (id == R.id.tv_115200) {
            listener.refreshListener("10Hz");
            this.dismiss();
        } else if (id == R.id.tv_230400) {
            listener.refreshListener("20Hz");
            this.dismiss();
        } else if (id == R.id.tv_460800) {
            listener.refreshListener("50Hz");
            this.dismiss();
        } else if (id == R.id.tv_500000) {
            listener.refreshListener("100Hz");
            this.dismiss();
        } else if (id == R.id.tv_961200) {
            listener.refreshListener("200Hz");
            this.dismiss();
        }
    }

    /**
     * Implemented by the caller; refreshListener runs before dismiss, so the caller sees the
     * choice while the dialog is still on screen.
     */
    public interface PeriodListener {

        //选择结果的回调接口
        public void refreshListener(String areaName);

        //取消的回调接口
        public void cancelListener();
    }
}
