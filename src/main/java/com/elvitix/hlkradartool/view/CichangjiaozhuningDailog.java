/*
 * Shows a modal countdown dialog that counts down sixty seconds and then closes itself. onCreate
 * sizes the window, wires the cancel control and starts a CountDownTimer whose ticks write the
 * remaining seconds into time_tv. The dialog ends either when the user taps cancel or when the
 * timer finishes. Both paths call the listener's cancelListener, when one is set, and then
 * dismiss. refreshListener is never called from here.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

import java.util.Timer;
import java.util.TimerTask;

public class CichangjiaozhuningDailog extends Dialog implements
        View.OnClickListener {
    private TextView tv_cancel;
    private TextView tv_115200;
    private TextView tv_57600;
    private TextView tv_38400;
    private TextView tv_19200;
    private TextView tv_9600;
    private TextView tv_4800;
    private TextView tv_230400;
    private TextView tv_460800;
    private TextView time_tv;
    private TextView tv_500000;
    private TextView tv_961200;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    private EditText areaName;
    private Button confirmBtn;
    /**
     * Stays null when the single-argument constructor is used, so every call through it is
     * guarded.
     */
    private PeriodListener listener;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;

    int secondsLeft = 60;
    /**
     * Created by startCountdown inside onCreate, which also wires the cancel control, so onClick
     * can only run after it exists.
     */
    private CountDownTimer countDownTimer;

    public CichangjiaozhuningDailog(Context context) {
        super(context);
        this.context = context;

    }

    public CichangjiaozhuningDailog(Context context, int themeResId,
                                    PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

    }

    public CichangjiaozhuningDailog(Context context, int themeResId, String name,

                                    PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = name;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cichangjiaozhunzhongdailog);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full width but content height, so the layout decides how tall the dialog is.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;//居中
        win.setAttributes(lp);

        tv_cancel = (TextView) findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(this);


        time_tv = (TextView) findViewById(R.id.time_tv);

        // With back presses and outside touches disabled, the cancel control and timer expiry are
        // the only ways out, and both report through cancelListener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        startCountdown();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    listener.cancelListener();
                }
                // Stopping the timer before dismissing keeps onFinish from firing later and
                // calling cancelListener a second time.
                countDownTimer.cancel();
                dismiss();
                break;

        }
    }

    private void startCountdown() {
        // 初始化计时器
        countDownTimer = new CountDownTimer(60000, 1000) { // 60秒，每秒回调一次
            // millisUntilFinished / 1000 is integer division, so for example 42,700 ms left shows
            // as 42 s after the localized prefix string.
            @Override
            public void onTick(long millisUntilFinished) {
                // 每秒更新一次UI
                time_tv.setText(context.getResources().getString(R.string.shenyushijian) + millisUntilFinished / 1000 + " s");
            }

            // Runs once when the 60,000 ms pass without a cancel, and reports through the same
            // cancelListener as the cancel control, so the owner cannot tell a timeout from a user
            // cancel by the callback alone.
            @Override
            public void onFinish() {
                // 时间到，通知取消并关闭
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
            }
        }.start();
    }


    public interface PeriodListener {

        void cancelListener();

        void refreshListener();
    }


}
