package com.ss.android.downloadlib.download;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.ad.api.model.AdConfig;
import com.ss.android.ad.api.model.AdModel;
import com.ss.android.core.ad.model.AdModelImpl;
import com.ss.android.downloadlib.download.AppContextHolder.EventLogger;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the controller: model checks, the task's extra and event reports.
 */
public class AdUtils {
    /**
     * Used when a config gives no tag, and always by logEvent.
     */
    static final String DEFAULT_TAG = "embeded_ad";

    public static boolean isModelImpl(AdModel model) {
        return model instanceof AdModelImpl;
    }

    /** Link modes 1 and 2 open the app by its deep link. */
    public static boolean isLinkMode(int linkMode) {
        // Any other value, 0 included, means a plain download.
        return linkMode == 1 || linkMode == 2;
    }

    /** The ad's ids as the JSON text a task carries. */
    public static String buildExtra(String id, long extValue, String logExtra, boolean trackInstall) {
        JSONObject extra = new JSONObject();
        try {
            // The id goes in as a string; the other values keep their own JSON types.
            extra.put("id", id);
            extra.put("ext_value", extValue);
            extra.put("log_extra", logExtra);
            extra.put("track_install", trackInstall);
        } catch (JSONException e) {
            // On failure the keys already put stay in the text that is returned.
            e.printStackTrace();
        }
        // JSONObject drops a key whose value is null, so a null logExtra gives no log_extra key.
        return extra.toString();
    }

    /** Readies the downloader for the context; this downloader takes no per-model settings. */
    public static void applySettings(Context context, JSONObject extra) {
        // The extra is not read; only the context reaches the downloader.
        Downloader.init(context);
    }

    public static void reportDownloadStart(AdModel model, AdConfig config) {
        String tag = config.getEventTag();
        // The value sent is the config's extra value, not anything from the model.
        reportEvent(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, "download_start", config.getExtraValue(), model);
    }

    /** Hands the event to the caller's event logger, if any. */
    public static void reportEvent(String tag, String label, long value, AdModel model) {
        EventLogger logger = AppContextHolder.getEventLogger();
        if (logger != null) {
            // The model must be non-null when a logger is set; with no logger it is not touched.
            logger.onEvent(tag, label, model.getId(), model.getLogExtra(), value, model.getExtra());
        }
    }

    /** Logs an ad's event; type is the log form, which this logger does not tell apart. */
    public static void logEvent(EventLogger logger, String label, boolean isAd, long id, String logExtra, long value, JSONObject extra, int type) {
        // Events that are not ads are dropped, and the tag is always DEFAULT_TAG.
        if (logger != null && isAd) {
            logger.onEvent(DEFAULT_TAG, label, id, logExtra, value, extra);
        }
    }
}
