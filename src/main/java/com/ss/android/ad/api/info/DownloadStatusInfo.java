/*
 * Turns a downloader task's state into the flat values status listeners receive. updateFrom
 * overwrites every field from the task on each call, so one instance can be refilled for each
 * update.
 */
package com.ss.android.ad.api.info;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The download state handed to status listeners. status: 2 running, 8 finished, 16 failed,
 * 32 installed, 0 idle.
 */
public class DownloadStatusInfo {
    public int id;
    public int status;
    public String fileName;
    public long curBytes;
    public long totalBytes;

    /** Copies the downloader's task state. */
    public void updateFrom(DownloadInfo info) {
        id = info.getId();
        fileName = info.getFileName();
        curBytes = info.getCurBytes();
        totalBytes = info.totalBytes;
        // Only running, finished and failed are mapped. Paused, pending and every other downloader
        // state become 0, and 32 is never set here.
        switch (info.getStatus()) {
            case DownloadInfo.STATUS_RUNNING:
                status = 2;
                break;
            case DownloadInfo.STATUS_SUCCESSED:
                status = 8;
                break;
            case DownloadInfo.STATUS_FAILED:
                status = 16;
                break;
            default:
                status = 0;
                break;
        }
    }
}
