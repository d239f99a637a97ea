/*
 * Holds the pages of a scan as a list of image URIs, lets the user add pages by camera or gallery
 * and delete the shown page, and writes all pages into one PDF. The list comes from the launching
 * intent and is restored from saved state after recreation. Every selection change goes through
 * updateView, which moves the thumbnail highlight and loads the chosen page into the zoomable
 * view. New images go to gotoAdjustView, and results returned under request codes 102 or 107 are
 * added as pages. Done runs a background task that writes one US Letter page per image, then opens
 * a preview whose OK result is passed on to this activity's caller.
 */
package com.selretix.qliqsign.qsscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.github.chrisbanes.photoview.PhotoView;
import com.selretix.qliqsign.QliqSign;
import com.selretix.qliqsign.R;
import com.selretix.qliqsign.qsscan.utils.UIUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.ResImage;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QSPagesActivity extends BaseActivity implements View.OnClickListener, QliqSign.AddPageGalleryResponseListener {

    /**
     * PDF points are 72 per inch, so 612 by 792 is 8.5 by 11 inches.
     */
    private static final float PDF_PAGE_WIDTH = 612; //US Letter, in points
    private static final float PDF_PAGE_HEIGHT = 792;

    private TextView backBtn, doneBtn;
    private LinearLayout addPageBtn;
    private ImageView deleteBtn;
    private RecyclerView pageThumbListView;
    private PhotoView curPageView;

    /**
     * Page order in the PDF follows this list; curPageIndex indexes into it.
     */
    private ArrayList<Uri> pageImagesUri;
    private ThumbListAdapter pageThumbListAdapter;
    private int curPageIndex;
    /**
     * Read by scanInit: 0 takes a camera picture, 1 opens the system image picker, 2 calls
     * QliqSign.addPageFromGalleryBlock.
     */
    private int sourceType;

    /**
     * createDocument runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateDocumentTask extends AsyncTask<Void, Void, Throwable> {

        /**
         * Set in createDocument and read in onPostExecute to hand the file to the preview.
         */
        private File documentPath;

        private void createDocument() throws IOException {
            File filesDir = getExternalFilesDir(null);
            // The file name is fixed, so each run overwrites the previous document.
            documentPath = new File(filesDir.getPath() + "/temp_document.pdf");
            final String output_path = documentPath.getAbsolutePath();
            String cat_path = Global.tmp_path + "/" + "temp.dat";
            Document doc = new Document();
            try {
            doc.Create(output_path);
            doc.SetCache(cat_path);
            // Each image is fitted inside the page with its aspect ratio kept and centred along
            // the axis that has spare room.
            for (int i = 0; i < pageImagesUri.size(); i++) {
                float biasX = 0, biasY = 0;
                float imageWidth = PDF_PAGE_WIDTH, imageHeight = PDF_PAGE_HEIGHT;

                Page page = doc.NewPage(i, PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT);
                try {
                // Picasso's get loads synchronously, so it belongs off the main thread; the two
                // policies keep full-size page bitmaps out of Picasso's memory cache.
                Bitmap img = Picasso.with(QSPagesActivity.this).load(pageImagesUri.get(i)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                float bw = img.getWidth();
                float bh = img.getHeight();

                float currentRatio = (bw / bh);
                float pdfRatio = PDF_PAGE_WIDTH / PDF_PAGE_HEIGHT;

                if (currentRatio == pdfRatio) {
                    imageWidth = PDF_PAGE_WIDTH;
                    imageHeight = PDF_PAGE_HEIGHT;
                } else if (currentRatio < pdfRatio) {
                    imageWidth = (PDF_PAGE_HEIGHT / bh) * bw;
                    biasX = (PDF_PAGE_WIDTH - imageWidth) / 2;
                } else {
                    imageHeight = (PDF_PAGE_WIDTH / bw) * bh;
                    biasY = (PDF_PAGE_HEIGHT - imageHeight) / 2;
                }

                ResImage resImage = page.AddResImage(doc.NewImage(img, true));
                PageContent pc = new PageContent();
                pc.Create();
                // The graphics state is saved before the matrix change and restored after drawing,
                // so the transform applies only to this image.
                pc.GSSave();

                // The matrix is built from the fitted size and offsets worked out above.
                Matrix m = new Matrix(imageWidth, imageHeight, biasX, biasY);
                pc.GSSetMatrix(m);
                m.Destroy();

                pc.DrawImage(resImage);
                pc.GSRestore();

                page.AddContent(pc, true);
                pc.Destroy();

                } finally {
                // Each page is closed even if loading or drawing its image throws; the exception
                // then skips the save and reaches the outer finally.
                page.Close();
                }
            }
            doc.Save();
            } finally {
            // The document is closed whether or not saving succeeded; any exception still
            // propagates to doInBackground.
            doc.Close();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                createDocument();
                return null;
            } catch (Throwable e) {
                System.gc();
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            // No UI is touched once the activity is finishing.
            if (isFinishing()) return;
            UIUtils.hideProgress(progressDialog);
            if (throwable == null) {
                Intent intent = new Intent(QSPagesActivity.this, QSPdfPreviewActivity.class);
                intent.putExtra("pdfFileName", documentPath.getAbsolutePath());
                // Request code 104: onActivityResult passes the preview's OK result on to the
                // caller.
                startActivityForResult(intent, 104);
            } else {
                Toast.makeText(QSPagesActivity.this, "Could not create the document.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onCreateDocument() {
        CreateDocumentTask task = new CreateDocumentTask();
        task.execute();
    }

    /**
     * Case 1 uses request 101; case 2's chosen image comes back through selectedImageUri.
     */
    private void scanInit() {
        switch (sourceType) {
            case 0:
                takePictureFromCamera();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 101);
                break;
            case 2:
                QliqSign.getInstance().addPageFromGalleryBlock(this);
        }
    }

    /**
     * Expects a non-empty list and an index inside it.
     */
    private void updateView(int index) {
        int oldIndex = curPageIndex;
        this.curPageIndex = index;
        // With only one page, the thumbnail strip is hidden.
        if (pageImagesUri.size() == 1) {
            pageThumbListView.setVisibility(View.GONE);
        } else {
            pageThumbListView.setVisibility(View.VISIBLE);
            // The adapter is created the first time two or more pages exist; after that only the
            // old and new rows are rebound, which moves the highlight between them.
            if (pageThumbListAdapter == null) {
                pageThumbListAdapter = new ThumbListAdapter();
                pageThumbListView.setAdapter(pageThumbListAdapter);
            } else {
                pageThumbListAdapter.notifyItemChanged(oldIndex);
                pageThumbListAdapter.notifyItemChanged(curPageIndex);
            }
        }
        // The full page image is reloaded on each call without caching.
        Picasso.with(this).load(pageImagesUri.get(curPageIndex)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(curPageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Camera photos (100) and picked images (101) go to gotoAdjustView and crop output
            // goes to gotoFiltersView, while 102 and 107 deliver an image that is added as the
            // last page and selected.
            switch (requestCode) {
                case 100:
                    gotoAdjustView(Uri.fromFile(photoFile));
                    break;
                case UCrop.REQUEST_CROP:
                    gotoFiltersView(UCrop.getOutput(data));
                    break;
                case 102: {
                    pageImagesUri.add(data.getData());
                    updateView(pageImagesUri.size() - 1);
                }
                break;
                case 101: {
                    gotoAdjustView(data.getData());
                }
                break;
                case 107: {
                    pageImagesUri.add(data.getData());
                    updateView(pageImagesUri.size() - 1);
                }
                break;
                case 104:
                    // Passes the preview's result data straight to this activity's caller.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 102: {
                    // Cancelling request 102 runs scanInit again with the same sourceType; posting
                    // it makes it run after this callback returns.
                    new Handler(Looper.getMainLooper()).post(this::scanInit);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming finishes the activity, and onDestroy then deletes every page file.
        if (v == backBtn) {
            new AlertDialog.Builder(this)
                    .setTitle("Are You Sure?")
                    .setMessage("The current document will be deleted.")
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        } else if (v == doneBtn) {
            onCreateDocument();
        } else if (v == addPageBtn) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Get Image From")
                    .setMessage("Please select source for the image you want to scan")
                    .create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.from_camera), (dialog, which) -> {
                dialog.dismiss();
                // The camera only starts once askCameraPermission reports back.
                askCameraPermission(permissionResult -> {
                    sourceType = 0;
                    scanInit();
                }, null);
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.from_gallery), (dialog, which) -> {
                dialog.dismiss();
                //Use QliQ Gallery
                sourceType = 2;
                scanInit();
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else if (v == deleteBtn) {
            new AlertDialog.Builder(this)
                    .setTitle("Are You Sure?")
                    .setMessage("Delete current page?")
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Guards against a stale index; the file resolved from the page's URI is
                        // deleted before the URI leaves the list.
                        if (pageImagesUri.size() > curPageIndex) {
                            new File(Utils.getRealPathFromURI(getContentResolver(), pageImagesUri.get(curPageIndex))).delete();
                            pageImagesUri.remove(curPageIndex);
                            // Removing the last page ends the activity as cancelled; otherwise the
                            // last remaining page becomes current.
                            if (pageImagesUri.size() == 0) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            } else {
                                pageThumbListAdapter.notifyItemRemoved(curPageIndex);
                                updateView(pageImagesUri.size() - 1);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qspages);

        initProgressDialog();

        // A fresh start reads the pages from the launching intent; after recreation they come from
        // the bundle filled in onSaveInstanceState.
        if (savedInstanceState == null) {
            pageImagesUri = getIntent().getParcelableArrayListExtra("pageImages");
        } else {
            pageImagesUri = savedInstanceState.getParcelableArrayList("pageImagesUri");
        }

        backBtn = (TextView) findViewById(R.id.backBtn);
        doneBtn = (TextView) findViewById(R.id.doneBtn);
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        pageThumbListView = (RecyclerView) findViewById(R.id.pageThumbListView);
        pageThumbListView.setHasFixedSize(true);
        pageThumbListView.setLayoutManager(new LinearLayoutManager(this));

        curPageView = (PhotoView) findViewById(R.id.pageContentView);
        curPageView.setMinimumScale(1);
        curPageView.setMaximumScale(3);

        addPageBtn = (LinearLayout) findViewById(R.id.addPageBtn);
        deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
        addPageBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // Shows the last page first; the list must hold at least one page here.
        updateView(pageImagesUri.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Page files are deleted only when the activity is really finishing, not when it is
        // recreated for a configuration change.
        if (isFinishing()) {
            for (Uri pageImage : pageImagesUri) {
                new File(Utils.getRealPathFromURI(getContentResolver(), pageImage)).delete();
            }
        }
        // Pairs with onResume, which registers this activity for gallery results.
        QliqSign.getInstance().setAddPageGalleryResponseListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QliqSign.getInstance().setAddPageGalleryResponseListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back.
        outState.putParcelableArrayList("pageImagesUri", pageImagesUri);
    }

    @Override
    public void selectedImageUri(Uri imageUri) {
        // Gallery picks follow the same adjust path as picked images.
        gotoAdjustView(imageUri);
    }

    class ThumbListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return pageImagesUri.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Picasso.with(QSPagesActivity.this).load(pageImagesUri.get(position)).fit().centerCrop().into(holder.thumbView);
            holder.itemView.setTag(R.id.thumbCell, pageImagesUri.get(position));

            // Rows are reused, so rows that are not the current page have their background cleared
            // explicitly.
            if (position == curPageIndex) {
                holder.itemView.setBackgroundResource(R.drawable.thumb_cell_selection);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(QSPagesActivity.this).inflate(R.layout.page_thumb_cell, parent, false));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;

        private ViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.thumbCell);

            itemView.setOnClickListener(v -> {
                // Tapping the page that is already selected does nothing.
                int itemPosition = getAdapterPosition();
                if (curPageIndex != itemPosition) {
                    updateView(itemPosition);
                }
            });
        }
    }
}
