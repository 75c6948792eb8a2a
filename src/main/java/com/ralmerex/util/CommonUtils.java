/*
 * Static helpers built on the application context obtained from MyApplication: toasts, string
 * lookup, debug logging under one tag, connectivity checks, layout inflation, number formatting,
 * local IPv4 lookup and opening a URL in another app.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.online.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Locale;

/**
 * 公共工具：提示、日志、网络状态、布局加载、金额格式
 */
public class CommonUtils {
    private static final String TAG = "online";

    /** 应用的 Context */
    public static Context getContext() {
        // Toasts, getString and the one-argument inflate all use this application context, so they
        // work without an activity at hand.
        return MyApplication.getInstance();
    }

    public static void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.d(TAG, String.valueOf(message));
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static View inflate(int layoutId) {
        return inflate(getContext(), layoutId);
    }

    public static View inflate(Context context, int layoutId) {
        // Inflates with no parent, so the layout params on the XML root are not applied.
        return View.inflate(context, layoutId, null);
    }

    /** 金额：两位小数，如 12.50 */
    public static String formatPrice(double price) {
        // Locale.US keeps the dot as the decimal separator whatever the device locale; for
        // example, 3.456 gives 3.46.
        return String.format(Locale.US, "%.2f", price);
    }

    /** 数字：至多两位小数，去掉末尾的 0，如 5.0 -> 5 */
    public static String formatNumber(double number) {
        // The pattern 0.## drops trailing zeros and rounds to two places, so 3.456 gives 3.46 and
        // 2.10 gives 2.1.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /** 本机的 IPv4 地址，没有则 127.0.0.1 */
    public static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are
            // enumerated; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            log("getIpAddress: " + e);
        }
        return "127.0.0.1";
    }

    /** 用浏览器打开网页 */
    public static void openWebPage(Context context, String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
