/*
 * Lets the user pick from the red packets, shopping vouchers or coupons that apply to one shop's
 * order. The base activity drives it. initData reads the coupon type, the shop and the
 * already-selected ids from the launching intent and sets the title. createContentView builds the
 * list and its adapter. loadData checks connectivity, then loadCoupons sends the shop, its product
 * lines and the selected ids as a JSON body. The response fills the adapter or switches to the
 * empty or error page, and an HTTP 401 sends the user to login.
 */
package com.ralmerex.product;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.myview.ItemSpaceDecoration;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.CouponSelectAdapter;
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
 * Module: 选择优惠券
 */
public class SelectCouponActivity extends BaseActivity2 {

    /**
     * Created in initView and given data only when a request returns a non-empty coupon list.
     */
    private CouponSelectAdapter adapter;
    /**
     * Read from the intent in initData; when it is null, loadData shows the error page and sends
     * no request.
     */
    private Shop shop;
    /**
     * Holds the most recently parsed coupon list and is replaced on every successful response.
     */
    private List<CouponModel> couponList;
    /**
     * 已选择过的ids
     */
    private int[] selectedIdList;

    /**
     * 优惠券类型,0:红包，1：购物券，2：优惠券
     */
    private int cpnType;

    @Override
    protected void initData() {
       // Defaults to 0, the red packet type, when the intent has no cpnType. A value other than 0,
       // 1 or 2 leaves the title unchanged but is still sent to the server as is.
       cpnType=getIntent().getIntExtra("cpnType",0);
       switch (cpnType){
           case 0:
               titleView.setText("选择红包");
               break;
           case 1:
               titleView.setText("选择购物券");
               break;
           case 2:
               titleView.setText("选择优惠券");
               break;
       }
        shop = getIntent().getParcelableExtra("shop");
        // May be null, in which case loadCoupons leaves selectedIdList out of the request body.
        selectedIdList=this.getIntent().getIntArrayExtra("selectedIdList");
    }

    @Override
    protected View createContentView() {
        // initView is reached through this method, so the list and adapter are built while the
        // content view is created.
        View view = CommonUtils.inflate(R.layout.aty_select_region);
        initView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.default_margin)));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CouponSelectAdapter(context);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void loadData() {
        // The loading page shows first, and each path below replaces it with the content, empty or
        // error page.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        if (shop != null) {
            loadCoupons();
        } else {
            showError();
        }
    }

    /**
     * Builds one JSON body from the shop and sends it. For example, a shop with two products
     * yields a skuList of two objects, each carrying productId, skuId, nums and cprice.
     */
    private void loadCoupons() {
        JSONObject jsonObject = new JSONObject();
        JSONArray skuList = new JSONArray();
        try {
            jsonObject.put("shopId", shop.getShopId());
            jsonObject.put("productAmount", shop.getProductAmount());
            for (int i = 0; i < shop.getProductList().size(); i++) {
                JSONObject sku = new JSONObject();
                sku.put("productId", shop.getProductList().get(i).getProductId());
                sku.put("skuId", shop.getProductList().get(i).getSkuId());
                sku.put("nums", shop.getProductList().get(i).getBuyNum());
                sku.put("cprice", shop.getProductList().get(i).getCprice());
                skuList.put(sku);
            }
            jsonObject.put("skuList", skuList);

            // When nothing was selected, the key is left out entirely rather than sent as an empty
            // array.
            if (selectedIdList != null && selectedIdList.length > 0) {
                JSONArray selectedIdArray = new JSONArray();
                for (int i = 0; i < selectedIdList.length; i++) {
                    selectedIdArray.put(selectedIdList[i]);
                }
                jsonObject.put("selectedIdList", selectedIdArray);
            }

            jsonObject.put("cpnType",cpnType);

        } catch (NumberFormatException e) {
            // A failure here is only logged, and the request below is still sent with whatever
            // fields were put before it.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.log("" + jsonObject.toString());
        // Because the JSON body is non-null, Volley's JsonObjectRequest sends this as a POST.
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/order/getcanuseticket", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showContent();
                ResultData resultData = JsonUtils.fromJson(response.toString(), ResultData.class);
                CommonUtils.log(">>>" + response.toString());

                if (resultData.isSuccess()) {
                    couponList = JsonUtils.parseCouponList(resultData.getData());
                    // A null or empty list shows the empty page instead of an empty adapter.
                    if (couponList != null && couponList.size() > 0) {
                        adapter.setNewData(couponList);
                    } else {
                        showEmpty();
                    }
                } else {
                    // On a failure reported by the server, the empty page shows and the server's
                    // message is toasted.
                    showEmpty();
                    CommonUtils.showToast("" + resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                // Only a response with status 401 redirects to login; the error page and failure
                // toast are shown for every error.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // Sends the token from TokenManager as a bearer Authorization header.
                header.put("Authorization", "Bearer " + TokenManager.getToken());
                return header;
            }
        };
        // Queued with the application's default retry policy.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
