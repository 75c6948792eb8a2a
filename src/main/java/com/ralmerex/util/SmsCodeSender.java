/*
 * Posts a mobile number and a code type as a JSON body and reports the outcome through a Callback.
 * On any failure it first toasts the server's message or a fixed failure text and then calls
 * onError.
 */
package com.ralmerex.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.online.MyApplication;
import com.ralmerex.model.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码：POST https://api.shop.example/api/other/sendsmscode {mobile, type}
 * （type 1 注册，2 修改密码）
 */
public class SmsCodeSender {

    public interface Callback {
        /** 验证码已发出 */
        void onSent();

        void onError();
    }

    /**
     * Builds the body and queues the request on the application's shared queue; the outcome is
     * reported only through the callback.
     */
    public static void send(Context context, String mobile, int type, final Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            body.put("type", type);
        } catch (JSONException e) {
            // put throws only for a null key, which these literal keys rule out, so the checked
            // exception is rethrown as unchecked.
            throw new IllegalStateException(e);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/other/sendsmscode", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The JSONObject is turned back into text so the shared ResultData parsing
                        // applies; an unparseable body counts as a failure.
                        ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
                        if (result != null && result.isSuccess()) {
                            callback.onSent();
                        } else {
                            CommonUtils.showToast(result == null ? "验证码发送失败" : result.getMessage());
                            callback.onError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show a fixed message and call onError without reading
                // the response.
                CommonUtils.showToast("验证码发送失败");
                callback.onError();
            }
        });
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
