/*
 * Lets the user edit an order's recipient name, mobile, region and street address, with the fields
 * prefilled from the launching intent's extras. Tapping the region row opens SelectRegionActivity
 * with startActivity, and the chosen region comes back through onNewIntent, which replaces
 * regionId and the region text. Saving checks the fields, sends a Volley GET with the values as
 * query parameters and a bearer token, and on success hands the edited values back to the caller
 * through setResult before finishing.
 */
package com.ralmerex.miniprogram;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.SelectRegionActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class ModifyOrderAddressActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Sent as the "flag" extra when the region picker is opened.
     */
    private final int selectRegionFlag = -666;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private EditText realNameEdit, mobileEdit, detailAddressEdit;
    private Button deleteButton;
    private String provinceName, cityName, regionName;
    /**
     * Starts from the "regionId" extra (0 if absent) and is overwritten by onNewIntent. It is sent
     * as the regionId query parameter and returned in the result intent.
     */
    private int regionId;
    private int orderId;
    private String shipName, shipAddress, shipMobile, regionFull;
    /**
     * Result code passed to setResult only after a successful save; the activity sets no other
     * result.
     */
    private final int resultCode = 1;

    @Override
    protected void initData() {
        rightView.setText("保存");
        titleView.setText("修改收货地址");
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        // initView prefills the inputs from these fields, so they must be read before the content
        // view is created.
        regionId = getIntent().getIntExtra("regionId", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        shipName = getIntent().getStringExtra("shipName");
        shipAddress = getIntent().getStringExtra("shipAddress");
        shipMobile = getIntent().getStringExtra("shipMobile");
        regionFull = getIntent().getStringExtra("regionFull");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_address_edit);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        realNameEdit = (EditText) view.findViewById(R.id.etRealName);
        mobileEdit = (EditText) view.findViewById(R.id.etMobile);
        detailAddressEdit = (EditText) view.findViewById(R.id.etAddr);
        // The address layout's default-address row and delete button are hidden on this screen, so
        // the delete click listener has no visible target.
        view.findViewById(R.id.rlDefault).setVisibility(View.GONE);
        deleteButton = (Button) view.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        addressLayout.setOnClickListener(this);
        // A null or empty extra leaves its field blank instead of putting the text "null" into it.
        if (!TextUtils.isEmpty(shipName)) realNameEdit.setText(shipName);
        if (!TextUtils.isEmpty(regionFull)) addressText.setText(regionFull);
        if (!TextUtils.isEmpty(shipMobile)) mobileEdit.setText(shipMobile);
        if (!TextUtils.isEmpty(shipAddress)) detailAddressEdit.setText(shipAddress);
    }

    @Override
    protected void loadData() {
        // Nothing is fetched; all content comes from the intent, so the content view is shown at
        // once.
        showContent();
    }

    /**
     * 刷新地址省市区
     */
    private void refreshRegionText() {
        // Joins the non-empty parts with no separator, e.g. province null, city "A", region "B"
        // gives "AB". If all three are empty the text is cleared, and submitAddress then rejects
        // the save.
        String str = "";
        if (!TextUtils.isEmpty(provinceName)) str = provinceName;
        if (!TextUtils.isEmpty(cityName)) str += cityName;
        if (!TextUtils.isEmpty(regionName)) str += regionName;
        addressText.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAddress:
                // Not started for result: the picker's choice is expected to return as a new
                // intent to this activity, handled in onNewIntent.
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", selectRegionFlag));
                break;

            case R.id.btnSave:
                submitAddress();
                break;

            default:
                break;
        }
    }

    private void submitAddress() {
        // Checks run in order and the first failure shows a toast and returns before the loading
        // dialog appears.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(realNameEdit.getText())) {
            CommonUtils.showToast("收货人不能为空");
            return;
        }
        // Only the length is checked, so any 11 characters pass.
        if (mobileEdit.getText().toString().length() != 11) {
            CommonUtils.showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(addressText.getText())) {
            CommonUtils.showToast("地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(detailAddressEdit.getText())) {
            CommonUtils.showToast("详细地址不能为空");
            return;
        }
        LoadingDialog.show(context);
        // The text inputs are percent-encoded with Uri.encode; orderId and regionId are ints and
        // are appended as they are.
        String paramsStr = "?orderId=" + orderId + "&shipName=" + Uri.encode(realNameEdit.getText().toString()) + "&shipMobile="
                + Uri.encode(mobileEdit.getText().toString()) + "&shipAddress=" + Uri.encode(detailAddressEdit.getText().toString()) + "&regionId=" + regionId;
        CommonUtils.log("paramsStr>>>" + paramsStr);
        // The constructor without a method argument makes Volley send this as a GET.
        StringRequest request = new StringRequest("https://api.mall.example/api/order/vorderaddresssave" + paramsStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Dismissed first so the dialog closes whatever the response holds.
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            CommonUtils.log("返回结果：" + result);
                            ResultData data = JsonUtils.fromJson(result, ResultData.class);
                            // The result carries the edited values, with regionFull taken from the
                            // displayed region text, so the caller can update its view without
                            // reloading.
                            if (data.isSuccess()) {
                                Intent intent = new Intent();
                                intent.putExtra("regionId", regionId);
                                intent.putExtra("shipName", realNameEdit.getText().toString());
                                intent.putExtra("shipMobile", mobileEdit.getText().toString());
                                intent.putExtra("shipAddress", detailAddressEdit.getText().toString());
                                intent.putExtra("regionFull", addressText.getText().toString());
                                setResult(resultCode, intent);
                                finish();
                            } else {
                                CommonUtils.showToast(data.getMessage());
                            }
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // A 401 also opens the login screen; the data_fail toast below is shown
                        // for every error.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // getHeaders runs when Volley sends the request, so the token current at that
                // moment is used.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // Only queued here; the dialog stays up until one of the two listeners runs.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing names stay null and are skipped by refreshRegionText; a missing regionId resets
        // it to 0.
        provinceName = intent.getStringExtra("provinceName");
        cityName = intent.getStringExtra("cityName");
        regionName = intent.getStringExtra("regionName");
        regionId = intent.getIntExtra("regionId", 0);
        CommonUtils.log("provinceName>>>" + provinceName);
        refreshRegionText();
    }
}
