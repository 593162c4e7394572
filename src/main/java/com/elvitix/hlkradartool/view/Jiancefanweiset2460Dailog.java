/*
 * Edits a detection distance and a start and end angle, checks them, and passes the three numbers
 * to a listener. The type given at construction selects the bounds: 1 allows a distance of 0 to 4
 * and angles of 0 to 360, and any other value allows 0 to 6 and -60 to 60. onCreate shows matching
 * labels only for types 1 and 2. onClick runs the checks in a fixed order and stops at the first
 * failure with a toast; refreshListener is called only when every check passes, and parse errors
 * are caught and mapped to a field's message.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.util.Utils;

public class Jiancefanweiset2460Dailog extends Dialog implements View.OnClickListener {
    /**
     * Distance, start angle and end angle inputs, checked in that order by both branches of
     * onClick.
     */
    private EditText edjiancejuli,edqishijiao,edzhongzhijiao;
    private PeriodListener listener;
    /**
     * Stays 0 in the two shorter constructors, which sends onClick down the non-1 branch (0 to 6
     * and -60 to 60) while onCreate fills none of the labels.
     */
    private int type;
    Context context;
    public interface PeriodListener{
        void refreshListener(float jianceqj, float start, float end);
    }
    /**
     * No listener is stored, so confirm only dismisses and no input is checked.
     */
    public Jiancefanweiset2460Dailog(Context context){
        super(context);
        this.context = context;
    }
    public Jiancefanweiset2460Dailog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public Jiancefanweiset2460Dailog(Context context, int theme,int type, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.type=type;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiancefanwei2460);
        edjiancejuli=(EditText)findViewById(R.id.edjiancejuli);
        edqishijiao=(EditText)findViewById(R.id.edqishijiao);
        edzhongzhijiao=(EditText)findViewById(R.id.edzhongzhijiao);
        tvtaitl=(TextView) findViewById(R.id.tvtaitl);
        tvjiancejuli=(TextView) findViewById(R.id.tvjiancejuli);
        tvqishijiao=(TextView) findViewById(R.id.tvqishijiao);
        tvzhongzhijiao=(TextView) findViewById(R.id.tvzhongzhijiao);
        // Labels are set only for types 1 and 2; any other type keeps the text from the layout.
        if(type==1){
            tvtaitl.setText(context.getString(R.string.jiancequyushezhi));
            tvjiancejuli.setText(context.getString(R.string.jiancejulim)+" 0~4m ");
            tvqishijiao.setText(context.getString(R.string.qishijiaoi)+" 0~360 ");
            tvzhongzhijiao.setText(context.getString(R.string.zhongzhijiao)+" 0~360 ");
        }
        if(type==2){
            tvtaitl.setText(context.getString(R.string.jiancequyushezhi));
            tvjiancejuli.setText(context.getString(R.string.jiancejulim)+" 0~6m ");
            tvqishijiao.setText(context.getString(R.string.qishijiaoi)+" -60~60 ");
            tvzhongzhijiao.setText(context.getString(R.string.zhongzhijiao)+" -60~60 ");
        }

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }
    /**
     * These label views are bound in onCreate even though they are declared after it; only
     * onCreate uses them.
     */
    private TextView tvtaitl,tvjiancejuli,tvqishijiao,tvzhongzhijiao;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {

            dismiss();
            try {
            // With a null listener nothing is validated and no toast appears.
            if(listener!=null){
                // Type 1 rules: distance from 0 to 4 inclusive, both angles from 0 to 360, and
                // start not above end. For example 3, 10, 350 passes, while 3, 350, 10 fails only
                // at the last check with the start-greater-than-end message.
                if(type==1){
                    if (edjiancejuli.getText().toString().isEmpty()){
                        Toast.makeText(context, context.getString(R.string.jianceshurutixing), Toast.LENGTH_SHORT).show();
                    }else {
                        // Float.parseFloat throws NumberFormatException on text it cannot parse,
                        // such as a lone "-" or ".", which is caught below and reported as a toast.
                        if (Float.parseFloat(edjiancejuli.getText().toString())>4||Float.parseFloat(edjiancejuli.getText().toString())<0){
                            Toast.makeText(context, context.getString(R.string.jianceshurutixing), Toast.LENGTH_SHORT).show();
                        }else {
                            // Both angle fields are tested for emptiness before either is parsed,
                            // so an empty angle never reaches parseFloat.
                            if (edqishijiao.getText().toString().isEmpty()){
                                Toast.makeText(context, context.getString(R.string.qishijiaotixing), Toast.LENGTH_SHORT).show();
                            }else {
                                if (edzhongzhijiao.getText().toString().isEmpty()){
                                    Toast.makeText(context, context.getString(R.string.zhongzhijiaotixing), Toast.LENGTH_SHORT).show();
                                }else {
                                    // Inclusive bounds: 0 and 360 themselves are accepted, 360.5
                                    // is not.
                                    if (Float.parseFloat(edqishijiao.getText().toString())>360||Float.parseFloat(edqishijiao.getText().toString())<0){
                                        Toast.makeText(context, context.getString(R.string.qishijiaotixing), Toast.LENGTH_SHORT).show();
                                    }else {
                                        if (Float.parseFloat(edzhongzhijiao.getText().toString())>360||Float.parseFloat(edzhongzhijiao.getText().toString())<0){
                                            Toast.makeText(context, context.getString(R.string.zhongzhijiaotixing), Toast.LENGTH_SHORT).show();
                                        }else {
                                            // Equal start and end angles pass, since only a
                                            // strictly greater start is rejected.
                                            if (Float.parseFloat(edqishijiao.getText().toString())>Float.parseFloat(edzhongzhijiao.getText().toString())){
                                                Toast.makeText(context, context.getString(R.string.qishijiaobunengdayuzhongzhijiao), Toast.LENGTH_SHORT).show();
                                            }else {
                                                // Each field is parsed again here; all three values
                                                // have already passed the checks above.
                                                listener.refreshListener(Float.parseFloat(edjiancejuli.getText().toString()),Float.parseFloat(edqishijiao.getText().toString()),Float.parseFloat(edzhongzhijiao.getText().toString()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Rules for any type other than 1: distance from 0 to 6 and angles from -60 to
                    // 60. For example 5, -30, 30 passes, while a distance of 7 is rejected before
                    // the angles are looked at.
                    if (edjiancejuli.getText().toString().isEmpty()){
                        Toast.makeText(context, context.getString(R.string.jianceshurutixing), Toast.LENGTH_SHORT).show();
                    }else {
                        if (Float.parseFloat(edjiancejuli.getText().toString())>6||Float.parseFloat(edjiancejuli.getText().toString())<0){

                            Toast.makeText(context, context.getString(R.string.jianceshurutixing), Toast.LENGTH_SHORT).show();
                        }else {
                            if (edqishijiao.getText().toString().isEmpty()){
                                Toast.makeText(context, context.getString(R.string.qishijiaotixing), Toast.LENGTH_SHORT).show();
                            }else {
                                if (edzhongzhijiao.getText().toString().isEmpty()){
                                    Toast.makeText(context, context.getString(R.string.zhongzhijiaotixing), Toast.LENGTH_SHORT).show();
                                }else {
                                    // Negative angles are accepted in this branch, so a leading
                                    // minus is valid input here.
                                    if (Float.parseFloat(edqishijiao.getText().toString())>60||Float.parseFloat(edqishijiao.getText().toString())<-60){
                                        Toast.makeText(context, context.getString(R.string.qishijiaotixing), Toast.LENGTH_SHORT).show();
                                    }else {
                                        if (Float.parseFloat(edzhongzhijiao.getText().toString())>60||Float.parseFloat(edzhongzhijiao.getText().toString())<-60){
                                            Toast.makeText(context, context.getString(R.string.zhongzhijiaotixing), Toast.LENGTH_SHORT).show();
                                        }else {
                                            // Start must not exceed end here as well; for example
                                            // 20 and -20 is rejected even though both lie in
                                            // range.
                                            if (Float.parseFloat(edqishijiao.getText().toString())>Float.parseFloat(edzhongzhijiao.getText().toString())){
                                                Toast.makeText(context, context.getString(R.string.qishijiaobunengdayuzhongzhijiao), Toast.LENGTH_SHORT).show();
                                            }else {
                                                listener.refreshListener(Float.parseFloat(edjiancejuli.getText().toString()),Float.parseFloat(edqishijiao.getText().toString()),Float.parseFloat(edzhongzhijiao.getText().toString()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            } catch (NumberFormatException e) {
                // The message is chosen by testing the fields in the same order: the first of
                // distance and start angle that Utils.isNumber rejects picks its message, and if
                // neither is rejected the end-angle message is shown.
                int tip = !Utils.isNumber(edjiancejuli.getText().toString()) ? R.string.jianceshurutixing
                        : !Utils.isNumber(edqishijiao.getText().toString()) ? R.string.qishijiaotixing : R.string.zhongzhijiaotixing;
                Toast.makeText(context, context.getString(tip), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
