package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;

/**
 * Asks for a firmware code; confirm hands the code typed (trimmed) to PeriodListener and closes, an
 * empty code is refused with a toast. Cancel closes.
 */
public class FirmwareCodeDialog extends Dialog implements View.OnClickListener {

    public interface PeriodListener {
        void refreshListener(String code);
    }

    private final PeriodListener periodListener;
    private EditText etCode;

    public FirmwareCodeDialog(Context context, int theme, PeriodListener periodListener) {
        super(context, theme);
        this.periodListener = periodListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_code_dialog);
        etCode = findViewById(R.id.etRandomNumber);
        TextView confirmBtn = findViewById(R.id.confirm_btn);
        TextView cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without telling the listener.
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            // Trimmed, so a code of only spaces counts as empty and is refused.
            String code = etCode.getText().toString().trim();
            // A refused code leaves the dialog open and the listener untold, so the user can type
            // again.
            if (code.isEmpty()) {
                Toast.makeText(getContext(), R.string.gujianma_bunengweikong, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes before the listener is told, and the listener gets only non-empty
            // codes.
            dismiss();
            periodListener.refreshListener(code);
        }
    }
}
