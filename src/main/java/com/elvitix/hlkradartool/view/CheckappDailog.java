/*
 * Shows an update-check prompt: a message built from a string resource followed by defaultName,
 * plus confirm and cancel controls. The constructors store the title, listener and text. onCreate
 * inflates the layout, fills the version line and wires both controls to onClick, which dismisses
 * the dialog first and then calls refreshListener or cancelListener with the period field.
 * updateContent can replace the body text after the dialog has been created.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvitix.hlkradartool.R;

/**
 * @ClassName CheckappDailog
 * @Description 检查更新
 */
public class CheckappDailog extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener listener;//确定取消接口
    private String title;//标题
    private String defaultName = "";//类型内容
    private TextView tvnewversion;

    private TextView cancelBtn, confirmBtn;
    private TextView tvContent,tv_Privacy;//类型内容
    private TextView titleTv;
    private boolean isShowTost = false;
    private String period = "";
    private String strCancel;
    private String strConfirm;

    public CheckappDailog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    public CheckappDailog(@NonNull Context context, int themeResId, String title, PeriodListener listener, String defaultName) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title=title;
    }

    public CheckappDailog(@NonNull Context context, int themeResId, String title, PeriodListener listener, String defaultName, boolean isShowTost, String strCancel, String strConfirm) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title=title;
        this.isShowTost = isShowTost;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkappdailog);

        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        tvContent = (TextView) findViewById(R.id.areaName);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        tvnewversion=(TextView)findViewById(R.id.tvnewversion);

        // Appends defaultName directly to the resource text with no separator, so with defaultName
        // "abc" the line reads the tip text immediately followed by abc.
        tvnewversion.setText(context.getString(R.string.new_vewsion_tip)+defaultName);

        confirmBtn.setOnClickListener(this);
        // There is no setCancelable(false) call, so the back key can close this dialog without
        // either callback firing.
        cancelBtn.setOnClickListener(this);
    }
    /**
     * Only valid after onCreate, because tvContent is bound there and is null before. It keeps
     * defaultName in step with the shown text, but the version line built in onCreate is not
     * rebuilt.
     */
    public void updateContent(String content) {
        defaultName = content;
        tvContent.setText(content);
    }
    @Override
    public void onClick(View v) {
        // Each branch dismisses and then calls the listener without a null check, so only the
        // constructors that take a PeriodListener give working buttons.
        if (v.getId() == R.id.cancel_btn) {
                this.dismiss();
                // Both callbacks receive the period field, which this class leaves at its initial
                // empty string.
                this.listener.cancelListener(period);
        }else  if ((v.getId() == R.id.confirm_btn)){
            this.dismiss();
            this.listener.refreshListener(period);

        }

    }

    public interface PeriodListener {

        void refreshListener(String period);

        void cancelListener(String period);

    }
}
