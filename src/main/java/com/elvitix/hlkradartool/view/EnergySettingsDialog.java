/*
 * Shows a dialog pinned to the bottom of the window with one vertical slider per entry of an
 * integer list (indexes 0 to 8 are wired up), lets the user move the sliders, and hands the edited
 * list back through PeriodListener. onCreate binds the views, reveals one column per list entry,
 * and installs slider listeners that write each column's value back into the list when a drag
 * ends. It colours the bars red or blue depending on whether the title equals the yundongnengliang
 * string resource. It also seeds per-dialog min, max and sum lists from the current device state,
 * then fills each column's max and average labels from shared-preference strings keyed by the
 * device identifier, a prefix and the column index. The close icon reports cancellation, the save
 * icon reports the list, and both then dismiss the dialog.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.BaseActivity;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.OnRangeChangedListener;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.RangeSeekBar;
import com.elvitix.hlkradartool.view.doubleSlideSeekBar.VerticalRangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/*
能量设置dialog，从窗体底部弹出，每个距离门一个竖直滑块
 */
public class EnergySettingsDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for string and colour lookups and as the argument to DataAnalysisHelper.getInstance
     * when reading device state.
     */
    private Context context;
    private Button cancelBtn;
    private Button confirmBtn;
    private EditText areaName;
    /**
     * Receiver of the close and save results; it stays null with the single-argument constructor,
     * so onClick checks it before each call.
     */
    private PeriodListener listener;

    /**
     * Column containers for indexes 0 to 8; onCreate makes a column visible only when the value
     * list has an entry at that index, so every other column keeps the visibility set in the
     * layout.
     */
    private LinearLayout seekLayout0, seekLayout1, seekLayout2, seekLayout3, seekLayout4, seekLayout5, seekLayout6,
            seekLayout7, seekLayout8;

    /**
     * Shows defaultName, which also selects the mode used for colours and preference keys.
     */
    private TextView tvtital;
    private View view1;

    /**
     * Close icon; its click reports cancellation and dismisses.
     */
    private ImageView imgclose;
    /**
     * Save icon; its click reports seekarry and dismisses.
     */
    private ImageView imgsave;

    /**
     * Sliders for columns 0 to 8; only the left value is read, and each slider's listener writes
     * to one fixed index of seekarry.
     */
    private VerticalRangeSeekBar verticalSeekBar0, verticalSeekBar1, verticalSeekBar2, verticalSeekBar3,
            verticalSeekBar4, verticalSeekBar5, verticalSeekBar6, verticalSeekBar7, verticalSeekBar8;

    /**
     * Numeric labels above each slider, set from the initial list value and then updated live
     * while the matching slider moves.
     */
    private TextView tvseekb0, tvseekb1, tvseekb2, tvseekb3, tvseekb4,
            tvseekb5, tvseekb6, tvseekb7, tvseekb8;

    /**
     * Per-column labels for a stored maximum string from shared preferences; the key prefix
     * depends on the title branch in onCreate.
     */
    private TextView tvmaxb1, tvmaxb2, tvmaxb3, tvmaxb4, tvmaxb5, tvmaxb6, tvmaxb7,
            tvmaxb8, tvmaxb0;

    /**
     * Per-column labels for a stored average string, filled in the same pass structure as the max
     * labels but in a separate loop.
     */
    private TextView tvpinjb0, tvpinjb1, tvpinjb2, tvpinjb3, tvpinjb4, tvpinjb5, tvpinjb6, tvpinjb7,
            tvpinjb8;

    /**
     * Per-index running minimum, maximum and sum of the device's movement list, filled by
     * calculateMovementValue. They start empty for each new dialog, so unless a caller fills these
     * public lists before onCreate, that method takes its seeding branch.
     */
    public ArrayList<Integer> movementMin = new ArrayList<>();
    public ArrayList<Integer> movementMax = new ArrayList<>();
    public ArrayList<Integer> movementSum = new ArrayList<>();

    /**
     * Static counterparts of the movement lists, filled by calculateStaticValue from the device's
     * static list; staticMax decides below whether the label block runs in the non-movement mode.
     */
    public ArrayList<Integer> staticMin = new ArrayList<>();
    public ArrayList<Integer> staticMax = new ArrayList<>();
    public ArrayList<Integer> staticSum = new ArrayList<>();

    /**
     * Values the sliders edit. The full constructor stores the caller's list reference itself, so
     * slider commits change that list in place and refreshListener later receives the same object;
     * the other constructors leave it empty, so no column is revealed.
     */
    private List<Integer> seekarry = new ArrayList<>();

    /**
     * Title text; onCreate compares it by exact equality with the yundongnengliang string to
     * choose between the red movement mode and the blue static mode.
     */
    private String defaultName = "";

    private String strCancel = "";
    private String strConfirm = "";

    /**
     * Device identifier passed to getDeviceStateByMAC and used as the leading part of every
     * shared-preference key read in onCreate.
     */
    private String strNowDevMac = "";

    private boolean isToast = false;

    /**
     * Builds the dialog with no listener, title or values; with the empty list onCreate reveals no
     * columns, and both icon clicks only dismiss because the listener is null.
     */
    public EnergySettingsDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adds a theme and listener but leaves the title and values empty, so saving reports an empty
     * list.
     */
    public EnergySettingsDialog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Constructor for editing a list: name becomes the title and the mode selector, values is the
     * list the sliders edit, and strNowDevMac selects the device state and the preference keys.
     */
    public EnergySettingsDialog(Context context, int themeResId,String name, PeriodListener listener, List<Integer> values,String strNowDevMac) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = name;
        this.seekarry = values;
        this.strNowDevMac = strNowDevMac;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views below are looked up in this layout, so it has to be set before any
        // findViewById call.
        setContentView(R.layout.energysettingsdailog);

        //获取Dialog所在的窗体
        Window dialogWindow = getWindow();
        //设置Dialog从窗体底部弹出
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity.BOTTOM on the window attributes anchors the dialog to the bottom edge; the
        // attributes are written back with setAttributes so the change takes effect.
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        tvseekb0 = (TextView) this.findViewById(R.id.tvseekb0);
        tvseekb1 = (TextView) this.findViewById(R.id.tvseekb1);
        tvseekb2 = (TextView) this.findViewById(R.id.tvseekb2);
        tvseekb3 = (TextView) this.findViewById(R.id.tvseekb3);
        tvseekb4 = (TextView) this.findViewById(R.id.tvseekb4);
        tvseekb5 = (TextView) this.findViewById(R.id.tvseekb5);
        tvseekb6 = (TextView) this.findViewById(R.id.tvseekb6);
        tvseekb7 = (TextView) this.findViewById(R.id.tvseekb7);
        tvseekb8 = (TextView) this.findViewById(R.id.tvseekb8);

        seekLayout0 = (LinearLayout) this.findViewById(R.id.seekLayout0);
        seekLayout1 = (LinearLayout) this.findViewById(R.id.seekLayout1);
        seekLayout2 = (LinearLayout) this.findViewById(R.id.seekLayout2);
        seekLayout3 = (LinearLayout) this.findViewById(R.id.seekLayout3);
        seekLayout4 = (LinearLayout) this.findViewById(R.id.seekLayout4);
        seekLayout5 = (LinearLayout) this.findViewById(R.id.seekLayout5);
        seekLayout6 = (LinearLayout) this.findViewById(R.id.seekLayout6);
        seekLayout7 = (LinearLayout) this.findViewById(R.id.seekLayout7);
        seekLayout8 = (LinearLayout) this.findViewById(R.id.seekLayout8);

        tvmaxb1 = (TextView) this.findViewById(R.id.tvmaxb1);
        tvmaxb2 = (TextView) this.findViewById(R.id.tvmaxb2);
        tvmaxb3 = (TextView) this.findViewById(R.id.tvmaxb3);
        tvmaxb4 = (TextView) this.findViewById(R.id.tvmaxb4);
        tvmaxb5 = (TextView) this.findViewById(R.id.tvmaxb5);
        tvmaxb6 = (TextView) this.findViewById(R.id.tvmaxb6);
        tvmaxb7 = (TextView) this.findViewById(R.id.tvmaxb7);
        tvmaxb8 = (TextView) this.findViewById(R.id.tvmaxb8);
        tvmaxb0 = (TextView) this.findViewById(R.id.tvmaxb0);

        tvpinjb0 = (TextView) this.findViewById(R.id.tvpinjb0);
        tvpinjb1 = (TextView) this.findViewById(R.id.tvpinjb1);
        tvpinjb2 = (TextView) this.findViewById(R.id.tvpinjb2);
        tvpinjb3 = (TextView) this.findViewById(R.id.tvpinjb3);
        tvpinjb4 = (TextView) this.findViewById(R.id.tvpinjb4);
        tvpinjb5 = (TextView) this.findViewById(R.id.tvpinjb5);
        tvpinjb6 = (TextView) this.findViewById(R.id.tvpinjb6);
        tvpinjb7 = (TextView) this.findViewById(R.id.tvpinjb7);
        tvpinjb8 = (TextView) this.findViewById(R.id.tvpinjb8);

        tvtital = (TextView) this.findViewById(R.id.tvtital);

        imgclose = (ImageView) this.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(this);
        imgsave = (ImageView) this.findViewById(R.id.imgsave);
        imgsave.setOnClickListener(this);

        // The title is set before the mode check further down, which reads defaultName rather than
        // this view.
        tvtital.setText(defaultName);
        verticalSeekBar0 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar0);
        verticalSeekBar1 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar1);
        verticalSeekBar2 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar2);
        verticalSeekBar3 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar3);
        verticalSeekBar4 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar4);
        verticalSeekBar5 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar5);
        verticalSeekBar6 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar6);
        verticalSeekBar7 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar7);
        verticalSeekBar8 = (VerticalRangeSeekBar) this.findViewById(R.id.verticalSeekBar8);

        // For each index from 0 to 8 the loop shows that column, writes the value into its label
        // and moves its slider to it; entries at index 9 or beyond match no branch and get no
        // column. For a list [20, 35, 50] only columns 0, 1 and 2 become visible, showing 20, 35
        // and 50.
        for (int i = 0; i < seekarry.size(); i++) {
            if (i == 0) {
                seekLayout0.setVisibility(View.VISIBLE);
                tvseekb0.setText("" + seekarry.get(0));
                verticalSeekBar0.setProgress(seekarry.get(0));
            } else if (i == 1) {
                seekLayout1.setVisibility(View.VISIBLE);
                tvseekb1.setText("" + seekarry.get(i));
                verticalSeekBar1.setProgress(seekarry.get(i));
            } else if (i == 2) {
                seekLayout2.setVisibility(View.VISIBLE);
                tvseekb2.setText("" + seekarry.get(i));
                verticalSeekBar2.setProgress(seekarry.get(i));
            } else if (i == 3) {
                seekLayout3.setVisibility(View.VISIBLE);
                tvseekb3.setText("" + seekarry.get(i));
                verticalSeekBar3.setProgress(seekarry.get(i));
            } else if (i == 4) {
                seekLayout4.setVisibility(View.VISIBLE);
                tvseekb4.setText("" + seekarry.get(i));
                verticalSeekBar4.setProgress(seekarry.get(i));
            } else if (i == 5) {
                seekLayout5.setVisibility(View.VISIBLE);
                tvseekb5.setText("" + seekarry.get(i));
                verticalSeekBar5.setProgress(seekarry.get(i));
            } else if (i == 6) {
                seekLayout6.setVisibility(View.VISIBLE);
                tvseekb6.setText("" + seekarry.get(i));
                verticalSeekBar6.setProgress(seekarry.get(i));
            } else if (i == 7) {
                seekLayout7.setVisibility(View.VISIBLE);
                tvseekb7.setText("" + seekarry.get(i));
                verticalSeekBar7.setProgress(seekarry.get(i));
            } else if (i == 8) {
                seekLayout8.setVisibility(View.VISIBLE);
                tvseekb8.setText("" + seekarry.get(i));
                verticalSeekBar8.setProgress(seekarry.get(i));
            }
        }


        // onRangeChanged mirrors the left value into the label and caches it in leftStr, and
        // onStopTrackingTouch writes the cached value into seekarry at this slider's index, so the
        // list changes only when a drag ends, not on every intermediate value. The float is cast
        // to int, which drops the fraction: a left value of 42.9 is shown and stored as 42.
        verticalSeekBar0.setOnRangeChangedListener(new OnRangeChangedListener() {
            // Per-listener cache of the last left value, read when tracking stops; each slider has
            // its own copy, so columns never share it.
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb0.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // set, not add, so seekarry must already hold an entry at index 0, which is the
                // case whenever the loop above revealed this column.
                seekarry.set(0, leftStr);
            }
        });
        verticalSeekBar1.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb1.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Same commit as column 0 but at index 1; the index is written out in each
                // listener, so it must match the slider the listener is attached to.
                seekarry.set(1, leftStr);
            }
        });
        verticalSeekBar2.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb2.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Commit for column 2; the list length is unchanged by every commit, so
                // refreshListener receives as many values as the dialog was given.
                seekarry.set(2, leftStr);
            }
        });
        verticalSeekBar3.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb3.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(3, leftStr);
            }
        });
        verticalSeekBar4.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb4.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Commit for column 4; only the left value is stored, the right value reported to
                // onRangeChanged is ignored.
                seekarry.set(4, leftStr);
            }
        });
        verticalSeekBar5.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb5.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(5, leftStr);
            }
        });
        verticalSeekBar6.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb6.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(6, leftStr);
            }
        });
        verticalSeekBar7.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb7.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                seekarry.set(7, leftStr);
            }
        });
        verticalSeekBar8.setOnRangeChangedListener(new OnRangeChangedListener() {
            int leftStr = 0;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                tvseekb8.setText("" + (int) leftValue);
                leftStr = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Index 8 is the last wired column; a list with more than nine entries keeps its
                // extra values unchanged because no slider writes to them.
                seekarry.set(8, leftStr);
            }
        });

        // When the title equals the yundongnengliang string, all nine bars are drawn red and the
        // label block below reads the Movement keys; any other title gives blue bars and the
        // Static keys. Colours are set on all nine sliders, including hidden ones.
        if (defaultName.equals(context.getResources().getString(R.string.yundongnengliang))) {
            verticalSeekBar0.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar1.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar2.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar3.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar4.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar5.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar6.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar7.setProgressColor(context.getResources().getColor(R.color.red));
            verticalSeekBar8.setProgressColor(context.getResources().getColor(R.color.red));
        } else {
            verticalSeekBar0.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar1.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar2.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar3.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar4.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar5.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar6.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar7.setProgressColor(context.getResources().getColor(R.color.text_blue));
            verticalSeekBar8.setProgressColor(context.getResources().getColor(R.color.text_blue));
        }

        // Both lists are computed regardless of mode, each from its own device list, and this must
        // happen before the size checks below, which read movementMax or staticMax.
        calculateMovementValue();
        calculateStaticValue();

        if (defaultName.equals(context.getResources().getString(R.string.yundongnengliang))) {
            // movementMax is empty here only when it started empty and the device's movement list
            // was empty too. Then the max and average labels of every revealed column are made
            // visible with the text they already have.
            if (movementMax.size() == 0) {
                for (int i = 0; i < seekarry.size(); i++) {
                    if (i == 0) {
                        tvmaxb0.setVisibility(View.VISIBLE);
                        tvpinjb0.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        tvmaxb1.setVisibility(View.VISIBLE);
                        tvpinjb1.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        tvmaxb2.setVisibility(View.VISIBLE);
                        tvpinjb2.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        tvmaxb3.setVisibility(View.VISIBLE);
                        tvpinjb3.setVisibility(View.VISIBLE);
                    } else if (i == 4) {
                        tvmaxb4.setVisibility(View.VISIBLE);
                        tvpinjb4.setVisibility(View.VISIBLE);
                    } else if (i == 5) {
                        tvmaxb5.setVisibility(View.VISIBLE);
                        tvpinjb5.setVisibility(View.VISIBLE);
                    } else if (i == 6) {
                        tvmaxb6.setVisibility(View.VISIBLE);
                        tvpinjb6.setVisibility(View.VISIBLE);
                    } else if (i == 7) {
                        tvmaxb7.setVisibility(View.VISIBLE);
                        tvpinjb7.setVisibility(View.VISIBLE);
                    } else if (i == 8) {
                        tvmaxb8.setVisibility(View.VISIBLE);
                        tvpinjb8.setVisibility(View.VISIBLE);
                    }
                }
                // Returning here also skips the setCancelable calls at the end of onCreate, so in
                // this case the dialog keeps Dialog's default cancel behaviour.
                return;
            }
            // Label text comes from shared preferences, not from movementMax; the computed list
            // only gates whether this block runs.
            for (int i = 0; i < seekarry.size(); i++){
                // The key is the device identifier followed by MovementMax and the index, so
                // column 4 reads the identifier plus MovementMax4; the string is shown as read,
                // without parsing.
                String strMovementMax = com.elvitix.hlkradartool.activity.BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"MovementMax"+i);
                String strStaticAverage = com.elvitix.hlkradartool.activity.BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"MovementAverage"+i);
                if (i == 0) {
                    tvmaxb0.setText(strMovementMax);
                    tvmaxb0.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvmaxb1.setText(strMovementMax);
                    tvmaxb1.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvmaxb2.setText(strMovementMax);
                    tvmaxb2.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    tvmaxb3.setText(strMovementMax);
                    tvmaxb3.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    tvmaxb4.setText(strMovementMax);
                    tvmaxb4.setVisibility(View.VISIBLE);
                } else if (i == 5) {
                    tvmaxb5.setText(strMovementMax);
                    tvmaxb5.setVisibility(View.VISIBLE);
                } else if (i == 6) {
                    tvmaxb6.setText(strMovementMax);
                    tvmaxb6.setVisibility(View.VISIBLE);
                } else if (i == 7) {
                    tvmaxb7.setText(strMovementMax);
                    tvmaxb7.setVisibility(View.VISIBLE);
                } else if (i == 8) {
                    tvmaxb8.setText(strMovementMax);
                    tvmaxb8.setVisibility(View.VISIBLE);
                }
            }

            // The average labels in this mode read the MovementAverage keys, one per revealed
            // column, using the same identifier-plus-index pattern.
            for (int i = 0; i < seekarry.size(); i++){
                String strStaticAverage = com.elvitix.hlkradartool.activity.BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"MovementAverage"+i);
                if (i == 0) {
                    tvpinjb0.setText(strStaticAverage);
                    tvpinjb0.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvpinjb1.setText(strStaticAverage);
                    tvpinjb1.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvpinjb2.setText(strStaticAverage);
                    tvpinjb2.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    tvpinjb3.setText(strStaticAverage);
                    tvpinjb3.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    tvpinjb4.setText(strStaticAverage);
                    tvpinjb4.setVisibility(View.VISIBLE);
                } else if (i == 5) {
                    tvpinjb5.setText(strStaticAverage);
                    tvpinjb5.setVisibility(View.VISIBLE);
                } else if (i == 6) {
                    tvpinjb6.setText(strStaticAverage);
                    tvpinjb6.setVisibility(View.VISIBLE);
                } else if (i == 7) {
                    tvpinjb7.setText(strStaticAverage);
                    tvpinjb7.setVisibility(View.VISIBLE);
                } else if (i == 8) {
                    tvpinjb8.setText(strStaticAverage);
                    tvpinjb8.setVisibility(View.VISIBLE);
                }
            }

        }else {
            // Static-mode counterpart of the early exit above: with an empty staticMax the labels
            // are only made visible, and the return skips the cancel settings.
            if (staticMax.size() == 0) {
                for (int i = 0; i < seekarry.size(); i++) {
                    if (i == 0) {
                        tvmaxb0.setVisibility(View.VISIBLE);
                        tvpinjb0.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        tvmaxb1.setVisibility(View.VISIBLE);
                        tvpinjb1.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        tvmaxb2.setVisibility(View.VISIBLE);
                        tvpinjb2.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        tvmaxb3.setVisibility(View.VISIBLE);
                        tvpinjb3.setVisibility(View.VISIBLE);
                    } else if (i == 4) {
                        tvmaxb4.setVisibility(View.VISIBLE);
                        tvpinjb4.setVisibility(View.VISIBLE);
                    } else if (i == 5) {
                        tvmaxb5.setVisibility(View.VISIBLE);
                        tvpinjb5.setVisibility(View.VISIBLE);
                    } else if (i == 6) {
                        tvmaxb6.setVisibility(View.VISIBLE);
                        tvpinjb6.setVisibility(View.VISIBLE);
                    } else if (i == 7) {
                        tvmaxb7.setVisibility(View.VISIBLE);
                        tvpinjb7.setVisibility(View.VISIBLE);
                    } else if (i == 8) {
                        tvmaxb8.setVisibility(View.VISIBLE);
                        tvpinjb8.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }

            for (int i = 0; i < seekarry.size(); i++){
                // The key is the device identifier followed by StaticMax and the index, for
                // example StaticMax0 for the first column.
                String strStaticMax = com.elvitix.hlkradartool.activity.BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"StaticMax"+i);
                if (i == 0) {
                    tvmaxb0.setText(strStaticMax);
                    tvmaxb0.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvmaxb1.setText(strStaticMax);
                    tvmaxb1.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvmaxb2.setText(strStaticMax);
                    tvmaxb2.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    tvmaxb3.setText(strStaticMax);
                    tvmaxb3.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    tvmaxb4.setText(strStaticMax);
                    tvmaxb4.setVisibility(View.VISIBLE);
                } else if (i == 5) {
                    tvmaxb5.setText(strStaticMax);
                    tvmaxb5.setVisibility(View.VISIBLE);
                } else if (i == 6) {
                    tvmaxb6.setText(strStaticMax);
                    tvmaxb6.setVisibility(View.VISIBLE);
                } else if (i == 7) {
                    tvmaxb7.setText(strStaticMax);
                    tvmaxb7.setVisibility(View.VISIBLE);
                } else if (i == 8) {
                    tvmaxb8.setText(strStaticMax);
                    tvmaxb8.setVisibility(View.VISIBLE);
                }
            }

            for (int i = 0; i < seekarry.size(); i++){
                // The average labels in static mode read the StaticAverage keys.
                String strStaticAverage = com.elvitix.hlkradartool.activity.BaseActivity.Companion.getInstance().getStringBySharedPreferences(strNowDevMac+"StaticAverage"+i);
                if (i == 0) {
                    tvpinjb0.setText(strStaticAverage);
                    tvpinjb0.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvpinjb1.setText(strStaticAverage);
                    tvpinjb1.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvpinjb2.setText(strStaticAverage);
                    tvpinjb2.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    tvpinjb3.setText(strStaticAverage);
                    tvpinjb3.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    tvpinjb4.setText(strStaticAverage);
                    tvpinjb4.setVisibility(View.VISIBLE);
                } else if (i == 5) {
                    tvpinjb5.setText(strStaticAverage);
                    tvpinjb5.setVisibility(View.VISIBLE);
                } else if (i == 6) {
                    tvpinjb6.setText(strStaticAverage);
                    tvpinjb6.setVisibility(View.VISIBLE);
                } else if (i == 7) {
                    tvpinjb7.setText(strStaticAverage);
                    tvpinjb7.setVisibility(View.VISIBLE);
                } else if (i == 8) {
                    tvpinjb8.setText(strStaticAverage);
                    tvpinjb8.setVisibility(View.VISIBLE);
                }
            }
        }

        // Back presses and outside touches no longer close the dialog, leaving the two icons as
        // this class's own way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only the two icons registered this class as their
        // click listener in onCreate.
        switch (v.getId()) {
            case R.id.imgclose: {
                if (null != listener) {
                    // The cancellation is reported before dismiss, so the listener runs while the
                    // dialog is still showing.
                    listener.cancelListener();
                }
                dismiss();
            }
            break;

            case R.id.imgsave: {
                if (null != listener) {
                    // Passes seekarry itself, holding every value committed by the last finished
                    // drag of each slider, plus the untouched initial values.
                    listener.refreshListener(seekarry);
                }
                // Dismissed after the callback returns, mirroring the close branch.
                dismiss();
            }
            break;
        }
    }

    /**
     * Folds the device's current movement list into the three movement lists. If any of the three
     * is empty, the current list is appended to all three. Otherwise, for each index of the
     * current list, min keeps the smaller value, max the larger, and sum adds the value. Example:
     * min [5, 9], max [5, 9], sum [5, 9] with a current list [7, 3] give min [5, 3], max [7, 9],
     * sum [12, 12].
     */
    private void calculateMovementValue(){
        if (movementMin.size() == 0 || movementMax.size() == 0 || movementSum.size() == 0){
            movementMin.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementMax.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
            movementSum.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject());
        }else {
            // The loop bound is the length of the current device list, so the stored lists must be
            // at least that long or get(i) throws IndexOutOfBoundsException.
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().size(); i++) {
                if (movementMin.get(i) > DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)){
                    movementMin.set(i, DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }
                if (movementMax.get(i) < DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i)) {
                    movementMax.set(i, DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i));
                }
                // The sum is kept as int and wraps past Integer.MAX_VALUE; unboxing throws
                // NullPointerException if any element is null.
                int strAverage = movementSum.get(i) + DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushSportCapacityListByProject().get(i);
                movementSum.set(i, strAverage);
            }
        }
    }

    /**
     * Same folding as calculateMovementValue, applied to staticMin, staticMax and staticSum from
     * getPushStatiCapacityListByProject, with the same length precondition.
     */
    private void calculateStaticValue(){
        if (staticMin.size() == 0 || staticMax.size() == 0 || staticSum.size() == 0){
            staticMin.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticMax.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
            staticSum.addAll(DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject());
        }else {
            for (int i = 0; i < DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().size(); i++) {
                if (staticMin.get(i) > DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)){
                    staticMin.set(i, DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }

                if (staticMax.get(i) < DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i)) {
                    staticMax.set(i, DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i));
                }
                // Per-index sum, same int arithmetic as the movement sum: a stored 12 and a
                // current 3 give 15.
                int strAverage = staticSum.get(i) + DataAnalysisHelper.Companion.getInstance(context).getDeviceStateByMAC(strNowDevMac).getPushStatiCapacityListByProject().get(i);
                staticSum.set(i, strAverage);
            }
        }
    }


    /**
     * Callback pair for the two icons; one of them is called per icon click, and only when a
     * listener was supplied.
     */
    public interface PeriodListener {
        /**
         * Called on the close icon before dismiss; seekarry may already hold committed slider
         * values, since commits happen in place.
         */
        void cancelListener();

        /**
         * Receives seekarry, the same list object the dialog edits, with as many entries as it was
         * given.
         */
        void refreshListener(List<Integer> beas);

    }
}
