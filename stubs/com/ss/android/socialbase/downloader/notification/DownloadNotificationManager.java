package com.ss.android.socialbase.downloader.notification;

/*
 * Stand-in for the download engine under the download library: its notification manager.
 * This stand-in posts no notifications, so there is nothing to cancel.
 */
public class DownloadNotificationManager {
    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public void cancelNotification(int id) {
    }
}
