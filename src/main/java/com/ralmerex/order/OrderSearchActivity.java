/*
 * Searches distribution orders by keyword and pages through the results in a RecyclerView with
 * pull-to-refresh and load-more. A search from the button or the keyboard resets to page 1 with
 * loadType 0. A pull or the order-search broadcast resets with loadType modeRefresh, and reaching
 * the list end advances pageIndex with loadType modeLoadMore. All three paths call loadOrders,
 * whose callbacks use loadType to decide whether to replace or append rows and which loading
 * indicator to stop, rolling pageIndex back to prevPageIndex when a page fails. Tapping an order
 * opens its detail page in WebGoodsActivity.
 */
package com.ralmerex.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.model.SupplierOrderData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.SupplierOrderAdapter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SupplierOrderAdapter orderAdapter;
    private final int startPage = 1; // 起始页码
    private int pageIndex = 1;
    /**
     * Page index before the last change, saved before a refresh or load-more so a failed page can
     * roll back: on page 3, load-more moves to 4, and a failure restores 3.
     */
    private int prevPageIndex;
    /**
     * Rows requested per page; a page shorter than this marks the end of the list.
     */
    private int pageSize = 15;
    /**
     * Tells the response handlers how to apply a result: 0 for a new search, modeRefresh for a
     * pull or broadcast, modeLoadMore for the next page.
     */
    private int loadType;
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Order state sent with every request; this class never changes it from -1.
     */
    private int orderState=-1;
    private String searchKey; // 搜索关键字
    /**
     * Rows shown so far; a search or refresh replaces the list and a load-more appends to it.
     */
    private List<SupplierOrder> orders = new ArrayList<>();

    @Override
    protected void initViews() {

        //注册广播
        registerOrderReceiver();
        searchButton.setVisibility(View.VISIBLE);

        SpannableString hint = new SpannableString("搜索商品编码/名称/订单编号"); //定义hint的值
        searchEdit.setHint(hint);
        searchEdit.setVisibility(View.VISIBLE);
        // 搜索输入框的完成事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId"+actionId);
                // Searches on the IME search action or an Enter key event; any other action
                // returns false, so the editor handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    CommonUtils.log(">>>搜索");
                    searchKey = searchEdit.getText().toString();
                    // An empty keyword shows a prompt and sends no request, but still returns true
                    // so the action is consumed.
                    if (TextUtils.isEmpty(searchKey)) {
                        CommonUtils.showToast("请输入搜索内容");
                        return true;
                    }
                    pageIndex = startPage;
                    loadType = 0;
                    loadOrders(); // 搜索
                    return true;
                }
                return false;
            }
        });
        // Puts any existing keyword back in the box with the cursor at its end.
        if (!TextUtils.isEmpty(searchKey)) {
            searchEdit.setText(searchKey);
            searchEdit.setSelection(searchKey.length());
        }

        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    CommonUtils.showToast("请输入搜索内容");
                    return;
                }
                pageIndex = startPage;
                loadType = 0;
                loadOrders(); // 搜索
            }
        });

        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter starts with no data; the three layouts are the footers shown while loading,
        // after a failed load and at the end of the list.
        orderAdapter = new SupplierOrderAdapter(context, null, true);
        orderAdapter.setLoadingView(R.layout.load_loading_layout);
        orderAdapter.setLoadFailedView(R.layout.load_failed_layout);
        orderAdapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //加载更多事件
        orderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Offline, the footer switches to failed and pageIndex is left unchanged, so a
                // retry asks for the same next page.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    orderAdapter.loadFailed();
                    return;
                }
                // Saved before the increment so an empty or failed page can restore it.
                prevPageIndex = pageIndex;
                pageIndex++;
                loadType = modeLoadMore;
                loadOrders();
            }
        });
        //订单项点击事件
        orderAdapter.setOnItemClickListener(new OnItemClickListener<SupplierOrder>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, SupplierOrder model, int position) {
                Map<String,String> params = new HashMap<>();
                // The order id becomes the id parameter of the detail URL that UrlBuilder builds.
                params.put("id",model.getOrderId()+"");
                startActivity(new Intent(context, WebGoodsActivity.class)
                        .putExtra("urlStr", UrlBuilder.build("https://h5.store.example/Seller/SellerOrder/Detail", params)));
            }
        });


        recyclerView.setAdapter(orderAdapter);
    }

    // 对查询参数做URL编码
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void loadOrders() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        // Example: page 2 with keyword "a b" gives
        // ?pageIndex=2&pageSize=15&orderState=-1&searchKey=a+b, since URLEncoder writes a space as
        // +.
        String param = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize
                + "&orderState=" + orderState + "&searchKey=" + encodeParam(searchKey);

        String url = "https://api.store.example/api/order/getdistributionlist" + param;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                // Only a new search dismisses the LoadingDialog; the refresh spinner is stopped
                // for every response.
                if (loadType == 0) {
                    LoadingDialog.dismiss();
                }
                // 重置SwipeRefreshWidget状态
                swipeRefreshLayout.setRefreshing(false);

                if (TextUtils.isEmpty(responseString)) {
                    CommonUtils.showToastRes(R.string.data_fail);
                    return;
                }
                CommonUtils.log(">>>" + responseString);
                ResultData resultData = JsonUtils.fromJson(responseString, ResultData.class);
                if (resultData.isSuccess()) {
                    // The envelope's data field is parsed again as SupplierOrderData, whose rows
                    // are this page.
                    SupplierOrderData data = JsonUtils.fromJson(resultData.getData(), SupplierOrderData.class);
                    if (data == null) {
                        CommonUtils.showToastRes(R.string.data_fail);
                        return;
                    }

                    List<SupplierOrder> rows = data.getRows();

                    if (loadType == modeLoadMore) {
                        // An empty page means no more rows: the footer shows the end and pageIndex
                        // goes back, so page 3 coming back empty leaves pageIndex at 2.
                        if (rows == null || rows.size() == 0) {
                            orderAdapter.loadEnd();
                            pageIndex = prevPageIndex;
                        } else {
                            orders.addAll(rows);
                            orderAdapter.setLoadMoreData(rows);
                            // A short page ends the list after appending; for example, 9 rows is
                            // fewer than 15.
                            if (rows.size() < pageSize) {
                                orderAdapter.loadEnd();
                            }
                        }
                    } else {
                        // A refresh replaces the stored list, with an empty one when the server
                        // sends no rows, so a next page can be added to it.
                        orders = rows != null ? rows : new ArrayList<SupplierOrder>();
                        // The adapter gets the new list both as its order list and as its
                        // displayed data, and the view scrolls to the top so a new result set does
                        // not open mid-list.
                        orderAdapter.setOrders(orders);

                        if (orders != null && orders.size() != 0) {
                            recyclerView.scrollToPosition(0);
                            orderAdapter.setNewData(orders);

                            if (orders.size() < pageSize) {
                                orderAdapter.loadEnd();
                            }
                        } else {
                            orderAdapter.setNewData(orders);
                            CommonUtils.showToast("没有相关订单");
                        }
                    }
                } else {
                    // The server reported failure: pageIndex rolls back, the footer shows failed
                    // only for load-more, and the server's message is shown.
                    pageIndex = prevPageIndex;
                    if (loadType == modeLoadMore) {
                        orderAdapter.loadFailed();
                    }
                    CommonUtils.showToast(resultData.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, pageIndex rolls back and only the indicator that
                // matches loadType is stopped.
                pageIndex = prevPageIndex;
                if (loadType == modeRefresh) {
                    // 重置SwipeRefreshWidget状态
                    swipeRefreshLayout.setRefreshing(false);
                } else if (loadType == 0) {
                    LoadingDialog.dismiss();
                } else if (loadType == modeLoadMore) {
                    orderAdapter.loadFailed();
                }
                if (error != null) {
                    if (error.networkResponse != null) {
                        // A 401 status sends the user to the login screen.
                        if (error.networkResponse.statusCode == 401)
                            LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read each time headers are built and sent as "Bearer " followed by
                // the token.
                String token = TokenManager.getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Queued on the application's shared request queue with its default retry policy.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_inventory_search);
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped here, because no request will run to stop it.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        prevPageIndex = pageIndex;
        pageIndex = startPage;
        loadType = modeRefresh;
        loadOrders();
    }

    /**
     * Same reset as onRefresh but without touching the spinner; the order-search broadcast
     * triggers it.
     */
    public void refreshOrders() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        prevPageIndex = pageIndex;
        pageIndex = startPage;
        loadType = modeRefresh;
        loadOrders();
    }
    public void registerOrderReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver,filter);
    }
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads the first page when the order-search broadcast arrives.
            if(action.equals("czy.ACTION_ORDER_SEARCH")){
               refreshOrders();
            }
        }
    };
    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is printed; the field is then nulled so a second call skips this block.
        if(orderReceiver != null){
            CommonUtils.log(">>>广播被取消了");
            try{
                unregisterReceiver(orderReceiver);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            orderReceiver = null;
        }
        // The adapter's countdown is stopped before the base activity is torn down.
        orderAdapter.stopCountdown();
        super.onDestroy();
    }
}
