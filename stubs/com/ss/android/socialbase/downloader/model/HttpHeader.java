package com.ss.android.socialbase.downloader.model;

/*
 * Stand-in for the download engine under the download library: a request header sent with a task's HTTP request.
 */
public class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
