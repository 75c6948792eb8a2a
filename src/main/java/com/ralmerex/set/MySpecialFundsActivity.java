/*
 * Shows the signed-in member's special fund balance and links to a list screen. loadData checks
 * connectivity, then requestSpecialFunds sends an authorized GET through the application-wide
 * Volley queue. Its listener parses a ResultData wrapper, turns the data field into a number and
 * writes it into assetsText, which initView binds when the layout is inflated. An empty body, an
 * unsuccessful result or a transport error finishes the activity, and an HTTP 401 also sends the
 * user to login.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class MySpecialFundsActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView assetsText;
    private RelativeLayout txjlLayout;

    /**
     * Last balance parsed from the server; it stays 0 until a successful response arrives.
     */
    private double assetsAmount = 0;

    @Override
    public void onClick(View view) {
        // Only the row with id rlTxjl reacts, by opening SpecialFundsListActivity; every other
        // click is ignored.
        switch (view.getId()) {
            case R.id.rlTxjl:
                startActivity(new Intent(context, SpecialFundsListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initTitle() {
        try {
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar; the try block stops a failure here from skipping the title setup below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_red));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.titleBar).setBackgroundResource(R.color.bg_red);
        titleView.setText("配件专项金");
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.bg_red_selector);
        backButton.setImageResource(R.drawable.icon_back_white);
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_my_special_funds);
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        assetsText = (TextView) v.findViewById(R.id.tvAssets);
        txjlLayout = (RelativeLayout) v.findViewById(R.id.rlTxjl);
        txjlLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        showLoading();
        // Offline, no request is sent and the page calls showError instead.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
        } else {
            //获取专项金余额
            requestSpecialFunds();
        }
    }

    private void requestSpecialFunds(){
        StringRequest request = new StringRequest("https://api.autoparts.example/api/member/getpartspecialmoney", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                showContent();
                //解析数据
                if (TextUtils.isEmpty(response)) {
                    CommonUtils.showToast("数据异常");
                    finish();
                } else {
                    ResultData data = JsonUtils.fromJson(response, ResultData.class);
                    if (data.isSuccess()) {
                        CommonUtils.log("response>>>" + response);
                        // The data field is read as text and parsed, so "1500.5" becomes 1500.5; a
                        // non-numeric value throws NumberFormatException here.
                        assetsAmount = Double.parseDouble(data.getData().toString());
                        // Positive amounts go through formatPrice, and any above 100000, such as
                        // 250000, also get text size 58; zero or negative amounts are shown by
                        // plain concatenation, so 0 appears as "0.0".
                        if(assetsAmount > 0){
                            assetsText.setText(CommonUtils.formatPrice(assetsAmount));
                            if (assetsAmount > 100000){
                                assetsText.setTextSize(58);
                            }
                        } else {
                            assetsText.setText(assetsAmount+"");
                        }
                    } else {
                        finish();
                        CommonUtils.showToast(data.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError();
                finish();
                CommonUtils.showToastRes(R.string.data_fail);
                // Each check guards the next dereference; only a 401 status redirects to login,
                // after the toast and finish above.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                    LoginRedirector.toLogin(context);
                }
            }
        }) {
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
