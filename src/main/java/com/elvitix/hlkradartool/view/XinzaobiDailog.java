package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitix.hlkradartool.R;

/**
 * Asks for the LD2451 signal-to-noise threshold (a number). It can only be closed through its two buttons.
 */
public class XinzaobiDailog extends Dialog implements View.OnClickListener {
    private EditText areaName;
    private Button confirmBtn, cancelBtn;
    private PeriodListener listener;

    public XinzaobiDailog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xinzaobidailog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        areaName = (EditText) findViewById(R.id.areaName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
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
            // empty input keeps the dialog open
            if (!areaName.getText().toString().equals("")) {
                if (listener != null) {
                    listener.refreshListener(areaName.getText().toString());
                }
                dismiss();
            }
        }
    }

    public interface PeriodListener {
        void refreshListener(String pass);

        void cancelListener();
    }
}
