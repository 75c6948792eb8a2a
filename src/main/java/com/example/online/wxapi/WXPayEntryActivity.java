/*
 * Receives payment results from the WeChat open SDK. initContentView creates the IWXAPI and hands
 * it the launching intent, onNewIntent hands it later intents, and the SDK answers through onResp.
 * onResp refreshes order lists by broadcast and finishes the activity. On a successful payment it
 * then picks a toast and a follow-up by the payFlag stored in TokenManager. payFlag is cleared
 * after success, and orderId and isBatche are cleared in onDestroy.
 */
package com.example.online.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.order.PaySuccessActivity;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    // IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxApi;

    /**
     * Keeps getIntent pointing at the newest intent and passes that intent to the SDK; relies on
     * wxApi having been created in initContentView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // The raw SDK code and message are shown for every response, and the three list-refresh
        // broadcasts go out whatever the outcome.
        CommonUtils.showToast(resp.errCode + "," + resp.errStr);
        sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
        sendBroadcast(new Intent("czy.ACTION_PAYMENT_WAIT"));
        sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));

        // finish only schedules closing, so the handling below still runs, including starting the
        // success page.
        finish();

 		// Only pay responses are examined; any other response type is reported as a failure.
 		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
 			//支付成功
 			if (resp.errCode == 0) {
                ActivityStack.getInstance().finishActivity(OrderPayActivity.class);

                // payFlag selects the follow-up: mypay and myRecharge only show a toast, web also
                // reloads the page by broadcast, and any other value, including vShop, takes the
                // order path.
                if (TokenManager.getString("payFlag").equals("mypay")) {
                    CommonUtils.showToast("付款成功");
                } else if (TokenManager.getString("payFlag").equals("myRecharge")) {
                    CommonUtils.showToast("充值成功");
                } else if (TokenManager.getString("payFlag").equals("web")) {
                    CommonUtils.showToast("支付成功");
                    //刷新页面
                    sendBroadcast(new Intent("czy.ACTION_WEB_RELOAD"));
                } else {
                    CommonUtils.showToast("订单付款成功");
                    //支付成功页面
                    int orderId = TokenManager.getInt("orderId", 0);
                    // orderId is 0 by default when none was stored, and then nothing further
                    // happens.
                    if (orderId != 0) {
                        boolean isBatche = TokenManager.getBoolean("isBatche", false);
                        // Batch payments are announced by broadcast instead of opening a success
                        // page.
                        if (isBatche) {
                            CommonUtils.log("发送广播");
                            sendBroadcast(new Intent("czy.ACTION_BATCHES_PAY"));
                        } else {
                            // For vShop the order id goes in the broadcast extra; otherwise
                            // PaySuccessActivity opens with it. Example: payFlag vShop and orderId
                            // 42 send ACTION_WEB_PAYOK carrying 42.
                            if ("vShop".equals(TokenManager.getString("payFlag"))) {
                                sendBroadcast(new Intent("czy.ACTION_WEB_PAYOK").putExtra("orderId", orderId));
                            } else {
                                startActivity(new Intent(context, PaySuccessActivity.class).putExtra("orderId", orderId));
                            }
                        }
                    }
                }
                // payFlag is cleared only after a successful payment; on failure it stays stored.
                TokenManager.remove("payFlag");
 			} else {
                CommonUtils.showToast("支付失败！");
            }
		} else {
            CommonUtils.showToast("支付失败！");
        }
	}

    @Override
    protected void onDestroy() {
        // The order values are cleared here rather than in onResp; the finish call in onResp leads
        // here after those values have been read.
        TokenManager.remove("orderId");
        TokenManager.remove("isBatche");
        super.onDestroy();
    }

    /**
     * 支付提示对话框
     */
    private void showPayResultDialog(final int type, String remark) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.subscri_prompt_dialog, null);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) layout.findViewById(R.id.tvContent);

        tvTitle.setText("支付提示");
        tvContent.setText(remark);

        final Dialog dialog = new Dialog(context,R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth() - 120;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(layout);

        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

                if (type == 1) {
                    ActivityStack.getInstance().finishActivity(OrderPayActivity.class);
                    if (TokenManager.getString("payFlag").equals("mypay")) {
                    } else if (TokenManager.getString("payFlag").equals("myRecharge")) {
                    }
                    TokenManager.remove("payFlag");
                }
            }
        });
        layout.findViewById(R.id.btnCanl).setVisibility(View.GONE);
    }

    /**
     * wxApi must exist before the launching intent is handled, so that a result delivered at
     * launch reaches onResp.
     */
    @Override
    protected void initContentView() {
        setContentView(R.layout.pay_result);
        // 创建IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        //微信返回结果检测
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initViews() {

    }
}
