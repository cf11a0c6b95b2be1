package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadHandler;
import com.ss.android.socialbase.downloader.listener.DownloadListener;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.List;

/*
 * Stand-in for the download engine under the download library: a task to submit. This
 * stand-in reads context, url, headers, savePath, listener and progressInterval; the rest is
 * carried only.
 */
public class AppTaskBuilder {
    public final Context context;
    public final String url;
    public String name;
    public String extra;
    public String mimeType;
    public List<HttpHeader> headers;
    public boolean showNotification;
    public boolean autoInstall;
    public String savePath;
    public DownloadListener listener;
    public int progressInterval;
    public String md5;
    public IDownloadHandler downloadHandler;

    public AppTaskBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }
}
