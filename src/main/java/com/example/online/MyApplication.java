/*
 * Holds the process-wide Application instance and one lazily created Volley queue. The queue's
 * HTTP stack passes every URL through rewriteUrl, so requests to the matching hosts can be pointed
 * at another server.
 */
package com.example.online;

import android.app.Application;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * 应用入口：持有唯一的 Volley 请求队列
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until the framework has run this onCreate.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 接口地址：*.example 和对象存储 *.aliyuncs.com 的地址换成设置里的地址（系统属性 online.api.base，否则字符串资源 api_base），为空则不改
     */
    public String rewriteUrl(String url) {
        String base = System.getProperty("online.api.base", getString(R.string.api_base));
        Uri uri = Uri.parse(url);
        // Relative or hostless URLs, and URLs with other hosts, pass through unchanged.
        if (base == null || base.isEmpty() || uri.getHost() == null || !(uri.getHost().endsWith(".example") || uri.getHost().endsWith(".aliyuncs.com"))) {
            return url;
        }
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        // Trailing slashes are stripped from base and the encoded path, which starts with its own
        // slash, is appended; the query keeps its "?" and any fragment is dropped, while scheme,
        // host and port all come from base.
        return base.replaceAll("/+$", "") + path + query;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and then reused, so every request shares one queue and the
        // rewriting stack.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return MyApplication.this.rewriteUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueueWithDefaultRetry(Request<T> request) {
        // Zero retries means a single attempt with Volley's default timeout, and this replaces
        // whatever retry policy the request had.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(request);
    }
}
