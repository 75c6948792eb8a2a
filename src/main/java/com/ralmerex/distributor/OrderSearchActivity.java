/*
 * Shows the buyer's orders that match a search key as a paged list, and lets the user pay for,
 * cancel or confirm receipt of each order. initViews wires the search box, the search button,
 * pull-to-refresh and the adapter's load-more footer, and every one of them ends in loadOrders.
 * loadOrders builds one GET from the shared pageIndex, previousPage, loadType and searchKey
 * fields, and its response listener reads loadType to decide whether to append a page or replace
 * the list. Cancel and receipt post to the server and then reload from page 1 and broadcast to
 * other order lists, while pay first fetches the payable price. A receiver registered at the start
 * of initViews and unregistered in onDestroy re-runs the search when its action is broadcast.
 */
package com.ralmerex.distributor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UrlBuilder;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the three order listeners so that initViews can hand this activity to the adapter,
 * whose row buttons then call orderCancel, orderPay and orderReceipt.
 */
public class OrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, OnOrderCancelListener, OnOrderPayListener, OnOrderReceiptListener {


    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout swipeRefreshLayout;

    private BuyOrderAdapter adapter;
    /**
     * Page in effect before the latest request was started, so that a failed or empty reply can
     * roll pageIndex back to it.
     */
    private int previousPage;
    private final int firstPage = 1; // 初始页
    /**
     * Starts at firstPage (1); load-more increments it, while refresh and search reset it to 1.
     */
    private int pageIndex = firstPage;
    /**
     * Sent as the page size in the query and compared with the number of returned rows to detect
     * the last page.
     */
    private int pageSize = 15;

    /**
     * Which action started the current request, read by both listeners to choose between append
     * and replace and which indicator to clear. All requests share this one field, so a response
     * sees whatever value the most recently started load wrote.
     */
    private int loadType;
    private final int refreshType = -1; // 下拉刷新
    private final int loadMoreType = -2; // 加载更多

    /**
     * Rows collected across pages: replaced by a refresh or search, extended by load-more.
     */
    private List<GoodsOrder> orders;

    /**
     * Sent unchanged as the orderState query value, because nothing in this class reassigns it.
     */
    private int orderState = -1;

    /**
     * Set from the box on each search and sent with every list request, so refresh and load-more
     * stay inside the current search.
     */
    private String searchKey;

