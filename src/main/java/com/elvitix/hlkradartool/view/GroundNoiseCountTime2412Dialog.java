/*
 * Shows a ten-second countdown dialog whose text and button change once the owner reports a final
 * state. onCreate inflates the layout and calls initView, which binds the views and starts the
 * timer. The owner then calls setState with GROUND_NOISE_COMPLETE or GROUND_NOISE_FAILURE, and the
 * confirm button passes the current state to the listener and closes the dialog.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class GroundNoiseCountTime2412Dialog extends Dialog {
    public static final int GROUND_NOISE_COMPLETE  = 1;
    public static final int GROUND_NOISE_FAILURE  = 2;
    public interface PeriodListener{
        void refreshListener(int state);
    }
    PeriodListener listener;
    Context context;
    Button button;
    TextView tipText;
    /**
     * Starts at 0 and is passed as it is to refreshListener if the button is pressed before
     * setState is called.
     */
    int state = 0;
    void initView() {
        button = (Button) findViewById(R.id.confirm_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so this dialog must be built with
                // one.
                listener.refreshListener(state);
                dismiss();
            }
        });
        tipText = (TextView) findViewById(R.id.dialog_title);

        // The timer is started only after tipText is bound, because every tick writes to it.
        timer.start();
    }
    /**
     * onCreate must have run first, since this writes to tipText and button; any value other than
     * the two constants is stored but leaves the text unchanged.
     */
    public void setState(int state){
        this.state = state;
        if (state == GROUND_NOISE_COMPLETE)
        {
            tipText.setText(context.getString(R.string.dizao_jiance_wancheng));
            button.setText( R.string.que_ding );
        }else if (state == GROUND_NOISE_FAILURE)
        {
            tipText.setText(context.getString(R.string.dizao_jiance_shibai));
            button.setText( R.string.que_ding );
        }
    }
    /**
     * Runs ten seconds with a tick about every second; onTick inserts the raw millisecond count
     * between the two strings, and onFinish replaces the whole text.
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000){

        @Override
        public void onTick(long millisUntilFinished) {
            tipText.setText(context.getString(R.string.dizao_jiance_daojishi1) + millisUntilFinished + context.getString(R.string.dizao_jiance_daojishi2));
        }

        @Override
        public void onFinish() {
            tipText.setText(context.getString(R.string.dizao_jiance_daojishi3));
        }
    };

    public GroundNoiseCountTime2412Dialog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ground_noise_count_time_2412_dialog);
        initView();
    }
}
