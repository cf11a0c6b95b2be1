package com.ss.android.downloadlib.callback;

/**
 * Answer of a permission check.
 */
public interface PermissionCallback {
    /**
     * AdInfo.checkPermission calls exactly one of these, before it returns.
     */
    void onGranted();

    void onDenied();
}
