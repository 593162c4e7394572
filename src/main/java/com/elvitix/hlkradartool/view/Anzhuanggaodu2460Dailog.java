/*
 * Shows a modal form with two numeric fields and, on confirm, hands both values as floats to a
 * PeriodListener after checking each against a fixed range. onCreate inflates the layout, labels
 * the fields with their allowed ranges and wires both buttons to onClick. onClick runs the range
 * checks and either shows a Toast for the rejected field or calls refreshListener.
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

public class Anzhuanggaodu2460Dailog extends Dialog implements
        View.OnClickListener {
    private EditText edanzhuanggaodu;
    private EditText edanzhuangjiaodu;
    private TextView tvanzhuanggaodu;
    private TextView tvanzhuangjiaodu;
    private TextView tvtaitl;

    Context context;

    private int type;

    /**
     * Receives the two accepted values; when it is null, confirm only closes the dialog and no
     * check runs.
     */
    private PeriodListener listener;


    public Anzhuanggaodu2460Dailog(Context context) {
        super(context);
        this.context = context;
    }

    public Anzhuanggaodu2460Dailog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public Anzhuanggaodu2460Dailog(Context context, int theme, int type, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anzhuanggaodudailog);
        edanzhuanggaodu = findViewById(R.id.edanzhuanggaodu);
        edanzhuangjiaodu = findViewById(R.id.edanzhuangjiaodu);
        tvtaitl = findViewById(R.id.tvtaitl);
        tvanzhuanggaodu = findViewById(R.id.tvanzhuanggaodu);
        tvanzhuangjiaodu = findViewById(R.id.tvanzhuangjiaodu);
        // The label suffixes state the ranges that onClick enforces, so change both together.
        tvanzhuanggaodu.setText(context.getString(R.string.anzhuanggaodu )+" 1.6~2.6 m ");
        tvanzhuangjiaodu.setText(context.getString(R.string.anzhuangjiaodu )+" 0~30 º");
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            // The dialog is dismissed before checking, so a rejected entry also closes it and only
            // the Toast remains.
            dismiss();
            if (listener != null) {
                // The first field is checked fully before the second, so at most one Toast appears
                // per click.
                if (edanzhuanggaodu.getText().toString().isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.anzhuanggaodutixing), Toast.LENGTH_SHORT).show();
                }  else if(!Utils.isNumber(edanzhuanggaodu.getText().toString()) || ((Float.parseFloat(edanzhuanggaodu.getText().toString())>2.6))||(Float.parseFloat(edanzhuanggaodu.getText().toString())<1.6)){
                    Toast.makeText(context, context.getString(R.string.anzhuanggaodutixing), Toast.LENGTH_SHORT).show();
                }else if (edanzhuangjiaodu.getText().toString().isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.anzhuangjiaodutixing), Toast.LENGTH_SHORT).show();
                }  else if(!Utils.isNumber(edanzhuangjiaodu.getText().toString()) || ((Float.parseFloat(edanzhuangjiaodu.getText().toString())>30) || (Float.parseFloat(edanzhuangjiaodu.getText().toString())<0))){
                    Toast.makeText(context, context.getString(R.string.anzhuangjiaodutixing), Toast.LENGTH_SHORT).show();
                } else {
                    // Both values are parsed again from the text and passed in field order, the
                    // first field as f and the second as e.
                    listener.refreshListener(Float.parseFloat(edanzhuanggaodu.getText().toString()),Float.parseFloat(edanzhuangjiaodu.getText().toString()));
                }
            }
        }
    }

    public interface PeriodListener {
        void refreshListener(float f,float e);
    }

}
