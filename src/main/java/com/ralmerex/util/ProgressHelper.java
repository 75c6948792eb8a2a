/*
 * Holds at most one horizontal progress dialog in a static field. show first dismisses any
 * previous dialog, setProgress does nothing when none is shown, and dismiss clears the field.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载进度对话框（0-100）
 */
public class ProgressHelper {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String title, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        // A maximum of 100 means callers pass progress as a percentage.
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
