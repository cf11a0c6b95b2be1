package com.ss.android.socialbase.downloader.depend;

/*
 * Stand-in for the download engine under the download library: the task's handler hook.
 * This stand-in calls nothing on it.
 */
public interface IDownloadHandler {
}
