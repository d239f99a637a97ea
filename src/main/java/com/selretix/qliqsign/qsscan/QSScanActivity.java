/*
 * Runs the capture pipeline for one document: it gets an image from the camera, the gallery or the
 * intent, then steps through crop, filter and page-list screens, each started for a result.
 * onActivityResult routes each OK result by request code to the next step and appends finished
 * pages to pageImages, which survives recreation through the saved Bundle. A cancel ends the
 * activity at most steps.
 */
package com.selretix.qliqsign.qsscan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selretix.qliqsign.R;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class QSScanActivity extends BaseActivity {

    private ArrayList<Uri> pageImages;
    private int sourceType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsscan);

        sourceType = getIntent().getIntExtra("sourceType", 0);

        // init runs only on a fresh start, so a rotation does not launch the camera or picker
        // again.
        if(savedInstanceState == null) {
            init();
        } else {
            pageImages = savedInstanceState.getParcelableArrayList("pageImages");
        }

        if(pageImages == null){
            pageImages = new ArrayList<>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("pageImages", pageImages);
    }

    private void init() {
        // A sourceType not in 0, 1 or 2 starts nothing.
        switch (sourceType) {
            case 0: // camera
                askCameraPermission(
                        result -> takePictureFromCamera(),
                        (dialog, which) -> finish());
                break;
            case 1: // gallery
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 101);
                break;
            case 2: // image passed in by the caller
                Uri selectedImageUri = getIntent().getParcelableExtra("selectedImageUri");
                gotoAdjustView(selectedImageUri);
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (reqCode){
                case 100:
                    // photoFile is the file the camera wrote to for request 100.
                    Uri uri = Uri.fromFile(photoFile);
                    gotoAdjustView(uri);
                    break;
                case 101:
                    Uri galleryPhotoUri = data.getData();
                    gotoAdjustView(galleryPhotoUri);
                    break;
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    gotoFiltersView(resultUri);
                    break;
                // Both 102 and 107 return one finished page, which is appended before the page
                // list is shown with all pages so far.
                case 102:
                case 107:
                    Uri pageImage = data.getData();
                    pageImages.add(pageImage);
                    gotoPagesView(pageImages);
                    break;
                case 103:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        } else if (resultCode == 0){
            switch (reqCode){
                case UCrop.REQUEST_CROP:
                case 107:
                case 101:
                case 100:
                case 103:
                    finish();
                    break;
                case 102:
                    // Backing out of the page list starts another capture from the same source,
                    // except for a caller-supplied image, which cannot be picked again; init is
                    // posted so it runs after this callback returns.
                    if(sourceType == 2){
                        finish();
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(this::init);
                    }
                    break;
            }
        }
    }
}
