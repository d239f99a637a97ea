package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.LocalListDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.AvatarManager;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * Screen for naming a new local list and optionally giving it an avatar. The name is confirmed
 * here, members are picked in ContactsSelectedListActivity (request 10), and the list is stored
 * only when that screen returns.
 */
public class CreateNewLocalListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Prefix of the default-preferences key for a group's avatar URI; the suffix is the hash of
     * the group name, so the key depends only on the name and groups with equal names share one
     * entry.
     */
    public static final String GROUP_AVATAR_FILENAME_SET = "avatar_group_file_";
    private static final String EXTRA_TYPE_AVATAR = "mTypeAvatar";
    private static final String ITEM_EXTRA = "GroupItem";
    private EditText mGroupName;
    private ImageView mGroupIcon;
    private ContactGroup mContactGroup;

    @Override
    protected void setActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(0);
                actionBar.setDisplayOptions(18);
                actionBar.setDisplayShowTitleEnabled(false);
                Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backIcon != null) {
                    backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }
                actionBar.setHomeAsUpIndicator(backIcon);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setCustomView(R.layout.action_bar_white_header);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity in super.onCreate; nothing below
        // should run then.
        if (isFinishing()) {
            return;
        }

        // An empty group is replaced by the saved one after recreation, so the name and type set
        // before picking members survive.
        mContactGroup = new ContactGroup();
        photoFileUriHolder = null;
        if (savedInstanceState != null) {
            photoFileUriHolder = savedInstanceState.getParcelable(EXTRA_TYPE_AVATAR);
            mContactGroup = (ContactGroup) savedInstanceState.get(ITEM_EXTRA);
        }
        setContentView(R.layout.create_local_list);
        BaseActivityUtils.setTitleText(this, R.string.create_list);

        mGroupIcon = findViewById(R.id.icon);
        mGroupIcon.setOnClickListener(v -> {
            KeyboardListener.hideVirtualKeyboard(CreateNewLocalListActivity.this);

            AlertDialog.Builder setAvatarDialogBuilder = new AlertDialog.Builder(CreateNewLocalListActivity.this);
            setAvatarDialogBuilder.setTitle(R.string.change_avatar);
            int res;
            // Remove is offered only when there is a pending pick or an existing avatar file for
            // this group's name.
            if (photoFileUriHolder == null && !isAvatarSet(CreateNewLocalListActivity.this, mContactGroup)) {
                res = R.array.avatar_actions_only_create;
            } else {
                res = R.array.avatar_actions_remove;
            }

            setAvatarDialogBuilder.setItems(res, (dialog, which) -> {
                // These indexes must stay in step with the item order of the avatar_actions
                // arrays.
                switch (which) {
                    case 0: { //open photo selection
                        // The picker is requested only from the camera permission callback; its
                        // URI stays pending until a crop result replaces it.
                        askCameraPermission(result -> photoFileUriHolder = AvatarManager.requestAvatar(CreateNewLocalListActivity.this, null));
                        break;
                    }
                    case 1: { //remove
                        removeAvatar();
                        break;
                    }
                }
            });

            showDialog(setAvatarDialogBuilder);
        });

        mGroupName = (EditText) findViewById(R.id.local_list_text);
        mGroupName.postDelayed(() -> {
            mGroupName.requestFocus();
            KeyboardListener.showVirtualKeyboard(CreateNewLocalListActivity.this);
        }, 200);

        if (mGroupName != null) {
            mGroupName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                    // Each edit re-runs onPrepareOptionsMenu, which refreshes the title from the
                    // current name.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        } else {
            Log.e("BaseActivity", "mGroupName is null");
            finish();
        }

        // The title uses the typed name only after recreation or when started with extras; a fresh
        // start keeps the create-list title.
        if (savedInstanceState != null || (getIntent() != null && getIntent().getExtras() != null)) {
            setTitle();
        }
    }

    /**
     * Trimmed, so a name of only spaces counts as empty and "  A " is stored as "A".
     */
    private String getGroupName() {
        return mGroupName.getText().toString().trim();
    }

    /**
     * Returns the stored avatar URI of the given group, or null if none is stored.
     */
    public static Uri getMyGroupOwnImage(Context context, ContactGroup contactGroup) {
        if (contactGroup != null) {
            // Same key as saveAvatar builds: prefix plus the hash of the group name.
            String path = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(GROUP_AVATAR_FILENAME_SET + AvatarManager.getGroupNameHash(contactGroup.name), null);
            if (!TextUtils.isEmpty(path)) {
                Uri photoFileUri = Uri.parse(path);
                return photoFileUri;
            }
        }
        return null;
    }

    private void hideLoading() {
        UIUtils.hideProgress(mProgressDialog);
    }

    /**
     * True only for a group with a non-empty name, a stored URI and an existing file at that URI's
     * path; any error while checking counts as no avatar.
     */
    public static boolean isAvatarSet(Context ctx, ContactGroup contactGroup) {
        boolean result = false;
        if (contactGroup != null && !TextUtils.isEmpty(contactGroup.name)) {
            try {
                Uri photoFileUri = getMyGroupOwnImage(ctx, contactGroup);
                if (photoFileUri != null) {
                    result = new File(photoFileUri.getPath()).exists();
                }
            } catch (Throwable e) {
                //do nothing
            }
        }

        return result;
    }

    /**
     * Resets the icon and deletes only the pending picked file; an entry already stored in
     * preferences is left as is.
     */
    private void removeAvatar() {
        mGroupIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_group_thumb));
        if (photoFileUriHolder != null) {
            FileUtils.deleteFile(new File(photoFileUriHolder.getPath()));
        }

        photoFileUriHolder = null;
    }

    /**
     * A null URI removes the entry, so the group shows no avatar; apply() writes in the
     * background.
     */
    private void saveAvatar(String groupName, Uri photoFileUri) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CreateNewLocalListActivity.this).edit();
        String key = GROUP_AVATAR_FILENAME_SET + AvatarManager.getGroupNameHash(groupName);
        if (photoFileUri == null) {
            editor.remove(key);
        } else {
            editor.putString(key, photoFileUri.toString());
        }
        editor.apply();
    }

    @SuppressLint("StaticFieldLeak")
    private void saveLocalList(final List<IRecipient> selectRecipients) {
        showLoading();

        final String listName = getGroupName();
        if (LocalListDAO.getLocalListByName(listName) == null) {
            final ContactGroup newLocalList = new ContactGroup();
            newLocalList.type = ContactGroup.ContactGroupType.LocalList;
            newLocalList.name = listName;
            final long result = LocalListDAO.createLocalList(newLocalList);

            // The avatar is keyed by name, not id; a null pending URI clears any old entry for
            // this name.
            saveAvatar(newLocalList.name, photoFileUriHolder);
            // Only a positive id returned by createLocalList goes on to adding members and
            // closing.
            if (result > 0){
                newLocalList.id = String.valueOf(result);

                new AsyncTask<Void, Void, Contact>() {
                    @Override
                    protected Contact doInBackground(Void... params) {
                        try {
                            // Only QliqUser recipients are added; other recipient kinds are
                            // skipped.
                            for (IRecipient recipient : selectRecipients){
                                if (recipient instanceof QliqUser) {
                                    LocalListDAO.addContactToList(((QliqUser) recipient).contactId,
                                            mContactGroup);
                                }
                            }
                        } catch (Throwable e) {
                            // A failure stops adding further members, but the list is still
                            // reported as created.
                            Log.e("BaseActivity", e.toString());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Contact result) {
                        Toast.makeText(CreateNewLocalListActivity.this,
                                getString(R.string.list_successfully_created, listName), Toast.LENGTH_LONG).show();
                        // Lets other screens reload their contact groups.
                        QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_LOCAL_CONTACT_GROUP_CHANGED"));

                        hideLoading();

                        Intent intent = new Intent();
                        // The caller receives the new list with its id set.
                        intent.putExtra("list", newLocalList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }.execute(null, null, null);
            } else {
                hideLoading();
                Toast.makeText(CreateNewLocalListActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_LONG).show();
            }
        } else {
            hideLoading();
            Toast.makeText(CreateNewLocalListActivity.this, R.string.list_already_exists, Toast.LENGTH_LONG).show();
        }

    }

    private void setTitle() {
        if (mContactGroup != null && !TextUtils.isEmpty(mGroupName.getText().toString().trim())) {
            BaseActivityUtils.setTitleText(this, getString(R.string.view_group, mGroupName.getText().toString().trim()));
        } else {
            BaseActivityUtils.setTitleText(this, R.string.create_list);
        }
    }

    private void showLoading() {
        // Not cancelable, so it stays up until hideLoading.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request started from the next button; the chosen recipients arrive under
        // "ItemsSelected".
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                List<IRecipient> selectedRecipients = BaseActivityUtils.getRecipientsFromIntent(data, "ItemsSelected");
                saveLocalList(selectedRecipients);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped image becomes the pending avatar and is shown in the icon; it is stored
            // only when the list is saved.
            try {
                Log.i("BaseActivity", "received UCrop result");
                if (resultCode == Activity.RESULT_OK) {
                    QliqUser myContact = QliqUserDAO.getMyUser();
                    // Without a current user the crop result is dropped.
                    if (myContact == null) {
                        return;
                    }
                    photoFileUriHolder = UCrop.getOutput(data);
                    Picasso.with(this).load(photoFileUriHolder).into(mGroupIcon);
                }
            } catch (Throwable e) {
                Log.e("UCrop error: ", e.toString());
            }
            // Crop results return here without calling super.
            return;
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            try {
                if (data != null && data.getData() != null) {
                    photoFileUriHolder = data.getData();
                }
                if (photoFileUriHolder != null) {
                    File photoDestFile = MediaFilesManager.INSTANCE.getNewPhotoFile(this);
                    Uri newPhotoFileUri = Uri.fromFile(photoDestFile);
                    UCrop.of(photoFileUriHolder, newPhotoFileUri)
                            .start(CreateNewLocalListActivity.this);
                } else {
                    Log.e("BaseActivity", "Invalid uri");
                }

            } catch (Throwable tr) {
                Log.e("BaseActivity", "Unable to pick an image", tr);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_group_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setTitle();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_button) {
            // Counts as empty when the text is null or only whitespace.
            boolean isNameEmpty = !(mGroupName.getText() != null && !TextUtils.isEmpty(getGroupName()));
            if (isNameEmpty) {
                UIUtils.showMessage(CreateNewLocalListActivity.this, null, getString(R.string.empty_list_name));
                return true;
            }
            KeyboardListener.hideVirtualKeyboard(this);
            KeyboardListener.hideSoftInput(CreateNewLocalListActivity.this, findViewById(R.id.local_list_text));
            // Name and type must be set before the group is handed to the selection screen.
            mContactGroup.name = mGroupName.getText().toString().trim();
            mContactGroup.type = ContactGroup.ContactGroupType.LocalList;

            startActivityForResult(ContactsSelectedListActivity.createStartActivityIntent(this,
                    mContactGroup, null,null,
                    getString(R.string.chat_message_action_save),""), 10);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate under the same keys.
        if (photoFileUriHolder != null) {
            outState.putParcelable(EXTRA_TYPE_AVATAR, photoFileUriHolder);
        }
        outState.putSerializable(ITEM_EXTRA, mContactGroup);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unhandled here.
        return false;
    }
}
