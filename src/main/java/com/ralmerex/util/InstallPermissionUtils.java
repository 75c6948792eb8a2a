/*
 * Reports whether this app may install APKs: true below Android 8.0, and otherwise whatever
 * PackageManager.canRequestPackageInstalls returns.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.os.Build;

public class InstallPermissionUtils {

    /** 是否允许本应用安装 APK（Android 8.0 起需用户授权） */
    public static boolean canInstall(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }
}
