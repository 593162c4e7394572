/*
 * Dialog with one text field for a number. The hint shows the allowed range, confirm accepts the
 * text only if it looks like a decimal number and passes it to the PeriodListener as a string, and
 * cancel notifies the listener and closes.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;

public class EditDialog extends Dialog implements android.view.View.OnClickListener {


    private Context context;
    private EditText areaName;
    private Button confirmBtn, cancelBtn;
    private PeriodListener listener;
    private View view1;

    private String   defaultName ="";

    private String strCancel = "";

    private String strConfirm = "";
    String title;

    private boolean isToast = false;
    int minValue=0;
    int maxValue=0;

    public EditDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the title and the range shown in the hint; the field starts empty.
     */
    public EditDialog(Context context, int theme, String str, int min, int max,
                      PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.minValue=min;
        this.maxValue=max;
        this.title =str;

    }

    /**
     * Leaves title null and both range ends at 0, so the hint ends in "0~0".
     */
    public EditDialog(Context context, int theme,  String defaultName,
                      PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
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
        this.setContentView(R.layout.guangmingdailog);
        confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
        cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
        areaName =(EditText) this.findViewById(R.id.areaName);
        areaName.setText(defaultName);
        areaName.setHint(context.getText(R.string.quzhi_fanwei)
                +String.valueOf(minValue)+"~"+String.valueOf(maxValue));
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Without a title, the layout's own title text stays.
        if (title!=null){
            TextView txt =(TextView)findViewById(R.id.title);
            txt.setText(title);
        }


        setCancelable(false);// 不能用"返回键"取消
        setCanceledOnTouchOutside(false);// 不能点击外部取消

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.confirm_btn:// 确定

                String str = areaName.getText().toString();

                // Accepts an optional sign followed by digits with an optional fraction ("12",
                // "-3.5", "7.") or a fraction alone (".5"). Empty text or a lone sign is rejected
                // and the dialog stays open. Only the format is checked here, not the min–max
                // range.
                if (!str.matches("[-+]?(\\d+\\.?\\d*|\\d*\\.\\d+)")) {
                    Toast.makeText(context,context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the text as typed, sign included, for the caller to parse.
                if (listener != null) {
                    listener.refreshListener(areaName.getText().toString());
                }
                dismiss();

                break;
            case R.id.cancel_btn:// 取消

                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();


                break;
            default:
                break;
        }
    }

    public interface PeriodListener {
        void refreshListener(String res);

        void cancelListener();
    }
}
