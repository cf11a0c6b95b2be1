package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.depend.IDownloadHandler;

/*
 * Stand-in for the download engine under the download library: the engine's own handler.
 */
public class DefaultDownloadHandler implements IDownloadHandler {
}
