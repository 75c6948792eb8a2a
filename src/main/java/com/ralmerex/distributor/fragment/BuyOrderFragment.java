/*
 * Shows the buyer's orders for one order state. Rows come from getbuylist in pages of pageSize:
 * onRefresh restarts at page 1 and replaces the list, while load-more advances pageIndex and
 * appends, and the response reads the shared isLoadMore flag to decide which to do. Pay, receipt
 * and cancel come back from the adapter and go through sendOrderRequest; on success they broadcast
 * order actions, which this page's own receiver turns into a refresh.
 */
package com.ralmerex.distributor.fragment;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.distributor.adapter.BuyOrderAdapter;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采购订单列表的一页（按订单状态，-1 为全部）：下拉刷新、加载更多、付款倒计时，
 * 行内的付款、确认收货、取消订单。订单状态变化的广播到来时重新加载
 */
public class BuyOrderFragment extends LoadPageFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnOrderPayListener, OnOrderReceiptListener, OnOrderCancelListener {

    private VpSwipeRefreshLayout refreshLayout;
    private BuyOrderAdapter adapter;
    /**
     * Page numbers start at 1: onRefresh resets this, load-more increments it before the request,
     * and loadFailed undoes that increment.
     */
    private int pageIndex = 1;
    /**
     * A page with fewer rows than this marks the end of loading more.
     */
    private int pageSize = 15;
    /**
     * Tells the response whether to append or replace, and is set before each request.
     */
    private boolean isLoadMore;
    /**
     * Holds all rows loaded so far, in list order; whether it is empty decides between the empty
     * page and the error page.
     */
    private List<GoodsOrder> orders = new ArrayList<>();

