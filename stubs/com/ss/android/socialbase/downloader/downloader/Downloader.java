package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.listener.DownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the download engine under the download library: a small working replacement that
 * downloads a task's URL over HTTP (HttpURLConnection) to its file on a thread of its own, keeps
 * each task's state, bytes and status in memory, and tells the task's listeners of each status
 * change and of the progress. It does not pause, resume by range or check md5.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    private static final Map<Integer, Task> TASKS = new ConcurrentHashMap<>();
    private static Context appContext;

    private static final class Task {
        final DownloadInfo info;
        final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
        List<HttpHeader> headers = Collections.emptyList();
        int progressInterval;
        volatile boolean canceled;

        Task(DownloadInfo info) {
            this.info = info;
        }
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The given file, or one under the app's files dir named after the URL. */
    private static String pathOf(String url, String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            return savePath;
        }
        return new File(appContext.getFilesDir(), "downloads/" + (url.hashCode() & 0x7fffffff) + ".apk").getPath();
    }

    /** Starts (or, when it runs already, joins) the task for the URL and file; returns its id. */
    public static int start(String url, String savePath, List<HttpHeader> headers, int progressInterval, DownloadListener listener) {
        final String path = pathOf(url, savePath);
        Task task = TASKS.computeIfAbsent(DownloadInfo.idOf(url, path), id -> new Task(new DownloadInfo.Builder(url).savePath(path).build()));
        if (headers != null) {
            task.headers = headers;
        }
        task.progressInterval = progressInterval;
        addListener(task.info.getId(), listener);
        launch(task);
        return task.info.getId();
    }

    public static void restart(int id) {
        Task task = TASKS.get(id);
        if (task != null) {
            launch(task);
        }
    }

    private static void launch(final Task task) {
        synchronized (task) {
            if (task.info.getStatus() == DownloadInfo.STATUS_RUNNING) {
                return;
            }
            task.canceled = false;
            task.info.setCurBytes(0);
            task.info.totalBytes = 0;
            task.info.setStatus(DownloadInfo.STATUS_RUNNING);
        }
        notifyListeners(task);
        Thread thread = new Thread(() -> download(task), "download-" + task.info.getId());
        thread.setDaemon(true);
        thread.start();
    }

    private static void download(Task task) {
        DownloadInfo info = task.info;
        int status = DownloadInfo.STATUS_FAILED;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            for (HttpHeader header : task.headers) {
                connection.setRequestProperty(header.name, header.value);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            info.totalBytes = connection.getContentLengthLong();
            File file = new File(info.getSavePath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Progress goes out for the first block and then at most once per interval; a
                // canceled task stops at its next block.
                long lastNotice = 0;
                for (int n; !task.canceled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    info.setCurBytes(info.getCurBytes() + n);
                    long now = System.currentTimeMillis();
                    if (now - lastNotice >= task.progressInterval) {
                        lastNotice = now;
                        notifyListeners(task);
                    }
                }
            }
            if (info.totalBytes <= 0) {
                info.totalBytes = info.getCurBytes();
            }
            status = DownloadInfo.STATUS_SUCCESSED;
        } catch (IOException e) {
            Log.w(TAG, "下载失败: " + info.getUrl(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (task) {
            // a canceled task has told its listeners already, and leaves no file, not even one
            // opened after the cancel
            if (task.canceled) {
                new File(info.getSavePath()).delete();
                return;
            }
            info.setStatus(status);
        }
        notifyListeners(task);
    }

    private static void notifyListeners(Task task) {
        DownloadInfo copy = task.info.copy();
        for (DownloadListener listener : task.listeners) {
            listener.onStatusChanged(copy);
        }
    }

    public static DownloadInfo getDownloadInfo(String url, String savePath) {
        Task task = TASKS.get(DownloadInfo.idOf(url, pathOf(url, savePath)));
        return task == null ? null : task.info.copy();
    }

    /** A finished task whose file is gone or not whole. */
    public static boolean isInvalid(DownloadInfo info) {
        return info.getStatus() == DownloadInfo.STATUS_SUCCESSED && new File(info.getSavePath()).length() != info.totalBytes;
    }

    /** A task that runs, or failed and can start again. */
    public static boolean isResumable(int id) {
        Task task = TASKS.get(id);
        return task != null && (task.info.getStatus() == DownloadInfo.STATUS_RUNNING || task.info.getStatus() == DownloadInfo.STATUS_FAILED);
    }

    public static void addListener(int id, DownloadListener listener) {
        Task task = TASKS.get(id);
        if (task != null && listener != null && !task.listeners.contains(listener)) {
            task.listeners.add(listener);
        }
    }

    public static void removeListeners(int id) {
        Task task = TASKS.get(id);
        if (task != null) {
            task.listeners.clear();
        }
    }

    /** Sets the task back to idle and deletes its file; its thread stops at the next block. */
    public static void cancel(int id) {
        Task task = TASKS.get(id);
        if (task == null) {
            return;
        }
        synchronized (task) {
            task.canceled = true;
            task.info.setCurBytes(0);
            task.info.setStatus(DownloadInfo.STATUS_IDLE);
        }
        new File(task.info.getSavePath()).delete();
        notifyListeners(task);
    }
}
