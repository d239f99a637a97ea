/*
 * Base screen that the app's activities extend. It applies the saved screenshot-blocking setting,
 * sets up the custom action bar and registers local broadcast receivers in matched lifecycle
 * pairs: create/destroy for lock/wipe, logout and SIP registration, start/stop for video-call
 * events, and resume/pause for presence and network activity. It also offers helpers for runtime
 * permission prompts, photo capture, gallery picking, video recording, title-bar views, logout
 * confirmation and the update prompt. State flows between calls: takePhoto sets currentPhotoPath
 * and chooseMediaFileQuality later reads and clears it. mAlertDialog is the one SIP alert slot
 * that onPause dismisses, and a static counter shared by every activity limits how often SIP 5xx
 * alerts appear.
 */
package com.bravilin.ui.common.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.android.camera.VideoCamera;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.UpdateService;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.VideoChatEvent;
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.qliqconnect.fragments.ContactGroupsListFragment;
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel;
import com.bravilin.ui.qliqconnect.visitpath.activities.VisitPathActivity;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.CompressorManager;
import com.bravilin.utils.FileProviderUtils;
import com.bravilin.utils.Intents;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkActiviyIndicator;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.widget.QliqEditActionModeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnCancelListener so the activity can be passed as a dialog's cancel listener.
 * Cancelling that dialog then finishes the whole screen (see onCancel).
 */
