/*
 * Paged product list for one sale state in the inventory screen. fetchData does the first load.
 * Swipe-to-refresh and the product-changed broadcast reload page 1, and the adapter's load-more
 * callback asks for the next page. All three go through loadProducts, which posts pageIndex,
 * pageSize and saleState and handles the reply according to loadMode. Row actions call
 * changeProductState, which on success broadcasts the action this fragment listens for, so every
 * registered list reloads. pageIndex moves before a request and rolls back to previousPage on
 * failure or an empty later page.
 */
package com.ralmerex.supplier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.ProductAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.recycler.adapter.listener.OnLoadMoreListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存系统里一个销售状态的商品列表，15 条一页；每行可上架、下架、售罄（删除同搜索页一样没有接口），改完后通知各列表刷新。
 */
public class InventoryListFragment extends LoadPageFragment implements SwipeRefreshLayout.OnRefreshListener, ProductAdapter.ProductActionListener {
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private final int firstPage = 1;
    /**
     * Page being requested; it is changed before each call and restored from previousPage when
     * that call fails.
     */
    private int pageIndex = firstPage;
    private int pageSize = 15;
    /**
     * Page to fall back to if the request for pageIndex fails or comes back empty.
     */
    private int previousPage = firstPage;
    private int loadMode;//0-首次加载，-1-下拉刷新，-2-加载更多
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    /**
     * Read from the arguments in createContentView; it defaults to 1 if the argument is missing.
     */
    private int saleState;

    /**
     * saleState is kept in the arguments Bundle so it survives when the framework recreates the
     * fragment.
     */
    public static InventoryListFragment newInstance(int saleState) {
        InventoryListFragment fragment = new InventoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("saleState", saleState);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Any broadcast of the product action, including one sent by this fragment's own state change,
     * reloads from page 1.
     */
    private BroadcastReceiver productReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshProducts();
        }
    };

    @Override
    protected View createContentView() {
        saleState = getArguments().getInt("saleState", 1);
        View view = CommonUtils.inflate(context, R.layout.aty_recyclerview);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Starts with no rows and with load-more on; the footer layouts below are what loadEnd and
        // loadFailed show.
        adapter = new ProductAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Offline, the footer shows failure and pageIndex is left as it was, so a retry
                // asks for the same next page.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // Example: on page 2, previousPage becomes 2 and pageIndex 3; if page 3 fails or
                // is empty, pageIndex returns to 2.
                previousPage = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadProducts();
            }
        });
        recyclerView.setAdapter(adapter);
        // Registered on the host context; onDestroy unregisters it.
        context.registerReceiver(productReceiver, new IntentFilter("czy.ACTION_PRODUCT_SEARCH"));
        return view;
    }

    @Override
    protected void fetchData() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            // Offline on first load, the error page is shown and no request is made.
            showError();
            return;
        }
        showLoading();
        // Mode 0 makes a failed first load show the error page instead of a footer.
        pageIndex = firstPage;
        loadMode = 0;
        loadProducts();
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            // Without this the spinner started by the swipe would keep turning.
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshProducts();
    }

    private void refreshProducts() {
        // previousPage keeps the page already reached, so a failed refresh restores it and
        // load-more continues from there.
        previousPage = pageIndex;
        pageIndex = firstPage;
        loadMode = refreshMode;
        loadProducts();
    }

    private void loadProducts() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("pageIndex", pageIndex);
            jsonBody.put("pageSize", pageSize);
            jsonBody.put("saleState", saleState);
            jsonBody.put("searchContent", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JsonObjectRequest with a body is sent by Volley as a POST.
        JsonObjectRequest request = new JsonObjectRequest("https://api.mall.example/api/product/getmyproductlist", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The spinner is stopped for every reply, successful or not.
                        refreshLayout.setRefreshing(false);
                        ResultData result = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                        if (!result.isSuccess()) {
                            onLoadFailed(result.getMessage());
                            return;
                        }
                        ProductData productData = JsonUtils.fromJson(result.getData(), ProductData.class);
                        List<Product> rows = productData == null ? null : productData.getRows();
                        // Load-more appends rows; first load and refresh replace the list.
                        if (loadMode == loadMoreMode) {
                            // An empty later page means there is no more data: the footer shows
                            // the end and pageIndex rolls back, so any later load-more asks for
                            // the same page again.
                            if (rows == null || rows.size() == 0) {
                                adapter.loadEnd();
                                pageIndex = previousPage;
                                return;
                            }
                            adapter.setLoadMoreData(rows);
                        } else {
                            // The list is replaced before the empty check, so old rows are cleared
                            // even when the new result is empty.
                            adapter.setNewData(rows);
                            if (rows == null || rows.size() == 0) {
                                showEmpty();
                                return;
                            }
                            hideStatus();
                            recyclerView.scrollToPosition(0);
                        }
                        // A short page ends paging: with pageSize 15, 15 rows leave load-more open
                        // and 9 rows show the end footer. rows is non-null here because both empty
                        // cases have already returned.
                        if (rows.size() < pageSize) {
                            adapter.loadEnd();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 401 opens the login screen, and the failure handling below still runs.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }
                        onLoadFailed(CommonUtils.getString(R.string.data_fail));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    //请求失败：页码恢复，首次加载显示错误页，加载更多显示失败的底部
    private void onLoadFailed(String message) {
        pageIndex = previousPage;
        refreshLayout.setRefreshing(false);
        // A failed refresh (mode -1) only resets the spinner and toasts, leaving the current rows
        // on screen.
        if (loadMode == 0) {
            showError();
        } else if (loadMode == loadMoreMode) {
            adapter.loadFailed();
        }
        CommonUtils.showToast(message);
    }

    /**
     * The three row actions differ only in the state number sent: 3 here, 2 for sold out and 4 for
     * off-shelf.
     */
    @Override
    public void onShelfProduct(int position, Product product) {
        changeProductState(product, 3);
    }

    @Override
    public void onSoldProduct(int position, Product product) {
        changeProductState(product, 2);
    }

    @Override
    public void onOffProduct(int position, Product product) {
        changeProductState(product, 4);
    }

    @Override
    public void onDeleteProduct(int position, Product product) {
    }

    //上下架、售罄：成功后所有库存列表（和搜索页）重新加载
    private void changeProductState(Product product, int state) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // productId and state are query parameters; this StringRequest constructor sends a GET.
        StringRequest request = new StringRequest("https://api.mall.example/api/product/editproductstate?productId=" + product.getProductId() + "&state=" + state,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        ResultData result = JsonUtils.fromJson(response, ResultData.class);
                        // Only success broadcasts, which reloads every registered list from page
                        // 1; the server's message is shown either way.
                        if (result.isSuccess()) {
                            context.sendBroadcast(new Intent("czy.ACTION_PRODUCT_SEARCH"));
                        }
                        CommonUtils.showToast(result.getMessage());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        // A non-null adapter means createContentView ran, and that is where the receiver was
        // registered; the catch covers a receiver that is not registered.
        if (adapter != null) {
            try {
                context.unregisterReceiver(productReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
