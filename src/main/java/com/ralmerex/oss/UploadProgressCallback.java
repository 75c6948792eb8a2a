/*
 * Base upload-progress callback that holds a main-looper handler, so a subclass can compute
 * progress in onProgress and post its display updates through runOnMain.
 */
package com.ralmerex.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * 上传进度：子类在 onProgress 中算出进度，经 runOnMain 显示到界面
 */
public class UploadProgressCallback<T> implements OSSProgressCallback<T> {
    private final MainLooperHandler handler;

    public UploadProgressCallback(MainLooperHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
    }

    public void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }
}
