/*
 * Process-wide singleton keeping, per package name, the ids of a downloaded ad until its install
 * is seen.
 */
package com.ss.android.downloadlib.download.install;

import com.ss.android.ad.api.info.AdRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the downloaded ads that wait to be installed, by package name.
 */
public class InstallTracker {
    private static final InstallTracker INSTANCE = new InstallTracker();

    public final Map<String, AdRecord> pending = new ConcurrentHashMap<>();

    public static InstallTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Only id, extValue and logExtra are stored, and openUrl stays null. A later call for the same
     * package replaces the earlier record, and a null package name makes ConcurrentHashMap throw
     * NullPointerException.
     */
    public void track(int downloadId, long id, long extValue, String packageName, String name, String logExtra, String fileName) {
        AdRecord record = new AdRecord();
        record.id = id;
        record.extValue = extValue;
        record.logExtra = logExtra;
        pending.put(packageName, record);
    }
}
