/*
 * Lets the user choose fax recipients and a PDF, then hands both to the upload screen. The
 * launching intent carries either a stored media id, which is decrypted in the background, or an
 * already decrypted path. Either way the result lands in mMediaDecryptedPath, which onSendFax
 * reads. Recipients come back from ChooseFaxContactsActivity and are held as chips whose tags are
 * JavaFaxContact objects, so the chip group itself is the selection. Each resume also starts a fax
 * contacts web request whose callback changes native ownership around the call.
 */
package com.bravilin.ui.qliqconnect.fax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.selretix.qliqsign.QliqSign;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.databinding.ActivityQliqFaxBinding;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.qx.web.GetFaxContactsWebService;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.ui.qliqconnect.media.PdfFilesActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QliqFaxActivity extends BaseActivity {
    public final static String TAG = "QliqFaxActivity";
    public static final String EXTRA_MEDIA_ID = "EXTRA_MEDIA_ID";
    public static final String EXTRA_DECRYPTED_PATH = "EXTRA_DECRYPTED_PATH";

    private ActivityQliqFaxBinding binding;
    private long mMediaId;
    private String mMediaDecryptedPath;

    private MyGetFaxContactsWebServiceResultCallback mGetFaxContactsCallback;
    private DecryptMediaTask mDecryptMediaTask;

    /**
     * Supply either a media id greater than 0, which will be decrypted, or an already decrypted
     * file path. handleIntent prefers the id when both are given.
     */
    public static Intent createFaxIntent(Context ctx, long mediaId, String decriptedPath) {
        Intent intent = new Intent(ctx, QliqFaxActivity.class);
        intent.putExtra(EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(EXTRA_DECRYPTED_PATH, decriptedPath);
        return intent;
    }

    /**
     * Reads the recipients back from the chip views, in chip order. Each chip's tag is the
     * JavaFaxContact set when the chips were built for request 105. An empty group gives an empty
     * list.
     */
    private List<JavaFaxContact> getSelectedChipList() {
        List<JavaFaxContact> res = new ArrayList<>();
        if (binding.chipGroup.getChildCount() > 0) {
            for (int i = 0; i < binding.chipGroup.getChildCount(); ++i) {
                View v = binding.chipGroup.getChildAt(i);
                res.add((JavaFaxContact) v.getTag());
            }
        }
        return res;
    }

    /**
     * A missing id reads as 0 and a missing path as null, so an intent carrying neither changes no
     * view. The path field is overwritten from the intent first. With an id, the real path arrives
     * only when DecryptMediaTask finishes; with only a path, the PDF is shown at once.
     */
    private void handleIntent(Intent extraIntent) {
        Intent intent = extraIntent;
        if (intent != null) {
            mMediaId = intent.getLongExtra(EXTRA_MEDIA_ID, 0L);
            mMediaDecryptedPath = intent.getStringExtra(EXTRA_DECRYPTED_PATH);
            Log.i(TAG, "handleIntent: mMediaId=" + mMediaId + " , path=" + mMediaDecryptedPath);
            if (mMediaId > 0) {
                openMediaFile(mMediaId);
            }
            else if (!TextUtils.isEmpty(mMediaDecryptedPath)) {
                binding.pdfView.setVisibility(View.VISIBLE);
                binding.pdfView.pdfOpen(mMediaDecryptedPath, null, mProgressDialog);
                binding.pdfName.setVisibility(View.VISIBLE);
                binding.pdfName.setText((new File(mMediaDecryptedPath)).getName());
            }
        }

    }

    /**
     * The callback is created once and reused on later resumes. Before each call its Java
     * ownership is released to the native side so it stays alive while the request runs; run takes
     * it back.
     */
    private void loadFaxContactList() {
        if (mGetFaxContactsCallback == null) {
            mGetFaxContactsCallback = new MyGetFaxContactsWebServiceResultCallback();
        }
        mGetFaxContactsCallback.getServiceAndPassOwnershipToCpp().call(mGetFaxContactsCallback);
    }

    /**
     * Shows the chip group when it has chips and the hint otherwise. Call it after any chip is
     * added or removed.
     */
    private void updateChips() {
        int c = binding.chipGroup.getChildCount();
        boolean hasChip = c > 0;
        binding.chipGroup.setVisibility(hasChip ? View.VISIBLE : View.GONE);
        binding.chipsHint.setVisibility(hasChip ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the first selected id is opened. Ids arrive as strings; a non-numeric one makes
     * Long.valueOf throw, and the 1008 branch catches and logs that.
     */
    protected void handleOpenMediaFile(Intent data) {
        ArrayList<String> mediaIds = (ArrayList<String>) data.getSerializableExtra("MEDIA_ID");
        if (mediaIds != null && mediaIds.size() > 0) {
            openMediaFile(Long.valueOf(mediaIds.get(0)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1008 is the PDF picker started by onAttachDoc. Any failure while opening the chosen file
        // is logged, not passed on.
        if (requestCode == 1008) {
            try {
                if (!isFinishing()) {
                    if (resultCode == Activity.RESULT_OK) {
                        handleOpenMediaFile(data);
                    }
                  }
                } catch (Throwable e) {
                Log.e(TAG, e.toString());
                }
        }
        else if (requestCode == 1009) {
            // When a filled PDF comes back, an audit entry naming the current user is recorded for
            // that file. If there is no current user, nothing is recorded.
            if (resultCode == RESULT_OK) {
                String decryptMediaPath = data.getStringExtra("pdfFileName");
                Contact contact = QliqUserDAO.getMyUser();
                if (contact != null) {
                    QliqSign.getInstance().qliqsignAddAuditLog(this, decryptMediaPath,
                            2, new Date(), "Filled by "
                            + contact.firstName + " " + contact.lastName);
                }
            }
        }
        else if (requestCode == 105) {
            // The chooser returns the full selection, so existing chips are cleared and rebuilt
            // rather than added to. A cancelled chooser leaves the current chips as they are.
            if (resultCode == RESULT_OK) {
                binding.chipGroup.removeAllViews();

                ArrayList<JavaFaxContact> contacts = (ArrayList<JavaFaxContact>) data.getSerializableExtra("com.bravilin.extra.EXTRA_CONTACTS");
                if (contacts != null && contacts.size() > 0) {

                    for (JavaFaxContact contact : contacts) {
                        Chip chip = new Chip(this);
                        chip.setText(contact.displayName);
                        chip.setTextColor(ContextCompat.getColor(this, R.color.text_main_blue));
                        chip.setCloseIconVisible(true);
                        chip.setCloseIconTintResource(R.color.text_main_blue);
                        chip.setChipBackgroundColorResource(R.color.white);
                        chip.setClickable(true);
                        chip.setCheckable(false);

                        binding.chipGroup.addView(chip);
                        // Closing a chip removes it, and so its tagged contact, from the selection
                        // that getSelectedChipList reads.
                        chip.setOnCloseIconClickListener(v -> {
                            binding.chipGroup.removeView(chip);
                            updateChips();
                        });

                        chip.setTag(contact);
                    }

                }

                updateChips();
            }

        }
    }


    public void onAddNewFaxContact() {
        Intent intent = new Intent(this, ChooseFaxContactsActivity.class);
        // The cast holds because getSelectedChipList builds an ArrayList. The current selection is
        // sent only when it is non-empty, so the chooser can start from it.
        ArrayList<JavaFaxContact> selectedContacts = (ArrayList<JavaFaxContact>) getSelectedChipList();
        if (selectedContacts.size() > 0) {
            intent.putExtra("com.bravilin.extra.EXTRA_CONTACTS", selectedContacts);
        }
        startActivityForResult(intent, 105);
    }

    public void onAttachDoc() {
        // Static flag, cleared again in onDestroy.
        MainActivity.sSelectPDF = true;
        Intent intent = new Intent(this, PdfFilesActivity.class);
        intent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.sign_select_pdf));
        intent.putExtra("show_archive", false);
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 1008);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate QliqFaxActivity");
        super.onCreate(savedInstanceState);
        binding = ActivityQliqFaxBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setToolbar();
        setTitleText(getString(R.string.snap_fax));

        // Hides the soft keyboard 100 ms after posting instead of right away.
        binding.textMessage.postDelayed(() -> {
            KeyboardListener.hideSoftInput(QliqFaxActivity.this);
        }, 100);

        // handleIntent writes to the PDF views, so it must run after the binding is inflated.
        // updateChips then shows the hint for the empty selection.
        handleIntent(getIntent());

        updateChips();

        binding.chipsHint.setOnClickListener(v-> {
            // Tapping the hint does the same as tapping the choose-contact button.
            findViewById(R.id.choose_fax_contact).performClick();
        });
        binding.chooseFaxContact.setOnClickListener(v-> onAddNewFaxContact());
        binding.attachDoc.setOnClickListener(v-> onAttachDoc());
        binding.sendFax.setOnClickListener(v-> onSendFax());
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy QliqFaxActivity");
        super.onDestroy();

        if (mGetFaxContactsCallback != null) {
            // cancel only sets a flag. The web request keeps running, and its result is then just
            // logged.
            mGetFaxContactsCallback.cancel();
        }
        if (mDecryptMediaTask != null) {
            // Passing false lets a running decryption finish its background work. onCancelled then
            // hides the progress dialog, and onPostExecute does not show the PDF.
            mDecryptMediaTask.cancel(false);
        }
        // reset because it was set in onAttachDoc
        MainActivity.sSelectPDF = false;

        binding.pdfView.pdfClose();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fax contacts are requested on every resume, including returns from the chooser and the
        // picker.
        loadFaxContactList();
    }

    public void onSendFax() {
        KeyboardListener.hideSoftInput(this);

        List<JavaFaxContact> contactList = getSelectedChipList();

        // Recipients are checked first, then the PDF path. The first check that fails shows a
        // message and stops the send.
        if (contactList.size() <= 0) {
            UIUtils.showMessage(this, null, getString(R.string.fax_contact_not_selected));
            return;
        }

        if (TextUtils.isEmpty(mMediaDecryptedPath)) {
            UIUtils.showMessage(this, null, getString(R.string.fax_pdf_not_selected));
            return;
        }

        String notes = binding.textMessage.getText().toString();

        // Only the first chip's contact goes to the upload screen, together with the PDF path and
        // the typed notes; this screen then closes.
        startActivity(UploadsMediaActivity.createFaxIntent(this, mMediaDecryptedPath, contactList.get(0), notes));
        finish();
    }

    /**
     * An id with no stored record does nothing and shows no message. Otherwise decryption runs in
     * the background and updates the view when it finishes.
     */
    protected void openMediaFile(long mediaId) {
        MediaFile mediaFile = MediaFilesDAO.getMediaFileWithId(mediaId);
        if (mediaFile != null) {
            mDecryptMediaTask = new DecryptMediaTask();
            mDecryptMediaTask.execute(mediaFile);
        }

    }




    @Override
    protected void setToolbar() {
        // Tints the back arrow with the text blue and makes it act as Back. Any failure here is
        // printed, and the screen carries on without this setup.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            if (toolbar != null) {
                setToolBar(toolbar);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (drawable != null) {
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }

                toolbar.setNavigationIcon(drawable);
                toolbar.setNavigationOnClickListener(v -> {
                    onBackPressed();
                });
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Decrypts a stored media file off the main thread while a progress dialog shows. The result
     * is displayed only if it is a PDF.
     */
    @SuppressLint("StaticFieldLeak")
    private class DecryptMediaTask extends AsyncTask<MediaFile, Integer, File> {
        MediaFile mediaFile;

        @Override
        protected void onCancelled() {
            UIUtils.hideProgress(mProgressDialog);
        }

        @Override
        protected void onPreExecute() {
            showProgress(getResources().getString(R.string.decrypting));
        }

        @Override
        protected File doInBackground(MediaFile... params) {
            mediaFile = params[0];
            // Records the id of the file actually being decrypted; this write happens on the
            // background thread.
            mMediaId = mediaFile.mediafileId;
            try {
                return MediaUtils.decryptFile(QliqFaxActivity.this, mediaFile.filePath, mediaFile.encryptionKey, null);
            } catch (Exception e) {
                Log.e(TAG, "DecryptMediaTask error: " + e.toString());
                // Returning null sends the failure to the file-not-found message in onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            UIUtils.hideProgress(mProgressDialog);
            if (file != null && file.exists()) {
                String fileName = file.getName();
                // The check is case-sensitive. A name ending in ".PDF", or any other file type,
                // leaves the current path and view unchanged and shows no message.
                if (fileName.endsWith(".pdf")) {
                    mMediaDecryptedPath = file.getAbsolutePath();
                    binding.pdfView.setVisibility(View.VISIBLE);
                    binding.pdfView.pdfOpen(mMediaDecryptedPath, null, mProgressDialog);
                    binding.pdfName.setVisibility(View.VISIBLE);
                    binding.pdfName.setText(file.getName());
                }

            } else {
                UIUtils.showMessage(QliqFaxActivity.this, null, getString(R.string.file_not_found));
            }
        }

    }

    public void showProgress(String msg) {
        // Dismisses any earlier dialog first, so mProgressDialog only ever refers to the one on
        // screen. Back cancels the new dialog and notifies this activity; touches outside it do
        // not.
        UIUtils.hideProgress(mProgressDialog);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.show();
    }


    /**
     * Result handler for the fax contacts request, holding its own service instance. Ownership
     * moves to the native side before each call and back to Java in run.
     */
    private class MyGetFaxContactsWebServiceResultCallback extends GetFaxContactsWebService.ResultCallback {
        private GetFaxContactsWebService mGetFaxContactsWebService = new GetFaxContactsWebService();
        private boolean mIsCancelled = false;

        private void takeOwnershipFromCpp() {
            swigTakeOwnership();
        }

        public void cancel() {
            mIsCancelled = true;
        }

        GetFaxContactsWebService getServiceAndPassOwnershipToCpp() {
            swigReleaseOwnership();
            return mGetFaxContactsWebService;
        }

        @Override
        public void run(QliqWebError err) {
            // An error or a cancellation is only logged. In both cases ownership is still taken
            // back, so the Java side manages the callback again before the next call.
            if (err.isError() == true || mIsCancelled == true) {
                Log.e(TAG, "Cannot get fax contacts from webserver: " + err.toString());
            }
            takeOwnershipFromCpp();
        }
    }

}
