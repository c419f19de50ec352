package com.dorvevik.helper;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Callback for FileUtils.downloadFile (an xUtils progress callback for a File result).
 * Only onSuccess and onError must be written; the other steps do nothing unless overridden.
 */
public abstract class DownloadCallback implements Callback.ProgressCallback<File> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
