/*
 * Searches distributor orders by keyword and shows the results as a paged list with
 * pull-to-refresh and load-more. A search from the keyboard or the search button stores the
 * keyword and calls reloadOrders, which goes back to the first page. onRefresh does the same, and
 * the adapter's load-more callback moves to the next page. All three paths end in loadOrders,
 * which sends an authorized Volley GET and then reads the shared loadMode to decide whether to
 * replace the rows or append to them. pageIndex and lastPageIndex work as a pair, so a failed or
 * empty request can roll the page number back, and a broadcast receiver held from initViews to
 * onDestroy triggers a reload.
 */
package com.ralmerex.distributor;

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
import com.ralmerex.distributor.adapter.DistriOrderAdapter;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.OrderData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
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

public class DistributionOrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout refreshLayout;

    /**
     * Page number in effect before the current request. It is copied back into pageIndex when a
     * request fails or a load-more returns no rows, so the next load-more asks for the same page
     * again.
     */
    private int lastPageIndex;
    private final int firstPage = 1;
    private int pageIndex = 1;
    /**
     * Rows asked for per request. A reply with fewer rows than this counts as the last page, so 9
     * rows against 15 switches the footer to its end state.
     */
    private int pageSize = 15;

    /**
     * refreshMode and loadMoreMode are stored in loadMode before each loadOrders call. The shared
     * response handlers use it to choose between replacing the list and appending to it.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    private int loadMode;
    /**
     * Sent unchanged as the orderState query parameter; nothing in this class changes it from -1.
     */
    private int orderStateFilter = -1;
    /**
     * Rows currently listed. A refresh replaces the reference and a load-more appends to it.
     */
    private List<GoodsOrder> orders = new ArrayList<>();
    private DistriOrderAdapter orderAdapter;
    /**
     * Last search text, sent URL-encoded as searchKey; it stays null until the first search.
     */
    private String keyword;

    @Override
    protected void initViews() {

        // Registered before the views are built, so a reload broadcast can arrive as soon as
        // initViews runs; onDestroy unregisters it.
        registerOrderReceiver();
        searchButton.setVisibility(View.VISIBLE);
        SpannableString hint = new SpannableString("搜索商品编码/名称/订单编号");
        searchEdit.setHint(hint);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The soft keyboard is hidden for every editor action, before the action itself is
                // checked.
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Either the IME search action or an Enter key event counts as a search and is
                // consumed by returning true; any other action returns false, so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 按下搜索 or 回车键
                    CommonUtils.log(">>>搜索");
                    keyword = searchEdit.getText().toString();
                    // Empty input only shows a prompt, and no request is sent.
                    if (TextUtils.isEmpty(keyword)) {
                        CommonUtils.showToast("请输入搜索内容");
                        return true;
                    }

                    reloadOrders();
                    return true;
                }

                return false;
            }
        });

        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }

        // The header shows the search box in place of the title.
        headerView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        // The button runs the same check-then-reload path as the keyboard search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    CommonUtils.showToast("请输入搜索内容");
                    return;
                }
                reloadOrders();
            }
        });

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        orderAdapter = new DistriOrderAdapter(context, null,true);
        // Footer layouts for the loading, failed and end states; the later loadFailed and loadEnd
        // calls switch between them.
        orderAdapter.setLoadingView(R.layout.load_loading_layout);
        orderAdapter.setLoadFailedView(R.layout.load_failed_layout);
        orderAdapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(boolean isRetry) {

                // When offline the footer shows the failed state, and pageIndex is not advanced.
                if (!CommonUtils.isNetworkAvailable()) {

                    CommonUtils.showToastRes(R.string.not_network);
                    orderAdapter.loadFailed();
                    return;
                }

                // The current page is saved before the increment so the response handler can
                // restore it. For example, with pageIndex 2 this requests page 3, and an empty
                // reply sets pageIndex back to 2.
                lastPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadOrders();
            }
        });

        // Opens the order detail in WebGoodsActivity, passing the order id as the id query
        // parameter built by UrlBuilder.
        orderAdapter.setOnItemClickListener(new OnItemClickListener<GoodsOrder>() {
            @Override
            public void onItemClick(BaseViewHolder vh, GoodsOrder item, int pos) {

                Map<String,String> paramMap = new HashMap<>();
                paramMap.put("id",item.getOrderId()+"");
                startActivity(new Intent(context, WebGoodsActivity.class)
                        .putExtra("urlStr", UrlBuilder.build("https://h5.shop.example/Seller/SellerOrder/Detail",paramMap)));
            }
        });

        recyclerView.setAdapter(orderAdapter);

    }

    @Override
    protected void initContentView() {

        setContentView(R.layout.aty_inventory_search);
    }

    @Override
    public void onRefresh() {

        // The spinner is stopped here because no request will be sent, so no response handler
        // would clear it.
        if (!CommonUtils.isNetworkAvailable()) {

            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }

        // Same first-page reset as reloadOrders, except that it clears the pull-to-refresh spinner
        // when offline.
        lastPageIndex = pageIndex;
        pageIndex = firstPage;//加载第一页
        loadMode = refreshMode;
        loadOrders();

    }

    /**
     * Entry point for both search actions and the broadcast receiver. It starts again from page 1
     * in refresh mode, so the response replaces all rows.
     */
    public void reloadOrders() {

        if (!CommonUtils.isNetworkAvailable()) {

            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        lastPageIndex = pageIndex;
        pageIndex = firstPage;//加载第一页
        loadMode = refreshMode;
        loadOrders();

    }

    private void loadOrders() {

        if (!CommonUtils.isNetworkAvailable()) {

            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        // The query is rebuilt on each call from the current fields. Uri.encode escapes the
        // keyword so spaces or an ampersand cannot split it; page 1 gives
        // pageIndex=1&pageSize=15&orderState=-1 followed by the keyword.
        String reqStr = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderStateFilter+"&searchKey="+Uri.encode(keyword);
        String url = "https://api.shop.example/api/order/getdistributionlist" + reqStr;

        // A StringRequest built without a method is a Volley GET.
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (loadMode == 0) {

                            LoadingDialog.dismiss();
                        }
                        // The spinner is cleared on every reply, whatever the mode.
                        refreshLayout.setRefreshing(false);

                        // An empty body is reported and handling stops before any parsing.
                        if (TextUtils.isEmpty(response)) {

                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        CommonUtils.log(">>>" + response);
                        // The reply is parsed twice: ResultData carries the success flag, the
                        // message and a data string, which is then parsed into OrderData.
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        if (resultData.isSuccess()) {

                            OrderData data = JsonUtils.fromJson(resultData.getData(), OrderData.class);
                            if (data == null) {

                                CommonUtils.showToastRes(R.string.data_fail);
                                return;
                            }

                            List<GoodsOrder> dataList = data.getRows();
                            // On load-more, an empty page ends the list and rolls pageIndex back.
                            // Otherwise the rows go into both orders and the adapter, and a short
                            // page also ends the list.
                            if (loadMode == loadMoreMode) {

                                if (dataList == null || dataList.size() == 0) {

                                    orderAdapter.loadEnd();
                                    pageIndex = lastPageIndex;
                                } else {

                                    orders.addAll(dataList);
                                    orderAdapter.setLoadMoreData(dataList);

                                    if (dataList.size() < pageSize) {

                                        orderAdapter.loadEnd();
                                    }
                                }
                            } else {

                                // The list reference is replaced by the server's list, or by an
                                // empty one when it sends none, so a next page can be added to it.
                                // The check below clears the old rows.
                                orders = dataList != null ? dataList : new ArrayList<GoodsOrder>();
                                // An empty result is still passed to setNewData, which clears the
                                // previous search's rows before the notice appears.
                                if (orders == null || orders.size() == 0) {
                                    orderAdapter.setNewData(orders);

                                    CommonUtils.showToast("没有相关订单");
                                } else {

                                    // Jumps to the top so the new first page is not shown at the
                                    // old scroll offset.
                                    recyclerView.scrollToPosition(0);
                                    orderAdapter.setNewData(orders);

                                    if (orders.size() < pageSize) {

                                        orderAdapter.loadEnd();
                                    }
                                }
                            }
                        } else {

                            // On a failure reported by the server the page is rolled back, the
                            // footer shows failure only in load-more mode, and the server's
                            // message is shown.
                            pageIndex = lastPageIndex;
                            if (loadMode == loadMoreMode) {
                                orderAdapter.loadFailed();
                            }
                            CommonUtils.showToast(resultData.getMessage());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a transport error the page is rolled back, then the UI state of the mode in
                // progress is undone.
                pageIndex = lastPageIndex;
                if (loadMode == 0) {

                    LoadingDialog.dismiss();
                } else if (loadMode == refreshMode) {

                    refreshLayout.setRefreshing(false);
                } else if (loadMode == loadMoreMode) {

                    orderAdapter.loadFailed();
                }
                if (error != null) {

                    if (error.networkResponse != null) {

                        // A 401 sends the user to the login screen; other errors get no message
                        // here.
                        if (error.networkResponse.statusCode == 401) {

                            LoginRedirector.toLogin(context);
                        }
                    }
                }
            }
        }) {

            /**
             * 设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when the request is sent, so the bearer token is read
                // from TokenManager at that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // Volley runs the listeners above on the main thread once the reply arrives.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private class OrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the search action triggers a reload.
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {

                reloadOrders();
            }
        }
    }

    /**
     * Posts a receipt confirmation for one order behind a blocking dialog. On success it reloads
     * this list and broadcasts two actions so other lists can refresh. The server message is shown
     * whether or not the call succeeded.
     */
    private void confirmReceipt(int orderId) {

        if (!CommonUtils.isNetworkAvailable()) {

            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        LoadingDialog.show(context);

        String reqStr = "?orderId=" + orderId;
        String url = "https://api.shop.example/api/order/receipt" + reqStr;

        StringRequest request = new StringRequest(StringRequest.Method.POST,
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

                            //成功刷新当前列表
                            reloadOrders();

                            //待收货列表也刷新
                            context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));

                            context.sendBroadcast(new Intent("czy.ACTION_ORDER_FINISH"));
                        }

                        CommonUtils.showToast(resultData.getMessage());
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LoadingDialog.dismiss();

                CommonUtils.showToastRes(R.string.data_fail);
                if (error != null) {

                    if (error.networkResponse != null) {

                        if (error.networkResponse.statusCode == 401) {

                            LoginRedirector.toLogin(context);
                        }
                    }
                }
            }
        }) {

            /**
             * 设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Created with the activity, so it already exists when initViews calls registerOrderReceiver.
     */
    private OrderReceiver orderReceiver = new OrderReceiver();
    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Setting the field to null makes a second pass skip the unregister. The
        // IllegalArgumentException that unregisterReceiver throws for a receiver that is not
        // registered is caught.
        if (orderReceiver != null) {
            CommonUtils.log(">>>广播被取消了");
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }
        super.onDestroy();
    }
}
