package com.ss.android.downloadlib;

import android.content.ContentValues;
import android.util.Log;

import com.ss.android.core.ad.event.DownloadStartEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's event dispatch and the values it keeps per ad id.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();
    /**
     * Static and shared by all callers and threads, keyed by ad id.
     */
    private static final Map<String, ContentValues> VALUES = new ConcurrentHashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Logs the start of an ad's download. */
    public void dispatchEvent(DownloadStartEvent event) {
        // Only logs; nothing else here reacts to the event.
        Log.d(TAG, "开始下载: " + event.model.getName());
    }

    /** Merges the values into those kept for the ad id. */
    public static void updateValues(String id, ContentValues values) {
        ContentValues kept = VALUES.get(id);
        if (kept == null) {
            // A copy is kept, so later changes to the caller's values do not reach the map.
            VALUES.put(id, new ContentValues(values));
        } else {
            // Keys in the new values overwrite the kept ones; other kept keys stay.
            kept.putAll(values);
        }
    }
}
