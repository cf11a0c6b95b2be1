/*
 * Mutable value object behind AdModel. Every getter returns its public field as stored, with no
 * defaults or checks, so a null string, header map or extra reaches the downloader and the event
 * reports as it is. AdUtils.isModelImpl lets the library tell this class apart from other AdModel
 * implementations.
 */
package com.ss.android.core.ad.model;

import com.ss.android.ad.api.info.DeepLinkInfo;
import com.ss.android.ad.api.model.AdModel;

import org.json.JSONObject;

import java.util.Map;

/**
 * An AdModel with settable fields, built by the library's caller.
 */
public class AdModelImpl implements AdModel {
    /**
     * Sent as the ad id with every event that AdUtils.reportEvent reports for this model.
     */
    public long id;
    public long extValue;
    /**
     * Forwarded next to the id in each reported event.
     */
    public String logExtra;
    /**
     * Used for the installed check and the market link. When it is empty, PackageUtils.isInstalled
     * returns false, so the app counts as not installed.
     */
    public String packageName;
    public DeepLinkInfo deepLink;
    /**
     * The getter returns this same map object, so changes the caller makes later are seen by
     * whoever reads it.
     */
    public Map<String, String> headers;
    public String downloadUrl;
    public String name;
    public String mimeType;
    public boolean showNotification;
    public boolean autoInstall;
    public String filePath;
    public String md5;
    public boolean showToast;
    public boolean ad;
    /**
     * Passed as the extra payload of every reported event and may be null.
     */
    public JSONObject extra;
    /** Set by the controller that binds the model. */
    public long modelType;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getExtValue() {
        return extValue;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public DeepLinkInfo getDeepLink() {
        return deepLink;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean isShowNotification() {
        return showNotification;
    }

    @Override
    public boolean isAutoInstall() {
        return autoInstall;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public boolean isShowToast() {
        return showToast;
    }

    @Override
    public boolean isAd() {
        return ad;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }
}
