/*
 * Lists stored media files whose mime type is one of the subclass's getMimeTypes, either the
 * current ones or the archived ones. Subclasses supply the title and mime types and may change
 * thumbnails and labels. Files are read on a disk thread on every onResume and on each press of
 * the archive toggle; the result replaces mFiles on the UI thread and FilesAdapter redraws,
 * caching thumbnails by file id. A tap goes to onFileSelected, which returns the id to the caller
 * in pick mode or opens the viewer otherwise.
 */
package com.bravilin.ui.qliqconnect.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bravilin.databinding.ImageFilesListBinding;
import com.bravilin.databinding.ImageFilesListRowBinding;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media browsers: lists the stored media files of the subclass's mime types, or the
 * archived ones. Started for ACTION_PICK (or GET_CONTENT) it returns the chosen file's id under
 * "MEDIA_ID"; otherwise a file opens in the attachment viewer.
 */
public abstract class MediaFilesActivity extends BaseActivity {

    /**
     * Sets the starting state of the archive toggle.
     */
    public static final String EXTRA_SHOW_ARCHIVE = "show_archive";
    public static final String EXTRA_TITLE_TEXT = "EXTRA_TITLE_TEXT";

    /**
     * Changed only on the UI thread; the adapter reads it directly.
     */
    private final List<MediaFile> mFiles = new ArrayList<>();
    /**
     * With no sizeOf override the LruCache counts entries, so at most 60 thumbnails are kept and
     * the least recently used is evicted first.
     */
    private final LruCache<Long, Bitmap> mThumbnails = new LruCache<>(60);
    private ImageFilesListBinding binding;
    private FilesAdapter mAdapter;
    private boolean mShowArchive;

    public abstract String getBackTitle();

    public abstract String[] getMimeTypes();

    /**
     * The picture shown for a file; by default the file's own (decrypted) thumbnail.
     */
    public Bitmap getThumbnail(MediaFile mediaFile) {
        // May return null; then nothing is cached and the row shows no image.
        return MediaUtils.getThumbnail(this, mediaFile.filePath, mediaFile.encryptionKey, mediaFile.mimeType);
    }

    /**
     * Whether each file's name is shown under its picture.
     */
    public boolean getShowLabels() {
        return false;
    }

    protected boolean isPickIntent() {
        Intent intent = getIntent();
        // Either pick action counts as pick mode; a null intent does not.
        return intent != null && (Intent.ACTION_PICK.equals(intent.getAction())
                || Intent.ACTION_GET_CONTENT.equals(intent.getAction()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup already finished the activity, no layout is built.
        if (isFinishing()) {
            return;
        }
        binding = ImageFilesListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String title = getIntent().getStringExtra(EXTRA_TITLE_TEXT);
        // A missing or empty title extra falls back to getBackTitle.
        setTitleText(TextUtils.isEmpty(title) ? getBackTitle() : title);
        mShowArchive = getIntent().getBooleanExtra(EXTRA_SHOW_ARCHIVE, false);

        binding.addNewFile.setVisibility(View.GONE);
        // In pick mode the whole bottom panel, archive toggle included, is hidden; the other
        // action buttons are always hidden.
        binding.bottomPanel.setVisibility(isPickIntent() ? View.GONE : View.VISIBLE);
        binding.archiveButton.setVisibility(View.GONE);
        binding.deleteButton.setVisibility(View.GONE);
        binding.restoreButton.setVisibility(View.GONE);
        binding.shareButton.setVisibility(View.GONE);
        binding.viewArchiveButton.setOnClickListener(v -> {
            // Flips between current and archived files and reloads the list.
            mShowArchive = !mShowArchive;
            loadFiles();
        });

        mAdapter = new FilesAdapter();
        // The layout must hold an AbsListView with the platform list id.
        AbsListView list = findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> onFileSelected(mAdapter.getItem(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows files changed while the activity was in the background.
        loadFiles();
    }

    private void loadFiles() {
        final String[] mimeTypes = getMimeTypes();
        // Mime types and archive flag are read on the UI thread before the background query
        // starts.
        final boolean archived = mShowArchive;
        AsyncManager.getInstance().diskIO().execute(() -> {
            final List<MediaFile> files = MediaFilesDAO.getMediaFilesWithMimeTypes(mimeTypes, archived);
            runOnUiThread(() -> {
                // A result that arrives after the activity started finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                mFiles.clear();
                // A null list from the DAO shows as empty.
                if (files != null) {
                    mFiles.addAll(files);
                }
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Returns the file to the caller when picking, else opens it.
     */
    protected void onFileSelected(MediaFile selectedFile) {
        if (selectedFile == null) {
            return;
        }
        if (isPickIntent()) {
            // The result is a one-element list of the id as text, e.g. id 42 gives ["42"] under
            // "MEDIA_ID".
            ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(selectedFile.mediafileId));
            Intent result = new Intent();
            result.putStringArrayListExtra("MEDIA_ID", ids);
            setResult(RESULT_OK, result);
            finish();
        } else {
            Intent intent = new Intent(this, AttachmentViewerActivity.class);
            intent.putExtra(AttachmentViewerActivity.EXTRA_MEDIA_ID, selectedFile.mediafileId);
            intent.putExtra(AttachmentViewerActivity.EXTRA_BACK_BUTTON_TEXT, getBackTitle());
            startActivity(intent);
        }
    }

    private class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public MediaFile getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the media file id, matching the cache key.
            return mFiles.get(position).mediafileId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageFilesListRowBinding row;
            // New rows keep their binding in the tag, so recycled rows reuse it without looking
            // views up again.
            if (convertView == null) {
                row = ImageFilesListRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                row.getRoot().setTag(row);
            } else {
                row = (ImageFilesListRowBinding) convertView.getTag();
            }
            MediaFile file = getItem(position);
            row.checkBox.setVisibility(View.GONE);
            row.label.setVisibility(getShowLabels() ? View.VISIBLE : View.GONE);
            row.label.setText(file.name);
            // On a cache miss the thumbnail is built on the UI thread while the row is drawn.
            Bitmap thumbnail = mThumbnails.get(file.mediafileId);
            if (thumbnail == null) {
                thumbnail = getThumbnail(file);
                if (thumbnail != null) {
                    mThumbnails.put(file.mediafileId, thumbnail);
                }
            }
            // Setting null clears a thumbnail left over from a recycled row.
            row.imageView.setImageBitmap(thumbnail);
            return row.getRoot();
        }
    }
}
