package com.bravilin.ui.qliqconnect.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.bravilin.utils.Log;

/**
 * Serves a web page's file input: opens the system file chooser for the page's accepted types and
 * hands the chosen files (or none) back to the page. Request code 4001 is
 * BaseActivity.INPUT_FILE_REQUEST_CODE, which the activity forwards to onResult.
 */
public class UploadHandler {

    private static final String TAG = "UploadHandler";
    private static final int INPUT_FILE_REQUEST_CODE = 4001;

    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;
    private boolean mHandled;

    public UploadHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * True once the chooser's result has been passed to the page.
     */
    public boolean handled() {
        return mHandled;
    }

    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        mFilePathCallback = filePathCallback;
        mHandled = false;
        Intent intent = params != null ? params.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        if (params != null && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, null), INPUT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No file chooser available", e);
            onResult(Activity.RESULT_CANCELED, null);
        }
    }

    public void onResult(int resultCode, Intent intent) {
        if (mHandled || mFilePathCallback == null) {
            return;
        }
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
        if (result == null && resultCode == Activity.RESULT_OK && intent != null && intent.getClipData() != null) {
            int count = intent.getClipData().getItemCount();
            result = new Uri[count];
            for (int i = 0; i < count; i++) {
                result[i] = intent.getClipData().getItemAt(i).getUri();
            }
        }
        // The page must always get an answer, or its file input stays blocked.
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
        mHandled = true;
    }
}
