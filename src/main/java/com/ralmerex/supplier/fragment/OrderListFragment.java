/*
 * Shows one order-state tab as a paged list, reading seller orders or distribution orders
 * depending on whether the host activity is DistributionOrderActivity. A first load comes from
 * fetchData. A refresh comes from onRefresh or from the order broadcasts. The next page comes from
 * the adapter's load-more callback. Each of these sets pageIndex, previousPage and loadMode before
 * calling loadOrders, and the response handler reads loadMode to decide whether to replace or
 * append rows. A failure goes through onLoadFailed, which rolls pageIndex back to previousPage.
 * verifyOrder sends a verify request for one order and, on success, broadcasts an action that this
 * fragment's own receiver hears, so the list refreshes.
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
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.order.DistributionOrderActivity;
import com.ralmerex.supplier.OrderInfoActivity;
import com.ralmerex.supplier.adapter.SupplierOrderAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UrlBuilder;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个订单状态的订单列表（orderState=-1 为全部），15 条一页，下拉刷新、上拉加载更多。
 * 在供应商订单页读卖家订单（getselllist），在分销订单页读分销订单（getdistributionlist）。
 */
public class OrderListFragment extends LoadPageFragment implements SwipeRefreshLayout.OnRefreshListener, SupplierOrderAdapter.VerifyCallback {
    /**
     * Every response and failure path stops this layout's spinner, so a refresh never stays
     * spinning after a reply.
     */
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SupplierOrderAdapter adapter;
    private final int firstPage = 1;
    /**
     * One-based page of the latest request; first load and refresh reset it to firstPage, and load
     * more increments it before the request goes out.
     */
    private int pageIndex = firstPage;
    private int pageSize = 15;
    /**
     * Page to return to when a request fails or load more gets no rows. For example, on page 3
     * load more stores 3 here and asks for 4; an empty reply restores 3.
     */
    private int previousPage = firstPage;
    private int loadMode;//0-首次加载，-1-下拉刷新，-2-加载更多
    /**
     * The response handler treats every mode other than load more as a replace-the-list load, and
     * onLoadFailed handles modes 0 and -2 separately.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    /** 供应商订单 tab：全部/待付款/待发货/待收货；分销订单 tab：全部/已付款/已结算/已失效 */
    private static final int[] SELL_STATES = {-1, 0, 1, 2};
    /**
     * Indexed by tab position in parallel with SELL_STATES, so the position must be 0 to 3 for
     * either lookup to succeed.
     */
    private static final int[] DISTRIBUTION_STATES = {-1, 1, 3, 4};
    /**
     * Sent unchanged as the orderState query parameter of every list request from this tab.
     */
    private int orderState;
    /**
     * Rows currently shown: replaced on a first load or refresh, appended to on load more, and
     * also handed to the adapter through setOrders.
     */
    private List<SupplierOrder> orders;

