// Stand-in for com.github.florent37.runtimepermission.callbacks.ForeverDeniedCallback of
// runtime-permission (served by no registry here): some permissions refused with "don't ask
// again", so only the app's settings screen can grant them.
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface ForeverDeniedCallback {
    void onForeverDenied(PermissionResult result);
}
