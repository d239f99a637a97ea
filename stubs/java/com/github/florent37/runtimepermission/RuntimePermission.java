// Stand-in for com.github.florent37.runtimepermission.RuntimePermission of runtime-permission
// (com.github.florent37:runtime-permission, served by no registry here). ask() checks the
// permissions; those not yet granted are requested through the activity's ActivityResultRegistry,
// and the answer goes to the accepted, denied (may ask again) or forever-denied callbacks.
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.github.florent37.runtimepermission.callbacks.ForeverDeniedCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RuntimePermission {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private final List<AcceptedCallback> mAcceptedCallbacks = new ArrayList<>();
    private final List<DeniedCallback> mDeniedCallbacks = new ArrayList<>();
    private final List<ForeverDeniedCallback> mForeverDeniedCallbacks = new ArrayList<>();

    private RuntimePermission(FragmentActivity activity) {
        mActivity = activity;
    }

    public static RuntimePermission askPermission(FragmentActivity activity) {
        return new RuntimePermission(activity);
    }

    public static RuntimePermission askPermission(Fragment fragment) {
        return new RuntimePermission(fragment.getActivity());
    }

    FragmentActivity getActivity() {
        return mActivity;
    }

    public RuntimePermission request(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        if (callback != null) {
            mAcceptedCallbacks.add(callback);
        }
        return this;
    }

    public RuntimePermission onDenied(DeniedCallback callback) {
        if (callback != null) {
            mDeniedCallbacks.add(callback);
        }
        return this;
    }

    public RuntimePermission onForeverDenied(ForeverDeniedCallback callback) {
        if (callback != null) {
            mForeverDeniedCallbacks.add(callback);
        }
        return this;
    }

    public void ask() {
        if (mActivity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onResult(new ArrayList<>());
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = mActivity.getActivityResultRegistry().register(
                "runtime-permission-" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> answer) -> {
                    launcher[0].unregister();
                    List<String> refused = new ArrayList<>();
                    for (String permission : mPermissions) {
                        if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED
                                && !Boolean.TRUE.equals(answer.get(permission))) {
                            refused.add(permission);
                        }
                    }
                    onResult(refused);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    /**
     * A refused permission whose rationale the system no longer offers was refused for good.
     */
    private void onResult(List<String> refused) {
        boolean foreverDenied = false;
        for (String permission : refused) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                foreverDenied = true;
            }
        }
        // This result carries no permission lists, unlike the library's, whose getAccepted,
        // getDenied and getForeverDenied name them.
        PermissionResult result = new PermissionResult(this);
        // Only one group of callbacks runs, and forever denied wins when some refused permissions
        // may still be asked for. The library checks each case on its own, so both the denied and
        // the forever-denied callbacks can run for one request.
        if (refused.isEmpty()) {
            for (AcceptedCallback callback : mAcceptedCallbacks) {
                callback.onAccepted(result);
            }
        } else if (foreverDenied) {
            for (ForeverDeniedCallback callback : mForeverDeniedCallbacks) {
                callback.onForeverDenied(result);
            }
        } else {
            for (DeniedCallback callback : mDeniedCallbacks) {
                callback.onDenied(result);
            }
        }
    }
}
