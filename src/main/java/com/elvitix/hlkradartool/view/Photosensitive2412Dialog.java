/*
 * onCreate ties the bar to the number text first, then moves the bar to the starting threshold.
 * Cancel only dismisses; OK passes the bar's progress at that moment to the listener and then
 * dismisses.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

/** Sets the LD2412 light threshold (0..255) on a bar starting at the current value; OK reports it. */
public class Photosensitive2412Dialog extends Dialog {
    public interface PeriodListener {
        void refreshListener(int threshold);
    }

    private final int threshold;
    private final PeriodListener listener;

    public Photosensitive2412Dialog(Context context, int threshold, PeriodListener listener) {
        super(context, R.style.dialog_style);
        this.threshold = threshold;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photosensitive_2412_dialog);
        SeekBar seekBar = findViewById(R.id.seekBar1);
        TextView value = findViewById(R.id.tvPhotosensitive);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The change listener is set first so this call updates the text; the next line sets it
        // anyway because setProgress fires no change when the value equals the current progress,
        // as with a threshold of 0 on a bar at 0.
        seekBar.setProgress(threshold);
        value.setText(String.valueOf(threshold));
        findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            // The value reported is read from the bar when OK is tapped, not taken from the
            // threshold field.
            listener.refreshListener(seekBar.getProgress());
            dismiss();
        });
    }
}
