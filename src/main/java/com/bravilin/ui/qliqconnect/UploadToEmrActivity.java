/*
 * Searches patients through the native SearchPatientsWebService in pages of ten, lists them, and
 * hands the chosen patient to UploadsMediaActivity with the EMR source taken from the last result.
 * The intent extras decide the mode: a media id above 0 means one file is uploaded, otherwise a
 * conversation and optional message ids. The toolbar button runs search(), and the callback posts
 * each answer to the main thread, where the patients are turned into JavaPatient objects and
 * shown. Scrolling near the end requests the next page. Four panels (search, result list,
 * upload-as and the toolbar button) are switched by visibility to move between steps.
 */
package com.bravilin.ui.qliqconnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.qx.web.Patient;
import com.bravilin.qx.web.PatientVector;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.qx.web.SearchPatientsWebService;
import com.bravilin.services.QliqReportSender;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.PatientListAdapter;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.widget.DividerItemDecoration;
import com.bravilin.widget.EndlessRecyclerOnScrollListener;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadToEmrActivity extends BaseActivity {

    /**
     * handleIntent reads these keys back: media id and decrypted path come as a pair, conversation
     * uuid and message ids as the other.
     */
    public static final String EXTRA_MEDIA_ID = "EXTRA_MEDIA_ID";
    public static final String EXTRA_DECRYPTED_PATH = "EXTRA_DECRYPTED_PATH";
    public static final String EXTRA_CONVERSATION_UUID = "EXTRA_CONVERSATION_UUID";
    public static final String EXTRA_MESSAGES = "EXTRA_MESSAGES";
    /**
     * Rows asked for per request; together with mCurrentPage it picks which slice of the results
     * the server returns.
     */
    private static final int PAGE_SIZE = 10;
    public static final int LOAD_MORE_THRESHOLD = 0;


    private EditText mFirstName;
    private EditText mLastName;
    private EditText mDob;
    private EditText mMrn;
    private Spinner mType;
    private RecyclerView mListView;

    private ProgressDialog mDialog;
    /**
     * 1-based page for the current request. refineSearch resets it to 1, loadMoreAsync raises it,
     * and a failed later page lowers it again.
     */
    private int mCurrentPage = 1;
    /**
     * Total match count the server reported; canLoadMore compares it with the adapter's row count
     * to decide whether another page exists.
     */
    private int mTotalCount = 0;

    private PatientListAdapter mListAdapter;
    /**
     * Reset before each request and filled from the result's EMR source after a successful one; it
     * is passed on with the chosen patient.
     */
    private JavaEmrSource mEmrSource;
    /**
     * Created on the first search and reused for every page after that; onDestroy flags it as
     * cancelled.
     */
    private MySearchPatientsResultCallback mSearchPatientsCallback;
    private Handler mHandler;
    /**
     * Entry preselected in the type spinner; when empty, setSpinnerValue leaves the selection
     * alone.
     */
    public String mSelectedType;

    /**
     * A value above 0 means a single media file is being uploaded, which puts the upload-as step
     * between picking a patient and leaving.
     */
    private long mMediaId;
    private String mMediaDecryptedPath;
    private String mMediaFileDisplayName;
    private String mConversationUuid;
    /**
     * May be null when the starting intent carried no message ids.
     */
    private ArrayList<String> messagedIds;

    /**
     * Serializable Java copy of the native Patient, so the result list and the next screen work
     * with plain Java fields.
     */
    public static class JavaPatient implements Serializable {
        public String uuid;
        public String displayName;
        String hl7Id;

        /**
         * Copies the display name, uuid and hl7 id once, at conversion time; later changes to the
         * native object do not reach this copy.
         */
        static JavaPatient fromCpp(Patient patient) {
            JavaPatient jp = new JavaPatient();
            jp.displayName = patient.displayName();
            jp.uuid = patient.getUuid();
            jp.hl7Id = patient.getHl7Id();
            return jp;
        }
    }

    /**
     * The EMR source's qliq id, device uuid and public key. The instance initializer calls clear,
     * so every field starts as an empty string instead of null.
     */
    static class JavaEmrSource implements Serializable {

        {
            clear();
        }

        void clear() {
            publicKey = "";
            deviceUuid = "";
            qliqId = "";
        }

        String publicKey;
        String deviceUuid;
        String qliqId;
    }


    /**
     * A media id of 0 or less adds no extras, so the activity then runs without media and without
     * a conversation.
     */
    public static Intent createIntent(final Context context, long mediaId, String mediaDecryptedPath) {
        final Intent intent = new Intent(context, UploadToEmrActivity.class);
        if (mediaId > 0) {
            intent.putExtra(EXTRA_MEDIA_ID, mediaId);
            intent.putExtra(EXTRA_DECRYPTED_PATH, mediaDecryptedPath);
        }
        return intent;
    }

    public static Intent createIntent(final Context context, String conversationUuid) {
        final Intent intent = new Intent(context, UploadToEmrActivity.class);
        if (conversationUuid != null) {
            intent.putExtra(EXTRA_CONVERSATION_UUID, conversationUuid);
        }
        return intent;
    }

    /**
     * The cast requires the caller to pass an ArrayList; any other List implementation throws
     * ClassCastException here.
     */
    public static Intent createIntent(final Context context, String conversationUuid, List<String> messagedIds) {
        final Intent intent = new Intent(context, UploadToEmrActivity.class);
        if (conversationUuid != null) {
            intent.putExtra(EXTRA_CONVERSATION_UUID, conversationUuid);
        }
        intent.putStringArrayListExtra(EXTRA_MESSAGES, (ArrayList<String>) messagedIds);
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, none of the views or
        // listeners are set up.
        if (isFinishing()) return;

        setContentView(R.layout.upload_to_emr);
        setToolbar();

        setTitleText(getString(R.string.emr_search_patients));

        mFirstName = (EditText) findViewById(R.id.settings_first_name);
        mLastName = (EditText) findViewById(R.id.settings_last_name);
        mDob = (EditText) findViewById(R.id.emr_dob);
        mMrn = (EditText) findViewById(R.id.emr_mrn);

        mDialog = new ProgressDialog(this);

        // Extras are read before the list and spinner are built, so mMediaId and
        // mMediaDecryptedPath are known when a patient is first clicked.
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }

        findViewById(R.id.refine_search).setOnClickListener(view -> refineSearch());

        mListView = (RecyclerView) findViewById(R.id.feed_list);
        mListView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);

        // onFeedScrollListener is a field initialized at construction, so it already exists when
        // it is attached here.
        mListView.addOnScrollListener(onFeedScrollListener);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        mListView.addItemDecoration(dividerItemDecoration);

        // Position 0 of this spinner counts as no choice in getSpinnerValue, which the upload-as
        // step relies on to force a type.
        mType = (MaterialSpinner) findViewById(R.id.emr_type);
        setSpinnerValue(mType, R.array.emr_type, mSelectedType);

        // Main-looper handler that the search callback uses to move results from the web service's
        // callback onto the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setToolbar() {
        try {

            // Toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            if (toolbar != null) {
                setToolBar(toolbar);

                Drawable toolbar_home_icon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                // Unlike a null-checked icon, a missing drawable throws here; the catch below
                // swallows it and setSearchButton is then skipped.
                toolbar_home_icon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(toolbar_home_icon);
                toolbar.setNavigationOnClickListener(v -> onBackPressed());

                setSearchButton();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check keeps repeated calls from restarting a dialog that is already open.
     */
    protected void showProgress() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.setIndeterminate(true);
            mDialog.show();
        }
    }

    /**
     * The adapter's footer row acts as the "loading more" indicator for pages after the first.
     */
    protected void showLoadingView() {
        if (mListAdapter != null) {
            mListAdapter.showFooter(true);
        }
    }

    protected void hideLoadingView() {
        if (mListAdapter != null) {
            mListAdapter.showFooter(false);
        }
    }

    /**
     * The page is raised before search. If search throws or the server returns an error, it is
     * lowered again, so the next scroll retries the same page.
     */
    public void loadMoreAsync() {
        showLoadingView();
        mCurrentPage++;
        search();
    }

    @Override
    public void onBackPressed() {
        // With the upload-as panel open, back returns to the result list instead of leaving the
        // screen; in any other state it behaves normally.
        if (findViewById(R.id.upload_as_panel).getVisibility() == View.VISIBLE) {
            findViewById(R.id.search_panel).setVisibility(View.GONE);
            findViewById(R.id.report_save_button).setVisibility(View.GONE);
            findViewById(R.id.upload_as_panel).setVisibility(View.GONE);
            findViewById(R.id.feed_list_panel).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page 1 builds a new adapter and drops earlier results; later pages append to the current
     * adapter and call setLoaded so scrolling can trigger the next page. The header then shows the
     * adapter's count against mTotalCount.
     */
    private void displayResultList(ArrayList<JavaPatient> list) {
        findViewById(R.id.search_panel).setVisibility(View.GONE);
        findViewById(R.id.report_save_button).setVisibility(View.GONE);
        findViewById(R.id.upload_as_panel).setVisibility(View.GONE);
        findViewById(R.id.feed_list_panel).setVisibility(View.VISIBLE);

        if (mCurrentPage == 1) {
            mListAdapter = new PatientListAdapter(this, list, patient -> {
                try {
                    // With a media file, a click opens the upload-as step. Without one, it goes
                    // straight to UploadsMediaActivity and closes this screen. Any exception on
                    // the way is logged and shown to the user.
                    if (mMediaId > 0) {
                        showUploadNamePanel(patient);
                    } else {
                        startActivity(UploadsMediaActivity.createEmrIntent(UploadToEmrActivity.this,
                                mEmrSource, patient, mConversationUuid, mMediaDecryptedPath, mMediaFileDisplayName, messagedIds));
                        finish();
                    }
                } catch (Throwable e) {
                    UIUtils.hideProgress(mDialog);
                    Log.e("BaseActivity", "Cannot upload to EMR because of exception:", e);
                    UIUtils.showMessage(UploadToEmrActivity.this, null, "Cannot upload: " + e.getLocalizedMessage());
                }
            }, mListView);
            mListView.setAdapter(mListAdapter);
        } else {
            onFeedScrollListener.setLoaded();
            mListAdapter.addItems(list);
        }

        TextView title = (TextView) findViewById(R.id.feed_list_header);
        title.setText(getString(R.string.emr_found, mListAdapter.getItemCount(), mTotalCount));

        // Filter labels above the list repeat the trimmed search fields; a field left empty hides
        // its label.
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String dob = mDob.getText().toString().trim();
        String mrn = mMrn.getText().toString().trim();
        if (!TextUtils.isEmpty(firstName)) {
            findViewById(R.id.filter_first_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.filter_first_name_text)).setText(firstName);
        } else {
            findViewById(R.id.filter_first_name).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lastName)) {
            findViewById(R.id.filter_second_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.filter_second_name_text)).setText(lastName);
        } else {
            findViewById(R.id.filter_second_name).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(dob)) {
            findViewById(R.id.filter_dob_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.filter_dob_name_text)).setText(dob);
        } else {
            findViewById(R.id.filter_dob_name).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mrn)) {
            findViewById(R.id.filter_mrn_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.filter_mrn_name_text)).setText(mrn);
        } else {
            findViewById(R.id.filter_mrn_name).setVisibility(View.GONE);
        }

    }

    private void showUploadNamePanel(final JavaPatient item) {

        // Hides the keyboard left from the search form before switching panels.
        KeyboardListener.hideSoftInput(UploadToEmrActivity.this);

        findViewById(R.id.search_panel).setVisibility(View.GONE);
        findViewById(R.id.report_save_button).setVisibility(View.GONE);
        findViewById(R.id.feed_list_panel).setVisibility(View.GONE);
        findViewById(R.id.upload_as_panel).setVisibility(View.VISIBLE);

        TextView contactName = (TextView) findViewById(R.id.emr_contact_for);
        contactName.setText(item != null ? item.displayName : null);

        ImageView previewImage = (ImageView) findViewById(R.id.emr_image_preview);
        // Only image types get a preview; for other files the ImageView is left as it is.
        if (isImageAttachmentFile()) {
            // NO_CACHE and NO_STORE make Picasso read the decrypted file from disk and keep no
            // copy in its memory cache.
            Picasso.with(UploadToEmrActivity.this)
                    .load("file://" + mMediaDecryptedPath)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(previewImage);
        }

        TextView save = (TextView) findViewById(R.id.report_save_button);
        save.setText(getString(R.string.emr_upload));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> {
            String type = getSpinnerValue(mType);
            EditText tagTextView = (EditText) findViewById(R.id.emr_tag);
            String tag = tagTextView.getText().toString();

            // A type is required and a tag is optional; position 0 of the spinner gives null here,
            // which stops the upload with a prompt.
            if (TextUtils.isEmpty(type)) {
                UIUtils.showMessage(UploadToEmrActivity.this, null, getString(R.string.TitleSelectOptionsField));
                return;
            }

            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateString = f.format(new Date());
            String extension = UriPathUtils.getExtension(mMediaDecryptedPath);
            // Example: type "Note", tag "left" and a .jpg path give "Note-left-" plus the current
            // yyyyMMdd_HHmmss stamp plus ".jpg". With no tag, the "-left" part is dropped.
            mMediaFileDisplayName = type + (TextUtils.isEmpty(tag) ? "" : "-" + tag) + "-" + dateString + "." + extension;

            // A null patient makes the button do nothing after the name is built.
            if (item != null) {
                startActivity(UploadsMediaActivity.createEmrIntent(UploadToEmrActivity.this, mEmrSource,
                        item, mConversationUuid, mMediaDecryptedPath, mMediaFileDisplayName, messagedIds));
                finish();
            }
        });

        // Keeps the keyboard from opening on the tag field, then opens the type dropdown a second
        // later so a type is picked first.
        KeyboardListener.delayedHideVirtualKeyboard(UploadToEmrActivity.this, findViewById(R.id.emr_tag));
        mType.requestFocus();
        mType.postDelayed(() -> mType.performClick(), 1000);
    }

    /**
     * Resolves the MIME type from the file extension; an extension MimeTypeMap does not know
     * yields null, which is what MediaUtils.isImage then gets.
     */
    private boolean isImageAttachmentFile() {
        String mediaType = null;

        final String extension = UriPathUtils.getExtension(mMediaDecryptedPath);
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        mediaType = mime.getMimeTypeFromExtension(extension);

        return MediaUtils.isImage(mediaType);
    }

    /**
     * Returns the default EMR qliqStor whatever mediaFile is passed.
     */
    private String getQliqStorForFile(MediaFile mediaFile) {
        return getDefaultQliqStorForEmr();
    }

    /**
     * Throws RuntimeException when no group has a qliqStor, so callers must be ready for that
     * failure.
     */
    public String getDefaultQliqStorForEmr() {
        final QliqUser qliqStor = QliqGroupDAO.getQliqStorOfAnyGroup();
        if (qliqStor == null) {
            throw new RuntimeException("Cannot determine qliqStor for EMR upload");
        }
        return qliqStor.qliqId;
    }

    /**
     * Missing extras become 0 for the media id and null for the strings and the message list.
     */
    private void handleIntent(Intent intent) {
        mMediaId = intent.getLongExtra(EXTRA_MEDIA_ID, 0);
        mMediaDecryptedPath = intent.getStringExtra(EXTRA_DECRYPTED_PATH);
        mConversationUuid = intent.getStringExtra(EXTRA_CONVERSATION_UUID);
        this.messagedIds = intent.getStringArrayListExtra(EXTRA_MESSAGES);
    }

    private void refineSearch() {
        // Resetting to page 1 makes the next search build a new list instead of appending to the
        // old one.
        mCurrentPage = 1;

        findViewById(R.id.search_panel).setVisibility(View.VISIBLE);
        setSearchButton();

        findViewById(R.id.feed_list_panel).setVisibility(View.GONE);
        findViewById(R.id.upload_as_panel).setVisibility(View.GONE);
    }

    /**
     * The same toolbar button is reused for search and for upload, so its label and click listener
     * are replaced each time the search panel returns.
     */
    private void setSearchButton() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        Button save = (Button) toolbar.findViewById(R.id.report_save_button);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> search());
        save.setText(R.string.search);
    }

    /**
     * Position 0 is read as no selection and returns null; any other position returns the item's
     * text.
     */
    private String getSpinnerValue(Spinner spinner) {
        int selected = spinner.getSelectedItemPosition();
        return selected > 0 ? spinner.getSelectedItem().toString() : null;
    }

    /**
     * The +1 offset pairs with getSpinnerValue's rule that position 0 means no choice. A value
     * missing from the array gives getPosition -1, so the selection becomes 0, which means no
     * choice.
     */
    private void setSpinnerValue(Spinner spinner, int resSpinnerValues, String value) {
        String[] items = getResources().getStringArray(resSpinnerValues);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(value)) {
            int position = adapter.getPosition(value);
            spinner.setSelection(position + 1);
        }
    }

    /**
     * Drives paging: another page is requested only while the server's total exceeds the rows
     * already in the adapter.
     */
    private final EndlessRecyclerOnScrollListener onFeedScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public boolean canLoadMore() {
            // Example: with 20 rows in the adapter and 23 reported by the server, this is true and
            // a third page is requested; at 23 of 23 it is false.
            return mListAdapter != null && mTotalCount > mListAdapter.getItemCount();
        }

        @Override
        public void onListScroll(final RecyclerView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final int dy) {

        }

        @Override
        public void onLoadMore() {
            // When nothing is left to load, the footer is hidden and setLoaded is called so the
            // listener does not stay stuck waiting.
            if (canLoadMore()) {
                loadMoreAsync();
            } else {
                hideLoadingView();
                setLoaded();
            }
        }
    };

    private void search() {
        try {

            Log.i("BaseActivity", "search() page = " + mCurrentPage);

            // Typing exactly "gc" into the first-name field requests a garbage collection before
            // the search runs.
            if (TextUtils.equals("gc", mFirstName.getText().toString())) {
                Runtime.getRuntime().gc();
            }

            // Only the first page shows the blocking dialog; later pages rely on the list footer
            // set in loadMoreAsync.
            if (mCurrentPage == 1) {
                showProgress();
            }
            KeyboardListener.hideSoftInput(this);

            if (mSearchPatientsCallback == null) {
                mSearchPatientsCallback = new MySearchPatientsResultCallback(mHandler);
            }

            SearchPatientsWebService.Query query = new SearchPatientsWebService.Query();
            // Only fields that are not empty are added to the query, trimmed; an empty form sends
            // a query with no filters.
            if (!TextUtils.isEmpty(mFirstName.getText())) {
                query.setFirstName(mFirstName.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(mLastName.getText())) {
                query.setLastName(mLastName.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(mDob.getText())) {
                query.setDob(mDob.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(mMrn.getText())) {
                query.setMrnOrVisitId(mMrn.getText().toString().trim());
            }

            // The source is blanked before each request, so after a failed request it holds empty
            // strings rather than values from an earlier search.
            if (mEmrSource == null) {
                mEmrSource = new JavaEmrSource();
            } else {
                mEmrSource.clear();
            }

            // Releases Java's ownership of the callback so the native side keeps it alive during
            // the call; runOnUiThread or run takes it back once the answer arrives.
            SearchPatientsWebService service = mSearchPatientsCallback.getServiceAndPassOwnershipToCpp();
            service.call(query, mCurrentPage, PAGE_SIZE, mSearchPatientsCallback);

        } catch (Throwable e) {
            // Any throw while building or sending the request closes the dialog, lowers a raised
            // page and reports the error in the background.
            UIUtils.hideProgress(mDialog);
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            QliqReportSender.sendAsync(UploadToEmrActivity.this, e);
        }
    }

    /**
     * Receives the native search answer, moves it to the main thread and hands ownership of this
     * object back to Java after each answer.
     */
    private class MySearchPatientsResultCallback extends SearchPatientsWebService.ResultCallback {

        private SearchPatientsWebService mSearchPatientsService;
        private final Handler mHandler;
        private boolean mIsCancelled = false;

        public MySearchPatientsResultCallback(Handler handler) {
            mHandler = handler;
        }

        /**
         * When cancelled, nothing is posted and only ownership is taken back; otherwise the
         * handling is posted to the main handler.
         */
        @Override
        public void run(final QliqWebError error, final SearchPatientsWebService.Result result) {
            if (!mIsCancelled) {
                mHandler.post(() -> runOnUiThread(error, result));
            } else {
                takeOwnershipFromCpp();
            }
        }

        private void runOnUiThread(QliqWebError error, SearchPatientsWebService.Result result) {
            // The flag is checked again because the activity may be destroyed between the post and
            // this run; ownership is reclaimed in every case.
            if (!mIsCancelled) {
                UIUtils.hideProgress(mDialog);
                hideLoadingView();

                if (error.isError()) {
                    Log.i("BaseActivity", "web error: " + error.toString());
                    // An error lowers a raised page and calls setLoaded, so a later scroll retries
                    // the same page.
                    if (mCurrentPage > 1) {
                        mCurrentPage--;
                    }
                    onFeedScrollListener.setLoaded();
                    UIUtils.showMessage(UploadToEmrActivity.this, null, error.toString());
                } else {
                    Log.i("BaseActivity", "received search results for page = " + result.getCurrentPage());
                    PatientVector vector = result.getPatients();
                    ArrayList<JavaPatient> javaList = new ArrayList<>();
                    for (int i = 0; i < vector.size(); i++) {
                        com.bravilin.qx.web.Patient next = vector.get(i);
                        JavaPatient jp = JavaPatient.fromCpp(next);
                        javaList.add(jp);
                        Log.i("BaseActivity", "patient from web: " + next.displayName());
                    }
                    // The total is stored before displayResultList because its header text and
                    // canLoadMore both read it.
                    mTotalCount = result.getTotalCount();

                    displayResultList(javaList);

                    // The EMR source is refreshed after the list is shown, before any click on
                    // that list can pass mEmrSource on.
                    SearchPatientsWebService.EmrSource emrSource = result.getEmrSource();
                    mEmrSource.clear();
                    mEmrSource.qliqId = emrSource.getQliqId();
                    mEmrSource.deviceUuid = emrSource.getDeviceUuid();
                    mEmrSource.publicKey = emrSource.getPublicKey();
                }
            }
            takeOwnershipFromCpp();
        }

        private void takeOwnershipFromCpp() {
            swigTakeOwnership();
        }

        /**
         * Only sets the flag; the answer to a request already in flight is then ignored apart from
         * taking ownership back.
         */
        public void cancel() {
            mIsCancelled = true;
        }

        /**
         * The service object is created once and reused for every page request.
         */
        public SearchPatientsWebService getServiceAndPassOwnershipToCpp() {
            swigReleaseOwnership();

            if (mSearchPatientsService == null) {
                mSearchPatientsService = new SearchPatientsWebService();
            }
            return mSearchPatientsService;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late search answer from touching this destroyed activity's views.
        if (mSearchPatientsCallback != null) {
            mSearchPatientsCallback.cancel();
        }
    }

}
