/*
 * Shows a non-cancelable dialog for naming a template and refuses names that are already in use.
 * When the dialog is created it parses the saved templates into templateList; they are stored as
 * JSON in shared preferences under SAVE_TEMPLATE. On confirm it compares the trimmed input against
 * those names. A match shows a toast and keeps the dialog open; otherwise the name goes to the
 * PeriodListener and the dialog dismisses. Button labels and cancel visibility are kept in fields
 * until onCreate, or applied at once if the views already exist.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.activity.BaseActivity;
import com.elvitix.hlkradartool.dao.Template;

public class AreaEditTemplateNameWindow extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    private PeriodListener listener;
    private Button confirmBtn, cancelBtn;
    private EditText etName;
    private String strCancel = "", strConfirm = "";
    private boolean isToast = false;
    /**
     * Starts as a fresh Template and is filled only by getHistoryTemplate, so onClick checks both
     * it and its list for null before comparing names.
     */
    private Template templateList = new Template();

    public AreaEditTemplateNameWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaEditTemplateNameWindow(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_edit_template_name);

        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        etName = findViewById(R.id.etName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if (isToast) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        if (!strCancel.equalsIgnoreCase("")) {
            cancelBtn.setText(strCancel);
        }
        if (!strConfirm.equalsIgnoreCase("")) {
            confirmBtn.setText(strConfirm);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // onCreate runs once per dialog instance, so the saved templates are read only once.
        // Templates saved later while this instance exists are not seen by the duplicate check.
        getHistoryTemplate();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
            case R.id.confirm_btn:
                // Example: the saved names are Bed and Sofa, and the input " Sofa " trims to Sofa
                // and matches. A long toast appears, the listener is not called and the dialog
                // stays open. The match is case-sensitive, so "sofa" passes, and the stored names
                // are compared without trimming.
                if (templateList != null && templateList.getTemplateList() != null) {
                    for (int i = 0; i < templateList.getTemplateList().size(); i++) {
                        if (templateList.getTemplateList().get(i).getTemplateName().equals(etName.getText().toString().trim())) {
                            Toast.makeText(context, context.getString(R.string.gai_moban_mingcheng_chongfu), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Only a name that matched no saved template gets here; empty input is passed on
                // as an empty string unless a saved template has an empty name.
                if (listener != null) {
                    String trim = etName.getText().toString().trim();
                    listener.refreshListener(trim);
                }
                dismiss();
                break;
        }

    }

    public interface PeriodListener {
        void refreshListener(String templateName);

        void cancelListener();
    }

    public void setMsgAndShow(PeriodListener listener, boolean isToast) {
        this.listener = listener;
        this.isToast = isToast;
        if (cancelBtn != null) {
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
        if (!isShowing()) {
            this.show();
        }

    }

    public void setMsgAndShow(PeriodListener listener, boolean isToast, String strCancel, String strConfirm) {
        this.listener = listener;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
        // Once the views exist the labels are set exactly as passed, empty strings included,
        // unlike onCreate, which keeps the layout labels for empty strings.
        if (cancelBtn != null) {
            cancelBtn.setText(strCancel);
            confirmBtn.setText(strConfirm);
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
        if (!isShowing()) {
            this.show();
        }

    }

    private void getHistoryTemplate() {
        Gson gson = new Gson();
        String historyTemplates = BaseActivity.Companion.getInstance().getStringBySharedPreferences("SAVE_TEMPLATE");
        Template temp1 = gson.fromJson(historyTemplates, Template.class);
        // A null parse result or a saved list with no entries leaves templateList as it was, so
        // the duplicate check then has no saved names to compare.
        if (temp1 != null && temp1.getTemplateList().size() != 0) {
            templateList.setTemplateList(temp1.getTemplateList());
        }
    }


}
