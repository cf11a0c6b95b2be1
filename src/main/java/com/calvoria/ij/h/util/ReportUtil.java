/*
 * Builds one report URL per ad event from the settings' report address and hands it to a
 * background thread, which makes the request and ignores the response. Each public method only
 * fixes the event name and passes everything on to send. All reports therefore depend on ADShow's
 * settings being readable through the given Context.
 */
package com.calvoria.ij.h.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calvoria.ij.h.ADShow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad events to the settings' "reportUrl" off the main thread, one GET each:
 * reportUrl?event=EVENT&platform=P&type=T&posid=ID[&msg=ERROR], EVENT being request, success,
 * error, exposure or click.
 */
public final class ReportUtil {
    /**
     * A single worker thread, so reports are sent one at a time in the order they were queued.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private ReportUtil() {
    }

    public static void reportRequest(Context context, int platform, int type, String posId) {
        send(context, "request", platform, type, posId, null);
    }

    public static void reportRequestSucc(Context context, int platform, int type, String posId) {
        send(context, "success", platform, type, posId, null);
    }

    public static void reportRequestError(Context context, int platform, int type, String posId, String error) {
        send(context, "error", platform, type, posId, error);
    }

    public static void reportExposured(Context context, int platform, int type, String posId) {
        send(context, "exposure", platform, type, posId, null);
    }

    public static void reportClick(Context context, int platform, int type, String posId) {
        send(context, "click", platform, type, posId, null);
    }

    private static void send(Context context, String event, int platform, int type, String posId, String error) {
        String reportUrl = ADShow.getInstance().getSettings(context).optString("reportUrl");
        // With no reportUrl nothing is queued. A missing or unreadable settings file yields empty
        // settings, which switches every report off without an error.
        if (TextUtils.isEmpty(reportUrl)) {
            NSLog.i("ad", "上报地址空");
            return;
        }
        // appendQueryParameter encodes each value, so a posId or error text containing spaces or
        // '&' stays one parameter. A null posId is sent as an empty posid.
        Uri.Builder builder = Uri.parse(reportUrl).buildUpon()
                .appendQueryParameter("event", event)
                .appendQueryParameter("platform", String.valueOf(platform))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("posid", posId == null ? "" : posId);
        if (error != null) {
            builder.appendQueryParameter("msg", error);
        }
        final String url = builder.build().toString();
        // The URL is built on the caller's thread; only the network call runs on SENDER.
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // These timeouts bound how long a slow server can hold the single worker,
                    // which would otherwise delay every report queued behind it.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // getResponseCode sends the GET and waits for the status. The body is never
                    // read and the status is not checked.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    // A failed report is only logged and is never retried.
                    NSLog.e("ad", "上报失败", e);
                }
            }
        });
    }
}
