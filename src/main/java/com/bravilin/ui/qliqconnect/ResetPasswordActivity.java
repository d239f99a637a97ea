/*
 * Screen that asks the server to reset the password for the address in the intent extra "email",
 * which is also shown in the first paragraph. Tapping the reset button runs an AsyncTask: it shows
 * a blocking progress dialog, calls ResetPasswordService off the main thread, then hides the
 * dialog and reports success or failure in a message. The back button calls onBackPressed.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.services.web.ResetPasswordService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

public class ResetPasswordActivity extends BaseActivity {
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // This is null when the extra is absent, and it is then used as is in both the text and
        // the request.
        final String email = getIntent().getStringExtra("email");
        String text = getString(R.string.reset_password_paragraph1, email);
        ((TextView) findViewById(R.id.paragraph1)).setText(text);

        Button button = findViewById(R.id.reset_password_button);
        // Tints the button background with the accent color; SRC_ATOP keeps the drawable's own
        // shape and transparency.
        button.getBackground().setColorFilter(ContextCompat.getColor(this,R.color.color_accent), PorterDuff.Mode.SRC_ATOP);

        button.setOnClickListener(v -> {

            // A new task is created on each click. The progress dialog cannot be cancelled, which
            // blocks the screen until the request finishes.
            new AsyncTask<Void, Void, Boolean>(){

                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(ResetPasswordActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(ResetPasswordActivity.this.getString(R.string.sending_request));
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // The stored qliqId is sent only when the email equals the logged-in user
                        // name; for any other address it stays null.
                        String qliqId = null;
                        if (TextUtils.equals(QliqPreferences.getUserName(), email))
                            qliqId = QliqPreferences.getQliqId();
                        ResetPasswordService resetPasswordService = new ResetPasswordService(ResetPasswordActivity.this);
                        return resetPasswordService.resetPassword(email, email, qliqId);
                    } catch (Throwable e) {
                        Log.w("BaseActivity", "Error resetting password");
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Runs on the main thread after doInBackground returns, so the dialog is
                    // hidden before the result message appears.
                    UIUtils.hideProgress(progressDialog);
                    String title, message;
                    if (result) {
                        title = ResetPasswordActivity.this.getString(R.string.reset_password_request_sent_title);
                        message = ResetPasswordActivity.this.getString(R.string.reset_password_thank_you_message);
                    } else {
                        title = ResetPasswordActivity.this.getString(R.string.reset_password_request_not_sent_title);
                        message = ResetPasswordActivity.this.getString(R.string.reset_password_error_occured_message);
                    }
                    UIUtils.showMessage(ResetPasswordActivity.this, title, message, true);
                }
            }.execute();
        });

        findViewById(R.id.qliq_back_button).setOnClickListener(view -> onBackPressed());
    }

}
