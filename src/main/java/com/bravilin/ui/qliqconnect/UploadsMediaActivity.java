/*
 * Shows a paged list of media uploads for one share type (EMR, QliqStor or fax). When launched
 * with a file, a patient or media files, it first starts a new upload. Static factories put extras
 * that handleIntent copies into fields. onCreate then builds the list, subscribes to upload
 * events, registers two local receivers, settles on a QliqStor and calls startUploading, which
 * picks one upload method. Callbacks report each outcome by broadcasting QLIQ_ACTION_UPLOAD_MEDIA,
 * which mUploadListener shows as a message, while upload events invalidate the paged data source;
 * onDestroy unsubscribes and marks pending callbacks cancelled.
 */
package com.bravilin.ui.qliqconnect;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.qx.web.BaseWebService;
import com.bravilin.qx.web.ExportConversation;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.qx.web.MediaFileUploadDao;
import com.bravilin.qx.web.MediaFileUploadNotifier;
import com.bravilin.qx.web.MediaFileUploadSubscriber;
import com.bravilin.qx.web.QliqStorClient;
import com.bravilin.qx.web.QliqStorPerGroupVector;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.qx.web.StringSet;
import com.bravilin.qx.web.UploadToEmrWebService;
import com.bravilin.qx.web.UploadToQliqStorTask;
import com.bravilin.qx.web.UploadToQliqStorWebService;
import com.bravilin.repository.MediaUploadsDataSource;
import com.bravilin.repository.MediaUploadsDataSourceFactory;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.services.qliqconnect.PushMessageToQliqStorHelper;
import com.bravilin.ui.qliqconnect.adapters.MediaFileUploadAdapter;
import com.bravilin.ui.qliqconnect.fax.JavaFaxContact;
import com.bravilin.ui.qliqconnect.media.MediaUploadsViewModel;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.ImportFilesManager;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.widget.DividerItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

/**
 * The fields are filled once from the launching intent, and the upload methods read them instead
 * of taking parameters, so their values at call time decide what is uploaded.
 */
public class UploadsMediaActivity extends QxActivity {

    /**
     * Action broadcast by both result callbacks once an upload request finishes, with its message
     * in EXTRA_MEDIA_ERROR; mUploadListener receives it.
     */
    public static final String QLIQ_ACTION_UPLOAD_MEDIA = "qliq.action.media.upload";
    /**
     * Action whose EXTRA_MEDIA_ID names a stored upload to retry; mReUploadListener handles it and
     * ignores ids of zero or below.
     */
    public static final String QLIQ_ACTION_REUPLOAD_MEDIA = "qliq.action.media.reupload";
    /**
     * When true, pressing back also opens MainActivity on its media tab; of the factories here
     * only createFaxIntent sets it.
     */
    public static final String EXTRA_BACK_TO_MEDIA = "EXTRA_BACK_TO_MEDIA";
    public static final String EXTRA_MEDIA_ID = "EXTRA_MEDIA_ID";
    public static final String EXTRA_MESSAGES = "EXTRA_MESSAGES";
    public static final String EXTRA_CONVERSATION_UUID = "EXTRA_CONVERSATION_UUID";
    public static final String EXTRA_DECRYPTED_PATH = "EXTRA_DECRYPTED_PATH";
    public static final String EXTRA_EMR_SOURCE = "EXTRA_EMR_SOURCE";
    public static final String EXTRA_EMR_PATIENT = "EXTRA_EMR_PATIENT";
    public static final String EXTRA_MEDIA_FILES_LIST = "EXTRA_MEDIA_FILES_LIST";
    /**
     * Holds the result text for QLIQ_ACTION_UPLOAD_MEDIA, and that includes the success text, not
     * only errors.
     */
    public static final String EXTRA_MEDIA_ERROR = "EXTRA_MEDIA_ERROR";
    /**
     * Stored as the enum's String.valueOf form and compared in that same form in handleIntent.
     */
    public static final String EXTRA_SHARE_TYPE = "EXTRA_SHARE_TYPE";
    public static final String EXTRA_MEDIA_DISPLAY_NAME = "EXTRA_MEDIA_DISPLAY_NAME";
    public static final String EXTRA_FAX_CONTACT = "EXTRA_FAX_CONTACT";
    public static final String EXTRA_FAX_SUBJECT = "EXTRA_FAX_SUBJECT";
    public static final String EXTRA_TAG = "EXTRA_TAG";
    public static final String TAG = UploadsMediaActivity.class.getSimpleName();

