/*
 * Receives OSS upload results for one ProductImage. onSuccess marks the image as posted, and
 * onFailure marks it as not posted. runOnMain posts work to the handler's thread separately.
 */
package com.ralmerex.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.ralmerex.model.ProductImage;

/**
 * 一张图片的上传结果：成功后把图片记为已上传（isPost），之后不再重传
 */
public class OssUploadCallback<Request extends OSSRequest, Result extends OSSResult> implements OSSCompletedCallback<Request, Result> {
    private final MainLooperHandler handler;
    private final ProductImage image;

    public OssUploadCallback(MainLooperHandler handler, ProductImage image) {
        this.handler = handler;
        this.image = image;
    }

    @Override
    public void onSuccess(Request request, Result result) {
        // A null image is allowed; the result then changes nothing.
        if (image != null) {
            image.setPost(true);
        }
    }

    @Override
    public void onFailure(Request request, ClientException clientException, ServiceException serviceException) {
        if (image != null) {
            image.setPost(false);
        }
    }

    /** 把不为 null 的 Runnable 放到主线程执行 */
    public void runOnMain(Runnable onSuccess, Runnable onFailure) {
        if (onSuccess != null) {
            handler.post(onSuccess);
        }
        if (onFailure != null) {
            handler.post(onFailure);
        }
    }
}
