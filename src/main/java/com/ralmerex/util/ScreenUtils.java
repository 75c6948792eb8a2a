/*
 * Reads the screen width in pixels from the held context's display metrics on each call.
 */
package com.ralmerex.util;

import android.content.Context;

public class ScreenUtils {
    private final Context context;

    public ScreenUtils(Context context) {
        this.context = context;
    }

    /** 屏幕宽度（px） */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
