/*
 * Shows a paged, pull-to-refresh list of group-buy items loaded from a remote endpoint, and asks
 * the server for preview entries by sending isShowPreview as 1. fetchData runs the first load,
 * onRefresh and refreshList reload page one, and the adapter's load-more callback asks for the
 * next page. All three set pageIndex and refreshMode and then call requestGoldList, which posts
 * the page request with a bearer token. The two listeners read the shared refreshMode and
 * previousPageIndex to decide whether to replace the list, append to it, step the page back, or
 * show the empty view, the error view or the failed footer. Tapping a row opens
 * GoldProductActivity for that item.
 */
package com.ralmerex.product.groupbuy;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.product.adapter.AtopicGoldAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.AtopicGold;
import com.ralmerex.model.GoldData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.GoldProductActivity;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyListFragment extends LoadPageFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Starts with no data and carries the loading, failed and end footer layouts that the
     * listeners switch between; its countdown is stopped in onDestroy.
     */
    private AtopicGoldAdapter adapter;
    //页数
    private int pageIndex = 1;
    //每页显示条数
    private int pageSize = 20;
    //上一次pageIndex
    private int previousPageIndex = 1;
    //刷新模式（刷新、加载更多）
    private int refreshMode;
    //下拉刷新模式
    private final int modeRefresh = -1;
    //下方加载更多模式
    private final int modeLoadMore = -2;
    /**
     * Rows shown so far: load-more appends to this list, while a first load or refresh replaces it
     * with the new page's list object, which is also the object handed to the adapter.
     */
    private List<AtopicGold> goldList = new ArrayList<>();
    // 是否显示预览
    private int showPreview=1;
    /**
     * Kept public and argument-free so the framework can recreate the fragment.
     */
    public GroupBuyListFragment() {
    }


    @Override
    protected View createContentView() {
        // recyclerView, refreshLayout and adapter stay null until the base class calls this method
        // and initViews wires them.
        View view = CommonUtils.inflate(R.layout.aty_recyclerview);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Built without rows; data arrives later through setNewData or setLoadMoreData in the
        // response listener.
        adapter = new AtopicGoldAdapter(context, null,true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置垂直显示
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // When offline, the footer switches to failed and the page counter is left alone,
                // so the next attempt asks for the same page again.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // The current page is saved before stepping on so either listener can undo the
                // step: pageIndex 3 becomes 4 with previousPageIndex 3, and a failure or an empty
                // page puts it back to 3.
                previousPageIndex = pageIndex;
                pageIndex++;
                refreshMode = modeLoadMore;
                requestGoldList();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<AtopicGold>() {
            @Override
            public void onItemClick(BaseViewHolder holder, AtopicGold data, int position) {
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                // The detail screen receives the tapped item's name and id as extras.
                startActivity(new Intent(context, GoldProductActivity.class)
                        .putExtra("atopicName", data.getAtopicName())
                        .putExtra("atopicId", data.getAtopicId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 请求列表
     */
    private void requestGoldList() {
        // The body carries the current pageIndex, the fixed pageSize of 20 and the preview flag,
        // read at call time, so callers set pageIndex and refreshMode before calling.
        JSONObject params = new JSONObject();
        try {
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
            params.put("isShowPreview", showPreview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/product/getgroupbuylist", params,
                new GoldListResponseListener(),new GoldListErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read whenever Volley asks for headers, so the request uses whatever
                // TokenManager holds at that moment.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // The answer arrives in GoldListResponseListener on success or in GoldListErrorListener on
        // failure.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);

    }

    @Override
    protected void fetchData() {
        // refreshMode is not touched here; while it still holds its initial 0, both listeners
        // treat the answer as the first load and show the full error view on failure.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        requestGoldList();
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
        }
        // The request below is sent whether or not the network check above failed;
        // previousPageIndex keeps the old page so a failure can restore it.
        previousPageIndex = pageIndex;
        pageIndex = 1;
        refreshMode = modeRefresh;
        requestGoldList();
    }

    /**
     * Reloads page one without the pull gesture; when offline it only shows the toast and changes
     * no state.
     */
    public void refreshList() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        previousPageIndex = pageIndex;
        pageIndex = 1;
        refreshMode = modeRefresh;
        requestGoldList();
    }

    private class GoldListResponseListener
            implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Every answer first clears the base class's loading status, and in refresh mode it
            // also stops the pull spinner.
            hideStatus();
            if (refreshMode == modeRefresh) {
                refreshLayout.setRefreshing(false);
            }
            if (null != response){
                CommonUtils.log("返回结果：" + response.toString());
                // The JSON is parsed twice: first into the ResultData envelope, then its data
                // string into GoldData, whose rows are the page items.
                ResultData resultData=JsonUtils.fromJson(response.toString(),ResultData.class);
                if (resultData.isSuccess()){
                    GoldData goldData=JsonUtils.fromJson(resultData.getData(),GoldData.class);
                    // A missing data body shows the empty view in any mode.
                    if (null==goldData){
                        showEmpty();
                        return;
                    }
                    List<AtopicGold> list=goldData.getRows();
                    if (refreshMode == modeLoadMore) {
                        // 加载更多
                        if (null == list || list.size() == 0) {
                            // An empty next page means there are no more rows: the footer shows
                            // the end state and the counter steps back to the last page that had
                            // rows.
                            adapter.loadEnd();
                            pageIndex = previousPageIndex;
                        } else {
                            goldList.addAll(list);
                            adapter.setLoadMoreData(list);
                            adapter.setAtopicGolds(goldList);
                            // A short page ends paging: with pageSize 20, a page of 12 rows shows
                            // the end footer because there is no further page.
                            if (list.size() < pageSize) {
                                adapter.loadEnd();
                            }
                        }

                    } else {
                        // A first load or refresh replaces the list object itself instead of
                        // clearing and refilling it.
                        goldList = list;
                        if (null == goldList || goldList.size() == 0) {
                            showEmpty();
                        } else {
                            // Scroll back to the top before page one is swapped in.
                            recyclerView.scrollToPosition(0);
                            adapter.setNewData(goldList);
                            adapter.setAtopicGolds(goldList);
                            if (goldList.size() < pageSize) {
                                adapter.loadEnd();
                            }
                        }
                    }
                } else {
                    // A failure answer is taken like a failed request: the page step is undone, the
                    // first load shows the failure view and a later page the failed footer.
                    pageIndex = previousPageIndex;
                    // 0 is the untouched initial mode, meaning a first load from fetchData; a
                    // failed refresh gets only the toast, since its spinner was already stopped
                    // above.
                    if (refreshMode == 0) {
                        showError();
                    } else if (refreshMode == modeLoadMore) {
                        adapter.loadFailed();
                    }
                    CommonUtils.showToast(resultData.getMessage());
                }
            }
        }
    }
    
    private class GoldListErrorListener
            implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any transport or HTTP error undoes the page step the caller made.
            pageIndex = previousPageIndex;
            if (refreshMode == 0) {
                showError();
            } else if (refreshMode == modeRefresh) {
                refreshLayout.setRefreshing(false);

            } else if (refreshMode == modeLoadMore) {
                adapter.loadFailed();
            }
            // With no HTTP response, for example on a timeout, only a generic toast is shown; a
            // 401 status goes to the login screen instead of a toast, and any other status shows
            // the toast.
            if( null == error || error.networkResponse == null){
                CommonUtils.showToastRes(R.string.data_fail);
            }else {
                if(error.networkResponse.statusCode==401){
                    LoginRedirector.toLogin(context);
                }else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }
    }
    
    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.goods_empty);
    }

    @Override
    public void onDestroy() {
        // Release the adapter before calling super.onDestroy().
        if (adapter != null) {
            // The null check covers a fragment that is destroyed before createContentView has
            // built the adapter.
            adapter.stopCountdown();
        }
        super.onDestroy();
    }
}
