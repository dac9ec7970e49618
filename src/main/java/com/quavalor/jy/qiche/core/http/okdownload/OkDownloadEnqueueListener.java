/*
 * Callbacks for an enqueued download: start with a total, progress updates with byte counts, then
 * pause, restart, cancel, finish or error.
 */
package com.quavalor.jy.qiche.core.http.okdownload;

public interface OkDownloadEnqueueListener {
    void onProgress(int currentProgress, long totalByte, long currentBytes);

    void onError(OkDownloadError error);

    void onPause();

    void onFinish();

    void onStart(int total);

    void onRestart();

    void onCancel();
}
