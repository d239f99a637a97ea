// Stand-in for com.github.florent37.runtimepermission.callbacks.AcceptedCallback of
// runtime-permission (com.github.florent37:runtime-permission, served by no registry here).
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface AcceptedCallback {
    void onAccepted(PermissionResult result);
}
