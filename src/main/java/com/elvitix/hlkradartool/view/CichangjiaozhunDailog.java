/*
 * Asks the user to confirm or cancel a single action in a full-width, centred dialog whose text
 * comes from its layout. onCreate sizes the window, binds the confirm and cancel views to onClick,
 * and blocks back-key and outside-touch dismissal, so the dialog closes only through those two
 * views. Each view calls the matching PeriodListener method when a listener is set, and then
 * dismisses the dialog.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvitix.hlkradartool.R;

public class CichangjiaozhunDailog extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener listener;//确定取消接口
    private String defaultName = "";//类型内容
    /*** 取消的文字**/
    private String strCancel = "";
    /*** 确定的文字**/
    private String strConfirm = "";
    private TextView tv_cancel, tv_4800, tv_9600, tv_19200,  tv_38400, tv_57600, tv_115200, tv_230400, tv_460800, tv_500000, tv_961200;
    private TextView confirmBtn;
    private EditText areaName;
    private boolean isToast = false;
    private View view;

    /**
     * No listener is set here, so both views only dismiss the dialog, since onClick checks for
     * null before each callback.
     */
    public CichangjiaozhunDailog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Use this or the four-argument constructor when the caller needs to know which view was
     * tapped.
     */
    public CichangjiaozhunDailog(@NonNull Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

    }

    public CichangjiaozhunDailog(@NonNull Context context, int themeResId, String defaultName, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cichangjiaozhundailog);

        // MATCH_PARENT width and WRAP_CONTENT height override the theme's size, and Gravity.CENTER
        // keeps the dialog in the middle of the screen. None of this takes effect until
        // setAttributes is called.
        Window window = getWindow();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        tv_cancel = (TextView) findViewById(R.id.cancel);

        confirmBtn.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        // Together these block the back key and taps outside the window, leaving confirm_btn and
        // cancel as the only ways out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the listener acts while the dialog is still
        // showing.
        if (v.getId() == R.id.confirm_btn) {
            if(this.listener != null) {
                this.listener.refreshListener();
            }
            this.dismiss();
        } else if (v.getId() == R.id.cancel) {
            if(this.listener != null) {
                    this.listener.cancelListener();
            }
            this.dismiss();
        }

    }

    /**
     * Carries no data: refreshListener means the confirm view was tapped, and cancelListener means
     * the cancel view was tapped.
     */
    public interface PeriodListener {

        void refreshListener();

        void cancelListener();

    }
}
