package com.bravilin.android.camera.dcim;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DCIMHelper {

	private static final String TAG = DCIMHelper.class.getSimpleName() ;

	public static void createNoMediaFile (File folder) {
		boolean success = true;
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				Log.d(TAG, "failed to create directory " + folder.getAbsolutePath());
				success = false;
			}
		}
		// Create a ".nomedia" file so gallery apps will exclude it
		File nomedia = new File(folder, ".nomedia");
		if (success && !nomedia.exists()) {
			try { 
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, "failed to create nomedia file.", e);
			}
		}

	}

	/**
	 * Moves or creates base/path as base/.path, so "Camera" becomes ".Camera". Failures are only
	 * logged, and the hidden folder is returned even if it could not be made.
	 */
	public static File getNonIndexedFolder(File base, String path) {
		File oldFolder = new File(base, path);
		File newFolder = new File(base, "." + path);
		// When both folders exist, delete() only succeeds on an empty old folder, so its contents
		// are never merged.
		if (oldFolder.exists()) {
			// check if newFolder exists
			if (!newFolder.exists()) {
				if (!oldFolder.renameTo(newFolder)) {
					Log.d(TAG, "failed to rename old directory " + path);
				}
			} else {
				// delete the old folder if the new folder exists
				if (!oldFolder.delete()) {
					Log.d(TAG, "failed to delete old directory " + path);
				}
			}
		}
		if (!newFolder.exists()) {
			if (!newFolder.mkdirs()) {
				Log.d(TAG, "failed to create directory \"." + path + "\"");
			}
		}
		// create .nomedia in any case to prevent gallery from picking it up.
		createNoMediaFile(newFolder);
		return newFolder;
	}

}
