/*
 * Process-wide singleton with one concurrent map from package name to open-url record. Any thread
 * may use it, and a second record for the same package replaces the first.
 */
package com.ss.android.downloadlib.download;

import com.ss.android.ad.api.info.AdRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open-url records, by package name.
 */
public class AdRecordStore {
    private static final AdRecordStore INSTANCE = new AdRecordStore();

    public final Map<String, AdRecord> records = new ConcurrentHashMap<>();

    public static AdRecordStore getInstance() {
        return INSTANCE;
    }
}
