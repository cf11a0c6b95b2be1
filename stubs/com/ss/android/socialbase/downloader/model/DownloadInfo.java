package com.ss.android.socialbase.downloader.model;

import java.io.File;

/*
 * Stand-in for the download engine under the download library: one task's state (id, URL,
 * target file, bytes and status) as the engine keeps it and hands it to listeners.
 */
public class DownloadInfo {
    public static final int STATUS_IDLE = -4;
    public static final int STATUS_SUCCESSED = -3;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_RUNNING = 4;

    private final int id;
    private final String url;
    private final String savePath;
    private volatile int status = STATUS_IDLE;
    private volatile long curBytes;
    public volatile long totalBytes;

    private DownloadInfo(int id, String url, String savePath) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
    }

    /** A task's id from its URL and file; 0 stands for "no task". */
    public static int idOf(String url, String savePath) {
        int id = (url + "|" + savePath).hashCode();
        return id == 0 ? 1 : id;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return savePath == null ? null : new File(savePath).getName();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    /** The state as it is now, for a listener on another thread. */
    public DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo(id, url, savePath);
        copy.status = status;
        copy.curBytes = curBytes;
        copy.totalBytes = totalBytes;
        return copy;
    }

    public static class Builder {
        private final String url;
        private String savePath;

        public Builder(String url) {
            this.url = url;
        }

        public Builder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        /** Without a save path the info is a placeholder with id 0. */
        public DownloadInfo build() {
            return new DownloadInfo(savePath == null ? 0 : idOf(url, savePath), url, savePath);
        }
    }
}
