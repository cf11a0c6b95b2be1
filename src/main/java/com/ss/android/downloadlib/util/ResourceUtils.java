package com.ss.android.downloadlib.util;

import android.content.Context;

import com.ss.android.downloadlib.download.AppContextHolder;

/**
 * The app's string resources by name.
 */
public class ResourceUtils {
    /** The string, or "" when the app has none by that name. */
    public static String getString(String name) {
        Context context = AppContextHolder.appContext;
        // appContext must be set first, or this throws; only the app's own package is searched.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists.
        return id == 0 ? "" : context.getString(id);
    }
}