public class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    public static final String TAG = "BaseActivity";
    /**
     * Request codes handed to startActivityForResult. The code returned in onActivityResult tells
     * a subclass which flow finished: takePhoto uses CAPTURE_IMAGE_REQUEST_CODE, recordVideo uses
     * CAPTURE_VIDEO_REQUEST_CODE and all three gallery pickers use REQUEST_SELECT_DOCUMENT.
     */
    public static final int UPLOAD_FILE = 1011;
    public static final int REQ_CODE_PICK_IMAGE = 103;
    public static final int REQ_CODE_SELECT_CONTACT = 105;
    public static final int REQ_CODE_ON_DO_NOT_DISTURB = 106;
    public static final int INPUT_FILE_REQUEST_CODE = 4001;
    public static final int REQ_CODE_CREATE_PERSONAL_GROUP = 4000;
    
    // static: shared by all activities
    protected static int mSipRegistration5xxErrorCount;
    
    protected Uri photoFileUriHolder;
    protected Toolbar mToolbar = null;
    /**
     * Hidden in onPause through UIUtils.hideProgress, so a subclass that shows it must expect it
     * to be gone after the screen leaves the foreground.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Slot for the SIP registration alert. While it is non-null the SIP receiver shows no further
     * alert. It is cleared on a 200 status, when the alert's button is pressed and in onPause.
     */
    protected AlertDialog mAlertDialog;
    /**
     * Kept so showUpgradeSuggested does not stack a second update dialog and so onDestroy can
     * dismiss a dialog that is still showing.
     */
    private Dialog mUpdateDialog;
    public static final int QUICK_MESSAGE_ACTION = 1;
    public static final int SET_PIN_ACTION = 1000;
    public static final int QUICK_MESSAGE_LOADER_ID = 1;
    public static final int CONTACT_GROUP_LIST_LOADER_ID = 4;
    public static final int CONTACT_FILTER_LIST_LOADER_ID = 6;
    public static final int CONTACT_LIST_LOADER_ID = 7;
    public static final int FAVORITE_LIST_LOADER_ID = 8;
    public static final int CONTACT_SELECTED_LIST_LOADER_ID = 9;
    public static final int INVITATIONS_LIST_LOADER_ID = 10;
    public static final int PARTICIPANTS_SELECTED_LIST_LOADER_ID = 11;
    public static final int CHOOSE_CONTACTS_LIST_LOADER_ID = 12;
    public static final int SET_PASSWORD_REQUEST_CODE  = 4;
    public static final int PICK_QLIQ_MEDIA_REQUEST_CODE = 1008;
    public static final int QLIQ_SIGN_REQUEST_CODE = 1009;
    public static final int REQ_CODE_BATTERY_INTENT = 104;
    public static final int SELECT_CONTACTS_CODE_ADD_PARTICIPANTS = 6;
    public static final int SELECT_CONTACTS_CODE_EDIT = 7;
    public static final int REQUEST_SELECT_DOCUMENT = 1012;
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 2;
    public static final int CAPTURE_VIDEO_REQUEST_CODE = 101;
    public static final int CAPTURE_AUDIO_REQUEST_CODE = 102;
    public static final int REQ_CODE_GET_BARCODE = 1013;

    protected boolean mDeleteUri=false;
    /**
     * Absolute path of the photo file the camera writes to. Set by takePhoto, read and then set to
     * null by chooseMediaFileQuality.
     */
    protected String currentPhotoPath;
    /**
     * When a subclass sets this, cut/copy/paste context-menu items are routed to it and the search
     * field gets the edit-text menu.
     */
    protected QliqEditActionModeCallback actionModeCallback;

    /**
     * Returns true, after showing a "clock out first" warning, when someone is logged in, the
     * visit path is clocked in and qliqID is null or differs from the stored user name. Example:
     * logged in as "a", qliqID "b", clocked in gives warning and true. qliqID "a" gives false.
     * Callers treat true as "stop here".
     */
    public boolean checkClockOutState(String qliqID) {
        if  (!TextUtils.isEmpty(SecurityUtils.getLoggedUserId(this))) {
            String currentUserID = QliqPreferences.getUserName();
            // If the stored user name is empty, only a null qliqID reaches the clock-in check. A
            // non-null ID is then never treated as a different user.
            if (qliqID == null || (!TextUtils.isEmpty(currentUserID) && !TextUtils.equals(currentUserID, qliqID))) {

                if (VisitPathViewModel.Companion.getInstance(QliqApplication.getApp()).isClockedIn()) {
                    UIUtils.showMessage(this, getString(R.string.warning), getString(R.string.clock_out_first));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests fine location and runs acceptedCallback only when it is granted. A plain denial and
     * a "don't ask again" denial each show their own dialog. The forever-denied dialog adds the
     * rationale text to the permission name.
     */
    public void askLocationPermission(final AcceptedCallback acceptedCallback) {
        String perm = getString(R.string.LocationPermission);
        String perm_msg = perm + getString(R.string.rationale_location);
        RuntimePermission.askPermission(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .onAccepted(acceptedCallback)
                .onDenied((result) -> {
                    // Choosing Yes here calls goToSettings and then askAgain, one after the other.
                    // No choice leaves the permission denied and acceptedCallback is not run.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.PermissionRequired)
                            .setMessage(perm)
                            .setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> {
                                //keep asking
                                result.goToSettings();
                                result.askAgain();
                            })
                            .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                })
                .onForeverDenied((result) -> {
                    //the list of forever denied permissions, user has check the don't ask again
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.PermissionRequired)
                            .setMessage(perm_msg)
                            .setPositiveButton(R.string.setting, (dialog, which) -> result.goToSettings())
                            .setNegativeButton(R.string.not_now, null)
                            .show();
                })
                .ask();

    }

    /**
     * Creates a new photo file, remembers its path and file URI, and launches the camera with a
     * content URI that it is allowed to write. The result arrives in onActivityResult with
     * CAPTURE_IMAGE_REQUEST_CODE.
     */
    protected void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = MediaFilesManager.INSTANCE.getNewPhotoFile(getApplicationContext());
            // If no file can be created, nothing is launched and the stored path fields keep their
            // earlier values.
            if (photoFile != null) {
                currentPhotoPath = photoFile.getAbsolutePath();
                photoFileUriHolder = Uri.fromFile(photoFile);
                Uri outputUri = FileProviderUtils.getUriForFile(this, photoFile);
                FileProviderUtils.grantWritePermission(this, intent, outputUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a two-item chooser for the photo source and returns the shown dialog. Item
     * 0 opens the gallery and item 1 asks for camera permission and then takes a photo. The switch
     * indexes must follow the order the strings are added.
     */
    protected Dialog createPhotoSourceDialog() {
        ArrayList<String> lst = new ArrayList<>();
        lst.add(getString(R.string.pick_photo));
        lst.add(getString(R.string.take_photo));

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lst);

        AlertDialog.Builder attachBuilder = new AlertDialog.Builder(this);
        attachBuilder.setTitle(R.string.chat_msg_attach_header);
        // A checked item of -1 means nothing is preselected. Each tap dismisses the dialog before
        // the chosen action starts.
        attachBuilder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
            dialog.dismiss();
            switch (which) {
                case 0:
                    doPickPhotoFromGallery();
                    break;
                case 1:
                    doTakePhoto();
                    break;
            }
        });
        return showDialog(attachBuilder);
    }

    /**
     * Precondition: currentPhotoPath holds the photo taken by takePhoto. The two resource arrays
     * are parallel. Tapping title i passes image_quality[i] as the compression value together with
     * the path, and the path is then cleared, so a second call without a new photo passes null.
     * Cancel leaves the path as it is.
     */
    protected void chooseMediaFileQuality() {
        Log.i(TAG,"chooseMediaFileQuality for file="+ currentPhotoPath);
        final int[] compressionAttrs = getResources().getIntArray(R.array.image_quality);
        final CharSequence[] compressionAttrsTxt = getResources().getTextArray(R.array.image_quality_titles);

        final AlertDialog dialog;
        AlertDialog.Builder qualityBuilder = new AlertDialog.Builder(this);
        qualityBuilder.setTitle(R.string.alert_dialog_image_quality_title);
        qualityBuilder.setItems(compressionAttrsTxt, (dialog1, which) -> {
                    int compressionAttrb = compressionAttrs[which];
                    CompressorManager.INSTANCE.addPictureToQliqMedia(this, currentPhotoPath, compressionAttrb);
                    currentPhotoPath = null;
                });
        qualityBuilder.setNegativeButton(R.string.cancel, null);
        dialog = qualityBuilder.create();
        dialog.show();
    }

    /**
     * Same flow as askLocationPermission but for CAMERA. Here Yes on a plain denial only asks
     * again and does not open settings.
     */
    public void askCameraPermission(final AcceptedCallback acceptedCallback) {
        RuntimePermission.askPermission(this)
                .request(Manifest.permission.CAMERA)
                .onAccepted(acceptedCallback)
                .onDenied((result) -> {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.permissions_camera)
                            .setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> {
                                //keep asking
                                result.askAgain();
                            })
                            .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                })
                .onForeverDenied((result) -> {
                    //the list of forever denied permissions, user has check the don't ask again
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.permissions_camera) + " " + getString(R.string.rationale_camera))
                            .setPositiveButton(R.string.setting, (dialog, which) -> result.goToSettings())
                            .setNegativeButton(R.string.not_now, null)
                            .show();
                })
                .ask();
    }

    /**
     * When clocked in, logout is refused and the dialog's action opens the visit-path screen so
     * the user can clock out. Otherwise the user confirms, and logout runs with true as its first
     * argument, unlike logOut, which passes false.
     */
    public void confirmLogout() {

        if (VisitPathViewModel.Companion.getInstance(QliqApplication.getApp()).isClockedIn()) {
            UIUtils.showMessage(this, getString(R.string.warning), getString(R.string.clock_out_first),
                    R.string.TrackerClockOut,R.string.cancel, (dialog, which) -> {

                        Intent dutyStatusIntent = new Intent(this, VisitPathActivity.class);
                        startActivity(dutyStatusIntent);
                    });
        } else {
            UIUtils.showMessage(this, getString(R.string.warning),getString(R.string.logout_confirm),
                    R.string.alert_dialog_yes,R.string.alert_dialog_no, (dialog, which) -> {
                        Log.i("BaseActivity","[logOut] confirm logout");
                        QliqApplication.getApp().doLogout(true, this);
                    });
        }
    }

    /**
     * Static form so code without a BaseActivity can show a builder the same way. Both overloads
     * return the dialog that BaseActivityUtils produced.
     */
    public static AlertDialog showDialog(final Context ctx, final AlertDialog.Builder ab) {
        return BaseActivityUtils.showDialog(ctx, ab);
    }

    public AlertDialog showDialog(final AlertDialog.Builder ab) {
        return showDialog(this, ab);
    }

    /**
     * Stops early with an administrator message when saved security settings disallow personal
     * contacts. Otherwise it offers the entries of R.array.invite_from, where index 0 invites from
     * device contacts and index 1 by email or mobile. Other indexes do nothing.
     */
    public void addInvitation() {
        SecuritySettings settings = SecuritySettings.getSaved(this);

        if (!settings.allowPersonalContacts) {
            UIUtils.showMessage(this, null, getString(R.string.administrator_has_turned_off_feature));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invite_from_dialog_title));
        builder.setItems(R.array.invite_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ContactGroupsListFragment.inviteFromAndroidContacts(BaseActivity.this);
                } else if (which == 1) {
                    ContactGroupsListFragment.inviteByEmailOrMobile(BaseActivity.this);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        UIUtils.showDialog(this, builder);
    }

    /**
     * Empty click hooks that subclasses override. A view that names them as its click handler
     * still resolves on screens that do not need them.
     */
    public void onEditModePressed(View v) {
        //do nothing
    }

    public void onAddPressed(View v) {
        //do nothing
    }

    /**
     * The title helpers below look the view up in the current layout and do nothing when it is
     * absent, so they are harmless on screens without these views.
     */
    public void hideRightTitle() {
        TextView v = (TextView) findViewById(R.id.right_title);

        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public void hideTitle() {
        TextView v = (TextView) findViewById(R.id.title);

        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Setting text also makes the right title visible again, which undoes an earlier
     * hideRightTitle.
     */
    public void setRightTitleText(String text) {
        TextView v = (TextView) findViewById(R.id.right_title);

        if (v != null) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleCentered() {
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Like setRightTitleText, this makes the title visible, so it reverses hideTitle.
     */
    public void setTitleText(String text) {
        TextView v = (TextView) findViewById(R.id.title);

        if (v != null) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void setEditButtonVisible(boolean visible) {
        View view = findViewById(R.id.edit_button);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAddButtonVisible(boolean visible) {
        UIUtils.setViewVisibility(findViewById(R.id.add_button), visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects R.id.edit_button to exist in the current layout and to be a Button. The code has no
     * null check here, unlike setEditButtonVisible.
     */
    public void setEditButtonText(String value) {
        Button button = (Button) findViewById(R.id.edit_button);
        button.setText(value);
    }

    public void setLogoButtonAndStatusVisible(boolean visible) {
        BaseActivityUtils.setLogoButtonAndStatusVisible(this, visible);
    }


    /**
     * Stretches the panel to fill its parent on phones only. On tablets the layout params are left
     * unchanged, and the panel must already have layout params.
     */
    public void setMatchParent(View contentPanel) {
        if (!UIUtils.isTablet(this)) {
            ViewGroup.LayoutParams lp = contentPanel.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentPanel.setLayoutParams(lp);
        }
    }

    /**
     * Click-handler form that finishes the activity directly instead of going through the system
     * back handling.
     */
    public void onBackPressed(View view) {
        finish();
    }

    /**
     * The action-bar home/up button hides the soft keyboard first so it does not stay open over
     * the previous screen, then finishes. Any other item returns false so other handlers can
     * process it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            KeyboardListener.hideSoftInput(this, getCurrentFocus());
            finish();
            return true;
        }
        return false;
    }

    /**
     * Applies FLAG_SECURE before any content is shown when screenshots are blocked. It then
     * registers the receivers that must stay active while the activity exists; onDestroy
     * unregisters all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG,"onCreate from " + this.getClass().getSimpleName());

        SecuritySettings settings = SecuritySettings.getSaved(this);
        if (settings.blockScreenshots) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        QliqApplication.registerLocalReceiver(mDeviceStatusReceiver, new IntentFilter("com.bravilin.services.web.DEVICE_STATUS_CHANGED"));
        QliqApplication.registerLocalReceiver(mSipRegistrationStatusReceiver, new IntentFilter("com.bravilin.sip.service.REGISTRATION_CHANGED"));
        QliqApplication.registerLocalReceiver(mLogOutReceiver, new IntentFilter("com.bravilin.ACTION_LOGOUT"));

        // Called after super.onCreate so the support action bar from the theme exists.
        // setActionBar tolerates a theme without one.
        setActionBar();
    }

    /**
     * The video-call receiver lives only between onStart and onStop, so only an activity that is
     * visible can open the call screen for an incoming invite.
     */
    @Override
    protected void onStart() {
        super.onStart();

        QliqApplication.registerLocalReceiver(mVideoCallReceiver, new IntentFilter("com.bravilin.VideoChatEvent.VIDEO_CHAT_EVENT"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        QliqApplication.unregisterLocalReceiver(mVideoCallReceiver);
    }

    /**
     * Broadcasts sent while paused are missed, so the network indicator is first synced from the
     * current state before the receivers are registered again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNetworkState(NetworkActiviyIndicator.getInstance().isActive());

        QliqApplication.registerLocalReceiver(mPresenceChangeReceiver, new IntentFilter("com.bravilin.ACTION_PRESENCE_CHANGED"));
        QliqApplication.registerLocalReceiver(mNetworkActivityChangeReceiver, new IntentFilter("com.bravilin.utils.NetworkActiviyIndicator.ACTION_NETWORK_ACTIVITY_CHANGED"));
    }

    /**
     * Dismissing mAlertDialog and setting it to null frees the SIP alert slot, so another screen,
     * or this one when resumed, can show a later failure. Failures while dismissing are only
     * logged so the receivers below are still unregistered.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            UIUtils.hideProgress(mProgressDialog);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        QliqApplication.unregisterLocalReceiver(mPresenceChangeReceiver);
        QliqApplication.unregisterLocalReceiver(mNetworkActivityChangeReceiver);
    }

    /**
     * Unregisters the receivers registered in onCreate and dismisses an update dialog that is
     * still showing, so the window it belongs to is not left open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        QliqApplication.unregisterLocalReceiver(mLogOutReceiver);
        QliqApplication.unregisterLocalReceiver(mDeviceStatusReceiver);
        QliqApplication.unregisterLocalReceiver(mSipRegistrationStatusReceiver);
        try {
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cut, copy and paste are passed to actionModeCallback with a null ActionMode and reported as
     * handled. All other items, or any item when no callback is set, go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (actionModeCallback != null) {
            switch (item.getItemId()) {
                case android.R.id.cut:
                case android.R.id.copy:
                case android.R.id.paste:
                    actionModeCallback.onActionItemClicked(null, item);
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the search text field gets the custom edit menu, and only when an action-mode
        // callback is present. Other views keep the default context menu.
        if (actionModeCallback != null && v.getId() == R.id.search_src_text) {
            getMenuInflater().inflate(R.menu.menu_edit_text, menu);
            return;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void setToolBar(Toolbar toolBar) {
        this.mToolbar = toolBar;
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    /**
     * Switches the action bar to a custom header with a tinted back arrow and hides that header's
     * status button. Any failure, such as the layout lacking status_button, is logged and the
     * screen keeps going.
     */
    protected void setActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Mode 0 is the standard navigation mode. The display options replace the existing
                // set with custom view plus home, and the title is turned off separately.
                actionBar.setNavigationMode(0);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setDisplayShowTitleEnabled(false);

                Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backIcon != null) {
                    backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }
                actionBar.setHomeAsUpIndicator(backIcon);
                actionBar.setCustomView(R.layout.action_bar_white_header);
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.getCustomView().findViewById(R.id.status_button).setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For layouts that contain R.id.toolbar_top: stores that toolbar in mToolbar for
     * enterActionMode and exitActionMode, and makes its navigation icon act like the system back
     * button. It does nothing when the view is absent.
     */
    protected void setToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            if (toolbar != null) {
                setToolBar(toolbar);

                Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backIcon != null) {
                    backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }

                toolbar.setNavigationIcon(backIcon);
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void enterActionMode() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Skips showing the toolbar again while the activity is finishing.
     */
    public void exitActionMode() {
        if (mToolbar != null && !isFinishing()) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every startActivityForResult call in this class goes through here. Only a missing handler
     * for a geo: ACTION_VIEW intent is turned into a toast. Every other ActivityNotFoundException
     * is rethrown, which the pickers and takePhoto catch themselves.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && intent.getData().getScheme().startsWith("geo")) {
                Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_LONG).show();
            } else
                throw e;
        }
    }

    /**
     * Any dialog that has this activity as its cancel listener closes the screen when it is
     * cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Stores the current user name and password as the locked-device values and sets the lock
     * splash flag, then logs out without asking. The stored values are set before the logout call.
     */
    @SuppressLint("CommitPrefEdits")
    protected void showLockScreen() {
        QliqPreferences.setDeviceLockedUserName(QliqPreferences.getUserName());
        QliqPreferences.setDeviceLockedPassword(QliqPreferences.getPassword());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("lock_device_splash_screen", true);
        edit.apply();

        logOut();
    }

    /**
     * Logs out without confirmation and passes false, unlike confirmLogout's confirmed path, which
     * passes true.
     */
    protected void logOut() {
        Log.i("BaseActivity","[logOut] Logging out...");
        QliqApplication.getApp().doLogout(false, this);
    }

    /**
     * force_lock takes precedence: when both extras are true, only the lock screen path runs. A
     * wipe alone just finishes this activity. Any failure is logged so the receiver does not
     * crash.
     */
    protected final BroadcastReceiver mDeviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                boolean forceWipe = intent.getBooleanExtra("force_wipe", false);
                boolean forceLock = intent.getBooleanExtra("force_lock", false);
                if (forceLock)
                    showLockScreen();
                else if (forceWipe)
                    finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles video-chat events for this activity. An invite opens the call screen as callee.
     * Decline and leave end the call when this activity is the call screen. Events whose ID equals
     * the current user's own ID are ignored in all three cases.
     */
    protected BroadcastReceiver mVideoCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            VideoChatEvent event = VideoChatEvent.fromIntent(intent);

            VideoChatEvent.Type eventType = event.type;
            if (eventType == VideoChatEvent.Type.INVITE) {
                Log.i(TAG, "Received video chat invitation from " + event.qliqId);
                if (event.qliqId.equals(QliqUserDAO.getMyUserId())) return;
                // An invite arriving while the call screen itself is visible does not start a
                // second call screen.
                if (BaseActivity.this instanceof VideoCallActivity) return;

                Intent i = new Intent(BaseActivity.this, VideoCallActivity.class);
                i.putExtra("isCaller", false);
                // The empty-string prefix makes the extra a String whatever type qliqId has.
                i.putExtra("qliqId", "" + event.qliqId);
                i.putExtra("sessionId", event.sessionId);
                startActivity(i);

            } else if (eventType == VideoChatEvent.Type.DECLINE) {
                Log.i(TAG, "Callee " + event.qliqId + " declined video chat invitation");

                if (event.qliqId.equals(QliqUserDAO.getMyUserId())) return;

                if (BaseActivity.this instanceof VideoCallActivity) {
                    ((VideoCallActivity) BaseActivity.this).endCall(event);
                }

            } else if (eventType == VideoChatEvent.Type.LEAVE) {
                if (event.qliqId.equals(QliqUserDAO.getMyUserId())) return;

                if (BaseActivity.this instanceof VideoCallActivity) {
                    ((VideoCallActivity) BaseActivity.this).endCall(event);
                }
            }
        }
    };

    /**
     * Finishes on a logout broadcast. overridePendingTransition(0, 0) turns off the closing
     * animation so screens disappear without animating.
     */
    protected BroadcastReceiver mLogOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
                // perform transition magic
                overridePendingTransition(0, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the status display only when the event concerns the logged-in user, compared
     * case-insensitively. Nothing happens when no user is loaded.
     */
    protected final BroadcastReceiver mPresenceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String qliqId = intent.getStringExtra("qliqId");
            QliqUser user = QliqUserDAO.getMyUser();
            if (user != null) {
                String action = intent.getAction();
                if ("com.bravilin.ACTION_PRESENCE_CHANGED".equals(action) && qliqId.equalsIgnoreCase(user.getQliqId())) {
                    updatePresence();
                }
            }
        }
    };

    /**
     * Hook that subclasses can override. The default delegates the status refresh to
     * BaseActivityUtils.
     */
    protected void updatePresence() {
        BaseActivityUtils.updateStatus(this);
    }

    protected final BroadcastReceiver mNetworkActivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing is_active extra counts as inactive and hides the progress view.
            updateNetworkState(intent.getBooleanExtra("is_active", false));
        }
    };

    /**
     * Shows or hides R.id.network_progress when the layout has it. Errors are logged so a
     * broadcast can never crash the screen.
     */
    protected void updateNetworkState(boolean active) {
        try {
            View progress = findViewById(R.id.network_progress);
            if (progress != null)
                progress.setVisibility(active ? View.VISIBLE : View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reacts to SIP registration status codes. 200 resets the shared 5xx counter and removes this
     * activity's alert. A 5xx status may show an alert, depending on the counter.
     */
    protected final BroadcastReceiver mSipRegistrationStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing status reads as 0. That is not 200 and 0 / 100 is not 5, so it is ignored.
            final int status = intent.getIntExtra("status", 0);
            if (status == 200) {
                mSipRegistration5xxErrorCount = 0;
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            } else {
                // At most one alert per activity. While one is showing, further failures are
                // neither counted nor shown. Only the resumed activity counts and shows them.
                if (mAlertDialog == null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // Integer division picks the class of the code, for example 503 / 100 == 5,
                    // while 404 / 100 == 4 is ignored.
                    if (status / 100 == 5) {
                        String message;
                        String okText;
                        boolean isRestartSip = true;

                        // The message depends on whether the device has internet: with a
                        // connection it points to the server, without one it says the network is
                        // down.
                        if (NetworkUtils.hasInternetConnection(BaseActivity.this)) {
                            message = "Currently unable to connect to the server." + "\n" +
                                    "Please check your network connectivity" + "\n";
                        } else {
                            message = "Network connection is down";
                        }

                        // Trace of the counter: the first 5xx makes it 1 and shows Retry, which
                        // restarts SIP. The second makes it 2 and shows OK without a restart. The
                        // third and later only log and return. Because the field is static, the
                        // count carries across activities until a 200 resets it.
                        mSipRegistration5xxErrorCount++;
                        if (mSipRegistration5xxErrorCount == 1) {
                            Log.i(TAG, "Showing SIP 5xx alert to the user for the first time");
                            okText = "Retry";
                        } else if(mSipRegistration5xxErrorCount == 2) {
                            Log.i(TAG, "Showing SIP 5xx alert to the user for the second time");
                            okText = context.getString(R.string.alert_dialog_ok);
                            isRestartSip = false;
                        }
                        else {
                            Log.i(TAG, "Not showing SIP 5xx alert to the user, because that is the " + mSipRegistration5xxErrorCount + "-nth time");
                            return;
                        }
                        AlertDialog.Builder build = new AlertDialog.Builder(BaseActivity.this);

                        build.setMessage(message);
                        final boolean isRestartSipFinal = isRestartSip;
                        // The slot is freed before acting so a later failure can show again. OK on
                        // the second alert sets the counter to 3, which silences later 5xx alerts
                        // until a 200 arrives.
                        build.setPositiveButton(okText, (dialog, which) -> {
                            mAlertDialog = null;
                            if (isRestartSipFinal) {
                                SipService sipService = QliqService.getInstance().getSip();
                                if (sipService != null) {
                                    Log.i("Restarting SIP on user's request");
                                    sipService.restart();
                                }
                            } else {
                                mSipRegistration5xxErrorCount = 3;
                                Log.i(TAG, "User canceled the SIP 5xx alert");
                            }
                        });
                        // A failure to show the alert is only logged. mAlertDialog may still hold
                        // the created dialog, and then the slot stays taken until onPause or a
                        // 200.
                        try {
                            mAlertDialog = build.create();
                            mAlertDialog.show();
                        } catch (Throwable t) {
                            Log.e(TAG,"mSipRegistrationStatusReceiver error: " + t.toString());
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns early while finishing or while an update dialog is already showing. The message
     * depends on whether the install came from the store. The dialog cannot be dismissed by
     * cancelling, so one of its two buttons must be chosen.
     */
    protected void showUpgradeSuggested() {

        if (isFinishing()) {
            return;
        }

        if (mUpdateDialog != null && mUpdateDialog.isShowing())
            return;

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.update_is_available)
                .setMessage(UpdateService.isNotFromPlayStore(this)
                        ? R.string.app_update_from_qliq_portal_message
                        : R.string.app_update_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(getString(R.string.download_now), (dialog, i) -> {
                    UpdateService.openAppPageInStore(BaseActivity.this);
                    clearUpdateNotificationFlag();
                }).setCancelable(false)
                .setPositiveButton(getString(R.string.later), (dialog, i) -> {
                    dialog.dismiss();
                    clearUpdateNotificationFlag();

                    // "Later" stores a reminder date one day from now and also clears the
                    // pending-update flag.
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.DAY_OF_MONTH, 1);
                    AppInfo.getInstance().saveUpgradeRemindMeLaterDate(BaseActivity.this, now.getTime());
                });

        mUpdateDialog = showDialog(ad);
    }

    /**
     * Resets the app_update_notification_recieved preference only when it is set, so nothing is
     * written when it is already false or missing.
     */
    @SuppressLint("CommitPrefEdits")
    private void clearUpdateNotificationFlag() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("app_update_notification_recieved", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("app_update_notification_recieved", false);
            edit.apply();
        }
    }

    /**
     * The photo is taken only after the camera permission is granted. Denial goes through the
     * dialogs of askCameraPermission.
     */
    protected void doTakePhoto() {
        askCameraPermission((acceptedCallbackResult) -> takePhoto());
    }

    /**
     * Each gallery picker first checks the blockCameraRoll setting and shows a message instead of
     * launching. All three use REQUEST_SELECT_DOCUMENT, so onActivityResult cannot tell them apart
     * by request code alone. The document picker only logs a missing handler.
     */
    protected void doPickDocFromGallery() {
        try {
            SecuritySettings settings = SecuritySettings.getSaved(this);
            if (settings.blockCameraRoll) {
                UIUtils.showMessage(this, null, getString(R.string.qliq_camera_roll_disabled));
                return;
            }

            Intent i = Intents.getDocumentPickIntent();
            startActivityForResult(i, REQUEST_SELECT_DOCUMENT);
        } catch (ActivityNotFoundException e) {
            Log.e("IconMake", "doPickDocFromGallery", e);
        }
    }

    /**
     * Same gate as the document picker, but a missing picker app also shows a toast.
     */
    protected void doPickPhotoFromGallery() {
        try {
            SecuritySettings settings = SecuritySettings.getSaved(this);
            if (settings.blockCameraRoll) {
                UIUtils.showMessage(this, null, getString(R.string.qliq_camera_roll_disabled));
                return;
            }

            Intent i = Intents.getPhotoPickIntent();
            startActivityForResult(i, REQUEST_SELECT_DOCUMENT);

        } catch (ActivityNotFoundException e) {
            Log.e("IconMake", "doPickPhotoFromGallery", e);

            Toast.makeText(BaseActivity.this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    protected void doPickVideoFromGallery() {
        try {
            SecuritySettings settings = SecuritySettings.getSaved(this);
            if (settings.blockCameraRoll) {
                UIUtils.showMessage(this, null, getString(R.string.qliq_camera_roll_disabled));
                return;
            }

            Intent i = Intents.getVideoPickIntent();
            startActivityForResult(i, REQUEST_SELECT_DOCUMENT);
        } catch (ActivityNotFoundException e) {
            Log.e("IconMake", "doPickDocFromGallery", e);
            Toast.makeText(BaseActivity.this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs both CAMERA and RECORD_AUDIO before it starts recordVideo. The deny dialogs follow the
     * same pattern as askCameraPermission, with combined camera/microphone text.
     */
    public void doRecordVideo() {
        RuntimePermission.askPermission(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .onAccepted((result) -> {
                    recordVideo();
                })
                .onDenied((result) -> {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.permissions_camera_microphone)
                            .setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> {
                                //keep asking
                                result.askAgain();
                            })
                            .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                })
                .onForeverDenied((result) -> {
                    //the list of forever denied permissions, user has check the don't ask again
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.permissions_camera_microphone) + " " + getString(R.string.rationale_camera_mic))
                            .setPositiveButton(R.string.setting, (dialog, which) -> result.goToSettings())
                            .setNegativeButton(R.string.not_now, null)
                            .show();
                }).ask();
    }

    /**
     * Launches this app's own VideoCamera activity. The result arrives with
     * CAPTURE_VIDEO_REQUEST_CODE, and a launch failure shows a toast.
     */
    protected void recordVideo() {
        try {
            Intent videoCamera = new Intent(this, VideoCamera.class);
            startActivityForResult(videoCamera, CAPTURE_VIDEO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseActivity", "doRecordVideo", e);
            Toast.makeText(BaseActivity.this, R.string.application_not_available, Toast.LENGTH_LONG).show();
        }
    }
}
