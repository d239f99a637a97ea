/*
 * Shows the signed-in user's profile and lets them edit name, city, zip, mobile, state and title,
 * change or remove the avatar, and save the changes. onCreate binds the views and setContactDetail
 * fills them from the stored user record; after recreation only state and title are taken from the
 * saved bundle. The avatar flow runs from the onClick dialog through the camera or picker result
 * (request 103) into a UCrop crop, whose result is saved by onActivityResult. The toolbar save
 * button calls sendUpdateProfile, which validates the names, copies the fields into the user via
 * getQliqUser, stores them locally, then sends them to the server and closes the screen only on
 * success.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.UpdateProfileService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.AvatarManager;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.StatusUtils;
import com.bravilin.utils.UIUtils;
import com.reginald.editspinner.EditSpinner;
import com.yalantis.ucrop.UCrop;

/**
 * Acts as the click listener for both the avatar image and the profile panel, and both open the
 * same avatar dialog.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = UserProfileActivity.class.getSimpleName();

    /**
     * Bundle keys for the state and title text. onSaveInstanceState writes only these two, and
     * setContactDetail reads them back.
     */
    private static final String EXTRA_STATE = "userProfileState";
    private static final String EXTRA_PROFESSION = "userProfileProfession";

    private ImageView mAvatarIcon;
    private TextView mUsername;
    private TextView mEmail;
    private TextView mUsernameStatus;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mCity;
    private EditText mZip;
    private EditText mMobile;
    private EditSpinner mState;
    private EditSpinner mTitle;
    private ImageView mStatus;

    /**
     * Treats position 0 as "nothing chosen". For example, position 0 gives null and position 2
     * gives the text of item 2.
     */
    private String getSpinnerValue(Spinner spinner) {
        String text = spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : null;
        return text;
    }

    /**
     * Reads the row by the id of getMyUser, so the screen shows the stored record. If there is no
     * current user, every field stays empty but the keyboard is still hidden. Runs from both
     * onCreate and onRestoreInstanceState.
     */
    private void setContactDetail(Bundle savedInstanceState) {
        if (QliqUserDAO.getMyUser() != null) {
            QliqUser dbQliqUser = QliqUserDAO.getUserWithId(QliqUserDAO.getMyUser().qliqId);
            mUsername.setText(dbQliqUser.getDisplayName());
            mEmail.setText(dbQliqUser.email);
            AvatarLetterUtils.setQliqUserAvatar(mAvatarIcon, dbQliqUser);
            BaseActivityUtils.updateStatus(this, dbQliqUser, mStatus);
            StatusUtils.setActionForStatusText(mUsernameStatus, dbQliqUser, this, false);

            // On recreation only the two spinners are reset from the bundle, falling back to the
            // stored value when a key is absent. The text fields are not overwritten here.
            if (savedInstanceState != null) {
                setSpinnerValue(mTitle, R.array.user_profile_title,
                        savedInstanceState.getString(EXTRA_PROFESSION, dbQliqUser.profession));
                setSpinnerValue(mState, R.array.user_profile_state,
                        savedInstanceState.getString(EXTRA_STATE, dbQliqUser.state));
            } else {
                mFirstName.setText(dbQliqUser.firstName);
                mLastName.setText(dbQliqUser.lastName);
                setSpinnerValue(mTitle, R.array.user_profile_title, dbQliqUser.profession);
                mCity.setText(dbQliqUser.city);
                setSpinnerValue(mState, R.array.user_profile_state, dbQliqUser.state);
                mZip.setText(dbQliqUser.zip);
                mMobile.setText(dbQliqUser.mobile);
            }
        }
        // Hiding the keyboard and moving focus to the panel keeps any EditText from taking focus
        // when the screen opens.
        KeyboardListener.hideSoftInput(this);
        findViewById(R.id.user_profile_panel).requestFocus();
    }

    /**
     * Sets the text directly rather than a selection, so a value that is not in the resource array
     * still shows as written. The show listener hides the keyboard whenever the dropdown opens.
     */
    private void setSpinnerValue(EditSpinner spinner, int resSpinnerValues, String spinnerValue) {
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                this.getResources().getStringArray(resSpinnerValues));
        spinner.setAdapter(stringArrayAdapter);

        spinner.setText(spinnerValue);
        spinner.setOnShowListener(() -> {
                KeyboardListener.hideSoftInput(UserProfileActivity.this);
        });
    }

    /**
     * Writes the current field text into the object returned by getMyUser and returns that object,
     * so it needs a current user. State and title take the raw EditSpinner text, which keeps
     * values typed outside the list.
     */
    public QliqUser getQliqUser() {
        QliqUser dbQliqUser = QliqUserDAO.getMyUser();
        dbQliqUser.firstName = mFirstName.getText().toString();
        dbQliqUser.lastName = mLastName.getText().toString();
        dbQliqUser.city = mCity.getText().toString();
        dbQliqUser.zip = mZip.getText().toString();
        dbQliqUser.mobile = mMobile.getText().toString();
        dbQliqUser.state = mState.getText().toString();
        dbQliqUser.profession = mTitle.getText().toString();
        return dbQliqUser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        // Two steps of the avatar flow arrive here: 103 is the picker or camera result, and
        // UCrop.REQUEST_CROP is the finished crop.
        switch (requestCode) {
            case UCrop.REQUEST_CROP: {
                try {
                    Log.i(TAG,"received UCrop result");
                    // Saves only when the crop succeeded and a user exists; any error is logged
                    // and swallowed. The return skips super for crop results.
                    if (resultCode == RESULT_OK && QliqUserDAO.getMyUser() != null)
                        AvatarManager.saveAvatar(this, mAvatarIcon, TAG, QliqUserDAO.getMyUser().qliqId, UCrop.getOutput(data));
                } catch (Throwable e) {
                    Log.e("UCrop error: ", e.toString());
                }
                return;
            }
            // image picked or photo taken
            case 103: {
                if (resultCode == RESULT_OK) {
                    try {
                        // A picker returns the image in data. The camera result may carry no data
                        // or no uri, so the uri stored in onClick is used instead. That same uri
                        // is also the crop destination.
                        Uri sourceUri = null;
                        if (data != null) {
                            sourceUri = data.getData();
                        }
                        if (sourceUri == null) {
                            sourceUri = photoFileUriHolder;
                        }
                        if (sourceUri != null) {
                            UCrop.of(sourceUri, photoFileUriHolder).start(this);
                        } else {
                            Log.e(TAG, "Invalid uri");
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "Unable to pick an image", e);
                    }
                }
                break;
            }
        }
        // Reached for 103 and every other request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both click targets lead here. Without a connection an error is shown and no dialog
        // opens.
        if (v == mAvatarIcon || (v.getId() == R.id.user_profile_panel)) {
            if (!NetworkUtils.hasInternetConnection(this)) {
                LoginActivity.showError(this, getString(R.string.no_internet));
                return;
            }
            int resDialogActions;

            Contact contact = QliqUserDAO.getMyUser();
            // The list with a remove entry is used only when the user already has a non-empty
            // avatarUrl. In the handler, item 0 starts the camera or picker after permission and
            // item 1 removes the avatar.
            if (contact != null && !TextUtils.isEmpty(contact.avatarUrl)) {
                resDialogActions = R.array.avatar_actions_remove;
            } else {
                resDialogActions = R.array.avatar_actions_only_create;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(resDialogActions, (dialog, which) -> {
                if (which == 0) {
                    askCameraPermission(result -> {
                        Uri newUri = AvatarManager.requestAvatar(UserProfileActivity.this, null);
                        // Keeps the requested file uri so onActivityResult can use it as the
                        // camera fallback and crop target.
                        photoFileUriHolder = newUri;
                    });
                } else if (which == 1) AvatarManager.removeAvatar(UserProfileActivity.this, mAvatarIcon, TAG);
            });
            builder.setNegativeButton(R.string.cancel, null);
            BaseActivityUtils.showDialog(this, builder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves setup early when the activity is already finishing, so no layout or view binding
        // happens.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.user_profile);
        setToolbar();
        setTitleText(getString(R.string.user_profile));
        mUsername = findViewById(R.id.settings_username);
        mUsernameStatus = findViewById(R.id.settings_status);
        mEmail = findViewById(R.id.settings_email);
        mAvatarIcon = findViewById(R.id.settings_avatar);
        mStatus = findViewById(R.id.icon_status);
        mFirstName = findViewById(R.id.settings_first_name);
        mLastName = findViewById(R.id.settings_last_name);
        mCity = findViewById(R.id.settings_city);
        mZip = findViewById(R.id.settings_zip);
        mMobile = findViewById(R.id.settings_mobile);
        mTitle = findViewById(R.id.settings_title);
        mState = findViewById(R.id.settings_state);

        mAvatarIcon.setOnClickListener(this);
        findViewById(R.id.user_profile_panel).setOnClickListener(this);

        // Must run after every view above is bound, since it writes into all of them.
        setContactDetail(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the save button that setToolbar made visible.
        ViewGroup toolbar = getToolBar();
        if (toolbar != null) {
            Button saveButton = toolbar.findViewById(R.id.report_save_button);
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the spinner values after the framework has restored the views.
        setContactDetail(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the typed EditSpinner text, which setContactDetail uses to restore both spinners.
        outState.putString(EXTRA_STATE, mState.getText().toString());
        outState.putString(EXTRA_PROFESSION, mTitle.getText().toString());
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUpdateProfile() {
        // Checks run in order, so only the first failing check shows an error: connection, then
        // first name, then last name.
        if (!NetworkUtils.hasInternetConnection(this)) {
            LoginActivity.showError(this, getString(R.string.no_internet));
            return;
        } else if (TextUtils.isEmpty(mFirstName.getText())) {
            LoginActivity.showError(this, getString(R.string.err_no_first_name));
            return;
        } else if (TextUtils.isEmpty(mLastName.getText())) {
            LoginActivity.showError(this, getString(R.string.err_no_last_name));
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog mProgress;
            private QliqUser mQliqUser;

            @Override
            protected void onPreExecute() {
                mProgress = new ProgressDialog(UserProfileActivity.this);
                mProgress.setMessage(getString(R.string.please_wait));
                mProgress.setCancelable(false);
                mProgress.show();

                // Read on the UI thread here because getQliqUser touches the views, which
                // doInBackground must not do.
                mQliqUser = getQliqUser();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The local save happens before the server call, so the local record keeps the
                    // edits even when the update fails.
                    QliqUserDAO.saveUser(mQliqUser);
                    Credentials credentials = Session.getInstance().getCredentials();

                    return new UpdateProfileService(UserProfileActivity.this).updateProfile(
                            credentials.getEmail(), credentials.getPasswordBase64(), mQliqUser);
                } catch (Throwable e) {
                    Log.w(TAG, "Error update profile", e);
                    // Any exception returns null, which onPostExecute handles like a false result.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The screen closes only when the server confirmed the update; otherwise an error is shown.
                UIUtils.hideProgress(mProgress);
                // Boolean.TRUE.equals treats both null and false as failure.
                if (Boolean.TRUE.equals(result)) {
                    finish();
                } else {
                    LoginActivity.showError(UserProfileActivity.this, getString(R.string.updating_failed));
                }
            }
        }.execute(null, null, null);

    }

    /**
     * Installs a back arrow tinted blue that calls onBackPressed, and shows and wires the save
     * button. Any exception is only printed, leaving the toolbar partly set up.
     */
    @Override
    protected void setToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_top);
            if (toolbar != null) {
                setToolBar(toolbar);
                Drawable backImage = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backImage != null) {
                    backImage.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }
                toolbar.setNavigationIcon(backImage);
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
                Button saveButton = toolbar.findViewById(R.id.report_save_button);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(v -> {
                        sendUpdateProfile();
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the adapter index plus one. A value not in the array has index -1, so it selects
     * position 0, which getSpinnerValue reads as nothing chosen. An empty value leaves the
     * selection unchanged.
     */
    private void setSpinnerValue(Spinner spinner, int resSpinnerValues, String spinnerValue) {
        String[] values = this.getResources().getStringArray(resSpinnerValues);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                values);
        stringArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(stringArrayAdapter);

        if (!TextUtils.isEmpty(spinnerValue)) {
            spinner.setSelection(stringArrayAdapter.getPosition(spinnerValue) + 1);
        }
    }
}