    public OrderSearchActivity() {
        // Created here so that load-more's addAll has a list even before any refresh has replaced
        // it.
        orders = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        // Registered before anything else so broadcasts reach the receiver for the whole life of
        // the activity, and onDestroy undoes it.
        registerOrderReceiver();
        searchButton.setVisibility(View.VISIBLE);

        // 搜索框提示语
        SpannableString spannableString = new SpannableString("搜索商品编码/名称/订单编号");
        searchEdit.setHint(spannableString);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, before the action is checked, so
                // even actions that are not a search close it.
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Handles both the soft keyboard's search action and a hardware Enter key, where
                // the event is null for IME actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CommonUtils.log(">>>搜索");
                    // 点击搜索按钮
                    searchKey = searchEdit.getText().toString();
                    // An empty key only shows a toast and sends no request, but the action is
                    // still reported as consumed.
                    if (TextUtils.isEmpty(searchKey)) {
                        CommonUtils.showToast("请输入搜索内容");
                    } else {
                        reloadOrders();
                    }
                    return true;
                }
                return false;
            }
        });

        // Puts an already known key back into the box with the cursor after its last character.
        if (!TextUtils.isEmpty(searchKey)) {
            searchEdit.setText(searchKey);
            searchEdit.setSelection(searchKey.length());
        }

        // Same path as the editor action, except that the keyboard is not hidden here.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    CommonUtils.showToast("请输入搜索内容");
                } else {
                    reloadOrders();
                }
            }
        });

        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Starts with no data, then binds this activity as the pay, receipt and cancel listener so
        // row buttons reach the methods below.
        adapter = new BuyOrderAdapter(context, null, true);
        adapter.bindPayListener(this);
        adapter.setReceiptListener(this);
        adapter.setCancelListener(this);
        // Footer layouts that loadFailed and loadEnd switch between at the bottom of the list.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // When offline the footer is marked failed and pageIndex is left unchanged, so a
                // retry asks for the same page again.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // The current page is saved before it is advanced: on page 2, previousPage becomes
                // 2 and page 3 is requested, and a failure or an empty page puts pageIndex back to
                // 2.
                previousPage = pageIndex;
                pageIndex++;
                loadType = loadMoreType;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
            @Override
            public void onItemClick(BaseViewHolder holder, GoodsOrder order, int position) {
                // The order id is turned into a string query value and built into the detail page
                // URL, which WebGoodsActivity receives under the "urlStr" extra.
                Map<String, String> params = new HashMap<>();
                params.put("id", order.getOrderId() + "");
                startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr",
                        UrlBuilder.build("https://h5.shop.example/Seller/SellerOrder/Detail", params)));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_inventory_search);
    }

    @Override
    public void onDestroy() {
        if (orderReceiver != null) {
            CommonUtils.log(">>>广播被取消了");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and setting the field to null afterwards stops a second attempt.
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }
        if (adapter != null) {
            // Stops the adapter's timer so it does not keep running after the activity is gone.
            adapter.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // When offline the spinner is stopped here, because no request would follow to stop it.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The old page is kept for rollback: refreshing from page 4 sets previousPage to 4 and
        // pageIndex to 1, and a failed request restores 4.
        previousPage = pageIndex;
        pageIndex = firstPage;
        loadType = refreshType;
        loadOrders();
    }

    /**
     * Sends one GET for the current pageIndex and searchKey with a bearer token; the caller must
     * set pageIndex, previousPage and loadType first.
     */
    private void loadOrders() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // Uri.encode percent-encodes the key so that spaces or '&' in it cannot split the query
        // string.
        String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState
                + "&searchKey=" + Uri.encode(searchKey);
        StringRequest request = new StringRequest(
                Request.Method.GET, "https://api.shop.example/api/order/getbuylist" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loadType == 0) {
                            LoadingDialog.dismiss();
                        }
                        // The pull-to-refresh spinner is cleared on every response, load-more
                        // responses included.
                        swipeRefreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else {
                            CommonUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // Only a successful result has its data parsed as OrderData, and a
                            // null parse ends with the data-failed toast.
                            if (resultData.isSuccess()) {
                                OrderData orderData = JsonUtils.fromJson(resultData.getData(), OrderData.class);
                                if (orderData == null) {
                                    CommonUtils.showToastRes(R.string.data_fail);
                                    return;
                                }
                                List<GoodsOrder> goodsOrders = orderData.getRows();
                                if (loadType == loadMoreType) {
                                    // An empty load-more page means the list has ended: the footer
                                    // shows the end and pageIndex goes back, for example from 4 to
                                    // 3.
                                    if (goodsOrders == null || goodsOrders.size() == 0) {
                                        adapter.loadEnd();
                                        pageIndex = previousPage;
                                        return;
                                    } else {
                                        // The shared list grows first; the adapter then gets only
                                        // the new rows as load-more data and the full list through
                                        // updateOrders.
                                        orders.addAll(goodsOrders);
                                        adapter.setLoadMoreData(goodsOrders);
                                        adapter.updateOrders(orders);
                                        // A short page is the last one: 9 rows against a pageSize
                                        // of 15 ends loading, while exactly 15 leaves load-more
                                        // enabled.
                                        if (goodsOrders.size() < pageSize) {
                                            adapter.loadEnd();
                                        }
                                    }
                                } else {
                                    // A refresh or search replaces the list. On an empty result
                                    // the old rows are cleared and a toast is shown.
                                    orders = goodsOrders;
                                    adapter.updateOrders(orders);
                                    if (orders == null || orders.size() == 0) {
                                        adapter.setNewData(orders);
                                        CommonUtils.showToast("没有相关订单");
                                    } else {
                                        // The list is replaced, so it is scrolled to the top
                                        // before the new rows are shown.
                                        recyclerView.scrollToPosition(0);
                                        adapter.setNewData(orders);
                                        // 刷新
                                        if (orders.size() < pageSize) {
                                            adapter.loadEnd();
                                        }
                                    }
                                }
                            } else {
                                // On a failure reported by the server the page is rolled back,
                                // only a load-more footer turns to failed, and the server's
                                // message is shown.
                                pageIndex = previousPage;
                                if (loadType == loadMoreType) {
                                    adapter.loadFailed();
                                }
                                CommonUtils.showToast(resultData.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On transport errors the page is rolled back and only the indicator matching
                // loadType is cleared.
                pageIndex = previousPage;
                if (loadType == 0) {
                    LoadingDialog.dismiss();
                } else if (loadType == refreshType) {
                    swipeRefreshLayout.setRefreshing(false);
                } else if (loadType == loadMoreType) {
                    adapter.loadFailed();
                }
                // A 401 status sends the user to log in; other errors show nothing here.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token is read at that
                // moment.
                Map<String,String> map=new HashMap<>();
                map.put("Authorization", "Bearer " + TokenManager.getToken());
                return map;
            }
        };
        // Every request in this class goes through the app-wide queue with the default retry
        // policy.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * Any broadcast with this action reloads the current search from page 1.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                reloadOrders();
            }
        }
    };

    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver, filter);
    }


    @Override
    public void orderCancel(int orderId) {
        cancelOrder(orderId);
    }

    @Override
    public void orderPay(int orderId, double orderAmount) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // The dialog shown here is dismissed in both the success and the error listener.
        LoadingDialog.show(context);
        String params = "?orderId=" + orderId;
        StringRequest request = new StringRequest(
                Request.Method.GET, "https://api.shop.example/api/order/getpayprice" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else {
                            CommonUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // The amount passed on is the server's data turned into a string,
                                // read after the price request succeeds.
                                startActivity(new Intent(context, OrderPayActivity.class)
                                        .putExtra("orderId", orderId) // 订单ID
                                        .putExtra("orderAmount", resultData.getData().toString())); // 交易金额
                            } else {
                                CommonUtils.showToast(resultData.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("Authorization", "Bearer " + TokenManager.getToken());
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void orderReceipt(final int orderId) {
        // Only the positive button sends a request; closing the dialog any other way does nothing.
        new ConfirmDialog(context)
                .builder()
                .setMessage("确定货已收到？")
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceipt(orderId);
                    }
                })
                .show();
    }

    /**
     * Posts the receipt with the order id in the query string and no body.
     */
    private void confirmReceipt(int orderId) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String params = "?orderId=" + orderId;
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://api.shop.example/api/order/receipt" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else {
                            CommonUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // 更新当前数据
                                reloadOrders();
                                // 更新待收货列表
                                context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                                // 通知已完成列表
                                context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                            }
                            CommonUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("Authorization", "Bearer " + TokenManager.getToken());
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * Same reset as onRefresh without touching the spinner; search, the receiver and the order
     * actions all use it to restart from page 1.
     */
    public void reloadOrders() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        previousPage = pageIndex;
        pageIndex = firstPage;
        loadType = refreshType;
        loadOrders();
    }

    // 取消订单
    private void cancelOrder(final int orderId) {
        // No network check is done here, so being offline ends in the error listener's toast.
        LoadingDialog.show(context);
        String params = "?orderId=" + orderId;
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://api.shop.example/api/order/cancel" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else {
                            CommonUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // Success is handled as in confirmReceipt: reload, then notify the
                            // waiting-for-receipt and finished lists.
                            if (resultData.isSuccess()) {
                                reloadOrders();
                                context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                                context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                            }
                            CommonUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("Authorization", "Bearer " + TokenManager.getToken());
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
