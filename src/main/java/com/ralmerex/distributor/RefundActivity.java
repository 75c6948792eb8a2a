/*
 * Lists the buyer's refund and after-sale records as a paged list with pull-to-refresh and a
 * load-more footer. The base class calls createContentView, which inflates the layout and runs
 * initView, and then loadData, which starts the first fetch. Every fetch goes through loadRefunds,
 * which reads the shared pageIndex, previousPage and loadType fields to append a page or replace
 * the list, and switches between the content, empty and error states. Any MessageWrap posted on
 * EventBus triggers a refresh; the subscription starts at the end of initView and ends in
 * onDestroy.
 */
package com.ralmerex.distributor;

import android.content.Intent;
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
import com.ralmerex.distributor.adapter.RefundAdapter;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.RefundData;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Returned;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.ProductInfoActivity;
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

public class RefundActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private RefundAdapter adapter;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private List<Returned> returnList;

    /**
     * Starts equal to pageIndex, so a rollback before any paging stays on page 1.
     */
    private int previousPage = 1;
    private int pageIndex = 1;
    private int pageSize = 15;

    /**
     * Stays 0 for the first fetch because loadData does not set it, which lets that response call
     * showContent; refresh and load-more set -1 or -2.
     */
    private int loadType;
    private final int refreshType = -1; // 下拉刷新
    private final int loadMoreType = -2; // 加载更多

    @Override
    protected void initTitle() {
        titleView.setText("退款/售后");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(context, R.layout.aty_collection);
        // initView runs inside createContentView, so the list and adapter exist before loadData
        // sends its request.
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        adapter = new RefundAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                CommonUtils.log(">>>加载更多");
                // When offline the footer is marked failed and the page is left unchanged, so a
                // retry asks for the same page.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // On page 1 this requests page 2, and a failure or an empty reply puts pageIndex
                // back to 1.
                previousPage = pageIndex;
                pageIndex++;
                loadType = loadMoreType;
                loadRefunds();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<Returned>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Returned returned, int position) {
                // Opening the product is blocked while offline, and ProductInfoActivity gets the
                // record's product id.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context,
                        ProductInfoActivity.class)
                        .putExtra("productId", returned.getProductId()));
            }
        });

        recyclerView.setAdapter(adapter);

        // Subscribed last in initView; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createEmptyView() {
        // Shown through showEmpty when the first page has no rows or the data is null.
        return CommonUtils.inflate(context, R.layout.order_empty);
    }

    @Override
    protected void loadData() {
        // When offline the error state is shown instead of a first request.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        loadRefunds();
    }

    private void loadRefunds() {
        // Only pageIndex and pageSize are sent, as the query string produced by RequestParams.
        RequestParams params=new RequestParams();
        params.put("pageIndex",pageIndex+"");
        params.put("pageSize",pageSize+"");
        StringRequest request = new StringRequest(
                Request.Method.GET, "https://api.shop.example/api/order/getrefundlistforbuyer?"+params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the first fetch (loadType 0) switches from loading to content.
                        if (loadType == 0) {
                            showContent();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty body rolls the page back and marks the footer failed, whatever
                        // started the request.
                        if (TextUtils.isEmpty(response)) {
                            pageIndex = previousPage;
                            adapter.loadFailed();
                        } else {
                            CommonUtils.log("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // Null data shows the empty view even when the request was a
                                // load-more.
                                if(resultData.getData()==null){
                                    showEmpty();
                                    return;
                                }
                                RefundData refundData = JsonUtils.fromJson(resultData.getData(), RefundData.class);
                                List<Returned> returnedList = refundData.getRows();
                                // An empty load-more page ends the list, rolls the page back and
                                // shows an all-loaded toast.
                                if (loadType == loadMoreType) {
                                    if (returnedList == null || returnedList.size() == 0) {
                                        adapter.loadEnd();
                                        pageIndex = previousPage;
                                        CommonUtils.showToast("已经加载完全部商品");
                                    } else {
                                        adapter.setLoadMoreData(returnedList);
                                        // 返回数据小于pageSize 不再加载更多
                                        if (returnedList.size() < pageSize) {
                                            CommonUtils.showToast("已经加载完全部商品");
                                            adapter.loadEnd();
                                        }
                                    }
                                } else {
                                    // A first fetch or refresh replaces the list, and no rows
                                    // switch to the empty view.
                                    returnList = returnedList;
                                    if (returnList == null || returnList.size() == 0) {
                                        showEmpty();
                                    } else {
                                        adapter.setNewData(returnList);
                                        recyclerView.scrollToPosition(0);
                                        // 数据小于pageSize 不再加载更多
                                        if (returnList.size() < pageSize) {
                                            adapter.loadEnd();
                                        }
                                    }
                                }
                            } else {
                                // A failure reported by the server rolls the page back and marks
                                // only a load-more footer failed; no message is shown.
                                pageIndex = previousPage;
                                if (loadType == loadMoreType) {
                                    adapter.loadFailed();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The page is rolled back first, then the first fetch shows the error view, a
                // refresh stops its spinner and a load-more marks its footer.
                pageIndex=previousPage;
                if(loadType==0){
                    showError();
                }
                if (loadType == refreshType) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (loadType == loadMoreType) {
                    adapter.loadFailed();
                }
                // A 401 status sends the user to log in; any other status, or no response at all,
                // shows the data-failed toast.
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

    /**
     * Volley sends this one-URL StringRequest as a GET; a successful reply shows the server's
     * message and reloads the list from page 1.
     */
    private void deleteFavorite(final int productId) {
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(
                "https://api.shop.example/api/product/deletefavorite?productId="+productId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            CommonUtils.showToast(resultData.getMessage() + "");
                            if (resultData.isSuccess()) {
                                onRefresh();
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
                Map<String,String> map=new HashMap<>();
                map.put("Authorization", "Bearer " + TokenManager.getToken());
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void onRefresh() {
        // When offline the spinner is stopped here, because no request would follow to stop it.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Restarts from page 1, keeping the current page so a failed refresh can restore it.
        previousPage = pageIndex;
        pageIndex = 1;
        loadType = refreshType;
        loadRefunds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so onRefresh can touch views; any MessageWrap triggers a
     * refresh whatever its message is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        onRefresh();
        CommonUtils.log(">>>" + messageWrap.message);
    }
}