    /**
     * Any of the three registered order actions triggers a full reload from page 1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    /**
     * orderState is kept in the arguments and read again on every request.
     */
    public static BuyOrderFragment newInstance(int orderState) {
        BuyOrderFragment fragment = new BuyOrderFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("orderState", orderState);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(context, R.layout.aty_collection);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no data and with load-more enabled; rows arrive later through setNewData and
        // setLoadMoreData.
        adapter = new BuyOrderAdapter(context, null, true);
        adapter.setPayListener(this);
        adapter.setReceiptListener(this);
        adapter.setCancelListener(this);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Each call asks for the page after the last one requested.
                pageIndex++;
                isLoadMore = true;
                requestOrders();
            }
        });
        recyclerView.setAdapter(adapter);
        // 付款、取消、确认收货之后，各页都要更新
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_ALL");
        filter.addAction("czy.ACTION_PAYMENT_WAIT");
        filter.addAction("czy.ACTION_RECEIVED_WAIT");
        // Registered on the host context; onDestroy unregisters it.
        context.registerReceiver(receiver, filter);
        return view;
    }

    @Override
    protected View createEmptyView() {
        // Used for the empty state in place of the default empty view.
        return CommonUtils.inflate(context, R.layout.order_empty);
    }

    @Override
    protected void fetchData() {
        // Shows the loading page before the first request, while later pull-to-refresh calls go
        // straight to onRefresh.
        showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        isLoadMore = false;
        requestOrders();
    }

    private void requestOrders() {
        // For example, the second page of all orders requests
        // pageIndex=2&pageSize=15&orderState=-1.
        String url = "https://api.shop.example/api/order/getbuylist?pageIndex=" + pageIndex + "&pageSize=" + pageSize
                + "&orderState=" + getArguments().getInt("orderState");
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The pull-to-refresh spinner stops on every response, whether it succeeded or
                // not.
                refreshLayout.setRefreshing(false);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // orderData stays null when the body doesn't parse, success is false, or data
                // doesn't parse, and all three count as a failed load.
                OrderData orderData = resultData != null && resultData.isSuccess() ? JsonUtils.fromJson(resultData.getData(), OrderData.class) : null;
                if (orderData == null) {
                    loadFailed();
                    CommonUtils.showToast(resultData != null ? resultData.getMessage() : CommonUtils.getString(R.string.data_fail));
                    return;
                }
                // Null rows are treated as an empty page, which also ends loading more.
                List<GoodsOrder> rows = orderData.getRows() != null ? orderData.getRows() : new ArrayList<GoodsOrder>();
                if (isLoadMore) {
                    orders.addAll(rows);
                    adapter.setLoadMoreData(rows);
                } else {
                    // A refresh replaces the list, so rows from older pages are dropped.
                    orders = rows;
                    adapter.setNewData(rows);
                }
                // 倒计时按行号读取 orders，它与列表的行一一对应
                adapter.updateOrders(orders);
                // For example, 15 rows may mean more pages follow, while 7 rows mark the end.
                if (rows.size() < pageSize) {
                    adapter.loadEnd();
                }
                // The empty page shows only when nothing has loaded at all; otherwise the status
                // overlay is hidden and the list shows.
                if (orders.isEmpty()) {
                    showEmpty();
                } else {
                    hideStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
                loadFailed();
                // A 401 sends the user to login, and any other failure shows the generic failure
                // toast.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /** 加载更多失败时退回原页码；首次加载失败时显示错误页（点击重新加载） */
    private void loadFailed() {
        // For example, if loading page 3 fails, pageIndex goes back to 2, so the next load-more
        // retries page 3. A failed refresh with rows already shown keeps them and shows no error
        // page.
        if (isLoadMore) {
            pageIndex--;
            adapter.loadFailed();
        } else if (orders.isEmpty()) {
            showError();
        }
    }

    @Override
    public void orderPay(final int orderId, double orderAmount) {
        // The payable amount handed to the pay screen is the server's data field as a string.
        sendOrderRequest(Request.Method.GET, "https://api.shop.example/api/order/getpayprice?orderId=" + orderId, new Response.Listener<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                startActivity(new Intent(context, OrderPayActivity.class)
                        .putExtra("orderId", orderId)
                        .putExtra("orderAmount", resultData.getData().toString()));
            }
        });
    }

    @Override
    public void orderReceipt(final int orderId) {
        // Receipt asks for confirmation first, while cancel below sends at once.
        new ConfirmDialog(context).builder()
                .setMessage("确定货已收到？")
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderRequest(Request.Method.POST, "https://api.shop.example/api/order/receipt?orderId=" + orderId, orderChanged);
                    }
                }).show();
    }

    @Override
    public void orderCancel(int orderId) {
        sendOrderRequest(Request.Method.POST, "https://api.shop.example/api/order/cancel?orderId=" + orderId, orderChanged);
    }

    /** 订单状态变了：通知各个订单列表（包括本页）重新加载，并显示服务器的提示 */
    private Response.Listener<ResultData> orderChanged = new Response.Listener<ResultData>() {
        @Override
        public void onResponse(ResultData resultData) {
            // These broadcasts also reach this page's own receiver, which reloads the list;
            // ACTION_ORDER_SEARCH is not among the actions this page listens for.
            context.sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
            context.sendBroadcast(new Intent("czy.ACTION_PAYMENT_WAIT"));
            context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
            context.sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
            CommonUtils.showToast(resultData.getMessage());
        }
    };

    /** 订单操作：成功时交给 onSuccess，失败时提示服务器的消息，401 时去登录 */
    private void sendOrderRequest(int method, String url, final Response.Listener<ResultData> onSuccess) {
        // When offline, neither the loading dialog nor the request starts.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on both the success path and the error path.
                LoadingDialog.dismiss();
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // An unparsable body shows the generic failure, while a parsed failure shows the
                // server's message.
                if (resultData == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (resultData.isSuccess()) {
                    onSuccess.onResponse(resultData);
                } else {
                    CommonUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                // Unlike requestOrders, the failure toast shows even on a 401, before the redirect
                // to login.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * The header is built per request from TokenManager's current token.
     */
    private static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + TokenManager.getToken());
        return headers;
    }

    @Override
    public void onDestroy() {
        // The receiver is nulled after unregistering so a second call skips it; the exception is
        // caught for the case where it was never registered.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        if (adapter != null) {
            // Stops the adapter's countdown timer along with the page.
            adapter.cancelTimer();
        }
        super.onDestroy();
    }
}
