/*
 * Shows one file full-screen, choosing an image, video, audio, web or text, or PDF view, or an
 * outside app, from its MIME type and extension. The launching intent names a plain path, a
 * media-file record, an upload record or a chat attachment. handleIntent resolves that to a
 * readable file and either opens it at once or first starts a decrypt task, a download through the
 * running service, or a media-manager download; each of these ends by calling openAttachment. A
 * temporary decrypted copy is tracked in mDecryptedPath and deleted on back, on destroy, or when
 * an external viewer returns. handleIntent first runs after the body's first layout, so mWidth and
 * mHeight are known for image sampling.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.selretix.qliqsign.qsscan.QSPdfPreviewActivity;
import com.selretix.qliqsign.qsscan.QSScanActivity;
import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.qx.web.MediaFileDao;
import com.bravilin.qx.web.MediaFileManager;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.qx.web.MediaFileUploadDao;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.AttachmentTransferListener;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.ui.qliqconnect.fax.QliqFaxActivity;
import com.bravilin.ui.qliqconnect.fragments.MediaUploadEventsFragment;
import com.bravilin.ui.qliqconnect.media.TouchImageView;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.FileProviderUtils;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.widget.QliqPdfView;
import com.bravilin.widget.TouchLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Encrypted attachment viewer.
 *
 */
public class AttachmentViewerActivity extends BaseActivity implements AttachmentTransferListener {

    static final String TAG = AttachmentViewerActivity.class.getSimpleName();

    /**
     * Longest bitmap side the image view receives. It is queried from GL once when the class loads
     * and raised to at least 2048, so a query that leaves 0 in the array still yields 2048.
     */
    static final int MAX_TEXTURE_SIZE;
    private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
    /**
     * Tag of a PDF renderer fragment; canUsePrint treats its presence as a printable document.
     */
    private static final String FRAGMENT_PDF_RENDERER = "PdfRendererFragment";

    static {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        MAX_TEXTURE_SIZE = Math.max(maxSize[0], DEFAULT_MAX_BITMAP_DIMENSION);
    }

    /**
     * Intent extras read by handleIntent. Numeric ids default to 0, which means absent. At least
     * one non-empty path or non-zero id is needed; otherwise an error dialog closes the viewer.
     */
    public static final String EXTRA_ATTACHMENT_ID = "ATTACHMENT_ID";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_MEDIA_ID = "MEDIA_ID";
    public static final String EXTRA_BACK_BUTTON_TEXT = "BACK_BUTTON_TEXT";
    public static final String EXTRA_MEDIA_UPLOAD_ID = "MEDIA_UPLOAD_ID";
    public static final String EXTRA_SHARE_TYPE = "EXTRA_SHARE_TYPE";
    public static final String EXTRA_ANDROID_MEDIA_PATH = "EXTRA_ANDROID_MEDIA_PATH";
    /**
     * Set by onActivityResult after an upload screen returns, and read by onBackPressed to reopen
     * the main screen on its media tab.
     */
    public static final String EXTRA_BACK_TO_MEDIA = "EXTRA_BACK_TO_MEDIA";

    /**
     * Chat message of the opened attachment; the audio view takes its subject, receive time and
     * sender from it.
     */
    private ChatMessage mChatMsg;
    /**
     * Which of attachment, mediaFile and mMediaUploadId get set depends on the intent, and
     * updateToolbar, the share actions and delete all branch on that combination.
     */
    ChatMessageAttachment attachment;
    MediaFile mediaFile;
    int mMediaUploadId;
    /**
     * Path currently on screen; every share, print, sign and upload action works on this path.
     */
    String mFilePath;

    /**
     * Time of the last seek made while dragging the audio bar, used to limit seeks to one per 250
     * ms.
     */
    private long mLastSeekEventTime;
    QliqPdfView mPdfView;
    MediaPlayer mPlayer;
    LinearLayout mAudioView;
    WebView mWebView;
    TextView mPdfCurrentPage;

    TouchImageView mImageView;
    Bitmap mBitmap;
    SimpleExoPlayer exoPlayer = null;
    PlayerView mVideoView;
    View mVideoViewLay;
    /**
     * Size of the body layout, captured on the first layout pass and used as the target size when
     * openBitmap picks a sample size.
     */
    int mWidth, mHeight;
    /**
     * Plain file path from EXTRA_ANDROID_MEDIA_PATH; when it is set, deleting adds attach_delete
     * to the refresh broadcast.
     */
    String mFile2View;
    /**
     * Temporary decrypted copy owned by this screen. deleteDecryptedFile removes it on back, on
     * destroy and after an external viewer returns, unless onFileUploadTo has first handed it to
     * the attachment record.
     */
    String mDecryptedPath;

    /**
     * Playback position in ms, saved on pause and moved by seeks made while paused; play resumes
     * from it.
     */
    int pausePosition;
    boolean isPaused = false;
    /**
     * Seek target in ms while the user drags the audio bar, or -1 when there is none; while it is
     * set, SoundUpdater shows it instead of the real position.
     */
    int mPosOverride = -1;

    /** The task that downloads or decrypts the attachment */
    private AsyncTask<?, ?, ?> mTask;
    private ProgressDialog mDialog;
    /**
     * Kept so onDestroy can mark the pending media-manager download as cancelled.
     */
    private MediaFileManagerResultCallback mMediaFileManagerResultCallback;


