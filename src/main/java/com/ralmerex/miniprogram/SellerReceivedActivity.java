/*
 * Lets the seller confirm receipt of returned goods for one refund, with a remark. The refund id
 * comes from the launching intent, and the page shows its form without fetching anything. The
 * submit button posts the id and the remark as JSON. On success the page posts a MessageWrap on
 * EventBus, which ProgramRefundActivity answers by refreshing its list, and then closes.
 */
package com.ralmerex.miniprogram;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.MessageWrap;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function 卖家收货页
 */

public class SellerReceivedActivity extends BaseActivity2 implements View.OnClickListener {

    private Button submitButton;
    private EditText remarkInput;
    /**
     * Refund being confirmed; 0 when the intent carries no refundId extra.
     */
    private int refundId;

    @Override
    protected void initTitle() {
        titleView.setText("卖家收货");

        // Read here so it is set before the submit button can be pressed.
        refundId = getIntent().getIntExtra("refundId", 0);

    }


    @Override
    protected View createContentView() {

        // The form's views are looked up inside this inflated layout.
        View view = CommonUtils.inflate(R.layout.aty_seller_receibed);
        initView(view);
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    @Override
    protected void initView(View view) {
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        remarkInput = (EditText) view.findViewById(R.id.etAuditremark);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }


    @Override
    protected void loadData() {

        // There is nothing to fetch, so the form is shown at once.
        showContent();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Without a network the submit only shows a toast; no dialog or request is
                // started.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                } else {
                    submitReceipt();
                }

                break;


        }

    }

    /**
     * 提交回单
     */
    private void submitReceipt() {
        LoadingDialog.show(context);
        JSONObject params = new JSONObject();
        try {

            // The body holds refundId and the remark exactly as typed, which may be empty.
            params.put("refundId", refundId);
            params.put("reMark", remarkInput.getText().toString());

            CommonUtils.log(">>>" + params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.shop.example/api/order/vreturnreceiptproduct", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData result = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    //同步刷新列表
                    if (result.isSuccess()) {
                        // The event is posted before finish so the refund list refreshes; its text
                        // plays no part in that refresh.
                        EventBus.getDefault().post(MessageWrap.getInstance(
                                "123456"));
                        finish();
                    }
                    // The server message is toasted on both success and failure.
                    CommonUtils.showToast(result.getMessage());
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // A null error shows the generic failure toast, and an error without a response
                // counts as no network. A 401 status sends the user to log in; any other status
                // shows the generic failure toast.
                if (volleyError == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else {
                    if (volleyError.networkResponse == null) {
                        CommonUtils.showToastRes(R.string.not_network);
                    } else {
                        if (volleyError.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }

                    }

                }

            }

        }) {

            // Adds the bearer token from TokenManager each time Volley asks for this request's
            // headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);

    }


}
