/*
 * Shows a confirm/cancel prompt and reports the user's answer through PeriodListener. The title
 * and body text come from the constructor. onCreate puts defaultName into the title view and sys
 * into the body view. Confirm calls refreshListener with an empty string and cancel calls
 * cancelListener, and both then dismiss. Back presses and outside taps do nothing.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class SystemDailog extends Dialog implements View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private TextView areaName;
    private Button confirmBtn;
    private Button cancelBtn;
    private TextView title_tv;
      private View view1;
    private String defaultName = "";
    private String sys = "";
    private boolean isToast = false;

    public SystemDailog(Context context) {
        super(context);
        this.context = context;
    }

    public SystemDailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * defaultName becomes the title and sys the message; the shorter constructors leave both as
     * empty strings.
     */
    public SystemDailog(Context context, int theme, String defaultName
            , PeriodListener listener, String sys) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.sys = sys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemdailog);
        // The systemdailog layout must contain confirm_btn, cancel_btn, title_tv and areaName, or
        // the calls below hit a null view.
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);


        title_tv = (TextView) findViewById(R.id.title_tv);
        areaName = (TextView) findViewById(R.id.areaName);
        // Text is applied once in onCreate from the constructor values.
        title_tv.setText(defaultName);
        areaName.setText(sys);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Because it is non-cancelable, the user must answer through one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            if (listener != null) {
                listener.cancelListener();
            }
            this.dismiss();
        } else if (id == R.id.confirm_btn) {
            // Confirm carries no data: refreshListener always gets an empty string, so the caller
            // treats the call itself as the yes answer.
            if (listener != null) {
                listener.refreshListener("");
            }
            this.dismiss();
        }
    }

    /**
     * Both callbacks run before dismiss, and each is skipped when the listener is null.
     */
    public interface PeriodListener {

        //确认的回调接口
        public void refreshListener(String areaName);

        //取消的回调接口
        public void cancelListener();
    }
}