    /**
     * Printing is offered only when the system supports it and an image, web page or PDF is on
     * screen, or a PDF renderer fragment is attached.
     */
    private boolean canUsePrint() {
        Fragment fragmentPdfRenderer =
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_PDF_RENDERER);
        return (androidx.print.PrintHelper.systemSupportsPrint() &&
                (mImageView.getVisibility() == View.VISIBLE ||
                        mWebView.getVisibility() == View.VISIBLE ||
                        isPfdFile() ||
                        fragmentPdfRenderer != null));
    }


    /**
     * Stops and releases the audio player. The finally block clears mPlayer even when stop or
     * release throws, so the next play click builds a fresh player.
     */
    private void cleanupMediaPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                isPaused = false;
            } finally {
                mPlayer = null;
            }
        }
    }


    private void confirmExternalViewer(final String path, final String mime) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.confirm_external_viewer));
        builder.setPositiveButton(getString(R.string.alert_dialog_ok),  (dialog, which) -> {
            try {
                final Uri uri;
                if (path.startsWith("content://")){
                    uri = Uri.parse(path);
                } else {
                    uri = FileProviderUtils.getUriForFile(this, new File(path));
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mime);
                FileProviderUtils.grantWritePermission(this, intent, uri);
                startActivityForResult(intent, DELETE_FILE_CODE);
            } catch (Throwable t) {
                Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_dialog_cancel), (dialog, which) -> finish());
        builder.create().show();
    }


    /**
     * Starts a new conversation that carries this file. A media-file record is preferred: it is
     * sent by id and the viewer closes. Without one, the decrypted path and the attachment mime
     * are used and the viewer stays open. With neither, nothing happens.
     */
    private void createConversationWithAttachment() {
        MediaFile file = mediaFile != null ? mediaFile :
                attachment != null ? attachment.mediaFile : null;
        // && binds tighter than ||, so the lookup by encrypted path runs when an attachment exists
        // and either no media file was found or the one found has no path; the result is cached on
        // the attachment.
        if (file == null && attachment != null ||
                file != null && file.filePath == null && attachment != null) {
            file = MediaFilesDAO.getMediaFileWithPath(attachment.encryptedPath);
            attachment.mediaFile = file;
        }

        if (file != null) {
            final ArrayList<String> paths = new ArrayList<>();
            paths.add(String.valueOf(file.mediafileId));
            startActivity(ChatActivity.createChatActivityWithMedia(this, paths));
            finish();
        } else if (attachment != null && !TextUtils.isEmpty(mDecryptedPath)) {
            startActivity(ChatActivity.createChatActivityIntent(this, mDecryptedPath, attachment.mime));
        }
    }


    /**
     * Shows the event list for mMediaUploadId below the viewer; replace removes any earlier
     * fragment in the container, so calling twice still leaves one list.
     */
    private void createMediaUploadEvents() {
        findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        final MediaUploadEventsFragment fragment =
                MediaUploadEventsFragment.newInstance(mMediaUploadId);

        transaction.replace(R.id.fragment_content,
                fragment, MediaUploadEventsFragment.TAG);
        transaction.commit();
    }

    private void createShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        final String extension = UriPathUtils.getExtension(mDecryptedPath);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = "audio/*";
        }
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mDecryptedPath));

        try {

            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));

        } catch (ActivityNotFoundException t) {

            Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Prints the loaded page through the WebView's own print adapter with default attributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        if (androidx.print.PrintHelper.systemSupportsPrint()) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(getString(R.string.app_name) + " Document", printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }


    /**
     * Decodes at the given sample size. On OutOfMemoryError it collects garbage, waits 500 ms and
     * retries one step coarser. Starting at 1 it tries sizes 1 to 6; a failure at 6 rethrows the
     * error out through every retry to the caller, where openBitmap catches it.
     */
    private static Bitmap decodeBitmapSafe(final String filename, int sampleSize) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError t) {
            System.gc();
            try {
                Thread.sleep(500);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            if (sampleSize <= 5) {
                Log.e(TAG, "Out of memory decoding image; try using: " + (sampleSize + 1), new Object[0]);
                bitmap = decodeBitmapSafe(filename, sampleSize + 1);
            } else {
                throw t;
            }
        }
        return bitmap;
    }


    /**
     * Stored in mTask so onDestroy can cancel it and the task can clear it when done.
     */
    private void decryptAttachment(final ChatMessageAttachment attachment) {
        mTask = new DecryptAttachmentTask().execute(attachment);
    }


    /**
     * Request code for the external viewer; its result deletes the decrypted copy and closes the
     * viewer.
     */
    public static final int DELETE_FILE_CODE = 10;


    /**
     * Deletes only the temporary decrypted copy and forgets its path; with no path it just clears
     * the field.
     */
    private void deleteDecryptedFile() {
        try {
            if (mDecryptedPath != null) {
                final File file = new File(mDecryptedPath);
                if (file.exists()) {
                    Log.d(TAG, "Decrypted file was deleted", new Object[0]);
                    file.delete();
                }
            }
            mDecryptedPath = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints a PDF by streaming the file at mFilePath unchanged to the print framework. Layout
     * reports one document named by the path and always marks the content as changed. Write copies
     * the bytes in 1 KB chunks and reports all pages; any error goes to onWriteFailed, and both
     * streams are closed afterwards.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void doPhotoPdf() {
        if (androidx.print.PrintHelper.systemSupportsPrint()) {
            PrintManager printManager = (PrintManager) getSystemService(
                    Context.PRINT_SERVICE);

            PrintDocumentAdapter pda = new PrintDocumentAdapter() {

                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                     CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                     Bundle metadata) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    callback.onLayoutFinished(
                            new PrintDocumentInfo.Builder(mFilePath)
                                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                    .build(),
                            true);
                }

                @Override
                public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                                    CancellationSignal cancellationSignal,
                                    WriteResultCallback callback) {
                    FileInputStream in = null;
                    OutputStream out = null;

                    try {
                        in = new FileInputStream(mFilePath);
                        out = new FileOutputStream(destination.getFileDescriptor());

                        byte[] buf = new byte[1024];
                        int bytesRead;

                        // read returns -1 at end of file, which ends the copy.
                        while ((bytesRead = in.read(buf)) > 0) {
                            out.write(buf, 0, bytesRead);
                        }

                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (Throwable e) {
                        callback.onWriteFailed(e.getMessage());
                    } finally {
                        FileUtils.closeSilently(in);
                        FileUtils.closeSilently(out);
                    }
                }
            };

            printManager.print(getString(R.string.app_name) + " Document", pda, null);
        }
    }

    /**
     * Prints the decoded bitmap, so nothing happens until the Picasso target or openBitmap has
     * loaded an image into mBitmap.
     */
    private void doPhotoPrint() {
        if (androidx.print.PrintHelper.systemSupportsPrint() && mBitmap != null) {
            androidx.print.PrintHelper photoPrinter = new androidx.print.PrintHelper(this);
            photoPrinter.setScaleMode(1);
            photoPrinter.printBitmap(getString(R.string.app_name) + " Photo", mBitmap);
        }
    }

    /**
     * Downloads through the running service with this activity as the transfer listener, so
     * progress and the result arrive in onAttachmentTransferProgress and
     * onAttachmentTransferFinished. The dialog shown is the determinate 0–100 bar. If the service
     * is not running, nothing is started and no dialog appears.
     */
    private void downloadAttachment(final ChatMessageAttachment attchmt) {
        if (QliqService.isRunning()) {
            attchmt.status = 5;
            showProgress(getResources().getString(R.string.downloading), false);
            mTask = QliqService.getInstance().getConnect().downloadAttachment(attchmt, this);
            hideAllViews();
        }
    }


    /**
     * yml is mapped to text/yml here; every other extension goes to the platform map, which
     * returns null for unknown ones.
     */
    public static String getMimeTypeFromExtension(final String extension) {
        String mime = null;
        if (TextUtils.equals("yml", extension)) {
            mime = "text/yml";
        } else {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }


    /**
     * Picks the share menu for the current view. A visible PDF uses the PDF arrays. Otherwise a
     * printable view gets the full list, audio or any mp4 gets the audio list, and everything else
     * gets the no-print list. onShareMenu acts on the chosen index, so entries must stay in the
     * order it expects.
     */
    private String[] getToolbarItems(final boolean isPhotoPrintable) {
        final String extension = UriPathUtils.getExtension(mFilePath);
        String[] toolbarItems;
        if (mPdfView.getVisibility() == View.VISIBLE) {
            toolbarItems = getResources().getStringArray(isPhotoPrintable ? R.array.share_pdf_actions : R.array.share_pdf_actions_no_print);
        } else {
            toolbarItems = getResources().getStringArray(
                    isPhotoPrintable ? R.array.share_actions :
                            (mAudioView.getVisibility() == View.VISIBLE || "mp4".equals(extension) ?
                                    R.array.share_actions_audio :
                                    R.array.share_actions_no_print));
        }
        return toolbarItems;
    }


    /**
     * Resolves the intent to something viewable, checking in order a plain path, a media-file id,
     * an upload id, then an attachment id. Each route either opens the file now or starts a task
     * whose completion calls openAttachment. A media file whose file is gone falls back to the
     * first attachment linked to it. Routes that return early leave the trailing updateToolbar to
     * the task or to the route itself.
     */
    private void handleIntent(final Intent intent) {
        final String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        String mime;

        // A missing extra reads as 0, so only ids above zero are looked up.
        long attId = intent.getLongExtra(EXTRA_ATTACHMENT_ID, 0);
        long mediaFileId = intent.getLongExtra(EXTRA_MEDIA_ID, 0);
        mMediaUploadId = intent.getIntExtra(EXTRA_MEDIA_UPLOAD_ID, 0);
        mFile2View = intent.getStringExtra(EXTRA_ANDROID_MEDIA_PATH);

        if (!TextUtils.isEmpty(mFile2View) ||
                mediaFileId != 0 ||
                attId != 0 ||
                mMediaUploadId != 0) {

            // Open media view; we don't care about where they came up;
            if (!TextUtils.isEmpty(mFile2View)) {
                mime = intent.getType();
                openAttachment(mFile2View, mime, false);
            } else {
                if (mediaFileId > 0) {
                    mediaFile = MediaFilesDAO.getMediaFileWithId(mediaFileId);
                    if (mediaFile != null) {
                        // An empty encryption key means the stored file is readable as is;
                        // otherwise it is decrypted to a temporary copy first.
                        if (new File(mediaFile.filePath).exists()) {
                            if (TextUtils.isEmpty(mediaFile.encryptionKey)) {
                                openAttachment(mediaFile.filePath, mediaFile.mimeType, false);
                            } else {
                                mTask = new DecryptMediaTask().execute(mediaFile);
                            }
                            return;
                        } else {
                            // The file is missing on disk, so the id of the first attachment for
                            // this media file is borrowed and the attachment route below can
                            // decrypt or download it again; with no attachment, the intent's
                            // attachment id is kept.
                            List<ChatMessageAttachment> atts = ChatMessageAttachmentDAO.getAttachmentsForMediaFileId(mediaFileId);
                            if (atts != null && atts.size() > 0) {
                                attId = atts.get(0).id;
                            }
                        }
                    } else {
                        showError(getString(R.string.invalid_media_file));
                        return;
                    }
                } else if (mMediaUploadId > 0) {
                    // Upload route: the toolbar is set before opening, so share stays hidden and
                    // delete shows for the upload.
                    updateToolbar();

                    MediaFileUpload upload = MediaFileUploadDao.selectOneWithId(mMediaUploadId);
                    if (upload.getMediaFile() != null) {
                        openMediaUpload(upload.getMediaFile());
                    } else {
                        showError(getString(R.string.invalid_media_file));
                    }

                    String shareType = intent.getStringExtra(EXTRA_SHARE_TYPE);
                    // Re-upload is offered only for failed uploads; clicking it broadcasts the
                    // upload id and share type, then closes the viewer.
                    findViewById(R.id.reupload_action).setVisibility(upload.isFailed() ? View.VISIBLE : View.GONE);
                    findViewById(R.id.reupload_action).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent("qliq.action.media.reupload");
                            intent.putExtra("EXTRA_MEDIA_ID", mMediaUploadId);
                            intent.putExtra(EXTRA_SHARE_TYPE, shareType);
                            QliqApplication.sendLocalBroadcast(intent);

                            finish();
                        }
                    });

                    return;
                }
                if (attId > 0) {
                    attachment = ChatMessageAttachmentDAO.getAttachmentsWithId(attId);
                    if (attachment != null) {
                        mChatMsg = attachment.getChatMessage();

                        //open decrypted attachment, if it exists; otherwise decrypt or download
                        File decrypted = null;
                        try {
                            if (attachment.getChatMessage().isSentByUser() && attachment.originalPath != null) {
                                decrypted = new File(attachment.originalPath);
                            } else if (attachment.status == 8
                                    && attachment.decryptedPath != null) {
                                decrypted = new File(attachment.decryptedPath);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        // True when there is no local readable copy, the copy is empty, or opening
                        // it fails; the attachment is then decrypted or downloaded instead.
                        boolean showError = decrypted == null || !decrypted.exists() || decrypted.length() <= 0
                                || !openAttachment(decrypted.getAbsolutePath(), attachment.mime, false);
                        if (showError) {
                            // Decrypts only when the encrypted file is complete. For sent messages
                            // it must exist; for received ones the status must be 8 and the file
                            // length must equal the recorded size, so a 500-byte file against a
                            // size of 1000 is downloaded again.
                            boolean needDecrypting = false;
                            if (attachment.getChatMessage().isSentByUser()) {
                                needDecrypting = !TextUtils.isEmpty(attachment.encryptedPath) &&
                                        new File(attachment.encryptedPath).exists();
                            } else {
                                if (attachment.status == 8) {
                                    long size = 0;
                                    try {
                                        size = new File(attachment.encryptedPath).length();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString(), e);
                                    }
                                    needDecrypting = size == attachment.size;
                                }
                            }
                            if (needDecrypting) {
                                decryptAttachment(attachment);
                            } else {
                                downloadAttachment(attachment);
                            }
                        }
                    } else {
                        showError(getString(R.string.invalid_attachment));
                        return;
                    }
                } else {
                    showError(getString(R.string.invalid_file));
                }
            }
        } else {
            showError(getString(R.string.invalid_file_supplied));
            return;
        }

        updateToolbar();
    }


    /**
     * Hides every view except the PDF view while a download or decrypt runs.
     */
    private void hideAllViews() {
        mVideoView.setVisibility(View.GONE);
        mVideoViewLay.setVisibility(View.GONE);
        mAudioView.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
    }


    /**
     * A PDF counts as open whenever the PDF view is visible; menus and printing branch on this.
     */
    private boolean isPfdFile() {
        return mPdfView.getVisibility() == View.VISIBLE;
    }


    /**
     * Opens the fax, storage upload or EMR upload screen for mFilePath: isFax wins, then stor
     * chooses storage over EMR. If the file shown is the temporary decrypted copy, its path is
     * saved on the attachment and mDecryptedPath is cleared, so deleteDecryptedFile leaves the
     * file for the upload screen. The screen is started with request 1011, whose result sends the
     * user back to the media tab.
     */
    private void onFileUploadTo(boolean stor, boolean isFax) {
        Log.i(TAG, "onFileUploadTo: " + stor + isFax, new Object[0]);

        MediaFile file = mediaFile != null ? mediaFile : attachment != null ? attachment.mediaFile : null;
        if (file == null && attachment != null) {
            file = MediaFilesDAO.getMediaFileWithPath(attachment.encryptedPath);
            attachment.mediaFile = file;
        }

        if (TextUtils.equals(mFilePath, mDecryptedPath)) {
            // saving the decrypted path to DB
            if (attachment == null) {
                List<ChatMessageAttachment> atts = ChatMessageAttachmentDAO.getAttachmentsForMediaFileId(mediaFile.mediafileId);
                if (atts != null && atts.size() > 0) {
                    attachment = ChatMessageAttachmentDAO.getAttachmentsWithId(atts.get(0).id);
                }
            }
            if (attachment != null) {
                attachment.decryptedPath = mDecryptedPath;
                ChatMessageAttachmentDAO.updateAttachment(attachment);
            }
            mDecryptedPath = null;
        }

        // -1 marks that no media-file record was found.
        final long mediaFileId = file != null ? file.mediafileId : -1;
        final Intent intent = isFax ? QliqFaxActivity.createFaxIntent(this, mediaFileId, mFilePath) :
                (stor ? UploadsMediaActivity.createQliqStorIntent(this, mFilePath, new File(mFilePath).getName()) : UploadToEmrActivity.createIntent(this, mediaFileId, mFilePath));
        startActivityForResult(intent, 1011);
    }


    /**
     * Gated by the fill-and-sign feature flag; the signing screen is told whether the file is
     * already a PDF.
     */
    private void onFillAndSign() {
        final UserFeatureInfo fInfo = UserFeatureInfo.load(this);
        if (!fInfo.fill_and_sign) {
            UIUtils.showMessage(this, getString(R.string.TitleNotActivated), getString(R.string.TextFillSignAuthorization));
        } else {
            Intent i = new Intent(this, QSPdfPreviewActivity.class);
            i.putExtra("pdfFileName", mFilePath);
            i.putExtra("isExistingPDF", isPfdFile());
            startActivity(i);
        }
    }


    /**
     * Shows the error first and then stops audio; the error dialog closes the viewer on OK.
     */
    private void onPlaybackError() {
        Log.e(TAG, "Error occurred while playing audio.", new Object[0]);
        showError(getString(R.string.cannot_play_attachment));
        stopAudio();
    }

    /**
     * Chooses the printer by the visible view, checking image, then web page, then PDF; with none
     * visible, nothing prints.
     */
    private void onPrintAction() {
        if (mImageView.getVisibility() == View.VISIBLE) {
            doPhotoPrint();
        } else if (mWebView.getVisibility() == View.VISIBLE) {
            createWebPrintJob(mWebView);
        } else if (isPfdFile()) {
            doPhotoPdf();
        }
    }

    /**
     * Hands the current file to the scan screen as a file Uri with sourceType 2, for conversion to
     * PDF.
     */
    private void onSaveAsPdf() {
        Intent i = new Intent(this, QSScanActivity.class);
        i.putExtra("sourceType", 2);
        Uri selectedImageUri = Uri.fromFile(new File(mFilePath));
        i.putExtra("selectedImageUri", selectedImageUri);
        startActivity(i);
    }


    /**
     * Text files get the shorter text menu. For other files: 0 starts a new conversation, 1
     * uploads to EMR, 2 uploads to storage, 3 is fill and sign for a PDF or save as PDF otherwise,
     * 4 is fax for a PDF (when the fax feature is on) or print otherwise, and 5 prints.
     */
    private void onShareMenu() {
        final String extension = UriPathUtils.getExtension(mFilePath);
        if (MediaUtils.isTextFile(extension)) {
            onTextFileShareMenu();
            return;
        }
        final String[] toolbarItems = getToolbarItems(canUsePrint());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(toolbarItems, (dialog, which) -> {
            if (which == 0) {
                createConversationWithAttachment();
            } else if (which == 1){
                onUploadToEMR();
            } else if (which == 2){
                onFileUploadTo(true, false);
            } else if (which == 3) {
                if (isPfdFile()) {
                    onFillAndSign();
                } else {
                    onSaveAsPdf();
                }
            }else if (which == 4) {
                if (isPfdFile()) {  // fax
                    final UserFeatureInfo fInfo = UserFeatureInfo.load(AttachmentViewerActivity.this);
                    if (!fInfo.fax_integration) {
                        UIUtils.showMessage(AttachmentViewerActivity.this, null, getString(R.string.fax_integration));
                    } else {
                        onFileUploadTo(true, true);
                    }
                } else {        // print
                    onPrintAction();
                }
            } else if (which == 5) { // print pdf file
                onPrintAction();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        UIUtils.showDialog(this, builder);    }

    /**
     * Text menu indexes: 0 starts a new conversation, 1 uploads to EMR, 2 uploads to storage, 3
     * prints.
     */
    private void onTextFileShareMenu() {
        final String[] toolbarItems = getResources().getStringArray(
                canUsePrint() ? R.array.share_text_actions : R.array.share_text_actions_no_print);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(toolbarItems,  (dialog, which) -> {
            if (which == 0) {
                createConversationWithAttachment();
            } else if (which == 1){
                onUploadToEMR();
            } else if (which == 2){
                onFileUploadTo(true, false);
            } else if (which == 3){
                onPrintAction();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        UIUtils.showDialog(this, builder);
    }


    /**
     * EMR upload requires the EMR feature flag; without it only a message is shown.
     */
    private void onUploadToEMR(){
        final UserFeatureInfo fInfo = UserFeatureInfo.load(this);
        if (!fInfo.emr_integration) {
            UIUtils.showMessage(this, null, getString(R.string.emr_not_activated));
        } else {
            onFileUploadTo(false, false);
        }
    }



    /**
     * Shows filePath in the view that matches its type and records it in mFilePath; isTemp marks
     * it as a decrypted copy to delete later. The extension's mime wins over the given one, except
     * for mp4, where a non-empty given mime is kept. For example, scan.jpg passed as
     * application/octet-stream opens as image/jpeg, while clip.mp4 passed as audio/mp4 keeps
     * audio/mp4. Types with no viewer here, plus RTF and CSV, go to the external-viewer prompt.
     * Every branch returns true.
     */
    @SuppressLint("NewApi")
    private boolean openAttachment(final String filePath, String mime, boolean isTemp) {
        if (isTemp) {
            mDecryptedPath = filePath;
        }
        mFilePath = filePath;
        final String extension = UriPathUtils.getExtension(filePath);
        String ext_mime = getMimeTypeFromExtension(extension);
        if (ext_mime != null) {
            if (!"mp4".equals(extension))
                mime = ext_mime;
        }
        mime = !TextUtils.isEmpty(mime) ? mime : ext_mime;

        if (MediaUtils.isImage(mime)) {
            mVideoView.setVisibility(View.GONE);
            mVideoViewLay.setVisibility(View.GONE);
            mAudioView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mPdfView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            // Loaded without reading or writing Picasso's memory cache and scaled by
            // mBitmapTransformation. mLoadTarget stores the bitmap and hides the progress dialog,
            // or falls back to openBitmap on failure.
            Picasso.with(this)
                    .load(new File(filePath))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .transform(mBitmapTransformation)
                    .into(mLoadTarget);
            updateToolbar();
        } else if (MediaUtils.isVideo(mime)) {
            hideProgress();
            mAudioView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mPdfView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoViewLay.setVisibility(View.VISIBLE);

            final File f = new File(filePath);
            if (AppInfo.getAppVersionCode(getApplicationContext()) >= 9) {
                f.setReadable(true, true);
            }
            mVideoView.setResizeMode(0);
            // Any previous player is released first so reopening does not leave one running; the
            // new one starts as soon as the file is prepared.
            releaseExoPlayer();
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            exoPlayer.setRepeatMode(0);
            exoPlayer.setPlayWhenReady(true);

            mVideoView.setPlayer(exoPlayer);
            com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "Mozilla/5.0 (Linux; U; Android-phone)");
            DefaultExtractorsFactory videoExtractorsFacroty = new DefaultExtractorsFactory();
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, videoExtractorsFacroty).createMediaSource(Uri.fromFile(f));
            exoPlayer.prepare(mediaSource);

        } else if (MediaUtils.isAudio(mime)) {
            hideProgress();
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mVideoViewLay.setVisibility(View.GONE);
            mPdfView.setVisibility(View.GONE);
            mAudioView.setVisibility(View.VISIBLE);

            // The controls are wired again on each audio open, and their listeners capture this
            // filePath.
            final ImageView
                    soundPlayBtn = (ImageView) findViewById(R.id.sound_play),
                    soundPauseBtn = (ImageView) findViewById(R.id.sound_pause),
                    soundStopBtn = (ImageView) findViewById(R.id.sound_stop);

            final SeekBar soundProgress = (SeekBar) findViewById(R.id.sound_attachment_progress);

            final TextView
                    convSubject = (TextView) findViewById(R.id.audio_conversation_subject_text),
                    audioReceivedAt = (TextView) findViewById(R.id.audio_sent_time_text);

            setTitleText(getString(R.string.audio_file));

            // Subject, receive time and sender exist only for chat attachments; for other sources
            // those fields keep their layout values.
            if (mChatMsg != null) {
                audioReceivedAt.setText(getString(R.string.received_time_string, mChatMsg.receivedAt.toFormattedDate()));
                convSubject.setText(mChatMsg.subject);

                QliqUser fromUser = QliqUserDAO.getUserWithId(mChatMsg.fromUserId);
                String fromDisplayName = fromUser == null ? "" : fromUser.getDisplayName();
                BaseActivityUtils.setSubtitleText(AttachmentViewerActivity.this, getString(R.string.title_chat, fromDisplayName));
            }
            mAudioView.setVisibility(View.VISIBLE);

            soundProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Resetting the timestamp lets the first move of a new drag seek at once.
                    mLastSeekEventTime = 0;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Ends a drag with a seek to the last computed target, then clears the
                    // override so SoundUpdater reads the real position again.
                    try {
                        if (mPosOverride != -1) {
                            mPlayer.seekTo(mPosOverride);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    mPosOverride = -1;
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromuser) {
                    if (fromuser && mPlayer != null) {
                        long now = SystemClock.elapsedRealtime();
                        // Drags seek at most every 250 ms; moves in between are ignored, and
                        // onStopTrackingTouch seeks to the last accepted target.
                        if ((now - mLastSeekEventTime) > 250) {
                            mLastSeekEventTime = now;
                            // The bar runs from 0 to 1000, so with a 200000 ms track, progress 250
                            // gives 200000 * 250 / 1000 = 50000 ms.
                            mPosOverride = mPlayer.getDuration() * progress / 1000;
                            try {
                                mPlayer.seekTo(mPosOverride);
                                // While paused, the seek also moves the resume point that the play
                                // button uses.
                                if (isPaused) {
                                    pausePosition = mPlayer.getCurrentPosition();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            });


            soundPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing player means a paused one, because play is disabled while
                    // playing. Playback resumes from pausePosition and a new SoundUpdater starts,
                    // since the previous one ended when playback paused.
                    if (mPlayer != null) {
                        Log.v(TAG, "Sound resumed by user", new Object[0]);
                        mPlayer.seekTo(pausePosition);
                        mPlayer.start();
                        isPaused = false;
                        new SoundUpdater(AttachmentViewerActivity.this, soundProgress).execute(null, null, null);
                        updateSoundButtons();

                    } else {
                        Log.v(TAG, "Start playing sound", new Object[0]);
                        // No player yet: one is created and prepared asynchronously, and playback
                        // and the progress updater start in the prepared callback.
                        stopAudio();

                        mPlayer = new MediaPlayer();
                        isPaused = false;
                        updateSoundButtons();
                        try {
                            mPlayer.setDataSource(AttachmentViewerActivity.this, Uri.fromFile(new File(filePath)));

                            // On completion the player is released, so the next play click
                            // prepares the file again from the start.
                            mPlayer.setOnCompletionListener(mp -> {
                                if (mp != null) {
                                    cleanupMediaPlayer();
                                    Log.v(TAG, "Sound playing has been completed", new Object[0]);
                                    updateSoundButtons();
                                }
                            });

                            mPlayer.setOnPreparedListener(mp -> {
                                mPlayer.start();
                                updateSoundButtons();

                                new SoundUpdater(AttachmentViewerActivity.this, soundProgress).execute(null, null, null);
                            });

                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            mPlayer.setOnErrorListener((mp, what, extra) -> {
                                onPlaybackError();
                                return true;
                            });

                            mPlayer.prepareAsync();
                        } catch (Exception e) {
                            Log.w(TAG, "Error playing sound attachment", new Object[0]);
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Pause stores the position so play can resume there; it does nothing when nothing is
            // playing.
            soundPauseBtn.setOnClickListener(v -> {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    Log.v(TAG, "Sound paused by user", new Object[0]);
                    mPlayer.pause();
                    pausePosition = mPlayer.getCurrentPosition();
                    isPaused = true;
                    updateSoundButtons();
                }
            });

            // Stop releases the player and rewinds the bar to 0.
            soundStopBtn.setOnClickListener(view -> {
                stopAudio();
                soundProgress.setProgress(0);
            });

        } else if (MediaUtils.isWebFile(mime) || MediaUtils.isTextFile(mime)
                || extension.equals("ini") || extension.equals("log")
                || MediaUtils.isOctetStreamFile(mime)) {

            // RTF and CSV are not shown in the WebView; the user is asked to use another app
            // instead.
            if ("text/rtf".equals(mime) || "text/comma-separated-values".equals(mime)) {
                hideProgress();
                confirmExternalViewer(filePath, mime);
                return true;
            }

            mWebView.setVisibility(View.VISIBLE);
            final WebSettings s = mWebView.getSettings();
            s.setBuiltInZoomControls(true);
            s.setAllowFileAccess(true);
            s.setAllowFileAccessFromFileURLs(false);
            s.setAllowUniversalAccessFromFileURLs(false);
            // The progress dialog is hidden when loading finishes, when either error callback
            // fires, or at 100% progress, whichever comes first. Hiding it twice is harmless
            // because hideProgress checks isShowing.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    hideProgress();
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    hideProgress();
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        hideProgress();
                    }
                }
            });
            mWebView.loadUrl("file://" + filePath);

            updateToolbar();

            // Consuming long clicks suppresses the WebView's default long-press handling.
            mWebView.setOnLongClickListener(v -> {
                //do nothing
                return true;
            });

        } else if (MediaUtils.isPdf(mime)) {

            // The toolbar is retinted for the PDF view, and the PDF view receives the page label
            // and the progress dialog.
            mPdfView.setVisibility(View.VISIBLE);
            mPdfView.setUserIdentifier("null");
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mVideoViewLay.setVisibility(View.GONE);
            mAudioView.setVisibility(View.GONE);
            setColorFilterForToolbar();
            mPdfView.pdfOpen(filePath, mPdfCurrentPage, mDialog);

        } else {

            // Unknown types: the progress dialog is closed and the user is asked to open the file
            // elsewhere.
            hideProgress();
            confirmExternalViewer(filePath, mime);
        }

        return true;
    }



    /**
     * Fallback decode used when Picasso fails. A bounds-only pass reads the image size, a sample
     * size is chosen for the body's mWidth by mHeight, and decodeBitmapSafe does the real decode.
     * On failure, extraErrorInfo gets a not-an-image line plus the reason, which is the
     * out-of-memory text if decoding ran out of memory. Returns whether a bitmap was shown.
     */
    private boolean openBitmap(String filePath) {

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        opts.inSampleSize = MediaUtils.calculateInSampleSize(opts, mWidth, mHeight);

        String msg = getString(R.string.is_not_image_file);
        Bitmap bitmap = null;
        try {
            opts.inJustDecodeBounds = false;
            bitmap = decodeBitmapSafe(filePath, opts.inSampleSize);
            if (bitmap != null) {
                mBitmap = bitmap;
                mImageView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory decoding image", e);
            msg = getString(R.string.not_enough_memory_to_load_image);
        }
        if (bitmap == null) {
            extraErrorInfo = getString(R.string.not_image);
            extraErrorInfo += "\n" + msg;
        }

        hideProgress();

        return bitmap != null;
    }

    /**
     * Checks in order: viewable now, decryptable, no key left, downloadable. Viewable files open
     * with the upload's event list, and decryptable ones go through DecryptMediaUploadTask. A
     * download reports back to MediaFileManagerResultCallback, which calls this method again with
     * the refreshed record.
     */
    private void openMediaUpload(final com.bravilin.qx.web.MediaFile mediaFile) {

        if (mediaFile.isCanView()) {
            openAttachment(mediaFile.filePathForView(), mediaFile.getMime(), false);
            createMediaUploadEvents();
        } else if (mediaFile.isCanDecrypt()) {
            mTask = new DecryptMediaUploadTask().execute(mediaFile);
        } else if (!mediaFile.hasKeyToDecrypt()) {
            showError(getString(R.string.the_key_too_decrypt_this_file_is_no_longer_available));
        } else if (mediaFile.isCanDownload()) {
            hideAllViews();
            showProgress(getResources().getString(R.string.downloading), true);
            mMediaFileManagerResultCallback = new MediaFileManagerResultCallback();
            MediaFileManager.download(mediaFile, mMediaFileManagerResultCallback);

        } else {
            showError(getString(R.string.invalid_media_file));
        }
    }


    /**
     * Tapping the body shows or hides the toolbar; the handler is registered in onCreate's first
     * layout pass.
     */
    View.OnClickListener panelHandler = view -> {
        ViewGroup toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Stops and releases the video player and clears the field, so a second call does nothing.
     */
    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }


    /**
     * Deletes the shown item from the database: every attachment that references the media file,
     * together with its own media-file record, or just the media file when nothing references it.
     * The refresh broadcast is sent even when nothing was found, carrying attach_delete when the
     * viewer was opened by path, and the viewer then closes.
     */
    private void removeMediaFileAndAttachment() {
        MediaFile file = mediaFile != null ? mediaFile : attachment != null ? attachment.mediaFile : null;
        final Intent intent = new Intent("qliq.action.refresh.media");

        if (file != null) {
            List<ChatMessageAttachment> atts = ChatMessageAttachmentDAO.getAttachmentsForMediaFileId(file.mediafileId);
            if (atts != null && atts.size() > 0) {
                for (ChatMessageAttachment att : atts) {
                    if (att.mediaFile != null) {
                        MediaFilesDAO.delete(att.mediaFile);
                    }
                    ChatMessageAttachmentDAO.delete(att);
                }
            } else {
                MediaFilesDAO.delete(file);
            }
        }

        if (!TextUtils.isEmpty(mFile2View)) {
            intent.putExtra("attach_delete", true);
        }
        QliqApplication.sendLocalBroadcast(intent);
        finish();
    }


    /**
     * Switches the back icon and the delete, share and re-upload buttons to the blue tint used
     * over the PDF view; setToolbar had set a white back icon.
     */
    private void setColorFilterForToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_black);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        ImageButton delAct = (ImageButton) toolbar.findViewById(R.id.delete_action);
        delAct.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
        ImageButton shrAct = (ImageButton) toolbar.findViewById(R.id.share_action);
        shrAct.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
        TextView reupload = (TextView) toolbar.findViewById(R.id.reupload_action);
        reupload.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
        reupload.setTextColor(ContextCompat.getColor(this, R.color.text_main_blue));
    }


    /**
     * Three states. With no player, only play is enabled; while playing, pause and stop are
     * enabled; while paused, play and stop are enabled. The highlighted image marks the state the
     * player is in.
     */
    private void updateSoundButtons() {
        final ImageView
                playBtn = (ImageView) findViewById(R.id.sound_play),
                pauseBtn = (ImageView) findViewById(R.id.sound_pause),
                stopBtn = (ImageView) findViewById(R.id.sound_stop);

        if (mPlayer != null) {
            if (isPaused) {
                pauseBtn.setImageResource(R.drawable.pause_highlighted);
                pauseBtn.setEnabled(false);
                playBtn.setImageResource(R.drawable.play_normal);
                playBtn.setEnabled(true);
                stopBtn.setImageResource(R.drawable.stop_normal);
                stopBtn.setEnabled(true);
            } else {
                pauseBtn.setImageResource(R.drawable.pause_normal);
                pauseBtn.setEnabled(true);
                playBtn.setImageResource(R.drawable.play_highlighted);
                playBtn.setEnabled(false);
                stopBtn.setImageResource(R.drawable.stop_normal);
                stopBtn.setEnabled(true);
            }
        } else {
            pauseBtn.setImageResource(R.drawable.pause_normal);
            pauseBtn.setEnabled(false);
            playBtn.setImageResource(R.drawable.play_normal);
            playBtn.setEnabled(true);
            stopBtn.setImageResource(R.drawable.stop_highlighted);
            stopBtn.setEnabled(false);
        }
    }


    /**
     * Share is hidden for uploads and when neither a media file nor an attachment was loaded.
     * Delete is hidden for attachments and shown for a standalone media file or an upload. For
     * example, an attachment opened by id shows only share, an upload shows only delete, and a
     * plain path shows neither.
     */
    private void updateToolbar() {
        final ViewGroup toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        final View shareBtn = toolbar.findViewById(R.id.share_action);
        if (mMediaUploadId > 0 || (mediaFile == null && attachment == null)) {
            shareBtn.setVisibility(View.GONE);
        } else {
            shareBtn.setVisibility(View.VISIBLE);
        }

        final View deleteBtn = toolbar.findViewById(R.id.delete_action);
        if (attachment != null || (mediaFile == null && mMediaUploadId <= 0)) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Transformation that prevents images from being larger than MAX_TEXTURE_SIZE
     */
    Transformation mBitmapTransformation = new Transformation() {
        // Scales down so the longer side equals MAX_TEXTURE_SIZE, keeping the aspect ratio; with a
        // limit of 2048, a 4096 by 3072 image gets ratio 0.5 and becomes 2048 by 1536. Picasso
        // requires the source to be recycled when a different bitmap is returned.
        @Override
        public Bitmap transform(final Bitmap source) {
            int maxDim = Math.max(source.getWidth(), source.getHeight());
            int size = MAX_TEXTURE_SIZE;
            if (maxDim > size) {
                float ratio = (float) size / maxDim;
                Bitmap newBitmap = Bitmap.createScaledBitmap(source,
                        (int) (source.getWidth() * ratio), (int) (source.getHeight() * ratio), false);
                if (newBitmap != source) {
                    source.recycle();
                }
                return newBitmap;
            }
            return source;
        }

        @Override
        public String key() {
            // Cache key for this transformation; it never changes because the limit is fixed for
            // the process.
            return "transformation desiredWidth";
        }
    };
    /**
     * Held in a field because Picasso keeps only a weak reference to targets, so a target held
     * nowhere else could be collected before the load finishes.
     */
    private Target mLoadTarget = new Target() {
        @Override
        public void onBitmapFailed(Drawable arg0) {
            Log.e(TAG, "onBitmapFailed", new Object[0]);
            // openBitmap decodes mDecryptedPath, so the fallback applies only to images opened
            // from a temporary decrypted copy; other failures just close the progress dialog.
            if (mDecryptedPath != null) {
                openBitmap(mDecryptedPath);
            } else {
                hideProgress();
            }
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {

            // The bitmap is dropped if the screen is closing, but the dialog is still hidden.
            if (mImageView != null && !isFinishing()) {
                mBitmap = bitmap;
                mImageView.setImageBitmap(bitmap);
            }
            hideProgress();
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
            Log.e(TAG, "onPrepareLoad", new Object[0]);
        }
    };

    /**
     * Errors from dismissing are logged and ignored, so callers can call this whether or not a
     * dialog is showing.
     */
    public void hideProgress() {
        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, "cannot dismiss dialog", new Object[0]);
        }
    }

    /**
     * Decrypts a media-file record into a new file in the background, then opens it as a temporary
     * copy for deleteDecryptedFile to remove later. mTask is cleared only if it still points at
     * this task. On failure a dialog offers to delete the record, adding an unmounted-storage note
     * when external files are unavailable.
     */
    private class DecryptMediaTask extends AsyncTask<MediaFile, Integer, File> {

        MediaFile mediaFile;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            hideAllViews();
            showProgress(getResources().getString(R.string.decrypting), true);
        }

        @Override
        protected File doInBackground(MediaFile... params) {
            MediaFile src = params[0];
            mediaFile = src;

            File f = null;
            try {
                f = MediaUtils.decryptFile(AttachmentViewerActivity.this, src.filePath, src.encryptionKey, null);
            } catch (Throwable t) {
                Log.e(TAG, "DecryptMediaTask error: " + t.toString(), new Object[0]);
            }
            return f;
        }

        @Override
        protected void onPostExecute(File dec) {
            final boolean succeeded = dec != null;
            if (succeeded) {
                openAttachment(dec.getAbsolutePath(), mediaFile.mimeType, true);
            }

            updateToolbar();
            if (mTask == this) {
                mTask = null;
            }

            if (!succeeded) {
                String info = "";
                File ext = getExternalFilesDir(null);
                if (ext == null) {
                    info = getResources().getString(R.string.unmount_device);
                }
                showDecryptError(mediaFile, getString(R.string.cannot_decrypt_media, info));
            }
        }
    }

    /**
     * Decrypts a chat attachment and opens the result. Each run raises decryptRetryCount. A
     * failure on the first run with no specific reason clears the encrypted path and downloads
     * again, and the download's completion starts a second run; a second failure is shown. The
     * decrypted path is written to the database during the work and cleared again after opening,
     * so only mDecryptedPath tracks the temporary copy.
     */
    private class DecryptAttachmentTask extends AsyncTask<ChatMessageAttachment, Integer, Boolean> {

        ChatMessageAttachment mAttachment;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            // Counted before the work, so onPostExecute can tell the first attempt (1) from a
            // retry (2).
            decryptRetryCount++;
            hideAllViews();
            showProgress(getResources().getString(R.string.decrypting), true);
        }

        @Override
        protected Boolean doInBackground(ChatMessageAttachment... params) {
            mAttachment = params[0];

            try {
                File f = MediaUtils.decryptFile(AttachmentViewerActivity.this,
                        mAttachment.encryptedPath, mAttachment.key, mAttachment.fileName);
                mAttachment.decryptedPath = f.getAbsolutePath();
                //save decrypted path to DB:
                ChatMessageAttachmentDAO.updateAttachment(mAttachment);

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file sets extraErrorInfo, which also stops the re-download retry
                // below.
                extraErrorInfo = getResources().getString(R.string.file_not_found);
            } catch (Exception e) {
                Log.e(TAG, "Cannot decrypt attachment. " + e.toString(), e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            Log.e(TAG, "DecryptTask.onPostExecute: " + succeeded, new Object[0]);
            boolean shown = true;
            if (succeeded) {
                shown = openAttachment(mAttachment.decryptedPath, mAttachment.mime, true);
            }
            // Once the file is opened, the stored decrypted path is cleared in the database,
            // because the copy is temporary and will be deleted.
            if (!TextUtils.isEmpty(mAttachment.decryptedPath)) {
                File f = new File(mAttachment.decryptedPath);
                if (f.exists()) {
                    try {
                        mAttachment.decryptedPath = null;
                        ChatMessageAttachmentDAO.updateAttachment(mAttachment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mTask == this) {
                mTask = null;
            }
            if (!succeeded) {
                File ext = getExternalFilesDir(null);
                if (ext == null) {
                    extraErrorInfo = getResources().getString(R.string.unmount_device);
                } else {
                    // At most one re-download: only on the first attempt and only when no specific
                    // error text was set.
                    if (decryptRetryCount < 2
                            && TextUtils.isEmpty(extraErrorInfo)
                    ) {
                        mAttachment.encryptedPath = null;
                        downloadAttachment(mAttachment);
                        return; // show error later
                    }
                }
                showError(getString(R.string.cannot_decrypt_attachment, extraErrorInfo));
            } else if (!shown) {
                hideProgress();
                if (!TextUtils.isEmpty(extraErrorInfo)) {
                    showError(extraErrorInfo);
                }
            }
        }
    }


    /**
     * Decrypts an upload's file through MediaFileManager. On success the encrypted copy is
     * deleted, the viewable path opened and the event list shown; otherwise an error closes the
     * viewer.
     */
    @SuppressLint("StaticFieldLeak")
    private class DecryptMediaUploadTask extends AsyncTask<com.bravilin.qx.web.MediaFile, Integer, Boolean> {

        com.bravilin.qx.web.MediaFile mediaFile;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            hideAllViews();
            showProgress(getResources().getString(R.string.decrypting), true);
        }

        @Override
        protected Boolean doInBackground(com.bravilin.qx.web.MediaFile... params) {
            com.bravilin.qx.web.MediaFile src = params[0];
            mediaFile = src;
            try {
                return MediaFileManager.decrypt(src);
            } catch (Exception e) {
                Log.e(TAG, "DecryptMediaUploadTask error: " + e.toString(), new Object[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            if (succeeded) {
                FileUtils.deleteFile(mediaFile.getEncryptedFilePath());
                openAttachment(mediaFile.filePathForView(), mediaFile.getMime(), false);

                createMediaUploadEvents();
            } else {
                showError(getString(R.string.invalid_media_file));
            }

            updateToolbar();
            if (mTask == this) {
                mTask = null;
            }
        }
    }

    /**
     * Receives the result of MediaFileManager.download. Ownership is released in the constructor
     * and taken back once the result has been handled; cancel, called from onDestroy, makes that
     * handling skip all UI work.
     */
    private class MediaFileManagerResultCallback extends MediaFileManager.ResultCallback {

        private boolean mIsCancelled = false;

        MediaFileManagerResultCallback() {
            swigReleaseOwnership();
        }

        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public void run(final int mediaFileId, final String error) {

            // The result is handled on the main thread because it touches views and dialogs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!mIsCancelled) {
                    // Forgets the callback only if a newer one has not replaced it.
                    if (mMediaFileManagerResultCallback == this) {
                        mMediaFileManagerResultCallback = null;
                    }
                    hideProgress();
                    if (!TextUtils.isEmpty(error)) {
                        showError(error);
                    } else {
                        final com.bravilin.qx.web.MediaFile mediaFile = MediaFileDao.selectOneWithId(mediaFileId);
                        // Reopens only when the refreshed record is now viewable or decryptable;
                        // otherwise the progress dialog is already gone and nothing else happens.
                        if (mediaFile.isCanView() || mediaFile.isCanDecrypt()) {
                            openMediaUpload(mediaFile);
                        }
                    }
                }
                swigTakeOwnership();
            });
        }
    }
    /**
     * Called when the download started in downloadAttachment ends. On success the encrypted file
     * is saved as a new media-file record with the attachment's mime and key, linked to the
     * attachment, and decrypted. On failure the error names either unmounted storage or a server
     * problem; nothing is shown if the screen is closing.
     */
    @Override
    public void onAttachmentTransferFinished(final ChatMessageAttachment atnmt, boolean succeeded) {

        if (succeeded) {
            MediaFile file = new MediaFile();

            file.filePath = atnmt.encryptedPath;
            file.mimeType = atnmt.mime;
            file.encryptionKey = atnmt.key;
            MediaFilesDAO.saveMediaFile(file);

            atnmt.mediaFile = file;
            ChatMessageAttachmentDAO.updateAttachment(atnmt);

            decryptAttachment(atnmt);
        } else {
            hideProgress();
            if (isFinishing()) {
                return;
            }
            String info = "";
            File ext = getExternalFilesDir(null);
            if (ext == null) {
                info = getString(R.string.unmount_device);
            } else {
                info = getString(R.string.server_err_try_again);
            }
            showError(getString(R.string.cannot_download_attachment, info));
        }
    }


    @Override
    public void onAttachmentTransferProgress(final ChatMessageAttachment atnmt, final int percent) {
        Log.d(TAG, "onAttachmentTransferProgress:" + percent, new Object[0]);
        // The download dialog was built with a max of 100, so the percent maps straight onto the
        // bar.
        mDialog.setProgress(percent);
    }


    /**
     * The toolbar back path also deletes the temporary decrypted copy.
     */
    @Override
    public void onBackPressed(View v) {
        super.onBackPressed(v);
        deleteDecryptedFile();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After an upload screen returns, the main screen is reopened on its media tab.
        if (getIntent().getBooleanExtra(EXTRA_BACK_TO_MEDIA, false)) {
            MainActivity.sSelectMediaTab = true;
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    /**
     * Cancelling the progress dialog only dismisses it; no task is stopped here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Runs of DecryptAttachmentTask so far; values below 2 still allow one re-download.
     */
    private int decryptRetryCount = 0;
    /**
     * Extra detail appended to error messages, set by openBitmap and the decrypt task; an empty
     * value means no specific reason.
     */
    private String extraErrorInfo = "";


    /**
     * Builds the views, then waits for the body's first layout before handling the intent, so
     * mWidth and mHeight are known for image sampling. If inflating the layout runs out of memory,
     * the screen closes at once.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        try {
            setContentView(R.layout.attachment_viewer);
        } catch (OutOfMemoryError t) {
            Log.e(TAG, t.toString(), t);
            System.gc();
            finish();
            return;
        }

        setToolbar();
        setTitleText(getString(R.string.attachment_viewer));
        setEditButtonVisible(false);
        setLogoButtonAndStatusVisible(false);

        mImageView = (TouchImageView) findViewById(R.id.image_view);
        mVideoView = (PlayerView) findViewById(R.id.playerView);
        mVideoViewLay = findViewById(R.id.movie_view_root);

        mAudioView = (LinearLayout) findViewById(R.id.audio_view);
        mPdfView = (QliqPdfView) findViewById(R.id.pdf_view);
        mPdfCurrentPage = (TextView) findViewById(R.id.pdfCurrentPage);



        mWebView = (WebView) findViewById(R.id.html_view);
        // JavaScript is on for web attachments, while saving passwords and form data is off.
        final WebSettings s = mWebView.getSettings();
        s.setSavePassword(false);
        s.setSaveFormData(false);
        s.setJavaScriptEnabled(true);
        s.setSupportZoom(true);

        // Created here so hideProgress has a dialog before any showProgress call.
        mDialog = new ProgressDialog(this);

        findViewById(R.id.ln_body).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                final TouchLinearLayout bodyLayout = (TouchLinearLayout) findViewById(R.id.ln_body);
                bodyLayout.setPanelClickListener(panelHandler);

                mWidth = bodyLayout.getWidth();
                mHeight = bodyLayout.getHeight();

                final Intent intent = AttachmentViewerActivity.this.getIntent();
                if (intent != null) {
                    handleIntent(intent);
                }

                // Removed after the first call so the intent is handled once from here; later
                // intents arrive through onNewIntent.
                bodyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Cancels a running task and any pending media-manager result, tears down the WebView, the
     * audio player and the PDF view, releases the video player and deletes the decrypted copy. If
     * teardown throws, mPlayer is still cleared and the remaining steps run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        if (mMediaFileManagerResultCallback != null) {
            mMediaFileManagerResultCallback.cancel();
        }

        // Remove webview and release resources
        try {
            if (mWebView != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.ln_body);
                parent.removeView(mWebView);
                mWebView.removeAllViews();
                mWebView.destroy();
            }

            if (mPlayer != null) {
                cleanupMediaPlayer();
            }

            mPdfView.pdfClose();

        } catch (Throwable t) {
            Log.e(TAG, t.toString(), t);
            mPlayer = null;
        }

        releaseExoPlayer();

        deleteDecryptedFile();

        final View v = findViewById(R.id.base_parent);
        if (v == null) {
            Log.e(TAG, "null BaseView", new Object[0]);
        }
        SplashActivity.unbindReferences(this, v);
    }

    /**
     * DELETE_FILE_CODE means an external viewer returned, so the copy is deleted and the screen
     * closes. 1011 means an upload screen returned, so the return to media is flagged and the
     * screen goes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DELETE_FILE_CODE) {
            deleteDecryptedFile();
            finish();
        }
        if (requestCode == 1011) {
            getIntent().putExtra(EXTRA_BACK_TO_MEDIA, true);
            onBackPressed();
        }

    }

    /**
     * Handles the new intent in the existing views; layout has already run, so mWidth and mHeight
     * keep their values.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (isFinishing()) {
            return;
        }

        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Sets the white back icon and wires delete and share. Delete removes an upload through
     * MediaFileManager when it has a media file and then closes; otherwise it deletes the
     * media-file and attachment records. Any error while wiring is printed and ignored.
     */
    @Override
    protected void setToolbar() {

        try {
            final Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
            setToolBar(toolBar);
            if (toolBar == null) {
                return;
            }

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_black);
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolBar.setNavigationIcon(drawable);
            toolBar.setNavigationOnClickListener(view -> onBackPressed());

            ImageButton delAct = (ImageButton) toolBar.findViewById(R.id.delete_action);
            delAct.setOnClickListener(v -> {
                if (mMediaUploadId > 0) {
                    MediaFileUpload upload = MediaFileUploadDao.selectOneWithId(mMediaUploadId);
                    if (upload.getMediaFile() != null) {
                        MediaFileManager.remove(upload);
                    }
                    finish();
                } else {
                    removeMediaFileAndAttachment();
                }
            });

            ImageButton shrAct = (ImageButton) toolBar.findViewById(R.id.share_action);
            shrAct.setOnClickListener((View v) -> {
               onShareMenu();
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * OK closes the viewer. Delete file removes the media-file record and returns RESULT_OK with
     * its id in EXTRA_MEDIA_ID, so the caller can refresh.
     */
    public void showDecryptError(final MediaFile mediaFile, String error) {
        hideProgress();

        if (isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> finish());
        builder.setNegativeButton(getString(R.string.delete_file), (dialog, which) -> {
            final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
            mediaFiles.add(mediaFile);
            MediaFilesDAO.deleteMediaFiles(mediaFiles);
            final Intent intent = getIntent();
            intent.putExtra(EXTRA_MEDIA_ID, mediaFile.mediafileId);
            setResult(RESULT_OK, intent);
            finish();
        });

        showDialog(builder);
    }


    /**
     * Every error dialog closes the viewer when OK is tapped; nothing is shown if the screen is
     * already closing.
     */
    public void showError(String error) {
        hideProgress();

        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
            finish();
        });

        showDialog(builder);
    }

    /**
     * The flag sets the style rather than cancelability: true gives an indeterminate spinner,
     * false a horizontal 0–100 bar for download percentages. Back always cancels the dialog,
     * touching outside never does, and any earlier dialog is dismissed first.
     */
    public void showProgress(String message, boolean cancellable) {
        hideProgress();

        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setIndeterminate(cancellable);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        if (!cancellable) {
            mDialog.setMax(100);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        mDialog.show();
    }

    /**
     * Releases the player and resets the buttons to the no-player state.
     */
    public synchronized void stopAudio() {
        cleanupMediaPlayer();
        updateSoundButtons();
    }

}