    /**
     * Stores the tab position in the arguments bundle, where createContentView reads it back.
     * Fragments rebuilt from their arguments therefore keep their tab.
     */
    public static OrderListFragment newInstance(int tabPosition) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", tabPosition);
        fragment.setArguments(arguments);
        return fragment;
    }

    //改价、发货、核销后刷新
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any registered action triggers the same refresh from page 1; the intent's contents
            // are not read.
            refreshOrders();
        }
    };

    /**
     * Checked against the current host activity at each call, so the endpoint and the tap target
     * follow whichever activity the fragment is attached to.
     */
    private boolean isDistribution() {
        return getActivity() instanceof DistributionOrderActivity;
    }

    @Override
    protected View createContentView() {
        // Falls back to tab 0 when the arguments carry no position.
        int position = getArguments().getInt("position", 0);
        orderState = isDistribution() ? DISTRIBUTION_STATES[position] : SELL_STATES[position];
        View view = CommonUtils.inflate(context, R.layout.aty_recyclerview);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter starts empty; the first successful response fills it through setNewData.
        adapter = new SupplierOrderAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        adapter.setVerifyCallback(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The footer calls back here when the user reaches the end of the list, and again when the
        // user retries a failed footer.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // pageIndex is left as it is, so retrying from the failed footer asks for the same
                // next page.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // Saves the current page before advancing, so an empty or failed reply can restore
                // it. For example, page 2 is saved and page 3 is requested.
                previousPage = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadOrders();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, SupplierOrder data, int position) {
                // Distribution orders open a web detail page whose URL carries the order id as a
                // query parameter. Seller orders open OrderInfoActivity with the id as an extra.
                if (isDistribution()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", data.getOrderId() + "");
                    startActivity(new Intent(context, WebGoodsActivity.class)
                            .putExtra("urlStr", UrlBuilder.build("https://h5.store.example/Seller/SellerOrder/Detail", params)));
                } else {
                    startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", data.getOrderId()));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The receiver is registered on context here and unregistered in onDestroy, so it stays
        // active for the fragment's whole life rather than the view's.
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_SELL_ORDER_ALL");
        filter.addAction("czy.ACTION_SELL_PAYMENT_WAIT");
        filter.addAction("czy.ACTION_SELL_DELIVER_WAIT");
        context.registerReceiver(orderReceiver, filter);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(context, R.layout.order_empty);
    }

    @Override
    protected void fetchData() {
        // First load: with no network it shows the error page and sends nothing. Otherwise it
        // shows the page-level loading state and always requests page 1, with mode 0 so that a
        // failure shows the error page.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        showLoading();
        pageIndex = firstPage;
        loadMode = 0;
        loadOrders();
    }

    @Override
    public void onRefresh() {
        // Without a network, only the spinner is stopped; the current list and page stay
        // unchanged.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshOrders();
    }

    /**
     * Reloads from page 1 and keeps the old page in previousPage, so a failed refresh restores
     * pageIndex and the next load more carries on from where the list was.
     */
    private void refreshOrders() {
        previousPage = pageIndex;
        pageIndex = firstPage;
        loadMode = refreshMode;
        loadOrders();
    }

    private void loadOrders() {
        // The host activity chooses the endpoint, and paging plus the tab's state go in the query
        // string. For example, page 2 of seller tab 1 sends pageIndex=2&pageSize=15&orderState=0.
        String url = isDistribution() ? "https://api.store.example/api/order/getdistributionlist" : "https://api.supplier.example/api/order/getselllist";
        url += "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so every outcome below leaves it off.
                refreshLayout.setRefreshing(false);
                ResultData result = JsonUtils.fromJson(response, ResultData.class);
                // An unparseable body or a reported failure goes to onLoadFailed, with the
                // server's message or a generic text when nothing parsed.
                if (result == null || !result.isSuccess()) {
                    onLoadFailed(result == null ? CommonUtils.getString(R.string.data_fail) : result.getMessage());
                    return;
                }
                // getData may already be a parsed value rather than text; JsonUtils accepts either
                // form.
                SupplierOrderData ordersData = JsonUtils.fromJson(result.getData(), SupplierOrderData.class);
                List<SupplierOrder> rows = ordersData == null ? null : ordersData.getRows();
                // Load more: an empty page marks the end of the list and undoes the increment, so
                // pageIndex stays on the last page that had rows.
                if (loadMode == loadMoreMode) {
                    if (rows == null || rows.size() == 0) {
                        adapter.loadEnd();
                        pageIndex = previousPage;
                        return;
                    }
                    // New rows go both into orders and to the adapter's append path, so the two
                    // stay in step.
                    orders.addAll(rows);
                    adapter.setLoadMoreData(rows);
                } else {
                    // First load or refresh replaces the whole list. With no rows it shows the
                    // empty view and returns; otherwise it clears the status view and scrolls back
                    // to the top.
                    orders = rows;
                    adapter.setOrders(orders);
                    adapter.setNewData(orders);
                    if (orders == null || orders.size() == 0) {
                        showEmpty();
                        return;
                    }
                    hideStatus();
                    recyclerView.scrollToPosition(0);
                }
                // A short page means the server has no more rows. With pageSize 15, a reply of 15
                // rows keeps load more on and a reply of 9 ends it; a full last page ends only
                // when the next request comes back empty.
                if (rows.size() < pageSize) {
                    adapter.loadEnd();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 also opens the login screen, but the request still goes through
                // onLoadFailed so the page state rolls back.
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
        // Queued on the application's shared Volley request queue.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    //请求失败：页码恢复，首次加载显示错误页，加载更多显示失败的底部
    private void onLoadFailed(String message) {
        pageIndex = previousPage;
        refreshLayout.setRefreshing(false);
        // A failed refresh (mode -1) only restores the page, stops the spinner and toasts, so the
        // list already on screen stays visible.
        if (loadMode == 0) {
            showError();
        } else if (loadMode == loadMoreMode) {
            adapter.loadFailed();
        }
        CommonUtils.showToast(message);
    }

    //核销
    @Override
    public void verifyOrder(int orderId) {
        // Called from the adapter through VerifyCallback. Without a network, only a toast is shown
        // and no dialog or request is made.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // A blocking loading dialog stays up until either listener dismisses it.
        LoadingDialog.show(context);
        StringRequest request = new StringRequest("https://api.supplier.example/api/order/editverifystate?orderId=" + orderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        ResultData result = JsonUtils.fromJson(response, ResultData.class);
                        // On success it broadcasts the all-orders action, which this fragment's
                        // receiver also hears and refreshes on, plus a search action for other
                        // listeners. The server's message is toasted in both cases.
                        if (result.isSuccess()) {
                            context.sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                            context.sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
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
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void onDestroy() {
        // The countdown stop and the receiver unregistration run only if createContentView built
        // the adapter. An IllegalArgumentException from unregistering is printed and ignored.
        if (adapter != null) {
            adapter.stopCountdown();
            try {
                context.unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
