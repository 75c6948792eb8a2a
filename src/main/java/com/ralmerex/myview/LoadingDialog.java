/*
 * Keeps one static loading dialog. show closes any earlier one before opening a new one that
 * cannot be cancelled.
 */
package com.ralmerex.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.example.online.R;

/**
 * 全局唯一的加载中对话框：show(Context) 打开，dismiss() 关闭。
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        // A finishing Activity cannot show a window, so nothing is opened there.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.sf_view_custom_progress_dialog);
        // Back and outside taps do not close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Dropping the reference makes a later dismiss do nothing.
            dialog = null;
        }
    }
}
