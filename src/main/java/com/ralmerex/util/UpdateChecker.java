/*
 * Asks the server for the newest version, compares its versionCode with the installed package's,
 * and reports to the hosting page through UpdateCallback. checkUpdate sends a Volley GET through
 * the application's request queue, unwraps the answer from ResultData, then parses its data into
 * Version. A higher server code opens a dialog whose buttons call onUpdateAvailable or
 * onUpdateIgnored; any other outcome of a successful answer calls onAlreadyLatest. Failures only
 * show a toast and reach no callback.
 */
package com.ralmerex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.MyApplication;
import com.ralmerex.model.ResultData;

/**
 * 检查新版本：GET https://api.app.example/api/app/getversion，
 * data 为 {versionCode, versionName, apkUrl, size, updateInfo}。
 * 结果交给 Context（实现了 UpdateCallback 的页面）
 */
public class UpdateChecker {

    public interface UpdateCallback {
        void onUpdateAvailable(String apkUrl, int size, String updateInfo);

        void onAlreadyLatest();

        void onUpdateIgnored();
    }

    /** 服务器返回的版本信息 */
    private static class Version {
        int versionCode;
        String versionName;
        String apkUrl;
        int size;
        String updateInfo;
    }

    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when the package manager cannot find this package.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public void checkUpdate() {
        // Nothing is sent when updates are ignored or the context cannot take the callbacks; the
        // dialog's buttons do not set this flag themselves.
        if (TokenManager.getBoolean(TokenManager.KEY_IGNORE_UPDATE, false) || !(context instanceof UpdateCallback)) {
            return;
        }
        final UpdateCallback callback = (UpdateCallback) context;
        StringRequest request = new StringRequest("https://api.app.example/api/app/getversion", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResultData result = JsonUtils.fromJson(response, ResultData.class);
                if (result == null || !result.isSuccess()) {
                    // A null result means the body did not parse; a parsed failure shows the
                    // server's own message instead.
                    CommonUtils.showToast(result == null ? "检查更新失败" : result.getMessage());
                    return;
                }
                Version version = JsonUtils.fromJson(result.getData(), Version.class);
                PackageInfo info = getPackageInfo();
                // Example: server versionCode 12 against installed 11 opens the dialog; 11 or
                // lower, an unparsable data field or missing package info all count as up to date.
                if (version == null || info == null || version.versionCode <= info.versionCode) {
                    callback.onAlreadyLatest();
                } else {
                    showUpdateDialog(version, callback);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors end here without any callback, so the page hears nothing.
                CommonUtils.showToast("检查更新失败");
            }
        });
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    private void showUpdateDialog(final Version version, final UpdateCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.versionName)
                .setMessage(version.updateInfo)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUpdateAvailable(version.apkUrl, version.size, version.updateInfo);
                    }
                })
                .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUpdateIgnored();
                    }
                })
                .show();
    }

    /**
     * Null when the package is not found; both callers handle that case.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
