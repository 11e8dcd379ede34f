/*
 * Collects a feedback message, an optional firmware version and an email address, checks them, and
 * sends them with the mName extra from the launching Intent through HttpVolume.submitFeedback. The
 * submit button validates the input, shows the loading dialog, then calls submit, which picks a
 * submitFeedback overload by whether a firmware version was typed. The shared httpHelperCallBack
 * closes the dialog on either outcome and, on success, restarts the app at BLEListActivity. A text
 * watcher keeps a character counter against a 500 limit.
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

    private static final String TAG = FeedbackActivity.class.getSimpleName();


    /**
     * Replaced in onCreate by getStringExtra, which gives null when the launching Intent carries
     * no "mName" extra.
     */
    String mName = "";
    EditText feedbackEdit;
    EditText firmwareVersionEdit;
    EditText emailEdit;
    TextView textNumber;

    /**
     * Both branches dismiss the loading dialog that the submit click shows before calling submit.
     */
    HttpVolume.HttpHelperCallBack httpHelperCallBack = new HttpVolume.HttpHelperCallBack() {
        @Override
        public void onSuccess(int code, Object result) {
            Log.e(TAG, "onSuccess: 111 " + new Gson().toJson(result));
            loadingDialog.dismiss();
            Toast.makeText(FeedbackActivity.this, getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();

            Intent mIntent = new Intent(FeedbackActivity.this, BLEListActivity.class);
            // NEW_TASK with CLEAR_TASK discards the current task, so Back cannot return to this
            // form after a successful submit.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        }

        @Override
        public void onError(int code, String err) {
            Log.e(TAG, "onError: 111 " + err);
            loadingDialog.dismiss();
            Toast.makeText(FeedbackActivity.this, getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
        }
    };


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


                // Feedback text is required and the email must pass checkEmail, while the firmware
                // version may be empty. Text is not trimmed, so feedback made only of spaces
                // passes.
                if (!checkEmail(emailEdit.getText().toString()) || feedbackEdit.getText().toString().equals("")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.check_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou));

                submit(feedbackEdit.getText().toString()
                        , firmwareVersionEdit.getText().toString(), emailEdit.getText().toString());
            }
        });

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The label only changes while the length is at most 500. If the text grows past
                // that, the label keeps its last value, for example "500-500".
                if (feedbackEdit.getText().toString().length() <= 500) {
                    textNumber.setText(feedbackEdit.getText().toString().length() + "-500");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    void submit(String feedback, String firmwareVersion, String mail) {

        // An empty firmware version uses the overload that takes no version argument.
        if (firmwareVersion.equals("")) {
            HttpVolume.getInstance().submitFeedback(feedback, mail, mName, httpHelperCallBack);
        } else {
            HttpVolume.getInstance().submitFeedback(feedback, mail, mName, firmwareVersion, httpHelperCallBack);
        }

    }


    Boolean checkEmail(String email) {
        if (null == email || email.length() <= 0) {
            return false;
        }
        Pattern p = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.find();
    }

}
