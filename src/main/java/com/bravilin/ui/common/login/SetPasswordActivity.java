/*
 * Lets a user choose a new password, checks it against saved strength rules, and sends it to a web
 * service on a background task. onCreate loads the user name and current password from the
 * launching Intent, wires the controls, and loads the strength rules from SecuritySettings.
 * updatePasswordRequirementLabels both colours the rule labels and decides whether the text
 * passes. The click handler calls it as a gate before starting ChangePasswordTask. The task
 * records any error code and message in shared fields, then hands its Boolean to
 * handleConfirmPassword on the main thread, which either returns the password to the caller or
 * shows an error dialog.
 */
package com.bravilin.ui.common.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.R;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.services.UpdateService;
import com.bravilin.services.web.ChangePasswordService;
import com.bravilin.services.web.QliqWebError;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.widget.QliqEditText;

public class SetPasswordActivity extends BaseActivity {

    /**
     * Set in onCreate; every counting helper reads its trimmed text, so leading and trailing
     * spaces never count towards any rule.
     */
    QliqEditText mPasswordEditText;
    CheckBox mShowPasswordCheckBox;
    private ProgressDialog mDialog;
    /**
     * Taken from the launching Intent's "userName" extra; it is sent unchanged with the change
     * request.
     */
    private String mUserName;
    /**
     * The current password from the Intent's "password" extra; the task sends it as given, while
     * only the new password is Base64 encoded.
     */
    private String mPassword;
    /**
     * Captured by the click handler before the task starts; both the background request and the
     * RESULT_OK reply read this same value.
     */
    private String mNewPassword;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private AsyncTask<?,?,?> mTask;
    /**
     * Written by ChangePasswordTask on its worker thread and read in handleConfirmPassword;
     * AsyncTask makes these writes visible to onPostExecute on the main thread.
     */
    private String message;
    /**
     * Holds the server's error code from a QliqWebError; it stays null for other failures, so
     * those fall through to the generic error dialog.
     */
    private String errCode;
    private TextView mPasswordLengthTextView;
    private TextView mCapitalLetterCountTextView;
    private TextView mDigitCountTextView;
    private TextView mSpecialCountTextView;
    private SecuritySettings.PasswordStrengthRequirements mPasswordStrengthRequirements;
    /**
     * Only these eleven characters count as special; for example, "Ab1!x" has one special
     * character, but "Ab1_x" has none.
     */
    private final String SPECIAL_CHARACTERS = "!@#$%^&*?><";

    /**
     * To get the length of password which is entered in text field.
     *
     * @return int password length
     */
    private int getPasswordLength() {
        // Trimmed to match the value the click handler submits, so the length rule checks exactly
        // what is sent.
        String newPwd = mPasswordEditText.getText().toString().trim();
        int len = newPwd.length();
        return len;
    }


