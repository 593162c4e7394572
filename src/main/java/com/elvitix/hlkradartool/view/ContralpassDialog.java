/*
 * Shows a modal text-entry dialog prefilled with a default name. onCreate binds the two buttons
 * and the text field. Confirm hands the entered text to refreshListener and closes the dialog,
 * while cancel calls cancelListener and closes it. Back presses and outside touches are ignored,
 * so the buttons are the only ways to close it.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitix.hlkradartool.R;

public class ContralpassDialog extends Dialog implements
        View.OnClickListener {

    private EditText areaName;
    private Button confirmBtn;
    private Button cancelBtn;
    /**
     * Null when the single-argument constructor is used, and each callback call checks it first.
     */
    private PeriodListener listener;
    private Context context;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;


    public ContralpassDialog(Context context) {
        super(context);
        this.context = context;

    }

    public ContralpassDialog(Context context, int themeResId,
                             PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

    }

    public ContralpassDialog(Context context, int themeResId, String name,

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
        setContentView(R.layout.contralpassdialog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);


        areaName = (EditText) findViewById(R.id.areaName);

        // Done in onCreate, after the layout exists, so the name passed to the constructor shows
        // as soon as the dialog appears.
        areaName.setText(defaultName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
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
            case R.id.confirm_btn:
                // Only the exact empty string is rejected, and then the dialog stays open with no
                // feedback. Text made only of spaces still passes.
                if (!areaName.getText().toString().equals("")) {
                    if (listener != null) {
                        listener.refreshListener(areaName.getText().toString());
                    }
                    dismiss();
                }

                break;
            default:
                break;
        }
    }


    /**
     * Lets the owner learn the outcome: cancelListener on cancel, refreshListener with the
     * confirmed text.
     */
    public interface PeriodListener {
        void cancelListener();

        void refreshListener(String name);
    }


}
