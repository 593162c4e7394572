/*
 * The type picks both the layout and the matching id table; any type other than 1 gets the baud
 * layout. The window is widened to full width and pinned to the bottom. Each item reports its
 * index in the table and dismisses.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elvitix.hlkradartool.R;

/**
 * Bottom picker that reports the position chosen. Type 1: the OUT pin level when someone is there
 * (0 high, 1 low); type 2: the baud rate (0..7: 9600, 19200, 38400, 57600, 115200, 230400, 256000,
 * 460800). The close icon reports nothing.
 */
public class SelectDialog extends Dialog {
    public interface PeriodListener {
        void refreshListener(int position);
    }

    private static final int[] OUT_IDS = {R.id.llHigh, R.id.llLow};
    private static final int[] BAUD_IDS = {R.id.baud_1, R.id.baud_2, R.id.baud_3, R.id.baud_4, R.id.baud_5,
            R.id.baud_6, R.id.baud_7, R.id.baud_8};

    private final int type;
    private final PeriodListener listener;

    public SelectDialog(Context context, int type, PeriodListener listener) {
        super(context, R.style.dialog_style);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 1, not only 2, gives the baud layout and BAUD_IDS.
        setContentView(type == 1 ? R.layout.select_out_config_layout : R.layout.select_band_layout);
        Window window = getWindow();
        // The window attributes are changed after setContentView, inside onCreate, so they hold
        // when the dialog is first shown.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        int[] ids = type == 1 ? OUT_IDS : BAUD_IDS;
        for (int i = 0; i < ids.length; i++) {
            // Each lambda captures its own copy of the index, so the third baud item reports 2.
            int position = i;
            findViewById(ids[i]).setOnClickListener(v -> {
                listener.refreshListener(position);
                dismiss();
            });
        }
        findViewById(R.id.imgClose).setOnClickListener(v -> dismiss());
    }
}
