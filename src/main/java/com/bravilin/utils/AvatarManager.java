/*
 * Handles the current user's avatar. requestAvatar opens a chooser offering gallery pick plus one
 * entry per camera app, and returns the file URI the cameras are asked to write to. saveAvatar
 * loads an image URI on a background thread, scales it to a 55dp square, writes it as a PNG into
 * the app's private files, uploads it through AvatarService, and then refreshes the user config.
 * removeAvatar writes the bundled default avatar under the user's qliqId and uploads that instead.
 * Both requestAvatar and removeAvatar first check for internet access and show an error instead of
 * proceeding.
 */
package com.bravilin.utils;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.AvatarService;
import com.bravilin.services.web.UserConfigService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AvatarManager {
	public static final String GROUP_AVATAR_NUMBER_TMP = "0";
	private static final int AVATAR_SIDE_DP = 55;

	/**
	 * Retries recursively with a sample size one larger after each OutOfMemoryError. Starting at
	 * 2, attempts run 2 through 8; a failure at 8 gives a difference of 6, which is over 5, so the
	 * error is rethrown to the caller.
	 */
	private static Bitmap decodeBitmapSafe(Context ctx, int resId, int samples, int originalSamples) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = samples;
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
		} catch (OutOfMemoryError ex) {
			if ((samples - originalSamples) > 5) {
				throw ex;
			}

			System.gc();
			Log.e("AvatarManager", "Out of memory decoding image; try using: " + (samples + 1));
			result = decodeBitmapSafe(ctx, resId, ++samples, originalSamples);
		}
		return result;
	}

	private static Bitmap getDefaultAvatar(Context ctx, int width, int height) {
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass decodes only the bounds, filling options with the drawable's dimensions
		// so a sample size can be chosen before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ctx.getResources(), R.drawable.contact_default_avatar, options);

		// Calculate inSampleSize
		int samples = MediaUtils.calculateInSampleSize(options, width, height);
		options.inSampleSize = samples;
		options.inJustDecodeBounds = false;

		// Decode bitmap with inSampleSize set
		try {
			// samples is passed twice so the retry limit counts from the computed size. If
			// decoding still runs out of memory, the result is null.
			result = decodeBitmapSafe(ctx, R.drawable.contact_default_avatar, samples, samples);
		} catch (OutOfMemoryError ex) {
			System.gc();
		}
		return result;
	}

	public static String getGroupNameHash(final String name) {
		if (!TextUtils.isEmpty(name)) {
			// The hash is String.hashCode in decimal and may be negative; "a" gives "97". A null
			// or empty name gives "0".
			return Integer.toString(name.hashCode());
		}
		return GROUP_AVATAR_NUMBER_TMP;
	}

	public static void removeAvatar(final Context ctx, final ImageView avatarIcon, final String tag) {
		if (!NetworkUtils.hasInternetConnection(ctx)) {
			LoginActivity.showError(ctx, ctx.getString(R.string.no_internet));
			return;
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before any background work, so the view switches to the
				// default image immediately, whether or not the upload later succeeds.
				avatarIcon.setImageResource(R.drawable.contact_default_avatar);
			}

			@Override
			public Void doInBackground(Void... args) {
				final Credentials credentials = Session.getInstance().getCredentials();
				File file = null;
				try {
					// The avatar file is named after the current user's qliqId inside getFilesDir,
					// which is the same location openFileOutput writes to below.
					file = new File(ctx.getFilesDir(), QliqUserDAO.getMyUser().qliqId);
					if (file.exists() && file.canWrite()) {
						if (!file.delete()) {
							Log.w("Cannot delete file: " + file.getAbsolutePath());
						}
					}
					FileOutputStream outputString = null;
					try {
						// 55dp becomes pixels by the screen density, truncated; a density of 2.0
						// gives 110 px.
						int contactIconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AVATAR_SIDE_DP, ctx.getResources().getDisplayMetrics());
						Bitmap defaultAvatar = getDefaultAvatar(ctx, contactIconSizePx, contactIconSizePx);
						if (defaultAvatar != null) {
							outputString = ctx.openFileOutput(QliqUserDAO.getMyUser().qliqId, Context.MODE_PRIVATE);
							// PNG is lossless, so the quality argument has no effect on the
							// output.
							defaultAvatar.compress(Bitmap.CompressFormat.PNG, 100, outputString);
						}
					} finally {
						if (outputString != null) {
							outputString.close();
						}
					}

					AvatarService.setAvatar(credentials.getEmail(),
						credentials.getPasswordBase64(),
						file.getAbsolutePath());
				} catch (Exception ex) {
					// Any failure, in the file work or the upload, is only logged under the
					// caller's tag; nothing reaches the UI.
					Log.w(tag, "Error removing avatar", ex);
				}

				return null;
			}


		}.execute(null, null, null);
	}

	public static Uri requestAvatar(final Context ctx, final Fragment fragment) {
		if (!NetworkUtils.hasInternetConnection(ctx)) {
			LoginActivity.showError(ctx, ctx.getString(R.string.no_internet));
			return null;
		}

		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File outputFile = MediaFilesManager.INSTANCE.getNewPhotoFile(ctx);
		Uri outputFileUri = Uri.fromFile(outputFile);
		if (outputFile != null) {
			// the camera writes through a content URI; the caller gets the file URI
			Uri captureUri = FileProviderUtils.getUriForFile(ctx, outputFile);
			FileProviderUtils.grantWritePermission(ctx, captureIntent, captureUri);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		}
		PackageManager packageManager = ctx.getPackageManager();
		// One explicit intent is built per camera activity, each a copy of captureIntent carrying
		// EXTRA_OUTPUT and the write grant. These are offered beside the gallery pick as initial
		// chooser entries.
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent cameraIntent = new Intent(captureIntent);
			cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cameraIntent.setPackage(packageName);
			cameraIntents.add(cameraIntent);
		}
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent chooserIntent = Intent.createChooser(galleryIntent, ctx.getString(R.string.galery_title_select_source));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		if (fragment != null) {
			// Request code 103 identifies this result in onActivityResult. Without a fragment, ctx
			// must be a BaseActivity, or the cast throws ClassCastException.
			fragment.startActivityForResult(chooserIntent, 103);
		} else {
			((BaseActivity)ctx).startActivityForResult(chooserIntent, 103);
		} 

		// Only a camera writes to this file; a gallery pick returns its own URI in the result
		// intent instead.
		return outputFileUri;
	}

	public static void saveAvatar(final Context ctx, final ImageView avatarIcon,
			final String tag, final String fileName, final Uri avatarUri) {

		new AsyncTask<Void, Void, Bitmap>() {
			ProgressDialog avatarSaveProgress;

			@Override
			protected void onPreExecute() {
				// The non-cancelable dialog blocks interaction until onPostExecute hides it.
				avatarSaveProgress = new ProgressDialog(ctx);
				avatarSaveProgress.setMessage(ctx.getString(R.string.please_wait));
				avatarSaveProgress.setCancelable(false);
				avatarSaveProgress.show();
			}

			@Override
			public Bitmap doInBackground(Void... args) {
				try {
					Bitmap bitmap = null;
					Log.i(tag, "Saving avatar bitmap");
					int contactIconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AVATAR_SIDE_DP, ctx.getResources().getDisplayMetrics());
					// Picasso's get() loads synchronously, so it must stay inside doInBackground.
					// resize forces a square, which can change the image's aspect ratio.
					bitmap = Picasso.with(ctx)
							.load(avatarUri)
							.resize(contactIconSizePx, contactIconSizePx)
							.get();
					if (bitmap != null) {
						FileOutputStream outputString = null;
						try {
							outputString = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
							bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputString);
						} finally {
							if (outputString != null) {
								outputString.close();
							}
						}
					}
					Log.i(tag, "Uploading avatar bitmap");
					// This reads back the file just written, since openFileOutput stores it under
					// getFilesDir with the same name.
					File file = new File(ctx.getFilesDir(), fileName);
					final Credentials credentials = Session.getInstance().getCredentials();
					AvatarService.setAvatar(credentials.getEmail(),
							credentials.getPasswordBase64(),
							file.getAbsolutePath());

					Log.i(tag, "Updating user profile");
					// A failed profile refresh is only printed; it does not turn the saved bitmap
					// into a failure.
					try {
						new UserConfigService(ctx).getUserConfig(credentials.getEmail(),
								credentials.getPasswordBase64(), false, false);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					return bitmap;
				} catch (Throwable ex) {
					// Any error ends with null, and onPostExecute then sets a null bitmap,
					// clearing the image view.
					Log.e(tag, "Error saving avatar image", ex);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (avatarIcon != null) {
					avatarIcon.setImageBitmap(bitmap);
				}

				// The dialog is hidden on both success and failure, because onPostExecute runs
				// either way.
				UIUtils.hideProgress(avatarSaveProgress);
			}

		}.execute(null, null, null);
	}

}
