// Stand-in for com.github.florent37.runtimepermission.callbacks.DeniedCallback of
// runtime-permission (served by no registry here): some permissions refused, may be asked again.
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface DeniedCallback {
    void onDenied(PermissionResult result);
}
