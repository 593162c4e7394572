/*
 * Offers a choice between the texts of R.string.chuizhi and R.string.shuiping. onCreate sizes the
 * window, wires three text views to the shared onClick and turns off cancelling. onClick then
 * reports the chosen text, or a cancel, to the caller's PeriodListener and dismisses the dialog.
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

/**
 * Bottom-anchored chooser with cancel, vertical and horizontal options. The choice is reported as
 * the text of its string resource through PeriodListener.refreshListener. Back and outside taps are disabled,
 * so one of the three views must be pressed to close it.
 */
public class FangxiangshezhiDailog extends Dialog implements View.OnClickListener {
    /**
     * The three text views are the only views onCreate looks up and wires.
     */
    private TextView tv_cancel ,tv_vertical,tv_horizontal;
    private Button confirmBtn;
    private EditText areaName;
    private Context context;
    private PeriodListener listener;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    private View view1;
    /**
     * refreshListener receives the text of the chosen string resource. cancelListener is called
     * from the tv_cancel branch.
     */
    public interface PeriodListener {
        void refreshListener(String areaName);
        void cancelListener();
    }
    public FangxiangshezhiDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the theme and the listener that the vertical and horizontal branches report to.
     */
    public FangxiangshezhiDailog(Context context, int themeResId, final PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }


    public FangxiangshezhiDailog(Context context, int themeResId, String defaultName, final PeriodListener listener, boolean isToast,
                          String strCancel, String strConfirm) {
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
        setContentView(R.layout.fangxiangshezhidailog);
        // Full width, height following the content, pinned to the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_vertical = (TextView) findViewById(R.id.tv_vertical);
        tv_horizontal = (TextView) findViewById(R.id.tv_horizontal);


        // All three views share onClick, which branches on the view id.
        tv_cancel.setOnClickListener(this);
        tv_vertical.setOnClickListener(this);
        tv_horizontal.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The listener is optional in this branch, and the dialog closes either way.
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
            case R.id.confirm_btn:
                if (!areaName.getText().toString().equals("")) {
                    if (listener != null) {
                        listener.refreshListener(areaName.getText().toString());
                    }
                    dismiss();
                }
                break;



            case R.id.tv_vertical:
                // The text is resolved through context, so it follows the app's current language.
                listener.refreshListener(context.getString(R.string.chuizhi));
                dismiss();
                break;

            case R.id.tv_horizontal:
                // The receiver compares the text with the same string resource.
                listener.refreshListener(context.getString(R.string.shuiping));
                // Dismisses only after the listener has received the choice.
                dismiss();
                break;


        }

    }







}
