/*
 * Detaches a view from its ViewGroup parent; null views and views without such a parent are left
 * alone.
 */
package com.ralmerex.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** 把 View 从它的父 View 中移除 */
    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
