/*
 * Wraps one private SharedPreferences file, reached through the application singleton, in static
 * typed getters and setters. The token, the regions cache and the ignore-update flag are fixed
 * keys on top of them, and callers may use any other key directly, as the login test does with
 * "phone". Every write goes through edit().apply(), so the in-memory value changes at once while
 * the disk write happens in the background.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.online.MyApplication;

/**
 * 登录令牌与本地保存的少量数据（SharedPreferences）
 */
public class TokenManager {
    private static final String PREFS_NAME = "online_prefs";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REGIONS_CACHE = "regionsCache";
    /**
     * Package-private so UpdateChecker can read the flag through getBoolean with the same key that
     * setIgnoreUpdate writes.
     */
    static final String KEY_IGNORE_UPDATE = "ignoreUpdate";

    /**
     * Looked up on every call, so the application instance must exist before any method here runs.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return getString(KEY_TOKEN);
    }

    public static void saveToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public static void clearToken() {
        remove(KEY_TOKEN);
    }

    /** 没有保存时返回 "" */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** 用户选择忽略新版本后，自动检查更新不再提示 */
    public static void setIgnoreUpdate(boolean ignore) {
        prefs().edit().putBoolean(KEY_IGNORE_UPDATE, ignore).apply();
    }

    /** 省市区列表的缓存（JSON） */
    public static String getRegionsCache() {
        return getString(KEY_REGIONS_CACHE);
    }

    public static void saveRegionsCache(String regionsJson) {
        putString(KEY_REGIONS_CACHE, regionsJson);
    }
}
