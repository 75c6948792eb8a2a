// Stand-in for the XUpdate library (only on JitPack, not served): downloads the file over HTTP, through
// the app's URL setting (MyApplication.rewriteUrl), into the given folder, and reports progress.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    /** progress from 0 to 1 */
    void onProgress(float progress, long total);

    /** true: install the file now */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