    /**
     * One instance, created lazily, serves every QliqStor upload, fax upload and re-upload started
     * by this activity.
     */
    private MyUploadToQliqStorResultCallback mUploadToQliqStorCallback;
    /**
     * Created lazily by the EMR upload methods; its Handler binds to the looper of the thread that
     * creates it.
     */
    private MyUploadToEmrResultCallback mUploadToEmrCallback;
    private ArrayList<String> messagedIds;
    private String mConversationUuid;
    private String mMediaDecryptedPath;
    private String mMediaFileDisplayName;
    private ArrayList<MediaFile> mediaFiles;
    private UploadToEmrActivity.JavaEmrSource mEmrSource;
    private UploadToEmrActivity.JavaPatient mPatient;
    private String mFaxSubject;
    private JavaFaxContact mFaxContact;
    private String mTag;
    /**
     * Stays null when the intent carries no recognised share type; in that case no title is set.
     */
    private MediaFileUpload.ShareType mShareType;

    private RecyclerView mListView;
    private MediaFileUploadAdapter mListAdapter;
    /**
     * Target QliqStor for uploads that carry none of their own. onCreate sets it from the client's
     * default, and the user's pick in the selection dialog replaces it.
     */
    private String qliqStorQliqId;

    /**
     * The patient and source are always put, while the conversation, message ids and path are put
     * only when non-null. startUploading later uses the display name to choose between a
     * single-file upload and a whole-conversation upload.
     */
    public static Intent createEmrIntent(Context context, UploadToEmrActivity.JavaEmrSource emrSource, UploadToEmrActivity.JavaPatient patient, String conversationUuid, String decryptedPath, String displayName, ArrayList<String> messagedIds) {
        Intent intent = new Intent(context, UploadsMediaActivity.class);
        intent.putExtra(EXTRA_EMR_SOURCE, emrSource);
        intent.putExtra(EXTRA_EMR_PATIENT, patient);
        if(null != conversationUuid) {
            intent.putExtra(EXTRA_CONVERSATION_UUID, conversationUuid);
        }
        if(null != messagedIds) {
            intent.putStringArrayListExtra(EXTRA_MESSAGES, messagedIds);
        }
        if(null != decryptedPath) {
            intent.putExtra(EXTRA_DECRYPTED_PATH, decryptedPath);
        }
        intent.putExtra(EXTRA_MEDIA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_SHARE_TYPE, String.valueOf(MediaFileUpload.ShareType.Emr));
        return intent;
    }

    /**
     * With a null path nothing is put for upload, so the activity only lists fax uploads.
     * EXTRA_BACK_TO_MEDIA makes back return to MainActivity's media tab.
     */
    public static Intent createFaxIntent(Context context, String decryptedPath, JavaFaxContact contact, String faxSubject) {
        Intent intent = new Intent(context, UploadsMediaActivity.class);
        if(null != decryptedPath) {
            intent.putExtra(EXTRA_DECRYPTED_PATH, decryptedPath);
        }
        if(!TextUtils.isEmpty(faxSubject)) {
            intent.putExtra(EXTRA_FAX_SUBJECT, faxSubject);
        }
        intent.putExtra(EXTRA_SHARE_TYPE, String.valueOf(MediaFileUpload.ShareType.Fax));
        intent.putExtra(EXTRA_FAX_CONTACT, contact);
        intent.putExtra(EXTRA_BACK_TO_MEDIA, true);
        return intent;
    }

    /**
     * Carries only the share type, so isNeedUploading is false and the activity just lists
     * existing uploads of that type.
     */
    public static Intent createIntent(Context context, MediaFileUpload.ShareType shareType) {
        Intent intent = new Intent(context, UploadsMediaActivity.class);
        intent.putExtra(EXTRA_SHARE_TYPE, String.valueOf(shareType));
        return intent;
    }

    public static Intent createQliqStorIntent(Context context, String decryptedPath, String displayName) {
        Intent intent = new Intent(context, UploadsMediaActivity.class);
        if(null != decryptedPath) {
            intent.putExtra(EXTRA_DECRYPTED_PATH, decryptedPath);
        }
        if(null != displayName) {
            intent.putExtra(EXTRA_MEDIA_DISPLAY_NAME, displayName);
        }
        intent.putExtra(EXTRA_SHARE_TYPE, String.valueOf(MediaFileUpload.ShareType.QliqStor));
        return intent;
    }

    /**
     * A null or empty list is not put, which leaves nothing to upload. With three files, for
     * example, the log reads "Start uploading of 3 to QliqStor" and each file later becomes its
     * own upload.
     */
    public static Intent createQliqStorIntent(Context context, ArrayList<MediaFile> mediaFilesList) {
        Intent intent = new Intent(context, UploadsMediaActivity.class);
        if(null != mediaFilesList && mediaFilesList.size() > 0) {
            Log.i(TAG, "Start uploading of " + mediaFilesList.size() + " to QliqStor", new Object[0]);
            intent.putExtra(EXTRA_MEDIA_FILES_LIST, mediaFilesList);
        }
        intent.putExtra(EXTRA_SHARE_TYPE, String.valueOf(MediaFileUpload.ShareType.QliqStor));
        return intent;
    }

