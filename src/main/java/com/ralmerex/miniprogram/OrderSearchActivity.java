/*
 * Lets the user search orders by keyword and shows the matches in a paged list with
 * pull-to-refresh and load-more. Several triggers all set pageIndex, lastPage and loadType and
 * then call loadOrders: a search from the button, the IME search key or Enter, a pull, a load-more
 * scroll, or an incoming order-search broadcast. The response callback of loadOrders reads
 * loadType to decide whether to replace or append rows, and reads lastPage to roll the page back
 * when a request fails or comes back empty. Closing an order from a row goes through orderCancel,
 * which reruns the search and broadcasts to other order lists. initViews registers the broadcast
 * receiver that onDestroy later unregisters.
 */
package com.ralmerex.miniprogram;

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
import com.ralmerex.miniprogram.adapter.MiniProgramOrderAdapter;
import com.ralmerex.model.MiniProgramOrder;
import com.ralmerex.model.MiniProgramOrderData;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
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

/**
 *@function 搜索
 */

public class OrderSearchActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, OnOrderCancelListener {
    private VpSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private MiniProgramOrderAdapter adapter;
    /**
     * lastPage holds the page in use before the current request so a failed or empty request can
     * put pageIndex back. loadType records which kind of request is in flight (0 before any, then
     * refreshType or loadMoreType) so the shared callbacks can react to it.
     */
    private int lastPage, loadType;
    private final int firstPage = 1;
    private int pageIndex = 1;
    /**
     * Rows asked for per page; a page that returns fewer rows than this is treated as the last
     * one.
     */
    private int pageSize = 15;
    private final int refreshType = -1;
    private final int loadMoreType = -2;
    /**
     * Sent as the orderState query parameter; nothing in this class changes it from -1.
     */
    private int orderState = -1;
    /**
     * Rows currently listed: replaced on a refresh or new search, appended to on load-more.
     */
    private List<MiniProgramOrder> orders = new ArrayList<>();
    /**
     * Text of the last search, read when the request URL is built; set from the search box each
     * time a search is triggered.
     */
    private String keyword;

