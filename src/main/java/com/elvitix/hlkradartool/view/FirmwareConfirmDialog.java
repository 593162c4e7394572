/*
 * Shows a non-cancelable confirmation dialog that displays a caller-supplied version string and
 * reports which of its two buttons was pressed. The four-argument constructor stores the text and
 * listener, onCreate inflates the layout and puts the text into tvVersions, and onClick dismisses
 * before calling back cancelListener or refreshListener.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class FirmwareConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * One of the two methods runs for each button press, after the dialog has already been
     * dismissed.
     */
    public interface PeriodListener{
        void cancelListener();
        void refreshListener();
    }
    private PeriodListener periodListener;
    private Context context;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private TextView tvVersions,tvSize;
    private String versions="";
    private String period = ""; // 运行间隔

    /**
     * Leaves periodListener null, so both buttons only dismiss; versions stays empty, so the label
     * shows no text.
     */
    public FirmwareConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public FirmwareConfirmDialog(Context context, int theme, String versions, PeriodListener periodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = periodListener;
        this.versions=versions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_firmware_confirm);
        tvVersions = findViewById(R.id.tvVersions);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        // The back key cannot close the dialog, so the two buttons and their callbacks are the
        // only way out.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        tvVersions.setText(versions);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views with any other id do nothing.
        if (id == R.id.cancel_btn) {
            dismiss();
            if (periodListener != null) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.confirm_btn) {
            dismiss();
            if (periodListener != null) {
                periodListener.refreshListener();
            }
        }
    }
}
