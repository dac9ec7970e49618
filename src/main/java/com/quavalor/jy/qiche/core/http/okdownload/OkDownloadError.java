/*
 * Holds a download failure's message, set once at construction and read through getMessage.
 */
package com.quavalor.jy.qiche.core.http.okdownload;

/**
 * 下载失败的原因，交给 OkDownloadEnqueueListener.onError
 */
public class OkDownloadError {

    private String message;

    public OkDownloadError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
