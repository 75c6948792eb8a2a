/*
 * Lets the seller issue the refund for one return, with an optional remark. initData sets the
 * title and reads the refund id from the intent. The submit button checks the network and then
 * calls submitRefund, which POSTs the id and remark as JSON to the refund endpoint with a Bearer
 * token. A successful reply posts a MessageWrap on the default EventBus and closes the screen.
 * Failures are sorted by HTTP status into login redirects and failure toasts.
 */
package com.ralmerex.supplier;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//退款
public class SellerRefundActivity extends BaseActivity2 implements View.OnClickListener {
    private Button submitButton;
    private EditText remarkInput;
    /**
     * Comes from the refundId extra, falling back to 0 when the extra is absent.
     */
    private int refundId;

    @Override
    protected void initData() {
        titleView.setText("退款");
        refundId = getIntent().getIntExtra("refundId", 0);
    }

    @Override
    protected View createContentView() {
        //加载布局
        View layout = CommonUtils.inflate(R.layout.aty_seller_receibed);
        initView(layout);   //初始化控件和事件
        return layout;
    }

    @Override
    protected void initView(View view) {
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        remarkInput = (EditText) view.findViewById(R.id.etAuditremark);
    }

    @Override
    protected void loadData() {
        // No initial request is made; the form is shown at once.
        showContent();
    }

    @Override
    protected View createEmptyView() {
        //加载空页面
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            // An offline tap returns before the loading dialog appears, so nothing needs
            // dismissing.
            if (!CommonUtils.isNetworkAvailable()) {
                CommonUtils.showToastRes(R.string.not_network);
                return;
            }
            //发起网络请求，卖家退款
            submitRefund();
        }
    }

    private void submitRefund() {
//        进度条加载
        LoadingDialog.show(context);
        JSONObject param = new JSONObject();
        // If adding a key throws JSONException, the error is only logged and the body is sent with
        // the keys added so far.
        try {
            param.put("refundId", refundId);
            param.put("reMark", remarkInput.getText().toString());
            CommonUtils.log(">>>" + param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                "https://api.supplier.example/api/order/refundmoney",
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LoadingDialog.dismiss();
                        CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            // Parses the reply through its string form into ResultData to get the
                            // success flag and message.
                            ResultData result = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if (result.isSuccess()) {
                                // On success, subscribers on the default EventBus are notified and
                                // the screen closes; the message is shown as a toast in both
                                // cases.
                                EventBus.getDefault().post(MessageWrap.getInstance("123456"));
                                finish();
                            }
                            CommonUtils.showToast(result.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // 401 leads to login, any other status shows the data-failure toast, and a
                        // missing response (no connection, timeout) shows the no-network toast.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode == 401)
                                    LoginRedirector.toLogin(context);
                                else
                                    CommonUtils.showToastRes(R.string.data_fail);
                            } else
                                CommonUtils.showToastRes(R.string.not_network);
                        } else
                            CommonUtils.showToastRes(R.string.data_fail);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Adds the current token as a Bearer Authorization header on every attempt.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
