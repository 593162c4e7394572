/*
 * Edits fourteen integer levels with vertical range sliders and returns them as one hex string.
 * The five-argument constructor supplies a title and a list of at least fourteen values. onCreate
 * seeds each slider and its label from that list, clamping anything above 100. It then attaches
 * one listener per slider, which mirrors the dragged value into the label and, on release, into
 * the same list. Pressing imgsave builds the result from the labels, not the list, and passes it
 * to PeriodListener.refreshListener. imgclose calls cancelListener instead, and either button
 * dismisses the dialog.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.OnRangeChangedListener;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.RangeSeekBar;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.VerticalRangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both image buttons report to this class as their click listener. onCreate turns off back-key and
 * outside-touch cancelling, so the user has no other way to close the dialog.
 */
public class EnergySettings2412Dialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PeriodListener listener;
    /**
     * Shown as the title, and compared in onCreate with the text of R.string.yundongnengliang to
     * choose the slider fill color.
     */
    private String defaultName = "";
    private String strCancel = "";
    private String strConfirm = "";
    private boolean isToast = false;
    /**
     * With the five-argument constructor this is the caller's own list object, not a copy, so
     * every slider release writes straight into it. onCreate reads indices 0 to 13, so it must
     * hold at least fourteen values before the first show() runs onCreate.
     */
    private List<Integer> seekarry=new ArrayList<>();

    private ImageView imgclose,imgsave;
    private TextView tvseekb0,tvseekb1,tvseekb2,tvseekb3,tvseekb4,tvseekb5,tvseekb6,tvseekb7,tvseekb8,tvseekb9,tvseekb10,tvseekb11,tvseekb12,tvseekb13,tvtital;
    /**
     * Labels in slider order: index i pairs with seekBarList index i and seekarry index i. The
     * save path parses these labels, so they must always hold a plain decimal integer.
     */
    private List<TextView> seekTextList=new ArrayList<>();
    private View view1;
    private VerticalRangeSeekBar verticalSeekBar0,verticalSeekBar1,verticalSeekBar2,verticalSeekBar3,verticalSeekBar4,verticalSeekBar5,verticalSeekBar6,verticalSeekBar7,verticalSeekBar8,verticalSeekBar9,verticalSeekBar10,verticalSeekBar11,verticalSeekBar12,verticalSeekBar13;
    /**
     * Filled in the same order as seekTextList, so one loop index addresses a slider and its label
     * together.
     */
    private List<VerticalRangeSeekBar> seekBarList=new ArrayList<>();
    /**
     * Result callback: refreshListener gets the hex string built when imgsave is pressed, and
     * cancelListener is called when imgclose is pressed.
     */
    public interface PeriodListener {
        void refreshListener(String content);
        void cancelListener();
    }
    /**
     * Uses the default dialog theme, leaves listener null and keeps seekarry as an empty list.
     */
    public EnergySettings2412Dialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the theme and listener only; the title stays empty and seekarry stays an empty list.
     */
    public EnergySettings2412Dialog(Context context, int themeResId, final PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }


    /**
     * Supplies everything onCreate reads: the title, the listener and the starting values. arry is
     * kept by reference and later written to.
     */
    public EnergySettings2412Dialog(Context context, int themeResId, String defaultName, final PeriodListener listener, List<Integer> arry) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.seekarry=arry;
    }

    /**
     * Builds the dialog in one pass: window layout, view lookup, the two parallel lists, seeding,
     * per-slider listeners, color, then cancel flags. The seeding loop needs both lists filled
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_setting_2412_dialog);
        // Stretches the window to full width, lets its height follow the content and pins it to
        // the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // Fourteen value labels plus the title; the ids tvseekb0 to tvseekb13 match the slider ids
        // by number.
        tvseekb0=findViewById(R.id.tvseekb0);
        tvseekb1=findViewById(R.id.tvseekb1);
        tvseekb2=findViewById(R.id.tvseekb2);
        tvseekb3=findViewById(R.id.tvseekb3);
        tvseekb4=findViewById(R.id.tvseekb4);
        tvseekb5=findViewById(R.id.tvseekb5);
        tvseekb6=findViewById(R.id.tvseekb6);
        tvseekb7=findViewById(R.id.tvseekb7);
        tvseekb8=findViewById(R.id.tvseekb8);
        tvseekb9=findViewById(R.id.tvseekb9);
        tvseekb10=findViewById(R.id.tvseekb10);
        tvseekb11=findViewById(R.id.tvseekb11);
        tvseekb12=findViewById(R.id.tvseekb12);
        tvseekb13=findViewById(R.id.tvseekb13);
        tvtital=findViewById(R.id.tvtital);
        imgclose=findViewById(R.id.imgclose);
        // Both image views use this dialog's onClick, which tells them apart by view id.
        imgclose.setOnClickListener(this);
        imgsave=findViewById(R.id.imgsave);
        imgsave.setOnClickListener(this);
        tvtital.setText(defaultName);

        // Insertion order defines the index: position i must be tvseekbi, because the seeding
        // loop, the save loop and seekarry all use the same index.
        seekTextList.add(tvseekb0);
        seekTextList.add(tvseekb1);
        seekTextList.add(tvseekb2);
        seekTextList.add(tvseekb3);
        seekTextList.add(tvseekb4);
        seekTextList.add(tvseekb5);
        seekTextList.add(tvseekb6);
        seekTextList.add(tvseekb7);
        seekTextList.add(tvseekb8);
        seekTextList.add(tvseekb9);
        seekTextList.add(tvseekb10);
        seekTextList.add(tvseekb11);
        seekTextList.add(tvseekb12);
        seekTextList.add(tvseekb13);

        verticalSeekBar0=findViewById(R.id.verticalSeekBar0);
        verticalSeekBar1=findViewById(R.id.verticalSeekBar1);
        verticalSeekBar2=findViewById(R.id.verticalSeekBar2);
        verticalSeekBar3=findViewById(R.id.verticalSeekBar3);
        verticalSeekBar4=findViewById(R.id.verticalSeekBar4);
        verticalSeekBar5=findViewById(R.id.verticalSeekBar5);
        verticalSeekBar6=findViewById(R.id.verticalSeekBar6);
        verticalSeekBar7=findViewById(R.id.verticalSeekBar7);
        verticalSeekBar8=findViewById(R.id.verticalSeekBar8);
        verticalSeekBar9=findViewById(R.id.verticalSeekBar9);
        verticalSeekBar10=findViewById(R.id.verticalSeekBar10);
        verticalSeekBar11=findViewById(R.id.verticalSeekBar11);
        verticalSeekBar12=findViewById(R.id.verticalSeekBar12);
        verticalSeekBar13=findViewById(R.id.verticalSeekBar13);

        // Same ordering rule as seekTextList: position i must be verticalSeekBari.
        seekBarList.add(verticalSeekBar0);
        seekBarList.add(verticalSeekBar1);
        seekBarList.add(verticalSeekBar2);
        seekBarList.add(verticalSeekBar3);
        seekBarList.add(verticalSeekBar4);
        seekBarList.add(verticalSeekBar5);
        seekBarList.add(verticalSeekBar6);
        seekBarList.add(verticalSeekBar7);
        seekBarList.add(verticalSeekBar8);
        seekBarList.add(verticalSeekBar9);
        seekBarList.add(verticalSeekBar10);
        seekBarList.add(verticalSeekBar11);
        seekBarList.add(verticalSeekBar12);
        seekBarList.add(verticalSeekBar13);

        // Values above 100 are shown and set as 100
        for(int i=0;i<seekTextList.size();i++){
            // For example, a stored 130 shows "100" and moves the slider to 100, while 42 shows
            // "42" and sets 42. Only the upper bound is checked, and seekarry itself keeps 130
            // until that slider is released.
            if(seekarry.get(i)>100){
                seekTextList.get(i).setText(""+100);
                seekBarList.get(i).setProgress(100);
            }else {
                seekTextList.get(i).setText(""+seekarry.get(i));
                seekBarList.get(i).setProgress(seekarry.get(i));
            }
        }

        // Listeners are attached only after the seeding loop. Each one owns its own leftStr and
        // writes one fixed index of seekarry, here 0.
        verticalSeekBar0.setOnRangeChangedListener(new OnRangeChangedListener() {
            // Last whole value reported by onRangeChanged for this slider. It starts at 0 and is
            // what onStopTrackingTouch stores.
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only the left thumb is used; rightValue is ignored. The cast truncates, so a
                // reported 47.8 shows as "47", and the save path later encodes 47.
                tvseekb0.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The list is written only when the finger lifts, while the label follows every
                // change. The save path reads labels, not seekarry, so this write affects the
                // caller's list only.
                seekarry.set(0,leftStr);
            }
        });
        // Same pattern for index 1: tvseekb1 and seekarry slot 1. This is the first slot whose
        // label the save path encodes.
        verticalSeekBar1.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb1.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The index here must match this slider's position in seekBarList, or a release
                // would overwrite another slot.
                seekarry.set(1,leftStr);
            }
        });
        // Slider 2 pairs with tvseekb2 and writes seekarry index 2.
        verticalSeekBar2.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb2.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(2,leftStr);
            }
        });
        verticalSeekBar3.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb3.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(3,leftStr);
            }
        });
        // Slider 4 pairs with tvseekb4 and writes seekarry index 4.
        verticalSeekBar4.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb4.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(4,leftStr);
            }
        });
        verticalSeekBar5.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb5.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(5,leftStr);
            }
        });

        // Slider 6 pairs with tvseekb6 and writes seekarry index 6.
        verticalSeekBar6.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb6.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(6,leftStr);
            }
        });
        verticalSeekBar7.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb7.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(7,leftStr);
            }
        });
        verticalSeekBar8.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb8.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(8,leftStr);
            }
        });
        // Slider 9 pairs with tvseekb9 and writes seekarry index 9.
        verticalSeekBar9.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb9.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(9,leftStr);
            }
        });
        verticalSeekBar10.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb10.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(10,leftStr);
            }
        });
        // Slider 11 pairs with tvseekb11 and writes seekarry index 11.
        verticalSeekBar11.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb11.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(11,leftStr);
            }
        });
        verticalSeekBar12.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb12.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(12,leftStr);
            }
        });
        // Slider 13 is the last one: tvseekb13 is the final label the save loop reads.
        verticalSeekBar13.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr=0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb13.setText(""+(int) leftValue);
                leftStr=(int) leftValue;;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Index 13 is the highest index onCreate reads from seekarry, so this write stays
                // within the fourteen values it needs.
                seekarry.set(13,leftStr);
            }
        });

        // The title decides the fill color of all fourteen sliders. text_blue is used when
        // defaultName equals the text of R.string.yundongnengliang in the current locale.
        if(defaultName.equals(context.getResources().getString(R.string.yundongnengliang))) {
            verticalSeekBar0.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar1.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar2.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar3.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar4.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar5.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar6.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar7.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar8.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar9.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar10.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar11.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar12.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar13.setProgressColor(context.getResources().getColor(R.color.text_blue));


        }else {
            // Red is used for every other title.
            verticalSeekBar0.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar1.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar2.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar3.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar4.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar5.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar6.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar7.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar8.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar9.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar10.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar11.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar12.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar13.setProgressColor(context.getResources().getColor(R.color.red));
        }

        // With both turned off, back presses and outside taps leave the dialog open. If a listener
        // is set, it always hears exactly one of its two callbacks.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }



    /**
     * Dispatches on the clicked view id. Both handled branches end by dismissing, whether or not a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgclose:
                // A missing listener is tolerated, and the dialog still closes.
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;

            case R.id.imgsave:

                // The first value is always sent as 00, the rest as two-digit hex
                StringBuilder sendDatastr=new StringBuilder();
                sendDatastr.append("00");

                // Starts at 1, so tvseekb0 is never read. Each label is parsed as decimal and
                // written as at least two uppercase hex digits; labels 0, 5 and 100 add "00", "05"
                // and "64". When every value is at most 255, the result is 28 characters.
                for(int i=1;i<seekTextList.size();i++){
                    // parseInt succeeds because every label text is set by this class from an int.
                    sendDatastr.append(String.format(Locale.ENGLISH, "%02X", (int)Integer.parseInt(seekTextList.get(i).getText().toString())));
                }
                // Without a listener the string is built and dropped, and the dialog still closes.
                if (listener!=null){
                    listener.refreshListener(sendDatastr.toString());
                }
                dismiss();
                break;


                default:
                    break;

        }

    }







}
