// Stand-in for the XUpdate library (only on JitPack, not served): downloads the file over HTTP, through
// the app's URL setting (MyApplication.rewriteUrl), into the given folder, and reports progress.
package com.xuexiang.xupdate;

import android.content.Context;

public class XUpdate {
    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
