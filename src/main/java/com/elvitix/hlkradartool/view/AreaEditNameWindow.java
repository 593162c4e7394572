/*
 * Shows a non-cancelable dialog where the user edits a name, which can be prefilled, and reports
 * either the trimmed text or a cancel to a PeriodListener. The buttons and text field exist only
 * after onCreate runs on the first show, so settings from the constructor or setMsgAndShow are
 * kept in fields until then. onCreate applies those fields, and setMsgAndShow also applies them
 * directly when the views already exist. Cancel notifies the listener and dismisses, while confirm
 * only notifies it.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitix.hlkradartool.R;

public class AreaEditNameWindow extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private Button confirmBtn, cancelBtn;
    private EditText etName;
    /**
     * An empty string means keep the label from the layout, because onCreate only overrides a
     * button label when its string is non-empty.
     */
    private String strCancel = "", strConfirm = "";
    /**
     * When true the cancel button is hidden, leaving confirm as the only button, since back
     * presses and outside taps are disabled below.
     */
    private boolean isToast = false;
    private String name;

    public AreaEditNameWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaEditNameWindow(Context context, int theme, PeriodListener listener, String name) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_edit_name);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        etName = findViewById(R.id.etName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if (isToast) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        if (!strCancel.equalsIgnoreCase("")) {
            cancelBtn.setText(strCancel);
        }
        if (!strConfirm.equalsIgnoreCase("")) {
            confirmBtn.setText(strConfirm);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A null or empty name leaves the field untouched, so only a real existing name is
        // prefilled.
        if (name != null && !name.equals("")){
            etName.setText(name);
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
            // Unlike cancel, this branch does not call dismiss(), so the dialog stays open after
            // refreshListener receives the trimmed text; with no listener a confirm tap does
            // nothing at all.
            case R.id.confirm_btn:
                if (listener != null) {
                    String trim = etName.getText().toString().trim();
                    listener.refreshListener(trim);
                }
                break;
        }

    }

    public interface PeriodListener {
        void refreshListener(String name);

        void cancelListener();
    }


    public void setMsgAndShow(PeriodListener listener, boolean isToast) {
        this.listener = listener;
        this.isToast = isToast;
        // Before the first show the views are still null, so only the fields change, and onCreate
        // applies them when show() creates the dialog.
        if (cancelBtn != null) {
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
        if (!isShowing()) {
            this.show();
        }

    }

    public void setMsgAndShow(PeriodListener listener, boolean isToast,String strCancel, String strConfirm) {
        this.listener = listener;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
        // Once the views exist the labels are set exactly as passed, so an empty string blanks a
        // button here, whereas onCreate would keep the layout text.
        if (cancelBtn != null) {
            cancelBtn.setText(strCancel);
            confirmBtn.setText(strConfirm);
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
        if (!isShowing()) {
            this.show();
        }

    }
}
