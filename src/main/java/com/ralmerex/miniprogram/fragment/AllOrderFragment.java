/*
 * Shows a paged, pull-to-refresh list of mini-program sales orders filtered by orderState, and
 * lets the user cancel an order or confirm its receipt. fetchData registers the broadcast
 * receiver, shows the loading state and sends the first page request. After that, pull-down,
 * reload and the adapter's load-more callback set pageIndex, prevPageIndex and loadType before
 * calling requestOrders. The shared listeners read loadType to decide whether new rows replace the
 * list or are appended, and restore pageIndex from prevPageIndex when a page fails. A successful
 * cancel or receipt reloads this list and sends broadcasts so that receivers registered for those
 * actions reload too.
 */
package com.ralmerex.miniprogram.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.miniprogram.OrderInfoActivity;
import com.ralmerex.miniprogram.adapter.MiniProgramOrderAdapter;
import com.ralmerex.model.MiniProgramOrder;
import com.ralmerex.model.MiniProgramOrderData;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *     @desc   : 小程序所有销售 - 全部
 */
public class AllOrderFragment extends LoadPageFragment implements SwipeRefreshLayout.OnRefreshListener, OnOrderCancelListener {

    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MiniProgramOrderAdapter adapter;
    /**
     * 1-based page number sent as pageIndex. requestOrders reads it when it builds the URL, so
     * callers must set it before calling, and the listeners may roll it back to prevPageIndex.
     */
    private int pageIndex = 1; // 当前页
    /**
     * Sent to the server as the page size and also used as the last-page test: a page with fewer
     * rows, e.g. 7 of 15, stops load-more.
     */
    private int pageSize = 15; // 每页显示的条数
    /**
     * Negative so that neither type can equal the default 0 that loadType holds before any refresh
     * or load-more.
     */
    private final int refreshType = -1; //刷新类型
    private final int loadMoreType = -2; // 加载更多类型
    /**
     * Stays 0 until the first refresh or load-more. The error listener treats 0 as the initial
     * request from fetchData.
     */
    private int loadType; // 标示刷新数据还是加载更多
    /**
     * Page to fall back to when a request fails or returns no rows. It is set from pageIndex just
     * before pageIndex changes.
     */
    private int prevPageIndex = 1; // 前一页

    /**
     * Order-state filter sent with every list request; -1 asks for all states. Because it is
     * protected and non-final, it and refreshAction can be set by subclasses.
     */
    protected int orderState = -1; // 订单状态：-1是全部
    /**
     * Action the receiver matches. registerReceiver reads it when it builds the filter, so any
     * other value must be set before fetchData runs.
     */
    protected String refreshAction = "czy.ACTION_SELL_ORDER_ALL"; // 让本列表重新加载的广播
    /**
     * Rows held by this list. A refresh replaces the reference with the server's list, which may
     * be null, and a load-more appends to it.
     */
    private List<MiniProgramOrder> orders = new ArrayList<>();

