/*
 * Collects feedback text, an optional firmware version and an email address, checks them, and
 * sends them through the HttpVolume singleton. onCreate wires the back button, the submit button
 * and a character counter. A submit click validates the input with checkEmail, shows the inherited
 * loadingDialog, then calls submit. submit picks a request overload, and httpHelperCallBack
 * dismisses the dialog on both outcomes. The mName intent extra goes along with every request.
 */
package com.elvitix.hlkradartool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.http.HttpVolume;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity {
    private final static String TAG = FeedbackActivity.class.getSimpleName();
    EditText feedbackEdit, firmwareVersionEdit, emailEdit;
    TextView textNumber;

    /**
     * Holds "" only until onCreate replaces it with the intent extra, which is null when the extra
     * is absent.
     */
    String mName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mName = getIntent().getStringExtra("mName");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackEdit = findViewById(R.id.feedback_edit);
        firmwareVersionEdit = findViewById(R.id.firmware_version_edit);
        emailEdit = findViewById(R.id.email_edit);
        textNumber = findViewById(R.id.text_number);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email format and a non-empty feedback are checked; whitespace-only
                // feedback and the firmware field are not checked.
                if (!checkEmail(emailEdit.getText().toString()) || feedbackEdit.getText().toString().equals("")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.check_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the request starts; both onSuccess and onError
                // dismiss it.
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou));
                submit(feedbackEdit.getText().toString(), firmwareVersionEdit.getText().toString(), emailEdit.getText().toString());
            }
        });
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Above 500 characters the counter stops updating and keeps its last value. A
                // paste going from 498 to 510 leaves "498-500" shown, and submission is not
                // blocked by length.
                if (feedbackEdit.getText().toString().length() > 500)
                    return;
                // Shows "length-500"; 12 characters shows "12-500".
                textNumber.setText(feedbackEdit.getText().toString().length() + "-500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    void submit(String content, String firmware, String email) {
        // An empty firmware field selects the overload without a firmware argument.
        if (firmware.equals("")) {
            HttpVolume.getInstance().submitFeedback(content, email, mName, httpHelperCallBack);
        } else {
            HttpVolume.getInstance().submitFeedback(content, email, mName, firmware, httpHelperCallBack);
        }
    }

    HttpVolume.HttpHelperCallBack httpHelperCallBack = new HttpVolume.HttpHelperCallBack() {
        @Override
        public void onSuccess(int i, Object data) {
            Log.e(TAG, "onSuccess: 111 " + new Gson().toJson(data));
            loadingDialog.dismiss();
            Toast.makeText(FeedbackActivity.this, getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(FeedbackActivity.this, BLEListActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
            // this screen after a successful submit.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void onError(int i, String data) {
            Log.e(TAG, "onError: 111 " + data);
            loadingDialog.dismiss();
            Toast.makeText(FeedbackActivity.this, getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
        }
    };
    // 正则判断邮箱格式是否正确
    boolean checkEmail(String email) {
        // Null or empty input fails before the regex runs.
        if (email == null || email.length() <= 0) {
            return false;
        }
        String check = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        Pattern regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(email);
        return matcher.find();
    }
}
