/*
 * Two stateless checks: whether a package is installed, asked of the PackageManager, and whether a
 * file name looks like an apk.
 */
package com.ss.android.downloadlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Package and file checks.
 */
public class PackageUtils {
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // A missing package surfaces as NameNotFoundException, which becomes false, so callers get
        // a plain yes or no.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkFile(String fileName) {
        // The check is case-sensitive, so "app.APK" gives false, and null also gives false.
        return fileName != null && fileName.endsWith(".apk");
    }
}
