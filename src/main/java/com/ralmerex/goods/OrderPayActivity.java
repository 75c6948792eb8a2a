/*
 * Lets the user pay for an order, a platform service or a coupon, choosing among WeChat, Alipay,
 * account balance, privilege money, payment in batches or offline settlement. Intent extras supply
 * the amount and up to three ids. A non-zero orderId wins over serviceId, which wins over
 * couponId, when picking the endpoint and keyId. For an order, loadData sends two authenticated
 * Volley requests that can show the privilege-money and batches options and replace the displayed
 * price. Balance and privilege payments first collect a password in PayPasswordDialog. Alipay runs
 * PayTask on a worker thread and reports back through payHandler. Success paths use payFlag from
 * TokenManager to pick the exit route, and most remove it on the way out.
 */
package com.ralmerex.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.DistributorOrderActivity;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.PayPasswordDialog;
import com.ralmerex.util.PayPasswordHelper;
import com.ralmerex.util.TokenManager;
import com.ralmerex.model.OrderRemain;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.order.PaySuccessActivity;
import com.ralmerex.product.BuyCouponActivity;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity2 implements View.OnClickListener {

	private TextView introText;
	private TextView priceText;
	private TextView payTypeText;
	private RelativeLayout prepayLayout;
	private TextView currentPayAmountText;
	private TextView prepayAmountText;
	private TextView currentNameText;
	/**
	 * Platform-service id from the intent, 0 when absent; it is used as keyId only when orderId is
	 * 0.
	 */
	private int serviceId;
	/**
	 * Order id from the intent, 0 when absent; a non-zero value enables the remain and privilege
	 * requests and takes priority in every payment branch.
	 */
	private int orderId;
	private RelativeLayout wxPayLayout;
	private RelativeLayout unionPayLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout otherPayLayout;
	private RelativeLayout balancePayLayout;
	private IWXAPI wxApi;
	/**
	 * Amount parsed from the "orderAmount" string extra; it is shown at first and later passed on
	 * to PaySuccessActivity.
	 */
	private double orderAmount;
	/**
	 * Coupon id from the intent, used only when both orderId and serviceId are 0; a WeChat success
	 * with it closes BuyCouponActivity.
	 */
	private int couponId;
	/**
	 * Read from TokenManager; only a value above 0 makes initView apply the privilege list to the
	 * balance option.
	 */
	private int staffId;
	/**
	 * Entries of the comma-separated "pprivilegelist" value, matched as whole strings against
	 * "balancePay".
	 */
	private String[] privilegeList;

	// 标签
	private String payLabel = "付款";
	/**
	 * Hidden until loadRemainAmount finds an amount already paid on the order; it then shows the
	 * order total.
	 */
	private RelativeLayout totalAmountLayout;
	private RelativeLayout hasAmountLayout;
	private TextView hasAmountText;
	private TextView totalAmountText;

	@Override
	protected void initData() {
		// payFlag drives the exit routes in back, confirmOfflinePay, handlePaySuccess and
		// queryPayResult, so it is read before any of them can run.
		payFlag = TokenManager.getString("payFlag");
		titleView.setText("支付方式");
	}

	@Override
	protected View createContentView() {
		// initView is called here, so every view field is bound as soon as the content view
		// exists.
		View view = CommonUtils.inflate(R.layout.aty_order_pay);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View parent) {
		// Resets the shared "type" key to -1; the offline success path writes the same value
		// before opening the order list.
		TokenManager.putInt("type", -1);
		CommonUtils.log("dou>>>" + getIntent().getStringExtra("orderAmount"));
		// The extra must be a numeric string such as "128.5"; Double.valueOf throws on a missing
		// or non-numeric value.
		orderAmount = Double.valueOf(getIntent().getStringExtra("orderAmount"));
		payTypeText = (TextView) parent.findViewById(R.id.tvPayType);
		priceText = (TextView) parent.findViewById(R.id.tvPrice);
		// This first price comes from the intent; loadRemainAmount may later replace it with the
		// server's remaining amount.
		priceText.setText("￥" + CommonUtils.formatPrice(orderAmount));
		prepayLayout = (RelativeLayout) parent.findViewById(R.id.rlYf);
		currentPayAmountText = (TextView) parent
				.findViewById(R.id.tvCurrentpayamount);
		prepayAmountText = (TextView) parent.findViewById(R.id.tvPrepayamount);
		currentNameText = (TextView) parent.findViewById(R.id.tvCurrentName);
		introText = (TextView) parent.findViewById(R.id.tvIntro);
		wxPayLayout = (RelativeLayout) parent.findViewById(R.id.rlWxPay);
		unionPayLayout = (RelativeLayout) parent.findViewById(R.id.rlUPPay);
		alipayLayout = (RelativeLayout) parent.findViewById(R.id.rlAlipay);
		otherPayLayout = (RelativeLayout) parent.findViewById(R.id.rlOtherPay);
		balancePayLayout = (RelativeLayout) parent.findViewById(R.id.rlYuePay);
		batchesPayLayout = (RelativeLayout) parent.findViewById(R.id.rlBatchesPay);
		specialPayLayout = (RelativeLayout) parent.findViewById(R.id.rlSpecialPay);
		wxPayLayout.setOnClickListener(this);
		unionPayLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		otherPayLayout.setOnClickListener(this);
		balancePayLayout.setOnClickListener(this);
		batchesPayLayout.setOnClickListener(this);
		specialPayLayout.setOnClickListener(this);

		// Each id defaults to 0, meaning absent; onClick and the password callback test them in
		// the order order, service, coupon.
		orderId = getIntent().getIntExtra("orderId", 0);
		serviceId = getIntent().getIntExtra("serviceId", 0);
		couponId = getIntent().getIntExtra("couponId", 0);
		// Stores the order id under the shared "orderId" key.
		TokenManager.putInt("orderId", orderId);

		CommonUtils.log("orderId>>>>" + orderId);
		CommonUtils.log("couponId>>>>" + couponId);
		CommonUtils.log("serviceId>>>>" + serviceId);

		// The toolbar back button goes through back(), so leaving always needs the same
		// confirmation as the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		totalAmountLayout = (RelativeLayout) parent.findViewById(R.id.rlTotalAmount);
		hasAmountLayout = (RelativeLayout) parent.findViewById(R.id.rlHasAmount);
		hasAmountText = (TextView) parent.findViewById(R.id.tvHasAmount);
		totalAmountText = (TextView) parent.findViewById(R.id.tvTotalAmount);
		
		//根据权限展示支付种类
		staffId = TokenManager.getInt("staffId", 0);
		// Only staff accounts change the balance option; for others it keeps its layout
		// visibility. For example "orderPay,balancePay" splits into two entries and shows it,
		// while " balancePay" with a leading space would not match.
		if(staffId > 0) {
			privilegeList = TokenManager.getString("pprivilegelist").split(",");
			if(Arrays.asList(privilegeList).contains("balancePay")) {
				balancePayLayout.setVisibility(View.VISIBLE);
			} else {
				balancePayLayout.setVisibility(View.GONE);				
			}
		}
	}

	@Override
	protected void loadData() {
		// Without a network, the loading state is lifted at once and no request is sent.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showContent();
			return;
		}

		// The two requests run side by side, and each calls showContent when it answers, so
		// whichever returns first ends the loading state.
		if (orderId > 0) {
			showLoading();
			checkSpecialPayAvailable();
			loadRemainAmount();
		} else {
			showContent();
		}
	}
	
	//订单剩余可支付金额
	private void loadRemainAmount() {
		// Asks the server how much of the order is still unpaid, then updates the price row, the
		// paid and total rows, and the batches option.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		
		StringRequest request = new StringRequest("https://api.mall.example/api"
				+ "/order/getorderremain?orderId=" + orderId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showContent();
						CommonUtils.log(">>>" + response);
						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							OrderRemain result = JsonUtils.fromJson(rd.getData(), OrderRemain.class);
							if(result != null) {
								// A partial payment reveals both rows; for instance a total of
								// 8000 with 2000 paid shows both amounts, and the price line then
								// shows the 6000 remaining.
								if(result.getHasAmount() > 0) {
									hasAmountLayout.setVisibility(View.VISIBLE);
									hasAmountText.setText("￥" + result.getHasAmount());
									totalAmountText.setText("￥" + result.getTotalAmount());
									totalAmountLayout.setVisibility(View.VISIBLE);
								}
								// Overwrites the intent amount, so after this the price row
								// reflects the server's remaining figure.
								priceText.setText("￥" + result.getRemainAmount());
								//如果剩余支付总额大于5000，显示分批支付布局
								if(result.getRemainAmount() > batchesThreshold){
									batchesPayLayout.setVisibility(View.VISIBLE);
								}
								
							}
						} else {
							showContent();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showContent();						
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							// A 401 sends the user to login after the failure toast.
							if (error.networkResponse.statusCode == 401) {
								LoginRedirector
										.toLogin(context);
							}
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// The token is read each time the request builds its headers, not when the request
				// object is created.
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization",
						"Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
		
	
	}
	
	//是否可以进行特权金支付
	private void checkSpecialPayAvailable() {
		// Asks the server whether the order qualifies for privilege-money payment and shows that
		// option if it does.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		
		StringRequest request = new StringRequest("https://api.mall.example/api"
				+ "/order/issixallparts?orderId=" + orderId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showContent();
						CommonUtils.log(">>>" + response);
						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							CommonUtils.log(">>>" + rd.getData().toString());
							// The data is parsed as a double and then truncated, so "1" and "1.0"
							// both count as 1, while 0 or any other value leaves the option
							// hidden.
							int result = (int)Double.parseDouble(rd.getData().toString());
							if(result == 1){
								specialPayLayout.setVisibility(View.VISIBLE);
							}
						} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showContent();						
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							if (error.networkResponse.statusCode == 401) {
								LoginRedirector
										.toLogin(context);
							}
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization",
						"Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
		
	
	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
		// Each option either starts a server request, opens a password dialog, hands off to
		// another screen, or asks for confirmation first.
		switch (v.getId()) {
		case R.id.rlWxPay:
			// The first non-zero id decides the endpoint; if all three are 0, the click does
			// nothing.
			if (orderId != 0) {
				payWithWeixin("https://api.mall.example/api/order/orderPay", orderId);
			} else if (serviceId != 0) {
				payWithWeixin("https://api.mall.example/api/Activity/payplatservice",
						serviceId);
			} else if (couponId != 0) {
				payWithWeixin("https://api.mall.example/api/Activity/payacouponseckill",
						 couponId);
			}
			break;
		case R.id.rlUPPay:
			startUnionPay();
			break;
		case R.id.rlAlipay:
			if (orderId != 0) {
				payWithAlipay("https://api.mall.example/api/order/orderPay", orderId);
			} else if (serviceId != 0) {
				payWithAlipay("https://api.mall.example/api/Activity/payplatservice",
						 serviceId);
			} else if (couponId != 0) {
				payWithAlipay("https://api.mall.example/api/Activity/payacouponseckill",
						couponId);
			}
			
			break;
		case R.id.rlYuePay:
			// payDialog must be assigned here before the user finishes typing, because the
			// password callbacks dismiss it through this field.
			payDialog = new PayPasswordDialog(OrderPayActivity.this, showPayPasswordDialog("balance"));
			payDialog.show();
			break;
		case R.id.rlSpecialPay:
			payDialog = new PayPasswordDialog(OrderPayActivity.this, showPayPasswordDialog("partspecialmoney"));
			payDialog.show();
			break;
		case R.id.rlBatchesPay:
			// Only orderId is passed, and this screen finishes, so the batches screen takes over
			// the payment.
			startActivity(new Intent(context, BatchesPayActivity.class).putExtra("orderId", orderId));
			finish();
			break;
		case R.id.rlOtherPay:
			// Offline settlement is sent only after the user confirms the dialog.
			new ConfirmDialog(context).builder().setMessage(
					"确定线下支付？").setPositiveButton(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmOfflinePay();
						}
					}).show();
			break;
		}
	}
	

	/**
	 * Builds the password-entry view. The mode code matters only for orders: service and coupon
	 * payments always go through payWithBalance.
	 */
	protected View showPayPasswordDialog(final String payModeCode) {
		return PayPasswordHelper.create(OrderPayActivity.this, new PayPasswordHelper.Callback() {
			
			@Override
			public void onInputFinish(String pwd) {
				// The dialog is dismissed and cleared before the request starts, so a second
				// onInputFinish would hit a null field.
				payDialog.dismiss();
				payDialog = null;
				if (orderId != 0) {
					if("partspecialmoney".equals(payModeCode)) {
						payWithSpecialMoney("https://api.mall.example/api/order/orderPay", orderId, pwd);
					} else {
						payWithBalance("https://api.mall.example/api/order/orderPay", orderId, pwd);
					}
				} else if (serviceId != 0) {
					payWithBalance("https://api.mall.example/api/Activity/payplatservice",
									 serviceId, pwd);
				} else if (couponId != 0) {
					payWithBalance("https://api.mall.example/api/Activity/payacouponseckill",
							 couponId, pwd);
				}
			}
			
			@Override
			public void onCancel() {
				payDialog.dismiss();
				payDialog = null;
			}

			@Override
			public void onForgetPassword() {
				// Opens the payment-password screen and leaves the dialog showing.
				startActivity(new Intent(OrderPayActivity.this, PaymentPwdActivity.class));
			}
		}).getView();
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is reported as unhandled by returning false; back also opens
		// the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	private void back() {
		// Asks whether to give up the payment; on confirm, an order paid from the vShop flow
		// broadcasts a reload of that page, then payFlag is removed and the screen closes.
		new ConfirmDialog(this).builder().setMessage(
				"是否放弃" + payLabel).setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (orderId != 0) {
							CommonUtils.log(">>>" + payFlag);
							if(payFlag.equals("vShop")){
								sendBroadcast(new Intent("czy.ACTION_WEB_LOAD_VSHOP"));
							}
						}
						
						TokenManager.remove("payFlag");
						finish();
					}
				}).show();
	}

	/**
	 * Marks the order as paid offline with a POST that carries the order id in the query string
	 * and no body.
	 */
	private void confirmOfflinePay() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}

		LoadingDialog.show(context);

		String param = "?orderId=" + orderId;
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.mall.example/api"
				+ "/NOrders/UpdatePayMent" + param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							CommonUtils.log("返回结果：" + result);
							ResultMessage rd = JsonUtils.fromJson(
									result, ResultMessage.class);
							// Success is matched against "Success" exactly; any other type only
							// shows the server's content as a toast and stays on this screen.
							if ("Success".equals(rd.getType())) {
								CommonUtils.showToast("" + rd.getContent());
								// "mypay" closes MyPayActivity, "myRecharge" closes
								// MyRechargeActivity, and any other flag opens the distributor
								// order list with order_type 0 and type -1.
								if (payFlag.equals("mypay")) {
									ActivityStack.getInstance().finishActivity(MyPayActivity.class);
								} else if (payFlag.equals("myRecharge")) {
									ActivityStack
											.getInstance().finishActivity(MyRechargeActivity.class);
								}else{
									Intent intent=new Intent(OrderPayActivity.this,DistributorOrderActivity.class);
									TokenManager.putInt("order_type", 0);
									TokenManager.putInt("type", -1);
									intent.putExtra("title", "我的订单");
									startActivity(intent);
								}
								TokenManager.remove("payFlag");
								finish();
							} else {
								CommonUtils.showToast("" + rd.getContent());
							}
						} else {
							CommonUtils.showToast("支付失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// A 401 redirects to login, and the generic failure toast is still shown
						// afterwards.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								LoginRedirector.toLogin(context);
							}
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};

		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	/**
	 * Pays from the account balance. The password is hashed with Md5Utils, and the hash is sent
	 * with keyId and the mode code.
	 */
	private void payWithBalance(String urlString, int keyId, String pwd) {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		final String md5pwd = Md5Utils.encrypt(pwd);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyId", keyId);
			jsonObject.put("payModecode", balancePayCode);
			// The body is logged before the hashed password is added, so the log line never
			// contains it.
			CommonUtils.log(">>>" + jsonObject.toString());
			jsonObject.put("payPassword", md5pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, urlString, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						if (jsonObject == null)
							return;
						CommonUtils.log("jsonObject>>>" + jsonObject.toString());
						if (!TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.log("返回结果：" + jsonObject.toString());
							ResultData rd = JsonUtils.fromJson(
									jsonObject.toString(), ResultData.class);
							// On success the pay-success routine runs and the screen finishes; the
							// server message is toasted in both cases.
							if (rd.isSuccess()) {
								handlePaySuccess();
								finish();
							}
							CommonUtils.showToast(rd.getMessage());
						} else {
							CommonUtils.showToast("支付失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// Errors are checked in order: no error object, no HTTP response, a 401
						// that also redirects to login, an empty body, then a generic failure.
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						} else if (error.networkResponse.statusCode == 401) {
							CommonUtils.showToast("请重试~");
							LoginRedirector.toLogin(context);
							return;
						} else if (error.networkResponse.data == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}

		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(
				jsonObjectRequest);
	}

	/**
	 * Same flow as payWithBalance, but the body carries the privilege-money mode code.
	 */
	private void payWithSpecialMoney(String urlString, int keyId, String pwd) {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		final String md5pwd = Md5Utils.encrypt(pwd);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyId", keyId);
			jsonObject.put("payModecode", specialPayCode);
			CommonUtils.log(">>>" + jsonObject.toString());
			jsonObject.put("payPassword", md5pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, urlString, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						if (jsonObject == null)
							return;
						CommonUtils.log("jsonObject>>>" + jsonObject.toString());
						if (!TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.log("返回结果：" + jsonObject.toString());
							ResultData rd = JsonUtils.fromJson(
									jsonObject.toString(), ResultData.class);
							if (rd.isSuccess()) {
								handlePaySuccess();
								finish();
							}
							CommonUtils.showToast(rd.getMessage());
						} else {
							CommonUtils.showToast("支付失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						} else if (error.networkResponse.statusCode == 401) {
							CommonUtils.showToast("请重试~");
							LoginRedirector.toLogin(context);
							return;
						} else if (error.networkResponse.data == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}

		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(
				jsonObjectRequest);
	}

	
	//支付宝支付
	private void payWithAlipay(String urlString, int keyId) {
		// Requests an order string from the server, then runs it through the Alipay SDK off the
		// main thread.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyId", keyId);
			jsonObject.put("payModecode", alipayPayCode);
			CommonUtils.log(">>>" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, urlString, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						if (jsonObject == null)
							return;
						CommonUtils.log("jsonObject>>>" + jsonObject.toString());
						if (!TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.log("返回结果：" + jsonObject.toString());
							ResultData rd = JsonUtils.fromJson(
									jsonObject.toString(), ResultData.class);
							if (rd.isSuccess()) {
								// The response data is converted with String.valueOf and passed
								// unchanged to the SDK as the order info.
								final String payInfo = String.valueOf(rd.getData());
								CommonUtils.log("返回结果：" + payInfo);

								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										PayTask alipay = new PayTask(OrderPayActivity.this);
										// payV2 blocks until the Alipay flow ends, which is why it
										// runs on its own thread; true asks the SDK to show its
										// loading UI.
										Map<String, String> result = alipay.payV2(payInfo, true);

										// The result map is posted to payHandler so that finishing
										// the screen and showing toasts happen on the main thread.
										Message msg = new Message();
										msg.what = MSG_ALIPAY_RESULT;
										msg.obj = result;
										payHandler.sendMessage(msg);
									}
								};

								Thread payThread = new Thread(payRunnable);
								payThread.start();
								
							} else {
								CommonUtils.showToast(rd.getMessage());
							}
						} else {
							CommonUtils.showToast("支付失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						} else if (error.networkResponse.statusCode == 401) {
							CommonUtils.showToast("请重试~");
							LoginRedirector.toLogin(context);
							return;
						} else if (error.networkResponse.data == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(jsonObjectRequest);
	}

	/**
	 * Message codes told apart in payHandler.
	 */
	private static final int MSG_ALIPAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ALIPAY_RESULT:
					com.ralmerex.pay.alipay.PayResult payResult = new com.ralmerex.pay.alipay.PayResult(
							(Map<String, String>) msg.obj);
					// Parses the raw result map before the status is read.
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus 为9000则代表支付成功
						handlePaySuccess();
						finish();
					} else if(TextUtils.equals(resultStatus, "8000")) {
						CommonUtils.showToast("支付结果确认中");
					}else {
						CommonUtils.showToast("支付失败");
					}
					break;
				case MSG_CHECK_RESULT:
					// Shows whatever object the message carries as the check result.
					Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	};

	
	private void startUnionPay() {
	}

	/**   
	 * MD5加密
	 */
	public String md5(String inStr) {
		MessageDigest md5;
		try {
			// MessageDigest MD5 and UTF-8 are guaranteed on every Java platform, so these catches
			// wrap checked exceptions that should not occur.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}

		byte[] byteArray;
		try {
			byteArray = md5.digest(inStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder md5StrBuff = new StringBuilder(byteArray.length * 2);
		// Each byte becomes two lowercase hex digits, so a 16-byte digest yields 32 characters.
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255; a value such as 0x0A gives
			// "a", so a "0" is prepended to make "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	//微信支付
	private void payWithWeixin(String urlString, int keyId) {
		// Requests a WeChat prepay order from the server and passes it to the installed WeChat
		// app.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// A fresh API object is created on each call, only to check the installed version before
		// contacting the server.
		wxApi = WXAPIFactory.createWXAPI(getBaseContext(), null);
		// 570425345 为支持支付的最低微信 API 版本
		if (wxApi.getWXAppSupportAPI() < 570425345) {
			CommonUtils.showToast("该设备不支持微信支付！");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// The device IP address is sent with the keyId and the mode code.
			jsonObject.put("ip", CommonUtils.getIpAddress());
			jsonObject.put("keyId", keyId);
			jsonObject.put("payModecode", weixinPayCode);
			CommonUtils.log(">>>" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, urlString, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						if (jsonObject == null)
							return;
						CommonUtils.log("jsonObject>>>" + jsonObject.toString());
						if (!TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.log("返回结果：" + jsonObject.toString());
							ResultData rd = JsonUtils.fromJson(
									jsonObject.toString(), ResultData.class);
							// An unparsable body returns silently; the loading dialog has already
							// been dismissed above.
							if (rd == null)
								return;
							if (rd.isSuccess()) {
								// For a coupon purchase, the coupon screen is closed as soon as
								// the server accepts the order, before WeChat opens.
								if (couponId != 0) {
									ActivityStack.getInstance().finishActivity(BuyCouponActivity.class);
								}
								// The response data is mapped directly onto PayReq, and the app id
								// used for registration comes from that server reply.
								PayReq req = JsonUtils.fromJson(rd.getData(), PayReq.class);
								IWXAPI api = WXAPIFactory.createWXAPI(context, null);
								api.registerApp(req.appId);
								CommonUtils.log("appId>>>" + req.appId);
								// sendReq only hands the request to WeChat; its boolean is logged,
								// and the payment outcome is not handled in this method.
								CommonUtils.log("isture>>>" + api.sendReq(req));
							} else {
								CommonUtils.showToast(rd.getMessage());
							}
						} else {
							CommonUtils.showToast("支付失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						} else if (error.networkResponse.statusCode == 401) {
							CommonUtils.showToast("请重试~");
							LoginRedirector.toLogin(context);
							return;
						} else if (error.networkResponse.data == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(jsonObjectRequest);
	}

	/**
	 * Three broadcasts always go out so other screens can refresh their order lists.
	 */
	private void handlePaySuccess() {
		sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
		sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
		sendBroadcast(new Intent("czy.ACTION_PAYMENT_WAIT"));
		// For an order, the vShop flow gets a toast and a broadcast carrying the order id, and
		// payFlag is removed; any other flow opens PaySuccessActivity with the order id and
		// amount.
		if (orderId != 0) {
			if (payFlag.equals("vShop")) {
				CommonUtils.showToast("订单付款成功");
				sendBroadcast(new Intent("czy.ACTION_WEB_PAYOK").putExtra("orderId", orderId));
				TokenManager.remove("payFlag");
			} else {
				startActivity(new Intent(context, PaySuccessActivity.class).putExtra("orderId", orderId)
						.putExtra("orderAmount", orderAmount));
			}
		}
	}

	/**
	 * Confirms with the server whether the order was paid, then closes the matching screen or runs
	 * the pay-success routine.
	 */
	private void queryPayResult() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}

		LoadingDialog.show(context);

		String param = "?orderId=" + orderId;
		StringRequest request = new StringRequest("https://api.mall.example/api"
				+ "/NOrders/GetPayResult" + param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							CommonUtils.log("返回结果：" + result);
							ResultMessage rd = JsonUtils.fromJson(
									result, ResultMessage.class);
							// Here the type is compared with lowercase "success"; on any other
							// type the data field is toasted and the screen stays open.
							if (rd.getType().equals("success")) {
								if (payFlag.equals("mypay")) {
									CommonUtils.showToast("付款成功");
									ActivityStack.getInstance().finishActivity(MyPayActivity.class);
								} else if (payFlag.equals("myRecharge")) {
									CommonUtils.showToast("充值成功");
									ActivityStack.getInstance().finishActivity(MyRechargeActivity.class);
								} else {
									handlePaySuccess();
								}
								TokenManager.remove("payFlag");
								finish();
							} else {
								CommonUtils.showToast("" + rd.getData());
							}
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								LoginRedirector.toLogin(context);
							}
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + TokenManager.getToken());
				return header;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	private final String noneCode = "00";
	/**
	 * Mode codes sent as payModecode, telling the server which channel to charge.
	 */
	private final String weixinPayCode = "weixinapp";
	private final String alipayPayCode = "alipay";
	private final String balancePayCode = "balance";
	private final String specialPayCode = "partspecialmoney";
	/**
	 * Shared by onClick, which creates and shows the dialog, and the password callbacks, which
	 * dismiss and clear it.
	 */
	private PayPasswordDialog payDialog;
	/**
	 * Read once in initData; the back, offline, success and query paths compare it with "vShop",
	 * "mypay" or "myRecharge".
	 */
	private String payFlag;
	private RelativeLayout batchesPayLayout;
	private RelativeLayout specialPayLayout;
	/**
	 * Remaining amounts strictly above this value reveal the batches option.
	 */
	private double batchesThreshold = 5000.0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only the "pay_result" extra decides the outcome.
		if(data == null) {
			CommonUtils.showToast("支付异常，请重新订单，查看订单状态！");
			return ;
		}
		String payResult = data.getExtras().getString("pay_result");
		CommonUtils.log("payResult>>>" + payResult);
		// Values are compared ignoring case; "success" checks the result with the server, "fail"
		// and "cancel" only show a toast, and any other value does nothing.
		if(payResult.equalsIgnoreCase("success")) {
			CommonUtils.log(">>>success");
			queryPayResult();
		} else if(payResult.equalsIgnoreCase("fail")) {
			CommonUtils.showToast("支付失败！");
		} else if(payResult.equalsIgnoreCase("cancel")) {
			CommonUtils.showToast("用户取消了支付");
		}
	}


}
