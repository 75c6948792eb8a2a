/*
 * Shows a searchable list of category agent records, fetched in pages of 20 with a bearer token
 * header. The search box or button stores a keyword and restarts from page 1, and the keyword is
 * sent as the agentShop filter. The load-more listener is installed once in initView; it steps the
 * page and appends results, and it rolls the step back when a page is empty or fails. onCancel
 * deletes the record at an adapter position on the server and, on success, removes it both from
 * the agents field and from the adapter.
 */
package com.ralmerex.product;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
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
import com.ralmerex.model.Subscribe;
import com.ralmerex.model.SubscribeData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.CategoryAgentAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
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

public class CategoryAgentActivity extends BaseActivity2 implements CategoryAgentAdapter.OnCancelListener {

    private Button searchButton;
    private ClearEditText searchEditText;
    /**
     * Text captured at the last search. When empty or null, the agentShop filter is left out of
     * the query.
     */
    private String keyword;

    private CategoryAgentAdapter adapter;
    /**
     * Kept in step with the adapter's rows: the first page replaces it and later pages are
     * appended to both. onCancel uses it to look up and remove rows by adapter position.
     */
    private List<Subscribe> agents;
    private int pageIndex = 1;
    private int pageSize = 20;

    private int loadMode;
    /**
     * pageIndex as it was before the latest load-more increment; restored when that page comes
     * back empty or fails.
     */
    private int previousPageIndex;
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;

    @Override
    protected void initTitle() {
        titleView.setText("代理明细");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_category_agent);
        initView(view);
        return view;
    }


    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context ,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_10dp_bg));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new CategoryAgentAdapter(context, true);
        recyclerView.setAdapter(adapter);
        // Installed up front, so paging is available for every result set, including new searches.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    // Without a network pageIndex is left unchanged, so a retry asks for the same
                    // page.
                    adapter.loadFailed();// 加载失败
                    return;
                }
                // Saved before the increment so an empty or failed page can roll pageIndex back.
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                requestAgentList();
            }
        });
        searchButton = (Button) view. findViewById(R.id.btnSearch);
        searchEditText = (ClearEditText)view.findViewById(R.id.etSearch);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on every editor action, even ones that are then ignored.
                InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtils.log(">>>actionId" + actionId);
                // Only the search action or an Enter key event starts a search. Anything else
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CommonUtils.log(">>>搜索");
                    keyword = searchEditText.getText().toString();
                    if (!CommonUtils.isNetworkAvailable()) {
                        CommonUtils.showToastRes(R.string.not_network);
                    } else {
                        // Setting refreshMode and page 1 makes the response replace the list
                        // rather than append to it. No loading view is shown for a search.
                        loadMode = refreshMode;
                        pageIndex = 1;
                        requestAgentList();
                    }

                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEditText.getText().toString();
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    loadMode = refreshMode;
                    pageIndex = 1;
                    requestAgentList();
                }

            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
        } else {
            requestAgentList();
        }
    }

    private void requestAgentList() {
        // With page 2 and the keyword "a b", the query becomes
        // ?pageIndex=2&pageSize=20&agentShop=a+b, because URLEncoder turns spaces into '+'.
        String url = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        if (!TextUtils.isEmpty(keyword)) {
            try {
                url += "&agentShop=" + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Reached only if the UTF-8 charset is reported unsupported; the keyword is then
                // appended without encoding.
                url += "&agentShop=" + keyword;
            }
        }

        StringRequest request = new StringRequest("https://api.mall.example/api/product/getcategoryagentlist" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>成功...." + response);
                showContent();
                if (!TextUtils.isEmpty(response)) {
                    ResultData result = JsonUtils.fromJson(response, ResultData.class);
                    if (result.isSuccess()) {
                        // The result data is parsed as a SubscribeData whose rows hold the current
                        // page.
                        SubscribeData agentData = JsonUtils.fromJson(result.getData(), SubscribeData.class);
                        List<Subscribe> agents = agentData.getRows();
                        if (loadMode == loadMoreMode) {
                            if (agents == null || agents.size() == 0) {
                                adapter.loadEnd();
                                pageIndex = previousPageIndex;
                            } else {
                                // Appended to the field list as well as the adapter, so a later
                                // onCancel position still finds the right record.
                                CategoryAgentActivity.this.agents.addAll(agents);
                                adapter.setLoadMoreData(agents);
                                if (agents.size() < pageSize) {// 数据加载完毕
                                    adapter.loadEnd();
                                }
                            }
                        } else {
                            CategoryAgentActivity.this.agents = agents;
                            // A null or empty first page returns here with the content view still
                            // showing. Only an empty but non-null list resets the adapter.
                            if (CategoryAgentActivity.this.agents == null || CategoryAgentActivity.this.agents.size() == 0) {
                                if (CategoryAgentActivity.this.agents != null) {
                                    adapter.reset();
                                }
                                return;
                            }
                            adapter.setNewData(CategoryAgentActivity.this.agents);
                            if (CategoryAgentActivity.this.agents.size() < pageSize) {// 数据加载完毕
                                adapter.loadEnd();
                            }
                        }
                    } else {
                        // The server reported failure. On a later page the step is undone and the
                        // footer offers a retry; in every case the server's message is shown.
                        if (loadMode == loadMoreMode) {
                            pageIndex = previousPageIndex;
                            adapter.loadFailed();
                        }
                        CommonUtils.showToast(result.getMessage());
                    }
                } else {
                    // An empty body only shows a toast; the content view stays up.
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page keeps the list: the page step is undone and the footer offers
                // that page again. Any other failure shows the error page.
                if (loadMode == loadMoreMode) {
                    pageIndex = previousPageIndex;
                    adapter.loadFailed();
                } else {
                    showError();
                }
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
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
    public void onCancel(final int position) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // Both ids go in the query, for example ?agentShopId=12&categoryId=5 for the record at
        // that position.
        String url = "?agentShopId=" + agents.get(position).getAgentShopId()
                + "&categoryId=" + agents.get(position).getCategoryId();
        CommonUtils.log(">>>" + url);
        StringRequest request = new StringRequest("https://api.mall.example/api/product/delvcategoryagent" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                CommonUtils.log(">>>" + response);
                ResultData data = JsonUtils.fromJson(response, ResultData.class);
                // The row is dropped from both lists only when the server reports success, while
                // the server's message is shown either way.
                if (data.isSuccess()) {
                    agents.remove(position);
                    adapter.remove(position);
                }
                CommonUtils.showToast(data.getMessage());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // A null error or a response without a 401 status shows a generic failure, and no
                // response at all is reported as no network. A 401 also sends the user to login.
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
