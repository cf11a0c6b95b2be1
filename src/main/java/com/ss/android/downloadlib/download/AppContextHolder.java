package com.ss.android.downloadlib.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * What the library's caller hands it: the app context, whether other apps may be opened, and
 * the receivers of its events and download actions.
 */
public class AppContextHolder {
    /** Set by the library's caller before any controller is used. */
    public static Context appContext;
    /** Whether a click may open another installed app; set by the caller. */
    public static boolean openAppAllowed = true;
    /** Receives the library's events; set by the caller, none by default. */
    public static EventLogger eventLogger;
    /** Handles the download actions the library hands off; set by the caller, none by default. */
    public static DownloadActionHandler downloadActionHandler;

    /**
     * One shared instance, so getUiHandler never returns null.
     */
    private static final UiHandler UI_HANDLER = new UiHandler();

    /** Receives an ad event. */
    public interface EventLogger {
        /**
         * value is the report's number: the click source, the config's extra value, or 0.
         */
        void onEvent(String tag, String label, long adId, String logExtra, long value, JSONObject extra);
    }

    /** Takes the download actions the library hands off. */
    public interface DownloadActionHandler {
    }

    /** Shows the library's messages. */
    public static class UiHandler {
        /** Shows the text as a short toast; this toast shows no icon. */
        public void showToast(Context context, String text, Drawable icon, int iconId) {
            // icon and iconId are not used; Toast needs a thread with a looper, usually the main
            // one.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static UiHandler getUiHandler() {
        return UI_HANDLER;
    }

    /** The app's icon. */
    public static int getToastIconId() {
        // 0 until appContext is set; 0 is also the id of no resource.
        return appContext == null ? 0 : appContext.getApplicationInfo().icon;
    }

    public static EventLogger getEventLogger() {
        // Null when the caller set none; callers check before use.
        return eventLogger;
    }

    public static DownloadActionHandler getDownloadActionHandler() {
        // Null when the caller set none.
        return downloadActionHandler;
    }
}
