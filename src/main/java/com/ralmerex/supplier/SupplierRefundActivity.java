/*
 * Shows the seller's refund and after-sales orders as a paged list with pull-to-refresh and
 * load-more. The first load, a pull-down refresh, a load-more scroll and a MessageWrap posted on
 * EventBus all end in loadRefundList. loadRefundList fetches one page of pageSize rows and,
 * depending on loadMode, either replaces the adapter's data or appends to it. pageIndex,
 * previousPage and loadMode are shared between the triggers and the response callbacks. Each
 * trigger records the page to fall back to before changing pageIndex, and the callbacks restore it
 * when a page could not be loaded. Tapping a row opens that order's detail screen.
 */
package com.ralmerex.supplier;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.RefundData;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Returned;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.supplier.adapter.RefundAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenManager;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 退款/售后页面
 */
public class SupplierRefundActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout refreshLayout;
    private RefundAdapter adapter;
    /**
     * Holds the rows of the last first page loaded; load-more pages go only into the adapter, not
     * into this list.
     */
    private List<Returned> returnedList;
    /**
     * 1-based page requested next: a refresh sets it to 1, load-more raises it by one, and it goes
     * back to previousPage when a request fails or returns no rows.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Page in effect before the current request, so a failed or empty load-more can undo its
     * increment, e.g. page 2 becomes 3 and then goes back to 2.
     */
    private int previousPage;
    /**
     * Stays 0 until the first refresh or load-more, and the callbacks treat 0 as the initial
     * full-screen load; after that it holds refreshMode or loadMoreMode.
     */
    private int loadMode;//刷新方式
    /**
     * Both mode values differ from the default 0, which marks the initial load.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;

    @Override
    protected void initTitle() {
        titleView.setText("退款/售后");
    }

    @Override
    protected View createContentView() {
        // The inflated layout must contain the swipeLayout and recyclerview ids that initView
        // looks up.
        View rootView = CommonUtils.inflate(context, R.layout.aty_collection);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Starts with no data; rows arrive later through setNewData and setLoadMoreData in
        // loadRefundList.
        adapter = new RefundAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With no network this marks the footer failed and leaves the page unchanged. Otherwise it
        // remembers the current page, asks for the next one and flags the response as an append.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                CommonUtils.log(">>>加载更多");
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                previousPage = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadRefundList();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<Returned>() {//正常item，可以点击
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Returned returned, int position) {
                // Without a network the tap only shows a toast and nothing opens.
                if(!CommonUtils.isNetworkAvailable()){
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                //查看订单详情
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderId", returned.getOrderId());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so MessageWrap events trigger a refresh
        // for the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(context, R.layout.order_empty);
    }

    //退款/售后列表
    private void loadRefundList() {
        // The parameters take pageIndex and pageSize as they stand when the request is built, so
        // callers must set pageIndex and loadMode first.
        RequestParams params = new RequestParams();
        params.put("pageIndex", "" + pageIndex);//页码
        params.put("pageSize", "" + pageSize);
        StringRequest stringRequest = new StringRequest("https://api.store.example/api/order/getrefundlistforseller?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // loadMode 0 is the first load started by loadData, and its full-screen loading
                // state is replaced by the content here.
                if (loadMode == 0) {
                    showContent();//加载完成隐藏缓冲动画
                }
                // The spinner is stopped on every response, whatever the mode.
                refreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(response)) {
                    CommonUtils.log("返回结果：" + response);
                    // The outer result carries a success flag and a data payload, which is parsed
                    // a second time into RefundData below.
                    ResultData result = JsonUtils.fromJson(response, ResultData.class);
                    if (result.isSuccess()) {
                        // A successful result with no data shows the empty view in every mode,
                        // load-more included.
                        if (result.getData() == null) {
                            showEmpty();
                            return;
                        }
                        RefundData refundData = JsonUtils.fromJson(result.getData(), RefundData.class);
                        List<Returned> rows = refundData.getRows();

                        // On the append path an empty page means the previous page was the last,
                        // so the increment is undone. For example, with pages 1 and 2 loaded, page
                        // 3 returns nothing and pageIndex goes back to 2.
                        if (loadMode == loadMoreMode) {
                            if (rows == null || rows.size() == 0) {
                                adapter.loadEnd();
                                pageIndex = previousPage;
                                CommonUtils.showToast("已经加载完全部订单");
                                return;
                            }

                            adapter.setLoadMoreData(rows);
                            // A short page is the last one: with pageSize 15, a page of 9 rows is
                            // appended and then the footer switches to its end state.
                            if (rows.size() < pageSize) {
                                CommonUtils.showToast("已经加载完全部订单");
                                adapter.loadEnd();
                            }
                        } else {
                            // On a first load or a refresh the rows replace everything shown, and
                            // the list scrolls back to the top.
                            returnedList = rows;
                            // No rows on page 1 means there are no refund orders at all, so the
                            // empty view replaces the list.
                            if (returnedList == null || returnedList.size() == 0) {
                                showEmpty();
                                return;
                            }
                            adapter.setNewData(returnedList);
                            recyclerView.scrollToPosition(0);
                            // Fewer than pageSize rows on page 1 means no further page exists, so
                            // load-more ends at once.
                            if (returnedList.size() < pageSize) {
                                adapter.loadEnd();
                            }
                        }
                    } else {
                        // A failed result during the first load or a refresh leaves the current
                        // view unchanged.
                        // The page is restored, as on a request error.
                        pageIndex = previousPage;
                        if (loadMode == loadMoreMode) {
                            adapter.loadFailed();
                        }
                    }
                } else {
                    // An empty body is treated as a failed page in every mode.
                    adapter.loadFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the page in every mode. A failed refresh started from page 3 puts
                // pageIndex back to 3, so the next load-more still asks for page 4.
                pageIndex = previousPage;
                if (loadMode == 0) {
                    showError();//加载完成隐藏缓冲动画
                }
                // Only a refresh has a spinner to stop; a failed first load shows the error view
                // instead, and a failed load-more marks the footer.
                if (loadMode == refreshMode) {
                    refreshLayout.setRefreshing(false);
                }
                if (loadMode == loadMoreMode) {
                    adapter.loadFailed();
                }
                // A 401 status sends the user to login; any other failure, including one with no
                // network response, only shows a toast.
                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            // The token is read each time Volley asks for the headers and is sent as a bearer
            // Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };

        // The request goes on the application-wide queue; the listeners run later, once the
        // response or error arrives.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    //删除收藏
    private void deleteFavorite(int favoriteId) {
        LoadingDialog.show(context);
        StringRequest stringRequest = new StringRequest("https://api.store.example/api/product/deletefavorite?productId=" + favoriteId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            CommonUtils.showToast("" + resultData.getMessage());
                            if (resultData.isSuccess()) {
                                onRefresh();
                            }
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        if (null != error && null != error.networkResponse) {
                            if (error.networkResponse.statusCode == 401) {
                                LoginRedirector.toLogin(context);
                            } else {
                                CommonUtils.showToastRes(R.string.data_fail);
                            }
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    protected void loadData() {
        // With no network the error view replaces the loading state and no request is sent.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        // loadMode is not set here, so the response is treated as the initial load only while
        // loadMode is still 0.
        previousPage = pageIndex;
        loadRefundList();
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        // The current page is kept so that a failed refresh lets load-more continue from where it
        // was.
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadRefundList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any MessageWrap posted on EventBus reloads the list from page 1 on the main thread, whatever
     * its text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap message) {//接收广播
        onRefresh();
        CommonUtils.log(">>>" + message.message);
    }
}
