/*
 * Builds a PutObjectRequest for one local file in a fixed bucket and starts it asynchronously on
 * the given OSS client. An optional callback address adds OSS's server callback parameters to each
 * request. Results arrive through the OssUploadCallback passed in, and progress arrives through
 * UploadProgressCallback.
 */
package com.ralmerex.oss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传管理器：把本地文件异步上传到 OSS 的一个 bucket
 */
public class OssUploader {
    private final OSS oss;
    private final String bucketName;
    /** 上传完成后 OSS 回调的服务器地址，为空则不回调 */
    private String callbackAddress;

    /** listener：界面都传 null */
    public OssUploader(OSS oss, String bucketName, OssUploadListener listener) {
        // The listener argument is not stored or used.
        this.oss = oss;
        this.bucketName = bucketName;
    }

    /**
     * Applies only to requests started after this call.
     */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    /** 上传 localPath 的文件，对象名为 objectKey */
    public void asyncPutObject(String objectKey, String localPath,
                               OssUploadCallback<PutObjectRequest, PutObjectResult> callback,
                               UploadProgressCallback<PutObjectRequest> progressCallback) {
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, localPath);
        request.setProgressCallback(progressCallback);
        // A null or empty address sends the request without callback parameters.
        if (!TextUtils.isEmpty(callbackAddress)) {
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", callbackAddress);
            // OSS replaces ${object} with the uploaded object's key in the body it posts to the
            // callback address.
            callbackParam.put("callbackBody", "filename=${object}");
            request.setCallbackParam(callbackParam);
        }
        // Returns at once; the callback runs later on an OSS thread.
        oss.asyncPutObject(request, callback);
    }
}
