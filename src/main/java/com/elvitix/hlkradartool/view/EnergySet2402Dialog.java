/*
 * Shows a bottom-anchored dialog with sixteen vertical range seek bars, each paired with a text
 * label, for editing a list of sixteen values. onCreate binds bars and labels by position, clamps
 * each starting value into 0 to 95 for display, and colours the bars by comparing the title with a
 * string resource. Dragging a bar updates its label live and writes the whole-number value into
 * distanceValueList when the touch ends, while setRangeBarValue sets one entry from outside. Save
 * hands the list to ClickListener.refresh, and a long press on a label reports its position
 * through ClickListener.onLongClick.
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks for both header images itself, so onClick must recognise their ids.
 */
public class EnergySet2402Dialog extends Dialog implements View.OnClickListener {

    private final String TAG = "EnergySet2402Dialog";
    private Context context;
    private ImageView imgClose,imgSave;
    private TextView tvTitle;
    private ClickListener listener;
    /**
     * Filled in onCreate in the same order as distanceValueSeekBarList, so position i in both
     * lists is the same bar and label and matches entry i of distanceValueList.
     */
    private List<TextView> distanceValueTextList;
    private List<VerticalRangeSeekBar> distanceValueSeekBarList;
    private String defaultName = "";
    /**
     * Starts as sixteen zeros for the first two constructors; onCreate reads one entry per bar, so
     * any supplied list must hold at least sixteen entries.
     */
    private List<Double> distanceValueList = new ArrayList<>(Collections.nCopies(16, 0.0));

    /**
     * refresh receives the edited list on save; onLongClick receives the 0-based position of a
     * long-pressed label.
     */
    public interface ClickListener{
        void refresh( List<Double> distanceValueList);
        void onLongClick(int index);
    }

    public EnergySet2402Dialog(Context context ) {
        super(context);
        distanceValueTextList = new ArrayList<>();
        distanceValueSeekBarList = new ArrayList<>();
        this.context = context;
    }

    public EnergySet2402Dialog(Context context, int themeResId,ClickListener listener) {
        super(context, themeResId);
        distanceValueTextList = new ArrayList<>();
        distanceValueSeekBarList = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }
    /**
     * Keeps a reference to the given list, not a copy, so drags and setRangeBarValue change the
     * caller's list through set, which the list must support.
     */
    public EnergySet2402Dialog(Context context, int themeResId, String defaultName, List<Double> distanceValueList,ClickListener listener) {
        super(context, themeResId);
        distanceValueTextList = new ArrayList<>();
        distanceValueSeekBarList = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.distanceValueList = distanceValueList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up only after this layout is set, since findViewById searches the
        // content view.
        setContentView(R.layout.dialog_energy_set_2402f);

        // 获得Dialog窗口
        Window dialogWindow = getWindow();
        // 获得窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 设置Dialog的宽度和高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置Dialog的重力位置,从下开始显示
        lp.gravity = Gravity.BOTTOM;
        // 应用这些属性
        dialogWindow.setAttributes(lp);

        // defaultName is shown here and compared again later to pick the bar colour.
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        imgSave = (ImageView) findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        tvTitle.setText(defaultName);

        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar0));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar1));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar2));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar3));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar4));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar5));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar6));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar7));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar8));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar9));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar10));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar11));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar12));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar13));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar14));
        distanceValueTextList.add((TextView) findViewById(R.id.tvSeekBar15));

        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar0));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar1));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar2));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar3));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar4));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar5));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar6));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar7));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar8));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar9));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar10));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar11));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar12));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar13));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar14));
        distanceValueSeekBarList.add((VerticalRangeSeekBar) findViewById(R.id.verticalSeekBar15));


        for(int m = 0;m<distanceValueSeekBarList.size();m++){
            // The tag holds the bar's position so the listener can find its label and list entry
            // from the view alone.
            distanceValueSeekBarList.get(m).setTag(m);
            distanceValueSeekBarList.get(m).setOnRangeChangedListener(new OnRangeChangedListener() {

                // Each bar's own listener remembers the last reported left value between
                // onRangeChanged and onStopTrackingTouch.
                int leftStr = 0;

                @Override
                public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                    int index = Integer.parseInt(view.getTag().toString());
                    TextView tvSeekBar = distanceValueTextList.get(index);
                    // The cast truncates toward zero, so 37.8 shows as 37 and is later stored as
                    // 37.0.
                    tvSeekBar.setText(""+(int)leftValue);
                    leftStr = (int)leftValue;
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    int index = Integer.parseInt(view.getTag().toString());
                    // Only the end of a drag commits to distanceValueList, so intermediate
                    // positions change just the label.
                    distanceValueList.set(index,(double)leftStr);

                }


            });
            // Display is clamped to 0..95, so -3 shows 0 and 120 shows 95; the list entry keeps
            // its value until a drag on that bar ends.
            if(0>distanceValueList.get(m)){
                distanceValueSeekBarList.get(m).setProgress(0);
                distanceValueTextList.get(m).setText("0");
            }else if( distanceValueList.get(m)> 95){
                distanceValueSeekBarList.get(m).setProgress(95);
                distanceValueTextList.get(m).setText("95");
            }else{
                distanceValueSeekBarList.get(m).setProgress(distanceValueList.get(m).intValue());
                // Inside the range the label uses Double.toString, so 42.0 reads "42.0" while the
                // bar gets the truncated 42.
                distanceValueTextList.get(m).setText(distanceValueList.get(m).toString());
            }

            // Bars turn red when the title equals the yundongnengliang string, otherwise
            // text_blue.
            if(defaultName.equals(context.getResources().getString(R.string.yundongnengliang))){
                distanceValueSeekBarList.get(m).setProgressColor(context.getColor(R.color.red));
            }else{
                distanceValueSeekBarList.get(m).setProgressColor(context.getColor(R.color.text_blue));
            }

            // Copied into an effectively final local so the anonymous listener captures this bar's
            // position.
            int index = m;
            distanceValueTextList.get(m).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(index);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        calculateMovementValue();
        calculateStaticValue();

        // With both off, the back key and outside taps do not close the dialog; only the two
        // header images do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                if(listener != null){
                    dismiss();
                }
                break;
            case R.id.imgSave:
                if(listener != null){
                    // Passes the same list object the bars wrote into.
                    listener.refresh(distanceValueList);
                }
                dismiss();
                break;
        }
    }

    /**
     * Sets bar, label and list entry for one position; index must be 0..15, and the views exist
     * only after onCreate has run. The label shows two decimals, so 12.5f reads "12.50".
     */
    public void setRangeBarValue(int index,float leftValue){
        distanceValueSeekBarList.get(index).setProgress(leftValue);
        distanceValueTextList.get(index).setText(String.format(Locale.ENGLISH,"%.2f",leftValue));
        distanceValueList.set(index,(double)leftValue);
    }

    private void calculateMovementValue() {
    }

    private void calculateStaticValue() {
    }

}
