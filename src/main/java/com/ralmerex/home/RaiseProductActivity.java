/*
 * Shows a paged list of products fetched by POST from the server in a swipe-to-refresh
 * RecyclerView, and opens a product detail screen when a row is tapped. loadData requests the
 * first page. Pull-to-refresh and the adapter's load-more callback each save pageIndex into
 * previousPage, change pageIndex, set mode and call loadProducts. The response handler reads mode
 * to decide whether to replace or append rows, and puts pageIndex back to previousPage on an empty
 * load-more page, a non-success load-more reply or any request error. Each request carries a
 * bearer token header and goes through the application's shared request queue.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.ralmerex.home.adapter.LoadMoreAdapter;
import com.ralmerex.model.ActivityProduct;
import com.ralmerex.model.RaiseProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.ProductInfoActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RaiseProductActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * One-based page number sent to the server; onRefresh resets it to 1 and each load-more adds
     * one.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page; a returned page shorter than this is taken as the last one, e.g. 9
     * rows with pageSize 15 makes the adapter show its end footer.
     */
    private int pageSize = 15;

    private VpSwipeRefreshLayout refreshLayout;
    private LoadMoreAdapter adapter;
    /**
     * Rows from the latest first-page or refresh reply; cleared when the server returns no
     * payload, a non-success result or an empty body.
     */
    private List<ActivityProduct> products;
    /**
     * The value pageIndex had before the last refresh or load-more, restored when that request
     * fails so the counter does not move past a page that never loaded.
     */
    private int previousPage = 1;

    private final int MODE_REFRESH = -1;
    private final int MODE_LOAD_MORE = -2;
    /**
     * MODE_REFRESH or MODE_LOAD_MORE once a refresh or load-more starts; before either it keeps
     * the int default 0, which the error handler uses to recognise the first load.
     */
    private int mode;

    @Override
    protected void initTitle() {
        titleView.setText("梯度众筹");
    }

    @Override
    protected View createContentView() {
        // The inflated layout must contain the swipeLayout and recyclerview ids, because initView
        // casts both.
        View view = CommonUtils.inflate(context, R.layout.aty_collection);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                R.drawable.custom_divider,30,0));
        recyclerView.scrollToPosition(0);
        // Created without rows; rows arrive later through setNewData and setLoadMoreData in
        // loadProducts.
        adapter = new LoadMoreAdapter(context, null, true);
        // Footer views the adapter switches between while loading, after loadFailed and after
        // loadEnd.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                CommonUtils.log(">>>加载更多");
                // Without a network the footer switches to its failed state and the page counter
                // is left alone, so no page is skipped.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // Save the current page before advancing, e.g. 2 becomes previousPage and 3 is
                // requested; a failure or empty reply restores 2.
                previousPage = pageIndex;
                pageIndex++;
                mode = MODE_LOAD_MORE;
                loadProducts();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, final ActivityProduct product, int position) {
                // Without a network a tap only shows a toast and does not open the detail screen.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }

                // Only the product id is passed, under the productId extra key.
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", product.getProductId()));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(context, R.layout.goods_empty);
    }

    /**
     * Requests page pageIndex of size pageSize and applies the reply according to mode. Callers
     * set pageIndex, previousPage and mode first, as onRefresh and the load-more listener do;
     * loadData calls it with the starting values, page 1 and mode 0.
     */
    private void loadProducts() {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("pageIndex", pageIndex);
            paramObject.put("pageSize", pageSize);
            CommonUtils.log(">>>" + paramObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.mall.example/api/product/getpresaleproductlist", paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                        // Stops the pull-to-refresh spinner and leaves the loading page for every
                        // reply, so the branches below only choose between content and empty
                        // states.
                        refreshLayout.setRefreshing(false);
                        showContent();
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            // The parse has two stages: the outer ResultData carries the success
                            // flag and a data payload, and that payload is parsed again into
                            // RaiseProductData, which holds the rows.
                            ResultData resultData = JsonUtils.fromJson(jsonObject.toString(),
                                    ResultData.class);
                            if (resultData.isSuccess()) {
                                RaiseProductData raiseProductData = JsonUtils.fromJson(
                                        resultData.getData(), RaiseProductData.class);
                                // A null payload is treated as no products in every mode: the
                                // cached list is cleared and the empty view is shown.
                                if (raiseProductData == null) {
                                    if (products != null) {
                                        products.clear();
                                    }
                                    showEmpty();
                                    CommonUtils.showToast("没有相关商品");
                                    return;
                                }

                                List<ActivityProduct> responseProducts =
                                        raiseProductData.getRows();
                                // Load-more appends; refresh and the first load (mode REFRESH or
                                // 0) replace the list.
                                if (mode == MODE_LOAD_MORE) {// 加载更多
                                    // An empty next page means the previous page was the last, so
                                    // the footer ends and pageIndex goes back, e.g. from 4 to 3,
                                    // keeping the counter on the last page that had rows.
                                    if (responseProducts == null || responseProducts.size() == 0) {
                                        adapter.loadEnd();
                                        pageIndex = previousPage;
                                        CommonUtils.showToast("已经加载完全部商品");
                                        return;
                                    }

                                    adapter.setLoadMoreData(responseProducts);
                                    // A short page is still appended before the footer ends, e.g.
                                    // 7 rows after two full pages gives 37 rows and no further
                                    // load-more.
                                    if (responseProducts.size() < pageSize) {
                                        CommonUtils.showToast("已经加载完全部商品");
                                        adapter.loadEnd();
                                    }
                                } else {// 第一次加载和刷新
                                    products = responseProducts;
                                    if (products == null || products.size() == 0) {
                                        // Only a non-null empty list resets the adapter; a null
                                        // rows list leaves the adapter as it was while the empty
                                        // view is shown.
                                        if (products != null) {
                                            adapter.reset();
                                        }
                                        showEmpty();
                                        CommonUtils.showToast("没有相关商品");
                                        return;
                                    }

                                    adapter.setNewData(products);
                                    // A first page smaller than pageSize means nothing more can
                                    // load, so the footer ends at once, without a toast.
                                    if (products.size() < pageSize) {
                                        adapter.loadEnd();
                                    }
                                }
                            } else {
                                // A non-success reply undoes the load-more page increment; after a
                                // refresh pageIndex stays at 1.
                                if (mode == MODE_LOAD_MORE) {
                                    pageIndex = previousPage;
                                }
                                // Clears the list the adapter was given and hands it back so the
                                // adapter shows no rows.
                                if (products != null) {
                                    products.clear();
                                    adapter.setNewData(products);
                                }
                                showEmpty();
                            }
                        } else {
                            if (products != null) {
                                products.clear();
                                adapter.setNewData(products);
                            }
                            showEmpty();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport error restores the saved page, which for a refresh puts back the
                // page reached before it.
                refreshLayout.setRefreshing(false);
                pageIndex = previousPage;
                // Only a load-more switches the footer to failed, and only the first load (mode
                // still 0) replaces the screen with the error view; a failed refresh keeps the
                // current rows.
                if (mode == MODE_LOAD_MORE) {
                    adapter.loadFailed();
                } else if (mode == 0) {
                    showError();
                }

                // Toast choice: no networkResponse means no HTTP reply arrived, HTTP 401 sends the
                // user to log in, and anything else is a generic data failure.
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
                // Volley asks for headers when it performs the request, so the token is the one
                // TokenManager holds at send time.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * 取消收藏的商品
     * @param productId
     */
    private void removeFavorite(int productId) {
        // Removes a favorite with a GET that carries the id in the query string; a blocking dialog
        // stays up until a reply or error arrives.
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(
                "https://api.mall.example/api/product/deletefavorite?productId=" + productId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultData result = JsonUtils.fromJson(response, ResultData.class);
                            // The server message is shown for both success and failure; only
                            // success reloads page 1 through onRefresh.
                            CommonUtils.showToast("" + result.getMessage());
                            if (result.isSuccess()) {
                                onRefresh();
                            }
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // Unlike loadProducts, a missing networkResponse gives the generic failure toast
                // rather than the no-network one.
                if (error == null || error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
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
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    protected void loadData() {
        // The first load needs the network; without it the error view replaces the loading page
        // and no request is made.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }

        loadProducts();
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }

        // Remember the page reached so a request error during refresh can restore it, e.g. after
        // loading pages 1 to 3 a failure puts pageIndex back to 3.
        previousPage = pageIndex;
        pageIndex = 1;
        mode = MODE_REFRESH;
        loadProducts();
    }
}
