/*
 * Shows a bottom-aligned two-choice dialog that reports 0 for the first option and 1 for the
 * second. onCreate inflates the layout, moves the window to the bottom and calls initUI, which
 * wires both options and a cancel view. Each option calls refreshListener before dismissing, while
 * cancel only dismisses.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvitix.hlkradartool.R;

public class LD6002SelectDialog extends Dialog {
    public static Object PeriodListener;
    public interface PeriodListener{
        void refreshListener(int value);
    }
    private PeriodListener listener;
    private int identity;
    private Context context;
    /**
     * Uses the default dialog theme; the other constructors take one explicitly.
     */
    public LD6002SelectDialog(Context context, PeriodListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
    }

    public LD6002SelectDialog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context=context;
        this.listener=listener;
    }
    public LD6002SelectDialog(Context context, int theme, int identity, PeriodListener listener) {
        super(context, theme);
        this.context=context;
        this.identity=identity;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ld6002_select_dialog);
        // The back key and outside taps close the dialog with no callback, the same as the cancel
        // view.
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only gravity changes; width and height stay as the theme and layout set them.
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so every constructor must receive
                // one; text1 maps to 0 and text2 to 1.
                listener.refreshListener(0);
                dismiss();
            }
        });
        findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refreshListener(1);
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
