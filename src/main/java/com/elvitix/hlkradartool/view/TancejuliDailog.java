/*
 * Presents two fixed distance choices, two cancel buttons and a confirm button, and reports the
 * result through PeriodListener. onCreate inflates ttancedailog, binds five clickable views and
 * routes all of them to onClick. It leaves the window's size and position as the theme sets them.
 * A distance choice sends "0.2m" or "0.75m" and either cancel view calls cancelListener. Every
 * branch null-checks the listener before dismissing. Back presses and outside taps are disabled.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class TancejuliDailog extends Dialog implements View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private EditText areaName;
    private Button confirmBtn;
    private Button cancelBtn;
    private Button cancle2;
    private TextView ttvtance1;
    private TextView tvtance2;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;

    public TancejuliDailog(Context context) {
        super(context);
        this.context = context;
    }

    public TancejuliDailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's label, flag and button texts together with the theme and listener.
     */
    public TancejuliDailog(Context context, int theme, String defaultName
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
        // The layout must contain confirm_btn, cancel_btn, cancle2, ttvtance1 and tvtance2, or a
        // null field makes the registration below throw.
        setContentView(R.layout.ttancedailog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancle2 = (Button) findViewById(R.id.cancle2);

       ttvtance1 = (TextView) findViewById(R.id.ttvtance1);
       tvtance2 = (TextView) findViewById(R.id.tvtance2);

        // One handler serves all five views, and onClick separates them by id.
        ttvtance1.setOnClickListener(this);
        tvtance2.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        cancle2.setOnClickListener(this);
        // Non-cancelable, so only a tap on one of its views or a dismiss from the caller closes
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // cancle2 and cancel_btn behave the same: both call cancelListener and close.
        if (id == R.id.cancle2) {
            if (listener != null) {
                listener.cancelListener();
            }
            this.dismiss();
        } else if (id == R.id.ttvtance1) {
            if (listener != null) {
                // ttvtance1 sends "0.2m" and tvtance2 sends "0.75m" with the unit included, so the
                // listener receives text rather than a number.
                listener.refreshListener("0.2m");
            }
            this.dismiss();
        } else if (id == R.id.tvtance2) {
            if (listener != null) {
                listener.refreshListener("0.75m");
            }
            this.dismiss();
        } else if (id == R.id.cancel_btn) {
            if (listener != null) {
                listener.cancelListener();
            }
            this.dismiss();
        } else if (id == R.id.confirm_btn && areaName != null && !areaName.getText().toString().equals("")) {
            // areaName is never bound from the layout, so confirm does nothing until it is
            if (listener != null) {
                listener.refreshListener(areaName.getText().toString());
            }
            this.dismiss();
        }
    }

    /**
     * Both callbacks run before dismiss, so the caller can act while the dialog is still showing.
     */
    public interface PeriodListener {

        //选择结果的回调接口
        public void refreshListener(String areaName);

        //取消的回调接口
        public void cancelListener();
    }
}
