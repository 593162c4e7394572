/*
 * Prompts for a single line of text in a dialog that Back and outside touches cannot close. Cancel
 * notifies cancelListener and dismisses. Confirm passes the entered text to refreshListener and
 * dismisses, but only when the field is not empty. With an empty field, confirm does nothing and
 * gives no message. Views are bound in onCreate, which must run before onClick.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitix.hlkradartool.R;

public class LeijicishuDailog extends Dialog implements View.OnClickListener {
    private EditText areaName;
    private Button confirmBtn,cancelBtn;
    private View view1;
    private String defaultName = "";
    private PeriodListener listener;
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    private Context context;


    public LeijicishuDailog(Context context) {
        super(context);
        this.context = context;
    }

    public LeijicishuDailog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }


    public LeijicishuDailog(Context context, int themeResId, String defaultName, PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        super(context, themeResId);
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
        setContentView(R.layout.leijicishudailog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        areaName = (EditText) findViewById(R.id.areaName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // With this and the next call, only the two buttons can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            if (listener != null) {
                listener.cancelListener();
            }
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            // Only the exact empty string is refused, so whitespace such as "  " is accepted and
            // passed on unchanged.
            if (!areaName.getText().toString().equals("")) {
                if (listener != null) {
                    // The callback runs before dismiss here, and it gets the raw text without
                    // trimming.
                    listener.refreshListener(areaName.getText().toString());
                }
                // The dialog still closes even when no listener is set.
                dismiss();
            }
        }
    }

    public interface PeriodListener {
        void refreshListener(String newAreaName);

        void cancelListener();
    }
}
