/*
 * Presents a list of numeric options in a full-width dialog anchored to the bottom of the screen
 * and hands the chosen value to a PeriodListener. onCreate sizes and positions the window, binds
 * the cancel view and each option view to this class as click handler, and blocks back-key and
 * outside-touch cancellation. onClick turns a tapped option into the number in its view id, for
 * example tv_19200 sends "19200", and then dismisses the dialog. The cancel view calls
 * cancelListener instead.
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

import androidx.annotation.NonNull;

import com.elvitix.hlkradartool.R;

public class BotelvsetDailig extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener listener;//确定取消接口
    private String defaultName = "";//类型内容
    /*** 取消的文字**/
    private String strCancel = "";
    /*** 确定的文字**/
    private String strConfirm = "";
    private TextView tv_cancel, tv_4800, tv_9600, tv_19200,  tv_38400, tv_57600, tv_115200, tv_230400, tv_460800, tv_500000, tv_961200;
    private Button confirmBtn;
    private EditText areaName;
    private boolean isToast = false;
    private View view;

    /**
     * Stores only the context; no listener is attached.
     */
    public BotelvsetDailig(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    /**
     * @param defaultName //类型内容
     * @param listener    //确认 取消接口
     * @param isToast     //是否有期待的提示内容
     * @param strCancel   //取消内容
     * @param strConfirm  //确认内容
     */
    public BotelvsetDailig(@NonNull Context context, int themeResId, String defaultName, PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    /**
     * Minimal form for when only the callback matters; defaultName, strCancel and strConfirm keep
     * their empty defaults.
     */
    public BotelvsetDailig(@NonNull Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.botelvsetdailog);

        // The edited attributes take effect only once passed back through setAttributes.
        // MATCH_PARENT spans the screen width, WRAP_CONTENT fits the height to the content, and
        // Gravity.BOTTOM pins the dialog to the lower edge.
        Window window = getWindow();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);


        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_4800 = (TextView) findViewById(R.id.tv_4800);
        tv_9600 = (TextView) findViewById(R.id.tv_9600);
        tv_19200 = (TextView) findViewById(R.id.tv_19200);
        tv_38400 = (TextView) findViewById(R.id.tv_38400);
        tv_57600 = (TextView) findViewById(R.id.tv_57600);
        tv_115200 = (TextView) findViewById(R.id.tv_115200);
        tv_230400 = (TextView) findViewById(R.id.tv_230400);
        tv_460800 = (TextView) findViewById(R.id.tv_460800);
        tv_500000 = (TextView) findViewById(R.id.tv_500000);
        tv_961200 = (TextView) findViewById(R.id.tv_961200);


        // All eleven views share this class as click handler, so onClick must have a branch for
        // each id.
        tv_cancel.setOnClickListener(this);
        tv_4800.setOnClickListener(this);
        tv_9600.setOnClickListener(this);
        tv_19200.setOnClickListener(this);
        tv_38400.setOnClickListener(this);
        tv_57600.setOnClickListener(this);
        tv_115200.setOnClickListener(this);
        tv_230400.setOnClickListener(this);
        tv_460800.setOnClickListener(this);
        tv_500000.setOnClickListener(this);
        tv_961200.setOnClickListener(this);

        // Back key and outside taps are ignored, so the only exits are tv_cancel or one of the
        // options.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The cancel branch is the only one that null-checks the listener, so the dialog can close
        // here even when none was supplied.
        if (v.getId() == R.id.tv_cancel) {
            if(this.listener != null) {
                this.listener.cancelListener();
            }
            this.dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            if (!areaName.getText().toString().equals("")) {
                if (this.listener != null) {
                    this.listener.refreshListener(areaName.getText().toString());
                }
                this.dismiss();
            }

        } else if (v.getId() == R.id.tv_4800){
            listener.refreshListener("4800");
            this.dismiss();
        }else if (v.getId() == R.id.tv_9600){
            listener.refreshListener("9600");
            this.dismiss();
        }else if (v.getId() == R.id.tv_19200){
            listener.refreshListener("19200");
            this.dismiss();
        }else if (v.getId() == R.id.tv_38400){
            listener.refreshListener("38400");
            this.dismiss();
        }else if (v.getId() == R.id.tv_57600){
            listener.refreshListener("57600");
            this.dismiss();
        } else if (v.getId() == R.id.tv_115200){
            listener.refreshListener("115200");
            this.dismiss();
        }else if (v.getId() == R.id.tv_230400){
            listener.refreshListener("230400");
            this.dismiss();
        } else if (v.getId() == R.id.tv_460800){
            listener.refreshListener("460800");
            this.dismiss();
        } else if (v.getId() == R.id.tv_500000){
            listener.refreshListener("500000");
            this.dismiss();
        } else if (v.getId() == R.id.tv_961200){
            listener.refreshListener("961200");
            this.dismiss();
        }

    }

    /**
     * refreshListener gets the chosen number as text, and cancelListener is called for tv_cancel;
     * both run before the dialog is dismissed.
     */
    public interface PeriodListener {

        void refreshListener(String content);

        void cancelListener();

    }
}
