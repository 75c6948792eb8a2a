/*
 * Is a Handler bound to the Looper passed in.
 */
package com.ralmerex.oss;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的 Handler：OSS 的上传回调在工作线程，经它回到界面线程
 */
public class MainLooperHandler extends Handler {

    public MainLooperHandler(Looper looper) {
        super(looper);
    }
}