    /**
     * To get the count of capital letter which is entered in text field.
     *
     * @return int capital letter count
     */
    private int getPasswordCapitalLetterCount() {
        int i;
        int count = 0;
        String password = mPasswordEditText.getText().toString().trim();
        // Character.isUpperCase also accepts non-ASCII capitals, so "Éa" counts one capital
        // letter.
        for (i = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * To get the count of number charcters which is entered in text field.
     *
     * @return int digit count
     */
    private int getPasswordDigitCount() {
        int i;
        int count = 0;
        String password = mPasswordEditText.getText().toString().trim();
        for (i = 0; i < password.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not just ASCII 0 to 9.
            if (Character.isDigit(password.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * To get the count of special charcters which is entered in text field.
     *
     * @return int special characters count
     */
    private int getPasswordSpecialCharCount() {
        int i;
        int count = 0;
        String password = mPasswordEditText.getText().toString().trim();
        for (i = 0; i < password.length(); i++) {
            // Each character is wrapped as a one-character String so String.contains can test
            // membership in the special set.
            if (SPECIAL_CHARACTERS.contains(String.valueOf(password.charAt(i)))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already decided to finish during super.onCreate, the layout and
        // listeners are skipped entirely.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.set_password);
        mDialog = new ProgressDialog(this);
        setTitleText(getString(R.string.settings_set_password));
        mUserName = getIntent().getStringExtra("userName");
        mPassword = getIntent().getStringExtra("password");
        mPasswordEditText = (QliqEditText)findViewById(R.id.login_password);
        mPasswordEditText.denyEmojiInput();
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field, not a local, because the background task and
                // handleConfirmPassword read it after this handler returns.
                mNewPassword = mPasswordEditText.getText().toString().trim();
                String confirmPassword = ((EditText) findViewById(R.id.confirm_password)).getText().toString().trim();
                // This reads the checkbox field assigned further down in onCreate; that works
                // because a click can only happen after onCreate has finished.
                boolean showPassword = mShowPasswordCheckBox.isChecked();

                // The checks run in a fixed order: empty, then mismatch, then strength, so only
                // the first failure is reported.
                if(TextUtils.isEmpty(mNewPassword)) {
                    LoginActivity.showError(SetPasswordActivity.this, getString(R.string.err_empty_password));
                    return;
                }
                else if(!showPassword && !mNewPassword.equals(confirmPassword)) {
                    LoginActivity.showError(SetPasswordActivity.this, getString(R.string.err_passwords_not_match));
                    return;
                }
                else if(updatePasswordRequirementLabels() != true) {
                    LoginActivity.showError(SetPasswordActivity.this, getString(R.string.err_passwords_not_match_criteria));
                    return;
                }
                mDialog.setIndeterminate(true);
                mDialog.setMessage(getResources().getString(R.string.please_wait));
                // The dialog can be cancelled, and cancellation goes to this activity's listener;
                // this handler does not stop the task itself.
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(SetPasswordActivity.this);
                mDialog.show();

                // The task ignores its parameters and reads mUserName, mPassword and mNewPassword
                // from the activity instead.
                mTask = new ChangePasswordTask().execute(null, null, null);
            }
        });


        mShowPasswordCheckBox = (CheckBox)findViewById(R.id.show_password_checkbox);
        mShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password);
                // Checked means plain visible text, with no password variation flag; unchecked
                // adds TYPE_TEXT_VARIATION_PASSWORD, so characters are masked again.
                int inputType = InputType.TYPE_CLASS_TEXT | (isChecked? 0 : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordEditText.setInputType(inputType);
                confirmPasswordEditText.setInputType(inputType);
                // Moves the cursor back to the end of both fields after the input type change.
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());
                confirmPasswordEditText.setSelection(confirmPasswordEditText.getText().length());
                // Hiding the confirm field while the password is visible matches the click
                // handler, which skips the match check in that state.
                confirmPasswordEditText.setVisibility(isChecked? View.GONE : View.VISIBLE);
            }
        });

        mPasswordLengthTextView = (TextView) findViewById(R.id.password_length_text_view);
        mCapitalLetterCountTextView = (TextView) findViewById(R.id.password_capital_letter_count_text_view);
        mDigitCountTextView = (TextView) findViewById(R.id.password_digit_count_text_view);
        mSpecialCountTextView = (TextView) findViewById(R.id.password_special_count_text_view);
        // The rules must be loaded before the next call, which reads them to set label visibility
        // and colours.
        mPasswordStrengthRequirements = SecuritySettings.PasswordStrengthRequirements.getSaved(this);
        // Runs once so the labels show the rules before the user types; with empty text, every
        // enforced minimum above zero starts in the warning colour.
        updatePasswordRequirementLabels();
        // The live watcher is only added when rules are enforced; otherwise the labels stay
        // hidden, and re-checking on each keystroke would do nothing.
        if (mPasswordStrengthRequirements.enforce) {
            mPasswordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) {
                    updatePasswordRequirementLabels();
                }
            });
        }
    }

    /**
     * This method is to update password criteria
     * @return true if password requirement is met, otherwise false
     */
    private boolean updatePasswordRequirementLabels() {
        // Each enforced rule shows its label, sets its text from the minimum, and colours it by
        // comparing the current count with that minimum; any shortfall clears the result.
        boolean meetPasswordRequirements;
        int passwordLength;
        if (mPasswordStrengthRequirements.enforce) {
            int warningColor = Color.parseColor("#ff9600");
            int goodColor = Color.parseColor("#5dff00");
            meetPasswordRequirements = true;

            mDigitCountTextView.setVisibility(View.VISIBLE);
            mSpecialCountTextView.setVisibility(View.VISIBLE);

            /**
             * Calculate the length of password and show message if its below the specified length.
             */
            if (mPasswordStrengthRequirements.minLength > 0) {
                mPasswordLengthTextView.setVisibility(View.VISIBLE);
                int minLength = mPasswordStrengthRequirements.minLength;
                // Minimums above one use the formatted string with the number, for example
                // minLength 8 formats "8" into the label; a minimum of exactly one uses the fixed
                // _0 string.
                if (minLength > 1) {
                    mPasswordLengthTextView.setText(getString(R.string.password_requirement_label_length, Integer.toString(minLength)));
                } else {
                    mPasswordLengthTextView.setText(R.string.password_requirement_label_length_0);
                }

                passwordLength = getPasswordLength();
                // The comparison is strict: with minLength 8, a length of 8 passes, while 7 turns
                // the label to the warning colour and makes the method return false.
                if (passwordLength < mPasswordStrengthRequirements.minLength) {
                    mPasswordLengthTextView.setTextColor(warningColor);
                    meetPasswordRequirements = false;
                } else {
                    mPasswordLengthTextView.setTextColor(goodColor);
                }
            } else {
                mPasswordLengthTextView.setVisibility(View.GONE);
            }

            /**
             * Calculate and show message if capital letter count is below the specified number,
             */
            if (mPasswordStrengthRequirements.minUppercaseLettersCount > 0) {
                mCapitalLetterCountTextView.setVisibility(View.VISIBLE);
                int minUpperCaseCount = mPasswordStrengthRequirements.minUppercaseLettersCount;
                if (minUpperCaseCount > 1) {
                    mCapitalLetterCountTextView.setText(getString(R.string.capital_letter_label_length, Integer.toString(minUpperCaseCount)));
                } else {
                    mCapitalLetterCountTextView.setText(R.string.capital_letter_label_length_0);
                }

                int capitalLetterCount = getPasswordCapitalLetterCount();
                // For example, with a minimum of 2, "Abc" counts one capital letter, so this label
                // is warned and the password is rejected.
                if (capitalLetterCount < mPasswordStrengthRequirements.minUppercaseLettersCount) {
                    mCapitalLetterCountTextView.setTextColor(warningColor);
                    meetPasswordRequirements = false;
                } else {
                    mCapitalLetterCountTextView.setTextColor(goodColor);
                }
            } else {
                mCapitalLetterCountTextView.setVisibility(View.GONE);
            }

            /**
             * Calculate and show message if digit count is below the specified number,
             */
            if (mPasswordStrengthRequirements.minDigitCount > 0) {
                mDigitCountTextView.setVisibility(View.VISIBLE);
                int minDigitCount = mPasswordStrengthRequirements.minDigitCount;
                if (minDigitCount > 1) {
                    mDigitCountTextView.setText(getString(R.string.digit_count_label_length, Integer.toString(minDigitCount)));
                } else {
                    mDigitCountTextView.setText(R.string.digit_count_label_length_0);
                }

                int digitCount = getPasswordDigitCount();
                if (digitCount < mPasswordStrengthRequirements.minDigitCount) {
                    mDigitCountTextView.setTextColor(warningColor);
                    meetPasswordRequirements = false;
                } else {
                    mDigitCountTextView.setTextColor(goodColor);
                }
            } else {
                mDigitCountTextView.setVisibility(View.GONE);
            }

            /**
             * Calculate and show message if special character count is below the specified number,
             */
            if (mPasswordStrengthRequirements.minSpecialCharsCount > 0) {
                mSpecialCountTextView.setVisibility(View.VISIBLE);
                int minSpecialCharsCount = mPasswordStrengthRequirements.minSpecialCharsCount;

                if (minSpecialCharsCount > 1) {
                    // The special-character labels also format the allowed set into their text, so
                    // users see exactly which characters count.
                    mSpecialCountTextView.setText(getString(R.string.special_count_label_length, Integer.toString(minSpecialCharsCount), SPECIAL_CHARACTERS));
                } else {
                    mSpecialCountTextView.setText(getString(R.string.special_count_label_length_0, SPECIAL_CHARACTERS));
                }

                int specialCharCount = getPasswordSpecialCharCount();
                // "Pass1!" meets a minimum of one special character, but "Pass1_" fails because
                // the underscore is not in the set.
                if (specialCharCount < mPasswordStrengthRequirements.minSpecialCharsCount) {
                    mSpecialCountTextView.setTextColor(warningColor);
                    meetPasswordRequirements = false;
                } else {
                    mSpecialCountTextView.setTextColor(goodColor);
                }
            } else {
                mSpecialCountTextView.setVisibility(View.GONE);
            }
        } else {
            // With no enforcement, every label is hidden and any non-empty password passes this
            // check.
            meetPasswordRequirements = true;
            mPasswordLengthTextView.setVisibility(View.GONE);
            mCapitalLetterCountTextView.setVisibility(View.GONE);
            mDigitCountTextView.setVisibility(View.GONE);
            mSpecialCountTextView.setVisibility(View.GONE);
        }
        return meetPasswordRequirements;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so handleConfirmPassword never runs on a destroyed activity.
        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        // Dismissed here as well, so the progress dialog does not outlive the activity.
        hideLoading();
    }

    private void hideLoading() {
        // Any throwable from dismissing is printed and swallowed, so teardown and result handling
        // continue past it.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after the task, with the result false whenever the request threw;
     * the error branches are chosen by errCode and network state.
     */
    protected void handleConfirmPassword(boolean result) {
        if (result) {
            Intent data = new Intent();
            // The caller receives the new password under the "Pin" extra together with RESULT_OK.
            data.putExtra("Pin", mNewPassword);
            setResult(RESULT_OK, data);
            finish();
        } else if(errCode != null && errCode.equals("99")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.version_incompatibility);
            builder.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateService.openAppPageInStore(SetPasswordActivity.this);
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            showDialog(builder);
        } else if (errCode != null && errCode.equals("102")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            String msg = message;
            if(msg == null) {
                msg = getString(R.string.server_error_contact_suppport);
            }
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.send_log), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LoginActivity.sendErrorLog(SetPasswordActivity.this);
                }
            });
            showDialog(alertDialogBuilder);
        } else {
            // This covers every other failure, including a false result with no exception, where
            // both message and errCode are null.
            String errorMessage = getString(R.string.no_internet);
            // If connected, the error reads as unknown, with any exception or server message added
            // on a new line; if not, a no-internet message is shown alone.
            if (NetworkUtils.hasInternetConnection(getApplicationContext())) {
                errorMessage = getString(R.string.unknown_error_occurred);
                if(message != null) {
                    errorMessage += "\n" + message;
                }
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(errorMessage);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The send-log button is offered only when a connection is present, because sending
            // the log needs the network.
            if (NetworkUtils.hasInternetConnection(getApplicationContext())) {
                alertDialogBuilder.setNegativeButton(getString(R.string.send_log), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginActivity.sendErrorLog(SetPasswordActivity.this);
                    }
                });
            }
            showDialog(alertDialogBuilder);
        }
    }

    /**
     * Runs the change-password request off the main thread; its Boolean result is false unless the
     * service returns true.
     */
    protected class ChangePasswordTask extends AsyncTask<String, Integer, Boolean> implements QliqJsonSchemaHeader  {

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                // Cleared first so a retry never reports the code or message left over from an
                // earlier failure.
                message = null;
                errCode = null;
                ChangePasswordService service = new ChangePasswordService(SetPasswordActivity.this);
                // The new password's bytes are Base64 encoded with NO_WRAP, so the encoded value
                // never contains line breaks.
                result = service.changePassword(mUserName, mPassword, android.util.Base64.encodeToString(mNewPassword.getBytes(), android.util.Base64.NO_WRAP));

            } catch (QliqWebError err){
                message = err.getMessage();
                errCode = err.getErrorCode();

            } catch (Throwable e) {
                Log.e(BaseActivity.class.getSimpleName(), "ChangePasswordTask:doInBackground error: " + e.toString(), e);
                message = e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is dismissed before any result dialog or finish, so the two
            // never overlap.
            hideLoading();
            handleConfirmPassword(result);
        }

    }
}
