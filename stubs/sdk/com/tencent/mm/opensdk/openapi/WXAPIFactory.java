// Stand-in for the WeChat open SDK (a billing service, not rebuilt). It plays the WeChat app: a payment
// request is answered "cancelled by the user" (-2) unless a test's own call to setPaid(true) asks for one
// paid answer (0); the answer is delivered to the app's <package>.wxapi.WXPayEntryActivity as WeChat does.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** The API level the stand-in's WeChat app reports: the first one that can pay. */
    private static final int SUPPORTED_API = 570425345;
    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERROR_CODE = "wxapi_error_code";
    private static final String EXTRA_ERROR_TEXT = "wxapi_error_text";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";
    private static boolean paid;

    /** For tests only: the next payment request is answered paid; the one after it is unpaid again. */
    public static synchronized void setPaid(boolean paid) {
        WXAPIFactory.paid = paid;
    }

    private static synchronized boolean takePaid() {
        boolean answer = paid;
        paid = false;
        return answer;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                boolean answerPaid = takePaid();
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_COMMAND, req.getType())
                        .putExtra(EXTRA_ERROR_CODE, answerPaid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL)
                        .putExtra(EXTRA_ERROR_TEXT, answerPaid ? "" : "用户取消")
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERROR_CODE, BaseResp.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(EXTRA_ERROR_TEXT);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
