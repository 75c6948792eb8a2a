/*
 * Shows the refund and after-sales list page by page with pull-to-refresh and load-more, switching
 * between BaseActivity2's content, empty and error states. createContentView inflates the layout
 * and runs initView on it, and loadData starts the first load. Pull-to-refresh and load-more set
 * pageIndex, lastPage and loadType before calling loadRefunds, whose callbacks use those fields to
 * replace rows, append them or roll the page back. initView registers the activity on EventBus and
 * onDestroy unregisters it. While registered, any MessageWrap, such as the one
 * SellerReceivedActivity posts after a receipt, triggers a refresh.
 */
package com.ralmerex.miniprogram;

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
import com.ralmerex.miniprogram.adapter.ReturnedAdapter;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.RefundData;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Returned;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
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
 *@function 小程序订单售后（退款列表页）
 */

public class ProgramRefundActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    private VpSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ReturnedAdapter adapter;
    /**
     * lastPage starts at 1, so a failed first load leaves pageIndex at 1. loadType stays 0 until a
     * refresh or load-more sets it, and that 0 marks the first load.
     */
    private int lastPage = 1, loadType;
    private int pageIndex = 1;
    private int pageSize = 15;
    private final int refreshType = -1;
    private final int loadMoreType = -2;
    /**
     * Rows from the last refresh or first load; load-more pages go to the adapter only, not into
     * this list.
     */
    private List<Returned> returns;

    @Override
    protected void initTitle() {

        titleView.setText("退款/售后");

    }


    @Override
    protected View createContentView() {

        // The views are looked up inside this inflated layout before it is returned to the base
        // class.
        View view = CommonUtils.inflate(context, R.layout.aty_collection);
        initView(view);
        return view;
    }

    /**
     * 初始化控件（列表）
     *
     * @param view
     */
    @Override
    protected void initView(View view) {

        // Views come from the inflated content view, not the activity, so this must run on the
        // view returned by createContentView.
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        //初始化Adapter
        adapter = new ReturnedAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more follows the same page pattern as refresh: remember the current page, step
        // forward, and let the callbacks roll back on an empty or failed page.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean b) {
                CommonUtils.log(">>>加载更多");
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                lastPage = pageIndex;
                pageIndex++;
                loadType = loadMoreType;
                loadRefunds();

            }
        });
        // A tap opens the order detail for the row's orderId, but only when a network is
        // available.
        adapter.setOnItemClickListener(new OnItemClickListener<Returned>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Returned returned, int position) {
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, OrderInfoActivity.class).putExtra("orderId", returned.getOrderId()));
            }
        });
        // EventBus registration follows; onDestroy pairs with it, and EventBus throws if the same
        // object is registered twice, so initView must run once.
        recyclerView.setAdapter(adapter);
        //注册EventBus事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createEmptyView() {
        // Layout shown when showEmpty is called for a list with no rows.
        return CommonUtils.inflate(context, R.layout.order_empty);
    }


    /**
     * 请求数据
     */
    private void loadRefunds() {
        // loadRefunds does not check the network itself, so each caller checks before calling it.
        RequestParams params = new RequestParams();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        String url = "https://api.shop.example/api/order/getvreturnlist" + "?" + params.toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // loadType is still 0 when loadData runs before any refresh or load-more has set
                // it, so only that first load swaps in the content view.
                if (loadType == 0) {
                    showContent();
                }
                // Stops the pull spinner for every kind of request.
                swipeLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(response)) {
                    CommonUtils.log("返回结果：" + response);
                    ResultData data = JsonUtils.fromJson(response, ResultData.class);
                    if (data.isSuccess()) {
                        // A success with no data payload counts as an empty list.
                        if (data.getData() == null) {
                            showEmpty();
                            return;
                        }
                        RefundData results = JsonUtils.fromJson(data.getData(), RefundData.class);
                        List<Returned> refunds = results.getRows();
                        //数据填充
                        if (loadType == loadMoreType) {
                            //加载更多
                            if (refunds == null || refunds.size() == 0) {
                                // An empty next page ends the list: pageIndex rolls back, e.g.
                                // from 4 to 3, and a toast says all orders are loaded.
                                adapter.loadEnd();
                                pageIndex = lastPage;
                                CommonUtils.showToast("已经加载完全部订单");
                                return;
                            }
                            // New rows go to the adapter only; the returns field keeps just the
                            // first page.
                            adapter.setLoadMoreData(refunds);
                            // A short page, e.g. 6 rows when pageSize is 15, is the last one, so a
                            // toast is shown and the footer stops asking for more.
                            if (refunds.size() < pageSize) {
                                CommonUtils.showToast("已经加载完全部订单");
                                adapter.loadEnd();

                            }
                        } else {
                            // A refresh or first load replaces the rows; an empty result switches
                            // to the empty view instead.
                            returns = refunds;
                            if (returns == null || returns.size() == 0) {
                                showEmpty();
                                return;
                            }

                            // The new rows are set before scrolling back to the top.
                            adapter.setNewData(returns);
                            recyclerView.scrollToPosition(0);
                            if (returns.size() < pageSize) {
                                adapter.loadEnd();
                            }
                        }

                    } else {
                        // On a server-reported failure the page rolls back; only load-more marks
                        // the footer failed, and no toast is shown.
                        pageIndex = lastPage;
                        if (loadType == loadMoreType) {
                            adapter.loadFailed();
                        }
                    }
                } else {
                    // An empty body rolls the page back and marks the footer failed, whatever kind
                    // of request it was.
                    pageIndex = lastPage;
                    adapter.loadFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path undoes whatever the request started: the error view for the first
                // load, the spinner for a refresh, the footer for load-more. A 401 status sends
                // the user to log in; anything else shows the generic failure toast.
                pageIndex = lastPage;
                if (loadType == 0) {
                    showError();
                }
                if (loadType == refreshType) {
                    swipeLayout.setRefreshing(false);
                }
                if (loadType == loadMoreType) {
                    adapter.loadFailed();
                }
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }

                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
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


    /**
     * Deletes a favorite by productId while the loading dialog is up. The server message is
     * toasted, and on success the list reloads from page 1 through onRefresh.
     */
    private void deleteFavorite(int productId) {//取消收藏
        LoadingDialog.show(context);
        String url = "https://api.shop.example/api/product/deletefavorite" + "?productId=" + productId;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    CommonUtils.log("返回结果：" + response);
                    ResultData data = JsonUtils.fromJson(response, ResultData.class);
                    CommonUtils.showToast("" + data.getMessage());
                    if (data.isSuccess()) {
                        onRefresh();//刷新列表
                    }
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }

                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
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
    protected void loadData() {
        // The first load shows the error view instead of sending anything when there is no
        // network. Otherwise loadType is still 0, so the callbacks switch to the content or error
        // view.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        loadRefunds();

    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 and keeps the old page for rollback; without a
        // network it only stops the spinner.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        lastPage = pageIndex;
        pageIndex = 1;
        loadType = refreshType;
        loadRefunds();
    }


    //---------------------------- EventBus 触发类 -------------------------------------

    @Override
    protected void onDestroy() {
        // After unregistering, events posted later no longer reach onGetMessage.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 有任何操作如果需要及时进行刷新，则收到该事件时都应该进行刷新列表的回调
     *
     * @param wrap
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap wrap) {
        // Any MessageWrap triggers a refresh whatever its text, which is only logged.
        // ThreadMode.MAIN delivers the event on the main thread, where the views can be updated.
        onRefresh();
        CommonUtils.log(">>>" + wrap.message);
    }


}
