/*
 * Shows a modal dialog of tappable options plus a text field, and reports the user's choice
 * through the PeriodListener callback. The constructors store the listener and settings. onCreate
 * inflates the layout, binds every option view and button to this class as click handler, and
 * locks the dialog so only those views can close it. onClick then maps the clicked view id to a
 * string: each option view yields a fixed code from "1" to "9", the confirm button yields the
 * typed text, and either cancel button calls cancelListener instead.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvitix.hlkradartool.R;

public class BotelvDailog extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener listener;
    private TextView tv9600,tv57600,tv19200,tv230400,tv256000,tv460800,tv921600,tv112500,tv38400;
    /**
     * Set only by the four-argument constructor; a value of 1 makes the tv921600 option visible in
     * onCreate, and any other value leaves that view as the layout defines it.
     */
    private  int  tags;
    private String defaultName = "";
    /*** 取消的文字**/
    private String strCancel = "";
    /*** 确定的文字**/
    private String strConfirm = "";
    private  Button  cancle2;
    private Button cancelBtn, confirmBtn;
    private EditText areaName;
    private boolean isToast = false;
    private View view;
    /**
     * Stores only the context, so listener stays null; onClick null-checks the listener in every
     * branch, so clicks then just dismiss the dialog without reporting anything.
     */
    public BotelvDailog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Used when the caller needs the tags switch; defaultName, strCancel and strConfirm keep their
     * empty defaults.
     */
    public BotelvDailog(@NonNull Context context, int themeResId, int  tags, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.tags=tags;

    }

    /**
     * @param isToast //是否有輔助提示
     * @param strConfirm //输入框 确认
     */
    public BotelvDailog(@NonNull Context context, int themeResId, String defaultName, PeriodListener listener, boolean isToast,String strCancel,String strConfirm) {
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
        // The layout must contain every id looked up below, because findViewById returns null for
        // a missing id and the following setOnClickListener call would then throw.
        setContentView(R.layout.botelvdailog);

        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        areaName = (EditText) findViewById(R.id.areaName);
        // This dialog is the single click handler for the buttons and all option views, so onClick
        // tells them apart by view id.
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        tv9600=(TextView)findViewById(R.id.tv9600);
        tv19200=(TextView)findViewById(R.id.tv19200);
        tv38400=(TextView)findViewById(R.id.tv38400);
        tv57600=(TextView)findViewById(R.id.tv57600);
        tv112500=(TextView)findViewById(R.id.tv112500);
        tv230400=(TextView)findViewById(R.id.tv230400);
        tv256000=(TextView)findViewById(R.id.tv256000);
        tv460800=(TextView)findViewById(R.id.tv460800);
        tv921600=(TextView)findViewById(R.id.tv921600);

        tv9600.setOnClickListener(this);
        tv19200.setOnClickListener(this);
        tv38400.setOnClickListener(this);
        tv57600.setOnClickListener(this);
        tv112500.setOnClickListener(this);
        tv230400.setOnClickListener(this);
        tv256000.setOnClickListener(this);
        tv460800.setOnClickListener(this);
        tv921600.setOnClickListener(this);

        if (tags==1){
            tv921600.setVisibility(View.VISIBLE);
        }

        cancle2=(Button) findViewById(R.id.cancle2);
        cancle2.setOnClickListener(this);

       // Back key and outside taps are both disabled, so the dialog closes only through one of the
       // views handled in onClick.
       this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Both cancel_btn and cancle2 call cancelListener and then dismiss; the null check lets
        // the dialog close even when no listener was given.
        if (v.getId() ==  R.id.cancel_btn) {
            if(this.listener != null) {
                this.listener.cancelListener();
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv9600){
            if (listener!=null){
                listener.refreshListener("1");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv19200){
            if (listener!=null){
                listener.refreshListener("2");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv38400){
            if (listener!=null){
                listener.refreshListener("3");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv57600){
            if (listener!=null){
                listener.refreshListener("4");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv112500){
            if (listener!=null){
                listener.refreshListener("5");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv230400){
            if (listener!=null){
                listener.refreshListener("6");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv256000){
            if (listener!=null){
                listener.refreshListener("7");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv460800){
            if (listener!=null){
                listener.refreshListener("8");
            }
            this.dismiss();
        }else if (v.getId()==R.id.tv921600){
            if (listener!=null){
                listener.refreshListener("9");
            }this.dismiss();
        }else if (v.getId()==R.id.cancle2){
            if (listener!=null){
                listener.cancelListener();
            }this.dismiss();
        }
        else if (v.getId() == R.id.confirm_btn) {
            // An empty field is ignored and the dialog stays open, leaving the user to type or
            // cancel. Whitespace such as " " passes this check and is sent unchanged.
            if (!areaName.getText().toString().equals("")){
                if(this.listener != null) {
                    this.listener.refreshListener(areaName.getText().toString());
                }
                this.dismiss();
            }

        }

    }

    /**
     * Result callback: refreshListener receives either an option code or the typed text, and
     * cancelListener signals a cancel tap. Each is called before dismiss.
     */
    public interface PeriodListener {

        void refreshListener(String content);

        void cancelListener();

    }
}
