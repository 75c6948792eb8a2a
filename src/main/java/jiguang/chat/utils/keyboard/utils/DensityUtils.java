/*
 * Converts dp to pixels by screen density, rounded; e.g. 10dp at density 1.5 gives 15.
 */
package jiguang.chat.utils.keyboard.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
