/*
 * Shows the signed-in user's name, email, avatar and presence status, and routes taps on its rows
 * to sub-screens, logout, a background re-sync, or an avatar change. onCreateView binds the views
 * and makes the fragment their click listener, and onResume refreshes the user header and may jump
 * straight to the sounds screen. onStart and onStop add and remove a local receiver that refreshes
 * the header when this user's record changes. An avatar change takes two activity results: an
 * image result with request code 103 is handed to UCrop, and UCrop's result is saved through
 * AvatarManager. mPhotoFileUriHolder links the two steps.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.github.florent37.runtimepermission.PermissionResult;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.LoginService;
import com.bravilin.services.web.UserConfigService;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.SettingsPresenceActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.AvatarManager;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.StatusUtils;
import com.bravilin.utils.UIUtils;
import com.yalantis.ucrop.UCrop;

public class SettingsMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SettingsMainFrt";

    private ImageView mAvatarIcon;
    private Button mLogOutButton;
    private TextView mUsername;
    private TextView mUsernameStatus;
    private TextView mEmail;
    private View mSecuritySettings;
    private View mPresenceSettings;
    private View mSoundSettings;
    private View mSupportSettings;
    private View mGeneralSettings;

    /**
     * Set from AvatarManager.requestAvatar once camera permission is granted. onActivityResult
     * uses it as the image source when the result intent carries no data, and always as UCrop's
     * output destination.
     */
    private Uri mPhotoFileUriHolder;
    private ImageView mStatus;

    /**
     * Refreshes the header only when the broadcast's qliqUserId extra equals the current user's
     * qliqId. Calling equals on the stored id means a null extra value is simply a mismatch rather
     * than a crash.
     */
    private BroadcastReceiver mContactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String qliqUserId = "";
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("qliqUserId")) {
                    qliqUserId = intent.getExtras().getString("qliqUserId");
                }
            }
            if (QliqUserDAO.getMyUser() != null && QliqUserDAO.getMyUser().qliqId != null) {
                if (QliqUserDAO.getMyUser().qliqId.equals(qliqUserId)) {
                    setContactDetail();
                }
            }
        }
    };


    /**
     * The host must be a BaseActivity, otherwise the cast throws ClassCastException. Asking the
     * user to confirm and the logout itself are left to the activity.
     */
    private void doLogout() {
        BaseActivity activity = (BaseActivity) requireActivity();
        activity.confirmLogout();
    }

    public static SettingsMainFragment newInstance() {
        SettingsMainFragment result = new SettingsMainFragment();
        return result;
    }

    /**
     * Reloads the current user's record by id from QliqUserDAO instead of using the getMyUser
     * object. When there is no current user, it closes the host activity, but only while the
     * fragment is attached.
     */
    private void setContactDetail() {
        if (QliqUserDAO.getMyUser() != null) {
            // If the lookup finds no record, the views keep whatever they showed before.
            QliqUser contact = QliqUserDAO.getUserWithId(QliqUserDAO.getMyUser().qliqId);
            if (contact != null) {
                mUsername.setText(contact.getDisplayName());
                mEmail.setText(contact.email);
                AvatarLetterUtils.setQliqUserAvatar(mAvatarIcon, contact);
                BaseActivityUtils.updateStatus((AppCompatActivity) getActivity(), contact, mStatus);
                StatusUtils.setActionForStatusText(mUsernameStatus, contact, getActivity(), false);
            }
        } else if (getActivity() != null && isAdded()) {
            getActivity().finish();
        }
    }

    /**
     * Logs in again, refreshes the user config and downloads the latest contacts.
     */
    @SuppressLint("StaticFieldLeak")
    private void syncContacts() {
        // The progress dialog is shown on the UI thread and cannot be cancelled. The background
        // work then runs in order: login, user config, contact download for this user, a SIP
        // account change if needed, and repairing conversations. The first exception skips every
        // later step and is only logged. onPostExecute still runs afterwards, so the dialog is
        // always hidden.
        AsyncTask<Void, Void, Void> download = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = new ProgressDialog(getActivity());
                mProgress.setMessage(getString(R.string.progress_title));
                mProgress.setCancelable(false);
                mProgress.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i(TAG, "syncContacts");
                String userName = QliqPreferences.getUserName();
                String password = QliqPreferences.getPassword();
                // Only spaces are encoded, and the encoded name goes to all three services. The
                // password is passed unchanged.
                userName = userName.replace(" ", "%20");
                try {
                    LoginService loginService = new LoginService(getActivity());
                    loginService.login(userName, password);


                    UserConfigService userConfig = new UserConfigService(getActivity());
                    UserConfigService.Result config = userConfig.getUserConfig(userName, password, false, false);

                    // If the current user or its qliqId is missing here, the resulting exception
                    // lands in the catch below and the SIP and conversation steps are skipped.
                    DownloadContactsService.startDownLoad(userName, password, true, QliqUserDAO.getMyUser().qliqId, 0);

                    // The SIP account is rebuilt from the current user only when the fetched
                    // config reports a changed SIP server config.
                    if (config.sipServerConfigChanged) {
                        SipProfile sipProfile = new SipProfile(getActivity(), QliqUserDAO.getMyUser());
                        QliqService.getInstance().getSip().changeAccount(sipProfile);
                    }

                    QliqService.getInstance().getConnect().fixConversationsWithMissingContacts();
                } catch (Exception e) {
                    Log.w(TAG, "Unable to sync contacts", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                UIUtils.hideProgress(mProgress);
            }

        };

        // The three nulls become the Void varargs array, which doInBackground ignores.
        download.execute(null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bottom toolbar belongs to the activity and is shared between screens. Its menu is
        // cleared before this screen's menu is inflated, so items from a previous screen don't
        // remain, and item clicks are routed to onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar_bottom);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_setings_main);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code other than UCrop's crop request lands in this branch. Only code 103
        // with RESULT_OK is acted on; other codes and cancelled results are ignored.
        if (requestCode != UCrop.REQUEST_CROP) {
            if (requestCode == 103 && resultCode == Activity.RESULT_OK) {

                try {
                    Uri imageUri = null;
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    if (imageUri == null) { // handles image taken from the take photo
                        imageUri = mPhotoFileUriHolder;
                    }

                    if (imageUri != null) {
                        // The crop result comes back to this fragment's onActivityResult with
                        // UCrop.REQUEST_CROP, which the else branch handles.
                        UCrop.of(imageUri, mPhotoFileUriHolder)
                                .start(requireActivity(), this);
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "Unable to pick an image", e);
                }
            }
        } else {
            try {
                Log.i(TAG, "received UCrop result");
                // A cancelled crop, a missing output Uri or an absent current user means nothing
                // is saved. Otherwise AvatarManager stores the cropped image for the user's qliqId
                // and updates mAvatarIcon.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        if (QliqUserDAO.getMyUser() != null) {
                            AvatarManager.saveAvatar(getActivity(), mAvatarIcon, TAG, QliqUserDAO.getMyUser().qliqId, resultUri);
                        }
                    }
                }
            } catch (Throwable t) {
                // This log uses its own tag string instead of TAG, so it does not show up under
                // the fragment's tag.
                Log.e("UCrop error: ", t.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment is detached are dropped, because every branch
        // needs the activity.
        if (getActivity() == null) {
            return;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Presence opens a separate activity. The other rows replace fragment_container and add
        // the change to the back stack, so Back returns to this screen.
        if (v == mPresenceSettings) {
            startActivity(new Intent(getActivity(), SettingsPresenceActivity.class));
        } else if (v == mSecuritySettings) {
            fm.beginTransaction().replace(R.id.fragment_container, new SettingsSecurityFragment())
                    .addToBackStack(null)
                    .commit();
        } else if (v == mSupportSettings) {
            fm.beginTransaction().replace(R.id.fragment_container, SettingsSupportFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        } else if (v == mSoundSettings) {
            fm.beginTransaction().replace(R.id.fragment_container, SettingsSoundsFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        } else if (v == mGeneralSettings) {
            fm.beginTransaction().replace(R.id.fragment_container, SettingsGeneralFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        } else if (v == mLogOutButton) {
            doLogout();
        } else if (v.getId() == R.id.settings_sync_row) {
            syncContacts();
        } else if (v == mAvatarIcon || v.getId() == R.id.settings_user_panel) {
            // Both avatar actions need the network, so when offline an error is shown and no
            // dialog opens.
            if (!NetworkUtils.hasInternetConnection(getActivity())) {
                LoginActivity.showError(getActivity(), getString(R.string.no_internet));
                return;
            }

            // The choice list depends on the avatar. A user with a non-empty avatarUrl gets the
            // remove variant of the list; anyone else gets the create-only list.
            int arrayId = R.array.avatar_actions_only_create;
            Contact myUser = QliqUserDAO.getMyUser();
            if (myUser != null && !TextUtils.isEmpty(myUser.avatarUrl)) {
                arrayId = R.array.avatar_actions_remove;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The activity is captured once, so the dialog and permission callbacks use the same
            // instance.
            Activity activity = getActivity();

            // Item 0 asks for camera permission and then starts the avatar request, storing the
            // returned Uri in mPhotoFileUriHolder for onActivityResult. Item 1 removes the current
            // avatar.
            builder.setItems(arrayId, (DialogInterface dialogInterface, int which) -> {
                if (which == 0) {
                    ((BaseActivity) getActivity()).askCameraPermission((PermissionResult result) -> mPhotoFileUriHolder = AvatarManager.requestAvatar(activity, this));
                } else if (which == 1) {
                    AvatarManager.removeAvatar(activity, mAvatarIcon, TAG);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            BaseActivityUtils.showDialog(getActivity(), builder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_main, container, false);
        mSecuritySettings = rootView.findViewById(R.id.settings_security_row);
        mPresenceSettings = rootView.findViewById(R.id.settings_presence_row);
        mSoundSettings = rootView.findViewById(R.id.settings_sounds_row);
        mSupportSettings = rootView.findViewById(R.id.settings_support_row);
        mGeneralSettings = rootView.findViewById(R.id.settings_general_row);
        mAvatarIcon = rootView.findViewById(R.id.settings_avatar);
        mLogOutButton = rootView.findViewById(R.id.settings_logout_button);
        mUsername = rootView.findViewById(R.id.settings_username);
        mUsernameStatus = rootView.findViewById(R.id.settings_status);
        mEmail = rootView.findViewById(R.id.settings_email);
        Button mSyncButton = rootView.findViewById(R.id.settings_sync_row);
        Button mDisconnectButton = rootView.findViewById(R.id.settings_disconnect_button);
        // The disconnect button is hidden, although it still gets this fragment as its click
        // listener below.
        mDisconnectButton.setVisibility(View.GONE);
        mStatus = rootView.findViewById(R.id.icon_status);

        View groupLabel = rootView.findViewById(R.id.settings_user_panel);

        groupLabel.setOnClickListener(this);
        mAvatarIcon.setOnClickListener(this);
        mSecuritySettings.setOnClickListener(this);
        mPresenceSettings.setOnClickListener(this);
        mSoundSettings.setOnClickListener(this);
        mSupportSettings.setOnClickListener(this);
        mGeneralSettings.setOnClickListener(this);
        mLogOutButton.setOnClickListener(this);

        mSyncButton.setOnClickListener(this);
        mDisconnectButton.setOnClickListener(this);

        // Each row includes the same layout with a settings_group_name label, so each row's title
        // is looked up inside that row and set here.
        TextView title = mPresenceSettings.findViewById(R.id.settings_group_name);
        title.setText(R.string.presence);

        title = mSecuritySettings.findViewById(R.id.settings_group_name);
        title.setText(R.string.settings_security);

        title = mSoundSettings.findViewById(R.id.settings_group_name);
        title.setText(R.string.settings_sounds);

        title = mSupportSettings.findViewById(R.id.settings_group_name);
        title.setText(R.string.settings_support);

        title = mGeneralSettings.findViewById(R.id.settings_group_name);
        title.setText(R.string.settings_general);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toolbar menu item ids reuse the view ids. As a result, the same constants identify these
        // actions both here and in onClick.
        if (id == R.id.settings_sync_row) {
            syncContacts();
            return true;
        } else if (id == R.id.settings_logout_button) {
            doLogout();
        } else if (id == R.id.settings_disconnect_button) {
            Log.d(TAG, "Disconnecting from SIP server upon user's request");
            // The disconnect action runs only when QliqService is running and has a SIP component.
            // It then calls setRegistered(false, false) on that component.
            if (QliqService.isRunning() && QliqService.getInstance().getSip() != null) {
                QliqService.getInstance().getSip().setRegistered(false, false);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        setTitleText(R.string.settings);
        // Runs on every resume, so the header catches changes made while the receiver was
        // unregistered. It can also close the activity when no user is signed in.
        setContactDetail();

        //redirect right to the SoundsSettings if intent has category or the preference flag is set
        if (getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // && binds tighter than ||, so the test reads as (the intent has any categories) OR (the
        // preference flag is set). Resetting the flag makes the flag-driven redirect happen once.
        // The intent's categories stay, so a categorized intent redirects again on every resume.
        if (intent != null && intent.getCategories() != null
                || sp.getBoolean("show_sound_settings", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("show_sound_settings", false);
            editor.apply();
            // Reuses the click handler so that the sounds fragment is pushed onto the back stack
            // just like a normal tap.
            onClick(mSoundSettings);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so header updates arrive
        // only while the fragment is started.
        QliqApplication.registerLocalReceiver(mContactUpdateReceiver,
                new IntentFilter("USER_MODIFIED_BROADCAST"));
    }

    @Override
    public void onStop() {
        super.onStop();
        QliqApplication.unregisterLocalReceiver(mContactUpdateReceiver);
    }
}
