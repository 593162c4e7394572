/*
 * Shows a bottom-anchored, full-width dialog with two column charts. The first draws the motion
 * threshold list and the second draws the static threshold list, both handed in through the
 * longest constructor. onCreate copies those lists into the chart-backing lists, builds each chart
 * model through BasicChartComposer, and draws it. The dialog ignores Back and outside touches, and
 * only the close image dismisses it, after calling cancelListener. upProjectData swaps in new
 * series data taken from motionTarget and staticTarget without rebuilding either model.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.curve.AAChartModel;
import com.elvitix.hlkradartool.curve.AAChartView;
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement;
import com.elvitix.hlkradartool.curve.AASeriesElement;
import com.elvitix.hlkradartool.curve.BasicChartComposer;

import java.util.ArrayList;
import java.util.List;

public class Logdailog extends Dialog implements View.OnClickListener {
    private Button confirmBtn,cancelBtn;
    private ImageView imgclose,imgsave;
    private View view1;
    private String defaultName = "";
    private PeriodListener listener;
    private List<Integer> staticseekarry = new ArrayList<Integer>();//静止阈值
    private List<Integer> sportseekarry = new ArrayList<Integer>();//动态阈值
    private Context context;
    private ArrayList<Integer> motionTarget = new ArrayList<>(); //动态目标能量
    private ArrayList<Integer> motionSensitivity = new ArrayList<>();//动态目标阈值
    private ArrayList<Integer> staticTarget = new ArrayList<>();//静态目标能量
    private ArrayList<Integer> staticSensitivity = new ArrayList<>();//静态目标阈值
    private ArrayList<Integer> detectionRange = new ArrayList<>();//检测范围
    private ArrayList<Integer> photosensitive = new ArrayList<>();//感光度
    public AAChartModel aaChartModel1,aaChartModel2;
    public AAChartView aaChartView1,aaChartView2;
    public String chartType,chartType2;


    public Logdailog(Context context) {
        super(context);
        this.context = context;
    }

    public Logdailog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }


    /**
     * The two lists are stored by reference, not copied. The shorter constructors keep the empty
     * default lists, so both charts are then drawn with no points.
     */
    public Logdailog(Context context, int themeResId, String defaultName, PeriodListener listener, List<Integer> sportseekarry, List<Integer> staticseekarry) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.sportseekarry = sportseekarry;
        this.staticseekarry = staticseekarry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logdailog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Anchors the dialog to the bottom of the screen at full width, with its height set by its
        // content.
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);

        imgclose = (ImageView) findViewById(R.id.imgclose);
        imgclose.setOnClickListener(this);

        // Clearing first means that if onCreate runs again, the values replace the old ones
        // instead of being appended a second time.
        motionSensitivity.clear();
        motionSensitivity.addAll(sportseekarry);
        aaChartView1 = findViewById(R.id.aaChartView1);

        staticSensitivity.clear();
        staticSensitivity.addAll(staticseekarry);
        aaChartView2 = findViewById(R.id.aaChartView2);

        // Each model must be built before its view draws it, because the draw call reads
        // aaChartModel1 and aaChartModel2.
        configureAAChartModel1();
        aaChartView1.aa_drawChartWithChartModel(aaChartModel1);

        configureAAChartModel2();
        aaChartView2.aa_drawChartWithChartModel(aaChartModel2);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds one series per chart from the energy lists and hands each view a single-element
     * series array. The first chart gets motionTarget and the second gets staticTarget. Both views
     * must already be bound in onCreate.
     */
    private void upProjectData() {
        // 只刷新图表的数据
        AASeriesElement aaSeriesElement1 = new AASeriesElement().data(
                configureSeriesDataArray(motionTarget));
        // Logs motionTarget as a JSON array, for example "[12,30]", at error level.
        Log.e("更新工程模式数据的方法", new Gson().toJson(motionTarget));
        aaChartView1.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray((new AASeriesElement[]{
                aaSeriesElement1}));

        AASeriesElement aaSeriesElement2 = new AASeriesElement().data(
                configureSeriesDataArray(staticTarget));
        aaChartView2.aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray((new AASeriesElement[]{
                aaSeriesElement2}));
    }

    /**
     * Keeps list order, so the element at index i becomes data point i. Going through
     * String.valueOf and parseFloat gives the same number as a float, for example 35 becomes 35.0.
     * Unboxing a null entry in the loop throws a NullPointerException.
     */
    private AADataElement[] configureSeriesDataArray(ArrayList<Integer> yData1) {
        AADataElement[] AADataElements = new AADataElement[yData1.size()];

        int i = 0;
        for (int e : yData1) {
            AADataElements[i] = new AADataElement().y(Float.parseFloat(String.valueOf(e)));
            i++;
        }
        return AADataElements;
    }
    /**
     * The composer is given "spline" and the motion thresholds with the yundong_mubiao title. The
     * model's chartType is then overwritten to "column", so the chart draws as bars, while the
     * chartType field still holds "spline".
     */
    AAChartModel configureAAChartModel1() {
        chartType = "spline";
        aaChartModel1 = BasicChartComposer.configureLineChartAndSplineChartStyle4(
                "spline",
                motionSensitivity,context
                        .getString(R.string.yundong_mubiao));
        aaChartModel1.chartType = "column";

        return aaChartModel1;
    }
    /**
     * Mirrors configureAAChartModel1 for the static thresholds with the jingzhi_mubiao title, also
     * forced to column display.
     */
    AAChartModel configureAAChartModel2() {
        chartType2 = "spline";
        aaChartModel2 = BasicChartComposer.configureLineChartAndSplineChartStyle4(
                "spline",
                staticSensitivity,context
                .getString(R.string.jingzhi_mubiao));
        aaChartModel2.chartType = "column";

        return aaChartModel2;
    }

    @Override
    public void onClick(View v) {
        // The close image is the only control with a listener in this dialog. It notifies
        // cancelListener if a listener is set, then closes the dialog.
        if (v.getId() == R.id.imgclose) {
           if (listener != null) {
                listener.cancelListener();
            }
            dismiss();
        }
    }

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }
}
