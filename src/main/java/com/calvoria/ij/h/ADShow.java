package com.calvoria.ij.h;

import android.content.Context;

import com.calvoria.ij.config.AdSlot;
import com.calvoria.ij.h.util.NSLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry. Ad ids come from the settings file assets/ad_settings.json, read once:
 * "isRt" (report switch), "reportUrl" (report address) and "slots", each slot holding "type",
 * "target", "platform", "appId", "posId" and "orientation". Types: 1 splash, 4 native video, 8
 * rewarded video, 10 display slot; platform 1 is the ad platform.
 */
public final class ADShow {
    public static final String SETTINGS_FILE = "ad_settings.json";

    /**
     * Created lazily under the class lock; the single instance holds the cached settings for the
     * whole process.
     */
    private static ADShow instance;
    private JSONObject settings;
    /**
     * Hands objects from one page to another; an entry stays until removeRewardNative drops its
     * key.
     */
    private final Map<String, Object> rewardNativeMap = new HashMap<>();

    private ADShow() {
    }

    public static synchronized ADShow getInstance() {
        if (instance == null) {
            instance = new ADShow();
        }
        return instance;
    }

    /** Whether ad events are reported. */
    public static boolean isReport(Context context) {
        // False when the key is missing or the settings file failed to load.
        return getInstance().getSettings(context).optBoolean("isRt");
    }

    /**
     * The parsed settings, read from the assets on first use; an unreadable file gives empty
     * settings.
     */
    public synchronized JSONObject getSettings(Context context) {
        // A failed read is also cached, as empty settings, so the file is not read again until the
        // process restarts.
        if (settings == null) {
            try {
                InputStream in = context.getAssets().open(SETTINGS_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                settings = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                NSLog.e("ad", "广告配置读取失败", e);
                settings = new JSONObject();
            }
        }
        return settings;
    }

    /** The entry for (type, target, platform), or null when there is none. */
    public AdSlot getSlot(Context context, int type, String target, int platform) {
        JSONArray slots = getSettings(context).optJSONArray("slots");
        // The first matching entry wins; a missing "slots" array gives null.
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject o = slots.optJSONObject(i);
            // Missing type or platform keys read as 0; a null target never matches, since equals
            // with null is false.
            if (o != null && o.optInt("type") == type && o.optInt("platform") == platform && o.optString("target").equals(target)) {
                AdSlot slot = new AdSlot();
                slot.appId = o.optString("appId");
                slot.posId = o.optString("posId");
                slot.orientation = o.optInt("orientation");
                return slot;
            }
        }
        return null;
    }

    /** The app id of the entry, or "" when there is none. */
    public String getAppId(Context context, int type, String target, int platform) {
        AdSlot slot = getSlot(context, type, target, platform);
        // Empty rather than null, so callers can test the result with TextUtils.isEmpty.
        return slot == null ? "" : slot.appId;
    }

    /** The position id of the entry, or "" when there is none. */
    public String getPOSID(Context context, int type, String target, int platform) {
        AdSlot slot = getSlot(context, type, target, platform);
        return slot == null ? "" : slot.posId;
    }

    /** Stores an object under a key for another page to pick up. */
    public synchronized void putRewardNative(String key, Object value) {
        rewardNativeMap.put(key, value);
    }

    public synchronized Object getRewardNative(String key) {
        return rewardNativeMap.get(key);
    }

    public synchronized void removeRewardNative(String key) {
        rewardNativeMap.remove(key);
    }
}
