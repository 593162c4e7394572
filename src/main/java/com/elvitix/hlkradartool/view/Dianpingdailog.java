/*
 * Shows a modal choice dialog pinned to the bottom of the window. Tapping tvgaodianpin or
 * tvdidianpin sends the literal string "gao" or "di" to refreshListener and closes the dialog.
 * cancel_btn and cancle2 both call cancelListener and close it. confirm_btn forwards text only
 * when an areaName field is present and its text is non-empty. Back presses and outside taps are
 * disabled, so these controls are the only ways out.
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

public class Dianpingdailog extends Dialog implements
        View.OnClickListener {

    private EditText areaName;
    private Button confirmBtn;
    private Button cancelBtn;
    private Button cancle2;
    /**
     * Null after the single-argument constructor. Each callback call is guarded, and the dialog
     * still dismisses without a listener.
     */
    private PeriodListener listener;
    private Context context;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    private TextView tvgaodianpin;
    private TextView tvdidianpin;


    public Dianpingdailog(Context context) {
        super(context);
        this.context = context;

    }

    public Dianpingdailog(Context context, int themeResId,
                          PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

    }

    public Dianpingdailog(Context context, int themeResId, String name,

                          PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = name;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianpingdailog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancle2 = (Button) findViewById(R.id.cancle2);
        tvgaodianpin = (TextView) findViewById(R.id.tvgaodianpin);
        tvdidianpin = (TextView) findViewById(R.id.tvdidianpin);
        tvgaodianpin.setOnClickListener(this);
        tvdidianpin.setOnClickListener(this);


        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        cancle2.setOnClickListener(this);
        // Only the gravity is changed, so width and height keep whatever the window already has
        // while the dialog sits at the bottom edge.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cancle2 and cancel_btn behave the same way: both report cancellation and close the
            // dialog.
            case R.id.cancle2:
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
            case R.id.tvgaodianpin:
                if (listener != null) {
                    // Sends a fixed string rather than any user text, so the owner tells the two
                    // choices apart by value.
                    listener.refreshListener("gao");
                }
                dismiss();
                break;

            case R.id.tvdidianpin:
                if (listener != null) {
                    listener.refreshListener("di");
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;

            case R.id.confirm_btn:
                // The null check keeps this branch from throwing when no text field is bound. Only
                // with a bound field and non-empty text does the dialog report and close.
                if (areaName != null && !areaName.getText().toString().equals("")) {
                    if (listener != null) {
                        listener.refreshListener(areaName.getText().toString());
                    }
                    dismiss();
                }

                break;
        }
    }


    /**
     * Has the same shape as the listener in ContralpassDialog but is a separate nested type, so an
     * owner must implement this one specifically.
     */
    public interface PeriodListener {
        void cancelListener();

        void refreshListener(String name);
    }


}
