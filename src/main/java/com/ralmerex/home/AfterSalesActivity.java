/*
 * Files an after-sales request for one order item. loadData first asks the server whether this
 * item already has a refund waiting for goods to be sent back. A successful answer opens
 * RefundSendActivity and closes this screen; any other answer shows the form. onClick validates
 * the reason and amount, posts them, and on success broadcasts refresh actions and closes. Both
 * requests attach the bearer token through authHeaders.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.RefundSendActivity;
import com.ralmerex.model.ResultData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请售后（订单商品 oitemId）：售后类型、退款原因、退款金额（不超过商品金额），提交后等待卖家审核，
 * 各个订单列表重新加载。该商品的售后审核通过、待买家退货时，转到售后回寄（填写寄回的物流信息）
 */
public class AfterSalesActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Comes from the oitemId extra, defaulting to 0, and is passed on to RefundSendActivity under
     * the same key.
     */
    private int orderItemId;
    private RadioGroup refundTypeGroup;
    private EditText refundReasonEdit;
    private EditText refundAmountEdit;

    @Override
    protected void initTitle() {
        titleView.setText("申请售后");
    }

    @Override
    protected void initData() {
        orderItemId = getIntent().getIntExtra("oitemId", 0);
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(context, R.layout.aty_after_sales);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        refundTypeGroup = (RadioGroup) view.findViewById(R.id.rgRefundType);
        refundReasonEdit = (EditText) view.findViewById(R.id.etRefundReason);
        refundAmountEdit = (EditText) view.findViewById(R.id.etRefundAmount);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    /** 该商品有待寄回的售后时去售后回寄，否则显示申请表 */
    @Override
    protected void loadData() {
        showLoading();
        StringRequest request = new StringRequest("https://api.shop.example/api/order/getsendrefund?itemid=" + orderItemId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        // A null result and an unsuccessful result both fall through to the form,
                        // with no toast.
                        if (resultData != null && resultData.isSuccess()) {
                            startActivity(new Intent(context, RefundSendActivity.class).putExtra("oitemId", orderItemId));
                            // Finishing right after starting the return screen means back
                            // navigation from there skips this form.
                            finish();
                        } else {
                            showContent();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error view is shown first; a 401 goes to login without a toast, while every
                // other failure, including no HTTP reply, shows data_fail.
                showError();
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void onClick(View view) {
        // The reason is trimmed before the empty check, so a reason made only of spaces is
        // rejected.
        if (TextUtils.isEmpty(refundReasonEdit.getText().toString().trim())) {
            CommonUtils.showToast("请输入退款原因");
            return;
        }
        if (TextUtils.isEmpty(refundAmountEdit.getText().toString())) {
            CommonUtils.showToast("请输入退款金额");
            return;
        }
        // Field checks run before the network check, so input errors are reported even when
        // offline.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("oitemId", orderItemId);
            // refundType is 1 only when the return-goods button is checked; anything else,
            // including no selection (id -1), gives 0.
            requestBody.put("refundType", refundTypeGroup.getCheckedRadioButtonId() == R.id.rbReturnGoods ? 1 : 0);
            requestBody.put("refundReason", refundReasonEdit.getText().toString().trim());
            // The amount is sent as the typed string rather than as a number.
            requestBody.put("refundAmount", refundAmountEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/order/applyrefund", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LoadingDialog.dismiss();
                        ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                        if (resultData.isSuccess()) {
                            // 订单商品的售后状态变了：各个订单列表和订单搜索重新加载
                            sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                            sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                            finish();
                        }
                        // The server message is shown in both outcomes; on success finish has
                        // already been requested, which only schedules the close, so the toast
                        // still appears.
                        CommonUtils.showToast(resultData.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds a new map on each call and reads the token at that moment, so each request carries
     * the current token.
     */
    private static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + TokenManager.getToken());
        return headers;
    }
}
