/*
 * Bottom-anchored dialog that lets the user tick up to eight options and returns the choice as an
 * eight-character string of '1'/'0' flags. The caller passes the current string and a number,
 * shizhou, that decides how many option rows are shown. onCreate hides rows, wires each row and
 * button to onClick, and pre-ticks boxes from the string. Tapping a row toggles its checkbox;
 * confirm rebuilds the string from all eight boxes and hands it to the PeriodListener, and cancel
 * notifies the listener and closes. The string is read and written in the same character order, so
 * a value returned by confirm can be passed back in unchanged.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;

/**
 * Only the five-argument constructor sets shizhou and dingyue; the others keep the defaults, which
 * show five rows and skip pre-ticking.
 */
public class DingyueDailog extends Dialog implements View.OnClickListener {


    private Context context;
    /**
     * Each checkbox pairs with the LinearLayout row of the same suffix; clicking that row is what
     * toggles the box in onClick.
     */
    private CheckBox ckjiasudu,ckjiaosudu,ckjiaodu,ckcichang,cksiyuansu,ckwendu,ckqiya,ckcenggao;
    private LinearLayout lyjiasudu,lyjiaosudu,lyjiaodu,lycichang,lysiyuansu,
            lywendu,lyqiya,lycenggao;
    private TextView cancel_btn,confirm_btn;
    private PeriodListener listener;

    private String   defaultName ="";

    private String strCancel = "";

    private String strConfirm = "";

    private boolean isToast = false;
    /**
     * Flag string with index 0 for ckcenggao and index 7 for ckjiasudu; the literal "0" means no
     * previous selection, and confirm replaces it with the newly built eight-character value.
     */
    private String dingyue="0";
    /**
     * Selects the visible rows: 10 shows all eight, 9 hides lyqiya and lycenggao, and any other
     * value also hides lycichang, leaving five.
     */
    private int  shizhou=0;
    public  DingyueDailog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Main constructor: shizhou chooses the visible rows, dingyue the initial ticks, and listener
     * receives the result; with a null listener the buttons only close the dialog.
     */
    public DingyueDailog(Context context, int theme, int shizhou,String dingyue, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.shizhou =shizhou;
        this.dingyue =dingyue;
    }
    public DingyueDailog(Context context, int theme,  String defaultName,
                         PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because every findViewById below looks in this
        // layout.
        this.setContentView(R.layout.dingyuedailog);
        Window dialogWindow = getWindow();
        // Stretch the window across the screen width, size it to its content and pin it to the
        // bottom edge, so the dialog sits along the bottom of the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        // Rows become clickable through this dialog's onClick, which maps each row id to its
        // checkbox.
        lyjiasudu =(LinearLayout) findViewById(R.id.lyjiasudu);
        lyjiasudu.setOnClickListener(this);
        lyjiaosudu =(LinearLayout) findViewById(R.id.lyjiaosudu);
        lyjiaosudu.setOnClickListener(this);
        lyjiaodu =(LinearLayout) findViewById(R.id.lyjiaodu);
        lyjiaodu.setOnClickListener(this);
        lycichang =(LinearLayout) findViewById(R.id.lycichang);
        lycichang.setOnClickListener(this);
        lysiyuansu =(LinearLayout) findViewById(R.id.lysiyuansu);
        lysiyuansu.setOnClickListener(this);
        lywendu =(LinearLayout) findViewById(R.id.lywendu);
        lywendu.setOnClickListener(this);
        lyqiya =(LinearLayout) findViewById(R.id.lyqiya);
        lyqiya.setOnClickListener(this);
        lycenggao =(LinearLayout) findViewById(R.id.lycenggao);
        lycenggao.setOnClickListener(this);

        if (shizhou==10){// all options stay visible

        }else if (shizhou==9){
            // Hiding a row does not change its checkbox, so a hidden option still contributes the
            // flag loaded from dingyue when confirm rebuilds the string.
            lyqiya.setVisibility(View.GONE);
            lycenggao.setVisibility(View.GONE);
        }else {

            lyqiya.setVisibility(View.GONE);
            lycenggao.setVisibility(View.GONE);
            lycichang.setVisibility(View.GONE);
        }



        ckjiasudu =(CheckBox) findViewById(R.id.ckjiasudu);
        ckjiasudu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckjiaosudu =(CheckBox) findViewById(R.id.ckjiaosudu);
        ckjiaosudu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckjiaodu =(CheckBox) findViewById(R.id.ckjiaodu);
        ckjiaodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckcichang =(CheckBox) findViewById(R.id.ckcichang);
        ckcichang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        cksiyuansu =(CheckBox) findViewById(R.id.cksiyuansu);
        cksiyuansu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckwendu =(CheckBox) findViewById(R.id.ckwendu);
        ckwendu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckqiya =(CheckBox) findViewById(R.id.ckqiya);
        ckqiya.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ckcenggao =(CheckBox) findViewById(R.id.ckcenggao);
        ckcenggao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // one '1'/'0' flag per option, the last character belongs to ckjiasudu
        if (!dingyue.equals("0")){
            // Any value other than "0" must hold at least eight characters, since index 7 is read.
            // A character other than '1' unticks the box, so "00000101" ticks only ckjiasudu and
            // ckjiaodu.
            if (dingyue.substring(7,8).equals("1")){
                ckjiasudu.setChecked(true);
            }else {
                ckjiasudu.setChecked(false);
            }
            if (dingyue.substring(6,7).equals("1")){
                ckjiaosudu.setChecked(true);
            }else {
                ckjiaosudu.setChecked(false);
            }
            if (dingyue.substring(5,6).equals("1")){
                ckjiaodu.setChecked(true);
            }else {
                ckjiaodu.setChecked(false);
            }
            if (dingyue.substring(4,5).equals("1")){
                ckcichang.setChecked(true);
            }else {
                ckcichang.setChecked(false);
            }
            if (dingyue.substring(3,4).equals("1")){
                cksiyuansu.setChecked(true);
            }else {
                cksiyuansu.setChecked(false);
            }
            if (dingyue.substring(2,3).equals("1")){
                ckwendu.setChecked(true);
            }else {
                ckwendu.setChecked(false);
            }
            if (dingyue.substring(1,2).equals("1")){
                ckqiya.setChecked(true);
            }else {
                ckqiya.setChecked(false);
            }
            // Index 0 is the leftmost character, the same slot confirm fills last.
            if (dingyue.substring(0,1).equals("1")){
                ckcenggao.setChecked(true);
            }else {
                ckcenggao.setChecked(false);
            }


        }



        // The buttons share onClick with the rows; the switch on view id tells them apart.
        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);


