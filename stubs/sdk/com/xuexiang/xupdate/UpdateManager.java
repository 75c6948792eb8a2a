// Stand-in for the XUpdate library (only on JitPack, not served): downloads the file over HTTP, through
// the app's URL setting (MyApplication.rewriteUrl), into the given folder, and reports progress.
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.online.MyApplication;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one file on a worker thread; the listener hears of it on the main thread. */
public class UpdateManager {
    private final Context context;
    private final String apkCacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UpdateManager(Context context, String apkCacheDir) {
        this.context = context;
        this.apkCacheDir = apkCacheDir;
    }

    public void download(final String url, final OnFileDownloadListener listener) {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener.onCompleted(file)) {
                                _XUpdate.startInstallApk(context, file);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File fetch(String url, final OnFileDownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MyApplication.getInstance().rewriteUrl(url)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            final long total = connection.getContentLength();
            File dir = new File(apkCacheDir);
            dir.mkdirs();
            String name = Uri.parse(url).getLastPathSegment();
            File file = new File(dir, name == null ? "update.apk" : name);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final float progress = total > 0 ? (float) done / total : 0;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress, total);
                        }
                    });
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private final Context context;
        private String apkCacheDir;

        Builder(Context context) {
            this.context = context;
        }

        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(context, apkCacheDir);
        }
    }
}
