package com.calvoria.ij.h.util;

import android.app.Activity;
import android.os.Build;

import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * Activity check and download-status labels.
 */
public final class TsUtil {
    private TsUtil() {
    }

    /**
     * True for an activity that is set, not finishing and not destroyed.
     */
    public static boolean isValidActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; below that, finishing is the only check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * The label of an ad: "浏览" for a non-app ad, else its app status label.
     */
    public static String getNativeADSts(NativeMediaADData adData) {
        // A non-app ad has no install status, so it always gets the fixed label.
        if (!adData.isAPP()) {
            return "浏览";
        }
        return getNativeADSts(adData.getAPPStatus());
    }

    /**
     * The label of an app status: 0 not installed, 1 installed, 2 update, 4 downloading, 8
     * downloaded, 16 download failed.
     */
    public static String getNativeADSts(int status) {
        switch (status) {
            case NativeMediaADData.APP_INSTALLED:
                return "打开";
            case NativeMediaADData.APP_UPDATE:
                return "更新";
            case NativeMediaADData.APP_DOWNLOADING:
                return "下载中";
            case NativeMediaADData.APP_DOWNLOADED:
                return "安装";
            case NativeMediaADData.APP_DOWNLOAD_FAILED:
                return "重新下载";
            // Not installed (0) and any unknown status both fall to the download label.
            default:
                return "下载";
        }
    }
}