    /**
     * Reloads page 1 when refreshAction arrives. It is registered in fetchData and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() { // 广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(refreshAction)) {
                reload();
            }
        }
    };

    @Override
    protected View createContentView() {
        // initViews must run before any request is sent, because the response listeners use
        // refreshLayout, recyclerView and adapter.
        View view = CommonUtils.inflate(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    /**
     * Connects the swipe layout and sets the adapter's footer views for the loading, failed and
     * ended states. It also registers the load-more, item-click and cancel callbacks.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Starts with no rows; setNewData fills it after the first successful reply.
        adapter = new MiniProgramOrderAdapter(context, null, true);
        adapter.setOnOrderCancelListener(this); // 注册请求取消订单回调
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnLoadMoreListener(new com.recycler.adapter.listener.OnLoadMoreListener() {

            @Override
            public void onLoadMore(boolean isReload) {

                // With no network the footer shows its failed view and pageIndex is left
                // unchanged, so the next load-more asks for the same page again.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }

                // Example: on page 3, prevPageIndex becomes 3 and pageIndex becomes 4. If page 4
                // fails or comes back empty, the listeners set pageIndex back to 3.
                prevPageIndex = pageIndex;
                pageIndex++;
                loadType = loadMoreType;
                requestOrders();
            }
        });
        adapter.setOnItemClickListener(new com.recycler.adapter.listener.OnItemClickListener<MiniProgramOrder>() {
            @Override
            public void onItemClick(com.recycler.adapter.BaseViewHolder viewHolder, MiniProgramOrder miniProgramOrder, int i) {
                //查看详情
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", miniProgramOrder.getOrderId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches one page using the current pageIndex, pageSize and orderState. The reply is handled
     * according to loadType, so callers must set loadType and pageIndex first.
     */
    private void requestOrders() {

        String url = "https://api.shop.example/api/order/getvorderlist" + "?pageIndex=" + pageIndex +
                "&pageSize=" + pageSize + "&orderState=" + orderState;
        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs on every reply, so the loading view and the spinner are cleared
                        // even when the body then fails to parse.
                        hideStatus();
                        refreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        CommonUtils.log(">>>" + response);
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        // A null result only produces a toast; the rows shown and the page number
                        // stay as they were.
                        if (resultData == null) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        if (resultData.isSuccess()) {
                            MiniProgramOrderData miniProgramOrderData = JsonUtils.fromJson(resultData.getData(), MiniProgramOrderData.class);
                            if (miniProgramOrderData == null) {
                                CommonUtils.showToastRes(R.string.data_fail);
                                return;
                            }
                            List<MiniProgramOrder> datas = miniProgramOrderData.getRows();
                            // Load-more appends rows; the first load and any refresh replace them.
                            if (loadType == loadMoreType) {
                                // An empty page means there is nothing past the last page. The
                                // footer shows the end view and pageIndex steps back, e.g. from 4
                                // to 3.
                                if (datas == null || datas.size() == 0) {
                                    adapter.loadEnd();
                                    pageIndex = prevPageIndex;
                                } else {
                                    orders.addAll(datas);
                                    adapter.setLoadMoreData(datas);
                                    // A full page of 15 keeps load-more active; a short page, e.g.
                                    // 9 rows, means the last page has been reached.
                                    if (datas.size() < pageSize) {
                                        adapter.loadEnd();
                                    }
                                }
                            } else {
                                // Takes over the server's list, so later load-mores append to that
                                // same list.
                                orders = datas;
                                if (orders == null || orders.size() == 0) {
                                    // No rows on page 1 switches to the view built by
                                    // createEmptyView.
                                    showEmpty();
                                } else {
                                    // Scrolls to the top before the fresh first page replaces the
                                    // old rows.
                                    recyclerView.scrollToPosition(0);
                                    adapter.setNewData(orders);
                                    if (orders.size() < pageSize) {
                                        adapter.loadEnd();
                                    }
                                }
                            }

                        } else {
                            CommonUtils.showToast(resultData.getMessage());
                            // A refused next page keeps the rows shown and can be asked for again.
                            if (loadType == loadMoreType) {
                                pageIndex = prevPageIndex;
                                adapter.loadFailed();
                                return;
                            }
                            // A refused first load or refresh shows the error view in place of the
                            // list.
                            showError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every kind of failure restores the previous page. For example, after a
                        // failed refresh from page 4, pageIndex goes back to 4 and the old rows
                        // stay on screen.
                        pageIndex = prevPageIndex;

                        // A value of 0 means the initial request from fetchData, because no refresh
                        // or load-more has set loadType yet.
                        if (loadType == 0) {
                            showError();
                        } else if (loadType == refreshType) {
                            // A failed refresh only stops the spinner and keeps the rows already
                            // shown.
                            refreshLayout.setRefreshing(false);
                        } else if (loadType == loadMoreType) {
                            // The footer switches to its failed view so the same page can be
                            // retried.
                            adapter.loadFailed();
                        }

                        // An HTTP 401 sends the user to the login screen, after the list state has
                        // been settled above.
                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley asks for the headers, not when the request object
                // is built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // Queued with the application's default retry policy. The listeners run later, after this
        // method has returned.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    protected void fetchData() {

        // The receiver is registered on each fetchData call and before the network check, so
        // broadcasts can still reload the list after a failed first load.
        registerReceiver(); // 注册广播

        showLoading();
        // With no network the error view replaces the loading view and no request is sent.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        requestOrders();
    }

    @Override
    public void onRefresh() {

        // With no network the spinner stops at once and the page state stays unchanged.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        // 下拉刷新
        prevPageIndex = pageIndex;
        // Page 1 is requested. prevPageIndex keeps the old page so that a failed refresh can
        // restore it.
        pageIndex = 1;
        loadType = refreshType;
        requestOrders();
    }

    /**
     * Confirms receipt of an order with a POST and shows LoadingDialog until the reply arrives. On
     * success it reloads this list and sends two broadcasts. The server's message is shown whether
     * the request succeeded or was refused.
     */
    private void receiptOrder(int orderId) {

        LoadingDialog.show(context);
        String url = "https://api.shop.example/api/order/receipt" + "?orderId=" + orderId;
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        CommonUtils.log(">>>" + response);
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        if (resultData.isSuccess()) {

                            reload();

                            //发送广播
                            context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                            context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));

                        }
                        CommonUtils.showToast(resultData.getMessage());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any failure closes the dialog and shows a generic data-failure toast
                        // before the check for 401.
                        LoadingDialog.dismiss();
                        CommonUtils.showToastRes(R.string.data_fail);

                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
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

    @Override
    protected View createEmptyView() {
        // Shown by showEmpty when the first page comes back with no rows.
        return CommonUtils.inflate(R.layout.order_empty);
    }

    /**
     * 重新加载数据 -  下拉刷新
     */
    public void reload() {

        // Follows the same steps as onRefresh but without the spinner. It is called by the
        // receiver and after a cancel or receipt succeeds. With no network it only shows a toast.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // 下拉刷新
        prevPageIndex = pageIndex;
        pageIndex = 1;
        loadType = refreshType;
        requestOrders();
    }

    public void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(refreshAction);
        // This receiver is registered on context.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // receiver is set to null after unregistering, so a second onDestroy skips this block.
        if (receiver != null) {
            CommonUtils.log(">>>广播被取消了");
            try {
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered, for example when fetchData never ran. The exception is caught
                // so destruction continues.
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void orderCancel(int orderId) {
        // Called by the adapter when the user asks to cancel the order in a row.
        cancelOrder(orderId);
    }

    /**
     * Closes an order with a GET request and shows LoadingDialog until the reply arrives. On
     * success it reloads this list and broadcasts three actions, so the lists registered for them
     * reload.
     */
    private void cancelOrder(int orderId) {
        LoadingDialog.show(context);
        String url = "https://api.shop.example/api/order/vordersaveclose" + "?orderId=" + orderId;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        CommonUtils.log(">>>" + response);
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        if (resultData.isSuccess()) {
                            reload();

                            //发送广播
                            context.sendBroadcast(new Intent("czy.ACTION_SELL_PAYMENT_WAIT"));
                            context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                            // 在待付款页关闭时，全部页也要刷新
                            context.sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                        }
                        CommonUtils.showToast(resultData.getMessage());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any failure closes the dialog and shows a generic toast; a 401 also
                        // redirects to login.
                        LoadingDialog.dismiss();
                        CommonUtils.showToastRes(R.string.data_fail);

                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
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
