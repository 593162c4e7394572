/*
 * Offers a full-width choice pinned to the bottom of the screen among three fixed labels, "10轴",
 * "9轴" and "6轴", and hands the picked label to PeriodListener. onCreate inflates the sanfadailog
 * layout, pins the window to the bottom and registers one click handler for the cancel view and
 * the three choices. onClick maps the clicked id to its label, calls the listener, then dismisses.
 * The cancel view calls cancelListener instead. Back presses and outside taps are turned off.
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

public class SwitchStringDailog extends Dialog implements View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private EditText areaName;
    private Button confirmBtn;
    private TextView tv_cancel;
    private TextView tv10zhou;
    private TextView tv9zhou;
    private TextView tv6zhou;
    private View view1;
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;

    public SwitchStringDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the listener that onClick reports to.
     */
    public SwitchStringDailog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's label, flag and button texts along with the theme and listener.
     */
    public SwitchStringDailog(Context context, int theme, String defaultName
            , PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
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
        // The layout must provide tv_cancel, tv10zhou, tv9zhou and tv6zhou; a missing id leaves a
        // null field and the listener registration below throws.
        setContentView(R.layout.sanfadailog);

        //===============================================界面对齐==============================================
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //设置高度
        lp.gravity = Gravity.BOTTOM;   //显示在底部
        // Applies the full width, content height and bottom gravity just set on the attributes.
        mWindow.setAttributes(lp);
        //===============================================界面对齐==============================================

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

       tv10zhou = (TextView) findViewById(R.id.tv10zhou);
        tv9zhou = (TextView) findViewById(R.id.tv9zhou);
        tv6zhou = (TextView) findViewById(R.id.tv6zhou);


        // All four views go to the same handler, which tells them apart by id.
        tv_cancel.setOnClickListener(this);
        tv10zhou.setOnClickListener(this);
        tv9zhou.setOnClickListener(this);
        tv6zhou.setOnClickListener(this);
        // Non-cancelable: the dialog stays until one of its views is tapped or the caller
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel checks the listener for null before calling back, then closes the dialog either
        // way.
        if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.cancelListener();
            }
            this.dismiss();
        } else if (id == R.id.confirm_btn) {
            if (!areaName.getText().toString().equals("")) {
                if (listener != null) {
                    listener.refreshListener(areaName.getText().toString());
                }
                this.dismiss();
            }
        } else if (id == R.id.tv10zhou) {
            // Each choice passes its label exactly as written, with the character after the number
            // kept: tapping tv9zhou sends "9轴", so the listener gets text, not an int.
            listener.refreshListener("10轴");
            this.dismiss();
        } else if (id == R.id.tv9zhou) {
            listener.refreshListener("9轴");
            this.dismiss();
        } else if (id == R.id.tv6zhou) {
            listener.refreshListener("6轴");
            this.dismiss();
        }
    }

    /**
     * refreshListener gets one of the three labels; both callbacks run before dismiss.
     */
    public interface PeriodListener {

        //选择结果的回调接口
        public void refreshListener(String areaName);

        //取消的回调接口
        public void cancelListener();
    }
}
