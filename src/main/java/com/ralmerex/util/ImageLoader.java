/*
 * Shows an image from a URL or a local path in an ImageView. The view is tagged with its source,
 * so a late network response for a view that has since been reused is dropped.
 */
package com.ralmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.example.online.MyApplication;

/**
 * 把图片显示到 ImageView：网址经应用的 Volley 队列下载，本地路径直接解码
 */
public class ImageLoader {

    public static void loadImage(Context context, final String url, final ImageView imageView) {
        // An empty or null source leaves the view and its tag untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imageView.setTag(url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(url));
            return;
        }
        // A maximum width and height of 0 keep the full decoded size, and RGB_565 stores each
        // pixel in two bytes.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // 列表复用时只显示最后一次请求的图片
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the URL is only logged; the view keeps whatever it showed before.
                CommonUtils.log("图片加载失败：" + url);
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
