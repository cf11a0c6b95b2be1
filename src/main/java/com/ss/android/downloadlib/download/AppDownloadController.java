/*
 * Drives one app download for a bound ad model. It looks up any stored download in the background,
 * starts or resumes the download when the user clicks, and turns download status messages into
 * calls on the registered listeners. bindAdModel must run before startMonitor or a click, because
 * the lookup and the click paths read the model through adModel and adInfo. The shared AdInfo, the
 * current downloadInfo and the listener map are updated from onPostExecute and from a handler on
 * the main looper. Monitoring lasts from startMonitor until removeListener empties the map; after
 * that, handleMessage ignores every message.
 */
package com.ss.android.downloadlib.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.ad.api.info.AdRecord;
import com.ss.android.ad.api.info.DownloadStatusInfo;
import com.ss.android.ad.api.model.AdConfig;
import com.ss.android.ad.api.model.AdModel;
import com.ss.android.ad.api.model.DefaultAdConfig;
import com.ss.android.ad.api.model.DownloadStatusChangeListener;
import com.ss.android.ad.api.model.EventConfig;
import com.ss.android.core.ad.event.DownloadStartEvent;
import com.ss.android.core.ad.model.AdModelImpl;
import com.ss.android.core.ad.model.DefaultEventConfig;
import com.ss.android.downloadlib.AdManager;
import com.ss.android.downloadlib.callback.PermissionCallback;
import com.ss.android.downloadlib.download.install.InstallTracker;
import com.ss.android.downloadlib.util.MainHandler;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.downloadlib.util.ResourceUtils;
import com.ss.android.downloadlib.util.async.AsyncTaskUtils;
import com.ss.android.socialbase.appdownloader.AppDownloadUtils;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import com.ss.android.socialbase.appdownloader.depend.AppDownloadCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadHandler;
import com.ss.android.socialbase.downloader.listener.DownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppDownloadController implements DownloadController, MainHandler.MessageCallback {
    private static final String TAG = AppDownloadController.class.getSimpleName();

    /**
     * Bound to the main looper, so handleMessage runs on the main thread. The same handler is
     * given to the status listener and used by sendDownloadMessage.
     */
    private final MainHandler mainHandler;
    /**
     * Listeners are keyed by the caller's type, so a second add with the same type replaces the
     * first. A concurrent map keeps the loops in handleMessage and onPostExecute from failing if
     * listeners change meanwhile.
     */
    private Map<Integer, DownloadStatusChangeListener> listeners;
    private AdInfo adInfo;
    /**
     * Current task state. It is set from a what-3 message or from the background lookup, and
     * cleared when that lookup finds nothing usable; null means no known task.
     */
    private DownloadInfo downloadInfo;
    private DownloadListener downloadListener;
    private DownloadInfoTask infoTask;
    /**
     * True between startMonitor and the removal of the last listener; handleMessage drops every
     * message while this is false.
     */
    private boolean isActive;
    private long stopTime;
    /**
     * True when the app config's interaction mode is 0. A click on an installed app then takes the
     * action-handler branch instead of starting a download.
     */
    private boolean fallbackFlag;
    private AdModel adModel = null;
    private AdConfig adConfig = null;
    private EventConfig eventConfig = null;
    private DownloadStatusInfo eventInfo;

    public AppDownloadController() {
        mainHandler = new MainHandler(Looper.getMainLooper(), this);
        listeners = new ConcurrentHashMap<>();
        downloadListener = new AdInfo.StatusListener(mainHandler);
    }

    /**
     * Starts or resumes the download first. Then, in link mode with a deep link, it keeps one
     * AdRecord per package name: a non-empty open URL stores or replaces the record, and an empty
     * one removes any earlier record for that package.
     */
    private void saveAdRecord(final Context context) {
        startDownloadInternal(context);
        final AdInfo info = this.adInfo;

        if (AdUtils.isLinkMode(info.linkMode) && info.deepLinkInfo != null) {
            final AdRecord record = new AdRecord();
            record.id = info.model.getId();
            record.extValue = info.model.getExtValue();
            record.openUrl = info.deepLinkInfo.openUrl;
            record.logExtra = info.model.getLogExtra();

            final AdRecordStore store = AdRecordStore.getInstance();
            final String packageName = info.model.getPackageName();
            if (!TextUtils.isEmpty(record.openUrl)) {
                store.records.put(packageName, record);
            } else {
                store.records.remove(packageName);
            }
            // Reached only when a record was stored or removed.
            info.onRecordSaved();
        }
    }

    /**
     * Posts the info as a what-3 message, so it reaches listeners through handleMessage like any
     * other status update; handleMessage also adopts it as downloadInfo.
     */
    private void sendDownloadMessage(final DownloadInfo info) {
        final Message message = Message.obtain();
        message.what = 3;
        message.obj = info;
        this.mainHandler.sendMessage(message);
    }

    @Override
    public DownloadController addListener(int type, DownloadStatusChangeListener listener) {
        // Null listeners are ignored; the controller is returned for chaining.
        if (listener != null) {
            this.listeners.put(type, listener);
        }
        return this;
    }

    @Override
    public DownloadController setEventConfig(EventConfig eventConfig) {
        this.eventConfig = eventConfig;
        // A null config stays null in this field, but AdInfo receives a DefaultEventConfig in its
        // place.
        this.getOrCreateAdInfo().setEventConfig(this.getEventConfig());
        return this;
    }

    @Override
    public DownloadController setAppConfig(AdConfig appConfig) {
        this.adConfig = appConfig;
        // The interaction mode is read through getAppConfig, so a null config counts as the
        // default one.
        this.fallbackFlag = (this.getAppConfig().getInteractionMode() == 0);
        this.getOrCreateAdInfo().config = this.getAppConfig();
        return this;
    }

    @Override
    public DownloadController bindAdModel(AdModel adModel) {
        // A null model is ignored and any earlier model is kept. An AdModelImpl is tagged with
        // model type 3, and the model's deep link is copied into AdInfo for the link mode checks.
        if (adModel != null) {
            this.adModel = adModel;
            if (AdUtils.isModelImpl(this.adModel)) {
                ((AdModelImpl) this.adModel).modelType = 3L;
            }
            final AdInfo info = this.getOrCreateAdInfo();
            info.model = this.adModel;
            info.deepLinkInfo = info.model.getDeepLink();
        }
        return this;
    }

    private boolean hasDownloadInfo() {
        return this.downloadInfo != null;
    }

    /**
     * Builds and submits a new task from the bound model, and listeners hear onDownloadStart
     * before the outcome is known. result stays 0 when the context is null, when the URL is empty,
     * or when the downloader returns 0. On success AdInfo is updated with the current
     * downloadInfo; on failure a synthetic failed info is posted so listeners learn of it through
     * handleMessage.
     */
    private void startDownloadTask(final Context context) {
        for (DownloadStatusChangeListener listener : this.listeners.values()) {
            listener.onDownloadStart(this.adModel, this.getEventConfig());
        }
        int result = 0;
        final AdInfo adInfo = this.adInfo;
        if (context == null) {
            result = 0;
        } else {
            final Map<String, String> headers = adInfo.model.getHeaders();
            final List<HttpHeader> list = new ArrayList<>();
            // A null header map gives an empty list, and null entries are skipped.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry != null) {
                        list.add(new HttpHeader(entry.getKey(), entry.getValue()));
                    }
                }
            }
            final AppTaskBuilder task = new AppTaskBuilder(context, adInfo.model.getDownloadUrl());
            task.name = adInfo.model.getName();
            // extra packs the id, ext value and log extra, plus whether install tracking is on.
            task.extra = AdUtils.buildExtra(String.valueOf(adInfo.model.getId()), adInfo.model.getExtValue(), adInfo.model.getLogExtra(), adInfo.eventConfig != null && adInfo.eventConfig.shouldTrackInstall());
            task.mimeType = adInfo.model.getMimeType();
            task.headers = list;
            task.showNotification = adInfo.model.isShowNotification();
            task.autoInstall = adInfo.model.isAutoInstall();
            task.savePath = adInfo.model.getFilePath();
            task.listener = this.downloadListener;
            // This fixed APK type replaces the model's mime type set above.
            task.mimeType = "application/vnd.android.package-archive";
            task.progressInterval = 500;
            task.md5 = adInfo.model.getMd5();
            // AdInfo's own handler is used only when an event config exists and opts out of the
            // default handler.
            task.downloadHandler = ((adInfo.eventConfig != null && !adInfo.eventConfig.useDefaultHandler()) ? new AdInfo.ModelDownloadHandler(adInfo) : new DefaultDownloadHandler());
            final boolean showToast = adInfo.model.isShowToast();
            // A manage toast needs an ad model with a positive id, a non-empty name and URL, and
            // an event config that asks for it. It picks the manage string and the toast icon;
            // otherwise the app string is shown with icon 0.
            final boolean manageToast = adInfo.model != null && adInfo.model.isAd() && adInfo.model.getId() > 0L && !TextUtils.isEmpty(adInfo.model.getName()) && !TextUtils.isEmpty(adInfo.model.getDownloadUrl()) && (adInfo.eventConfig != null && adInfo.eventConfig.shouldShowManageToast());
            final JSONObject extra = adInfo.model.getExtra();
            if (!TextUtils.isEmpty(task.url)) {
                if (task.context != null) {
                    AdUtils.applySettings(task.context, extra);
                    result = AppDownloader.getInstance().addDownloadTask(task);
                    if (showToast) {
                        AppContextHolder.getUiHandler().showToast(task.context, ResourceUtils.getString(manageToast ? "ttdownloader_manage_toast" : "ttdownloader_toast_app"), null, manageToast ? AppContextHolder.getToastIconId() : 0);
                    }
                }
            }
            if (adInfo.config != null && adInfo.config.isReportEnabled()) {
                AdUtils.reportDownloadStart(adInfo.model, adInfo.config);
            }
        }
        if (result != 0) {
            // No previous task means AdInfo treats this as a fresh download.
            if (this.downloadInfo == null) {
                this.adInfo.markNewDownload();
            }
            this.adInfo.updateStatus(context, this.downloadInfo);
            if (this.getAppConfig().isEventEnabled()) {
                AdManager.getInstance().dispatchEvent(new DownloadStartEvent(this.adModel));
            }
        } else {
            // The failure path builds a DownloadInfo that holds only the URL, marked failed.
            final DownloadInfo failedInfo = new DownloadInfo.Builder(this.adModel.getDownloadUrl()).build();
            failedInfo.setStatus(DownloadInfo.STATUS_FAILED);
            sendDownloadMessage(failedInfo);
            if (adInfo.config != null && adInfo.config.isReportEnabled()) {
                String tag = adInfo.config.getEventTag();
                final String label = adInfo.config.getFailedLabel();
                // Empty values fall back to fixed defaults: a config with neither a tag nor a
                // label reports download_failed under embeded_ad.
                if (TextUtils.isEmpty(tag)) {
                    tag = "embeded_ad";
                }
                final String failedLabel = TextUtils.isEmpty(label) ? "download_failed" : label;
                AdUtils.reportEvent(tag, failedLabel, adInfo.config.getExtraValue(), adInfo.model);
            }
        }
        if (this.downloadInfo == null && adInfo.eventConfig != null && adInfo.eventConfig.getDownloadMode() == 1) {
            AppContextHolder.getDownloadActionHandler();
            this.getEventConfig();
            this.getAppConfig();
        }
    }

    /**
     * Restarts through startDownloadInternal only when the known task is completed and, in
     * addition, the package is not installed or link mode is on.
     */
    private void checkAndDownload(final Context context) {
        final AdInfo adInfo = this.adInfo;
        final DownloadInfo info = this.downloadInfo;
        if ((AdInfo.isCompleted(info) && adInfo.model != null && !PackageUtils.isInstalled(getAppContext(), adInfo.model.getPackageName())) || (AdInfo.isCompleted(info) && AdUtils.isLinkMode(adInfo.linkMode))) {
            this.startDownloadInternal(context);
            return;
        }
        AppContextHolder.getDownloadActionHandler();
        this.getEventConfig();
        this.getAppConfig();
    }

    /**
     * Decides between reusing the known task and creating a new one. A successful task counts as
     * reusable without asking the downloader; any other status asks Downloader.isResumable. With
     * no task, or one that cannot be resumed, a new task is started only after the permission
     * check grants it.
     */
    private void startDownloadInternal(final Context context) {
        final DownloadInfo downloadInfo = this.downloadInfo;
        // an existing task is reused when it has finished or can still be resumed
        boolean resumable = downloadInfo != null;
        if (downloadInfo != null && downloadInfo.getStatus() != DownloadInfo.STATUS_SUCCESSED) {
            Downloader.init(context);
            resumable = Downloader.isResumable(this.downloadInfo.getId());
        }
        if (!resumable) {
            if (this.downloadInfo == null) {
                // Click source 2 marks a first start with no prior task.
                this.adInfo.setClickSource(2L);
            }
            this.adInfo.checkPermission(context, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startDownloadTask(context);
                }

                // On denial nothing is started and no listener is notified.
                @Override
                public void onDenied() {

                }
            });
            return;
        }
        // On the reuse path AdInfo is refreshed and the downloader acts on the current status of
        // the task.
        this.adInfo.updateStatus(context, this.downloadInfo);
        AppDownloader.handleStatus(context, this.downloadInfo.getId(), this.downloadInfo.getStatus());
        // Id 0 is treated as no real task, so no listener is attached to it.
        if (this.downloadInfo.getId() != 0 && this.downloadListener != null) {
            Downloader.init(context);
            Downloader.addListener(this.downloadInfo.getId(), this.downloadListener);
        }
        // A finished task also triggers AdInfo's finish handling.
        if (this.downloadInfo.getStatus() == DownloadInfo.STATUS_SUCCESSED) {
            this.adInfo.onDownloadFinished();
        }
    }

    /**
     * Follows the same steps as startDownloadTask: notify start, build and submit a fresh task,
     * then report success or post a synthetic failure.
     */
    private void retryDownload(final Context context) {
        for (final DownloadStatusChangeListener listener : this.listeners.values()) {
            listener.onDownloadStart(this.adModel, this.getEventConfig());
        }
        int result = 0;
        final AdInfo adInfo = this.adInfo;
        if (context == null) {
            result = 0;
        } else {
            final Map<String, String> headers = adInfo.model.getHeaders();
            final List<HttpHeader> list = new ArrayList<>();
            if (headers != null) {
                for (final Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry != null) {
                        list.add(new HttpHeader(entry.getKey(), entry.getValue()));
                    }
                }
            }
            final AppTaskBuilder task = new AppTaskBuilder(context, adInfo.model.getDownloadUrl());
            task.name = adInfo.model.getName();
            task.extra = AdUtils.buildExtra(String.valueOf(adInfo.model.getId()), adInfo.model.getExtValue(), adInfo.model.getLogExtra(), adInfo.eventConfig != null && adInfo.eventConfig.shouldTrackInstall());
            task.mimeType = adInfo.model.getMimeType();
            task.headers = list;
            task.showNotification = adInfo.model.isShowNotification();
            task.autoInstall = adInfo.model.isAutoInstall();
            task.savePath = adInfo.model.getFilePath();
            task.listener = this.downloadListener;
            task.mimeType = "application/vnd.android.package-archive";
            task.progressInterval = 500;
            task.md5 = adInfo.model.getMd5();
            task.downloadHandler = ((adInfo.eventConfig != null && !adInfo.eventConfig.useDefaultHandler()) ? new AdInfo.ModelDownloadHandler(adInfo) : new DefaultDownloadHandler());
            final boolean showToast = adInfo.model.isShowToast();
            final boolean manageToast = adInfo.model != null && adInfo.model.isAd() && adInfo.model.getId() > 0L && !TextUtils.isEmpty(adInfo.model.getName()) && !TextUtils.isEmpty(adInfo.model.getDownloadUrl()) && (adInfo.eventConfig != null && adInfo.eventConfig.shouldShowManageToast());
            final JSONObject extra = adInfo.model.getExtra();
            if (!TextUtils.isEmpty(task.url)) {
                if (task.context != null) {
                    AdUtils.applySettings(task.context, extra);
                    result = AppDownloader.getInstance().addDownloadTask(task);
                    if (showToast) {
                        AppContextHolder.getUiHandler().showToast(task.context, ResourceUtils.getString(manageToast ? "ttdownloader_manage_toast" : "ttdownloader_toast_app"), null, manageToast ? AppContextHolder.getToastIconId() : 0);
                    }
                }
            }
            if (adInfo.config != null && adInfo.config.isReportEnabled()) {
                AdUtils.reportDownloadStart(adInfo.model, adInfo.config);
            }
        }
        if (result != 0) {
            if (this.downloadInfo == null) {
                this.adInfo.markNewDownload();
            }
            this.adInfo.updateStatus(context, this.downloadInfo);
            if (this.getAppConfig().isEventEnabled()) {
                AdManager.getInstance().dispatchEvent(new DownloadStartEvent(this.adModel));
            }
        } else {
            final DownloadInfo failedInfo = new DownloadInfo.Builder(this.adModel.getDownloadUrl()).build();
            failedInfo.setStatus(DownloadInfo.STATUS_FAILED);
            sendDownloadMessage(failedInfo);
            if (adInfo.config != null && adInfo.config.isReportEnabled()) {
                String tag = adInfo.config.getEventTag();
                final String label = adInfo.config.getFailedLabel();
                if (TextUtils.isEmpty(tag)) {
                    tag = "embeded_ad";
                }
                final String failedLabel = TextUtils.isEmpty(label) ? "download_failed" : label;
                AdUtils.reportEvent(tag, failedLabel, adInfo.config.getExtraValue(), adInfo.model);
            }
        }
        if (this.downloadInfo == null && adInfo.eventConfig != null && adInfo.eventConfig.getDownloadMode() == 1) {
            AppContextHolder.getDownloadActionHandler();
            this.getEventConfig();
            this.getAppConfig();
        }
    }

    /**
     * Makes the same decision as the fallback part of onDownloadClick, without first trying to
     * open the app or the market.
     */
    private void handleOpenAction() {
        final Context context = getAppContext();
        if (context == null) {
            return;
        }
        final AdInfo adInfo = this.adInfo;
        final boolean installed = PackageUtils.isInstalled(getAppContext(), adInfo.model.getPackageName());
        int type = 0;
        if (installed && !AdUtils.isLinkMode(adInfo.linkMode)) {
            if (fallbackFlag || !AdInfo.isOpenAllowed()) {
                type = (fallbackFlag ? 2 : 1);
            }
        }
        if (type != 1) {
            if (type != 2) {
                this.saveAdRecord(context);
                return;
            }
            this.adInfo.setClickSource(1L);
            AppContextHolder.getDownloadActionHandler();
            this.getEventConfig();
            this.getAppConfig();
            return;
        } else {
            AppContextHolder.getUiHandler().showToast(AppContextHolder.appContext, ResourceUtils.getString("ttdownloader_open_third_app_denied"), null, 0);
        }
    }

    /**
     * Sets click source 1 before checking for a context, then applies the same restart condition
     * as checkAndDownload.
     */
    private void resumeDownload() {
        this.adInfo.setClickSource(1L);
        final Context context = getAppContext();
        if (context == null) {
            return;
        }
        final AdInfo adInfo = this.adInfo;
        final DownloadInfo info = this.downloadInfo;
        if ((AdInfo.isCompleted(info) && adInfo.model != null && !PackageUtils.isInstalled(getAppContext(), adInfo.model.getPackageName())) || (AdInfo.isCompleted(info) && AdUtils.isLinkMode(adInfo.linkMode))) {
            this.startDownloadInternal(context);
            return;
        }
        AppContextHolder.getDownloadActionHandler();
        this.getEventConfig();
        this.getAppConfig();
    }

    /**
     * Created by whichever setter runs first and then shared by every later call.
     */
    private AdInfo getOrCreateAdInfo() {
        if (this.adInfo == null) {
            this.adInfo = new AdInfo();
        }
        return this.adInfo;
    }

    private static Context getAppContext() {
        return AppContextHolder.appContext;
    }

    /**
     * Returns a new DefaultAdConfig on each call while none is set, so nothing is cached.
     * getEventConfig below does the same with DefaultEventConfig.
     */
    private AdConfig getAppConfig() {
        if (this.adConfig == null) {
            return new DefaultAdConfig();
        }
        return this.adConfig;
    }

    private EventConfig getEventConfig() {
        if (this.eventConfig == null) {
            return new DefaultEventConfig();
        }
        return this.eventConfig;
    }

    /**
     * Cancels an unfinished earlier lookup so that only the newest result is applied;
     * onPostExecute checks isCancelled. adModel must be bound, because its URL and package name
     * are read here.
     */
    private void startInfoTask() {
        if (this.infoTask != null && this.infoTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.infoTask.cancel(true);
        }

        this.infoTask = new DownloadInfoTask();
        AsyncTaskUtils.execute(this.infoTask, new String[]{this.adModel.getDownloadUrl(), this.adModel.getPackageName()});
    }

    /**
     * Created on first use and then reused, so updates from successive messages accumulate in one
     * object.
     */
    private DownloadStatusInfo getEventInfo() {
        if (this.eventInfo == null) {
            this.eventInfo = new DownloadStatusInfo();
        }
        return this.eventInfo;
    }

    @Override
    public void cancelDownload() {
        final Context context = AppContextHolder.appContext;
        if (context == null) {
            return;
        }
        if (this.downloadInfo != null) {
            AppDownloadCallback notifier = AppDownloader.getInstance().callback;
            if (notifier != null) {
                notifier.onCancel(this.downloadInfo);
            }
            DownloadNotificationManager.getInstance().cancelNotification(this.downloadInfo.getId());
            Downloader.init(context);
            Downloader.cancel(this.downloadInfo.getId());
        }
    }

    @Override
    public void startMonitor() {
        // Turns on message handling and runs a fresh lookup of stored state.
        this.isActive = true;
        startInfoTask();
    }

    @Override
    public boolean removeListener(int key) {
        if (key == 0) {
            this.listeners.clear();
        } else {
            this.listeners.remove(key);
        }
        if (this.listeners.isEmpty()) {
            this.isActive = false;
            this.stopTime = System.currentTimeMillis();
            final Context context = getAppContext();
            if (context != null && downloadInfo != null) {
                Downloader.init(context);
                Downloader.removeListeners(this.downloadInfo.getId());
            }
            if (this.infoTask != null) {
                if (this.infoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    this.infoTask.cancel(true);
                }
            }
            final AdInfo info = this.adInfo;
            info.fileStatusReported = false;
            // A waiting info callback is released with null and cleared, so it fires at most once.
            if (info.pendingCallback != null) {
                info.pendingCallback.onInfoReady(null);
                info.pendingCallback = null;
            }
            // A null token removes every queued message and callback on this handler.
            this.mainHandler.removeCallbacksAndMessages(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean isListening() {
        return isActive;
    }

    @Override
    public long getStopTime() {
        return stopTime;
    }

    @Override
    public void onDownloadClick() {
        final AdInfo info = this.adInfo;
        final Context appContext = getAppContext();
        final boolean fallback = this.fallbackFlag;
        final boolean linkMode = AdUtils.isLinkMode(info.linkMode);
        if (!((linkMode && info.tryOpenApp(appContext, 2))
                || (!fallback && info.linkMode == 2 && AdInfo.isOpenAllowed() && info.tryOpenMarket(appContext)))) {
            if (appContext == null) {
                return;
            }
            final boolean installed = PackageUtils.isInstalled(appContext, info.model.getPackageName());
            // Example: installed, not link mode, fallback off and opening not allowed gives type
            // 1; the same case with fallback on gives type 2. A package that is not installed
            // stays at type 0.
            int type = 0;
            if (installed && !linkMode) {
                if (fallback || !AdInfo.isOpenAllowed()) {
                    type = (fallback ? 2 : 1);
                }
            }
            if (type != 1) {
                if (type != 2) {
                    this.saveAdRecord(appContext);
                    return;
                }
                this.adInfo.setClickSource(1L);
                AppContextHolder.getDownloadActionHandler();
                this.getEventConfig();
                this.getAppConfig();
                return;
            }
            AppContextHolder.getUiHandler().showToast(AppContextHolder.appContext, ResourceUtils.getString("ttdownloader_open_third_app_denied"), null, 0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (!this.isActive || this.listeners.isEmpty()) {
            return;
        }
        if (msg.what == 3) {
            this.downloadInfo = (DownloadInfo) msg.obj;
        }
        final AdInfo adInfo = this.adInfo;
        final Context context = getAppContext();
        final DownloadStatusInfo statusInfo = this.getEventInfo();
        int status;
        DownloadInfo info;
        int progress;
        DownloadStatusInfo shortInfo;
        if (msg.what == 3) {
            info = (DownloadInfo) msg.obj;
            statusInfo.updateFrom(info);
            status = AppDownloadUtils.convertStatus(info.getStatus());
            // Percent is taken from bytes: 250 of 1000 gives 25. A total of 0 gives 0 instead of
            // dividing by zero.
            if (info.totalBytes > 0L) {
                progress = (int) (info.getCurBytes() * 100L / info.totalBytes);
            } else {
                progress = 0;
            }
            shortInfo = null;
        } else if (msg.what != 1 && msg.what != 2) {
            progress = 0;
            info = null;
            shortInfo = null;
            status = 0;
        } else {
            shortInfo = (DownloadStatusInfo) msg.obj;
            status = msg.arg1;
            progress = msg.arg2;
            info = null;
        }
        for (DownloadStatusChangeListener listener : this.listeners.values()) {
            final int what = msg.what;
            if (what == 3) {
                if (status == 1) {
                    // The pending info callback fires once, on the first active update with a
                    // known total, and is then cleared.
                    if (adInfo.pendingCallback != null && info != null && info.totalBytes > 0L) {
                        adInfo.pendingCallback.onInfoReady(info);
                        adInfo.pendingCallback = null;
                    }
                    listener.onDownloadActive(statusInfo, progress);
                } else if (status == 2) {
                    listener.onDownloadPaused(statusInfo, progress);
                } else if (status == 3) {
                    if (info == null) {
                        return;
                    }
                    if (info.getStatus() == DownloadInfo.STATUS_IDLE) {
                        listener.onIdle();
                    } else if (info.getStatus() == DownloadInfo.STATUS_FAILED) {
                        listener.onFailed(statusInfo);
                    } else if (info.getStatus() == DownloadInfo.STATUS_SUCCESSED) {
                        // A finished download whose package is already installed is reported as
                        // installed, and install tracking is then skipped.
                        if (PackageUtils.isInstalled(context, adInfo.model.getPackageName())) {
                            listener.onInstalled(statusInfo);
                        } else {
                            if (adInfo.eventConfig != null && adInfo.eventConfig.shouldTrackInstall()) {
                                InstallTracker.getInstance().track(info.getId(), adInfo.model.getId(), adInfo.model.getExtValue(), adInfo.model.getPackageName(), adInfo.model.getName(), adInfo.model.getLogExtra(), info.getFileName());
                            }
                            listener.onFinished(statusInfo);
                        }
                    }
                }
            } else if (what == 2) {
                // In what-2 messages, status 1 means paused and 2 means active, the reverse of
                // what 1; -1 reports active at progress 0.
                if (status == -1) {
                    listener.onDownloadActive(shortInfo, 0);
                } else if (status == 1) {
                    listener.onDownloadPaused(shortInfo, progress);
                } else if (status == 2) {
                    listener.onDownloadActive(shortInfo, progress);
                } else if (status == 3 && shortInfo != null && shortInfo.status == 16) {
                    listener.onFailed(shortInfo);
                }
            } else if (what == 1) {
                // In what-1 messages, 1 is active and 2 is paused. Under status 3, the info's own
                // status picks failed at 16, installed at 32, or finished at 8.
                if (status == 1) {
                    listener.onDownloadActive(shortInfo, progress);
                } else if (status == 2) {
                    listener.onDownloadPaused(shortInfo, progress);
                } else if (status == 3) {
                    if (shortInfo == null) {
                        return;
                    }
                    if (shortInfo.status == 16) {
                        listener.onFailed(shortInfo);
                    } else if (shortInfo.status == 32) {
                        listener.onInstalled(shortInfo);
                    } else if (shortInfo.status == 8) {
                        // Here tracking happens before the installed check, so it runs even when
                        // the package is already installed.
                        if (adInfo.eventConfig != null && adInfo.eventConfig.shouldTrackInstall()) {
                            InstallTracker.getInstance().track(shortInfo.id, adInfo.model.getId(), adInfo.model.getExtValue(), adInfo.model.getPackageName(), adInfo.model.getName(), adInfo.model.getLogExtra(), shortInfo.fileName);
                        }
                        if (PackageUtils.isInstalled(context, adInfo.model.getPackageName())) {
                            listener.onInstalled(shortInfo);
                        } else {
                            listener.onFinished(shortInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up stored download state off the main thread, then applies it to the controller's
     * fields in onPostExecute.
     */
    final class DownloadInfoTask extends AsyncTask<String, Void, DownloadInfo> {

        @Override
        protected DownloadInfo doInBackground(final String... array) {
            if (array == null) {
                return null;
            }
            if (array.length > 0 && TextUtils.isEmpty(array[0])) {
                return null;
            }
            final Context appContext = getAppContext();
            if (appContext == null) {
                return null;
            }
            final String url = array[0];
            if (adModel != null && !TextUtils.isEmpty(adModel.getFilePath())) {
                Downloader.init(getAppContext());
                return Downloader.getDownloadInfo(url, adModel.getFilePath());
            }
            return AppDownloader.getDownloadInfo(getAppContext(), url);
        }

        @Override
        protected void onPostExecute(final DownloadInfo storedInfo) {
            super.onPostExecute(storedInfo);
            final Context appContext = getAppContext();
            if (this.isCancelled()) {
                return;
            }
            if (adModel == null) {
                return;
            }
            if (appContext == null) {
                return;
            }
            try {
                final boolean installed = PackageUtils.isInstalled(getAppContext(), adModel.getPackageName());
                boolean usable = false;
                // A stored task with a non-zero id is usable when the package is installed, or
                // when the downloader does not consider the task invalid.
                if (storedInfo != null && storedInfo.getId() != 0) {
                    if (installed) {
                        usable = true;
                    } else {
                        Downloader.init(appContext);
                        usable = !Downloader.isInvalid(storedInfo);
                    }
                }
                // Listeners on the stored id are removed first, and this controller's listener is
                // added back when the stored task is adopted. An idle or failed current task is
                // dropped instead of being replaced, yet listeners are still notified with the
                // stored info.
                if (usable) {
                    Downloader.init(appContext);
                    Downloader.removeListeners(storedInfo.getId());
                    if (downloadInfo != null && (downloadInfo.getStatus() == DownloadInfo.STATUS_IDLE || downloadInfo.getStatus() == DownloadInfo.STATUS_FAILED)) {
                        downloadInfo = null;
                    } else {
                        downloadInfo = storedInfo;
                        Downloader.init(appContext);
                        Downloader.addListener(downloadInfo.getId(), downloadListener);
                    }
                    adInfo.notifyStatus(appContext, storedInfo, getEventInfo(), listeners);
                } else {
                    // With nothing usable, the controller detaches from the current task.
                    if (downloadInfo != null) {
                        Downloader.init(appContext);
                        Downloader.removeListeners(downloadInfo.getId());
                    }
                    // An installed package with no known task gets a synthetic successful info, so
                    // listeners see the download as done.
                    if (installed) {
                        if (downloadInfo == null) {
                            downloadInfo = new DownloadInfo.Builder(adModel.getDownloadUrl()).build();
                            downloadInfo.setStatus(DownloadInfo.STATUS_SUCCESSED);
                        }
                        adInfo.notifyStatus(appContext, downloadInfo, getEventInfo(), listeners);
                    } else {
                        // When the package is not installed and nothing is stored, every listener
                        // goes idle and the task is forgotten.
                        if (!listeners.isEmpty()) {
                            for (final DownloadStatusChangeListener listener : listeners.values()) {
                                listener.onIdle();
                            }
                            downloadInfo = null;
                        } else {
                            downloadInfo = null;
                        }
                    }
                }
                final AdInfo currentInfo = adInfo;
                final DownloadStatusInfo eventInfo = getEventInfo();
                // For AdModelImpl ad models, file_status is logged once per monitoring session: 1
                // when the event info's file name is an APK and 2 otherwise, and removeListener
                // re-arms it. Then ext_value is written with force_update 1 under the model id.
                if (currentInfo.model.isAd()) {
                    if (AdUtils.isModelImpl(currentInfo.model)) {
                        if (!currentInfo.fileStatusReported) {
                            AdUtils.logEvent(AppContextHolder.getEventLogger(), "file_status", true, currentInfo.model.getId(), currentInfo.model.getLogExtra(), (eventInfo == null || !PackageUtils.isApkFile(eventInfo.fileName)) ? 2L : 1L, currentInfo.model.getExtra(), 2);
                            currentInfo.fileStatusReported = true;
                        }
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("ext_value", currentInfo.model.getExtValue());
                        contentValues.put("force_update", 1);
                        AdManager.updateValues(String.valueOf(currentInfo.model.getId()), contentValues);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