    /**
     * Subscribed to MediaFileUploadNotifier in onCreate and unsubscribed in onDestroy, which then
     * sets it back to null.
     */
    private MyMediaFileUploadSubscriber myUploadListener;

    /**
     * Looks up the conversation's contact and takes the first QliqStor the set's iterator returns.
     * If the conversation is missing, it has no stors, or the chosen id is empty, the activity's
     * selected QliqStor is used instead.
     */
    private String getQliqStorForConversationUuid(String conversationUuid) {
        Conversation conversation = ConversationDAO.getConversationWithUuid(conversationUuid);
        Set<QliqUser> stors;
        String qliqStorForUuid = conversation == null ? null :
                ((stors = PushMessageToQliqStorHelper.qliqStorsForQliqId(conversation.contactQliqId)) != null &&
                        !stors.isEmpty() ? stors.iterator().next().qliqId : null);
        if(TextUtils.isEmpty(qliqStorForUuid)) {
            qliqStorForUuid = getDefaultQliqStorForEmr();
        }
        return qliqStorForUuid;
    }

    /**
     * Copies each extra into its field, and absent extras leave fields null. A share type string
     * that matches none of the three values leaves mShareType unchanged.
     */
    private void handleIntent(Intent intent) {
        String shareType = intent.getStringExtra(EXTRA_SHARE_TYPE);
        if (String.valueOf(MediaFileUpload.ShareType.Emr).equals(shareType)) {
            this.mShareType = MediaFileUpload.ShareType.Emr;
        } else if (String.valueOf(MediaFileUpload.ShareType.QliqStor).equals(shareType)) {
            this.mShareType = MediaFileUpload.ShareType.QliqStor;
        } else if(String.valueOf(MediaFileUpload.ShareType.Fax).equals(shareType)) {
            this.mShareType = MediaFileUpload.ShareType.Fax;
        }
        // Unchecked cast; createQliqStorIntent puts the list as a Serializable ArrayList.
        mediaFiles = (ArrayList<MediaFile>)intent.getSerializableExtra(EXTRA_MEDIA_FILES_LIST);
        mMediaDecryptedPath = intent.getStringExtra(EXTRA_DECRYPTED_PATH);
        mConversationUuid = intent.getStringExtra(EXTRA_CONVERSATION_UUID);
        messagedIds = intent.getStringArrayListExtra(EXTRA_MESSAGES);
        mMediaFileDisplayName = intent.getStringExtra(EXTRA_MEDIA_DISPLAY_NAME);
        mEmrSource = (UploadToEmrActivity.JavaEmrSource)intent.getSerializableExtra(EXTRA_EMR_SOURCE);
        mPatient = (UploadToEmrActivity.JavaPatient)intent.getSerializableExtra(EXTRA_EMR_PATIENT);
        mFaxSubject = intent.getStringExtra(EXTRA_FAX_SUBJECT);
        mFaxContact = (JavaFaxContact)intent.getSerializableExtra(EXTRA_FAX_CONTACT);
        mTag = intent.getStringExtra(EXTRA_TAG);
    }

