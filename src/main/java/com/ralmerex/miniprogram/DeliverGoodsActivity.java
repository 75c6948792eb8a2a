/*
 * Screen for shipping an order: the user enters a courier name and tracking number, which are sent
 * with the order id to the delivery endpoint. A successful reply broadcasts three refresh actions
 * for order lists and closes the screen. A 401 redirects to login.
 */
package com.ralmerex.miniprogram;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 发货
 */
public class DeliverGoodsActivity extends BaseActivity2 implements View.OnClickListener
{
	/**
	 * Order id from the intent; 0 if the extra is absent.
	 */
	private int orderId;

	private ClearEditText expressNameEdit;
	private ClearEditText expressSnEdit;
	private Button submitButton;

	@Override
	protected void initData()
	{
		titleView.setText("订单发货");
		orderId = getIntent().getIntExtra("orderId", 0);
	}

	@Override
	protected View createContentView()
	{
		View view = CommonUtils.inflate(R.layout.aty_deliver_goods);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view)
	{
		expressNameEdit = (ClearEditText) view.findViewById(R.id.etExpressName);
		expressSnEdit = (ClearEditText) view.findViewById(R.id.etExpressSn);

		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected View createEmptyView()
	{
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btnSubmit) {
			if (!CommonUtils.isNetworkAvailable()) {
				CommonUtils.showToastRes(R.string.not_network);
				return;
			}
			submitDelivery();
		}
	}

	/**
	 * 发货接口
	 */
	private void submitDelivery()
	{
		// Both fields must be non-empty before the loading dialog opens, so these early returns
		// leave no spinner.
		if (TextUtils.isEmpty(expressNameEdit.getText().toString())) {
			CommonUtils.showToast("请输入物流公司");
			return;
		}
		if (TextUtils.isEmpty(expressSnEdit.getText().toString())) {
			CommonUtils.showToast("请输入物流单号");
			return;
		}

		LoadingDialog.show(context);
		String targetUrl = "https://api.shop.example/api/order/vordersavedelvery";
		// Values go in the query string through Uri.encode. For example, order 12, courier "SF
		// Express" and number "A1" give "?orderId=12&expressName=SF%20Express&Shippingsn=A1".
		String paramStr = String.format("?orderId=%s&expressName=%s&Shippingsn=%s",
			orderId, Uri.encode(expressNameEdit.getText().toString()), Uri.encode(expressSnEdit.getText().toString()));

		CommonUtils.log("paramStr>>>" + paramStr);
		// The URL-only StringRequest constructor issues a GET, so all data rides in the URL.
		StringRequest request = new StringRequest(
			targetUrl + paramStr,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					LoadingDialog.dismiss();
					// An empty body is treated as failure instead of being parsed.
					if (TextUtils.isEmpty(response)) {
						CommonUtils.showToastRes(R.string.data_fail);
						return;
					}
					CommonUtils.log("返回结果：" + response);
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						// 通知订单列表刷新，并关闭当前页面
						sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
						sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
						sendBroadcast(new Intent("czy.ACTION_SELL_DELIVER_WAIT"));
						finish();
					}
					// Shown on success and failure alike, using the server's own message.
					CommonUtils.showToast(resultData.getMessage());
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
					LoadingDialog.dismiss();
					// Only a 401 with a response redirects to login. A null error, a missing
					// response or any other status gives the generic failure toast.
					if (volleyError != null && volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
						CommonUtils.showToast("数据异常，请重新提交~");
					} else
						CommonUtils.showToastRes(R.string.data_fail);
				}
			}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}
}
