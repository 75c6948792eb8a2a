/*
 * Records the carrier name and tracking number for one order and submits them as query parameters
 * in an authorised GET request. The order id comes from the launching intent in initData, and
 * initView wires the submit button. The click handler checks the network before submitDelivery
 * runs. submitDelivery validates both fields and sends the request. On success it broadcasts three
 * refresh actions so the order list screens can reload, then closes.
 */
package com.ralmerex.supplier;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 订单发货
 * */
public class DeliverGoodsActivity extends BaseActivity2 implements View.OnClickListener {

	private Button submitButton;
	private ClearEditText expressNameEdit, expressSnEdit;
	/**
	 * Taken from the intent extra; the default is 0 when the extra is missing, and that 0 is sent
	 * to the server.
	 */
	private int orderId;

	@Override
	protected void initData() {
		titleView.setText("订单发货");
		orderId = getIntent().getIntExtra("orderId", 0);
	}

	@Override
	protected View createContentView() {
		View contentView = CommonUtils.inflate(R.layout.aty_deliver_goods);
		initView(contentView);
		return contentView;
	}

	@Override
	protected void initView(View contentView) {
		expressNameEdit = (ClearEditText)contentView.findViewById(R.id.etExpressName);
		expressSnEdit = (ClearEditText)contentView.findViewById(R.id.etExpressSn);
		submitButton = (Button)contentView.findViewById(R.id.btnSubmit);
		
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		showContent();

	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			if (!CommonUtils.isNetworkAvailable()) {
				CommonUtils.showToastRes(R.string.not_network);
				return;
			}
			submitDelivery();
			
			break;
		}
	}

	//提交
	private void submitDelivery() {
		// Both fields are required; the check is on the raw text, so spaces alone count as filled
		// in.
		if (TextUtils.isEmpty(expressNameEdit.getText().toString())) {
			CommonUtils.showToast("请输入物流公司");
			return;
		}
		if (TextUtils.isEmpty(expressSnEdit.getText().toString())) {
			CommonUtils.showToast("请输入物流单号");
			return;
		}
		LoadingDialog.show(context);
        // Both text values are URI-encoded so that spaces or '&' cannot split the query. For
        // example, "A&B" becomes "A%26B". The numeric orderId is appended as it is.
        String paramStr = "?orderId="+orderId+"&expressName="+Uri.encode(expressNameEdit.getText().toString())+"&Shippingsn="+Uri.encode(expressSnEdit.getText().toString());
        CommonUtils.log("paramStr>>>"+paramStr);
        // The two-listener StringRequest constructor sends a GET request to the order send
        // endpoint, with the query appended.
        StringRequest request = new StringRequest("https://api.mall.example/api/order/send" + paramStr, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				// An empty body is treated as a failure and keeps the screen open.
				if (TextUtils.isEmpty(response)) {
					CommonUtils.showToastRes(R.string.data_fail);
					return;
				}
				CommonUtils.log("返回结果："+response);
				ResultData data = JsonUtils.fromJson(response, ResultData.class);
				// On success, the three order-list refresh broadcasts go out and the screen
				// finishes. The server message is shown as a toast whether or not the call
				// succeeded.
				if (data.isSuccess()) {
					//向管理订单页面发消息，刷新订单
		    		sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
		    		//向管理订单页面发消息，刷新订单(全部)
		    		sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
		    		//向待发货页面发消息，刷新订单
		    		sendBroadcast(new Intent("czy.ACTION_SELL_DELIVER_WAIT"));
					
		    		finish();
				}
				CommonUtils.showToast(data.getMessage());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				// Only a 401 goes to the login screen, along with a prompt to resubmit. A null
				// error or any other status gets the generic data-failure toast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					// 登录失效
					LoginRedirector.toLogin(context);
					CommonUtils.showToast("数据异常，请重新提交~");
				} else {
					CommonUtils.showToastRes(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
