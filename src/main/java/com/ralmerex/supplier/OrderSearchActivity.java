/*
 * Searches the seller's orders by a typed key and shows the matches as a paged list with
 * pull-to-refresh. A search, a pull-down, a load-more request or a "czy.ACTION_ORDER_SEARCH"
 * broadcast each set pageIndex, lastPageIndex and loadMode and then call loadOrders. The response
 * handlers read loadMode to decide whether to replace the list, append a page or roll the page
 * number back. The adapter's verify callback leads to updateVerifyState, which on success reloads
 * page one and sends two order broadcasts. The receiver registered in initViews is unregistered in
 * onDestroy, which also stops the adapter's countdown.
 */
package com.ralmerex.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.supplier.adapter.SupplierOrderAdapter;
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

public class OrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, SupplierOrderAdapter.VerifyCallback {
    private RecyclerView recyclerView;
    private SupplierOrderAdapter adapter;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Pages are 1-based; every reload that replaces the list resets pageIndex to this value.
     */
    private final int firstPage = 1;
    private int pageIndex = firstPage;//当前页码，第一页为1
    private int pageSize = 15;//每页数量
    /**
     * Page number from before the latest request. It is restored when that request fails or a
     * load-more returns no rows, so a failed attempt does not skip a page.
     */
    private int lastPageIndex;
    /**
     * Selects how a response is applied: 0 replaces the list and dismisses the loading dialog,
     * refreshMode replaces it and stops the swipe spinner, loadMoreMode appends a page.
     */
    private int loadMode;//0-默认，-1-下拉刷新，-2-加载更多
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    
    /**
     * Sent unchanged as the orderState query parameter on every list request.
     */
    private int orderState = -1;//其他搜索方式，不用参数状态，默认为-1
    /**
     * Rows currently shown; replaced on search or refresh and extended on load-more.
     */
    private List<SupplierOrder> orders = new ArrayList<>();
    /**
     * Last submitted search text, kept so that refreshes and load-more pages query the same key.
     */
    private String searchKey;

