package com.ss.android.ad.api.model;

import com.ss.android.ad.api.info.DeepLinkInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * The advertised app to download: ids, package, URL, target file and display choices.
 */
public interface AdModel {
    long getId();

    long getExtValue();

    String getLogExtra();

    /**
     * Used for the install check and the market url; null or empty counts as not installed.
     */
    String getPackageName();

    DeepLinkInfo getDeepLink();

    Map<String, String> getHeaders();

    String getDownloadUrl();

    String getName();

    String getMimeType();

    boolean isShowNotification();

    boolean isAutoInstall();

    /** The file the download is saved to; empty for the downloader's own place. */
    String getFilePath();

    String getMd5();

    boolean isShowToast();

    boolean isAd();

    JSONObject getExtra();
}
