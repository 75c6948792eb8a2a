/*
 * Lets a seller change the prices of an order's items and submit them with an explanation.
 * initData takes the order id, order number, item count, amount and item list from the intent.
 * initView shows the summary and hands the list to ItemPriceAdapter. On submit, submitPrices
 * builds one JSON body from that same list and posts it with a bearer token. On success it
 * broadcasts refresh actions for the order lists and closes.
 */
package com.ralmerex.supplier;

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
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.supplier.adapter.ItemPriceAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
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
* 修改价格
*/
public class ModifyPriceActivity extends BaseActivity2 implements View.OnClickListener {

   private int orderId;
   private String orderSn;
   private int totalNum;
   private double productAmount;
   private Button submitButton;
   private EditText explainEdit;
   /**订单编号*/
   private TextView tvOrderSn;
   /**订单数量*/
   private TextView tvNumber;
   /**订单金额*/
   private TextView tvPrice;
   /**商品项数据*/
   private List<ItemGoods> itemList;
   private ItemPriceAdapter priceAdapter;
   @Override
   protected void initData() {
       titleView.setText("修改价格");
       orderId=getIntent().getIntExtra("orderId",0);
       orderSn = getIntent().getStringExtra("orderSn");
       totalNum = getIntent().getIntExtra("totalNum", 0);
       // Defaults of 0 make a missing count show as "0" and a missing amount as a formatted zero
       // price.
       productAmount = getIntent().getDoubleExtra("productAmount", 0);
       // The list is read once here and shared with ItemPriceAdapter. submitPrices reads cprice
       // from these same objects, so any change the adapter makes to them is what gets sent.
       itemList = getIntent().getParcelableArrayListExtra("itemList");
   }

   @Override
   protected View createContentView() {
       View view=CommonUtils.inflate(R.layout.aty_modify_price);
       initView(view);
       return view;
   }

   @Override
   protected void initView(View view) {
       tvOrderSn = (TextView) view.findViewById(R.id.tvOrderSn);
       if (!TextUtils.isEmpty(orderSn)) {
           tvOrderSn.setText(orderSn);
       }
       tvNumber = (TextView) view.findViewById(R.id.tvNumber);
       // Appending "" turns the int into text, e.g. 3 becomes "3".
       tvNumber.setText(totalNum + "");
       tvPrice = (TextView) view.findViewById(R.id.tvPrice);
       tvPrice.setText("￥" + CommonUtils.formatPrice(productAmount));
       submitButton = (Button) view.findViewById(R.id.btnSubmit);
       submitButton.setOnClickListener(this);
       explainEdit = (EditText) view.findViewById(R.id.etExplain);
       RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerview);
       LinearLayoutManager manager = new LinearLayoutManager(context);
       manager.setOrientation(LinearLayoutManager.VERTICAL);
       recyclerView.setLayoutManager(manager);
       priceAdapter=new ItemPriceAdapter(context,itemList);
       recyclerView.setAdapter(priceAdapter);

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
   public void onClick(View v) {
       switch (v.getId()) {
           case R.id.btnSubmit:
               // The network check comes before submitPrices shows the loading dialog, so no
               // dialog appears when offline.
               if (!CommonUtils.isNetworkAvailable()) {
                   CommonUtils.showToastRes(R.string.not_network);
                   return;
               }
               submitPrices();
               break;
       }

   }
   /**提交价格*/
   private void submitPrices() {
       LoadingDialog.show(context);
       String url = "https://api.store.example/api/order/saveprice";
       // Builds a body like
       // {"orderId":12,"PriceLog":"text","PriceList":[{"oitemId":5,"cprice":9.5}]}, with one
       // PriceList entry per item in list order.
       JSONObject jsonObject=new JSONObject();
       try {
           jsonObject.put("orderId",orderId);
           jsonObject.put("PriceLog",explainEdit.getText().toString());
           JSONArray jsonArray=new JSONArray();
           // itemList must be non-null here. An empty list sends an empty PriceList.
           for (int i=0;i<itemList.size();i++) {
               JSONObject object=new JSONObject();
               object.put("oitemId",itemList.get(i).getOitemId());
               object.put("cprice",itemList.get(i).getCprice());
               jsonArray.put(object);
           }
           jsonObject.put("PriceList",jsonArray);
           CommonUtils.log(">>>" + jsonObject.toString());
       } catch (JSONException e) {
           e.printStackTrace();
       }
        // JsonObjectRequest posts the body as JSON and parses the reply into a JSONObject, which
        // is turned back into a string to read it as ResultData.
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
           public void onResponse(JSONObject jsonObject) {
                LoadingDialog.dismiss();
               CommonUtils.log("jsonObject>>>" + jsonObject.toString());
               if (!TextUtils.isEmpty(jsonObject.toString())) {
                   ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                   if (resultData.isSuccess()) {
                       // Notifies any screens listening for these three actions that the order's
                       // data has changed.
                       sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                       sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                       sendBroadcast(new Intent("czy.ACTION_SELL_PAYMENT_WAIT"));
                       finish();
                   }
                   // The server message is shown both on success and on a rejected change. On
                   // rejection the screen stays open for another try.
                   CommonUtils.showToast(resultData.getMessage());
               }
           }
        }, new Response.ErrorListener() {
            @Override
           public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
               // Errors are split by cause. With no response at all, as on a timeout or lost
               // connection, the no-network message shows. A 401 goes to login with no toast, and
               // anything else shows the generic failure.
               if (volleyError == null) {
                   CommonUtils.showToastRes(R.string.data_fail);
               } else if (volleyError.networkResponse == null) {
                   CommonUtils.showToastRes(R.string.not_network);
               } else if (volleyError.networkResponse.statusCode == 401) {
                   LoginRedirector.toLogin(context);
               } else {
                   CommonUtils.showToastRes(R.string.data_fail);
               }
           }
        }) {
            @Override
           public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
               // The token is read when Volley asks for the headers, so the token stored at send
               // time is used.
               headers.put("Authorization", "Bearer " + TokenManager.getToken());
               return headers;
           }
        };
       MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
   }

}