    @Override
    protected void initViews() {
        registerOrderReceiver();
        searchButton.setVisibility(View.VISIBLE);
        SpannableString hint = new SpannableString("搜索商品编码/名称/订单编号");
        searchEdit.setHint(hint);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on every editor action, including actions that do not
                // start a search.
                InputMethodManager manager = ((InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Accepts either the IME search action or an Enter key event; event is null for
                // plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CommonUtils.log(">>>搜索");
                    //如果搜索内容为空，进行提示
                    searchKey = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        CommonUtils.showToast("请输入搜索内容");
                        return true;
                    }
                    // A search restarts from page one and remembers the old page, so a failed
                    // request can restore it.
                    lastPageIndex = pageIndex;
                    pageIndex = firstPage;
                    loadMode = 0;
                    loadOrders();
                    return true;
                }
                return false;
            }
        });
        //设置搜索框的值，
        if (!TextUtils.isEmpty(searchKey)) {
            // Puts the cursor after the restored key.
            searchEdit.setText(searchKey);
            searchEdit.setSelection(searchKey.length());
        }


        findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getText().toString();
                //如果搜索内容为空，进行提示
                if (TextUtils.isEmpty(searchKey)) {
                    CommonUtils.showToast("请输入搜索内容");
                    return;
                }
                // Same reset as the editor action, so the button and the keyboard's search key
                // behave alike.
                lastPageIndex = pageIndex;
                pageIndex = firstPage;
                loadMode = 0;
                loadOrders();
            }
        });



        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new SupplierOrderAdapter(context, null, true);
        // Footer layouts the adapter shows while the next page loads, after a failed page, and
        // once loadEnd is called.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Offline, the footer switches to its failed state and the page fields are left
                // untouched.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                lastPageIndex = pageIndex;
                // Example: with pageIndex 2, lastPageIndex becomes 2 and page 3 is requested; if
                // page 3 is empty or fails, pageIndex goes back to 2.
                pageIndex++;
                loadMode = loadMoreMode;
                loadOrders();
            }
        });
        adapter.setVerifyCallback(this);
        adapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, SupplierOrder data, int position) {
                // The clicked order's id is passed to the detail screen as the orderId extra.
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", data.getOrderId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /*
     * 下拉刷新的时候传pageIndex=1，返回新数据，加载更多的时候递增新的页码，查询
     * */

    private void loadOrders() {
        // Offline, no request is sent and the page fields keep whatever values the caller already
        // set.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // searchKey is URL-encoded so spaces and non-ASCII text survive in the query, e.g. the
        // first search sends pageIndex=1&pageSize=15&orderState=-1 followed by the encoded key.
        String param = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState + "&searchKey=" + Uri.encode(searchKey);
        StringRequest request = new StringRequest("https://api.supplier.example/api/order/getselllist" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the search path (loadMode 0) dismisses the loading dialog; the
                        // swipe spinner is stopped for every mode.
                        if (loadMode == 0)
                            LoadingDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        CommonUtils.log(">>>" + response);
                        //1.解析数据
                        ResultData result = JsonUtils.fromJson(response, ResultData.class);
                        // The data field is parsed a second time, into SupplierOrderData, whose
                        // rows hold the requested page.
                        if (result.isSuccess()) {
                            SupplierOrderData ordersData = JsonUtils.fromJson(result.getData(), SupplierOrderData.class);
                            if (ordersData == null) {
                                CommonUtils.showToastRes(R.string.data_fail);
                                return;
                            }
                            List<SupplierOrder> rows = ordersData.getRows();
                            //是加载更多
                            if (loadMode == loadMoreMode) {
                                // An empty or missing page means the server has no more rows. The
                                // footer shows its end state and pageIndex rolls back, so a later
                                // load-more asks for the same page again.
                                if (rows == null || rows.size() == 0) {
                                    //没更多数据了
                                    adapter.loadEnd();
                                    pageIndex = lastPageIndex;//没有数据的时候页码不自增
                                    return;
                                }
                                //如果数据为空，没有更多，否则添加进去
                                orders.addAll(rows);
                                // The activity's list keeps all rows, but the adapter is handed
                                // only this page's rows.
                                adapter.setLoadMoreData(rows);
                                // 加载完数据设置为不加载状态，
                                // 如果rows.size()<pageSize,已经加载完，那么设置为不可加载
                                if (rows.size() < pageSize) {
                                    // A short page ends paging: with pageSize 15, a page of 9 rows
                                    // switches the footer to its end state.
                                    adapter.loadEnd();
                                }
                            } else {
                                // Search and refresh replace the whole list with page one. rows
                                // may be null here, and the next check treats that as empty.
                                orders = rows;
                                adapter.setOrders(orders);
                                if (orders == null || orders.size() == 0) {
                                    // The empty result is still handed to the adapter, so it is
                                    // not left showing the previous result when the toast appears.
                                    adapter.setNewData(orders);
                                    CommonUtils.showToast("没有相关订单");
                                    return;
                                }
                                // Jumps to the top so that a new result does not open at the
                                // previous result's scroll offset.
                                recyclerView.scrollToPosition(0);
                                adapter.setNewData(orders);
                                if (orders.size() < pageSize) {
                                    adapter.loadEnd();
                                }
                            }
                        } else {
                            // A server-side failure restores the previous page for every mode;
                            // only load-more also marks the footer as failed.
                            pageIndex = lastPageIndex;//请求失败，页码不自增
                            if (loadMode == loadMoreMode)
                                adapter.loadFailed();
                            CommonUtils.showToast(result.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //请求错误，页码不自增，忽略返回数据
                        pageIndex = lastPageIndex;
                        // Each mode stops its own progress indicator: the dialog for search, the
                        // spinner for refresh and the footer for load-more.
                        if (loadMode == 0)
                            LoadingDialog.dismiss();
                        else if (loadMode == refreshMode)
                            refreshLayout.setRefreshing(false);
                        else if (loadMode == loadMoreMode)
                            adapter.loadFailed();
                        // A 401 status sends the user to the login screen; other errors only reset
                        // the indicators.
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401)
                                LoginRedirector.toLogin(context);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the current token as a Bearer Authorization header, read
                // when Volley builds the headers.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_inventory_search);
    }


    @Override
    public void onRefresh() {
        // Offline, the spinner started by the pull gesture is stopped here, because no response
        // will arrive to stop it.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = firstPage;
        loadMode = refreshMode;
        loadOrders();
    }

    /**
     * Any broadcast with this action reloads page one with the current search key.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                refreshOrders();
            }
        }
    };
    //刷新界面
    public void refreshOrders() {
        // Same reset as a pull-down refresh, used by the broadcast and after a verification. The
        // swipe spinner is only stopped once the response arrives.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = firstPage;
        loadMode = refreshMode;
        loadOrders();
    }
    /**
     * Called at the start of initViews, so the receiver stays registered until onDestroy.
     */
    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (orderReceiver != null) {
            CommonUtils.log(">>>广播被取消了");
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets destruction continue.
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Nulling the field makes any later pass through onDestroy skip the unregister step.
            orderReceiver = null;
        }
        // Stops the adapter's countdown before the activity is torn down.
        adapter.stopCountdown();
        super.onDestroy();
    }

    private void updateVerifyState(int orderId) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // A loading dialog stays up until either callback dismisses it.
        LoadingDialog.show(context);
        String param = "?orderId=" + orderId;
        StringRequest request = new StringRequest("https://api.supplier.example/api/order/editverifystate" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            //1.解析数据
                            ResultData result = JsonUtils.fromJson(response, ResultData.class);
                            // On success, the list reloads page one and two broadcasts go out to
                            // receivers of those order actions. The server message is shown as a
                            // toast whether or not the call succeeded.
                            if (result.isSuccess()) {
                                refreshOrders();
                                context.sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                                context.sendBroadcast(new Intent("czy.ACTION_SELL_DELIVER_WAIT"));
                            }
                            CommonUtils.showToast(result.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401)
                                LoginRedirector.toLogin(context);
                        }
                        // The generic failure toast is shown for every error, including after a
                        // 401 redirect.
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

    /**
     * Adapter callback: the verify action on a row is forwarded with that row's order id.
     */
    @Override
    public void verifyOrder(int orderId) {
        updateVerifyState(orderId);
    }
}
