/*
 * Shows a bottom sheet with a slider for picking a whole number and reports the chosen value. The
 * six-argument constructor supplies the start value, two labels, the slider maximum and the
 * listener. onCreate sizes the window to full width at the bottom and calls initUI, which fills
 * the labels, places the slider and wires Set and Cancel. Set passes the slider position to
 * refreshListener; Cancel only dismisses.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class KeepTimeDialog extends Dialog {
    Context context;
    /**
     * -1 means no start position: initUI leaves the slider where the layout puts it, but the value
     * label still shows -1 before the first move.
     */
    int progress = -1;
    String titleName = "";
    String bodyName = "";
    /**
     * Stays 0 in the shorter constructors, which makes the slider's maximum 0.
     */
    int maxProgress = 0;
    PeriodListener listener;
    /**
     * This constructor keeps the context so initUI can build the label text.
     */
    public KeepTimeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Leaves both labels empty, progress at -1 and the maximum at 0.
     */
    public KeepTimeDialog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    public KeepTimeDialog(Context context, int progress, String titleName, String bodyName, int maxProgress, PeriodListener listener) {
        // Uses R.style.DeviceDialog here, while the shorter constructors use the default dialog
        // theme.
        super(context, R.style.DeviceDialog);
        this.context = context;
        this.listener = listener;
        this.progress = progress;
        this.titleName = titleName;
        this.bodyName = bodyName;
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keep_time_dialog);
        // The back key and outside taps close the dialog without any callback, just like Cancel.
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes(); // 宽度为屏幕宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   // 高度根据 dialog 的实际高度来确定
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        initUI();
    }

    private void initUI(){
        TextView  keepTimeText = (TextView) findViewById(R.id.text3);
        keepTimeText.setText(progress+ context.getString(R.string.miao));
        SeekBar keepTimeSeekBar = (SeekBar) findViewById(R.id.seekBarKeep);
        // The start position is applied only for 0 to 128; a value of 200 keeps the layout's
        // position while the label still reads 200.
        if (progress <= 128 && progress >= 0)
            keepTimeSeekBar.setProgress(progress);
        TextView textView = (TextView) findViewById(R.id.text1);
        textView.setText(titleName);
        TextView textView1 = (TextView) findViewById(R.id.text2);
        textView1.setText(bodyName);
        // setMax runs after setProgress, and SeekBar clamps progress to the new maximum, so a
        // start value of 100 with maxProgress 60 ends at 60.
        keepTimeSeekBar.setMax(maxProgress);
        keepTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The parameter hides the field of the same name, so the label follows every move
                // while the field is left alone here.
                keepTimeText.setText(progress+ context.getString(R.string.miao));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress is updated only when a drag ends; Set reports the slider's current
                // position.
                progress = seekBar.getProgress();
            }
        });

        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a listener; the value is read straight from the slider, so it matches
                // the label even if no drag has ended yet.
                listener.refreshListener(keepTimeSeekBar.getProgress());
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

    /**
     * Rounds to the nearest pixel: with density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which
     * truncates to 21.
     */
    int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    public interface PeriodListener{
        void refreshListener(int value);
    }
}
