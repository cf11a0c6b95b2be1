package com.ss.android.downloadlib.download;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.ad.api.info.DeepLinkInfo;
import com.ss.android.ad.api.info.DownloadStatusInfo;
import com.ss.android.ad.api.model.AdConfig;
import com.ss.android.ad.api.model.AdModel;
import com.ss.android.ad.api.model.DownloadStatusChangeListener;
import com.ss.android.ad.api.model.EventConfig;
import com.ss.android.downloadlib.callback.PermissionCallback;
import com.ss.android.downloadlib.util.MainHandler;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.appdownloader.AppDownloadUtils;
import com.ss.android.socialbase.downloader.depend.IDownloadHandler;
import com.ss.android.socialbase.downloader.listener.DownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;

/**
 * One controller's ad: the model, its configs and link mode, and the click and open steps.
 */
public class AdInfo {
    public AdModel model;
    public DeepLinkInfo deepLinkInfo;
    public AdConfig config;
    public EventConfig eventConfig;
    /** 0 plain download, 1 open the app by its deep link, 2 also try the market. */
    public int linkMode;
    /** Told once of the first active update with a known size. */
    public InfoCallback pendingCallback;
    public boolean fileStatusReported;
    /**
     * Sent as the value of the click reports; 0 until setClickSource is called.
     */
    private long clickSource;
    /**
     * Set by markNewDownload and cleared by the next updateStatus, so each mark gives one
     * click_start.
     */
    private boolean newDownload;

    public interface InfoCallback {
        void onInfoReady(DownloadInfo info);
    }

    /** Posts each downloader update to the controller's handler as message 3. */
    public static class StatusListener implements DownloadListener {
        private final MainHandler handler;

        public StatusListener(MainHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onStatusChanged(DownloadInfo info) {
            // Reuses a pooled message rather than allocating one per update.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = info;
            // The DownloadInfo rides in obj; the controller handles it on the handler's looper
            // thread, not the downloader's.
            handler.sendMessage(msg);
        }
    }

    /** The download handler for an ad whose event config turns down the default one. */
    public static class ModelDownloadHandler implements IDownloadHandler {
        final AdInfo info;

        public ModelDownloadHandler(AdInfo info) {
            this.info = info;
        }
    }

    /** Takes the config and the link mode it sets. */
    public void setEventConfig(EventConfig eventConfig) {
        this.eventConfig = eventConfig;
        // The link mode is read once here, so a later change in the config is only seen after this
        // is called again; a null config throws.
        this.linkMode = eventConfig.getLinkMode();
    }

    public static boolean isCompleted(DownloadInfo info) {
        // Null counts as not completed; only the successful status counts as completed.
        return info != null && info.getStatus() == DownloadInfo.STATUS_SUCCESSED;
    }

    public static boolean isOpenAllowed() {
        // Read at each call, so the caller's change takes effect at once.
        return AppContextHolder.openAppAllowed;
    }

    /** 1 a later click, 2 the click that starts a first download. */
    public void setClickSource(long source) {
        clickSource = source;
    }

    public void markNewDownload() {
        newDownload = true;
    }

    /** Reports the click that started or went on with the download. */
    public void updateStatus(Context context, DownloadInfo info) {
        // click_start when markNewDownload was called since the last update, click_continue
        // otherwise.
        report(newDownload ? "click_start" : "click_continue", clickSource);
        // Reset so that the next update reports click_continue.
        newDownload = false;
    }

    public void onDownloadFinished() {
        report("click_install", clickSource);
    }

    public void onRecordSaved() {
        report("open_url_saved", 0);
    }

    private void report(String label, long value) {
        // No config, or reporting off, sends nothing; reportEvent also drops the event when no
        // logger is set.
        if (config != null && config.isReportEnabled()) {
            AdUtils.reportEvent(AdUtils.DEFAULT_TAG, label, value, model);
        }
    }

    /** Downloads need the storage permission. */
    public void checkPermission(Context context, PermissionCallback callback) {
        // The callback runs on the caller's thread before this method returns.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /** Opens the installed app by its open url; false when there is none or it is not installed. */
    public boolean tryOpenApp(Context context, int source) {
        // An unset package name counts as not installed, so no open is tried.
        if (deepLinkInfo == null || TextUtils.isEmpty(deepLinkInfo.openUrl) || !PackageUtils.isInstalled(context, model.getPackageName())) {
            return false;
        }
        // Can still fail when the app is installed but no activity handles the url.
        boolean opened = openUrl(context, deepLinkInfo.openUrl);
        if (opened) {
            // Only a successful open is reported, with the source as its value.
            report("open_url_app", source);
        }
        return opened;
    }

    /** Opens the app's page in the market. */
    public boolean tryOpenMarket(Context context) {
        // Returns false when no app handles market urls; a null package name puts the text null in
        // the url.
        return openUrl(context, "market://details?id=" + model.getPackageName());
    }

    private static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may be the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Tells the listeners the state of a task found by the lookup. */
    public void notifyStatus(Context context, DownloadInfo info, DownloadStatusInfo statusInfo, Map<Integer, DownloadStatusChangeListener> listeners) {
        // Filled before any listener is told, so all listeners see the same state.
        statusInfo.updateFrom(info);
        // Whole percent, rounded down: 512 of 2048 bytes gives 25; a size of 0 or less gives 0
        // rather than dividing by zero. The product is a long, so large files do not overflow.
        int percent = info.totalBytes > 0L ? (int) (info.getCurBytes() * 100L / info.totalBytes) : 0;
        // Asked once for all listeners, not once per listener.
        boolean installed = PackageUtils.isInstalled(context, model.getPackageName());
        for (DownloadStatusChangeListener listener : listeners.values()) {
            // Checked first: a status that convertStatus maps to 1 is reported as active ahead of
            // the finished and failed checks.
            if (AppDownloadUtils.convertStatus(info.getStatus()) == 1) {
                listener.onDownloadActive(statusInfo, percent);
            } else if (info.getStatus() == DownloadInfo.STATUS_SUCCESSED) {
                if (installed) {
                    listener.onInstalled(statusInfo);
                } else {
                    listener.onFinished(statusInfo);
                }
            } else if (info.getStatus() == DownloadInfo.STATUS_FAILED) {
                listener.onFailed(statusInfo);
            } else {
                // Any other status, paused included, reports idle; onDownloadPaused is never
                // called here.
                listener.onIdle();
            }
        }
    }
}
