/*
 * Wraps a ready-made view in a title-less dialog owned by the given activity. The no-title feature
 * is requested before setContentView, the order Window requires.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * 显示支付密码面板（PayPasswordHelper 的 View）的对话框
 */
public class PayPasswordDialog extends Dialog {

    public PayPasswordDialog(Activity activity, View contentView) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }
}
