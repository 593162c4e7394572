/*
 * Shows a full-width two-option choice pinned to the bottom of the screen, and reports the pick to
 * the caller as the string "0" or "1". onCreate finds the three tappable views and routes them all
 * to onClick. onClick calls PeriodListener and then dismisses. Back presses and outside taps are
 * disabled, so the dialog closes when one of its views is tapped or the caller dismisses it.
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

import com.elvitix.hlkradartool.R;

public class ShujushangbaoDailog extends Dialog implements View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private EditText areaName;
    private TextView confirmBtn;
    private TextView cancel;
    private TextView guanbi;
    private TextView kaiqi;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;

    public ShujushangbaoDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the listener that onClick reports to.
     */
    public ShujushangbaoDailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    public ShujushangbaoDailog(Context context, int theme, String defaultName, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shujushangbaodailog);

        //===============================================界面对齐==============================================
        Window mWindow = getWindow();
        // The attributes are changed here and written back below, after setContentView.
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //设置高度
        lp.gravity = Gravity.BOTTOM;   //显示在底部
        mWindow.setAttributes(lp);
        //===============================================界面对齐==============================================

        guanbi = (TextView) findViewById(R.id.guanbi );
        kaiqi = (TextView) findViewById(R.id.kaiqi );
        cancel = (TextView) findViewById(R.id.cancel );

       // All three views share this handler, and onClick separates them by id.
       guanbi.setOnClickListener(this );
       kaiqi.setOnClickListener(this );
       cancel.setOnClickListener(this );

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // Every branch null-checks the listener, so a dialog built with the one-argument
        // constructor still closes on any tap without calling back.
        int id = view.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.cancelListener();
            }
            this.dismiss();
        } else if (id == R.id.guanbi) {
            if (listener != null) {
                // guanbi maps to "0" and kaiqi to "1"; the listener gets the digit as text and
                // converts it if needed.
                listener.refreshListener("0");
            }
            this.dismiss();
        } else if (id == R.id.kaiqi) {
            if (listener != null) {
                listener.refreshListener("1");
            }
            this.dismiss();
        }
    }

    /**
     * refreshListener receives "0" or "1" and cancelListener runs for the cancel view; both run
     * before dismiss.
     */
    public interface PeriodListener {

        //选择结果的回调接口
        public void refreshListener(String areaName);

        //取消的回调接口
        public void cancelListener();
    }
}
