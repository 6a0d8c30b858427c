/*
 * Collects an email, subject and comment from three text fields, plus a comment-or-report choice,
 * and submits them to a remote comment service. Text watchers keep checked copies of each field in
 * fields that start as null. The send image and the send label both call attemptSend, which
 * refuses while any copy is null and otherwise shows a progress dialog and posts a delayed
 * runnable. The runnable calls sendFeedback, whose callback decrypts the reply, reports the
 * outcome in a toast and clears the sending flag.
 */
package com.tools.ringtones.tamilringfeee;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lifecycle.tracker.ActivityTracker;
import com.squareup.okhttp.OkHttpClient;
import com.tools.ringtones.tamilringfeee.network.ServiceFactory;
import com.tools.ringtones.tamilringfeee.a.AesDecryptor;
import com.tools.ringtones.tamilringfeee.a.RingtoneHelper;
import com.tools.ringtones.tamilringfeee.a.Toaster;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackActivity extends AppCompatActivity {
    private TextView title;
    private EditText emailEdit;
    private EditText subjectEdit;
    private EditText commentEdit;
    private RadioGroup radioGroup;
    private TextView sendText;
    private ProgressDialog progressDialog;
    private String email, subject, comment;
    /**
     * Set when a send is scheduled and cleared only in the service callbacks, so taps made while a
     * send is pending or in flight are ignored.
     */
    private boolean sending = false;
    /**
     * 0 means a comment and any other value means a report; sendFeedback turns it into the type
     * string sent to the service.
     */
    private int feedbackType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onCreate(this);
        // Created once and reused for every send: attemptSend shows it, and both service callbacks
        // cancel it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getString(R.string.sending));
        setContentView(R.layout.activity_feedback);
        httpClient = new OkHttpClient();
        setupViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActivityTracker.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onDestroy(this);
        // A send that has not started yet is dropped with its dialog.
        handler.removeCallbacks(sendRunnable);
        progressDialog.dismiss();
    }

    protected void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = (TextView) toolbar.findViewById(R.id.myTextViewTitle);
        title.setText(getString(R.string.menu_feedback));

        emailEdit = (EditText) findViewById(R.id.myEditTextEmailFeedback);
        subjectEdit = (EditText) findViewById(R.id.myEditTextSubject);
        commentEdit = (EditText) findViewById(R.id.myEditTextComment);

        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        radioGroup.check(R.id.myRadioButtonComment);
        // Checking the button before the listener is attached does not notify the listener, so the
        // default type is set by hand here.
        feedbackType = 0;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.myRadioButtonComment) {
                    feedbackType = 0;
                } else {
                    feedbackType = 1;
                }
            }
        });

        // These values are written only by the watchers below, so a field whose text has never
        // changed stays null and blocks sending.
        email = subject = comment = null;
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A NumberFormatException from the helper clears the stored email, so a field
                // edited into an invalid state is flagged again on send.
                try {
                    email = RingtoneHelper.getValidEmail(FeedbackActivity.this, emailEdit);
                } catch (NumberFormatException e) {
                    email = null;
                }
            }
        });
        subjectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the email, a thrown NumberFormatException clears the subject.
                try {
                    subject = RingtoneHelper.getRequiredText(FeedbackActivity.this, subjectEdit);
                } catch (NumberFormatException e) {
                    subject = null;
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the email, a thrown NumberFormatException clears the comment.
                try {
                    comment = RingtoneHelper.getRequiredText(FeedbackActivity.this, commentEdit);
                } catch (NumberFormatException e) {
                    comment = null;
                }
            }
        });

        sendText = (TextView) findViewById(R.id.myTextViewSendFeedback);
        // The send image button and the send label share the same action.
        findViewById(R.id.myImageButtonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend();
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend();
            }
        });
    }

    /**
     * Main-thread handler created with the activity; it runs sendRunnable after the delay and lets
     * onDestroy cancel it.
     */
    Handler handler = new Handler();

    /**
     * Every missing field is flagged at once, not just the first. For example, with only the email
     * filled in, both the subject and comment fields show an error. When all three are set, the
     * request starts one second later on the main thread.
     */
    private void attemptSend() {
        if (email == null || subject == null || comment == null) {
            if (email == null) {
                RingtoneHelper.showError(emailEdit, getString(R.string.check_email));
            }
            if (subject == null) {
                RingtoneHelper.showError(subjectEdit, getString(R.string.can_not_be_null));
            }
            if (comment == null) {
                RingtoneHelper.showError(commentEdit, getString(R.string.can_not_be_null));
            }
        } else {
            if (!sending) {
                sending = true;
                progressDialog.show();
                handler.postDelayed(sendRunnable, 1000);
            }
        }
    }

    /**
     * Reads the stored fields when it runs, not when it is posted, so edits made during the
     * one-second delay are what get sent.
     */
    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any further queued copies of this runnable before sending.
            handler.removeCallbacks(sendRunnable);
            sendFeedback(email, subject, comment);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; other items fall through to the default
        // handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so the toolbar carries no menu items.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    OkHttpClient httpClient;

    private void sendFeedback(String mail, String subject, String text){
        // Any value other than 0 is sent as a report, e.g. feedbackType 1 gives "Report".
        String type = feedbackType == 0 ? "Comment" : "Report";
        // Passes an empty first argument and the app's package name along with the form values.
        // Retrofit callbacks run on the main thread, which the dialog, view and toast calls inside
        // them rely on.
        ServiceFactory.getCommentRemoteServices(true).comment("", subject, mail, type, text,getPackageName(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Both callbacks reset the flag and close the dialog first, so the form can be
                // sent again whatever the outcome.
                sending = false;
                progressDialog.cancel();
                if (o != null) {
                    // The reply object is turned back into JSON text, the helper extracts the
                    // payload and the result is decrypted into a JSON string. Any exception along
                    // this chain lands in the catch below and shows the unsuccessful message.
                    Gson gson = new Gson();
                    String json = gson.toJson(o);
                    try {
                        json = AesDecryptor.decrypt(RingtoneHelper.parseData(json));
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt gives 0 when status is absent or not numeric, so only a status of
                        // 1 counts as success.
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.submit_success));
                            // Clearing the fields runs the text watchers again, which clear the
                            // stored values.
                            emailEdit.setText("");
                            subjectEdit.setText("");
                            commentEdit.setText("");
                        } else {
                            Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.unsuccessful));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.unsuccessful));
                    }
                } else {
                    // A null reply body is treated the same as a failed submission.
                    Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.unsuccessful));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                sending = false;
                progressDialog.cancel();
                Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.unsuccessful));
            }
        });
    }
}
