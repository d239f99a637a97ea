package com.bravilin.android.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bravilin.base.MediaFilesManager;
import com.bravilin.utils.FileProviderUtils;
import com.bravilin.utils.Log;

import java.io.File;

/**
 * Records a video with the device camera into a new file of the media directory and returns it:
 * RESULT_OK with the file's URI as the result data, or RESULT_CANCELED.
 */
public class VideoCamera extends Activity {
    private static final String TAG = "VideoCamera";
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final String STATE_VIDEO_PATH = "video_path";

    private File mVideoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera app is still running; its result arrives in onActivityResult.
            String path = savedInstanceState.getString(STATE_VIDEO_PATH);
            mVideoFile = path != null ? new File(path) : null;
            return;
        }
        mVideoFile = MediaFilesManager.INSTANCE.getNewVideoFile(getApplicationContext(), ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri outputUri = FileProviderUtils.getUriForFile(this, mVideoFile);
        FileProviderUtils.grantWritePermission(this, intent, outputUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        try {
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No camera app to record video", e);
            mVideoFile.delete();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoFile != null) {
            outState.putString(STATE_VIDEO_PATH, mVideoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && mVideoFile != null && mVideoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mVideoFile)));
        } else {
            // getNewVideoFile creates the file up front; an unused one is removed.
            if (mVideoFile != null) {
                mVideoFile.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
