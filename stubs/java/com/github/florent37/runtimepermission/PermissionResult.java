// Stand-in for com.github.florent37.runtimepermission.PermissionResult of runtime-permission
// (com.github.florent37:runtime-permission, served by no registry here): the outcome of one
// request, from which the same request can be asked again or the app's settings opened.
package com.github.florent37.runtimepermission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

public class PermissionResult {

    private final RuntimePermission mRuntimePermission;

    PermissionResult(RuntimePermission runtimePermission) {
        mRuntimePermission = runtimePermission;
    }

    public void askAgain() {
        mRuntimePermission.ask();
    }

    /** Opens this app's page of the system settings, where its permissions can be granted. */
    public void goToSettings() {
        FragmentActivity activity = mRuntimePermission.getActivity();
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }
}
