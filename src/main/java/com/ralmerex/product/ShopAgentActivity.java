/*
 * Lists the shops the user acts as agent for, page by page, with keyword search and per-shop
 * cancellation. loadShops builds a paged GET from pageIndex, pageSize and the optional keyword.
 * Its response handler branches on loadMode: load-more appends rows to shops and to the adapter,
 * while any other mode replaces them. The adapter's load-more callback saves the page index before
 * advancing it, so a failed or empty page can roll it back. onCancel deletes a shop on the server
 * and then removes the same position from shops and from the adapter, so both must keep the same
 * rows in the same order.
 */
package com.ralmerex.product;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.model.ShopAgentData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.ShopAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module:代理商家界面
 */
public class ShopAgentActivity extends BaseActivity2 implements ShopAdapter.OnShopCancelListener {

    private ShopAdapter shopAdapter;
    /**
     * Mirrors the adapter's rows. It is replaced on a plain load or search, appended to on
     * load-more, and indexed by adapter position in onCancel.
     */
    private List<Shop> shops;
    /**
     * 1-based page number sent to the server.
     */
    private int pageIndex = 1;
    /**
     * Also the threshold for spotting the last page: a page with fewer rows than this ends
     * loading.
     */
    private int pageSize = 20;
    private Button searchButton;
    private ClearEditText searchInput;

    /**
     * Kept after a search, so later load-more pages use the same filter. A null or empty keyword
     * sends no agentShop parameter.
     */
    private String searchKeyword;
    /**
     * 加载模式：搜索
     */
    private final int searchMode = -1;
    /**
     * 加载模式：加载更多
     */
    private final int loadMoreMode = -2;

    /**
     * 0：普通加载 -1:搜索   -2:加载更多
     */
    private int loadMode;
    /**
     * The page index from before the latest load-more, restored when that page fails or comes back
     * empty.
     */
    private int previousPageIndex;

    @Override
    protected void initData() {
        titleView.setText("代理商家");
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_category_agent);
        initView(v);
        return v;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }


    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Draws the divider drawable between rows instead of the default divider.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_10dp_bg));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        shopAdapter = new ShopAdapter(context, true);
        recyclerView.setAdapter(shopAdapter);

        shopAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // When offline, the adapter is told the load failed and the page index is not
                // advanced.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    shopAdapter.loadFailed();
                    return;
                }
                // Saves the index, then advances it. For example, on page 2, previousPageIndex
                // becomes 2 and page 3 is requested; a failure puts pageIndex back to 2.
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                loadShops();
            }
        });


        searchButton = (Button) v.findViewById(R.id.btnSearch);
        searchInput = (ClearEditText) v.findViewById(R.id.etSearch);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard on any editor action, before checking whether the action is a
                // search.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Reacts to the search action or an Enter key event; other actions return false
                // and are left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CommonUtils.log(">>>搜索");
                    searchKeyword = searchInput.getText().toString();
                    if (!CommonUtils.isNetworkAvailable()) {
                        CommonUtils.showToastRes(R.string.not_network);
                        // Returns true even when offline, so the search action is consumed.
                        return true;
                    }
                    loadMode = searchMode;//搜索
                    // A new search starts again from page 1, and its result replaces the current
                    // list.
                    pageIndex = 1;
                    loadShops();
                    return true;

                }
                return false;
            }
        });

        // The search button does the same as the keyboard search action.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword = searchInput.getText().toString();
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                loadMode = searchMode;//搜索
                pageIndex = 1;
                loadShops();
            }
        });


    }

    @Override
    protected void loadData() {
        // The first load uses the current loadMode, which starts as 0, a plain load.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        loadShops();
    }

    private void loadShops() {

        // For example, page 2 with pageSize 20 gives ?pageIndex=2&pageSize=20, with &agentShop=
        // and the keyword appended, URL-encoded as UTF-8.
        String params = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        if (!TextUtils.isEmpty(searchKeyword)) {
            try {
                params += ("&agentShop=" + URLEncoder.encode(searchKeyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Without a method argument, Volley's StringRequest sends a GET.
        StringRequest request = new StringRequest("https://api.shop.example/api/product/getagentshoplist" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>成功...." + response);
                showContent();
                if (!TextUtils.isEmpty(response)) {
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        ShopAgentData shopAgentData = JsonUtils.fromJson(resultData.getData(), ShopAgentData.class);
                        List<Shop> rows = shopAgentData.getRows();
                        // In load-more mode, new rows go into both shops and the adapter. A short
                        // page, such as 7 rows with pageSize 20, marks the end.
                        if (loadMode == loadMoreMode) {
                            //加载更多
                            if (rows != null && rows.size() != 0) {
                                shops.addAll(rows);
                                shopAdapter.setLoadMoreData(rows);
                                if (rows.size() < pageSize) {
                                    //不足一页表示所有数据已加载完成
                                    shopAdapter.loadEnd();
                                }
                            } else {
                                //已无更多数据
                                shopAdapter.loadEnd();
                                // An empty extra page ends loading and restores the page index, so
                                // the empty page is not counted.
                                pageIndex = previousPageIndex;
                            }
                        } else {
                            // In a plain load or search, the result replaces the list. A null
                            // result leaves the adapter untouched, while an empty list resets it.
                            shops = rows;
                            if (shops == null || shops.size() == 0) {
                                if (shops != null) {
                                    shopAdapter.reset();
                                }
                            } else {
                                shopAdapter.setNewData(shops);
                                // Fewer rows than a full page means there is nothing more to load.
                                if (shops.size() < pageSize) {
                                    shopAdapter.loadEnd();
                                }
                            }
                        }
                    } else {
                        // When the server reports failure, the page rollback and failed state
                        // apply only in load-more mode; in other modes the content stays and only
                        // the message is toasted.
                        if (loadMode == loadMoreMode) {
                            pageIndex = previousPageIndex;
                            shopAdapter.loadFailed();
                        }
                        CommonUtils.showToast(resultData.getMessage());
                    }
                } else {
                    // An empty response body produces only a failure toast.
                    CommonUtils.showToastRes(R.string.data_fail);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 加载更多失败：保留列表，页码退回，底部显示加载失败，点击重试
                if (loadMode == loadMoreMode) {
                    pageIndex = previousPageIndex;
                    shopAdapter.loadFailed();
                } else {
                    // Outside load-more, the whole screen switches to the error page.
                    showError();
                }
                // Only a response with status 401 also redirects to login.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + TokenManager.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * 取消特定商家代理
     */
    @Override
    public void onCancel(final int position) {

        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // The position comes from the adapter and indexes shops directly, so the two lists must
        // hold the same rows in the same order.
        String params = "?agentShopId=" + shops.get(position).getShopId();
        CommonUtils.log(">>>" + params);

        StringRequest request = new StringRequest("https://api.shop.example/api/product/delagentshop" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                CommonUtils.log(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData.isSuccess()) {
                    // The same position is removed from both lists to keep them aligned.
                    shops.remove(position);
                    shopAdapter.remove(position);

                }
                CommonUtils.showToast(resultData.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // Errors are handled three ways: no error object, no network response (reported as
                // no network), and an HTTP response, where only a 401 also redirects to login.
                if (error == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + TokenManager.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);

    }

}
