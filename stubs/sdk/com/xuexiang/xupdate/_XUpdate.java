// Stand-in for the XUpdate library (only on JitPack, not served): downloads the file over HTTP, through
// the app's URL setting (MyApplication.rewriteUrl), into the given folder, and reports progress.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class _XUpdate {
    /** Hands the downloaded package to the system installer. */
    public static void startInstallApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
