/*
 * Shows a full-width, vertically centred dialog whose only wired control is the confirm button.
 * Back presses and outside touches do not close it, so confirm is the one way out. Confirm reports
 * through cancelListener, not refreshListener, and then dismisses.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class LanyaduandaiDailog extends Dialog implements View.OnClickListener {
    private EditText areaName;
    private TextView confirmBtn,tv_9600,tv_115200,tv_19200,tv_38400,tv_57600,tv_4800,tv_961200,tv_230400,tv_460800,tv_500000,tv_cancel;
    private View view1;
    private String defaultName = "";
    private PeriodListener listener;
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    private Context context;

    public LanyaduandaiDailog(Context context) {
        super(context);
        this.context = context;
    }

    public LanyaduandaiDailog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    public LanyaduandaiDailog(Context context, int themeResId, String defaultName, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanyaduankaidailog);
        // The window attributes are changed after setContentView so the layout fills the screen
        // width and sizes its height to its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(params);

        // Only confirm_btn is looked up. The other declared views stay null, so onClick handles
        // just this one ID.
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        // Combined with the next call, this blocks the Back key and outside touches from closing
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            if (listener != null) {
                // The listener is told first, then the dialog closes. A null listener simply skips
                // the notification.
                listener.cancelListener();
            }
            dismiss();
        }
    }

    public interface PeriodListener {
        void refreshListener(String newAreaName);
        void cancelListener();
    }
}
