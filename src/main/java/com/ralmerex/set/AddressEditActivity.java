/*
 * Creates or edits a shipping address. initData reads an optional Address from the intent, and
 * initView pre-fills the form and regionId from it. Tapping the region row opens
 * SelectRegionActivity with flag 0, and the chosen region comes back through onNewIntent, which
 * replaces regionId and the region text. Saving validates the form, POSTs the fields as URL query
 * parameters with a bearer token, and on success sets result code 1 and finishes.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址：flag -1 时编辑传入的地址（Parcelable "address"），否则新增；所在地区经地区选择（flag 0）回到 onNewIntent。
 * 保存成功后 setResult(1) 并关闭，地址列表随之刷新
 */
public class AddressEditActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Value sent as the flag extra when this screen opens the region picker.
     */
    private final int selectRegionFlag = 0;
    /**
     * Result code set only after the server reports a successful save, so the calling screen can
     * tell a saved address from a cancel.
     */
    private final int resultCode = 1;
    private TextView addressText;
    private EditText realNameEdit, mobileEdit, detailAddressEdit;
    private Address address;
    /**
     * Region id sent with the save; it stays 0 for a new address until a region is picked.
     */
    private int regionId;

    @Override
    protected void initTitle() {
        // flag -1 means edit; a missing flag reads as 0 and gives the add title.
        titleView.setText(getIntent().getIntExtra("flag", 0) == -1 ? "编辑收货地址" : "新增收货地址");
    }

    @Override
    protected void initData() {
        rightView.setText("保存");
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        // Null when adding. initView and submitAddress both branch on it: a null address means an
        // empty form and shipAddressId 0.
        address = getIntent().getParcelableExtra("address");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_address_edit);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        realNameEdit = (EditText) view.findViewById(R.id.etRealName);
        mobileEdit = (EditText) view.findViewById(R.id.etMobile);
        detailAddressEdit = (EditText) view.findViewById(R.id.etAddr);
        // 共用的地址布局里的邮编、默认地址和删除，这里不用
        view.findViewById(R.id.etZip).setVisibility(View.GONE);
        view.findViewById(R.id.rlDefault).setVisibility(View.GONE);
        view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        view.findViewById(R.id.rlAddress).setOnClickListener(this);
        // Pre-fill only when editing; the region text joins province, city and district names with
        // no separator, the same way onNewIntent does.
        if (address != null) {
            realNameEdit.setText(address.getShipName());
            mobileEdit.setText(address.getMobile());
            addressText.setText(address.getProvinceName() + address.getCityName() + address.getRegionName());
            detailAddressEdit.setText(address.getAddress());
            regionId = address.getRegionId();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAddress:
                // No result is requested here; the picked region is applied in onNewIntent.
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", selectRegionFlag));
                break;

            // Save clicks land here; initData also registers this listener on the title bar's
            // right view.
            case R.id.btnSave:
                submitAddress();
                break;

            default:
                break;
        }
    }

    /**
     * 依次检查，遇到第一个不合格的字段就提示并停下；新增时 shipAddressId 为 0
     */
    private void submitAddress() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(realNameEdit.getText())) {
            CommonUtils.showToast("收货人不能为空");
            return;
        }
        // Only the length is checked: any 11 characters pass, while 10 or 12 digits fail.
        if (mobileEdit.getText().toString().length() != 11) {
            CommonUtils.showToast("请输入正确的手机号码");
            return;
        }
        // The region text is empty only for a new address that has no region picked yet.
        if (TextUtils.isEmpty(addressText.getText())) {
            CommonUtils.showToast("地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(detailAddressEdit.getText())) {
            CommonUtils.showToast("详细地址不能为空");
            return;
        }
        // The dialog is dismissed in both the success and the error listener.
        LoadingDialog.show(context);
        // Text fields are escaped with Uri.encode so spaces, '&' and Chinese characters survive in
        // the query; the ids are numbers and go in as they are.
        String paramsStr = "?shipAddressId=" + (address == null ? 0 : address.getShipAddressId()) + "&shipName=" + Uri.encode(realNameEdit.getText().toString())
                + "&mobile=" + Uri.encode(mobileEdit.getText().toString()) + "&address=" + Uri.encode(detailAddressEdit.getText().toString()) + "&regionId=" + regionId;
        CommonUtils.log("paramsStr>>>" + paramsStr);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop-service.example/api/member/saveshippingaddress" + paramsStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            CommonUtils.log("返回结果：" + result);
                            ResultData data = JsonUtils.fromJson(result, ResultData.class);
                            // A reply that says it failed keeps the screen open with the server's
                            // message, so the user can correct the form and save again.
                            if (data.isSuccess()) {
                                setResult(resultCode);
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
                        // A 401 opens the login screen, and the generic failure toast is shown for
                        // every error, 401 included.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is performed, so the token is read at
                // send time rather than when the request is built.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A returned intent without regionId sets it back to 0.
        regionId = intent.getIntExtra("regionId", 0);
        addressText.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
    }
}
