/*
 * Lets a seller confirm the refund for one after-sales record. initData reads the refundId extra
 * and sets the title, createContentView inflates the layout and binds the submit button and remark
 * field through initView, and loadData shows the form at once. Tapping submit checks connectivity
 * and then calls submitRefund, which POSTs the refund id and remark as a JSON body with a bearer
 * token header. On success it posts an event on the default EventBus and finishes. On failure it
 * shows a toast, or for HTTP 401 sends the user to login.
 */
package com.ralmerex.miniprogram;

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

/**
 * 卖家退款
 */
public class SellerRefundActivity extends BaseActivity2 implements View.OnClickListener {


    private Button submitButton;
    private EditText remarkInput;
    private int refundId;

    @Override
    protected void initData() {
        titleView.setText("退款");
        // ReturnedAdapter's refund button supplies this extra. If the extra is absent, the value
        // stays 0 and is still sent in the request body.
        refundId = getIntent().getIntExtra("refundId",0);

    }

    @Override
    protected View createContentView() {
        // Views are bound here, so submitButton and remarkInput are set before onClick can run.
        View view = CommonUtils.inflate(R.layout.aty_seller_receibed);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        remarkInput  = (EditText) view.findViewById(R.id.etAuditremark);



    }

    @Override
    protected void loadData() {
        // Nothing has to load before the form can be used, so the content view is shown straight
        // away.
        showContent();
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                //验证网络
                if(!CommonUtils.isNetworkAvailable()){
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                submitRefund();
                break;
        }
    }


    /**
     * 提交退款
     */
    private void submitRefund(){
        // Both the success listener and the error listener dismiss this dialog, so it closes on
        // either outcome.
        LoadingDialog.show(context);
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only printed. The request is still sent with whatever fields
        // were added before it.
        try {
            jsonObject.put("refundId",refundId);
            // The remark is sent as typed; an empty field goes out as an empty string, with no
            // length or content check.
            jsonObject.put("reMark", remarkInput.getText().toString());
            CommonUtils.log(">>>"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.shop.example/api/order/vrefundmoney", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                CommonUtils.log("jsonObject>>>"+jsonObject.toString());
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    // On success the activity finishes. The server message is still shown, because
                    // the toast call sits outside this branch.
                    if (resultData.isSuccess()) {
                        // Subscribers on the default bus are notified before this screen closes.
                        EventBus.getDefault().post(MessageWrap.getInstance("123456"));
                        finish();
                    }
                    CommonUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // The checks run in order: a null error, then a missing network response (no HTTP
                // reply at all), then the status code.
                if (volleyError == null) {//无错误信息
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {//无网络响应
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    // A 401 sends the user to the login screen instead of showing a failure toast.
                    if (volleyError.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read each time Volley builds the headers, so every request carries
                // the current value.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };

        // The request joins the application's shared queue with its default retry policy. The
        // response listeners above run when it completes.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);

    }


}