    /**
     * Must run after handleIntent, because the data source factory is built from mShareType.
     */
    private void initList() {
        mListView = findViewById(R.id.feed_list);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        mListView.addItemDecoration(dividerItemDecoration);
        // Tapping a row opens AttachmentViewerActivity for that upload's database id. Nothing
        // happens when the activity is no longer in a valid state, and any failure is only logged.
        mListAdapter = new MediaFileUploadAdapter(this, (upload -> {
            try {
                if(BaseActivityUtils.hasInValidState(this)) {
                    return;
                }
                Intent myIntent = new Intent(this, AttachmentViewerActivity.class);
                myIntent.putExtra("TITLE", this.getString(R.string.media_viewer));
                myIntent.putExtra("MEDIA_UPLOAD_ID", upload.databaseId);
                myIntent.putExtra(EXTRA_SHARE_TYPE, mShareType.toString());
                startActivity(myIntent);
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot determine attachment's path from item : " + upload.databaseId, new Object[0]);
            }
        }));
        mListView.setAdapter(mListAdapter);
        //setupPagedList
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T)new MediaUploadsViewModel(new MediaUploadsDataSourceFactory(mShareType));
            }
        }).get(MediaUploadsViewModel.class);
        //subscribe to list observer
        mViewModel.feedList.observe(this, pagedList -> mListAdapter.submitList(pagedList));
        //subscribe to state observer for loading item
        mViewModel.networkState.observe(this, networkState -> mListAdapter.setNetworkState(networkState));
    }

    /**
     * MyMediaFileUploadSubscriber reads this to reach the current data source.
     */
    MediaUploadsViewModel mViewModel;

    /**
     * True when there is a file path or a patient, or a non-empty media list. This decides whether
     * onCreate starts an upload or only lists existing ones.
     */
    private boolean isNeedUploading() {
        if (mMediaDecryptedPath != null || mPatient != null) {
            return true;
        } else if(mediaFiles != null && mediaFiles.size() > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retries only uploads marked failed. It encrypts with the public key of the QliqStor stored
     * on the upload record. Any throwable is shown as a message.
     */
    private void reUploadMedia(int mediaId) {
        try {
            MediaFileUpload mediaFile = MediaFileUploadDao.selectOneWithId(mediaId);
            if (mediaFile.isFailed()) {
                String publicKey = SipContactDAO.getPublicKeyForQliqId(mediaFile.getQliqStorQliqId());
                if (mUploadToQliqStorCallback == null) {
                    mUploadToQliqStorCallback = new MyUploadToQliqStorResultCallback();
                }
                // Ownership of the callback is released while the task holds it, and
                // onRequestFinished takes it back.
                mUploadToQliqStorCallback.getTaskAndPassOwnershipToCpp().reupload(mediaFile, publicKey, mUploadToQliqStorCallback);
            }
        } catch (Throwable ex) {
            UIUtils.showMessage(this, null, ex.getMessage());
        }
    }

    /**
     * Lets the user pick a QliqStor from QliqStorClient.qliqStors(). If the list is empty, it
     * shows the no-default message and finishes the activity once the message is dismissed.
     */
    private void showMultipleQliqSTORsAlert() {
        QliqStorPerGroupVector storsPerGroup = QliqStorClient.qliqStors();
        if (storsPerGroup.size() == 0) {
            String message = getString(R.string.qliq_stor_no_default);
            UIUtils.showMessage(this, null, message, R.string.ok, -1, (dialog, which) -> finish());
            return;
        }
        View qliqstorLayout = LayoutInflater.from(this).inflate(R.layout.select_qliqstor, null);
        final SwitchCompat saveAsDefaultSwitch = (SwitchCompat) qliqstorLayout.findViewById(R.id.save_as_default_qliqstor);
        final Spinner qliqStorList = (Spinner) qliqstorLayout.findViewById(R.id.stor_list);

        // The spinner is filled from the same vector that the Save handler indexes into.
        setQliqStorSpinnerValue(qliqStorList, storsPerGroup);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(qliqstorLayout)
            .setPositiveButton(R.string.save, (dialog, which) -> {
                // The spinner position is used directly as an index into storsPerGroup. With
                // nothing selected, the dialog closes without uploading.
                int index = qliqStorList.getSelectedItemPosition();
                if(index != AdapterView.INVALID_POSITION) {
                    QliqStorClient.QliqStorPerGroup qliqStor = storsPerGroup.get(index);
                    if(saveAsDefaultSwitch.isChecked()) {
                        Log.i(TAG, "User selected new default qliqStor: " + qliqStor.getQliqStorQliqId() + " (group: " + qliqStor.getGroupQliqId() + ")", new Object[0]);
                        QliqStorClient.setDefaultQliqStor(qliqStor);
                    }
                    // The pick becomes qliqStorQliqId, and every upload path without its own
                    // target reads it through getDefaultQliqStorForEmr.
                    qliqStorQliqId = qliqStor.getQliqStorQliqId();
                    startUploading();
                }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                // Cancel finishes this screen and opens QliqSignActivity when there was something
                // to upload.
                if(isNeedUploading()) {
                    finish();
                    startActivity(new Intent(UploadsMediaActivity.this, QliqSignActivity.class));
                }
            });
        UIUtils.showDialog(this, builder);
    }

    /**
     * The checks run in a fixed order: a patient wins over a file path, and a path wins over a
     * media list. With a patient, a non-empty display name means one file goes to EMR, otherwise
     * the conversation does. A path is sent as a fax only when the share type is Fax.
     */
    private void startUploading() {
        if (mPatient != null) {
            if (!TextUtils.isEmpty(mMediaFileDisplayName)) {
                uploadFileToEmrForPatient();
            } else {
                uploadConversationToEmr();
            }
        } else if (mMediaDecryptedPath != null) {
            if(mShareType == MediaFileUpload.ShareType.Fax) {
                uploadFax();
            } else {
                uploadFileToQliqStor();
            }
        } else if (mediaFiles != null && mediaFiles.size() > 0) {
            uploadMediaFilesToQliqStor();
        }

    }
    /**
     * Upload the conversation (optionally limited to the selected messages) to emr for the patient
     */
    private void uploadConversationToEmr() {
        if (mUploadToEmrCallback == null) {
            mUploadToEmrCallback = new MyUploadToEmrResultCallback(new Handler());
        }
        // uploadParamsForPatient throws a RuntimeException when the patient has neither uuid nor
        // hl7Id, so no request starts in that case.
        UploadToQliqStorWebService.UploadParams uploadParams = uploadParamsForPatient();
        ExportConversation.ConversationMessageList exportParam = new ExportConversation.ConversationMessageList();
        exportParam.setConversationUuid(mConversationUuid);
        if(null != messagedIds) {
            for (String uuid : messagedIds) {
                exportParam.getMessageUuids().add(uuid);
            }
        }

        // The key belongs to the QliqStor in uploadParams, which is the EMR source's own qliqId
        // when it has one.
        String publicKey = SipContactDAO.getPublicKeyForQliqId(uploadParams.getQliqStorQliqId());
        mUploadToEmrCallback.getTaskAndPassOwnershipToCpp().uploadConversation(uploadParams, exportParam, publicKey, mUploadToEmrCallback);
    }

    /**
     * Sends the decrypted file through the selected QliqStor with a fax target built from
     * mFaxContact and mFaxSubject, and passes a null thumbnail. Any throwable is shown as a
     * message.
     */
    private void uploadFax() {
        try {
            if (mUploadToQliqStorCallback == null) {
                mUploadToQliqStorCallback = new MyUploadToQliqStorResultCallback();
            }
            UploadToQliqStorWebService.UploadParams uploadParams = new UploadToQliqStorWebService.UploadParams();
            // Each upload gets a fresh random uuid.
            uploadParams.setUploadUuid(UUID.randomUUID().toString());
            uploadParams.setQliqStorQliqId(getDefaultQliqStorForEmr());
            UploadToQliqStorWebService.UploadParams.FaxTarget faxTarget = mFaxContact.toFaxTarget();
            faxTarget.setSubject(mFaxSubject);
            uploadParams.setFax(faxTarget);
            String filePath = mMediaDecryptedPath;
            String filePublicKey = SipContactDAO.getPublicKeyForQliqId(uploadParams.getQliqStorQliqId());
            String ext = UriPathUtils.getExtension(mMediaDecryptedPath);
            // Without a given name, one is built from the current time and the file's extension.
            // For example, a path ending ".pdf" gets a 15-character "yyyyMMdd_HHmmss" stamp
            // followed by ".pdf". The result is also stored in the field.
            if (TextUtils.isEmpty(mMediaFileDisplayName)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                mMediaFileDisplayName = sdf.format(new Date()) + "." + ext;
            }
            mUploadToQliqStorCallback.getTaskAndPassOwnershipToCpp().uploadFile(uploadParams, filePath, mMediaFileDisplayName, null, filePublicKey, mUploadToQliqStorCallback);
        } catch (Throwable ex) {
            UIUtils.showMessage(this, null, ex.getMessage());
        }
    }

    /**
     * Upload raw file to emr for specific patient
     */
    private void uploadFileToEmrForPatient() {
        if (mUploadToEmrCallback == null) {
            mUploadToEmrCallback = new MyUploadToEmrResultCallback(new Handler());
        }
        UploadToQliqStorWebService.UploadParams uploadParams = uploadParamsForPatient();
        String filePath = mMediaDecryptedPath;
        // A null name becomes empty; startUploading only comes here when the name is non-empty.
        String displayName = (mMediaFileDisplayName == null) ? "" : mMediaFileDisplayName;
        // The EMR source's own public key takes precedence, and the QliqStor's key is looked up
        // only when the source has none.
        String filePublicKey = TextUtils.isEmpty(mEmrSource.publicKey) ? SipContactDAO.getPublicKeyForQliqId(uploadParams.getQliqStorQliqId()) : mEmrSource.publicKey;

        String ext = UriPathUtils.getExtension(mMediaDecryptedPath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The upload starts inside the thumbnail callback, so it begins only after
        // getStringThumbnail delivers the Base64 thumbnail. The callback uses captured locals for
        // the path, name and key.
        ImportFilesManager.INSTANCE.getStringThumbnail(this, mMediaDecryptedPath, mimeType, displayName, (thumbnailBase64) -> {
            mUploadToEmrCallback.getTaskAndPassOwnershipToCpp().uploadFile(uploadParams, filePath, displayName, thumbnailBase64, filePublicKey, mUploadToEmrCallback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Uploads mMediaDecryptedPath to the selected QliqStor with a fresh uuid, an optional tag,
     * that QliqStor's public key and a generated thumbnail. It reads the path and name fields, so
     * uploadMediaFilesToQliqStor sets them before each call.
     */
    private void uploadFileToQliqStor() {
        try {
            Log.i(TAG, "Uploading file to QliqStor: " + mMediaDecryptedPath + " file exists: " + (new File(mMediaDecryptedPath).exists()), new Object[0]);
            if (mUploadToQliqStorCallback == null) {
                mUploadToQliqStorCallback = new MyUploadToQliqStorResultCallback();
            }
            UploadToQliqStorWebService.UploadParams uploadParams = new UploadToQliqStorWebService.UploadParams();
            uploadParams.setUploadUuid(UUID.randomUUID().toString());
            uploadParams.setQliqStorQliqId(getDefaultQliqStorForEmr());
            String tag = mTag;
            // An explicit EXTRA_TAG wins; the default tag applies only when none was given.
            if(TextUtils.isEmpty(tag) && mMediaDecryptedPath != null && mMediaDecryptedPath.endsWith(".yml")) {
                // yml files are tagged as barcode uploads
                tag = "barcode";
            }
            // When there is no tag at all, no tag set is attached.
            if(!TextUtils.isEmpty(tag)) {
                StringSet tags = new StringSet();
                tags.add(tag);
                uploadParams.setTags(tags);
            }
            String filePath = mMediaDecryptedPath;
            String filePublicKey = SipContactDAO.getPublicKeyForQliqId(uploadParams.getQliqStorQliqId());
            String ext = UriPathUtils.getExtension(mMediaDecryptedPath);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (TextUtils.isEmpty(mMediaFileDisplayName)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                mMediaFileDisplayName = sdf.format(new Date()) + "." + ext;
            }

            // Copied into locals so the callback keeps this file's values after
            // uploadMediaFilesToQliqStor moves the fields on to the next file.
            String displayName = mMediaFileDisplayName;
            ImportFilesManager.INSTANCE.getStringThumbnail(this, filePath, mimeType, displayName, (thumbnailBase64) -> {
                mUploadToQliqStorCallback.getTaskAndPassOwnershipToCpp().uploadFile(uploadParams, filePath, displayName, thumbnailBase64, filePublicKey, mUploadToQliqStorCallback);
                return Unit.INSTANCE;
            });
        } catch (Throwable e) {
            UIUtils.showMessage(this, null, e.getMessage());
            Log.e(TAG, "Error while uploading file to QliqStor: " + e.toString(), new Object[0]);
        }
    }

    /**
     * Each file becomes a separate request through uploadFileToQliqStor, and all of them share
     * mUploadToQliqStorCallback. After the loop, the fields hold the last file's path and name.
     */
    private void uploadMediaFilesToQliqStor() {
        for(MediaFile file : mediaFiles) {
            mMediaDecryptedPath = file.filePath;
            File f = new File(file.filePath);
            // The display name is the bare file name; for example, "/a/b/scan.jpg" becomes
            // "scan.jpg".
            mMediaFileDisplayName = f.getName();
            uploadFileToQliqStor();
        }
    }

    /**
     * Builds params with a new uuid and a "patient" EMR target from mPatient's uuid, hl7Id and
     * name, each set only when non-empty. At least one of uuid and hl7Id is required, or a
     * RuntimeException is thrown.
     */
    private UploadToQliqStorWebService.UploadParams uploadParamsForPatient() {
        UploadToQliqStorWebService.UploadParams uploadParams = new UploadToQliqStorWebService.UploadParams();
        uploadParams.setUploadUuid(UUID.randomUUID().toString());
        //setup emr target
        UploadToQliqStorWebService.UploadParams.EmrTarget emrTarget = new UploadToQliqStorWebService.UploadParams.EmrTarget();
        emrTarget.setType("patient");

        if (TextUtils.isEmpty(mPatient.uuid) && TextUtils.isEmpty(mPatient.hl7Id)) {
            throw new RuntimeException("Both patient uuid and hl7id are empty");
        }
        if (!TextUtils.isEmpty(mPatient.uuid)) {
            emrTarget.setUuid(mPatient.uuid);
        }
        if (!TextUtils.isEmpty(mPatient.hl7Id)) {
            emrTarget.setHl7Id(mPatient.hl7Id);
        }
        if (!TextUtils.isEmpty(mPatient.displayName)) {
            emrTarget.setName(mPatient.displayName);
        }
        //set emr target to uploadParams
        uploadParams.setEmr(emrTarget);

        //setup qliqStor
        if (!TextUtils.isEmpty(mEmrSource.qliqId)) {
            // The EMR source's own qliqId and device uuid win. Otherwise the activity's selected
            // QliqStor is used, without a device uuid.
            uploadParams.setQliqStorQliqId(mEmrSource.qliqId);
            uploadParams.setQliqStorDeviceUuid(mEmrSource.deviceUuid);
        } else {
            uploadParams.setQliqStorQliqId(getDefaultQliqStorForEmr());
        }
        return uploadParams;
    }

    /**
     * Returns whichever QliqStor onCreate or the selection dialog stored, and it is used for every
     * upload type, not only EMR.
     */
    public String getDefaultQliqStorForEmr() {
        return qliqStorQliqId;
    }

    @Override
    public void onBackPressed() {
        // Normal back handling runs first. Then, for intents with EXTRA_BACK_TO_MEDIA,
        // MainActivity is opened with its static flag set so it selects the media tab.
        super.onBackPressed();
        boolean goBackToMediaTab = getIntent().getBooleanExtra(EXTRA_BACK_TO_MEDIA, false);
        if(goBackToMediaTab) {
            Intent intent = new Intent(this, MainActivity.class);
            MainActivity.sSelectMediaTab = true;
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity in super.onCreate, no layout, receivers
        // or uploads are set up.
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.upload_to_qliq_stor);
        setToolbar();
        // Created before any receiver or callback can call hideProgress on it.
        mProgressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Must run before setTitleText and initList, which both read mShareType.
            handleIntent(intent);
        }
        setTitleText();
        initList();
        // The subscriber is created and subscribed only once. A null notifier instance leaves it
        // unsubscribed.
        if (myUploadListener == null) {
            myUploadListener = new MyMediaFileUploadSubscriber();
            MediaFileUploadNotifier instance = MediaFileUploadNotifier.instance();
            if(null != instance) {
                instance.subscribe(myUploadListener);
            }
        }
        // Registered before any upload starts, so the first result broadcast can reach this
        // activity.
        QliqApplication.registerLocalReceiver(mUploadListener, new IntentFilter(QLIQ_ACTION_UPLOAD_MEDIA));
        QliqApplication.registerLocalReceiver(mReUploadListener, new IntentFilter(QLIQ_ACTION_REUPLOAD_MEDIA));
        // Read before the selection decision is made; if the dialog is shown, the user's pick
        // replaces it.
        qliqStorQliqId = QliqStorClient.defaultQliqStor().getQliqStorQliqId();
        if(isNeedUploading()) {
            // When QliqStorClient asks for a selection, uploading waits for the dialog's Save.
            // Otherwise an empty default shows a message and then finishes, and a set default
            // uploads at once.
            if(QliqStorClient.shouldShowQliqStorSelectionDialog()) {
                showMultipleQliqSTORsAlert();
            } else {
                // Select Default QliqStor
                if(TextUtils.isEmpty(qliqStorQliqId)) {
                    String msg = getString(R.string.qliq_stor_no_default);
                    UIUtils.showMessage(this, null, msg, R.string.ok, -1, (dialog, which) -> finish());
                } else {
                    startUploading();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are only flagged as cancelled, so their requests may still finish, but
        // the flag stops them from broadcasting results.
        super.onDestroy();
        if (myUploadListener != null) {
            MediaFileUploadNotifier instance = MediaFileUploadNotifier.instance();
            if(null != instance) {
                instance.unsubscribe(myUploadListener);
            }
            myUploadListener = null;
        }
        if (mUploadToQliqStorCallback != null) {
            mUploadToQliqStorCallback.cancel();
        }
        if (mUploadToEmrCallback != null) {
            mUploadToEmrCallback.cancel();
        }
        QliqApplication.unregisterLocalReceiver(mUploadListener);
        QliqApplication.unregisterLocalReceiver(mReUploadListener);
    }

    /**
     * Posted to the RecyclerView so it runs after pending layout; stopScroll ends any ongoing
     * fling before the smooth scroll starts.
     */
    public void scrollToPos(final int pos) {
        Log.i(TAG, "scrollToPos: " + pos, new Object[0]);
        mListView.post(() -> {
            mListView.stopScroll();
            mListView.smoothScrollToPosition(pos);
        });
    }

    /**
     * Retries the upload named in a QLIQ_ACTION_REUPLOAD_MEDIA broadcast; errors are only printed.
     */
    private final BroadcastReceiver mReUploadListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null == intent) {
                return;
            }
            try {
                String action = intent.getAction();
                if (QLIQ_ACTION_REUPLOAD_MEDIA.equals(action)) {
                    // A missing id defaults to 0, which the check below rejects.
                    int id = intent.getIntExtra(EXTRA_MEDIA_ID, 0);
                    if (id > 0) {
                        reUploadMedia(id);
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Hides the progress dialog, shows the broadcast result message and scrolls to the top of the
     * list.
     */
    private final BroadcastReceiver mUploadListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null == intent) {
                return;
            }
            // When the activity was started with a media list, result broadcasts are ignored, so a
            // batch shows no per-file dialogs.
            if(mediaFiles != null) return;
            UIUtils.hideProgress(mProgressDialog);
            UIUtils.showMessage(UploadsMediaActivity.this, null, intent.getStringExtra(EXTRA_MEDIA_ERROR));
            // Position 0 is the first row.
            int len = 0;
            scrollToPos(len);
        }
    };

    //Delegates---------------------------------------------------------------------------------------------------------------------------
    private class MyMediaFileUploadSubscriber extends MediaFileUploadSubscriber {

        @Override
        public void onMediaFileUploadEvent(MediaFileUploadSubscriber.Event event, final int id) {
            Log.i(TAG, "Upload event: " + event + ", id: " + id, new Object[0]);
            new Handler(Looper.getMainLooper()).post(() -> {
                MediaUploadsDataSource dataSource = (MediaUploadsDataSource) mViewModel.dataSource.getValue();
                // The data source LiveData may hold no value yet, and a null is skipped.
                if(null != dataSource) {
                    dataSource.invalidate();
                }
            });
        }
    }

    /**
     * Static and tied to the application rather than the activity, so a late result never touches
     * a destroyed activity. Ownership is released when getTaskAndPassOwnershipToCpp is called and
     * taken back when the request finishes.
     */
    private static class MyUploadToQliqStorResultCallback extends BaseWebService.RequestListener {
        private UploadToQliqStorTask mUploadToQliqStorTask;
        /**
         * Set by cancel from the activity's onDestroy; it suppresses the result broadcast.
         */
        private boolean mIsCancelled;

        MyUploadToQliqStorResultCallback() {
            super();
            mIsCancelled = false;
            mUploadToQliqStorTask = new UploadToQliqStorTask();
        }

        private void takeOwnershipFromCpp() {
            this.swigTakeOwnership();
        }

        public void cancel() {
            mIsCancelled = true;
        }

        /**
         * Releases ownership before handing out the task, which stays alive while a request holds
         * it. The same task object is returned on every call.
         */
        UploadToQliqStorTask getTaskAndPassOwnershipToCpp() {
            this.swigReleaseOwnership();
            return mUploadToQliqStorTask;
        }

        @Override
        public void onRequestFinished(final QliqWebError error) {
            String msg = QliqApplication.getApp().getString(R.string.upload_failed);
            if (error.isError()) {
                boolean isConnected = NetworkUtils.hasInternetConnection(QliqApplication.getApp());
                if(!isConnected)
                    msg += QliqApplication.getApp().getString(R.string.no_internet);
                else
                    msg += error.toString();
            } else {
                msg = QliqApplication.getApp().getString(R.string.emr_uploaded);
            }
            if (!mIsCancelled) {
                Intent intent = new Intent(QLIQ_ACTION_UPLOAD_MEDIA);
                intent.putExtra(EXTRA_MEDIA_ERROR, msg);
                QliqApplication.sendLocalBroadcast(intent);
            }
            takeOwnershipFromCpp();
        }
    }

    /**
     * An inner class, because it hides the activity's progress dialog and uses its getString.
     * Results move to mHandler's thread before any of that work.
     */
    private class MyUploadToEmrResultCallback extends BaseWebService.RequestListener {
        private UploadToEmrWebService mUploadToEmrService;
        private UploadToQliqStorTask mUploadToEmrTask;
        private boolean mIsCancelled;
        private Handler mHandler;

        MyUploadToEmrResultCallback(Handler handler) {
            super();
            mIsCancelled = false;
            mHandler = handler;
        }

        private void runOnUiThread(QliqWebError error) {
            // The cancel flag is checked again because onDestroy may run between the post and this
            // call; ownership is taken back in both cases.
            if (!mIsCancelled) {
                UIUtils.hideProgress(mProgressDialog);
                String msg = error.isError() ? error.toString() : getString(R.string.emr_uploaded);
                Intent intent = new Intent(QLIQ_ACTION_UPLOAD_MEDIA);
                intent.putExtra(EXTRA_MEDIA_ERROR, msg);
                QliqApplication.sendLocalBroadcast(intent);
            }
            takeOwnershipFromCpp();
        }

        private void takeOwnershipFromCpp() {
            swigTakeOwnership();
        }

        public void cancel() {
            mIsCancelled = true;
        }

        /**
         * Creates one service lazily and, like the task getter, releases ownership on every call.
         */
        UploadToEmrWebService getServiceAndPassOwnershipToCpp() {
            swigReleaseOwnership();
            if (mUploadToEmrService == null) {
                mUploadToEmrService = new UploadToEmrWebService();
            }
            return mUploadToEmrService;
        }

        /**
         * Creates one task lazily and shares it across every EMR upload through this callback;
         * each call releases ownership.
         */
        UploadToQliqStorTask getTaskAndPassOwnershipToCpp() {
            swigReleaseOwnership();
            if (mUploadToEmrTask == null) {
                mUploadToEmrTask = new UploadToQliqStorTask();
            }
            return mUploadToEmrTask;
        }

        @Override
        public void onRequestFinished(final QliqWebError error) {
            // When cancelled, ownership is taken back directly without posting, since nothing will
            // be shown.
            if (!mIsCancelled) {
                mHandler.post(() -> runOnUiThread(error));
            } else {
                takeOwnershipFromCpp();
            }
        }
    }

    /**
     * Maps the share type to a title string. With an unknown type, id stays 0 and the current
     * title is left unchanged.
     */
    public void setTitleText(){
        int id = 0;
        if(mShareType == MediaFileUpload.ShareType.Emr) {
            id =  R.string.uploads_to_emr;
        } else if(mShareType == MediaFileUpload.ShareType.QliqStor) {
            id = R.string.uploads_to_qliq_stor;
        } else if(mShareType == MediaFileUpload.ShareType.Fax) {
            id = R.string.uploads_fax;
        }

        if(id != 0) {
            setTitleText(getString(id));
        }
    }

    @Override
    protected void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        if (toolbar == null) {
            return;
        }
        setToolBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(drawable);
        }
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

}
