/*
 * Builds the ACTION_GET_CONTENT intents that let the user pick a document, photo or video. Each is
 * limited to openable content and to one MIME type. A last helper opens the system sound settings.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Intents for the system pickers and settings screens.
 */
public class Intents {

    /**
     * Any openable document.
     */
    public static Intent getDocumentPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the offered items to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    public static Intent getVideoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        return intent;
    }

    /**
     * Opens the device's own sound settings.
     */
    public static void openDeviceSoundsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
    }
}