    /**
     * The findViewById calls here need the layout that initContentView sets to be in place
     * already.
     */
    @Override
    protected void initViews() {
        // Registered here so reload broadcasts are heard while the screen lives; onDestroy undoes
        // it.
        registerSearchReceiver();
        //初始状态（无关键字查询)
        searchButton.setVisibility(View.VISIBLE);
        SpannableString styledHint = new SpannableString("搜索商品编码/名称/订单编号");
        searchEdit.setHint(styledHint);
        searchEdit.setVisibility(View.VISIBLE);
        // Returning true consumes the editor action, so the editor does nothing further with it;
        // false lets other actions through.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Either test starts a search: IME_ACTION_SEARCH comes from the on-screen key, a
                // hardware Enter arrives as a KeyEvent. The keyboard is hidden above for every
                // action, whether or not a search follows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {

                    CommonUtils.log(">>>搜索");
                    keyword = searchEdit.getText().toString();
                    // An empty box only shows a toast and sends no request, so the previous
                    // results stay on screen.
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
        // Puts an existing keyword back into the box with the cursor after its last character.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }
        // Shows the search bar in place of the normal title.
        findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        // The button follows the same rule as the keyboard action: empty text gives a toast,
        // otherwise the search reruns from page 1.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    CommonUtils.showToast("请输入搜索内容");
                    return;
                }
                reloadOrders();
            }
        });

        swipeLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        //初始化Adapter
        adapter = new MiniProgramOrderAdapter(context, null, true);
        adapter.setOnOrderCancelListener(this);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more asks for the next page but remembers the current one, e.g. on page 2 it
        // requests page 3 and the callbacks roll back to 2 if that page is empty or fails. Without
        // a network it marks the footer failed and leaves the page counter alone.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean b) {
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                lastPage = pageIndex;
                pageIndex++;
                loadType = loadMoreType;
                loadOrders();
            }
        });
        // A tap opens the order detail screen with the row's orderId.
        adapter.setOnItemClickListener(new OnItemClickListener<MiniProgramOrder>() {
            @Override
            public void onItemClick(BaseViewHolder holder, MiniProgramOrder order, int position) {
                //查看订单详情
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", order.getOrderId()));
            }
        });
        recyclerView.setAdapter(adapter);

    }


    /**
     * Builds the GET URL from pageIndex, pageSize, orderState and the keyword, then queues it.
     * Callers must set pageIndex, lastPage and loadType first, because both callbacks read them to
     * decide what to do with the result.
     */
    private void loadOrders() {
        // Without a network nothing is sent and pageIndex stays as the caller set it.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        String searchKey;
        // UTF-8 encoding keeps spaces, ampersands and Chinese text inside one query value; if
        // encoding throws, the raw text is sent instead.
        try {
            searchKey = URLEncoder.encode(String.valueOf(keyword), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchKey = String.valueOf(keyword);
        }
        String url = "https://api.shop.example/api/order/getvorderlist" + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderState=" + orderState + "&searchKey=" + searchKey;

        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // loadType stays 0 until a search, refresh or load-more sets it.
                        if (loadType == 0) {
                            LoadingDialog.dismiss();
                        }
                        // Stops the pull spinner for every kind of request, including ones that
                        // did not start it.
                        swipeLayout.setRefreshing(false);
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log(">>>" + response);
                            // The body is an envelope whose success flag, message and data string
                            // are read below.
                            ResultData data = JsonUtils.fromJson(response, ResultData.class);
                            if (data.isSuccess()) {
                                MiniProgramOrderData results = JsonUtils.fromJson(data.getData(), MiniProgramOrderData.class);
                                if (results == null) {
                                    CommonUtils.showToastRes(R.string.data_fail);
                                    return;
                                }
                                // This local list shadows the field of the same name, which is why
                                // the field is written through OrderSearchActivity.this.
                                List<MiniProgramOrder> orders = results.getRows();
                                //数据填充
                                if (loadType == loadMoreType) {
                                    //加载更多
                                    if (orders == null || orders.size() == 0) {
                                        // An empty next page means there are no more rows: the
                                        // footer shows the end and pageIndex returns to the last
                                        // page that had data.
                                        adapter.loadEnd();
                                        pageIndex = lastPage;
                                        return;
                                    }
                                    // New rows are appended to the field, and only those rows are
                                    // handed to the adapter.
                                    OrderSearchActivity.this.orders.addAll(orders);
                                    adapter.setLoadMoreData(orders);
                                    // A short page, e.g. 7 rows when pageSize is 15, is the last
                                    // one, so the footer stops asking for more.
                                    if (orders.size() < pageSize) {
                                        adapter.loadEnd();
                                    }
                                } else {
                                    // A refresh or new search replaces the list rather than
                                    // appending. On an empty result the old rows are cleared and
                                    // the toast appears.
                                    OrderSearchActivity.this.orders = orders;
                                    if (OrderSearchActivity.this.orders == null || OrderSearchActivity.this.orders.size() == 0) {
                                        adapter.setNewData(OrderSearchActivity.this.orders);
                                        CommonUtils.showToast("没有相关订单");
                                        return;
                                    }

                                    // Jumping to the top keeps a new result set from opening at
                                    // the old scroll position.
                                    recyclerView.scrollToPosition(0);
                                    adapter.setNewData(OrderSearchActivity.this.orders);
                                    if (OrderSearchActivity.this.orders.size() < pageSize) {
                                        adapter.loadEnd();
                                    }

                                }

                            } else {
                                // On a server-reported failure the page counter goes back. After a
                                // refresh from page 3 fails, pageIndex is 3 again, so the next
                                // load-more asks for page 4. Only load-more marks the footer
                                // failed; the server message is shown either way.
                                pageIndex = lastPage;
                                if (loadType == loadMoreType) {
                                    adapter.loadFailed();
                                }
                                CommonUtils.showToast(data.getMessage());
                            }
                        } else {
                            // An empty body only shows the generic data-failure toast.
                            CommonUtils.showToastRes(R.string.data_fail);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or HTTP error: roll back the page, then undo whichever loading
                        // indicator this kind of request started.
                        pageIndex = lastPage;
                        if (loadType == 0) {
                            LoadingDialog.dismiss();
                        } else if (loadType == refreshType) {
                            swipeLayout.setRefreshing(false);
                        } else if (loadType == loadMoreType) {
                            adapter.loadFailed();
                        }

                        // A 401 status sends the user to log in; other errors show nothing beyond
                        // resetting the indicator.
                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            LoginRedirector.toLogin(context);
                        }

                    }
                }) {

            // Adds the bearer token from TokenManager each time Volley asks for this request's
            // headers.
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
    protected void initContentView() {
        // Layout whose views initViews looks up.
        setContentView(R.layout.aty_inventory_search);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again at page 1 and keeps the old page in lastPage so a failure
        // can restore it. Without a network it just stops the spinner.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        lastPage = pageIndex;
        pageIndex = firstPage;
        loadType = refreshType;
        loadOrders();

    }

    /**
     * Same as onRefresh but leaves the spinner alone, since no pull gesture started it. Called
     * from the broadcast receiver and for a new keyword, which starts again at page 1.
     */
    public void reloadOrders() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        lastPage = pageIndex;
        pageIndex = firstPage;
        loadType = refreshType;
        loadOrders();
    }


    /**
     * 关闭订单：行上的关闭按钮确认后调用；成功后重新搜索，并通知全部、待付款列表刷新
     */
    @Override
    public void orderCancel(int orderId) {
        // The blocking dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(context);
        StringRequest request = new StringRequest("https://api.shop.example/api/order/vordersaveclose" + "?orderId=" + orderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        // On success the search reruns from page 1 so the closed order's new state
                        // shows, and the two broadcasts tell other order lists to refresh. The
                        // server message is toasted whether or not the close succeeded.
                        if (resultData.isSuccess()) {
                            reloadOrders();
                            sendBroadcast(new Intent("czy.ACTION_SELL_ORDER_ALL"));
                            sendBroadcast(new Intent("czy.ACTION_SELL_PAYMENT_WAIT"));
                        }
                        CommonUtils.showToast(resultData.getMessage());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        CommonUtils.showToastRes(R.string.data_fail);
                        // A 401 status sends the user to log in, after the failure toast.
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

    //================================= 广播接收者===========================================
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {//订单搜索的广播接收者
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; a match reruns the current keyword from page 1.
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                //订单搜索重载数据
                OrderSearchActivity.this.reloadOrders();
            }

        }

    };

    /**
     * Listens for the order-search action so other screens can ask this one to reload.
     */
    public void registerSearchReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(searchReceiver, filter);

    }


    @Override
    public void onDestroy() {
        // Unregisters once: the catch covers a receiver that is not registered, and nulling the
        // field stops a later call from trying again.
        if (searchReceiver != null) {
            CommonUtils.log(">>>广播被取消了");
            try {
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            searchReceiver = null;
        }

        super.onDestroy();

    }


}