        setCancelable(false);// 不能用"返回键"取消
        setCanceledOnTouchOutside(false);// 不能点击外部取消

    }

    @Override
    public void onClick(View v) {

        // One handler serves two buttons and eight rows, dispatched by id; ids not listed reach
        // default and do nothing.
        switch (v.getId()) {


            // Cancel reports to the listener before dismissing and leaves the incoming dingyue
            // value as it was.
            case R.id.cancel_btn:// 取消

                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();


                break;
            case R.id.confirm_btn:// 确定

                // The string is built right to left: ckjiasudu sets the single starting character
                // and every later box is prepended, so ckcenggao ends at index 0. With only
                // ckjiasudu and ckwendu ticked it grows "1", "01", "001", "0001", "00001",
                // "100001", "0100001", then "00100001".
                dingyue ="0";


                if (ckjiasudu.isChecked()==true){
                    dingyue="1";
                }else {
                    dingyue="0";
                }
                if (ckjiaosudu.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (ckjiaodu.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (ckcichang.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (cksiyuansu.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (ckwendu.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (ckqiya.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                if (ckcenggao.isChecked()==true){
                    dingyue="1"+dingyue;
                }else {
                    dingyue="0"+dingyue;
                }
                // With nothing ticked, the dialog stays open after the toast and the listener is
                // not called, though dingyue already holds the all-zero string.
                if (dingyue.equals("00000000")){
                    Toast.makeText(context,context.getResources().getString(R.string.qingxuanzedingyue),Toast.LENGTH_SHORT).show();
                    return;
                }

                // The listener gets all eight flags, including those of hidden rows.
                if (listener != null) {
                    listener.refreshListener(dingyue);
                }
                dismiss();
                break;
            // A row tap inverts the matching checkbox, so the whole row acts as the touch target.
            // A tap on the box itself also changes it, and both paths set the same state that
            // confirm reads.
            case R.id.lyjiasudu:

                if (ckjiasudu.isChecked()==true){
                    ckjiasudu.setChecked(false);
                }else {
                    ckjiasudu.setChecked(true);
                }



                break;
            case R.id.lyjiaosudu:

                if (ckjiaosudu.isChecked()==true){
                    ckjiaosudu.setChecked(false);
                }else {
                    ckjiaosudu.setChecked(true);
                }



                break;
            case R.id.lyjiaodu:

                if (ckjiaodu.isChecked()==true){
                    ckjiaodu.setChecked(false);
                }else {
                    ckjiaodu.setChecked(true);
                }



                break;
            case R.id.lycichang:

                if (ckcichang.isChecked()==true){
                    ckcichang.setChecked(false);
                }else {
                    ckcichang.setChecked(true);
                }



                break;
            case R.id.lysiyuansu:

                if (cksiyuansu.isChecked()==true){
                    cksiyuansu.setChecked(false);
                }else {
                    cksiyuansu.setChecked(true);
                }



                break;
            case R.id.lywendu:

                if (ckwendu.isChecked()==true){
                    ckwendu.setChecked(false);
                }else {
                    ckwendu.setChecked(true);
                }



                break;
            case R.id.lyqiya:

                if (ckqiya.isChecked()==true){
                    ckqiya.setChecked(false);
                }else {
                    ckqiya.setChecked(true);
                }



                break;
            case R.id.lycenggao:

                if (ckcenggao.isChecked()==true){
                    ckcenggao.setChecked(false);
                }else {
                    ckcenggao.setChecked(true);
                }



                break;
            default:
                break;
        }
    }

    /**
     * Outcome callback: refreshListener receives the eight-character flag string after a confirm
     * with at least one tick, and cancelListener fires on cancel.
     */
    public interface PeriodListener {
        void refreshListener(String res);

        void cancelListener();
    }
}
