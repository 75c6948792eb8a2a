package com.ralmerex.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ItemSpaceDecoration;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.CouponAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCouponActivity extends BaseActivity2 implements CouponAdapter.OnCouponBuyListener {
    /**
     * Defaults to 0 when the extra is missing, and is sent unchanged in every list request.
     */
    private int shopId;

    private CouponAdapter adapter;
    private List<Coupon> coupons;
    /**
     * One-based page number. The first request asks for page 1.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Holds pageIndex from before a load-more increment. It is restored when that page comes back
     * empty or fails, so the next attempt asks for the same page.
     */
    private int previousPageIndex;
    /**
     * Only compared against loadMoreMode. Any other value, including the initial 0, makes a
     * response replace the list instead of appending to it.
     */
    private int loadMode;
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;

    @Override
    protected void initTitle() {
        titleView.setText("优惠券秒杀");
        shopId = getIntent().getIntExtra("shopId",0);
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_select_region);
        initView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        int spaceInPixel = getResources().getDimensionPixelSize(R.dimen.default_margin);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(spaceInPixel));// 设置item之间的间隔
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new CouponAdapter(context, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The loading view stays up until a response arrives. With no network it switches straight
        // to the error view without sending anything.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
        } else {
            requestCouponList();
        }
    }

    private void requestCouponList() {
        // Built from the current fields; page 3 gives shopId=…&pageIndex=3&pageSize=20.
        String url = "https://api.mall.example/api/Activity/getbuycouponlist?shopId=" + shopId
                + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>成功...." + response);
                // Content is shown before parsing. An empty body then replaces it with the error
                // view.
                showContent();
                if (!TextUtils.isEmpty(response)) {
                    ResultData result = JsonUtils.fromJson(response, ResultData.class);
                    if (result.isSuccess()) {
                        List<Coupon> coupons = JsonUtils.toCouponList(result.getData());
                        if (loadMode == loadMoreMode) {
                            // An empty later page means nothing is left, so the footer ends and
                            // pageIndex returns to the last page that had data.
                            if (coupons == null || coupons.size() == 0) {
                                adapter.loadEnd();
                                pageIndex = previousPageIndex;
                            } else {
                                adapter.setLoadMoreData(coupons);
                                // A short page is the last one; for example, 7 items against a
                                // page size of 20 ends loading.
                                if (coupons.size() < pageSize) {// 数据加载完毕
                                    adapter.loadEnd();
                                }
                            }
                        } else {
                            // Starts the list over with the first page's coupons.
                            BuyCouponActivity.this.coupons = coupons;
                            if (BuyCouponActivity.this.coupons == null || BuyCouponActivity.this.coupons.size() == 0) {
                                // A null list skips the adapter reset, but a null list and an
                                // empty one both end on the empty view.
                                if (BuyCouponActivity.this.coupons != null) {
                                    adapter.reset();
                                }
                                BuyCouponActivity.this.showEmpty();
                                return;
                            }
                            adapter.setNewData(BuyCouponActivity.this.coupons);
                            // 设置加载更多监听器
                            if (BuyCouponActivity.this.coupons.size() < pageSize) {// 数据加载完毕
                                adapter.loadEnd();
                            } else {
                                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {

                                    @Override
                                    public void onLoadMore(boolean isReload) {
                                        if (!CommonUtils.isNetworkAvailable()) {
                                            CommonUtils.showToastRes(R.string.not_network);
                                            adapter.loadFailed();// 加载失败
                                            return;
                                        }

                                        // Saved before the increment so the response handlers can
                                        // undo it.
                                        previousPageIndex = pageIndex;
                                        pageIndex++;
                                        loadMode = loadMoreMode;
                                        requestCouponList();
                                    }
                                });
                            }
                        }
                    } else {
                        // The server answered but reported failure. On a later page the step is
                        // undone and the footer offers a retry; on the first page only the
                        // server's message is shown.
                        if (loadMode == loadMoreMode) {
                            pageIndex = previousPageIndex;
                            adapter.loadFailed();
                        }
                        CommonUtils.showToast(result.getMessage());
                    }
                } else {
                    showError();
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page keeps the list: the page step is undone and the footer offers
                // that page again. Any other failure shows the error page.
                if (loadMode == loadMoreMode) {
                    pageIndex = previousPageIndex;
                    adapter.loadFailed();
                } else {
                    showError();
                }
                // Only 401 redirects to login.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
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

        // Queued on the application-wide request queue with its default retry policy.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void onBuy(final Coupon coupon) {
        LoadingDialog.show(context);
        JSONObject body = new JSONObject();
        try {
            body.put("shopId",coupon.getShopId());
            body.put("couponId",coupon.getCouponId());

        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and the request is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }
        // Because a JSON body is supplied, Volley sends this as a POST.
        JsonObjectRequest request = new JsonObjectRequest("https://api.mall.example/api/Activity/saveacouponseckill", body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LoadingDialog.dismiss();
                        if (response != null) {
                            ResultData resultData = JsonUtils.fromJson(response.toString() , ResultData.class);
                            CommonUtils.log(">>>"+response.toString());
                            if (resultData.isSuccess()) {
                                // The cast expects the result data to be a Double holding the
                                // numeric id; intValue drops any fraction, so 1532.0 becomes 1532.
                                Double couponId = (Double)resultData.getData();
                                int id = couponId.intValue();
                                Intent intent = new Intent(BuyCouponActivity.this.context , OrderPayActivity.class);
                                // Concatenating with an empty string passes the amount as a String
                                // extra.
                                intent.putExtra("orderAmount" , coupon.getNeedMoney() + "");
                                intent.putExtra("couponId" , id);
                                context.startActivity(intent);
                            } else {
                                CommonUtils.showToast(resultData.getMessage() + "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // A 401 sends the user to login, other HTTP statuses show a generic failure, and
                // an error with no response is reported as no network.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                } else {
                    CommonUtils.showToastRes(R.string.not_network);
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
