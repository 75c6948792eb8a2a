/*
 * Lets the user pay part of an order's remaining balance with WeChat Pay. initData reads the
 * orderId extra and registers a broadcast receiver, and loadData fetches the balance into
 * remainAmount. payPart checks the entered sum against that balance before payWithWeixin asks the
 * server for payment parameters and passes them to the WeChat SDK. Before sending, it stores
 * orderId and a batch flag in TokenManager so the result screen can read them. The receiver
 * reloads the balance after each payment, so the next limit reflects what was already paid.
 */
package com.ralmerex.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.model.OrderRemain;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分批支付：支付页在剩余金额超过 5000 时打开，传入 orderId。显示订单剩余应付金额，
 * 输入本次金额后用微信支付；微信支付成功时 WXPayEntryActivity 发出 czy.ACTION_BATCHES_PAY，收到后重新加载剩余金额
 */
public class BatchesPayActivity extends BaseActivity2 {

	/**
	 * Defaults to 0 when the extra is missing, and that 0 is then used in both the balance query
	 * and the payment body.
	 */
	private int orderId;
	/**
	 * Stays 0 until the first successful load, so until then payPart rejects every positive amount
	 * with the over-limit message, because any positive value exceeds 0.
	 */
	private double remainAmount;
	private TextView remainText;
	private EditText amountEdit;
	/**
	 * Sent as payModecode in the payment request body.
	 */
	private final String weixinPayCode = "weixinapp";

	/**
	 * Calls loadRemainAmount directly rather than loadData, so a refresh after payment updates the
	 * balance without switching back to the loading view.
	 */
	private final BroadcastReceiver batchesPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRemainAmount();
		}
	};

	@Override
	protected void initTitle() {
		titleView.setText("分批支付");
	}

	@Override
	protected void initData() {
		orderId = getIntent().getIntExtra("orderId", 0);
		// Unregistered in onDestroy, so broadcasts reach this activity for its whole life,
		// including while it is in the background.
		registerReceiver(batchesPayReceiver, new IntentFilter("czy.ACTION_BATCHES_PAY"));
	}

	@Override
	protected View createContentView() {
		View view = CommonUtils.inflate(R.layout.aty_batches_pay);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View parent) {
		remainText = (TextView) parent.findViewById(R.id.tvRemainAmount);
		amountEdit = (EditText) parent.findViewById(R.id.etAmount);
		parent.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payPart();
			}
		});
	}

	@Override
	protected void loadData() {
		// The loading state is set only here; the response or error listener in loadRemainAmount
		// then switches to content or error.
		showLoading();
		loadRemainAmount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batchesPayReceiver);
		super.onDestroy();
	}

	//订单剩余可支付金额
	private void loadRemainAmount() {
		// Without a network the page goes straight to the error state and no request is queued.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}
		StringRequest request = new StringRequest("https://api.mall.example/api"
				+ "/order/getorderremain?orderId=" + orderId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response is a ResultData envelope whose data field is a JSON string,
						// parsed a second time as OrderRemain.
						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							OrderRemain result = JsonUtils.fromJson(rd.getData(), OrderRemain.class);
							remainAmount = result.getRemainAmount();
							remainText.setText("￥" + CommonUtils.formatPrice(remainAmount));
							showContent();
						} else {
							CommonUtils.showToast(rd.getMessage());
							showError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError();
						// A null networkResponse means no HTTP reply arrived at all, so it is
						// reported as no network; a 401 also sends the user to login after the
						// generic failure toast.
						if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							if (error.networkResponse.statusCode == 401) {
								LoginRedirector.toLogin(context);
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	//本次金额：不能为空、须大于 0、不超过剩余金额
	private void payPart() {
		// Trimmed first, so input made only of spaces counts as empty.
		String text = amountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			CommonUtils.showToastRes(R.string.pay_batches_amount_empty);
			return;
		}
		double amount;
		try {
			amount = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			// Text that does not parse, such as "12.3.4", becomes 0 and gets the zero-amount
			// message rather than a separate format message.
			amount = 0;
		}
		// Equal to the balance is allowed: with a balance of 6000, an input of 6000 goes to
		// payment, while 6000.01 is rejected as over the limit.
		if (amount <= 0) {
			CommonUtils.showToastRes(R.string.pay_batches_amount_zero);
		} else if (amount > remainAmount) {
			CommonUtils.showToastRes(R.string.pay_batches_amount_over);
		} else {
			payWithWeixin("https://api.mall.example/api/order/orderPay", amount);
		}
	}

	//微信支付本次金额，结果由 WXPayEntryActivity 按 orderId 与 isBatche 处理
	private void payWithWeixin(String urlString, double amount) {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// This instance only checks the installed WeChat API level; a second instance is created
		// in the response listener to send the payment.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(getBaseContext(), null);
		// 570425345 为支持支付的最低微信 API 版本
		if (wxApi.getWXAppSupportAPI() < 570425345) {
			CommonUtils.showToast("该设备不支持微信支付！");
			return;
		}
		// The body carries the client IP, the order id as keyId, the pay mode code and the chosen
		// amount as a number.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ip", CommonUtils.getIpAddress());
			jsonObject.put("keyId", orderId);
			jsonObject.put("payModecode", weixinPayCode);
			jsonObject.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Dismissed in both the success and error listeners.
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, urlString, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						ResultData rd = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
						if (rd.isSuccess()) {
							// The data field is mapped straight onto the SDK's PayReq, so its JSON
							// keys must match PayReq's field names.
							PayReq req = JsonUtils.fromJson(rd.getData(), PayReq.class);
							// Stored before sendReq, because the payment result arrives in another
							// activity that has no access to this one's fields.
							TokenManager.putInt("orderId", orderId);
							TokenManager.putBoolean("isBatche", true);
							IWXAPI api = WXAPIFactory.createWXAPI(context, null);
							// The app is registered with the appId returned by the server before
							// the request is sent.
							api.registerApp(req.appId);
							api.sendReq(req);
						} else {
							CommonUtils.showToast(rd.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else if (error.networkResponse.statusCode == 401) {
							// On 401 the user sees a retry hint and is then sent to login; other
							// HTTP errors show the generic failure toast.
							CommonUtils.showToast("请重试~");
							LoginRedirector.toLogin(context);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(jsonObjectRequest);
	}
}
