/*
 * Collects one line of text in a non-cancelable dialog and hands it to a listener. The longest
 * constructor seeds the field through defaultName, and onCreate binds both buttons and puts that
 * text into the field. onClick either reports cancel or, when the field is not empty, passes its
 * text to refreshListener; in both cases the callback runs before dismiss.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitix.hlkradartool.R;

public class Guangmingdailog extends Dialog implements View.OnClickListener {
    private View view1;

    public interface PeriodListener{
        void refreshListener(String data);
        void cancelListener();
    }
    private EditText areaName;
    private PeriodListener listener;
    private Context context;
    private Button confirmBtn;
    private Button cancelBtn;
    /**
     * Shown in the field when the dialog is created; the shorter constructors leave it empty, so
     * the field starts blank.
     */
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    public Guangmingdailog(Context context) {
        super(context);
        this.context = context;
    }
    public Guangmingdailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }
    public Guangmingdailog(Context context, int theme, String defaultName,  PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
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
        setContentView(R.layout.guangmingdailog);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        areaName = findViewById(R.id.areaName);
        areaName.setText(defaultName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Together these block the back key and outside taps, so the dialog can only be closed
        // through its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            // A null listener makes cancel only dismiss.
            if(listener!=null){
                listener.cancelListener();
            }
            dismiss();
        } else if (id == R.id.confirm_btn) {
            // An empty field makes confirm do nothing: there is no callback and the dialog stays
            // open. Text made only of spaces is not empty, so it is passed on.
            if(areaName.getText().toString().equals(""))
                return;
            if(listener!=null){
                // The text is read again here instead of reusing the earlier check's value; both
                // reads see the same contents.
                listener.refreshListener(areaName.getText().toString());
            }
            dismiss();
        }
    }
}
