/*
 * Shows an order's serial, item count and product amount from intent extras, and lists its items
 * in a vertical RecyclerView through ItemPriceAdapter. Submitting checks the network, then POSTs a
 * JSON body holding orderId, the explanation text and each item's oitemId and cprice, read from
 * the same itemList the adapter was given. On success it sends three broadcasts and finishes; the
 * server's message is toasted in both the success and the failure case.
 */
package com.ralmerex.miniprogram;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.supplier.adapter.ItemPriceAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改订单商品价格页面
 */
public class ModifyPriceActivity extends BaseActivity2 implements View.OnClickListener {
    private int totalNum;
    /**
     * Only displayed, as "￥" plus CommonUtils.formatPrice; it is not sent with the new prices.
     */
    private double productAmount;
    private String orderSn;
    private TextView orderSnText, numberText, priceText;
    private EditText explainEdit;
    private Button submitButton;
    private int orderId;
    /**
     * Read from a parcelable array-list extra and shared with itemAdapter; submitPrice reads
     * cprice from these same objects.
     */
    private List<ItemGoods> itemList;
    private ItemPriceAdapter itemAdapter;

    @Override
    protected void initData() {
        titleView.setText("修改价格");
        orderId = getIntent().getIntExtra("orderId", 0);
        orderSn = getIntent().getStringExtra("orderSn");
        totalNum = getIntent().getIntExtra("totalNum", 0);
        productAmount = getIntent().getDoubleExtra("productAmount", 0);
        itemList = getIntent().getParcelableArrayListExtra("itemList");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_modify_price);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        orderSnText = (TextView) view.findViewById(R.id.tvOrderSn);
        if (!TextUtils.isEmpty(orderSn)) {
            orderSnText.setText(orderSn);
        }
        numberText = (TextView) view.findViewById(R.id.tvNumber);
        // Concatenated with "" so setText receives text; TextView.setText(int) would treat the
        // number as a string resource id.
        numberText.setText("" + totalNum);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        priceText.setText("￥" + CommonUtils.formatPrice(productAmount));
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        explainEdit = (EditText) view.findViewById(R.id.etExplain);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        itemAdapter = new ItemPriceAdapter(context, itemList);
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    protected void loadData() {
        // Nothing is fetched; the page shows only what the intent passed in.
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
                // Checked before submitPrice, so without a network no loading dialog is shown and
                // nothing is sent.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                submitPrice();
                break;
            default:
                break;
        }
    }

    /**
     * 提交修改的商品价格
     */
    private void submitPrice() {
        LoadingDialog.show(context);
        // Builds a body such as
        // {"orderId":5,"PriceLog":"...","priceList":[{"oitemId":..,"cprice":..}]}; an empty
        // explanation is sent as "".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("PriceLog", explainEdit.getText().toString());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < itemList.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("oitemId", itemList.get(i).getOitemId());
                object.put("cprice", itemList.get(i).getCprice());
                jsonArray.put(object);
            }
            jsonObject.put("priceList", jsonArray);
            CommonUtils.log(">>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST with the JSON object as the request body; the reply is parsed by Volley as a
        // JSONObject.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/order/vordersaveprice",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    // The broadcasts go out before finish so other screens listening for these
                    // actions can refresh their order lists.
                    if (data.isSuccess()) {
                        sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                        sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                        sendBroadcast(new Intent("czy.ACTION_SELL_PAYMENT_WAIT"));
                        finish();
                    }
                    // Runs on both branches, so the server's message shows as a toast even after a
                    // successful finish.
                    CommonUtils.showToast(data.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // A null error or a non-401 status shows data_fail, an error without a
                        // network response shows not_network, and a 401 opens the login screen
                        // without a toast.
                        if (error == null) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else if (error.networkResponse == null) {
                            CommonUtils.showToastRes(R.string.not_network);
                        } else if (error.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Read each time Volley asks for headers, so the latest stored token is sent.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
